/*
 * Measures upload speed: it posts one 256 KiB block of zero bytes to the given address and hands
 * the speed to the view model on the main thread; a null address ends the run at once.
 */
package live.session.speedtest

import android.os.Handler
import android.os.Looper
import android.util.Log
import live.session.viewmodel.LiveSessionViewModel
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Uploads a block of test data to [uploadUrl] and reports the speed in Mbps to onUploadSpeed. It
 * runs only while [thread] is itself; interrupt clears it.
 */
class UploadTestThread(private val uploadUrl: String?, private val viewModel: LiveSessionViewModel) : Thread() {
    @Volatile
    var thread: Thread? = null

    override fun run() {
        val url = uploadUrl ?: return
        val data = ByteArray(256 * 1024)
        val start = System.nanoTime()
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setFixedLengthStreamingMode(data.size)
            connection.outputStream.use { it.write(data) }
            // Reading the response code waits for the server's answer, so the timing covers the
            // whole upload.
            connection.responseCode
            connection.disconnect()
        } catch (e: IOException) {
            Log.e("UploadTestThread", "upload test failed", e)
            return
        }
        // The result is posted only while the field holds this object; interrupt sets it to null,
        // so a stopped test reports nothing.
        if (thread !== this) return
        val seconds = maxOf((System.nanoTime() - start) / 1e9, 0.001)
        // e.g. 262,144 bytes in 0.5 s give 2,097,152 bits / 0.5 / 1,000,000 ≈ 4.19 Mbps.
        val speed = data.size * 8 / seconds / 1_000_000
        Handler(Looper.getMainLooper()).post { viewModel.onUploadSpeed(speed) }
    }

    override fun interrupt() {
        thread = null
        super.interrupt()
    }
}
