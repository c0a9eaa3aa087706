/*
 * Serves as the view of two presenters: one loads the landing data into a list of rows, and the
 * other deletes single notifications. Each row carries its notification id as its view tag.
 * deletingId remembers which id was sent for deletion, so that the delete callbacks can find and
 * remove that row. Injection runs before either presenter is attached, and both are detached in
 * onDestroy.
 */
package app.notify.landing

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.notify.delete.DeleteNotificationPresenterImpl
import app.notify.delete.DeleteNotificationView
import co.classplus.app.data.model.notifications.landing.LandingScreenResponseModel
import co.classplus.app.ui.base.BaseActivity
import co.lynde.ukfcw.R
import javax.inject.Inject

/** The notifications screen: lists the landing data's notifications and deletes one on request. */
class NotificationsActivity : BaseActivity(), LandingScreenView, DeleteNotificationView {
    @Inject lateinit var landingPresenter: LandingScreenPresenterImpl<LandingScreenView>
    @Inject lateinit var deletePresenter: DeleteNotificationPresenterImpl<DeleteNotificationView>
    private lateinit var list: LinearLayout
    /**
     * The id of the most recent delete request; 0 until the first tap.
     */
    private var deletingId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)
        list = findViewById(R.id.notifications_list)
        // The presenters are lateinit, so this must run before onAttach, or their first access
        // throws.
        mActivityComponent.inject(this)
        landingPresenter.onAttach(this)
        deletePresenter.onAttach(this)
        landingPresenter.loadLandingScreen()
    }

    override fun showLandingScreen(response: LandingScreenResponseModel?) {
        // Clears the old rows so that a reload replaces the list instead of adding to it.
        list.removeAllViews()
        response?.notifications?.forEach { notification ->
            val row = layoutInflater.inflate(R.layout.item_notification, list, false)
            // The boxed id lets findViewWithTag match the row by equals later on.
            row.tag = notification.id
            row.findViewById<TextView>(R.id.notification_title).text = notification.title
            row.findViewById<View>(R.id.notification_delete).setOnClickListener {
                // Stored before the request so that the success callback knows which row to drop.
                deletingId = notification.id
                deletePresenter.deleteNotification(notification.id)
            }
            list.addView(row)
        }
    }

    override fun onNotificationDeleted() {
        // If no row has that tag, nothing happens.
        list.findViewWithTag<View>(deletingId)?.let(list::removeView)
    }

    override fun showNotificationMissing() {
        showMessage(getString(R.string.notification_missing))
        // A notification the server no longer has is treated as deleted, so its row goes too.
        onNotificationDeleted()
    }

    /** A failed delete is repeated by its presenter with the saved id; a failed load is loaded again by its presenter. */
    override fun retry(bundle: Bundle?, tag: String?) {
        if (tag == DeleteNotificationPresenterImpl.API_DELETE_NOTIFICATION) {
            // Takes the id saved with the failed request; only a null bundle keeps the current
            // one.
            deletingId = bundle?.getInt(DeleteNotificationPresenterImpl.PARAM_NOTIFICATION_ID) ?: deletingId
            deletePresenter.onRetry(bundle, tag)
        } else {
            landingPresenter.onRetry(bundle, tag)
        }
    }

    override fun onDestroy() {
        landingPresenter.onDetach()
        deletePresenter.onDetach()
        super.onDestroy()
    }
}
