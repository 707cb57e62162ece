/*
 * Shows a live blog event's info tab as one scrolling list: a location section, a line-up header,
 * starting players and substitutes. It shares the activity-scoped LiveBlogViewModel, whose cached
 * event feeds both the line-up load and the location row, and owns a LiveBlogInfoViewModel that
 * publishes the load as a ViewData status. onCreateView registers both view models as lifecycle
 * observers and subscribes to that status. onViewCreated then wires the list and the retry button,
 * tracks the tab view and starts the load. Each status switches between progress bar, retry button
 * and list, and only SUCCESS fills the four adapters.
 */
package im.arena.liveblog.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.arena.analytics.Analytics
import im.arena.commons.ViewData
import im.arena.commons.gone
import im.arena.commons.visible
import im.arena.liveblog.LiveBlogViewModel
import im.arena.liveblog.R
import im.arena.liveblog.commons.LiveBlogAnalyticsKey

class LiveBlogInfoFragment : Fragment() {

    /**
     * Scoped to the activity, so this is the same instance the parent screen uses; this fragment
     * only reads its cached event.
     */
    private val liveBlogViewModel: LiveBlogViewModel by activityViewModels()
    /**
     * Scoped to this fragment, so the line-up status survives view recreation while the fragment
     * lives.
     */
    private val liveBlogInfoViewModel: LiveBlogInfoViewModel by viewModels()

    /**
     * Adapters are fields of the fragment, so a recreated view reattaches the same instances and
     * their lists.
     */
    private val liveBlogInfoLocationAdapter: LiveBlogInfoLocationAdapter = LiveBlogInfoLocationAdapter()
    private val liveBlogInfoLineUpAdapter: LiveBlogInfoLineUpAdapter = LiveBlogInfoLineUpAdapter()
    private val liveBlogInfoPlayerStartingAdapter: LiveBlogInfoPlayerStartingAdapter = LiveBlogInfoPlayerStartingAdapter()
    private val liveBlogInfoPlayerSubstitutesAdapter: LiveBlogInfoPlayerSubstitutesAdapter = LiveBlogInfoPlayerSubstitutesAdapter()

    companion object {

        fun newInstance(): LiveBlogInfoFragment {
            return LiveBlogInfoFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.live_blog_fragment_live, container, false)

        // Bound to the view lifecycle, so a new view registers both models again and they stop
        // observing when the view is destroyed.
        viewLifecycleOwner.lifecycle.addObserver(liveBlogViewModel)
        viewLifecycleOwner.lifecycle.addObserver(liveBlogInfoViewModel)

        // LiveData delivers only once the view lifecycle is started, which is after onCreateView
        // returns, so the requireView calls in the handler find the inflated view.
        observeInfo(liveBlogInfoViewModel, liveBlogViewModel)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView()
            .findViewById<RecyclerView>(R.id.live_blog_fragment_live_recycler_view)
            .apply {
                // The ConcatAdapter order sets the section order: location, line-up header,
                // starting, substitutes.
                layoutManager = LinearLayoutManager(context)
                adapter = ConcatAdapter(
                    liveBlogInfoLocationAdapter,
                    liveBlogInfoLineUpAdapter,
                    liveBlogInfoPlayerStartingAdapter,
                    liveBlogInfoPlayerSubstitutesAdapter
                )
            }

        // Retry loads the line-ups again, as LiveBlog's retry button reloads the event.
        requireView()
            .findViewById<AppCompatButton>(R.id.live_blog_fragment_live_button_retry)
            .setOnClickListener { liveBlogInfoViewModel.loadInfo(liveBlogViewModel.cached) }

        // When no event is cached, the sport id falls back to an empty string and the tab view is
        // still tracked.
        Analytics.instance().track(
            LiveBlogAnalyticsKey.INFO_TAB.value,
            hashMapOf(
                LiveBlogAnalyticsKey.SPORT.value to (liveBlogViewModel.cached?.eventInfo?.sport?.id ?: ""),
            ),
        )

        // Runs each time the view is created, passing whatever event is cached at that moment,
        // which may be null.
        liveBlogInfoViewModel.loadInfo(liveBlogViewModel.cached)
    }

