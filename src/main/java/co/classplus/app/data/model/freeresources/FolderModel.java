package co.classplus.app.data.model.freeresources;

import java.util.ArrayList;

import co.classplus.app.data.model.base.NameId;

/** A folder of resources: its id, name and tags. */
public class FolderModel {
    private int id;
    private String name;
    /**
     * This is null when the folder comes without tags. getTags returns the list itself.
     */
    private ArrayList<NameId> tags;

    public int getId() { return id; }

    public String getName() { return name; }

    public ArrayList<NameId> getTags() { return tags; }
}
