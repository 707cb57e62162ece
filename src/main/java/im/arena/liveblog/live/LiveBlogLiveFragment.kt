/*
 * Runs the Live tab: a RecyclerView whose ConcatAdapter shows post rows, then a footer row. The
 * activity-scoped LiveBlogViewModel supplies the cached event, votes, page sizes and post streams,
 * and the fragment-scoped LiveBlogLiveViewModel saves reactions and poll votes. onCreateView
 * subscribes to their LiveData, and onViewCreated wires the adapters and starts the first page.
 * Row taps arrive through LiveBlogCallback and go to a view model, whose answers come back through
 * LiveData to refill the list, redraw one card or send an analytics event. The footer's isPaging
 * flag links a tap on more to the answer that tap brings.
 */
package im.arena.liveblog.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.arena.analytics.Analytics
import im.arena.commons.ViewData
import im.arena.liveblog.LiveBlogViewModel
import im.arena.liveblog.R
import im.arena.liveblog.commons.LiveBlogAnalyticsKey
import im.arena.liveblog.commons.LiveBlogCallback
import im.arena.liveblog.seeall.SeeAll
import im.arena.realtimedata.model.PlayerVote
import im.arena.realtimedata.model.Posts
import im.arena.realtimedata.model.Scores

/**
 * The Live tab: the event's posts as they stream in, then a footer that loads more or opens SeeAll.
 * Reactions, poll votes and prediction votes are saved here; the stream then re-emits the posts
 * with the server's counts and the user's choices.
 */
class LiveBlogLiveFragment : Fragment(), LiveBlogCallback {

    /**
     * Shared at activity scope, so its cached event, votes and page sizes outlive this fragment's
     * view.
     */
    private val liveBlogViewModel: LiveBlogViewModel by activityViewModels()
    /**
     * Scoped to this fragment; only basic-card reactions and poll votes go through it.
     */
    private val liveBlogLiveViewModel: LiveBlogLiveViewModel by viewModels()

    /**
     * Both adapters are built with the fragment rather than its view, so a new view reuses them;
     * their rows call back into this fragment.
     */
    private val liveBlogLivePostsAdapter: LiveBlogLivePostsAdapter = LiveBlogLivePostsAdapter(this)
    private val liveBlogLiveAdapterMore: LiveBlogLiveAdapterMore = LiveBlogLiveAdapterMore(this)

    companion object {

        fun newInstance(): LiveBlogLiveFragment {
            return LiveBlogLiveFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.live_blog_fragment_live, container, false)

        // Registered on the view's lifecycle rather than the fragment's, so whatever the view
        // models do on lifecycle events follows the view.
        viewLifecycleOwner.lifecycle.addObserver(liveBlogViewModel)
        viewLifecycleOwner.lifecycle.addObserver(liveBlogLiveViewModel)

        // Subscribing here works because LiveData delivers only once viewLifecycleOwner is
        // started, and by then requireView in the observers returns the inflated view.
        observePosts()
        observeReactions()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The posts adapter hands cached and the owner to its holders as it creates them.
        liveBlogLivePostsAdapter.cached = liveBlogViewModel.cached
        // Prediction rows read votes at every bind, and it is swapped again whenever a prediction
        // vote succeeds.
        liveBlogLivePostsAdapter.votes = liveBlogViewModel.votes
        liveBlogLivePostsAdapter.lifecycleOwner = viewLifecycleOwner
        // paginated decides what a footer tap does: load a longer page here, or open SeeAll.
        liveBlogLiveAdapterMore.paginatedEnable = liveBlogViewModel.paginated

        requireView()
            .findViewById<RecyclerView>(R.id.live_blog_fragment_live_recycler_view)
            .apply {
                layoutManager = LinearLayoutManager(context)
                // Posts come first and the footer last, so the footer always sits after however
                // many posts are shown.
                adapter = ConcatAdapter(liveBlogLivePostsAdapter, liveBlogLiveAdapterMore)
            }

        // Retry restarts the first-page stream with the same cached settings.
        requireView()
            .findViewById<AppCompatButton>(R.id.live_blog_fragment_live_button_retry)
            .setOnClickListener { streamPosts(liveBlogViewModel::startStreamingPosts) }

        // Runs on every view creation, so a recreated view starts the first-page stream again.
        streamPosts(liveBlogViewModel::startStreamingPosts)
    }

