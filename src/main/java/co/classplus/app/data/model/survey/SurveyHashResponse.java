package co.classplus.app.data.model.survey;

import co.classplus.app.data.model.common.deeplink.DeeplinkModel;

/** Which survey a screen should offer: an inline survey (type 0) or a deeplink (type above 0). */
public class SurveyHashResponse {
    private SurveyData data;

    public SurveyData getData() {
        return data;
    }

    /** The survey to offer. */
    public static class SurveyData {
        /**
         * 0 offers the inline survey and any value above 0 the deeplink; a negative value matches
         * neither.
         */
        private int type;
        private DeeplinkModel deeplink;
        private String deeplinkHash;
        private String surveyHash;

        public int getType() {
            return type;
        }

        public DeeplinkModel getDeeplink() {
            return deeplink;
        }

        public String getDeeplinkHash() {
            return deeplinkHash;
        }

        public String getSurveyHash() {
            return surveyHash;
        }
    }
}
