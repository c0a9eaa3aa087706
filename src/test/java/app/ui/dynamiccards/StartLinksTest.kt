/*
 * Loads the home feed from the stubs/start/home-feed.json data file through a BackendStandIn
 * server and waits until the cards have loaded. It then taps every row that shows link text. Each
 * tap must start an activity that the package manager resolves and that can be built and set up
 * with the Intent it was given.
 */
package app.ui.dynamiccards

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.client.core.inject.module.AppModule
import backend.BackendStandIn
import co.lynde.ukfcw.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.waitUntil
import java.io.File

/** The screens are reached from the app's start: each link of the start's home feed opens its screen. */
@RunWith(RobolectricTestRunner::class)
class StartLinksTest {
    @Test
    fun everyLinkedCardOfTheStartOpensItsScreen() {
        BackendStandIn.fromFile(File("stubs/start/home-feed.json")).use { server ->
            System.setProperty(AppModule.BASE_URL, server.url)
            // Built only after AppModule.BASE_URL points at the server's url, so the screen's
            // requests go to this server.
            val home = Robolectric.buildActivity(DynamicCardsActivity::class.java).setup().get()
            val rows = home.findViewById<LinearLayout>(R.id.ll_cards)
            val loading = home.getString(R.string.card_loading)
            // Collects the card text of visible rows only.
            fun loaded() = (0 until rows.childCount).map { rows.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
                .map { it.findViewById<TextView>(R.id.tv_card_text).text.toString() }
            // Waits up to 30 seconds for three things: at least 20 card requests, loading
            // finished, and no visible row still showing the loading text.
            waitUntil(30_000) { server.requestsTo("POST", "/cards").size >= 20 && !home.isLoading() && loaded().none { it == loading } }

            val opened = ArrayList<Intent>()
            for (i in 0 until rows.childCount) {
                val row = rows.getChildAt(i)
                // A row with empty link text has no deeplink and is skipped.
                if (row.findViewById<TextView>(R.id.tv_card_link).text.isNullOrEmpty()) continue
                row.performClick()
                // A linked row that starts nothing fails the test and names its index.
                opened.add(shadowOf(home).nextStartedActivity ?: throw AssertionError("row $i opened nothing"))
            }
            // The data file yields 17 linked rows.
            assertEquals(17, opened.size)
            for (intent in opened) {
                // resolveActivity returns null for a class the manifest does not declare, and the
                // class name becomes the failure message.
                assertNotNull(intent.component!!.className, home.packageManager.resolveActivity(intent, 0))
                // Each target is created, started and resumed with its own Intent, so a screen
                // that fails on its extras fails the test.
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
            }
        }
    }
}
