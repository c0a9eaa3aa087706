package co.classplus.app.data.model.base;

/** A user as the app shows them: id, name and picture. */
public class UserBaseModel {
    /**
     * id starts at 0, and name and imageUrl start as null, until they are set or filled in.
     */
    private int id;
    private String name;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
