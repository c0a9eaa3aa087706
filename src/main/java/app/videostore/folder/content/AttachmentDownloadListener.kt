/*
 * Handles the result of an attachment download. On success it tells the user and opens the saved
 * file. On any failure it tells the user and opens the attachment's URL in the PDF viewer instead.
 */
package app.videostore.folder.content

import android.content.Context
import android.content.Intent
import android.widget.Toast
import co.classplus.app.data.model.notices.history.Attachment
import co.classplus.app.ui.common.pdfview.PdfViewerActivity
import co.lynde.ukfcw.R
import app.util.FileUtils
import app.common.download.DownloadListener
import java.io.File

class AttachmentDownloadListener(
    private val context: Context,
    private val attachment: Attachment
) : DownloadListener {
    /**
     * General errors take the same path as download failures, so both show the toast and open the
     * viewer.
     */
    override fun onError(errorMessage: String) {
        onDownloadFailed(errorMessage)
    }

    override fun onDownloadFailed(errorMessage: String) {
        //Show toast
        Toast.makeText(context, context.getString(R.string.downloading_failed_try_again), Toast.LENGTH_SHORT).show()

        //Open Pdf viewer
        val intent = Intent(context, PdfViewerActivity::class.java)
        // The viewer gets the remote URL, not a local path, under the PARAM_DOC_URL key.
        intent.putExtra("PARAM_DOC_URL", attachment.url)
        context.startActivity(intent)
    }

    override fun onDownloadComplete(downloadFilePath: String) {
        Toast.makeText(context, context.getString(R.string.file_successfully_downloaded_msg), Toast.LENGTH_SHORT).show()
        // Opens the file at the path the downloader reports as complete.
        FileUtils.openFile(context, File(downloadFilePath))
    }
}
