package app.data.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.common.download.DownloadListener
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Fetches a file over HTTP into the app's own storage (files/downloads) on an io thread and tells
 * the listener, on the main thread, where the file is or why the download failed.
 */
class FileDownloader(private val context: Context) {

    fun download(url: String?, fileName: String, listener: DownloadListener) {
        // The callbacks are posted through this handler, so the listener always runs on the main
        // thread.
        val main = Handler(Looper.getMainLooper())
        Schedulers.io().scheduleDirect {
            try {
                // A null url throws at url!!, and the catch below reports it through onError.
                client.newCall(Request.Builder().url(url!!).build()).execute().use { response ->
                    if (!response.isSuccessful) {
                        // A non-2xx answer writes no file. A 404, for example, arrives as "HTTP
                        // 404".
                        main.post { listener.onDownloadFailed("HTTP ${response.code()}") }
                        return@scheduleDirect
                    }
                    val dir = File(context.filesDir, "downloads").apply { mkdirs() }
                    // Characters outside A-Za-z0-9._- become underscores, so "Lesson 1/a.mp4" is
                    // saved as "Lesson_1_a.mp4". Names that map alike overwrite each other.
                    val file = File(dir, fileName.replace(Regex("[^A-Za-z0-9._-]"), "_"))
                    response.body()!!.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                    main.post { listener.onDownloadComplete(file.absolutePath) }
                }
            } catch (e: Exception) {
                main.post { listener.onError(e.message ?: e.toString()) }
            }
        }
    }

    companion object {
        /**
         * One client is shared by every downloader, so they all share its connection pool.
         */
        private val client = OkHttpClient()
    }
}
