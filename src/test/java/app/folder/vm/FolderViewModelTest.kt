/*
 * Drives NewFolderActivity through Robolectric against a local backend to pin which request each
 * PARAM_TYPE value sends. Type 2 creates a free study-material folder, 3 a batch video folder and
 * 1 a free video folder, while 5, 6 and 4 edit those three kinds. open builds the intent and save
 * types a name and taps save. Each test then waits on the view model's LiveData, or on the
 * activity finishing, and compares the exact JSON bodies and query strings the backend recorded. A
 * failure shows an AlertDialog whose positive button repeats the request from saved state.
 */
package app.folder.vm

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.notify.openRoute
import co.classplus.app.data.model.base.NameId
import co.classplus.app.ui.base.Status
import co.classplus.app.ui.common.freeresources.selecttags.SelectTagsActivity
import co.classplus.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity
import co.lynde.ukfcw.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.answer
import testutil.backend
import testutil.waitUntil

@RunWith(RobolectricTestRunner::class)
class FolderViewModelTest {
    private val ok = """{"message":"Saved"}"""

    /**
     * Int and String extras are put as they are. Any other value is cast to an ArrayList of NameId
     * and put as a parcelable list, which is how PARAM_TAGS is passed.
     */
    private fun open(type: Int, vararg extras: Pair<String, Any>): NewFolderActivity {
        val intent = Intent().putExtra("PARAM_TYPE", type)
        extras.forEach { (k, v) -> when (v) { is Int -> intent.putExtra(k, v); is String -> intent.putExtra(k, v); else -> @Suppress("UNCHECKED_CAST") intent.putParcelableArrayListExtra(k, v as ArrayList<NameId>) } }
        intent.setClassName("co.lynde.ukfcw", NewFolderActivity::class.java.name)
        // setup() takes the activity through creation to a resumed, visible state, so its view
        // model and views exist before the test touches them.
        return Robolectric.buildActivity(NewFolderActivity::class.java, intent).setup().get()
    }

    /**
     * Sets the name field and clicks save as a user would. Which request goes out depends on the
     * type the activity was opened with.
     */
    private fun save(activity: NewFolderActivity, name: String) {
        activity.findViewById<TextView>(R.id.etFolderName).text = name
        activity.findViewById<TextView>(R.id.btnSave).performClick()
    }

    /**
     * Both tags are marked selected. The edit tests use them as the folder's existing tags.
     */
    private fun tags() = arrayListOf(NameId(1, "Math", true), NameId(2, "Physics", true))

    @Test
    fun newFreeStudyFolder_sendsBody_errorRetriesFromSavedBundle_thenReturnsOk() {
        // Three answers on one route, expected to be served in order. The first create fails with
        // 500, and both the retry and the later plain create succeed.
        backend(answer("POST", "/free-resources/folders", 500, """{"message":"down"}"""), answer("POST", "/free-resources/folders", 200, ok), answer("POST", "/free-resources/folders", 200, ok)).use { server ->
            val activity = open(2, "PARAM_PARENT_FOLDER" to 7, "PARAM_BATCH_ID" to 9)
            // Bio is selected and Art is not, so only id 3 should reach tagsIdColl.
            activity.viewModel.selectedTags = arrayListOf(NameId(3, "Bio", true), NameId(4, "Art", false))
            save(activity, "Notes")
            waitUntil { activity.viewModel.getAddFolderResult().value?.status == Status.ERROR }
            assertEquals("down", activity.viewModel.getAddFolderResult().value?.error?.message)
            val first = server.requestsTo("POST", "/free-resources/folders")[0]
            // parentFolderId 7 comes from the extra, and batchFreeResource is 1 because a batch id
            // was given. tagsIdColl holds only the selected ids. The batch id itself travels in
            // the query string, not in the body.
            assertEquals("""{"name":"Notes","parentFolderId":7,"batchFreeResource":1,"tagsIdColl":[3]}""", first.body)
            assertEquals("9", first.query("batchId"))
            // the retry restores parent folder, batch id, name and tags from the bundle the failure saved
            activity.viewModel.parentFolderId = -1; activity.viewModel.batchId = -1; activity.viewModel.folderName = "x"; activity.viewModel.selectedTags = ArrayList()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitUntil { activity.isFinishing }
            val again = server.requestsTo("POST", "/free-resources/folders")[1]
            // An identical body and query prove that the fields cleared above were restored from
            // the saved bundle, not read from the current view model.
            assertEquals(first.body, again.body); assertEquals("9", again.query("batchId"))
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            // Opened with no parent, batch or tags, the body carries only the name and an empty
            // tagsIdColl. The optional fields are left out entirely.
            val plain = open(2)
            save(plain, "Plain")
            waitUntil { plain.isFinishing }
            // requests holds every recorded request in order, so index 2 is the third POST, coming
            // after the failed one and its retry.
            assertEquals("""{"name":"Plain","tagsIdColl":[]}""", server.requests[2].body)
        }
    }

