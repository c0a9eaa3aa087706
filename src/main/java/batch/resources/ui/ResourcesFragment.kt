/*
 * Shows a paged list of folders and videos, either for one batch or for free study material. Users
 * with the right permissions can add, rename, hide, delete, share, search, sort and tag-filter
 * these items. setupViews copies the fragment arguments into the view model and wires up the
 * views. loadData then asks the view model for data, and LiveData observers send each result to a
 * handler that updates the adapter, the loaders and the empty-state views. User actions either
 * call the view model or launch screens by request code, and onActivityResult reloads the list
 * afterwards. Edit rights come from a host activity that implements ResourcesListener.
 */
package batch.resources.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import co.classplus.app.analytics.events.ActionEventTracker
import co.classplus.app.analytics.events.BatchEventTracker
import co.classplus.app.analytics.events.VideoEventTracker
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.freeresources.FolderModel
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.model.resources.FreeResourceV2ApiModel
import co.classplus.app.data.model.resources.ResourceItem
import co.classplus.app.data.model.resources.ResourceRenameModel
import co.classplus.app.databinding.BottomSheetOptionsBinding
import co.classplus.app.databinding.FragmentResourcesBinding
import app.analytics.ScreenLogger
import app.base.BaseFragment
import app.base.NetworkError
import app.base.Resource
import co.classplus.app.ui.base.Status
import co.classplus.app.ui.common.appSharability.ShareListener
import co.classplus.app.ui.common.appSharability.data.AppSharingData
import co.classplus.app.ui.common.appSharability.data.CleverTapEventData
import co.classplus.app.ui.common.appSharability.dialog.AppShareDialog
import co.classplus.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity
import co.classplus.app.ui.common.freeresources.selecttags.SelectTagsActivity
import co.classplus.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity
import app.util.ViewUtils
import co.classplus.app.ui.common.utils.dialogs.ActiveToggleDialog
import co.classplus.app.ui.common.utils.dialogs.ConfirmDialog
import co.classplus.app.ui.common.utils.dialogs.RenameDialog
import co.classplus.app.ui.common.utils.listeners.ConfirmListener
import co.classplus.app.ui.common.utils.listeners.TextInputListener
import co.classplus.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity
import co.classplus.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity
import co.classplus.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity
import co.classplus.app.utils.AppConstants
import app.util.AppNavigator
import app.util.DrawableHelper
import co.classplus.app.utils.Utility
import co.lynde.ukfcw.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import rebus.permissionutils.PermissionEnum
import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as both the adapter's callback target and the share dialog's listener. All list, permission
 * and pagination state is held in ResourcesViewModel, and the fragment only reads it and forwards
 * user actions to it.
 */
class ResourcesFragment : BaseFragment(), ResourcesAdapter.AdapterListener, ShareListener {

    /**
     * Assigned in onCreateView. Because it is lateinit, any access before that throws instead of
     * returning null.
     */
    private lateinit var binding: FragmentResourcesBinding
    /**
     * Set only when the attached context implements ResourcesListener. When it is null, every
     * `listener?.canEditBatch()` check evaluates to false, so add, edit, delete and folder-open
     * actions silently do nothing.
     */
    private var listener: ResourcesListener? = null

    /**
     * Scoped to this fragment. The vmFactory lambda runs on first access, which happens after
     * injection in onCreateView.
     */
    private val viewModel by viewModels<ResourcesViewModel> { vmFactory }

    /**
     * Lazy, so the sheet and its BatchEventTracker event in createOptionsDialog are built once, on
     * first use, not on every show.
     */
    private val optionsDialog: BottomSheetDialog by lazy { createOptionsDialog() }

    /**
     * Both flags are captured once, on first access. That first access is setupRecycler in
     * setupViews, after the batch and co-owner settings are read from the arguments. A later
     * setCoOwnerSettings call therefore changes the fragment's own permission checks but not the
     * adapter's flag.
     */
    private val adapter by lazy { ResourcesAdapter(ArrayList(), ArrayList(), this, viewModel.batch == null, isResourceManager()) }

    private var sortMenu: PopupMenu? = null
    /**
     * Anchors the popup to the sort label and sends item clicks to onSortItemSelected. The menu is
     * shown later from the sort row's click listener.
     */
    private fun setupSortMenu() {
        sortMenu = PopupMenu(context, binding.layoutSection.tvSort)
        sortMenu?.inflate(R.menu.menu_sort)
        sortMenu?.setOnMenuItemClickListener { item -> onSortItemSelected(item) }
    }

    /**
     * Value sent as batchCode in analytics events: the fixed source "freeResources" for free
     * material, otherwise the batch code, or null when there is no batch.
     */
    private fun getSourceCode(): String? = if (viewModel.isFreeResource) "freeResources" else viewModel.batch?.batchCode
    /**
     * Lets the host push new co-owner permissions. These affect canManageResources on its next
     * call only.
     */
    fun setCoOwnerSettings(ownerSettings: BatchCoownerSettings?) { viewModel.setCoOwnerSettings(ownerSettings) }
    override fun hasShareData() = viewModel.shareData != null
    override fun isActiveBatch() = viewModel.isActiveBatch
    override fun isVideoEnabled() = viewModel.isVideoEnabled
    override fun getSearchQuery() = viewModel.searchQuery
    override fun formatDuration(duration: String): String? = viewModel.formatDuration(duration)
    override fun getOrganizationDetails(): OrganizationDetails? = viewModel.organizationDetails

