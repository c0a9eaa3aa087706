package app.notify.template

import app.base.MvpView
import co.classplus.app.data.model.grow.videos.TemplateForm
import co.classplus.app.data.model.notifications.NotificationRecipientsModel

interface TemplateView : MvpView {
    /**
     * The type echoes the one passed to loadRecipients.
     */
    fun showRecipients(response: NotificationRecipientsModel?, type: String?)
    /**
     * Receives the form nested inside the loaded response model.
     */
    fun showTemplateForm(form: TemplateForm?)
}
