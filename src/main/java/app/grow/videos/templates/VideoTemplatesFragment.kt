/*
 * Shows video template categories as a horizontal row of filter tags and the templates of the
 * chosen tag as a vertical, paged list, all backed by one view model shared across the host
 * activity. initViews injects and fetches the view model, wires both lists, subscribes to the
 * filter and template streams and sets up pull-to-refresh; onViewCreated then asks for filters.
 * When the filters arrive, an initial tag is chosen, stored as selected and its first page
 * requested with clearing, so the template observer replaces the list. Tapping a tag, refreshing
 * and scrolling to the end all request pages through the selected tag kept in the view model.
 */
package app.grow.videos.templates

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.classplus.app.data.model.grow.common.MarketingFilterTag
import co.classplus.app.data.model.grow.videos.VideoCollateralFiltersResponse
import co.classplus.app.data.model.grow.videos.VideoTemplate
import co.classplus.app.data.model.videostore.course.Label
import co.classplus.app.ui.base.Status
import co.classplus.app.ui.tutor.grow.common.WrapContentLinearLayoutManager
import co.classplus.app.ui.tutor.grow.videos.GrowVideoPlayActivity
import co.classplus.app.ui.tutor.grow.videos.MyVideosActivity
import co.lynde.ukfcw.R

import app.ViewIds
import app.analytics.AnalyticsTracker
import app.databinding.VideoTemplatesBinding
import app.base.BaseFragment
import app.ui.util.isGreaterThan
import app.ui.util.toVisibility
import app.grow.videos.templates.viewmodel.VideoTemplatesViewModel
import app.grow.videos.templates.adapter.VideoTemplatesAdapter
import app.grow.videos.templates.adapters.FilterTagAdapter
import app.util.loadImage
import app.util.logException
import app.util.setBackgroundColor
import app.util.setTextColor

class VideoTemplatesFragment : BaseFragment() {
    companion object {
        /**
         * The category is stored even when null; in that case findInitialTag finds no argument and
         * starts on the first category.
         */
        fun newInstance(initialCategory: String? = null): VideoTemplatesFragment {
            return VideoTemplatesFragment().apply {
                arguments = Bundle().apply { putString("PARAM_INITIAL_CATEGORY", initialCategory) }
            }
        }
    }

    /**
     * Lateinit and set only in setupViewModel, so loadFilters in onViewCreated needs initViews to
     * have run first.
     */
    private lateinit var viewModel: VideoTemplatesViewModel

    private var _binding: VideoTemplatesBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws on
     * the null backing field.
     */
    private val binding get() = _binding!!

    private var templatesAdapter: VideoTemplatesAdapter = VideoTemplatesAdapter()