    /**
     * Uses request code 1234, which onActivityResult handles. It passes the currently selected
     * tags and hides the selector's add option.
     */
    private fun openTagSelector() {
        startActivityForResult(
            Intent(activity, SelectTagsActivity::class.java)
                .putParcelableArrayListExtra("param_selectable_list", viewModel.selectedTags)
                .putExtra("PARAM_SHOW_ADD_OPTION", false), 1234)
    }

    /**
     * True for free material, for the batch owner, or for a co-owner whose
     * resourceManagementPermission equals YES. With no batch, -1 is passed to isOwner. Example: a
     * co-owner with permission NO on a batch they don't own gets false, which leads to an
     * access-error toast.
     */
    override fun canManageResources(): Boolean { return viewModel.isFreeResource || viewModel.isOwner(viewModel.batch?.ownerId ?: -1) || (viewModel.coOwnerSettings?.resourceManagementPermission == AppConstants.STATUS.YES.value) }
    /**
     * Unlike canManageResources, free material alone is not enough here: it also needs an active
     * batch with video enabled. This is used only for the adapter's constructor flag.
     */
    private fun isResourceManager(): Boolean { return viewModel.isOwner(viewModel.batch?.ownerId ?: -1) || viewModel.coOwnerSettings?.resourceManagementPermission == AppConstants.STATUS.YES.value || (viewModel.isActiveBatch && viewModel.isVideoEnabled && viewModel.isFreeResource) }

    /**
     * Shows the sheet without the canEditBatch check that onAddOptionsClicked applies.
     */
    fun showOptionsDialog() { optionsDialog.show() }

