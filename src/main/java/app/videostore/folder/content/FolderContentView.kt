/*
 * Operations a content list host provides: opening items, showing download state and progress or
 * an empty state, closing, and reporting its status, permission and course.
 */
package app.videostore.folder.content

import co.classplus.app.data.model.videostore.content.ContentBaseModel

interface FolderContentView {
    fun openContent(adapterPosition: Int, item: ContentBaseModel, contentStatus: Long, contentType: String?)
    fun updateDownloadState(contentId: String, status: Boolean)
    fun showDownloadProgress(position: Int, contentId: Long, progress: Int, contentType: String?)
    fun showEmptyState()
    fun isActive(): Boolean
    fun isContentEnabled(): Boolean
    fun closeActivity()
    fun onPurchaseSuccess()
    fun hasPermission(): Boolean
    fun clearContent()
    fun getCourseId(): Long?
}