    private val touchListener = ItemTouchListener()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = VideoTemplatesBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.loadFilters()
    }

    override fun initViews(view: View) {
        setupViewModel()
        setupTemplatesList()
        observeViewModel()
        setupRefresh()
    }

    private fun setupRefresh() {
        binding.swipeRefresh.setOnRefreshListener {
            if (isRefreshing()) {
                return@setOnRefreshListener
            }

            if (this::viewModel.isInitialized) {
                // Refresh reloads only the selected tag's first page with clearing; with no
                // selected tag or no category nothing is requested.
                viewModel.getSelectedTag()?.category?.let {
                    viewModel.fetchTemplates(it, true)
                }
            }
        }
    }

    override fun isRefreshing(): Boolean {
        return !binding.swipeRefresh.isRefreshing
    }

    private fun observeViewModel() {
        viewModel.getFilters().observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    showProgress()
                }

                Status.SUCCESS -> {
                    hideProgress()

                    val emblem = resource.data?.videoFilters?.emblem
                    val customVideosCount = resource.data?.videoFilters?.userVideoCount
                    showEmblem(emblem, customVideosCount)

                    // Returns the tag to preselect and its index in the category list, used below
                    // for scrolling.
                    val filterTag = findInitialTag(resource.data)

                    filterTag.first?.apply {
                        viewModel.setSelectedTag(this)
                    }

                    // The flag is set on the same object handed to the filter adapter below, so
                    // that tag is shown as selected when the adapter binds.
                    filterTag.first?.apply {
                        selected = true
                        viewModel.fetchTemplates(category, true)
                    }

                    resource.data?.videoFilters?.templateCategories?.apply {
                        setupFilters(this) // Passed by reference by the RecyclerView list item.
                    }
                    // Runs after the adapter is set so the preselected tag, for example index 3,
                    // is scrolled into view.
                    binding.filtersRecycler.layoutManager?.scrollToPosition(filterTag.second)

                    setContentVisibility(false, "SOURCE_FILTER_API")

                }

                Status.ERROR -> {
                    hideProgress()
                    onError(null)
                    setContentVisibility(true, "SOURCE_FILTER_API")
                }

                else -> {}
            }
        }

        viewModel.getTemplates().observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    showProgress()
                }

                Status.SUCCESS -> {
                    // toClear marks a page that replaces the list rather than appending to it, as
                    // requested with true in fetchTemplates.
                    val size = resource.data?.videoTemplates?.size ?: 0
                    val toClear = resource.data?.toClear ?: false

                    // An empty first page shows the empty or error view instead of an empty list; an
                    // empty next page leaves the items already shown.
                    if (size > 0) {
                        setContentVisibility(false, "SOURCE_POSTERS_API")
                        templatesAdapter.update(resource.data?.videoTemplates!!, toClear)
                    } else if (toClear) {
                        setContentVisibility(true, "SOURCE_POSTERS_API")
                    }

                    hideProgress()
                }

                Status.ERROR -> {
                    // An error keeps the templates already shown and switches to the error view
                    // only when the list is empty.
                    if (templatesAdapter.itemCount == 0) {
                        setContentVisibility(true, "SOURCE_POSTERS_API")
                    }

                    hideProgress()

                    onError(null)
                }

                else -> {}
            }
        }
    }

    private fun setupViewModel() {
        component.inject(this)

        // Scoped to the activity, so the same instance, with its selected tag and loaded pages, is
        // shared with other screens of that activity and survives this fragment's view being
        // rebuilt.
        viewModel = ViewModelProvider(requireActivity(), vmFactory)[VideoTemplatesViewModel::class.java]
    }


    fun setupFilters(categories: List<MarketingFilterTag>) {
        binding.filtersRecycler.apply {
            adapter = FilterTagAdapter(
                categories as? ArrayList<MarketingFilterTag>, resources.getColor(R.color.colorPrimary),
                object : FilterTagAdapter.FilterTagClickListener {
                    override fun onTagClick(tag: MarketingFilterTag, position: Int) {
                        // Requests the first page of the tapped tag with clearing, then records
                        // the tag so paging and refresh follow it.
                        viewModel.fetchTemplates(tag.category, true)
                        viewModel.setSelectedTag(tag)

                        (binding.filtersRecycler.layoutManager as LinearLayoutManager)
                            .scrollToPositionWithOffset(position, 20)

                        HashMap<String, Any>().apply {
                            this["Category"] = tag.displayName
                            // Logs the chosen category's display name under the key Category.
                            AnalyticsTracker.trackEvent("Video_Category selected", this, requireContext())
                        }
                    }
                }
            )

            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            addOnScrollListener(ScrollListener(this))
            addOnItemTouchListener(touchListener)
        }
    }

    private fun setupTemplatesList() {
        templatesAdapter.setClickListener(object : VideoTemplatesAdapter.VideoTemplateClickListener {
            override fun onTemplateClick(videoTemplate: VideoTemplate) {
                // The selected category, possibly null, is passed with the template and a source
                // marker to the player screen.
                val category = viewModel.getSelectedTag()?.category
                startActivity(
                    GrowVideoPlayActivity.createIntent(
                        requireContext(),
                        videoTemplate, "SOURCE_SCREEN_TEMPLATE", category
                    )
                )
            }

        })

        binding.templatesRecycler.apply {
            layoutManager = WrapContentLinearLayoutManager(requireContext())
            adapter = templatesAdapter

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // Paging needs a linear layout manager to find the last visible row; without
                    // one the event is ignored.
                    if (recyclerView.layoutManager == null) {
                        return
                    }

                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val lastVisibleItem: Int = layoutManager.findLastVisibleItemPosition()

                    val adapter = recyclerView.adapter
                    // Fires when the last item is visible: with 20 items, last visible index 19
                    // gives 19 + 1 == 20, so the next page is requested without clearing.
                    if ((adapter != null) && (lastVisibleItem + 1 == adapter.itemCount)) {
                        // onScrolled runs many times per gesture, so an in-flight load or an
                        // exhausted list blocks repeat requests.
                        if (viewModel.isLoading() || !viewModel.hasMoreData()) return
                        viewModel.getSelectedTag()?.apply {
                            viewModel.fetchTemplates(category, false)
                        }
                    }
                }
            })
        }
    }

    /**
     * isError true shows the progress container as the empty or error view and hides the
     * templates; the filter row is changed only for the filter source, so a template failure
     * leaves the tags usable.
     */
    private fun setContentVisibility(isError: Boolean, source: String) {
        binding.apply {
            progressContainer.root.visibility = isError.toVisibility()
            templatesRecycler.visibility = (!isError).toVisibility()

            if (source == "SOURCE_FILTER_API") {
                filtersRecycler.visibility = (!isError).toVisibility()
            }
        }
    }

    override fun showProgress() {
        binding.swipeRefresh.isRefreshing = true
    }

    override fun hideProgress() {
        binding.swipeRefresh.isRefreshing = false
    }

    /**
     * Example: argument "exam" with categories [all, exam] gives (exam, 1); no argument or no
     * match gives (first category, 0); null or empty categories give (null, 0).
     */
    fun findInitialTag(response: VideoCollateralFiltersResponse?): Pair<MarketingFilterTag?, Int> {
        val categories = response?.videoFilters?.templateCategories
        val initialCategory = arguments?.getString("PARAM_INITIAL_CATEGORY")
            ?: return Pair(categories?.getOrNull(0), 0)

        categories?.let {
            for ((index, category) in categories.withIndex()) {
                if (category.category == initialCategory) return Pair(category, index)
            }
        }

        return Pair(categories?.getOrNull(0), 0)
    }

    fun showEmblem(emblem: Label?, customVideosCount: Int?) {
        // The container is shown only when the user's own video count is greater than zero,
        // whether or not emblem data is present.
        binding.emblemContainer.root.visibility = customVideosCount.isGreaterThan(0).toVisibility()

        val emblemRoot = binding.emblemContainer.root

        emblem?.apply {
            emblemRoot.findViewById<TextView>(ViewIds.tvMainHeading).text = header
            emblemRoot.findViewById<TextView>(ViewIds.tvSubHeading).text = subHeader

            // Any exception while styling or loading the icon is logged and the remaining steps
            // are skipped, leaving the header texts already set.
            try {
                emblemRoot.findViewById<TextView>(ViewIds.tvMainHeading).setTextColor(color, "white")
                emblemRoot.findViewById<TextView>(ViewIds.tvSubHeading).setTextColor(color, "white")
                emblemRoot.findViewById<ConstraintLayout>(ViewIds.clMyVideos).setBackgroundColor(bgColor, "#7E57C2")

                emblemRoot.findViewById<ImageView>(ViewIds.ivMyVideoLogo).loadImage(iconUrl, R.drawable.ic_my_video_logo)

            } catch (ex: Exception) {
                ex.logException()
            }
        }

        // Set even when emblem is null, so the container always opens the user's videos screen
        // after logging the click.
        emblemRoot.setOnClickListener {
            HashMap<String, Any>().apply {
                this["ACTION"] = "My videos click"
                AnalyticsTracker.trackAction(this, requireContext())
            }

            startActivity(Intent(requireContext(), MyVideosActivity::class.java))
        }
    }
}
