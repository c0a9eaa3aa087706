/*
 * Checks the app's preferences object against the SharedPreferences file named user_prefs. Values
 * written through the setters read back, and clearAll empties that file and resets reads to their
 * defaults: a null token and a user id of -1. The currency symbol survives clearAll, so it is kept
 * where clearAll does not wipe. Org settings are stored as JSON under CACHED_ORG_DETAILS, and text
 * that does not parse reads back as null.
 */
package app.data.prefs

import android.content.Context
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.splash.OrgSettingsResponse
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppPreferencesTest {
    private val app = RuntimeEnvironment.getApplication() as ClassplusApplication
    private val prefs = app.component.appPreferences()
    /**
     * Opens a preferences file directly, so a test can inspect or corrupt what the preferences
     * object wrote.
     */
    private fun file(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Test
    fun valuesAreReadBackAndClearAllKeepsTheAppFile() {
        prefs.setAccessToken("tok")
        prefs.setCurrentUserId(42)
        prefs.setCurrencySymbol("₹")
        assertEquals("tok", prefs.getAccessToken())
        assertEquals(42, prefs.getCurrentUserId())
        assertEquals("₹", prefs.currencySymbol)
        // Proves the setters above really wrote into user_prefs, so the emptiness check after
        // clearAll means something.
        assertTrue(file("user_prefs").all.isNotEmpty())

        prefs.clearAll()
        assertTrue(file("user_prefs").all.isEmpty())
        assertNull(prefs.getAccessToken())
        assertEquals(-1, prefs.getCurrentUserId())
        assertEquals("₹", prefs.currencySymbol)
    }

    @Test
    fun orgSettingsRoundTripThroughJsonAndABadStringReadsAsNull() {
        prefs.setOrgSettings(Gson().fromJson("{\"chatV2Enabled\":true}", OrgSettingsResponse::class.java))
        assertTrue(prefs.getOrgSettings()!!.isChatV2Enabled)

        // Writes malformed JSON under the same key behind the object's back. commit is
        // synchronous, so the write is done before the next read.
        file("user_prefs").edit().putString("CACHED_ORG_DETAILS", "{not json").commit()
        assertNull(prefs.getOrgSettings())
        // Saving null must also read back as null rather than throw.
        prefs.setOrgSettings(null)
        assertNull(prefs.getOrgSettings())
    }
}
