package co.classplus.app.ui.common.appSharability

/** A screen that offers the share dialog; the dialog tells it when the user shared. */
interface ShareListener {
    /**
     * Empty by default, so a screen that needs no follow-up after a share does not have to
     * override it.
     */
    fun onShared() {}
}
