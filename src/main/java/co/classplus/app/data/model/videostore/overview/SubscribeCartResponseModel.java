package co.classplus.app.data.model.videostore.overview;

/** The answer to a paid purchase: a message to show in place of plain success, when there is one. */
public class SubscribeCartResponseModel {
    private SubscribeCartDataModel data;

    public SubscribeCartDataModel getSubscribeCartDataModel() {
        return data;
    }

    /** Whether to show a message, and its text. */
    public static class SubscribeCartDataModel {
        /**
         * showMessage is a string, not a boolean; it decides whether messageText replaces the
         * plain success.
         */
        private String showMessage;
        private String messageText;

        public String getShowMessage() {
            return showMessage;
        }

        public String getMessageText() {
            return messageText;
        }
    }
}
