/*
 * Wraps the backend's tag list in one more object, so callers reach the tags through
 * getTagsList().getList().
 */
package co.classplus.app.data.model.freeresources;

import java.util.ArrayList;

import co.classplus.app.data.model.base.NameId;

/** The backend's list of tags. */
public class TagsListModel {
    private TagsList tagsList;

    public TagsList getTagsList() {
        return tagsList;
    }

    /** The tags themselves. */
    public static class TagsList {
        /**
         * Stays null when the JSON has no list.
         */
        private ArrayList<NameId> list;

        public ArrayList<NameId> getList() {
            return list;
        }
    }
}
