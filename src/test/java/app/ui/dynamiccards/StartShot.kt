package app.ui.dynamiccards

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.client.core.inject.module.AppModule
import backend.BackendStandIn
import co.lynde.ukfcw.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import testutil.waitUntil
import java.io.File
import java.io.FileOutputStream

/**
 * The start (not a test: its name keeps it out of `mvn test`; run it with `mvn -B test -Dtest=StartShot`):
 * launches the launcher screen against the backend stand-in answering from the data file
 * stubs/start/home-feed.json (or -Dstart.data=FILE), prints the texts on the screen and saves a
 * PNG of it to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartShot {
    @Test
    fun start() {
        // The start.data property replaces the default data file.
        BackendStandIn.fromFile(File(System.getProperty("start.data", "stubs/start/home-feed.json"))).use { server ->
            System.setProperty(AppModule.BASE_URL, server.url)
            val activity = Robolectric.buildActivity(DynamicCardsActivity::class.java).setup().get()
            val root = activity.window.decorView
            val loading = activity.getString(R.string.card_loading)
            waitUntil(30_000) {
                // The wait ends once no shown text is still the card loading placeholder.
                server.requestsTo("POST", "/home/cards").isNotEmpty() && !activity.isLoading() && loading !in texts(root)
            }
            // Draining the main looper lets pending layout and posted work finish before drawing.
            ShadowLooper.idleMainLooper()
            println("START screen texts:")
            texts(root).forEach { println("  $it") }
            // NATIVE graphics mode makes draw produce real pixels. The qualifiers give a 360x640
            // dp screen at xhdpi, about 720x1280 px.
            val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            val png = File("target/start.png")
            FileOutputStream(png).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("START screenshot: ${png.absolutePath} (${root.width}x${root.height})")
        }
    }

    /**
     * The walk is depth first over visible views only, so a hidden parent hides all its children,
     * and empty texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
