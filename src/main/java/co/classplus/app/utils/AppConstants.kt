package co.classplus.app.utils

/** Values the app and the backend agree on. */
object AppConstants {

    /** A yes/no flag as the backend and the preferences store it. */
    enum class STATUS(val value: Int) {
        NO(0),
        YES(1)
    }

    /** How the user is signed in. */
    enum class LoggedInMode(val type: Int) {
        MODE_LOGGED_OUT(0),
        MODE_LOGGED_IN(1)
    }

    /** The user's role, as the preferences keep it in the current user type. */
    enum class ROLE_TYPE(val value: Int) {
        STUDENT(1),
        TUTOR(2),
        PARENT(3),
        GUEST(4)
    }

    /** The kinds of content a course or a folder holds. */
    enum class ONLINE_CONTENT_TYPE(val value: Int) {
        VIDEO(2),
        ATTACHMENT(3)
    }
}
