package co.classplus.app.data.model.grow.common;

/**
 * A marketing filter tag: a poster tag (by id) or a video template category (by category), with
 * the name shown and whether it is the picked one. Java because callers write both
 * {@code isSelected} and {@code selected}.
 */
public class MarketingFilterTag {
    private int id;
    /**
     * The id is used for poster tags, and the category for template categories.
     */
    private String category;
    private String displayName;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * This returns the same field as isSelected, so either name reads one value.
     */
    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
