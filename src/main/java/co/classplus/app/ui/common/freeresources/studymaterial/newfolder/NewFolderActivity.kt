/*
 * Collects a folder name and tags, then asks FolderViewModel to create or edit the folder
 * according to the type number, and finishes with RESULT_OK once the save reports success. Intent
 * extras seed the view model's ids, batch code and starting tags. Tapping the tags field fetches
 * the full tag list, and that result opens SelectTagsActivity with the current picks ticked. The
 * picks that come back replace the view model's selection and set a changed flag, which only the
 * edit calls receive; all three save results go through onSaved.
 */
package co.classplus.app.ui.common.freeresources.studymaterial.newfolder

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import app.base.Resource
import app.base.ViewModelFactory
import app.folder.vm.FolderViewModel
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.base.NameId
import co.classplus.app.ui.base.BaseActivity
import co.classplus.app.ui.base.Status
import co.classplus.app.ui.common.freeresources.selecttags.SelectTagsActivity
import co.lynde.ukfcw.R
import javax.inject.Inject

/**
 * Creates or edits a folder of study material or videos: its name and tags. PARAM_TYPE says which:
 * 1 new free-video folder, 2 new free study folder, 3 new batch-video folder, 4 edit free-video
 * folder, 5 edit free study folder, 6 edit batch-video folder. Answers RESULT_OK when saved.
 */
class NewFolderActivity : BaseActivity() {
    @Inject
    lateinit var vmFactory: ViewModelFactory
    val viewModel by viewModels<FolderViewModel> { vmFactory }
    /**
     * 2, the new free study folder, is also the fallback when PARAM_TYPE is missing.
     */
    private var type = 2
    private var tagsChanged = false
    private lateinit var etName: EditText
    private lateinit var tvTags: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivityComponent.inject(this)
        setContentView(R.layout.activity_new_folder)
        etName = findViewById<EditText>(R.id.etFolderName)
        tvTags = findViewById<TextView>(R.id.tvTags)
        type = intent.getIntExtra(PARAM_TYPE, 2)
        viewModel.parentFolderId = intent.getIntExtra("PARAM_PARENT_FOLDER", -1)
        viewModel.folderId = intent.getIntExtra("PARAM_ID", -1)
        viewModel.batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
        viewModel.batchCode = intent.getStringExtra("PARAM_BATCH_RESOURCE")
        // The incoming tags are the folder's current ones, so each is marked selected;
        // originalTags keeps this list, while selectedTags gets its own ArrayList holding the same
        // tag objects.
        intent.getParcelableArrayListExtra<NameId>("PARAM_TAGS")?.let { tags ->
            tags.forEach { it.isSelected = true }
            viewModel.originalTags = tags
            viewModel.selectedTags = ArrayList(tags)
        }
        etName.setText(intent.getStringExtra("PARAM_NAME"))
        tvTags.text = viewModel.tagsText
        tvTags.setOnClickListener { viewModel.fetchTags() }
        findViewById<Button>(R.id.btnSave).setOnClickListener { save() }
        viewModel.getTagsResult().observe(this) { onTags(it) }
        viewModel.getAddFolderResult().observe(this) { onSaved(it) }
        viewModel.getAddFreeVideosFolderResult().observe(this) { onSaved(it) }
        viewModel.getEditFolderResult().observe(this) { onSaved(it) }
    }

    private fun save() {
        viewModel.folderName = etName.text.toString()
        // A type outside 1 to 6 only stores the name and starts no request.
        when (type) {
            1 -> viewModel.addFreeVideosFolder()
            2 -> viewModel.addFreeStudyFolder()
            3 -> viewModel.addBatchVideosFolder()
            4 -> viewModel.editFreeVideosFolder(tagsChanged)
            5 -> viewModel.editFolder(tagsChanged)
            6 -> viewModel.editBatchVideosFolder(tagsChanged)
        }
    }

    private fun onTags(result: Resource<ArrayList<NameId>>) {
        when (result.status) {
            Status.LOADING -> showLoading()
            Status.SUCCESS -> {
                hideLoading()
                // Ticks each fetched tag whose id is among the current picks; for example, picks
                // with ids 3 and 7 leave every fetched tag unticked except those two ids.
                val chosen = viewModel.selectedTags.filter { it.isSelected }.map { it.id }
                val all = result.data ?: ArrayList()
                all.forEach { it.isSelected = it.id in chosen }
                startActivityForResult(
                    Intent(this, SelectTagsActivity::class.java)
                        .putParcelableArrayListExtra(SelectTagsActivity.PARAM_SELECTABLE_LIST, all)
                        .putExtra(SelectTagsActivity.PARAM_SHOW_ADD_OPTION, false), REQUEST_TAGS
                )
            }
            else -> hideLoading()
        }
    }

    private fun onSaved(result: Resource<BaseResponseModel>) {
        when (result.status) {
            Status.LOADING -> showLoading()
            Status.SUCCESS -> {
                hideLoading()
                result.data?.message?.let { showMessage(it) }
                setResult(RESULT_OK)
                finish()
            }
            else -> hideLoading()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or unrelated answer leaves the selection and the changed flag as they were.
        val tags = data?.getParcelableArrayListExtra<NameId>(SelectTagsActivity.PARAM_ITEMS)
        if (requestCode == REQUEST_TAGS && resultCode == RESULT_OK && tags != null) {
            viewModel.selectedTags = tags
            // This is the only place the flag is set, so an edit that never got an answer from the
            // picker tells the view model the tags did not change.
            tagsChanged = true
            tvTags.text = viewModel.tagsText
        }
    }

    /** A failed tag fetch has no saved bundle, so it is simply fetched again. */
    override fun retry(bundle: Bundle?, tag: String?) {
        if (tag == "Get_Tags_API") viewModel.fetchTags() else super.retry(bundle, tag)
    }

    companion object {
        const val PARAM_TYPE = "PARAM_TYPE"
        /**
         * onActivityResult matches this request code to tell the tag picker's answer apart from
         * any other.
         */
        private const val REQUEST_TAGS = 77
    }
}