    /** Starts [stream], the first page or a longer one, with the cached event's ids and settings. */
    private fun streamPosts(stream: (String?, String?, String?, Boolean?, Boolean?, List<Scores>?) -> Unit) {
        // With nothing cached, every argument passed is null.
        val eventInfo = liveBlogViewModel.cached?.eventInfo
        stream(
            eventInfo?.key,
            eventInfo?.officialEvent?.externalId,
            eventInfo?.pbpSort,
            eventInfo?.autoScore,
            eventInfo?.scoreBar,
            eventInfo?.scoresList
        )
    }

    /**
     * Footer taps and basic-card taps share this callback, and the view id tells them apart.
     */
    override fun onItemClick(view: View?, position: Int) {
        if (view?.id == R.id.live_blog_live_view_holder_more_button_more) {
            if (liveBlogViewModel.paginated) {
                liveBlogLiveAdapterMore.isPaging = true
                // Each tap asks for one more page: with perPage 7, a totalPerPage of 7 becomes 14.
                // isPaging is set before the stream starts, so showPosts treats the next load-more
                // answer as the answer to this tap.
                liveBlogViewModel.totalPerPage += liveBlogViewModel.perPage
                streamPosts(liveBlogViewModel::loadMoreStreamingPosts)
            } else {
                // Without pagination the footer never loads here; it only opens SeeAll.
                SeeAll.startActivity(this)
            }
            return
        }

        // A basic card's reaction; the position is NO_POSITION while its row is being removed.
        val posts = liveBlogLivePostsAdapter.currentList.getOrNull(position) ?: return
        val publisherId = liveBlogViewModel.cached?.publisher?._id
        val eventId = liveBlogViewModel.cached?.eventInfo?.key
        // Any other view id is ignored. publisherId and eventId are null when nothing is cached.
        when (view?.id) {
            R.id.basic_card_text_view_thumbs_up ->
                liveBlogLiveViewModel.thumbsUp(position, publisherId, posts.key, posts.key, eventId, Analytics.userId())
            R.id.basic_card_text_view_thumbs_down ->
                liveBlogLiveViewModel.thumbsDown(position, publisherId, posts.key, posts.key, eventId, Analytics.userId())
            R.id.basic_card_text_view_claps ->
                liveBlogLiveViewModel.claps(position, publisherId, posts.key, eventId, Analytics.userId())
        }
    }

    override fun onItemClick(view: View?, positionParent: Int, positionChild: Int) {
        val posts = liveBlogLivePostsAdapter.currentList.getOrNull(positionParent) ?: return
        liveBlogLiveViewModel.pollVote(
            positionParent,
            positionChild,
            liveBlogViewModel.cached?.publisher?._id,
            posts.key,
            liveBlogViewModel.cached?.eventInfo?.key,
            Analytics.userId()
        )
    }

    override fun onPredictionItemClick(view: View?, position: Int) {
        // Only the two team buttons map to a vote; any other view returns without sending one.
        val playerVote = when (view?.id) {
            R.id.simple_livescore_card_button_vote_team_a -> PlayerVote.PLAYER_A
            R.id.simple_livescore_card_button_vote_team_b -> PlayerVote.PLAYER_B
            else -> return
        }
        val eventInfo = liveBlogViewModel.cached?.eventInfo
        // The match id comes from the first score only, and it is null when the score list is
        // empty or missing.
        liveBlogViewModel.playerVote(
            playerVote,
            eventInfo?.key,
            eventInfo?.officialEvent?.externalId,
            eventInfo?.scoresList?.firstOrNull()?.matchId,
            Analytics.userId(),
            position
        )
    }

