package co.classplus.app.data.model.batch.list;

/** A batch to choose: its id, name and whether it is chosen. */
public class BatchList {
    private final int id;
    private final String name;
    /**
     * This starts false, and only setIsSelected changes it. id and name are fixed at construction.
     */
    private boolean isSelected;

    public BatchList(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }
}
