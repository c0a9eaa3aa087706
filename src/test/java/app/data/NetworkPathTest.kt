/*
 * Checks the real data manager from the application's component against a local backend. A
 * successful delete must carry the stored access token in the x-access-token header and parse the
 * JSON message. Failed deletes must arrive as RetrofitException carrying both the HTTP code and
 * the message from the error body.
 */
package app.data

import co.classplus.app.ClassplusApplication
import co.classplus.app.data.network.retrofit.RetrofitException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testutil.answer
import testutil.backend

@RunWith(RobolectricTestRunner::class)
class NetworkPathTest {

    private fun dataManager() = (RuntimeEnvironment.getApplication() as ClassplusApplication).component.dataManager()

    @Test
    fun aCallReachesTheBackendWithTheTokenAndParsesTheAnswer() {
        backend(answer("DELETE", "/notifications/5", 200, "{\"message\":\"Deleted\"}")).use { server ->
            val dm = dataManager()
            dm.setAccessToken("tok-1")
            // The token passed in is read back from the data manager, so this line also checks
            // that setAccessToken stored it.
            assertEquals("Deleted", dm.deleteNotification(dm.getAccessToken(), 5).blockingGet().message)
            // single() fails the test if the delete was sent zero times or more than once.
            assertEquals("tok-1", server.requestsTo("DELETE", "/notifications/5").single().headers["x-access-token"])
        }
    }

    @Test
    fun failuresArriveAsRetrofitExceptionsWithTheirCodesAndMessages() {
        backend(
            answer("DELETE", "/notifications/6", 406, "{\"message\":\"Notification not found\"}"),
            answer("DELETE", "/notifications/7", 500, "{\"message\":\"Server down\"}")
        ).use {
            // Turns a failed call into its exception. A success fails the test, because
            // AssertionError is not a RetrofitException and escapes the catch.
            fun failure(id: Int): RetrofitException = try {
                dataManager().deleteNotification("t", id).blockingGet()
                throw AssertionError("expected a failure")
            } catch (e: RetrofitException) {
                e
            }
            val missing = failure(6)
            // The 406 case is read through code and the 500 case through statusCode, so both
            // accessors are pinned to the HTTP status.
            assertEquals(406, missing.code)
            assertEquals("Notification not found", missing.errorMessage)
            val down = failure(7)
            assertEquals(500, down.statusCode)
            assertEquals("Server down", down.errorMessage)
        }
    }
}
