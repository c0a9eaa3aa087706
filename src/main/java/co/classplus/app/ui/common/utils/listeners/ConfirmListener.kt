package co.classplus.app.ui.common.utils.listeners

/** Hears the answer of a yes/no dialog. */
interface ConfirmListener {
    /**
     * Called for the positive button; onCancel is called for the negative one.
     */
    fun onConfirm()
    fun onCancel()
}
