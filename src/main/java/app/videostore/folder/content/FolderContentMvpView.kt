/*
 * Screen callbacks the folder content presenter calls: show a content page, show an error, report
 * a purchase.
 */
package app.videostore.folder.content

import app.base.MvpView
import co.classplus.app.data.model.videostore.content.GetBatchContentModel

interface FolderContentMvpView : MvpView {
    fun showContent(content: GetBatchContentModel.BatchContentModel)
    fun showError(message: String)
    fun onPurchaseSuccess()
}
