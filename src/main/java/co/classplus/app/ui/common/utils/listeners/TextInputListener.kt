package co.classplus.app.ui.common.utils.listeners

/** Hears the answer of a dialog that asks for a text. */
interface TextInputListener {
    /**
     * Gets the text typed so far, even though the user cancelled.
     */
    fun onCancel(text: String)
    fun onSubmit(text: String)
}
