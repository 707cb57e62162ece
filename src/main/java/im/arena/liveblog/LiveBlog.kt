/*
 * A self-contained live-blog widget that inflates its own layout, binds to an activity-scoped view
 * model and renders whatever that model publishes. The model's streams cover a cached event load
 * (progress bar, retry button, pager and tabs), streamed and paged posts (a status bar with
 * last-update time, live pulse or sort toggle), a live score card with team voting, and a
 * countdown to the event start. Before any instance calls start, the companion object must be
 * configured once with the publisher and event slugs, because every load reads them. Clicks on
 * retry, the sort label and the score card's vote buttons all go through one onClick, which calls
 * back into the view model; the model's LiveData then drives the observers registered at
 * construction.
 */
package im.arena.liveblog

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.PorterDuff
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.observe
import androidx.viewpager2.widget.ViewPager2
import com.arena.livescorecard.SimpleLiveScoreCard
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import im.arena.analytics.Analytics
import im.arena.commons.LogLevel
import im.arena.commons.ViewData
import im.arena.commons.formatColor
import im.arena.commons.gone
import im.arena.commons.goneViews
import im.arena.commons.invisible
import im.arena.commons.moments
import im.arena.commons.visible
import im.arena.commons.visibleViews
import im.arena.liveblog.commons.LiveBlogAnalyticsKey
import im.arena.liveblog.commons.reduceDragSensitivity
import im.arena.realtimedata.Environment
import im.arena.realtimedata.RealTimeData
import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.EventInfoStatus
import im.arena.realtimedata.model.OrderBy
import im.arena.realtimedata.model.PlayerVote
import im.arena.realtimedata.model.Posts
import im.arena.realtimedata.model.Scores
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Needs a FragmentActivity as its context. The width is forced to MATCH_PARENT and the height to
 * WRAP_CONTENT in init, whatever the inflating parent asked for.
 */
class LiveBlog @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr), LifecycleObserver, View.OnClickListener {

    /**
     * Assigned once in init. Because ViewModelProvider is keyed on the activity, every LiveBlog in
     * the same activity shares this instance, and it survives activity recreation. Its cached,
     * votes and paginated fields are the state read by clicks and observers here.
     */
    private val liveBlogViewModel: LiveBlogViewModel
    /**
     * The first access happens inside init, so a context that is not a FragmentActivity fails at
     * construction, with a clearer message replacing the plain cast error.
     */
    private val fragmentActivity: FragmentActivity by lazy {
        try {
            context as FragmentActivity
        } catch (exception: ClassCastException) {
            throw ClassCastException(
                "Please ensure that the provided Context is a valid FragmentActivity"
            )
        }
    }

