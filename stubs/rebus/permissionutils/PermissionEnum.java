// Stand-in for the PermissionEnum of the permission-utils library, which no registry serves:
// the runtime permissions the app asks for, each with its Android permission name.
package rebus.permissionutils;

/**
 * Four constants only; the library's enum lists more runtime permissions.
 */
public enum PermissionEnum {
    WRITE_EXTERNAL_STORAGE("android.permission.WRITE_EXTERNAL_STORAGE"),
    READ_EXTERNAL_STORAGE("android.permission.READ_EXTERNAL_STORAGE"),
    CAMERA("android.permission.CAMERA"),
    RECORD_AUDIO("android.permission.RECORD_AUDIO");

    private final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }

    @Override
    public String toString() {
        return permission;
    }
}
