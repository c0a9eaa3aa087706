package co.classplus.app.data.model.batch.settings;

import java.util.ArrayList;

/** The tabs a course's batches show, in order. */
public class BatchTabsOrderSettings {
    private ArrayList<String> tabs;

    /**
     * This returns the list itself, so changing it changes these settings.
     */
    public ArrayList<String> getTabs() {
        return tabs;
    }
}
