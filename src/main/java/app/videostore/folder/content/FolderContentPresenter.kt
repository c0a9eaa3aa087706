/*
 * Contract for folder content logic: paged loading with a search filter, download status and
 * queueing per item, content removal, and course event reporting.
 */
package app.videostore.folder.content

import app.base.MvpPresenter
import app.base.MvpView
import co.classplus.app.data.model.videostore.content.ContentBaseModel

interface FolderContentPresenter<V: MvpView> : MvpPresenter<V> {
    /**
     * A folderId, courseId or free flag may be passed as a marker value that the implementation
     * turns into null before sending.
     */
    fun loadFolderContent(folderId: Int, courseId: Int?, isFreeContent: Int?)
    fun resetPageOffset()
    fun hasMore(): Boolean
    fun isLoading(): Boolean
    fun getSearchText(): String?
    fun setSearchText(searchText: String?)
    fun getContentStatus(contentId: String): Int
    fun queueDownload(item: ContentBaseModel, position: Int)
    fun removeContent(contentId: String)
    fun postCourseEvent(courseId: Int, contentId: Int, contentType: Int, folderId: Int)
}
