/*
 * Checks that SecureLayer.isSecure maps package names to installed app labels and reports them
 * through its callback on the main thread. Packages are registered with Robolectric's package
 * manager before the call, and one listed name is left uninstalled.
 */
package app.util

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SecureLayerTest {

    /**
     * Registers the package with a non-localized label, so its label can be read without
     * resources.
     */
    private fun install(pkg: String, label: String) {
        val app = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        val info = PackageInfo().apply { packageName = pkg; applicationInfo = app }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(info)
    }

    @Test
    fun reportsLabelsOfInstalledPackagesInInputOrderOnMainThread() {
        install("pkg.a", "Label A")
        install("pkg.b", "Label B")
        var result: List<String>? = null
        var onMain = false
        val layer = SecureLayer(RuntimeEnvironment.getApplication())
        CoroutineScope(Dispatchers.Main).launch {
            // pkg.c is not installed, so the expected result leaves it out and keeps the input
            // order: b, then a.
            layer.isSecure(arrayListOf("pkg.b", "pkg.c", "pkg.a"), object : SecureLayer.SecureLayerCallback {
                override fun onResult(labels: List<String>) {
                    onMain = Looper.myLooper() == Looper.getMainLooper()
                    result = labels
                }
            })
        }
        // Runs queued main-looper work every 10 ms for up to 10 seconds until the callback sets
        // result, because the callback is expected on the main thread.
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(listOf("Label B", "Label A"), result)
        assertTrue(onMain)
    }
}
