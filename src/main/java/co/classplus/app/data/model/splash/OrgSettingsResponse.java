package co.classplus.app.data.model.splash;

/** The organisation's settings as the backend sends them; the app keeps them as JSON. */
public class OrgSettingsResponse {
    /**
     * False when the settings leave the flag out, as a Java boolean starts out.
     */
    private boolean chatV2Enabled;

    public boolean isChatV2Enabled() {
        return chatV2Enabled;
    }
}
