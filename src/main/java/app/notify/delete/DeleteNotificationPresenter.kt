/*
 * Contract for presenters that delete one notification by its id.
 */
package app.notify.delete

import app.base.MvpPresenter
import app.base.MvpView

interface DeleteNotificationPresenter<V : MvpView> : MvpPresenter<V> {
    fun deleteNotification(notificationId: Int)
}
