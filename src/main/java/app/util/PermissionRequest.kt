/*
 * Holds one permission request together with the state a permission flow fills in as it runs. The
 * abstract base keeps the request code, the permissions asked for, two display flags and three
 * result lists. Each nested subclass only forwards a request code and permission list, adding no
 * state or behaviour of its own. A subclass's type is therefore the only thing that tells one kind
 * of request from another.
 */
package app.util

import rebus.permissionutils.PermissionEnum

/**
 * The requestCode and permissions properties are fixed at construction, while the flags and result
 * lists are mutable. The result lists are read-only List values, so updating them means assigning
 * a new list rather than adding to the current one. With the defaults, a fresh request has visible
 * and enabled set to false and empty granted, denied and rationale lists.
 */
abstract class PermissionRequest(val requestCode: Int, val permissions: List<PermissionEnum>,
                        var visible: Boolean = false, var enabled: Boolean = false,
                        var grantedPermissions: List<PermissionEnum> = listOf(), var deniedPermissions: List<PermissionEnum> = listOf(),
                        var rationalePermissions: List<PermissionEnum> = listOf()) {
    /**
     * None of these subclasses accept the flag or result arguments, so every instance starts from
     * the base defaults and only later assignments change them.
     */
    class PermissionRequestType01(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType02(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType03(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType04(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType05(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType06(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType07(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType08(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType09(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType10(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType11(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType12(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType13(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType14(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType15(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType16(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType17(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType18(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType19(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType21(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    class PermissionRequestType22(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)

    /**
     * Code that switches on these subclasses must handle each type listed here, because no two of
     * them differ in anything but their class.
     */
    class PermissionRequestType23(requestCode: Int, permissionsList: List<PermissionEnum>) : PermissionRequest(requestCode, permissionsList)
}
