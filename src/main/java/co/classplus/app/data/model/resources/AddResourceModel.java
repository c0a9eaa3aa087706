package co.classplus.app.data.model.resources;

import co.classplus.app.ui.common.appSharability.data.AppSharingData;

/** The backend's answer to an added video: a message and, when sharing is on, the share data. */
public class AddResourceModel {
    private String message;
    /**
     * Stays null when the answer carries no share data, so read it with a null check.
     */
    private AppSharingData shareData;

    public String getMessage() { return message; }

    public AppSharingData getShareData() { return shareData; }
}
