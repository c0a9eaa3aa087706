/*
 * Downloads the PDF named in PARAM_DOC_URL to a file called viewer.pdf through FileDownloader,
 * then draws each page into a bitmap with the platform PdfRenderer and stacks the bitmaps as
 * images. The status text shows the address while loading, and a not-shown message on any failure:
 * a download failure, an error, or an exception thrown while rendering.
 */
package co.classplus.app.ui.common.pdfview

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.common.download.DownloadListener
import app.data.download.FileDownloader
import co.lynde.ukfcw.R
import java.io.File

/** Shows a PDF document from the address in PARAM_DOC_URL: fetched into storage, one image per page. */
class PdfViewerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        val url = intent.getStringExtra("PARAM_DOC_URL")
        val status = findViewById<TextView>(R.id.tv_pdf_status)
        status.text = url
        FileDownloader(this).download(url, "viewer.pdf", object : DownloadListener {
            // Both failure callbacks lead to the same status message; the error text itself is not
            // displayed.
            override fun onError(errorMessage: String) = onDownloadFailed(errorMessage)

            override fun onDownloadFailed(errorMessage: String) {
                status.text = getString(R.string.document_not_shown, url)
            }

            override fun onDownloadComplete(downloadFilePath: String) {
                try {
                    showPages(File(downloadFilePath))
                } catch (e: Exception) {
                    onDownloadFailed(e.toString())
                }
            }
        })
    }

    private fun showPages(file: File) {
        val pages = findViewById<LinearLayout>(R.id.ll_pages)
        // use closes each page before the next one is opened, since PdfRenderer allows only one
        // open page at a time, and it closes the renderer when the loop ends.
        PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
            for (i in 0 until renderer.pageCount) renderer.openPage(i).use { page ->
                val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                pages.addView(ImageView(this).apply { setImageBitmap(bitmap); adjustViewBounds = true })
            }
        }
    }
}
