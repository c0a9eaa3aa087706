package co.classplus.app.data.model.jwplayer;

/** A help video that a screen offers, with the text of its button. */
public class HelpVideoData {
    private String buttonText;
    /**
     * Both link and buttonText stay null when the backend leaves them out.
     */
    private String link;

    public String getButtonText() {
        return buttonText;
    }

    public String getLink() {
        return link;
    }
}