    @Test
    fun newBatchVideoAndFreeVideoFolders_postWithoutBatchFlag_toTheirOwnResults() {
        // The batch video create goes to a path built from PARAM_BATCH_RESOURCE, here B1.
        backend(answer("POST", "/batches/B1/videos/folders", 200, ok), answer("POST", "/free-videos/folders", 200, ok)).use { server ->
            val batch = open(3, "PARAM_PARENT_FOLDER" to 5, "PARAM_BATCH_RESOURCE" to "B1")
            save(batch, "Videos")
            waitUntil { batch.viewModel.getAddFolderResult().value?.status == Status.SUCCESS }
            // No batchFreeResource flag is sent for video folders, even when a parent folder is
            // given.
            assertEquals("""{"name":"Videos","parentFolderId":5,"tagsIdColl":[]}""", server.requests[0].body)
            val free = open(1)
            save(free, "Free")
            waitUntil { free.viewModel.getAddFreeVideosFolderResult().value?.status == Status.SUCCESS }
            // A free video create reports through its own LiveData and leaves the add-folder
            // result unset.
            assertNull(free.viewModel.getAddFolderResult().value)
            assertEquals("""{"name":"Free","tagsIdColl":[]}""", server.requestsTo("POST", "/free-videos/folders")[0].body)
        }
    }

    @Test
    fun editFolders_sendOriginalOrSelectedTags_batchFieldsOnlyWithBatch() {
        // The batch video edit fails once and then succeeds, to exercise the edit retry.
        backend(answer("PUT", "/free-resources/folders/11", 200, ok), answer("PUT", "/batches/B1/videos/folders/12", 500, """{"message":"no"}"""),
            answer("PUT", "/batches/B1/videos/folders/12", 200, ok), answer("PUT", "/free-videos/folders/13", 200, ok)).use { server ->
            val free = open(5, "PARAM_ID" to 11, "PARAM_NAME" to "Old", "PARAM_BATCH_ID" to 9, "PARAM_TAGS" to tags())
            save(free, "New")
            waitUntil { free.isFinishing }
            // Unlike a create, an edit of a free study folder with a batch sends batchId and
            // batchFreeResource in the body. Its tags carry the original ids 1 and 2 under the key
            // tags.
            assertEquals("""{"name":"New","batchId":9,"batchFreeResource":1,"tags":[1,2]}""", server.requests[0].body)

            val batch = open(6, "PARAM_ID" to 12, "PARAM_NAME" to "Old", "PARAM_BATCH_RESOURCE" to "B1", "PARAM_TAGS" to tags())
            // Starts the tag picker for real with request code 77. This lets receiveResult below
            // match the fake answer to that request and deliver it to onActivityResult.
            val pick = Intent(batch, SelectTagsActivity::class.java).also { batch.startActivityForResult(it, 77) }
            shadowOf(batch).receiveResult(pick, Activity.RESULT_OK,
                Intent().putParcelableArrayListExtra("PARAM_ITEMS", arrayListOf(NameId(1, "Math", false), NameId(2, "Physics", true))))
            save(batch, "Renamed")
            waitUntil { batch.viewModel.getEditFolderResult().value?.status == Status.ERROR }
            // the retry restores folder id, batch code, name and tags
            batch.viewModel.folderId = -1; batch.viewModel.batchCode = null; batch.viewModel.folderName = null
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitUntil { batch.isFinishing }
            // The failed attempt and the retry carry the same body, so the picked tags survive the
            // restore from saved state.
            server.requestsTo("PUT", "/batches/B1/videos/folders/12").forEach { assertEquals("""{"name":"Renamed","tags":[2]}""", it.body) }
            // Exactly two PUTs: the one failure and one retry.
            assertEquals(2, server.requestsTo("PUT", "/batches/B1/videos/folders/12").size)

            val video = open(4, "PARAM_ID" to 13, "PARAM_NAME" to "Old", "PARAM_TAGS" to tags())
            save(video, "V")
            waitUntil { video.isFinishing }
            // A free video edit sends the original tags and no batch fields.
            assertEquals("""{"name":"V","tags":[1,2]}""", server.requestsTo("PUT", "/free-videos/folders/13")[0].body)
        }
    }

