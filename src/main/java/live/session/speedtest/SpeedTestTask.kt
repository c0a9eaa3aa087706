package live.session.speedtest

import android.util.Log
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.antmedia.URLInfo
import co.classplus.app.ui.antmedia.utils.LiveEnumConstants
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import live.session.viewmodel.LiveSessionViewModel

/**
 * The backend steps of the speed test: SPEED_TEST_CONFIG fetches where the device is (handed to
 * fetchLocality), SPEED_TEST_SERVERS fetches the test servers for a locality (handed to onStreamUrls).
 */
class SpeedTestTask {
    /** Hears the stream's address once onStreamUrls has set it. */
    var onStreamUrl: ((String) -> Unit)? = null

    fun execute(step: Int, viewModel: LiveSessionViewModel, locality: String?) {
        // Any other step value does nothing.
        val dataManager = ClassplusApplication.getInstance().component.dataManager()
        when (step) {
            LiveEnumConstants.SPEED_TEST_CONFIG.ordinal -> dataManager.getSpeedTestConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ viewModel.fetchLocality(hashMapOf("lat" to it.lat, "lon" to it.lon)) }, ::fail)
            LiveEnumConstants.SPEED_TEST_SERVERS.ordinal -> dataManager.getSpeedTestServers(locality)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ answer ->
                    val servers = LinkedHashMap<String, URLInfo?>()
                    // Keyed by url: a later server with the same url replaces the earlier one but
                    // keeps its position.
                    answer.servers.forEach { servers[it.url] = it }
                    // With no servers, neither the view model nor onStreamUrl hears anything.
                    if (servers.isNotEmpty()) {
                        viewModel.onStreamUrls(servers)
                        // onStreamUrls must have set streamUrl, or the non-null assertion throws
                        // here.
                        onStreamUrl?.invoke(viewModel.streamUrl!!)
                    }
                }, ::fail)
        }
    }

    /**
     * Failures are only logged: the step is not retried and the view model is not told.
     */
    private fun fail(t: Throwable) {
        Log.e("SpeedTestTask", "speed test step failed", t)
    }
}
