/*
 * Logs internet availability changes to the session event bus. start must be called first to
 * obtain the ConnectivityManager; without it, startListening returns silently. stop unregisters
 * the callback and allows listening to start again.
 */
package app.sound

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import live.session.analytics.AnalyticsTracker
import live.session.event.MessageEvent

/** Watches the device's internet connection during a live session and logs each change on the session's event bus. */
class NetworkMonitor {
    private var connectivity: ConnectivityManager? = null
    private var callback: ConnectivityManager.NetworkCallback? = null

    fun start(context: Context) {
        connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    fun startListening() {
        val manager = connectivity ?: return
        // A non-null callback means one is already registered, so repeated calls register nothing
        // more.
        if (callback != null) return
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = log("network available")
            override fun onLost(network: Network) = log("network lost")
        }
        manager.registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), cb)
        // Stored only after registration, so stop unregisters exactly the callback that was
        // registered.
        callback = cb
    }

    fun stop() {
        callback?.let { connectivity?.unregisterNetworkCallback(it) }
        // Cleared so that a later startListening can register afresh.
        callback = null
    }

    private fun log(text: String) =
        AnalyticsTracker.SessionRepository.logger().eventBus().post(MessageEvent("i", "NetworkMonitor", text))
}
