/*
 * Callbacks a view implements to hear how a delete ended.
 */
package app.notify.delete

import app.base.MvpView

interface DeleteNotificationView : MvpView {
    fun showNotificationMissing()
    fun onNotificationDeleted()
}
