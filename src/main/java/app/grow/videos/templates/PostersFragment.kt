/*
 * Shows poster templates in a two-column grid, filtered by a horizontal row of category tags and
 * backed by an activity-scoped PostersViewModel. Once the view exists, the fragment asks the view
 * model for filter tags. When they arrive, it picks a starting tag, marks it selected and requests
 * that tag's first page of posters. Poster results come back through LiveData into the adapter,
 * which either replaces or appends them, and scrolling to the end of the grid requests further
 * pages. The swipe-refresh spinner serves as the loading indicator, while a separate loading view
 * covers the lists after failures.
 */
package app.grow.videos.templates

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.classplus.app.data.model.grow.common.MarketingFilterTag
import co.classplus.app.data.model.grow.common.PosterFilterTagsResponseModel
import co.classplus.app.data.model.grow.posters.PostersModel
import co.classplus.app.ui.base.Status
import co.lynde.ukfcw.R

import app.ViewIds
import app.databinding.PostersBinding
import app.common.extensions.isEqualTo
import app.common.extensions.visibilityOf
import app.grow.videos.posters.PostersAdapter
import app.base.BaseFragment
import app.base.NetworkError
import app.base.Resource
import app.grow.videos.templates.adapters.FilterTagAdapter
import app.grow.videos.templates.viewmodel.PostersViewModel

class PostersFragment : BaseFragment() {

    /**
     * Set only between onCreateView and onDestroyView. Reading binding outside that window throws,
     * so view code must not run after the view is destroyed.
     */
    private var _binding: PostersBinding? = null
    private val binding get() = _binding!!

    lateinit var viewModel: PostersViewModel
    /**
     * One adapter per fragment instance; setupPostersList attaches it to the grid.
     */
    private var adapter: PostersAdapter? = PostersAdapter()
    private val itemTouchListener = ItemTouchListener()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PostersBinding.inflate(layoutInflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Relies on viewModel already being assigned by setupViewModel, because reading the
        // lateinit property earlier throws.
        viewModel.loadFilterTags()
    }

    override fun setupViews(view: View) {
        setupViewModel()
        observeViewModel()
        setupPostersList()
        setupRefresh()
    }

    companion object {

        private const val PARAM_INITIAL_CATEGORY_ID = "PARAM_INITIAL_CATEGORY_ID"
        private const val SOURCE_FILTER_API = "SOURCE_FILTER_API"
        private const val SOURCE_POSTERS_API = "SOURCE_POSTERS_API"

        /**
         * The value -1 means no preferred category, which findInitialTag treats as starting at the
         * first tag.
         */
        fun newInstance(initialCategoryId: Int = -1): PostersFragment {
            return PostersFragment().apply {
                arguments = Bundle().apply {
                    putInt(PARAM_INITIAL_CATEGORY_ID, initialCategoryId)
                }
            }
        }
    }


    private fun setupViewModel() {
        getFragmentComponent().inject(this)
        // Scoped to the activity, so this view model, with its selected tag and paging state, is
        // shared with anything else that uses the same activity.
        viewModel =
            ViewModelProvider(requireActivity(), vmFactory)[PostersViewModel::class.java]
    }


    private fun observeViewModel() {
        // The observers are tied to the view lifecycle, so they stop delivering once the view is
        // destroyed and binding is invalid.
        viewModel.filterTagsLiveData.observe(viewLifecycleOwner) {
            handleFilterState(it)
        }

        viewModel.postersLiveData.observe(viewLifecycleOwner) {
            handlePostersState(it)
        }
    }


    private fun handleFilterState(resource: Resource<PosterFilterTagsResponseModel?>) {
        when (resource.status) {
            Status.LOADING -> {
                showLoading()
            }

            Status.SUCCESS -> {
                hideLoading()

                // Holds the tag to start with and its position in the list; the position is used
                // below to scroll the tag row to it.
                val selection = findInitialTag(resource.data)

                selection.first?.let { tag ->
                    viewModel.setSelectedTag(tag)
                    tag.isSelected = true
                    // toClear = true replaces the posters already shown instead of appending to
                    // them.
                    viewModel.fetchPosters(tag.id, toClear = true)
                }
                // The tag list is built after the starting tag is flagged, so the adapter receives
                // that same item already marked selected.
                resource.data?.marketingFilterTags?.let { tags -> setupTagList(tags) }

                binding.tagsRecyclerView.layoutManager?.scrollToPosition(selection.second)

                setLoadingState(false, SOURCE_FILTER_API)
            }

            Status.ERROR -> {
                hideLoading()
                onError((resource.error as? NetworkError)?.exception?.getErrorMessage())
                // A failed tag load shows the loading view and hides both the tag row and the
                // grid.
                setLoadingState(true, SOURCE_FILTER_API)
            }

            else -> {}
        }
    }