    init {
        // Inflating with this as the root attaches the layout's children here, which is what lets
        // the later findViewById calls find them.
        inflate(context, R.layout.live_blog_view, this)
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        // Animates the many gone/visible toggles made by the observers below.
        layoutTransition = LayoutTransition()

        // The view model is also registered on the activity lifecycle, so its lifecycle callbacks
        // fire. The observers use the activity as owner, which means they only deliver while it is
        // active and are removed when it is destroyed.
        liveBlogViewModel = ViewModelProvider(fragmentActivity).get(LiveBlogViewModel::class.java)
            .also { liveBlogViewModel ->
                fragmentActivity.lifecycle.addObserver(liveBlogViewModel)

                // Observers are registered before any load starts, so the first emissions
                // triggered by start reach them.
                observeStreamingPosts(liveBlogViewModel, fragmentActivity)
                observeLoadMoreStreamingPosts(liveBlogViewModel, fragmentActivity)
                observeLiveScore(liveBlogViewModel, fragmentActivity)
                observeCached(liveBlogViewModel, fragmentActivity)
                observeCountDown(liveBlogViewModel, fragmentActivity)
                observePlayerVote(liveBlogViewModel, fragmentActivity)
            }

        // All three click sources route to onClick below, which tells them apart by view id; the
        // score card's vote buttons arrive with their own ids.
        findViewById<AppCompatButton>(R.id.live_blog_view_button_retry).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.live_blog_view_status_bar_text_view_order)
            .setOnClickListener(this)
        findViewById<SimpleLiveScoreCard>(R.id.live_blog_view_simple_live_score).click(this)
    }

    /**
     * The view model outlives recreation, so its paginated flag still holds the value from the
     * last start call, and the reload reuses it. start also requires the companion to be
     * configured.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(state)

        // Add viewpager when the activity is restored from SaveInstance
        // Passes the state of pagination to viewmodel
        start(liveBlogViewModel.paginated)
    }

    /**
     * The ids are read up front from the cached event info; each is null when nothing has been
     * cached yet, and the view model calls receive those nulls unchanged.
     */
    override fun onClick(view: View?) {
        val eventId = liveBlogViewModel.cached?.eventInfo?.key
        val matchId = liveBlogViewModel.cached?.eventInfo?.scoresList?.firstOrNull()?.matchId
        val officialEventId = liveBlogViewModel.cached?.eventInfo?.officialEvent?.externalId

        if (view?.id == R.id.live_blog_view_button_retry) {
            // Retry repeats the same load start performs, using the companion's environment and
            // slugs.
            liveBlogViewModel.loadCached(context, environment, publisherSlug, eventSlug)
        }

        // Toggles the sort by mutating the cached eventInfo's pbpSort in place, then restarts the
        // post stream with the new order. NEWEST becomes OLDEST, while OLDEST or any value that
        // does not normalize to NEWEST becomes NEWEST. With nothing cached, no toggle happens, but
        // the stream restart is still called with null arguments.
        if (view?.id == R.id.live_blog_view_status_bar_text_view_order) {
            liveBlogViewModel.cached?.eventInfo?.also { eventInfo ->
                eventInfo.pbpSort = when (OrderBy.normalize(eventInfo.pbpSort)) {
                    OrderBy.NEWEST -> OrderBy.OLDEST.value
                    else -> OrderBy.NEWEST.value
                }
            }

            liveBlogViewModel.startStreamingPosts(
                eventId = liveBlogViewModel.cached?.eventInfo?.key,
                officialEventId = liveBlogViewModel.cached?.eventInfo?.officialEvent?.externalId,
                orderBy = liveBlogViewModel.cached?.eventInfo?.pbpSort,
                scoreBar = liveBlogViewModel.cached?.eventInfo?.scoreBar,
                autoScore = liveBlogViewModel.cached?.eventInfo?.autoScore,
                scorerList = liveBlogViewModel.cached?.eventInfo?.scoresList
            )
        }

        // The vote result comes back through liveDataPlayerVote and is drawn in observePlayerVote;
        // team A maps to PLAYER_A and team B to PLAYER_B.
        if (view?.id == R.id.simple_livescore_card_button_vote_team_a) {
            liveBlogViewModel.playerVote(
                PlayerVote.PLAYER_A,
                eventId,
                officialEventId,
                matchId,
                Analytics.userId()
            )
        }

        if (view?.id == R.id.simple_livescore_card_button_vote_team_b) {
            liveBlogViewModel.playerVote(
                PlayerVote.PLAYER_B,
                eventId,
                officialEventId,
                matchId,
                Analytics.userId()
            )
        }
    }

    /**
     * Throws if the companion was never configured, stores the pagination flag where the view
     * model and onRestoreInstanceState can reach it, and triggers the cached load whose progress
     * arrives in observeCached. Defaults to paginated.
     */
    fun start(paginated: Boolean = true) {
        isInitialized()

        liveBlogViewModel.paginated = paginated
        liveBlogViewModel.loadCached(context, environment, publisherSlug, eventSlug)
    }

    /**
     * Maps this library's environment onto the analytics one. PRODUCTION gives analytics
     * PRODUCTION with LogLevel.NONE; any other value gives DEVELOPMENT with LogLevel.DEBUG. It
     * runs on every successful load, with the publisher id as write key and an empty string when
     * that id is absent.
     */
    private fun setupAnalytics(context: Context, environment: Environment, writeKey: String?) {
        Analytics.environment(
            environment = if (environment == Environment.PRODUCTION) {
                im.arena.analytics.Environment.PRODUCTION
            } else {
                im.arena.analytics.Environment.DEVELOPMENT
            }
        ).logLevel(
            logLevel = if (environment == Environment.PRODUCTION) {
                LogLevel.NONE
            } else {
                LogLevel.DEBUG
            }
        ).configure(
            context = context,
            writeKey = writeKey ?: ""
        )
    }

    /**
     * Null until the first successful load. Kept so the next setupViewPager can detach it before
     * attaching a replacement.
     */
    private var tabLayoutMediator: TabLayoutMediator? = null

    /**
     * A fresh adapter is built on every successful load. Its mediator replaces the one attached
     * before and auto-refreshes, so tabs follow adapter data changes.
     */
    private fun setupViewPager(cached: Cached?, fragmentActivity: FragmentActivity) {
        LiveBlogTabsAdapter(fragmentActivity, cached).let { adapter ->
            findViewById<ViewPager2>(R.id.live_blog_view_viewpager).also { viewPager ->
                viewPager.adapter = adapter
                viewPager.reduceDragSensitivity()
            }
            // Detaching stops the old mediator from acting on the tab strip and pager, so only the
            // mediator bound to the new adapter fills in the tabs.
            tabLayoutMediator?.detach()
            tabLayoutMediator = TabLayoutMediator(
                findViewById(R.id.live_blog_view_tab_layout),
                findViewById(R.id.live_blog_view_viewpager),
                true,
                adapter.tabConfigurationStrategy
            ).apply { attach() }
        }
        // Tab visibility is decided solely by the view model from the event info. The SUCCESS
        // branch of observeCached leaves it alone afterwards.
        findViewById<TabLayout>(R.id.live_blog_view_tab_layout).visibility =
            if (liveBlogViewModel.shouldShowTab(cached?.eventInfo)) View.VISIBLE
            else View.GONE
    }

    /**
     * Shows the bar only when the view model allows it for this status flag, sort and post list;
     * otherwise the whole bar is set to gone. The last-update time comes from the first post's
     * createdAt. A null or empty list yields Date(0), the epoch.
     */
    private fun fillStatusBar(
        statusEnable: Boolean?,
        status: String?,
        pbpSort: String?,
        postsList: List<Posts>?
    ) {
        if (liveBlogViewModel.shouldShowStatusBar(statusEnable, pbpSort, postsList)) {
            findViewById<AppCompatTextView>(R.id.live_blog_view_status_bar_text_view_last_update).also { textView ->
                textView.text = context.getString(
                    R.string.live_blog_view_holder_status_bar_text_view_last_update,
                    moments(Date(postsList?.firstOrNull()?.createdAt ?: 0L), context, "MM/dd/yyyy HH:mm")
                )
            }

            // LIVE shows the pulsing live label and hides the sort toggle. DONE hides the live
            // label and shows the toggle labelled with the current order. UPCOMING and UNKNOWN
            // hide both labels.
            when (EventInfoStatus.normalize(status)) {
                EventInfoStatus.LIVE -> {
                    findViewById<AppCompatTextView>(R.id.live_blog_view_status_bar_text_view_live).also { textView ->
                        textView.clearAnimation()
                        textView.startAnimation(
                            AnimationUtils.loadAnimation(
                                textView.context,
                                R.anim.live_blog_set_pulse
                            )
                        )
                        textView.visible()
                    }

                    findViewById<AppCompatTextView>(R.id.live_blog_view_status_bar_text_view_order)
                        .invisible()
                }
                EventInfoStatus.DONE -> {
                    findViewById<AppCompatTextView>(R.id.live_blog_view_status_bar_text_view_live).invisible()

                    val orderBy = OrderBy.normalize(pbpSort)
                    findViewById<AppCompatTextView>(R.id.live_blog_view_status_bar_text_view_order).also { textView ->
                        if (orderBy == OrderBy.NEWEST) {
                            textView.text = textView.context.getString(R.string.live_blog_view_holder_status_bar_text_last_to_first)
                            textView.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(textView.context, R.drawable.live_blog_vector_arrow_downward),
                                null,
                                null,
                                null
                            )
                        } else {
                            textView.text = textView.context.getString(R.string.live_blog_view_holder_status_bar_text_first_to_last)
                            textView.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(textView.context, R.drawable.live_blog_vector_arrow_upward),
                                null,
                                null,
                                null
                            )
                        }

                        textView.visible()
                    }
                }
                EventInfoStatus.UPCOMING,
                EventInfoStatus.UNKNOWN -> {
                    findViewById<AppCompatTextView>(R.id.live_blog_view_status_bar_text_view_live).invisible()
                    findViewById<AppCompatTextView>(R.id.live_blog_view_status_bar_text_view_order).invisible()
                }
            }

            // The visibility is only changed when the root is not already visible.
            if (findViewById<ConstraintLayout>(R.id.live_blog_view_status_content_root).visibility != View.VISIBLE) {
                findViewById<ConstraintLayout>(R.id.live_blog_view_status_content_root).visible()
            }

        } else {
            findViewById<ConstraintLayout>(R.id.live_blog_view_status_content_root).gone()
        }
    }

    /**
     * When the view model allows a countdown for this start date, every number box's background is
     * tinted and every unit label's text is colored. The color comes from timeTitleColor, or from
     * the emperor color resource when that is null. The view model's timer is then started, and
     * its ticks arrive in observeCountDown. Otherwise the timer is stopped and the countdown is
     * hidden. A missing start date arrives here as 0.
     */
    private fun setupCountDown(startDate: Long, timeTitleColor: String?) {
        if (liveBlogViewModel.shouldShowCountDown(startDate)) {
            // Fill custom theme
            val definedTheme = timeTitleColor?.let {
                formatColor(context, timeTitleColor)
            } ?: ContextCompat.getColor(context, R.color.live_blog_emperor)

            findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_remaining_days).also { textView ->
                textView.background.setColorFilter(definedTheme, PorterDuff.Mode.SRC_ATOP)
            }
            findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_days).also { textView ->
                textView.setTextColor(definedTheme)
            }

            findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_remaining_hour).also { textView ->
                textView.background.setColorFilter(definedTheme, PorterDuff.Mode.SRC_ATOP)
            }
            findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_hour).also { textView ->
                textView.setTextColor(definedTheme)
            }

            findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_remaining_min).also { textView ->
                textView.background.setColorFilter(definedTheme, PorterDuff.Mode.SRC_ATOP)
            }
            findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_min).also { textView ->
                textView.setTextColor(definedTheme)
            }

            findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_remaining_sec).also { textView ->
                textView.background.setColorFilter(definedTheme, PorterDuff.Mode.SRC_ATOP)
            }
            findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_sec).also { textView ->
                textView.setTextColor(definedTheme)
            }

            liveBlogViewModel.startCountDownTime(startDate)
            findViewById<ConstraintLayout>(R.id.live_blog_view_count_down_content_root).visible()

        } else {
            liveBlogViewModel.stopCountDownTime()
            findViewById<ConstraintLayout>(R.id.live_blog_view_count_down_content_root).gone()
        }
    }

    /**
     * LOADING hides the content, retry and tabs, then shows only the progress bar. SUCCESS fills
     * the countdown, analytics and pager from the cached data, then swaps progress and retry for
     * the pager. ERROR hides the content and shows the retry button, whose click reloads. A null
     * status changes nothing.
     */
    private fun observeCached(liveBlogViewModel: LiveBlogViewModel, fragmentActivity: FragmentActivity) {
        liveBlogViewModel.liveDataCached.observe(fragmentActivity) { viewData ->
            when (viewData?.status) {
                ViewData.Status.LOADING -> {
                    goneViews(
                        this,
                        findViewById<ContentLoadingProgressBar>(R.id.live_blog_view_progress),
                        findViewById<AppCompatButton>(R.id.live_blog_view_button_retry),
                        findViewById<ViewPager2>(R.id.live_blog_view_viewpager),
                        findViewById<TabLayout>(R.id.live_blog_view_tab_layout)
                    )

                    findViewById<ContentLoadingProgressBar>(R.id.live_blog_view_progress).visible()
                }
                ViewData.Status.SUCCESS -> {
                    // Fill UI
                    viewData.data.also { cached ->
                        setupCountDown(cached?.eventInfo?.startDate ?: 0, cached?.eventInfo?.timeTitleColor)
                        setupAnalytics(context, environment, cached?.publisher?._id)
                        setupViewPager(cached, fragmentActivity)
                    }

                    // Visibility
                    goneViews(
                        this,
                        findViewById<ContentLoadingProgressBar>(R.id.live_blog_view_progress),
                        findViewById<AppCompatButton>(R.id.live_blog_view_button_retry)
                    )

                    // The tab strip keeps the visibility setupViewPager gave it.
                    visibleViews(
                        this,
                        findViewById<ViewPager2>(R.id.live_blog_view_viewpager)
                    )
                }
                ViewData.Status.ERROR -> {
                    goneViews(
                        this,
                        findViewById<ContentLoadingProgressBar>(R.id.live_blog_view_progress),
                        findViewById<ViewPager2>(R.id.live_blog_view_viewpager),
                        findViewById<TabLayout>(R.id.live_blog_view_tab_layout)
                    )

                    findViewById<AppCompatButton>(R.id.live_blog_view_button_retry).visible()
                }
                null -> {}
            }
        }
    }

    /**
     * The emitted payload is only checked for SUCCESS. Everything the status bar needs is read
     * from the view model's cached event and post list, so the bar reflects whatever those hold at
     * emission time.
     */
    private fun observeStreamingPosts(liveBlogViewModel: LiveBlogViewModel, fragmentActivity: FragmentActivity) {
        liveBlogViewModel.liveDataStreamingPosts.observe(fragmentActivity) { viewData ->
            if (viewData?.status == ViewData.Status.SUCCESS) {
                fillStatusBar(
                    statusEnable = liveBlogViewModel.cached?.eventInfo?.statusBar,
                    status = liveBlogViewModel.cached?.eventInfo?.status,
                    pbpSort = liveBlogViewModel.cached?.eventInfo?.pbpSort,
                    postsList = liveBlogViewModel.cached?.postsList
                )
            }
        }
    }

    /**
     * Same status bar refresh as observeStreamingPosts, triggered when a further page of posts
     * loads successfully.
     */
    private fun observeLoadMoreStreamingPosts(liveBlogViewModel: LiveBlogViewModel, fragmentActivity: FragmentActivity) {
        liveBlogViewModel.liveDataLoadMoreStreamingPosts.observe(fragmentActivity) { viewData ->
            if (viewData?.status == ViewData.Status.SUCCESS) {
                fillStatusBar(
                    statusEnable = liveBlogViewModel.cached?.eventInfo?.statusBar,
                    status = liveBlogViewModel.cached?.eventInfo?.status,
                    pbpSort = liveBlogViewModel.cached?.eventInfo?.pbpSort,
                    postsList = liveBlogViewModel.cached?.postsList
                )
            }
        }
    }

    private fun observeLiveScore(liveBlogViewModel: LiveBlogViewModel, fragmentActivity: FragmentActivity) {
        liveBlogViewModel.liveDataLiveScore.observe(fragmentActivity) { viewData ->
            if (viewData?.status == ViewData.Status.SUCCESS) {
                // Only the first score entry is drawn. An empty or null list hides the card.
                val scoresList = viewData?.data ?: emptyList<Scores>()
                if (scoresList.isNotEmpty()) {
                    val scores = scoresList.first()

                    // The stored user vote is parsed with safeValueOf, so only PLAYER_A or
                    // PLAYER_B marks a team as voted. Player1 stats feed team A and player2 stats
                    // feed team B.
                    val playerVote = PlayerVote.safeValueOf(liveBlogViewModel.votes?.userVote)

                    findViewById<SimpleLiveScoreCard>(R.id.live_blog_view_simple_live_score)
                        .also { liveScoreCard ->
                            liveScoreCard
                                .teamAId(scores.teamA?.id)
                                .teamAPhoto(scores.teamA?.image)
                                .teamAAbbreviation(scores.teamA?.abbreviation)
                                .teamAScore(scores.teamA?.score)
                                .teamAPercentage(liveBlogViewModel.votes?.stats?.player1?.percentage)
                                .teamACount(liveBlogViewModel.votes?.stats?.player1?.count)
                                .teamAVoted(playerVote == PlayerVote.PLAYER_A)
                                .teamBId(scores.teamB?.id)
                                .teamBPhoto(scores.teamB?.image)
                                .teamBAbbreviation(scores.teamB?.abbreviation)
                                .teamBScore(scores.teamB?.score)
                                .teamBPercentage(liveBlogViewModel.votes?.stats?.player2?.percentage)
                                .teamBCount(liveBlogViewModel.votes?.stats?.player2?.count)
                                .teamBVoted(playerVote == PlayerVote.PLAYER_B)
                                .enableVote(liveBlogViewModel.cached?.eventInfo?.voting)
                                .totalVote(liveBlogViewModel.votes?.stats?.total)
                                .build()
                        }

                    findViewById<SimpleLiveScoreCard>(R.id.live_blog_view_simple_live_score).visible()
                } else {
                    findViewById<SimpleLiveScoreCard>(R.id.live_blog_view_simple_live_score).gone()
                }
            }
        }
    }

    /**
     * Splits the time left until countDownEnd into whole days, hours, minutes and seconds by
     * subtracting each larger unit's total. For example, a diff of 93,784,000 ms gives 1 total
     * day, 26 total hours and 1,563 total minutes. That yields 26 − 24 = 2 hours, 1563 − 1560 = 3
     * minutes and 93,784 − 93,780 = 4 seconds, so the display reads 1 d 2 h 3 min 4 s.
     */
    private fun observeCountDown(liveBlogViewModel: LiveBlogViewModel, fragmentActivity: FragmentActivity) {
        liveBlogViewModel.liveDataCountDown.observe(fragmentActivity) { viewData ->
            val (countDownEnable, countDownEnd) = viewData?.data ?: Pair(false, 0L)
            // The comparison with true is required because the flag is nullable; null counts as
            // disabled.
            if (viewData?.status == ViewData.Status.SUCCESS && countDownEnable == true) {
                val diff = (countDownEnd ?: 0L) - System.currentTimeMillis()

                // Remaining days
                val totalDays: Long = TimeUnit.MILLISECONDS.toDays(diff)
                val totalHours: Long = TimeUnit.MILLISECONDS.toHours(diff)
                val totalMinutes: Long = TimeUnit.MILLISECONDS.toMinutes(diff)

                // Days convert
                val remainingDay: Int = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()

                // Hour convert
                val remainingHour: Int = (totalHours - TimeUnit.DAYS.toHours(totalDays)).toInt()

                // Min convert
                val remainingMin: Int = (totalMinutes - TimeUnit.HOURS.toMinutes(totalHours)).toInt()

                // Sec convert
                val remainingSec: Int =
                    (TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(totalMinutes)).toInt()


                findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_remaining_days).text = remainingDay.toString()
                // Each unit label picks its plural form from the matching number, for example
                // singular for 1 day and plural for 2 days.
                findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_days).text =
                    context.resources.getQuantityString(R.plurals.live_blog_view_count_down_text_days, remainingDay)

                findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_remaining_hour).text = remainingHour.toString()
                findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_hour).text =
                    context.resources.getQuantityString(R.plurals.live_blog_view_count_down_text_hours, remainingHour)

                findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_remaining_min).text = remainingMin.toString()
                findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_min).text =
                    context.resources.getQuantityString(R.plurals.live_blog_view_count_down_text_min, remainingMin)

                findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_remaining_sec).text = remainingSec.toString()
                findViewById<AppCompatTextView>(R.id.live_blog_view_count_down_text_view_sec).text =
                    context.resources.getQuantityString(R.plurals.live_blog_view_count_down_text_sec, remainingSec)

            } else {
                // Both a non-SUCCESS status and a disabled flag hide the countdown. This does not
                // stop the view model's timer; only setupCountDown does that.
                findViewById<ConstraintLayout>(R.id.live_blog_view_count_down_content_root).gone()
            }
        }
    }

    /**
     * Only the vote-related fields of the score card are refreshed, while the team and score
     * fields keep what observeLiveScore set. The percentages, counts and total come from the view
     * model's votes field; the emitted votes only has to be non-null. After the redraw, TEAM_VOTED
     * is tracked with the competitor at index 1 for PLAYER_B and index 0 otherwise. When that
     * competitor or its id is missing, an empty string is sent instead.
     */
    private fun observePlayerVote(liveBlogViewModel: LiveBlogViewModel, fragmentActivity: FragmentActivity) {
        liveBlogViewModel.liveDataPlayerVote.observe(fragmentActivity) { viewData ->
            if (viewData?.status == ViewData.Status.SUCCESS) {
                // The payload is a (vote, votes, card index) triple. No data is treated as empty.
                val (playerVote, votes) = viewData?.data ?: Triple(null, null, null)

                if (playerVote != null && votes != null) {
                    findViewById<SimpleLiveScoreCard>(R.id.live_blog_view_simple_live_score).also { liveScoreCard ->
                        liveScoreCard
                            .teamAPercentage(liveBlogViewModel.votes?.stats?.player1?.percentage)
                            .teamACount(liveBlogViewModel.votes?.stats?.player1?.count)
                            .teamAVoted(playerVote == PlayerVote.PLAYER_A)
                            .teamBPercentage(liveBlogViewModel.votes?.stats?.player2?.percentage)
                            .teamBCount(liveBlogViewModel.votes?.stats?.player2?.count)
                            .teamBVoted(playerVote == PlayerVote.PLAYER_B)
                            .totalVote(liveBlogViewModel.votes?.stats?.total)
                            .build()
                    }

                    // Track vote action
                    Analytics.instance().track(
                        LiveBlogAnalyticsKey.TEAM_VOTED.value, hashMapOf(
                            LiveBlogAnalyticsKey.TEAM_ID.value to (liveBlogViewModel.cached?.eventInfo?.officialEvent?.competitors
                                ?.getOrNull(if (playerVote == PlayerVote.PLAYER_B) 1 else 0)?.id ?: "")
                        )
                    )
                }
            }
        }
    }

    /**
     * Holds process-wide configuration shared by every LiveBlog. logLevel and environment return
     * the companion so they can be chained before configure, for example
     * LiveBlog.logLevel(level).environment(env).configure(context, publisher, event).
     */
    companion object {
        /**
         * Read only when configure runs, where it is passed on to RealTimeData.
         */
        private var logLevel: LogLevel = LogLevel.NONE
        /**
         * RealTimeData receives the value current at configure time. This class reads it again on
         * every load and every analytics setup.
         */
        private var environment: Environment = Environment.PRODUCTION
        private lateinit var publisherSlug: String
        private lateinit var eventSlug: String
        private const val EXCEPTION_MESSAGE =
            "LiveBlog not configured! Call LiveBlog.configure() in Application's onCreate() method."

        fun logLevel(logLevel: LogLevel): Companion {
            this.logLevel = logLevel
            return this
        }

        /**
         * Must be called before configure for RealTimeData to receive the chosen environment.
         */
        fun environment(environment: Environment = Environment.PRODUCTION): Companion {
            this.environment = environment
            return this
        }

        /**
         * Must run before any instance's start or state restore, since those read both slugs
         * through isInitialized and loadCached.
         */
        fun configure(context: Context, publisherSlug: String, eventSlug: String) {
            this.publisherSlug = publisherSlug
            this.eventSlug = eventSlug

            RealTimeData.logLevel(logLevel).configure(context, environment)
        }

        /**
         * Throws IllegalAccessException only when neither slug has been assigned yet.
         */
        private fun isInitialized() {
            if (!this::publisherSlug.isInitialized && !this::eventSlug.isInitialized)
                throw IllegalAccessException(EXCEPTION_MESSAGE)
        }
    }
}
