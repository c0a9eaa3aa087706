package co.classplus.app.data.model.login_signup_otp;

/** The organisation the user belongs to: its code, name and app icon. */
public class OrganizationDetails {
    /**
     * Nothing in this class sets these fields, so each getter returns null until they are filled
     * from outside.
     */
    private String orgCode;
    private String orgName;
    private String appIconUrl;

    public String getOrgCode() {
        return orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }
}
