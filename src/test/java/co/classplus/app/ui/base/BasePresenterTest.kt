/*
 * Checks BasePresenter's error path inside a real Robolectric activity. handleError shows an
 * AlertDialog with the error's message, and its positive button calls the screen's retry. Screen
 * sends that call back to presenter.onRetry, which should reach the overridden retryFailedRequest
 * with the same bundle and tag. The test also covers handleSilentError and shows that a detached
 * presenter opens no dialog.
 */
package co.classplus.app.ui.base

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import app.base.MvpView
import app.data.DataManager
import app.util.rx.SchedulerProvider
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.network.retrofit.RetrofitException
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BasePresenterTest {

    /** A presenter that, like most of the app's, overrides one retry hook. */
    class RetryingPresenter(dm: DataManager, sp: SchedulerProvider) : BasePresenter<MvpView>(dm, sp, CompositeDisposable()) {
        /**
         * Records each retry's bundle and tag, in order.
         */
        val retried = ArrayList<Pair<Bundle?, String?>>()
        override fun retryFailedRequest(bundle: Bundle?, tag: String?) {
            retried.add(bundle to tag)
        }
    }

    class Screen : BaseActivity() {
        lateinit var presenter: RetryingPresenter
        /**
         * Routes the dialog's retry back into the presenter, closing the loop the test checks.
         */
        override fun retry(bundle: Bundle?, tag: String?) = presenter.onRetry(bundle, tag)
    }

    @Test
    fun handleErrorShowsTheMessageAndTheRetryReachesTheOverriddenHookWithItsBundle() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        val app = screen.application as ClassplusApplication
        // Trampoline runs io work on the calling thread, so results arrive without waiting; ui
        // work still goes through the main looper.
        val presenter = RetryingPresenter(app.component.dataManager(), object : SchedulerProvider {
            override fun io() = Schedulers.trampoline()
            override fun ui() = AndroidSchedulers.mainThread()
        })
        screen.presenter = presenter
        presenter.onAttach(screen)

        val bundle = Bundle().apply { putInt("PARAM_ID", 3) }
        presenter.handleError(RetrofitException("Try later", 500, null), bundle, "API_X")
        val dialog = (ShadowDialog.getLatestDialog() as AlertDialog)
        assertEquals("Try later", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs work posted to the main looper so the retry has happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        // assertSame proves the very bundle passed to handleError is handed back, not a copy.
        assertSame(bundle, presenter.retried.single().first)
        assertEquals("API_X", presenter.retried.single().second)

        // a silent failure is run again once, and dropped when it fails again
        presenter.handleSilentError(null, bundle, "API_SILENT")
        presenter.handleSilentError(null, bundle, "API_SILENT")
        assertEquals(listOf("API_X", "API_SILENT"), presenter.retried.map { it.second })

        presenter.onDetach()
        // After onDetach the newest dialog is still the earlier one, so no new dialog was shown.
        presenter.handleError(null, bundle, "API_X")
        assertSame(dialog, (ShadowDialog.getLatestDialog() as AlertDialog))
    }
}
