/*
 * Contract for presenters that load notification recipients by type and editable template forms.
 */
package app.notify.template

import app.base.MvpPresenter
import app.base.MvpView

interface TemplatePresenter<V : MvpView> : MvpPresenter<V> {
    fun loadRecipients(type: String)
    fun loadTemplateForm(templateId: String, subType: String?, videoMethod: String?)
}
