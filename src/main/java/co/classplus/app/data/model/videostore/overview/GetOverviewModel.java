package co.classplus.app.data.model.videostore.overview;

import java.util.ArrayList;

import co.classplus.app.data.model.videostore.content.ContentBaseModel;

/** A course overview as the backend sends it. */
public class GetOverviewModel {
    private OverViewModel data;

    public OverViewModel getOverviewModel() {
        return data;
    }

    /** The course the overview is of, the address of its related courses and its contents. */
    public static class OverViewModel {
        private String name;
        private String courseListUrl;
        /**
         * This can be null, so check it before iterating.
         */
        private ArrayList<ContentBaseModel> contents;

        public String getName() {
            return name;
        }

        public String getCourseListUrl() {
            return courseListUrl;
        }

        public ArrayList<ContentBaseModel> getContents() {
            return contents;
        }
    }

    /** The state the buyer chose for billing, by key and name. */
    public static class States {
        private String key;
        private String name;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