    override fun onAttach(context: Context) { super.onAttach(context); if (context is ResourcesListener) listener = context }
    /**
     * Injection happens here, before setupViews first touches viewModel.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? { binding = FragmentResourcesBinding.inflate(inflater, container, false); getFragmentComponent().inject(this); return binding.root }

    /**
     * Before building the sheet, logs a batch event carrying batchId and batchCode, each -1 when
     * there is no batch. A logging failure is caught and logged, so the sheet is still created.
     */
    private fun createOptionsDialog(): BottomSheetDialog {
        try { val attributes = HashMap<String, Any>()
            attributes.put("batchId", viewModel.batch?.batchId ?: -1)
            attributes.put("batchCode", viewModel.batch?.batchCode ?: -1)
            BatchEventTracker.logEvent(requireContext(), attributes)
        } catch (e: Exception) { DrawableHelper.logException(e) }
        val dialog = BottomSheetDialog(requireContext())
        val bottomSheetBinding = BottomSheetOptionsBinding.inflate(layoutInflater)
        val newFolderOption = bottomSheetBinding.tvOption1
        val newVideoOption = bottomSheetBinding.tvOption2
        val cancelOption = bottomSheetBinding.tvCancel
        ViewUtils.hide(bottomSheetBinding.llHeader)
        newFolderOption.setText(R.string.new_folder)
        newVideoOption.setText(R.string.new_video)
        ViewUtils.show(newFolderOption)
        ViewUtils.show(newVideoOption)
        newFolderOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_folder, 0, 0, 0)
        newVideoOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_video, 0, 0, 0)
        // Each handler receives the dialog so it can dismiss it before acting.
        newFolderOption.setOnClickListener { view -> onAddFolderClicked(dialog, view) }
        newVideoOption.setOnClickListener { view -> onAddVideoClicked(dialog, view) }
        cancelOption.setOnClickListener { view -> onAddCancelClicked(dialog, view) }
        dialog.setOnDismissListener { di -> onOptionsDismissed(di) }
        dialog.setContentView(bottomSheetBinding.root)
        // Cleared each time the sheet is shown so the dismiss handler can tell a plain dismissal
        // from one caused by choosing an option.
        dialog.setOnShowListener { viewModel.setAddingResource(false) }
        return dialog
    }

    /**
     * Free material opens the new-folder screen as type 2 with no permission check. A batch needs
     * canEditBatch and canManageResources, and gets a toast when it lacks management rights. When
     * canEditBatch is false or the listener is missing, nothing happens after the dismiss.
     */
    private fun onAddFolderClicked(addResourceDialog: BottomSheetDialog, view: View) { viewModel.setAddingResource(true); addResourceDialog.dismiss(); if (viewModel.isFreeResource) openNewFolderScreen(2) else if (listener?.canEditBatch() == true) { if (canManageResources()) openNewFolderScreen(3) else showToast(R.string.owner_access_error) } }
    /**
     * Even free material must pass canEditBatch here. The add screen gets the batch, the free flag
     * and the parent folder id, and uses request code 4400, whose OK result triggers a reload and
     * an optional share dialog.
     */
    private fun onAddVideoClicked(addResourceDialog: BottomSheetDialog, view: View) { viewModel.setAddingResource(true); addResourceDialog.dismiss(); if (ViewUtils.isTrue(listener?.canEditBatch())) { if (canManageResources()) { val intent = Intent(activity, AddResourceActivity::class.java).apply { putExtra("param_batch_details", viewModel.batch); putExtra("PARAM_FREE_RESOURCE", viewModel.isFreeResource); putExtra("PARENT_FOLDER_ID", viewModel.parentFolderId) }; startActivityForResult(intent, 4400) } else showToast(R.string.owner_access_error) } }
    private fun onAddCancelClicked(addResourceDialog: BottomSheetDialog, view: View) { addResourceDialog.dismiss() }
    /**
     * The back-button event is tracked only when the view model reports the add action as
     * unhandled, so choosing an option suppresses it.
     */
    private fun onOptionsDismissed(di: DialogInterface) { if (!viewModel.isAddVideoHandled) trackEvent("Batch video back button click", getSourceCode()) }
    private fun onSortMenuShow(view: View) { sortMenu?.show() }
    private fun onFilterClicked(view: View) { viewModel.openFilter() }
    /**
     * The plus button opens the sheet only when the host confirms edit rights.
     */
    private fun onAddOptionsClicked(view: View) { if (ViewUtils.isTrue(listener?.canEditBatch())) optionsDialog.show() }
    /**
     * Does nothing when the view model has no help video.
     */
    private fun onHelpVideoClicked(view: View) { viewModel.helpVideo?.let { AppNavigator.openHelpVideo(requireActivity(), it) } }
    /**
     * Expands the SearchView only when it is collapsed, hiding the placeholder label that sits
     * over it.
     */
    private fun onSearchIconClicked(view: View) { if (binding.llCommonSearchView.searchView.isIconified) { ViewUtils.hide(binding.llCommonSearchView.tvSearch); binding.llCommonSearchView.searchView.isIconified = false } }
    /**
     * Returning false lets SearchView run its default close behaviour after the label is restored.
     */
    private fun onSearchClosed(): Boolean { ViewUtils.show(binding.llCommonSearchView.tvSearch); return false }
    private fun onSearchOpened(view: View) { ViewUtils.hide(binding.llCommonSearchView.tvSearch) }
    /**
     * The search box collapses on focus loss only when the query is empty. A typed query keeps it
     * open.
     */
    private fun onSearchFocusChanged(view: View?, hasFocus: Boolean) { if (!hasFocus && binding.llCommonSearchView.searchView.query.toString().isEmpty()) { binding.llCommonSearchView.searchView.onActionViewCollapsed(); ViewUtils.show(binding.llCommonSearchView.tvSearch) } }
    /**
     * Requires edit rights, then management rights. Lacking management rights shows the faculty
     * access error. Lacking edit rights does nothing.
     */
    override fun onVisibilityClicked(resourceItem: ResourceItem) = if (ViewUtils.isTrue(listener?.canEditBatch())) if (canManageResources()) showVisibilityDialog(resourceItem) else showToast(R.string.faculty_access_error) else Unit
    override fun onRenameClicked(resourceItem: ResourceItem, position: Int) = showRenameDialog(resourceItem, position)
    /**
     * Guests are sent to login before any permission check. Members then need both edit and
     * management rights to see the delete confirmation.
     */
    override fun onVideoDeleteRequested(resourceItem: ResourceItem) = if (viewModel.isGuest) openLoginDeeplink() else if (ViewUtils.isTrue(listener?.canEditBatch())) if (canManageResources()) showDeleteVideoDialog(resourceItem) else showToast(R.string.faculty_access_error) else Unit
    /**
     * Only edit rights are checked here, not canManageResources.
     */
    override fun onFolderDeleteClicked(folderModel: FolderModel) = if (listener?.canEditBatch() == true) showDeleteFolderDialog(folderModel) else Unit
    /**
     * Free material opens the edit screen as type 5 without an edit check. A batch uses type 6 and
     * requires canEditBatch.
     */
    override fun onFolderEditRequested(folderModel: FolderModel) = if (viewModel.isFreeResource) openNewFolderScreen(5, folderModel) else if (ViewUtils.isTrue(listener?.canEditBatch())) openNewFolderScreen(6, folderModel) else Unit

    /**
     * Guests are sent to login. YouTube types open the YouTube player, with the HTML flag set when
     * the type matches YOUTUBE_HTML and speed control on when speedControl equals YES. Source
     * "Batch" and the batch id are sent only when a batch exists. Every other type goes to
     * openVideo.
     */
    override fun onVideoClicked(resourceItem: ResourceItem) {
        if (viewModel.isGuest) openLoginDeeplink() else if (ViewUtils.isYoutube(resourceItem.type)) {
            val source = if (viewModel.batch != null) "Batch" else null
            val sourceId = viewModel.batch?.let { it.batchId.toString() }
            startActivity(
                YTPlayerActivity.launch(
                    requireContext(),
                    resourceItem.type?.contentEquals(Utility.VIDEO_TYPE.YOUTUBE_HTML.type) == true,
                    resourceItem.speedControl == AppConstants.STATUS.YES.value,
                    resourceItem.key,
                    sourceId,
                    source,
                    resourceItem.id,
                    buildShareData(resourceItem)
                )
            )
        } else {
            openVideo(resourceItem)
        }
    }

    /**
     * Launches the in-app player with the video key, resource id and share data. The share data
     * may be null when the view model has none.
     */
    private fun openVideo(resourceItem: ResourceItem) {
        val intent = Intent(activity, PlayVideoActivity::class.java)
        // suggestions are hidden for every video that is not a YouTube live stream
        val isHideSuggestion = resourceItem.type.isNotEmpty() && resourceItem.type?.contentEquals(Utility.VIDEO_TYPE.YOUTUBE_LIVE.type) == false
        try {
            // Only batch videos get a source. If reading the batch fails, the error is logged and
            // the video still opens.
            viewModel.batch?.let { intent.putExtra("PARAM_SOURCE", "Batch"); intent.putExtra("PARAM_SOURCE_ID", it.batchId.toString()) }
        } catch (e: Exception) { DrawableHelper.logException(e) }
        intent.putExtra("PARAM_IS_HIDE_SUGGESTION", isHideSuggestion)
        intent.putExtra("PARAM_VIDEO_ID", resourceItem.key)
        intent.putExtra("PARAM_VIDEO_RESOURCE_ID", resourceItem.id)
        intent.putExtra("PARAM_SHAREABILITY_DATA", buildShareData(resourceItem))
        startActivity(intent)
    }

    override fun onVideoShared(resourceItem: ResourceItem) {
        // Only when share data and its template exist: fills the template with this video's title
        // and key, rebuilds the share text, attaches a SHARE_VIDEO_ACTION event with the video id
        // and source, and shows the share dialog. Otherwise no dialog appears.
        viewModel.shareData?.let { shareData -> shareData.templateData?.let { templateData -> templateData.title = resourceItem.title; templateData.key = resourceItem.key; shareData.shareText = viewModel.buildShareText(shareData.shareUrl, resourceItem.title, resourceItem.key); val attributes = HashMap<String?, Any?>(); attributes.put("Video ID", resourceItem.id); if (viewModel.isFreeResource) attributes.put("source", "Free Study Material") else attributes.put("source", "Batch Video"); shareData.cleverTapEvent = CleverTapEventData("SHARE_VIDEO_ACTION", attributes); showShareDialog(shareData) } }
        // Runs even when no dialog was shown, so the id and the click event are recorded either
        // way.
        viewModel.setSharedVideoId(resourceItem.id)
        trackVideoAction("Share video icon click")
    }

    // loads the next page once the list has been scrolled to its end
    private fun onScrollBottomReached() { val bottom = binding.rvResources.bottom; val scroll = binding.nestedScrollView.height + binding.nestedScrollView.scrollY; if (bottom - scroll == 0 && !viewModel.isLoading && viewModel.hasMorePages) loadData() }
    /**
     * A pull while data is already loading is ignored. Otherwise the spinner is kept on until
     * handleFreeResources turns it off.
     */
    private fun onSwipeRefresh() { if (!isDataLoading()) { binding.swipeRefreshLayout.isRefreshing = true; reloadData() } }

    /**
     * The adapter is cleared and pagination reset before loading because showResources appends
     * pages. Without this, a reload would duplicate items.
     */
    private fun reloadData() { adapter.clear(); viewModel.resetPagination(); loadData() }
    /**
     * Sends guests to the login/registration screen through a deeplink opened in the guest role.
     */
    private fun openLoginDeeplink() { val model = DeeplinkModel(); model.setScreen("UTIL_LOGIN_REGISTRATION"); model.setParamOne("level_0"); AppNavigator.openDeeplink(requireContext(), model, AppConstants.ROLE_TYPE.GUEST.value) }

    /**
     * Besides click listeners, registers every view-model observer on viewLifecycleOwner, so the
     * observers are dropped when the view is destroyed.
     */
    private fun setupClickListeners() {
        binding.layoutSection.llSort.setOnClickListener { view -> onSortMenuShow(view) }
        binding.layoutSection.llFilter.setOnClickListener { view -> onFilterClicked(view) }
        binding.layoutHeader.llAddItem.setOnClickListener { view -> onAddOptionsClicked(view) }
        binding.llCommonSearchView.llSearchBar.setOnClickListener { view -> onSearchIconClicked(view) }
        viewModel.reloadLiveData.observe(viewLifecycleOwner, { isSuccess -> onReloadRequested(isSuccess) })
        viewModel.freeResourcesLiveData.observe(viewLifecycleOwner, { resource -> handleFreeResources(resource) })
        viewModel.renameLiveData.observe(viewLifecycleOwner, { resource -> handleRenameResult(resource) })
        viewModel.tagsLiveData.observe(viewLifecycleOwner, { resource -> handleTagsResult(resource) })
        viewModel.deleteLiveData.observe(viewLifecycleOwner, { resource -> handleDeleteResult(resource) })
        viewModel.activeToggleLiveData.observe(viewLifecycleOwner, { resource -> handleActiveToggleResult(resource) })
        viewModel.toggleLiveData.observe(viewLifecycleOwner, { resource -> handleToggleResult(resource) })
    }

    /**
     * Any emission reloads, whatever the boolean value is.
     */
    private fun onReloadRequested(isSuccessful: Boolean?) { reloadData() }
    /**
     * The result handlers share a pattern. LOADING shows the loader. SUCCESS hides it and applies
     * the data. ERROR hides it, and only a NetworkError shows its message, so other errors just
     * stop the loader. This handler also stops the swipe spinner on both outcomes.
     */
    private fun handleFreeResources(resource: Resource<FreeResourceV2ApiModel>) { when (resource.status) { Status.LOADING -> showLoading(); Status.SUCCESS -> { hideLoading(); binding.swipeRefreshLayout.isRefreshing = false; resource.data?.let { showResources(it) } }; Status.ERROR -> { hideLoading(); binding.swipeRefreshLayout.isRefreshing = false; val error = resource.error; if (error is NetworkError) onError(error.exception.message) }; else -> {} } }
    /**
     * Success renames the row at the returned position in place, with no reload, and shows the
     * server's message.
     */
    private fun handleRenameResult(resource: Resource<ResourceRenameModel>) { when (resource.status) { Status.LOADING -> showLoading(); Status.SUCCESS -> { hideLoading(); resource.data?.let { model -> adapter.updateItemName(model.updatedName, model.renamedItemPosition); showMessage(model.responseMessage) } }; Status.ERROR -> { hideLoading(); val error = resource.error; if (error is NetworkError) onError(error.exception.message) }; else -> {} } }
    /**
     * Success only opens the tag selector. The returned list is not used directly, because the
     * selector reads viewModel.selectedTags.
     */
    private fun handleTagsResult(resource: Resource<ArrayList<NameId>>) { when (resource.status) { Status.LOADING -> showLoading(); Status.SUCCESS -> { hideLoading(); resource.data?.let { openTagSelector() } }; Status.ERROR -> { hideLoading(); val error = resource.error; if (error is NetworkError) onError(error.exception.message) }; else -> {} } }
    /**
     * Success reloads the list and logs the delete event.
     */
    private fun handleDeleteResult(resource: Resource<Any>) { when (resource.status) { Status.LOADING -> showLoading(); Status.SUCCESS -> { hideLoading(); showToast(R.string.deleted_successfully); reloadData(); onResourceDeleted() }; Status.ERROR -> { hideLoading(); val error = resource.error; if (error is NetworkError) onError(error.exception.message) }; else -> {} } }
    /**
     * A null result counts as false, so it reports the video as made inactive.
     */
    private fun handleActiveToggleResult(resource: Resource<Boolean>) { when (resource.status) { Status.LOADING -> showLoading(); Status.SUCCESS -> { hideLoading(); onActiveStatusChanged(resource.data == true) }; Status.ERROR -> { hideLoading(); val error = resource.error; if (error is NetworkError) onError(error.exception.message) }; else -> {} } }
    /**
     * Only a true result reloads. False or null only hides the loader.
     */
    private fun handleToggleResult(resource: Resource<Boolean>) { when (resource.status) { Status.LOADING -> showLoading(); Status.SUCCESS -> { hideLoading(); resource.data?.let { if (it) onToggleSuccess() } }; Status.ERROR -> { hideLoading(); val error = resource.error; if (error is NetworkError) onError(error.exception.message) }; else -> {} } }

    private fun onToggleSuccess() { reloadData() }
    /**
     * Logs the resource-delete analytics event. It is also called from handleDeleteResult after a
     * successful delete.
     */
    override fun onResourceDeleted() { AppConstants.logEvent("Resource Delete") }
    /**
     * Example: making a video active in an active batch (not free material) tracks the action,
     * logs analytics and logs the event. Making it inactive in free material logs only the event,
     * plus analytics if the batch flag is active. Every outcome shows a message and reloads.
     */
    private fun onActiveStatusChanged(isActive: Boolean) { showSuccessMessage(getString(if (isActive) R.string.successfully_made_active else R.string.successsfully_made_inactive)); if (isActive) { if (!viewModel.isFreeResource && viewModel.isActiveBatch) { trackEvent("Batch video active", getSourceCode()); AppConstants.logAnalyticsEvent(getContext(), "Batch video active") }; AppConstants.logEvent("Batch video active") } else { if (!viewModel.isFreeResource && viewModel.isActiveBatch) trackEvent("Batch video inactive", getSourceCode()); AppConstants.logEvent("Batch video inactive"); if (viewModel.isActiveBatch) AppConstants.logAnalyticsEvent(getContext(), "Batch video inactive") }; reloadData() }

    /**
     * Sets a fixed-size linear list and attaches the lazy adapter, which is created here on first
     * access.
     */
    private fun setupRecycler() { binding.rvResources.setHasFixedSize(true); binding.rvResources.layoutManager = LinearLayoutManager(getBaseActivity()); binding.rvResources.adapter = adapter }

    /**
     * Only a denial gives feedback, as a toast.
     */
    override fun onPermissionResult(requestCode: Int, isGranted: Boolean) { if (!isGranted) showToast(R.string.storage_permission_for_announcements) }
    override fun checkPermissions(vararg permissions: String?): Array<PermissionEnum> = viewModel.checkPermissions(*permissions)

    /**
     * The batchCode key is omitted when null. Any tracking failure is logged instead of
     * propagated.
     */
    private fun trackEvent(action: String?, batchCode: String?) {
        try { val map = HashMap<String?, Any?>(); map.put("ACTION", action); if (batchCode != null) map.put("batchCode", batchCode); ActionEventTracker.track(map, requireContext()) } catch (e: Exception) { DrawableHelper.logException(e) }
    }

    /**
     * Returns null when the view model has no share data. Otherwise it fills the template with
     * this video's title and key, adds the organization icon and name when known, rebuilds the
     * share text and returns the filled object.
     */
    private fun buildShareData(resourceItem: ResourceItem): AppSharingData? { val shareData = viewModel.shareData ?: return null; shareData.templateData?.let { templateData -> templateData.title = resourceItem.title; templateData.key = resourceItem.key; if (viewModel.organizationDetails != null) { templateData.appIconUrl = viewModel.organizationDetails?.appIconUrl; templateData.orgName = viewModel.organizationDetails?.orgName }; shareData.shareText = viewModel.buildShareText(shareData.shareUrl, resourceItem.title, resourceItem.key) }; return shareData }
    /**
     * Appends the page's folders and videos, then chooses the empty or filled layout by the
     * adapter's total count, which includes earlier pages.
     */
    private fun showResources(model: FreeResourceV2ApiModel) {
        model.data?.folders?.let { adapter.addFolders(it) }; model.data?.videos?.let { adapter.addVideos(it) }
        if (adapter.itemCount < 1) {
            ViewUtils.hide(binding.layoutSection.banner); ViewUtils.show(binding.llNoResources); ViewUtils.hide(binding.llCommonSearchView.layoutSearchContainer)
            // Adding is allowed for free material when the batch is active with video enabled, and
            // for a batch when it is active and the user can manage resources.
            val canAddResources = (if (viewModel.isFreeResource) viewModel.isActiveBatch && viewModel.isVideoEnabled else viewModel.isActiveBatch && canManageResources())
            if (canAddResources) { ViewUtils.show(binding.tvEmptySubMsg); ViewUtils.show(binding.layoutHeader.llItemAnnouncementsHeader) } else { binding.tvEmptyMsg.setText(R.string.not_videos); ViewUtils.hide(binding.tvEmptySubMsg); ViewUtils.hide(binding.layoutHeader.llItemAnnouncementsHeader) }
            // In the empty state the banner appears only when a filter is on. The total is
            // foldersCount + videoCount from the response, so 0 + 0 shows a total of 0.
            if (viewModel.isFilterApplied) { ViewUtils.show(binding.layoutSection.banner); binding.layoutSection.tvTotal.text = getString(R.string.total_x, model.data.foldersCount + model.data.videoCount) }
            // With a search query, the message says no results and the search bar stays visible so
            // the query can be changed. Without one, it shows the no-videos message.
            if (ViewUtils.isNotEmpty(viewModel.searchQuery)) { binding.tvEmptyMsg.setText(R.string.no_results_found); ViewUtils.show(binding.llCommonSearchView.layoutSearchContainer) } else binding.tvEmptyMsg.setText(R.string.not_videos)
        } else { model.data?.let { ViewUtils.show(binding.layoutSection.banner); binding.layoutSection.tvTotal.text = getString(R.string.total_x, it.foldersCount + it.videoCount) }; ViewUtils.hide(binding.llNoResources); ViewUtils.show(binding.llCommonSearchView.layoutSearchContainer); val canAddResources = (if (viewModel.isFreeResource) viewModel.isActiveBatch && viewModel.isVideoEnabled else viewModel.isActiveBatch && canManageResources()); if (canAddResources) ViewUtils.show(binding.layoutHeader.llItemAnnouncementsHeader) else ViewUtils.hide(binding.layoutHeader.llItemAnnouncementsHeader) }
    }

    /**
     * Paints the search plate white. Every text change is pushed to the view model's
     * searchSubject. Submit returns false, so SearchView handles it by default. Open and focus
     * events toggle the placeholder label.
     */
    private fun setupSearch() { binding.llCommonSearchView.searchView.findViewById<View>(androidx.appcompat.R.id.search_plate).setBackgroundColor(resources.getColor(R.color.white)); binding.llCommonSearchView.searchView.setOnCloseListener { onSearchClosed() }; binding.llCommonSearchView.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener { override fun onQueryTextChange(newText: String): Boolean { viewModel.searchSubject.onNext(newText); return true } override fun onQueryTextSubmit(query: String?): Boolean { return false } }); binding.llCommonSearchView.searchView.setOnSearchClickListener { view -> onSearchOpened(view) }; binding.llCommonSearchView.searchView.setOnQueryTextFocusChangeListener { view: View?, hasFocus: Boolean -> onSearchFocusChanged(view, hasFocus) } }
    /**
     * Passes this fragment as the dialog's ShareListener.
     */
    private fun showShareDialog(shareData: AppSharingData) { AppShareDialog.build(requireContext(), shareData, this).show() }
    /**
     * Tags the action with viewModel.selectedVideoId and with a source that depends on whether
     * this is free material. Failures are logged.
     */
    private fun trackVideoAction(action: String?) { try { val map = HashMap<String?, Any?>(); map.put("ACTION", action); map.put("Video ID", viewModel.selectedVideoId); if (viewModel.isFreeResource) map.put("source", "Free Study Material") else map.put("source", "Batch Video"); VideoEventTracker.track(map, requireContext()) } catch (e: Exception) { DrawableHelper.logException(e) } }

    /**
     * On confirm, batch videos in an active batch are tracked first, then the delete is requested.
     * The result arrives through deleteLiveData. Cancel does nothing.
     */
    private fun showDeleteVideoDialog(resourceItem: ResourceItem) { ConfirmDialog(requireContext(), 4, R.drawable.ic_delete_dialog, getString(R.string.delete_video), getString(R.string.sure_to_delete_video), getString(R.string.yes_delete), object : ConfirmDialog.DialogListener { override fun onConfirm(type: Int) { if (!viewModel.isFreeResource && viewModel.isActiveBatch) trackEvent("Batch video deleted", getSourceCode()); viewModel.deleteVideo(resourceItem.id) } override fun onCancel(type: Int) { } }, true, getString(R.string.cancel_caps), true).show() }
    /**
     * Free material and batch folders use different view-model delete calls. The result again
     * arrives through deleteLiveData.
     */
    private fun showDeleteFolderDialog(folder: FolderModel) { ConfirmDialog(requireContext(), 4, R.drawable.ic_delete_dialog, getString(R.string.delete_folder), getString(R.string.sure_to_delete_folder), getString(R.string.yes_delete), object : ConfirmDialog.DialogListener { override fun onConfirm(type: Int) { if (viewModel.isFreeResource) viewModel.deleteFreeFolder(folder.id, true) else viewModel.deleteBatchFolder(folder.id) } override fun onCancel(type: Int) { } }, true, getString(R.string.cancel_caps), true).show() }
    /**
     * An item counts as visible when isHidden equals NO, and confirming requests the opposite.
     * Example: isHidden NO shows the make-inactive texts and calls setVideoVisibility(id, false).
     */
    private fun showVisibilityDialog(item: ResourceItem) { val isCurrentVisible = item.isHidden == AppConstants.STATUS.NO.value; val dialog = ActiveToggleDialog.newInstance(getString(R.string.cancel), if (isCurrentVisible) getString(R.string.make_inactive) else getString(R.string.make_active), if (isCurrentVisible) getString(R.string.make_video_inactive) else getString(R.string.make_video_active), if (isCurrentVisible) getString(R.string.video_wont_be_visible) else getString(R.string.video_will_be_visible)); dialog.setListener(object : ConfirmListener { override fun onConfirm() { viewModel.setVideoVisibility(item.id, !isCurrentVisible); dialog.dismiss() } override fun onCancel() { dialog.dismiss() } }); dialog.show(childFragmentManager, ActiveToggleDialog.TAG) }
    /**
     * Pre-fills the current title. Submit passes the row position through the view model so
     * handleRenameResult can update that row. Cancel clears the input before dismissing.
     */
    private fun showRenameDialog(item: ResourceItem, position: Int) { val dialog = RenameDialog.newInstance(getString(R.string.enter_file_name), getString(R.string.cancel), getString(R.string.rename), getString(R.string.please_enter_name_here), false, item.title); dialog.setListener(object : TextInputListener { override fun onCancel(text: String) { dialog.setInputText(""); dialog.dismiss() } override fun onSubmit(text: String) { if (viewModel.isFreeResource) viewModel.renameFreeResource(item.id, text, position) else viewModel.renameBatchResource(item.id, text, position); dialog.dismiss() } }); dialog.show(childFragmentManager, RenameDialog.TAG) }

    /**
     * The container shows only when a help video exists and the batch is active. The click
     * listener is set either way, and its handler does nothing without a video.
     */
    fun setupHelpVideo() { if (viewModel.helpVideo != null && viewModel.isActiveBatch) { ViewUtils.show(binding.llHelpVideos.llHelpVideoContainer); binding.llHelpVideos.tvHelpVideoText.setText(viewModel.helpVideo?.buttonText) } else ViewUtils.hide(binding.llHelpVideos.llHelpVideoContainer); binding.llHelpVideos.llHelpVideoContainer.setOnClickListener { view -> onHelpVideoClicked(view) } }

    /**
     * The arguments go into the view model first, because the later visibility, filter and adapter
     * decisions read isFreeResource and isActiveBatch. Observers are registered near the end, and
     * the host is asked to refresh last.
     */
    override fun setupViews(view: View) {
        viewModel.setBatch(arguments?.getParcelable("PARAM_BATCH_DETAILS"))
        viewModel.setCoOwnerSettings(arguments?.getParcelable("PARAM_CO_OWNER_SETTINGS"))
        viewModel.setFreeResource(arguments?.getBoolean("PARAM_FREE_RESOURCE", false) ?: false)
        // Missing arguments fall back to false and 0.
        viewModel.setId(arguments?.getInt("PARAM_ID", 0) ?: 0)
        binding.layoutSection.tvSort.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorSecondaryText))
        setupSortMenu()
        setupSearch()
        // Free material counts as active only when video is also enabled. A batch needs only the
        // active flag.
        val activeBatch = if (viewModel.isFreeResource) viewModel.isActiveBatch && viewModel.isVideoEnabled else viewModel.isActiveBatch
        // Inactive and empty shows the restricted-access empty message and hides the banner and
        // search. Every inactive case hides the add header and sub-message.
        if (activeBatch) { ViewUtils.show(binding.layoutHeader.llItemAnnouncementsHeader); ViewUtils.show(binding.tvEmptySubMsg) } else { if (viewModel.isEmpty) { ViewUtils.show(binding.llNoResources); ViewUtils.hide(binding.layoutSection.banner); ViewUtils.hide(binding.llCommonSearchView.layoutSearchContainer); binding.tvEmptyMsg.setText(R.string.this_will_only_accessible_by_your_childs_account) }; ViewUtils.hide(binding.tvEmptySubMsg); ViewUtils.hide(binding.layoutHeader.llItemAnnouncementsHeader) }
        if (!viewModel.isFreeResource) binding.layoutHeader.tvHeaderSubtitle.setText(R.string.file_will_be_visible_all_students_in_batch)
        // Fires on every scroll change, and onScrollBottomReached decides whether to page.
        binding.nestedScrollView.viewTreeObserver.addOnScrollChangedListener { -> onScrollBottomReached() }
        binding.swipeRefreshLayout.setOnRefreshListener { -> onSwipeRefresh() }
        // The list starts sorted by creation time. onSortItemSelected can change this.
        viewModel.setSortType(AppConstants.SORT_TYPE.CREATED_AT.value)
        binding.layoutSection.tvTotal.setText(R.string.total)
        // Free material has no filter button.
        if (viewModel.isFreeResource) ViewUtils.hide(binding.layoutSection.llFilter)
        setupHelpVideo()
        setupRecycler()
        setupClickListeners()
        listener?.refreshData()
    }

    /**
     * Code 4400 with OK logs the add (batches only), reloads, and shows a share dialog when the
     * result carries share data. Code 1234 with OK and data stores the returned tags and reloads,
     * then updates the filter state. Code 123 always reloads, whatever the result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // hasTagFilter is reset to false, then set to true if any stored tag is selected. The
        // filter icon and the host's filter state then follow isFilterApplied.
        if (requestCode == 4400) { if (resultCode == Activity.RESULT_OK) { if (!viewModel.isFreeResource) logBatchVideoAdded(); reloadData(); var shareData: AppSharingData? = null; if (data != null) shareData = data.getParcelableExtra("SHAREABILITY_DIALOG_DATA"); if (shareData != null) { shareData.cleverTapEvent = CleverTapEventData("BATCH_VIDEO_ADDED", null); showShareDialog(shareData) } } } else if (requestCode == 1234 && resultCode == Activity.RESULT_OK && data != null) { val tags = data.getParcelableArrayListExtra<NameId>("PARAM_ITEMS"); tags?.let { viewModel.setSelectedTags(tags); setSelectedTags(tags); reloadData() }; viewModel.setHasTagFilter(false); viewModel.selectedTags.forEach { tag -> if (tag.isSelected) { viewModel.setHasTagFilter(true); return@forEach } }; if (viewModel.isFilterApplied) binding.layoutSection.ivFilter.setBackgroundResource(R.drawable.ic_filter_green_dot_color_stroke) else binding.layoutSection.ivFilter.setBackgroundResource(R.drawable.ic_filter_outline); listener?.setFilterApplied(viewModel.isFilterApplied) } else if (requestCode == 123) { reloadData() }
    }

    /**
     * Always logs the event, and also logs analytics when the batch is active.
     */
    private fun logBatchVideoAdded() { AppConstants.logEvent("Batch video added"); if (viewModel.isActiveBatch) AppConstants.logAnalyticsEvent(getContext(), "Batch video added") }
    /**
     * Types 2 and 3 create a folder, for free material and for a batch (3 adds the batch code).
     * Types 5 and 6 edit one, passing its id, name and tags (6 adds the batch code). All use
     * request code 123, and any other type is ignored.
     */
    private fun openNewFolderScreen(type: Int, value: FolderModel? = null) { when (type) { 2 -> startActivityForResult(Intent(activity, NewFolderActivity::class.java).putExtra("PARAM_TYPE", 2).putExtra("PARAM_PARENT_FOLDER", viewModel.parentFolderId), 123); 3 -> startActivityForResult(Intent(activity, NewFolderActivity::class.java).putExtra("PARAM_TYPE", 3).putExtra("PARAM_PARENT_FOLDER", viewModel.parentFolderId).putExtra("PARAM_BATCH_RESOURCE", viewModel.batch?.batchCode), 123); 5 -> startActivityForResult(Intent(activity, NewFolderActivity::class.java).putExtra("PARAM_TYPE", 5).putExtra("PARAM_ID", value?.id).putExtra("PARAM_NAME", value?.name).putExtra("PARAM_PARENT_FOLDER", viewModel.parentFolderId).putParcelableArrayListExtra("PARAM_TAGS", value?.tags), 123); 6 -> startActivityForResult(Intent(activity, NewFolderActivity::class.java).putExtra("PARAM_TYPE", 6).putExtra("PARAM_ID", value?.id).putExtra("PARAM_NAME", value?.name).putExtra("PARAM_PARENT_FOLDER", viewModel.parentFolderId).putExtra("PARAM_BATCH_RESOURCE", viewModel.batch?.batchCode).putParcelableArrayListExtra("PARAM_TAGS", value?.tags), 123); else -> {} } }

    override fun onFilterChanged() { viewModel.openFilter() }
    private fun setSelectedTags(tags: ArrayList<NameId>) { viewModel.setSelectedTags(tags) }

    /**
     * Only with edit rights: opens the folder's details with this fragment's context and tags,
     * using a slide-in transition.
     */
    override fun onFolderClicked(folderModel: FolderModel) { if (ViewUtils.isTrue(listener?.canEditBatch())) { MultilevelFolderDetailsActivity.launch(requireActivity(), folderModel.name, folderModel.id, viewModel.batch, viewModel.coOwnerSettings, viewModel.isFreeResource, "ResourcesFragment", folderModel.tags); requireActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_to_left) } }

    /**
     * With no batch, loads the batch details. An active batch loads its videos. An inactive batch
     * with content loads free resources. An inactive, empty batch only stops the loaders.
     */
    override fun loadData() {
        ScreenLogger.logScreen("SCREEN_REPORTS")
        if (viewModel.batch == null) viewModel.loadBatchDetails() else { if (viewModel.isActiveBatch) viewModel.loadBatchVideos() else { if (!viewModel.isEmpty) viewModel.loadFreeResources() else { hideLoading(); binding.swipeRefreshLayout.isRefreshing = false } } }
        setDataLoading(true)
    }

    companion object {
        /**
         * The bundle keys match the ones setupViews reads.
         */
        fun newInstance(baseModel: BatchBaseModel?, coOwnerSettings: BatchCoownerSettings?, isFreeResource: Boolean, id: Int): ResourcesFragment = ResourcesFragment().apply { arguments = Bundle().apply { putParcelable("PARAM_BATCH_DETAILS", baseModel); putParcelable("PARAM_CO_OWNER_SETTINGS", coOwnerSettings); putBoolean("PARAM_FREE_RESOURCE", isFreeResource); putInt("PARAM_ID", id) } }
    }

    /**
     * Must be implemented by the host activity. It supplies edit rights, receives the filter
     * state, and is asked to refresh at the end of setupViews.
     */
    interface ResourcesListener { fun canEditBatch(): Boolean; fun setFilterApplied(isFilterApplied: Boolean); fun refreshData() }

    /**
     * Recently added sorts by creation time. Name sorts by NAME for free material and by TITLE for
     * a batch. Both reload and return true. Other items return false so the menu can handle them.
     */
    private fun onSortItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.sort_option_recently_added) { viewModel.setSortType(AppConstants.SORT_TYPE.CREATED_AT.value); reloadData(); return true }
        if (item.itemId == R.id.sort_option_name) {
            if (viewModel.isFreeResource) viewModel.setSortType(AppConstants.SORT_TYPE.NAME.value) else viewModel.setSortType(AppConstants.SORT_TYPE.TITLE.value)
            reloadData(); return true }
        return false
    }
}
