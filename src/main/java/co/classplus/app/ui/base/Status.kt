package co.classplus.app.ui.base

/** The state a [app.base.Resource] is in. */
enum class Status {
    /**
     * Screens show their loading view on LOADING and hide it on either of the other two states.
     */
    LOADING,
    SUCCESS,
    ERROR
}
