package co.classplus.app.data.model.base;

/** A student, shown as any user is: id, name and picture. */
public class StudentBaseModel extends UserBaseModel {
}
