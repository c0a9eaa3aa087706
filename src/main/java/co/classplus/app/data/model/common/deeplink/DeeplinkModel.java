package co.classplus.app.data.model.common.deeplink;

/** A link to one of the app's screens: the screen's name and up to three values it opens with. */
public class DeeplinkModel {
    /**
     * All four are plain strings and may be null. A param the link does not use stays null.
     */
    private String screen;
    private String paramOne;
    private String paramTwo;
    private String paramThree;

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getParamOne() {
        return paramOne;
    }

    public void setParamOne(String paramOne) {
        this.paramOne = paramOne;
    }

    public String getParamTwo() {
        return paramTwo;
    }

    public void setParamTwo(String paramTwo) {
        this.paramTwo = paramTwo;
    }

    public String getParamThree() {
        return paramThree;
    }

    public void setParamThree(String paramThree) {
        this.paramThree = paramThree;
    }
}