    private fun observePosts() {
        liveBlogViewModel.liveDataStreamingPosts.observe(viewLifecycleOwner) { viewData ->
            // Each status shows exactly one of the progress bar, the list or the retry button.
            requireView().findViewById<ContentLoadingProgressBar>(R.id.live_blog_fragment_live_progress).isVisible =
                viewData?.status == ViewData.Status.LOADING
            requireView().findViewById<RecyclerView>(R.id.live_blog_fragment_live_recycler_view).isVisible =
                viewData?.status == ViewData.Status.SUCCESS
            requireView().findViewById<AppCompatButton>(R.id.live_blog_fragment_live_button_retry).isVisible =
                viewData?.status == ViewData.Status.ERROR

            // Only SUCCESS refills the adapter. LOADING and ERROR keep the last list in it, merely
            // hidden.
            if (viewData?.status == ViewData.Status.SUCCESS) showPosts(viewData?.data?.first)
        }

        // Load-more answers never touch visibility, so a failed request leaves the list shown and
        // the retry button hidden.
        liveBlogViewModel.liveDataLoadMoreStreamingPosts.observe(viewLifecycleOwner) { viewData ->
            if (viewData?.status == ViewData.Status.SUCCESS) {
                // The stream goes on updating the longer list; only the first answer to a tap on
                // "more" is tracked.
                val paging = liveBlogLiveAdapterMore.isPaging
                val postsList = viewData?.data?.first
                // isPaging is read before showPosts because showPosts clears it.
                showPosts(postsList)

                if (paging) {
                    Analytics.instance().track(
                        LiveBlogAnalyticsKey.LOAD_MORE.value,
                        hashMapOf(
                            LiveBlogAnalyticsKey.PAGINATION.value to liveBlogViewModel.perPage,
                            LiveBlogAnalyticsKey.CURRENT_DISPLAYING.value to (postsList?.size ?: 0),
                        ),
                    )
                }
            }
        }

        // A prediction card's vote: the card at indexVote shows the new counts and the voted side.
        liveBlogViewModel.liveDataPlayerVote.observe(viewLifecycleOwner) { viewData ->
            val indexVote = viewData?.data?.third
            // Needs both a SUCCESS and a card index. votes replaces the copy that prediction rows
            // read at bind.
            if (viewData?.status == ViewData.Status.SUCCESS && indexVote != null) {
                liveBlogLivePostsAdapter.votes = viewData?.data?.second
                liveBlogLivePostsAdapter.notifyItemChanged(indexVote)
            }
        }
    }

    private fun showPosts(postsList: List<Posts>?) {
        // The footer goes once the answer to a tap on "more" brings no post that the list did not
        // hold. A short page says nothing: the view model drops card and prediction posts from it.
        if (liveBlogLiveAdapterMore.isPaging) {
            // Keys come from the list still shown, before submitList replaces it. With keys a, b
            // and c shown, an answer of a, b, c disables the footer, while an answer of a, b, c, d
            // keeps it.
            val shownKeys = liveBlogLivePostsAdapter.currentList.map { it.key }
            liveBlogLiveAdapterMore.isEnable = postsList.orEmpty().any { it.key !in shownKeys }
        }
        // ListAdapter may diff in the background, so currentList can still be the old list right
        // after this call.
        liveBlogLivePostsAdapter.submitList(postsList)
        // Cleared after every shown answer, paged or not, so only the first answer after a tap is
        // judged.
        liveBlogLiveAdapterMore.isPaging = false
    }

    private fun observeReactions() {
        liveBlogLiveViewModel.liveDataThumbsUp.observe(viewLifecycleOwner) { trackReaction(it, LiveBlogAnalyticsKey.THUMBS_UP) }
        liveBlogLiveViewModel.liveDataThumbsDown.observe(viewLifecycleOwner) { trackReaction(it, LiveBlogAnalyticsKey.THUMBS_DOWN) }
        liveBlogLiveViewModel.liveDataClaps.observe(viewLifecycleOwner) { trackReaction(it, LiveBlogAnalyticsKey.CLAPS) }

        // Empty data tracks nothing; otherwise the data pairs the post index with the option
        // index.
        liveBlogLiveViewModel.liveDataPollVote.observe(viewLifecycleOwner) { viewData ->
            val (indexPost, indexVote) = viewData?.data ?: return@observe
            if (viewData?.status == ViewData.Status.SUCCESS) {
                Analytics.instance().track(
                    LiveBlogAnalyticsKey.POLL_VOTED.value,
                    hashMapOf(
                        LiveBlogAnalyticsKey.POLL_ID.value to (liveBlogLivePostsAdapter.currentList.getOrNull(indexPost)?.key ?: ""),
                        LiveBlogAnalyticsKey.OPTION.value to indexVote,
                    ),
                )
            }
        }
    }

    /**
     * The reacted post's id is read from the list shown when the answer arrives; an index outside
     * that list sends an empty id.
     */
    private fun trackReaction(viewData: ViewData<Int>?, reaction: LiveBlogAnalyticsKey) {
        val indexPost = viewData?.data ?: return
        if (viewData?.status == ViewData.Status.SUCCESS) {
            Analytics.instance().track(
                LiveBlogAnalyticsKey.POST_REACTED.value,
                hashMapOf(
                    LiveBlogAnalyticsKey.POST_ID.value to (liveBlogLivePostsAdapter.currentList.getOrNull(indexPost)?.key ?: ""),
                    LiveBlogAnalyticsKey.REACTION.value to reaction.value,
                ),
            )
        }
    }
}
