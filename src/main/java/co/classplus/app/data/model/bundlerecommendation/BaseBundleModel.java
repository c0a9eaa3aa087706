package co.classplus.app.data.model.bundlerecommendation;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** Bundle recommendations for a course: bundled course ids to their names, or the errors. */
public class BaseBundleModel {
    /**
     * Either field is null when the answer leaves it out.
     */
    private ArrayList<BundleError> errors;
    /**
     * A LinkedHashMap keeps insertion order, so the entries stay in the backend's order.
     */
    private LinkedHashMap<String, String> data;

    public ArrayList<BundleError> getErrors() {
        return errors;
    }

    public LinkedHashMap<String, String> getData() {
        return data;
    }

    /** One error the backend reported. */
    public static class BundleError {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
