/*
 * ViewModel that registers itself with the injected BaseView when constructed, forwards error
 * handling and state restoring to that view, and parses attachment names and extensions from
 * paths.
 */
package app.base

import android.os.Bundle

import androidx.lifecycle.ViewModel

import app.data.DataManager

import co.classplus.app.data.network.retrofit.RetrofitException

import javax.inject.Inject

class AttachmentViewModel @Inject constructor(private val dataManager: DataManager, private val base: BaseView) :
    ViewModel(), AttachmentView, AttachmentInfo {
    override fun getFileName(attachment: String): String {
        // With no "/" lastIndexOf returns -1, so the whole string is returned; "dir/sub/a.pdf"
        // gives "a.pdf".
        return attachment.substring(attachment.lastIndexOf("/") + 1)
    }

    override fun getFileExtension(attachment: String): String {
        // Takes everything from the first dot onwards and keeps the dot, so "a.tar.gz" gives
        // ".tar.gz".
        return attachment.substring(attachment.indexOf("."))
    }

    override fun getTitle(): String? {
        return null
    }

    init {
        // Runs after the constructor has set base, so base is usable here.
        base.attachViewModel(this)
    }
    //region error handling
    override fun handleError(errorModel: RetrofitException, bundle: Bundle?, tag: String?) {
        base.handleError(errorModel, bundle, tag)
    }

    override fun restoreState(bundle: Bundle, tag: String) {
        base.restoreState(bundle, tag)
    }
    //endregion

}
