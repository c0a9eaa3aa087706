package app.notify.template

import android.os.Bundle
import android.widget.TextView
import app.ui.credits.bindCreditsExhaustedMessage
import co.classplus.app.data.model.grow.videos.TemplateForm
import co.classplus.app.data.model.notifications.NotificationRecipientsModel
import co.classplus.app.ui.base.BaseActivity
import co.lynde.ukfcw.R
import javax.inject.Inject

/**
 * The screen that sends a notification from a template: it shows the recipients of the type it
 * was opened with and the template's form, and the note, with its recharge link, when the SMS
 * credits to send it have run out.
 */
class TemplateActivity : BaseActivity(), TemplateView {
    @Inject lateinit var presenter: TemplatePresenterImpl<TemplateView>
    private lateinit var recipientsView: TextView
    private lateinit var titleView: TextView
    private lateinit var messageView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template)
        recipientsView = findViewById(R.id.template_recipients)
        titleView = findViewById(R.id.template_title)
        messageView = findViewById(R.id.template_message)
        // Injection comes before the presenter is attached and used.
        mActivityComponent.inject(this)
        presenter.onAttach(this)
        loadRecipients()
        loadForm()
    }

    /**
     * A missing recipient type goes to the presenter as empty text.
     */
    private fun loadRecipients() = presenter.loadRecipients(intent.getStringExtra(PARAM_RECIPIENT_TYPE).orEmpty())

    private fun loadForm() =
        presenter.loadTemplateForm(intent.getStringExtra(PARAM_TEMPLATE_ID).orEmpty(), intent.getStringExtra(PARAM_SUB_TYPE), null)

    override fun showRecipients(response: NotificationRecipientsModel?, type: String?) {
        // Recipients are joined with ", "; a missing name shows as nothing, and no recipients
        // leave the list blank.
        val names = response?.recipients.orEmpty().joinToString { it.name.orEmpty() }
        recipientsView.text = getString(R.string.template_recipients, type, names)
        // Bound only when the response carries the note; otherwise the view keeps what it had.
        response?.creditsExhaustedMessage?.let { findViewById<TextView>(R.id.template_credits_message).bindCreditsExhaustedMessage(it, this) }
    }

    override fun showTemplateForm(form: TemplateForm?) {
        titleView.text = form?.title
        messageView.text = form?.message
    }

    /** The presenter saves no arguments for its failed loads: the screen loads again what failed. */
    override fun retry(bundle: Bundle?, tag: String?) {
        // Only these two tags reload their part; any other tag does nothing.
        when (tag) {
            "API_GET_RECIPIENTS_DETAILS" -> loadRecipients()
            "API_GET_EDIT_TEMPLATE_FORM" -> loadForm()
        }
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        const val PARAM_TEMPLATE_ID = "PARAM_TEMPLATE_ID"
        const val PARAM_RECIPIENT_TYPE = "PARAM_RECIPIENT_TYPE"
        const val PARAM_SUB_TYPE = "PARAM_SUB_TYPE"
    }
}
