/*
 * Measures download speed on its own thread: each round opens a new connection and reads the file
 * to its end, counting every byte, then the speed and the byte total are posted to the view model
 * on the main thread.
 */
package live.session.speedtest

import android.os.Handler
import android.os.Looper
import android.util.Log
import live.session.viewmodel.LiveSessionViewModel
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/** Downloads the test file at [fileUrl] [rounds] times and reports the speed in Mbps to onDownloadSpeed. */
class DownloadTestThread(
    private val fileUrl: String,
    private val viewModel: LiveSessionViewModel,
    private val rounds: Int
) : Thread() {

    override fun run() {
        var bytes = 0
        // Timing starts before the first connection, so the connect time of every round lowers the
        // speed.
        val start = System.nanoTime()
        try {
            repeat(rounds) {
                val connection = URL(fileUrl).openConnection() as HttpURLConnection
                connection.inputStream.use { input ->
                    val buffer = ByteArray(8192)
                    while (!isInterrupted) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        bytes += n
                    }
                }
                connection.disconnect()
            }
        } catch (e: IOException) {
            Log.e("DownloadTestThread", "download test failed", e)
            return
        }
        if (isInterrupted) return
        // The one-millisecond floor keeps the divisor above zero; e.g. 2,500,000 bytes in 2 s give
        // 20,000,000 bits / 2 / 1,000,000 = 10.00 Mbps.
        val seconds = maxOf((System.nanoTime() - start) / 1e9, 0.001)
        val speed = String.format(Locale.US, "%.2f", bytes * 8 / seconds / 1_000_000)
        Handler(Looper.getMainLooper()).post { viewModel.onDownloadSpeed(speed, bytes) }
    }
}
