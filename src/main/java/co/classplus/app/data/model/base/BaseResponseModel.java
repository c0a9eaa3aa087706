package co.classplus.app.data.model.base;

/** The backend's plain answer: a message for the user. */
public class BaseResponseModel {
    /**
     * This stays null until it is set or filled in from the backend's answer.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