    private fun observeInfo(liveBlogInfoViewModel: LiveBlogInfoViewModel, liveBlogViewModel: LiveBlogViewModel) {
        liveBlogInfoViewModel.liveDataInfo.observe(viewLifecycleOwner, object : Observer<ViewData<*>> {
            override fun onChanged(t: ViewData<*>?) {
                // A null status, or a null ViewData, matches the null branch and leaves the views
                // as they are.
                when (t?.status) {
                    ViewData.Status.LOADING -> {
                        requireView()
                            .findViewById<RecyclerView>(R.id.live_blog_fragment_live_recycler_view)
                            .gone()

                        requireView()
                            .findViewById<AppCompatButton>(R.id.live_blog_fragment_live_button_retry)
                            .gone()

                        requireView()
                            .findViewById<ContentLoadingProgressBar>(R.id.live_blog_fragment_live_progress)
                            .visible()
                    }
                    ViewData.Status.SUCCESS -> {
                        requireView()
                            .findViewById<ContentLoadingProgressBar>(R.id.live_blog_fragment_live_progress)
                            .gone()

                        requireView()
                            .findViewById<AppCompatButton>(R.id.live_blog_fragment_live_button_retry)
                            .gone()

                        requireView()
                            .findViewById<RecyclerView>(R.id.live_blog_fragment_live_recycler_view)
                            .visible()

                        // Unchecked cast: the data is read as a pair of starting and substitutes
                        // line-ups, and null data leaves both null.
                        val startingLineUp = (t.data as Pair<List<PlayerLineUp>, List<PlayerLineUp>>?)?.first
                        val substitutesLineUp = (t.data as Pair<List<PlayerLineUp>, List<PlayerLineUp>>?)?.second
                        // Event info comes from the shared cache at the moment of success, not
                        // from the line-up result.
                        val eventInfo = liveBlogViewModel.cached?.eventInfo

                        // The location section holds at most one row, the event info, and is
                        // cleared when nothing is cached.
                        liveBlogInfoLocationAdapter.submitList(eventInfo?.let { listOf(eventInfo) } ?: emptyList())
                        // The lineup header appears only with event info and at least one line-up
                        // having players; otherwise the section submits an empty list.
                        liveBlogInfoLineUpAdapter.submitList(eventInfo?.let {
                            // For example, with no starters and three substitutes, the header
                            // shows, the starting section is empty and the substitutes section has
                            // three rows.
                            when {
                                startingLineUp.isNullOrEmpty() && substitutesLineUp.isNullOrEmpty() -> emptyList()
                                else -> listOf(eventInfo)
                            }
                        } ?: emptyList())
                        // A null or empty line-up submits an empty list, clearing rows left from
                        // an earlier success.
                        liveBlogInfoPlayerStartingAdapter.submitList(
                            if (startingLineUp.isNullOrEmpty()) emptyList() else startingLineUp
                        )
                        liveBlogInfoPlayerSubstitutesAdapter.submitList(
                            if (substitutesLineUp.isNullOrEmpty()) emptyList() else substitutesLineUp
                        )
                    }
                    // The list and progress bar are hidden so only the retry button remains;
                    // tapping it starts the load again.
                    ViewData.Status.ERROR -> {
                        requireView()
                            .findViewById<RecyclerView>(R.id.live_blog_fragment_live_recycler_view)
                            .gone()

                        requireView()
                            .findViewById<ContentLoadingProgressBar>(R.id.live_blog_fragment_live_progress)
                            .gone()

                        requireView()
                            .findViewById<AppCompatButton>(R.id.live_blog_fragment_live_button_retry)
                            .visible()
                    }
                    null -> {}
                }
            }
        })
    }
}
