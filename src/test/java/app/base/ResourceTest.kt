/*
 * Checks what each Resource factory sets: loading only its status, success its data, exception its
 * cause plus the data kept with it, and error a wrapped error whose cause can be reached, with the
 * other fields left null.
 */
package app.base

import co.classplus.app.ui.base.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class ResourceTest {
    @Test
    fun factoriesSetStatusDataAndCause() {
        assertEquals(Status.LOADING, Resource.loading<String>().status)
        val ok = Resource.success("x")
        assertEquals(Status.SUCCESS, ok.status)
        assertEquals("x", ok.data)
        assertNull(ok.error)

        val cause = IllegalStateException("boom")
        // The second argument is data carried along with the failure, as the assertions below
        // show.
        val failed = Resource.exception(cause, "old")
        assertEquals(Status.ERROR, failed.status)
        assertSame(cause, failed.exception)
        assertEquals("old", failed.data)
        assertNull(failed.error)

        val error = ExceptionError(cause)
        val errored = Resource.error<String>(error)
        assertEquals(Status.ERROR, errored.status)
        assertSame(error, errored.error)
        assertSame(cause, (errored.error as ExceptionError).exception)
        assertSame(cause, WrappedError(cause).cause)
        assertNull(errored.exception)
    }
}
