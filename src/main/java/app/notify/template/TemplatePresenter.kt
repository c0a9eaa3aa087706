package app.notify.template

import app.base.MvpPresenter
import app.base.MvpView

interface TemplatePresenter<V : MvpView> : MvpPresenter<V> {
    fun loadRecipients(key: String)
    /**
     * Implementations pass the two nullable values straight through to the form request.
     */
    fun loadTemplateForm(key: String, key1: String?, key2: String?)
}
