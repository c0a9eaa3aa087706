/*
 * Holds what a share offers (a link, the text to send, the template fields and an optional event
 * to log) and moves it between screens as a Parcelable. The whole object, with its nested
 * TemplateData and CleverTapEventData, is turned into one JSON string by Gson in writeToParcel and
 * rebuilt from that one string in CREATOR, so the two sides must stay matched: one string written,
 * one string read.
 */
package co.classplus.app.ui.common.appSharability.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** What the share dialog shares: a link, the text and the template it is filled from. Parcelled as its JSON. */
public class AppSharingData implements Parcelable {
    private String shareUrl;
    private String shareText;
    private TemplateData templateData;
    private CleverTapEventData cleverTapEvent;

    public String getShareUrl() { return shareUrl; }

    public String getShareText() { return shareText; }

    public void setShareText(String shareText) { this.shareText = shareText; }

    public TemplateData getTemplateData() { return templateData; }

    public CleverTapEventData getCleverTapEvent() { return cleverTapEvent; }

    public void setCleverTapEvent(CleverTapEventData cleverTapEvent) { this.cleverTapEvent = cleverTapEvent; }

    /** The fields of the share template: the video and the organisation. */
    public static class TemplateData {
        private String title;
        private String key;
        private String appIconUrl;
        private String orgName;

        public String getTitle() { return title; }

        public void setTitle(String title) { this.title = title; }

        public String getKey() { return key; }

        public void setKey(String key) { this.key = key; }

        public String getAppIconUrl() { return appIconUrl; }

        public void setAppIconUrl(String appIconUrl) { this.appIconUrl = appIconUrl; }

        public String getOrgName() { return orgName; }

        public void setOrgName(String orgName) { this.orgName = orgName; }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson reads the fields by reflection, so a field added later travels without changes
        // here; attribute values typed Object come back as Gson's own types, for example an
        // Integer 5 returns as the Double 5.0.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppSharingData> CREATOR = new Creator<AppSharingData>() {
        @Override
        public AppSharingData createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), AppSharingData.class);
        }

        @Override
        public AppSharingData[] newArray(int size) {
            return new AppSharingData[size];
        }
    };
}