    private fun handlePostersState(resource: Resource<PostersModel?>) {
        when (resource.status) {
            Status.LOADING -> {
                showLoading()
            }

            Status.SUCCESS -> {
                setLoadingState(false, SOURCE_POSTERS_API)
                hideLoading()
                // If the response or its toClear flag is null, the handler returns here and leaves
                // the list untouched. Otherwise true replaces the current posters and false
                // appends a page.
                adapter?.updateData(
                    list = resource.data?.data,
                    isClear = resource.data?.toClear ?: return
                )
            }

            Status.ERROR -> {
                hideLoading()
                // The loading view replaces the grid only when there is nothing to show, so a
                // failed next-page load keeps the posters already on screen.
                if (adapter?.itemCount.isEqualTo(0)) {
                    setLoadingState(true, SOURCE_POSTERS_API)
                }
                onError((resource.error as? NetworkError)?.exception?.getErrorMessage())
            }

            else -> {}
        }
    }


    private fun setupPostersList() {
        // Setting the span count to 2 gives a two-column grid.
        val manager = GridLayoutManager(requireContext(), 1).apply {
            spanCount = 2
        }
        binding.postersRecyclerView.run {
            layoutManager = manager
            adapter = this@PostersFragment.adapter

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    if (recyclerView.layoutManager != null) {
                        val lastVisibleItemIndex =
                            (recyclerView.layoutManager as GridLayoutManager).findLastVisibleItemPosition()

                        if (recyclerView.adapter != null)
                            // Pagination triggers when the last visible index is the final item.
                            // For example, index 19 of 20 items appends the next page (toClear
                            // = false). The isLoading and hasMore checks stop duplicate or
                            // pointless requests while scrolling.
                            if (lastVisibleItemIndex + 1 == recyclerView.adapter!!.itemCount) {
                                if (!viewModel.isLoading && viewModel.hasMore) {
                                    // With no selected tag, no next page is requested.
                                    viewModel.selectedTag?.id?.let {
                                        viewModel.fetchPosters(
                                            id = it,
                                            toClear = false
                                        )
                                    }
                                }
                            }
                    }
                }
            })
        }
    }

    private fun setupTagList(list: List<MarketingFilterTag>) {
        binding.tagsRecyclerView.run {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = FilterTagAdapter(
                list as? ArrayList<MarketingFilterTag>,
                resources.getColor(R.color.colorPrimary),
                object : FilterTagAdapter.FilterTagClickListener {
                    override fun onTagClicked(tag: MarketingFilterTag, position: Int) {
                        // Passing toClear = true makes the grid restart with the tapped tag's
                        // first page.
                        viewModel.fetchPosters(tag.id, toClear = true)
                        viewModel.setSelectedTag(tag)
                        (binding.tagsRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                            position,
                            20
                        )
                    }
                }
            )

            addOnScrollListener(TagScrollListener(this))
            addOnItemTouchListener(itemTouchListener)
        }
    }


    private fun setupRefresh() {
        binding.root.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setOnRefreshListener {
            onRefresh()
        }
    }

    private fun onRefresh() {
        if (isIdle()) return

        // Skips the request when the swipe happens before the view model has been assigned.
        if (::viewModel.isInitialized) {
            viewModel.selectedTag?.let { tag ->
                viewModel.fetchPosters(
                    id = tag.id,
                    toClear = true
                )
            }
        }
    }

    override fun showLoading() {
        binding.root.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = true
    }

    override fun hideLoading() {
        binding.root.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
    }


    /**
     * For example, tags with ids 5, 8 and 12 and an initial id of 8 give (tag 8, 1). An initial id
     * of 3 matches none and falls back to (tag 5, 0), and a null tag list gives (null, 0).
     */
    private fun findInitialTag(response: PosterFilterTagsResponseModel?): Pair<MarketingFilterTag?, Int> {
        val tags = response?.marketingFilterTags

        if (tags != null) {
            val initialCategoryId = arguments?.getInt(PARAM_INITIAL_CATEGORY_ID) ?: -1

            if (initialCategoryId == -1) {
                return Pair(tags.getOrNull(0), 0)
            }

            tags.forEachIndexed { index, tag ->
                if (tag.id == initialCategoryId) {
                    return Pair(tag, index)
                }
            }
        }

        return Pair(response?.marketingFilterTags?.getOrNull(0), 0)
    }


    /**
     * Idle means the swipe-refresh spinner is not showing; showLoading and hideLoading drive that
     * same spinner.
     */
    override fun isIdle(): Boolean =
        !binding.root.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing


    /**
     * A true isLoading shows the loading view and hides the grid. The tag row is toggled only for
     * the filter source, so a posters failure leaves the tags available for choosing another
     * category.
     */
    private fun setLoadingState(isLoading: Boolean, source: String) {
        binding.run {
            loadingView.root.visibility = isLoading.visibilityOf()
            postersRecyclerView.visibility = (!isLoading).visibilityOf()

            if (source == SOURCE_FILTER_API)
                tagsRecyclerView.visibility = (!isLoading).visibilityOf()
        }
    }

}
