package co.classplus.app.data.model.videostore.overview;

/** The answer to publishing or unpublishing a course: a message and, maybe, what to show next. */
public class PublishUnpublishResponseModel {
    private String message;
    /**
     * Null when no next step is sent, so read isOpenModal only after a null check.
     */
    private PublishUnpublishModel publishUnpublishModel;

    public String getMessage() {
        return message;
    }

    public PublishUnpublishModel getPublishUnpublishModel() {
        return publishUnpublishModel;
    }

    /** Whether the screen should open its modal. */
    public static class PublishUnpublishModel {
        private boolean isOpenModal;

        public boolean isOpenModal() {
            return isOpenModal;
        }
    }
}