    @Test
    fun editFolderCard_opensAFreeVideoFolderWithItsNameAndSavesIt() {
        backend(answer("PUT", "/free-videos/folders/13", 200, ok)).use { server ->
            val video = openRoute<NewFolderActivity>("EDIT_FOLDER", "4", "13", "Old")
            assertEquals("Old", video.findViewById<TextView>(R.id.etFolderName).text.toString())
            save(video, "V")
            waitUntil { video.isFinishing }
            // Opened by route there are no tags, so the body carries an empty tags list.
            assertEquals("""{"name":"V","tags":[]}""", server.requestsTo("PUT", "/free-videos/folders/13")[0].body)
        }
    }

    @Test
    fun tags_loadingThenList_selectorAnswer_joinsSelectedNames() {
        backend(answer("GET", "/tags", 200, """{"tagsList":{"list":[{"id":1,"name":"Math"},{"id":2,"name":"Physics"},{"id":3,"name":"Art"}]}}""")).use { server ->
            val activity = open(2)
            val seen = ArrayList<Status>()
            // Observing forever records every status change, including LOADING, which a single
            // read of value afterwards would miss.
            activity.viewModel.getTagsResult().observeForever { seen.add(it.status) }
            activity.findViewById<TextView>(R.id.tvTags).performClick()
            waitUntil { seen.contains(Status.SUCCESS) }
            // takeLast is used because registering the observer can deliver an earlier value
            // first.
            assertEquals(listOf(Status.LOADING, Status.SUCCESS), seen.takeLast(2))
            // Tags are fetched with status=0 in the query.
            assertEquals("0", server.requests[0].query("status"))
            // Tapping the tags field launches the selector. Its intent carries every fetched tag
            // under param_selectable_list and asks the selector to hide its add option.
            val started = shadowOf(activity).nextStartedActivity
            val offered = started.getParcelableArrayListExtra<NameId>("param_selectable_list")!!
            assertEquals(listOf("Math", "Physics", "Art"), offered.map { it.name })
            assertFalse(started.getBooleanExtra("PARAM_SHOW_ADD_OPTION", true))

            // Runs the real selector with the intent the folder screen built and ticks its first
            // two boxes. The selector's result code and intent are then handed back to the folder
            // screen.
            val selector = Robolectric.buildActivity(SelectTagsActivity::class.java, started).setup().get()
            val boxes = selector.findViewById<LinearLayout>(R.id.llTags)
            (boxes.getChildAt(0) as CheckBox).performClick(); (boxes.getChildAt(1) as CheckBox).performClick()
            selector.findViewById<TextView>(R.id.btnDone).performClick()
            val answer = shadowOf(selector).resultIntent
            shadowOf(activity).receiveResult(started, shadowOf(selector).resultCode, answer)
            // Selected names are joined with a comma and no space.
            assertEquals("Math,Physics", activity.findViewById<TextView>(R.id.tvTags).text.toString())
        }
    }
}
