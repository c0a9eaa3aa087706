/*
 * Exercises the base view-model plumbing on a Robolectric activity: the factory that builds view
 * models, the attachment view model's file-name helpers and its error dialog, whose retry reaches
 * the screen's restoreState, the attachment view's defaults read from the preferences, and a
 * dialog fragment's tag handling and progress dialog. The factory is taken from a new dialog
 * fragment injected through the activity's component, so each test uses the app's injected graph.
 */
package app.base

import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.ViewModel
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.UserBaseModel
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import rebus.permissionutils.PermissionEnum

@RunWith(RobolectricTestRunner::class)
class ViewModelsAndViewsTest {

    /**
     * Records each restoreState call, so a retry can be checked for the bundle and tag it carries.
     */
    class RecordingActivity : BaseActivity() {
        val restored = ArrayList<Pair<Bundle?, String?>>()
        override fun restoreState(bundle: Bundle?, tag: String?) {
            restored.add(bundle to tag)
        }
    }

    /**
     * A view model the factory has no entry for.
     */
    class Unregistered : ViewModel()

    private val activity = Robolectric.buildActivity(RecordingActivity::class.java).setup().get()

    /**
     * Injecting a new dialog fragment is how the test reaches the factory the component provides.
     */
    private fun factory(): ViewModelFactory =
        BaseDialogFragment().also { activity.mActivityComponent.inject(it) }.vmFactory

    @Test
    fun factoryBuildsRegisteredModelsAndSupertypesAndRejectsOthers() {
        assertTrue(factory().create(AttachmentViewModel::class.java) is AttachmentViewModel)
        // Asking for the plain ViewModel type also yields an attachment view model, so the factory
        // accepts a supertype of a registered model.
        assertTrue(factory().create(ViewModel::class.java) is AttachmentViewModel)
        try {
            factory().create(Unregistered::class.java)
            throw AssertionError("expected IllegalArgumentException")
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun attachmentViewModelRegistersWithItsViewAndHandsOnErrorsAndRetries() {
        val vm = factory().create(AttachmentViewModel::class.java)
        assertEquals("a.pdf", vm.getFileName("dir/a.pdf"))
        assertEquals("c.pdf", vm.getFileName("a/b/c.pdf"))
        // The extension starts at the first dot: a.tar.gz gives .tar.gz.
        assertEquals(".tar.gz", vm.getFileExtension("a.tar.gz"))

        val bundle = Bundle().apply { putInt("id", 7) }
        // A 500 error with a message opens an alert that shows that message.
        vm.handleError(RetrofitException("Server down", 500, null), bundle, "TAG")
        val dialog = (ShadowDialog.getLatestDialog() as AlertDialog)
        assertEquals("Server down", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // the retry reaches the view model registered with the screen, which hands it back
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the main looper so that the work posted by the click reaches the activity.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(bundle, activity.restored.single().first)
        assertEquals("TAG", activity.restored.single().second)
    }

    @Test
    fun attachmentViewDefaultsReadThePreferences() {
        val prefs = (activity.application as ClassplusApplication).component.appPreferences()
        prefs.setCurrentUserId(9)
        prefs.setCurrentUserName("Asha")
        // Stored as JSON text; the view's getter parses it back into organization details.
        prefs.setOrgDrawerData("{\"orgCode\":\"ORG1\",\"orgName\":\"Academy\"}")
        prefs.setHelpVideos(arrayListOf(com.google.gson.Gson().fromJson("{\"buttonText\":\"Watch\"}", HelpVideoData::class.java)))
        // An anonymous view with only the two required methods, so every other call below runs the
        // interface's default implementations.
        val view = object : AttachmentView {
            override fun handleError(errorModel: RetrofitException, bundle: Bundle?, tag: String?) {}
            override fun restoreState(bundle: Bundle, tag: String) {}
        }
        val user: UserBaseModel = view.getUserModel()
        assertEquals(9, user.id)
        assertEquals("Asha", user.name)
        val org: OrganizationDetails = view.getSelectedOrganization()
        assertEquals("ORG1", org.orgCode)
        assertEquals("Academy", org.orgName)
        assertEquals("Watch", view.getHelpVideos()!!.single().buttonText)

        // Names become permission entries in their order; an unknown name throws.
        assertEquals(listOf(PermissionEnum.CAMERA, PermissionEnum.RECORD_AUDIO), view.getPermissionList("CAMERA", "RECORD_AUDIO"))
        try {
            view.getPermissionList("CAMERA", "FLY")
            throw AssertionError("expected IllegalArgumentException")
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun showDialogTwiceUnderOneTagLeavesOneInstanceAndProgressIsDismissed() {
        val first = BaseDialogFragment()
        first.showDialog("sheet", activity)
        shadowOf(Looper.getMainLooper()).idle()
        val second = BaseDialogFragment()
        second.showDialog("sheet", activity)
        shadowOf(Looper.getMainLooper()).idle()
        val shown = activity.supportFragmentManager.fragments.filter { it.tag == "sheet" }
        // The second call under the same tag leaves only the second fragment attached.
        assertEquals(listOf(second), shown)

        second.showProgress()
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)
        second.dismissProgress()
        assertFalse(progress.isShowing)
    }
}
