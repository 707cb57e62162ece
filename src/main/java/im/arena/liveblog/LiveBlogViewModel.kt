/*
 * Holds the state of a live blog screen. It loads an event snapshot, streams play-by-play posts
 * together with the user's reactions, streams or relays scores, sends player votes and counts down
 * to the event start. Each result reaches the views through a LiveData of ViewData that moves from
 * LOADING to SUCCESS or ERROR. The snapshot, the votes and the paging values are stored in the
 * SavedStateHandle. loadCached should succeed before streaming starts, because it fills votes and
 * sets totalPerPage, which the post streams read. The streams and the timer stop on the host's
 * ON_DESTROY, and the one-shot requests are cleared there and in onCleared.
 */
package im.arena.liveblog

import android.content.Context
import android.os.CountDownTimer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import im.arena.analytics.Analytics
import im.arena.basiccard.BasicCardState
import im.arena.commons.LogLevel
import im.arena.commons.MutableSingleLiveData
import im.arena.commons.RegexManager
import im.arena.commons.ViewData
import im.arena.commons.ViewData.Status
import im.arena.realtimedata.Environment
import im.arena.realtimedata.RealTimeData
import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.EventInfo
import im.arena.realtimedata.model.OrderBy
import im.arena.realtimedata.model.PlayerVote
import im.arena.realtimedata.model.Posts
import im.arena.realtimedata.model.PostsType
import im.arena.realtimedata.model.Reactions
import im.arena.realtimedata.model.Scores
import im.arena.realtimedata.model.Votes
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * onDestroy runs only for lifecycles this instance is registered with as an observer; being a
 * ViewModel does not call it by itself.
 */
class LiveBlogViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel(), LifecycleObserver {

    /**
     * The two long-lived subscriptions are kept outside compositeDisposable so that restarting one
     * stream disposes only its own previous subscription.
     */
    private var listenerRegistrationPlayByPlay: Disposable? = null
    private var listenerRegistrationLiveScore: Disposable? = null

    private val compositeDisposable = CompositeDisposable()

    /**
     * Each access reads the handle again, so a snapshot stored before recreation is returned. A
     * null value means loadCached has not succeeded yet.
     */
    internal var cached: Cached?
        get() = savedStateHandle.get(INSTANCE_STATE_CACHED)
        set(value) = savedStateHandle.set(INSTANCE_STATE_CACHED, value)

    /**
     * Falls back to PER_PAGE (20) until loadCached sets it from the event's pagination value.
     */
    internal var perPage: Int
        get() = savedStateHandle.get(INSTANCE_STATE_PER_PAGE) ?: PER_PAGE
        set(value) =
            savedStateHandle.set(INSTANCE_STATE_PER_PAGE, value)

    /**
     * This is the page size the post streams request. loadCached resets it to one page, perPage.
     */
    internal var totalPerPage: Int
        get() = savedStateHandle.get(INSTANCE_STATE_TOTAL_PER_PAGE) ?: PER_PAGE
        set(value) = savedStateHandle.set(INSTANCE_STATE_TOTAL_PER_PAGE, value)

    /**
     * Defaults to true when nothing has been stored.
     */
    internal var paginated: Boolean
        get() = savedStateHandle.get(INSTANCE_STATE_PAGINATED) ?: true
        set(value) =
            savedStateHandle.set(INSTANCE_STATE_PAGINATED, value)

    /**
     * loadCached fills this value, and playerVote then updates the same object in place.
     */
    internal var votes: Votes?
        get() = savedStateHandle.get(INSTANCE_STATE_VOTES)
        set(value) =
            savedStateHandle.set(INSTANCE_STATE_VOTES, value)

    /**
     * The triple holds the vote that was sent, the votes after the update, and the caller's
     * indexVote, passed through unchanged.
     */
    internal val liveDataPlayerVote: MutableSingleLiveData<ViewData<Triple<PlayerVote, Votes?, Int?>>> =
        MutableSingleLiveData()

    /**
     * The pair is either (true, start time) while the timer ticks or (false, null) when it
     * finishes.
     */
    internal val liveDataCountDown: MutableSingleLiveData<ViewData<Pair<Boolean, Long?>>> = MutableSingleLiveData()

    internal val liveDataCached: MutableSingleLiveData<ViewData<Cached?>> = MutableSingleLiveData()

    internal val liveDataStreamingPosts: MutableLiveData<ViewData<Pair<List<Posts>?, List<Reactions>?>>> =
        MutableLiveData()

    /**
     * Load-more results use their own LiveData, so observers can tell an extended page from the
     * first load.
     */
    internal val liveDataLoadMoreStreamingPosts: MutableLiveData<ViewData<Pair<List<Posts>?, List<Reactions>?>>> =
        MutableLiveData()

    internal val liveDataLiveScore: MutableLiveData<ViewData<List<Scores>?>> = MutableLiveData()

    internal fun loadCached(context: Context, environment: Environment, publisherSlug: String, eventSlug: String) {
        // With a stored snapshot no request is made (see the else branch). Otherwise every
        // snapshot emitted by the live source is processed below.
        if (cached == null) {
            // Analytics is configured before the votes are loaded. Production turns logging off,
            // any other environment logs at debug level, and a snapshot without a publisher id
            // passes an empty string.
            compositeDisposable
                .add(RealTimeData
                    .instance().cachedRepository
                    .live(publisherSlug, eventSlug)
                    .doOnNext { cached ->
                        Analytics
                            .logLevel(if (environment == Environment.PRODUCTION) LogLevel.NONE else LogLevel.DEBUG)
                            .environment(
                                if (environment == Environment.PRODUCTION) im.arena.analytics.Environment.PRODUCTION
                                else im.arena.analytics.Environment.DEVELOPMENT
                            )
                            .configure(context, cached.publisher?._id ?: "")
                    }
                    .flatMap({ cached ->
                        loadVotes(
                            cached.eventInfo?.key,
                            cached.eventInfo?.officialEvent?.externalId,
                            cached.eventInfo?.scoreBar,
                            cached.postsList,
                            cached.eventInfo?.scoresList
                        )
                    }, { cached, votes -> Pair(cached, votes) })
                    .doOnSubscribe {
                        // postValue is used here because doOnSubscribe runs on the subscribing
                        // thread, which may not be the main thread.
                        liveDataCached.postValue(ViewData(Status.LOADING, null))
                    }
                    .subscribe({ (cached, votes) ->
                        this.cached = cached
                        this.votes = votes
                        // The page size comes from eventInfo.pagination. For example, a pagination
                        // of 10 makes perPage and totalPerPage both 10, and a missing value gives
                        // 20.
                        this.perPage = cached.eventInfo?.pagination ?: PER_PAGE
                        this.totalPerPage = perPage
                        // The value emitted is read back from the handle, so observers see the
                        // value that was stored.
                        liveDataCached.setValue(ViewData(Status.SUCCESS, this.cached))
                    }, { throwable ->
                        liveDataCached.setValue(ViewData(Status.ERROR, null, error = throwable))
                    })
                )
        } else {
            // This re-delivers the stored snapshot so that a recreated view gets SUCCESS without a
            // new request.
            liveDataCached.setValue(ViewData(Status.SUCCESS, this.cached))
        }
    }

    internal fun playerVote(
        playerVote: PlayerVote,
        eventId: String?,
        officialEventId: String?,
        matchId: String?,
        userId: String?,
        indexVote: Int? = null,
    ) {
        // If votes is null, the ?. calls below change nothing, yet SUCCESS is still emitted with a
        // null Votes.
        compositeDisposable.add(
            RealTimeData
                .instance()
                .voteRepository
                .sendVote(playerVote, eventId, officialEventId, matchId, userId)
                .doOnSubscribe { liveDataPlayerVote.postValue(ViewData(Status.LOADING)) }
                .subscribe({ totalVote ->
                    votes?.userVote = playerVote.status
                    // The server's new totals replace the local counts rather than being added to
                    // them.
                    votes?.stats?.total = totalVote.total
                    votes?.stats?.player1 = totalVote.player1
                    votes?.stats?.player2 = totalVote.player2
                    liveDataPlayerVote.setValue(ViewData(Status.SUCCESS, Triple(playerVote, votes, indexVote)))
                }, { throwable ->
                    liveDataPlayerVote.setValue(ViewData(Status.ERROR, error = throwable))
                })
        )
    }

    internal fun startStreamingPosts(
        eventId: String?,
        officialEventId: String?,
        orderBy: String?,
        autoScore: Boolean?,
        scoreBar: Boolean?,
        scorerList: List<Scores>?,
    ) {
        // The previous play-by-play listener is disposed first, so only one stream feeds the post
        // LiveData at a time.
        listenerRegistrationPlayByPlay?.dispose()
        // For each emitted page of posts, the user's reactions are fetched and paired with that
        // page. BUFFER keeps reaction results that arrive faster than they are consumed.
        listenerRegistrationPlayByPlay = RealTimeData
            .instance()
            .playByPlay
            .realtime(eventId, OrderBy.normalize(orderBy), perPage = totalPerPage)
            .doOnSubscribe { liveDataStreamingPosts.postValue(ViewData(Status.LOADING)) }
            .flatMap({ postsList ->
                RealTimeData
                    .instance()
                    .reactionsRepository
                    .findAll(eventId, Analytics.userId())
                    .toFlowable(BackpressureStrategy.BUFFER)
            }, { postsList, reactionsList ->
                Pair(postsList, reactionsList)
            })
            .subscribe({ (postsList, reactionsList) ->
                val postsListFilterCards = removePostsTypeCards(postsList)
                // Prediction cards are dropped only when the score bar is shown. For example,
                // scoreBar true with one score having both teams gives a list without
                // PREDICTION_CARD posts.
                val postsListFilterPrediction = when {
                    shouldLiveScore(scoreBar, scorerList) -> removePostsTypePrediction(postsListFilterCards)

                    else -> postsListFilterCards
                }
                // Both update calls change the Posts objects in place before they are emitted.
                updateVoteBasicCard(postsListFilterPrediction, reactionsList)
                updateVotePollCard(postsListFilterPrediction, reactionsList)
                // Scores are started again on every posts emission. startStreamingLiveScore
                // disposes its own previous listener, so repeated calls do not stack.
                startStreamingLiveScore(eventId, officialEventId, scoreBar, autoScore, scorerList)
                liveDataStreamingPosts.setValue(ViewData(Status.SUCCESS, Pair(postsListFilterPrediction, reactionsList)))
            }, { throwable ->
                liveDataStreamingPosts.setValue(ViewData(Status.ERROR, error = throwable))
            })
    }

    internal fun loadMoreStreamingPosts(
        eventId: String?,
        officialEventId: String?,
        orderBy: String?,
        autoScore: Boolean?,
        scoreBar: Boolean?,
        scorerList: List<Scores>?,
    ) {
        // This replaces the same listener as startStreamingPosts, so after this call
        // liveDataStreamingPosts stops receiving pages and only the load-more LiveData updates.
        listenerRegistrationPlayByPlay?.dispose()
        // The size comes from totalPerPage, the same as the first stream, so the whole list up to
        // that size is fetched again rather than only the next page.
        listenerRegistrationPlayByPlay = RealTimeData
            .instance()
            .playByPlay
            .realtime(eventId, OrderBy.normalize(orderBy), perPage = totalPerPage)
            .doOnSubscribe { liveDataLoadMoreStreamingPosts.postValue(ViewData(Status.LOADING, null)) }
            .flatMap({ postsList ->
                RealTimeData
                    .instance()
                    .reactionsRepository
                    .findAll(eventId, Analytics.userId())
                    .toFlowable(BackpressureStrategy.BUFFER)
            }, { postsList, reactionsList ->
                Pair(postsList, reactionsList)
            })
            .subscribe({ (postsList, reactionsList) ->
                val postsListFilterCards = removePostsTypeCards(postsList)
                val postsListFilterPrediction = when {
                    shouldLiveScore(scoreBar, scorerList) -> removePostsTypePrediction(postsListFilterCards)

                    else -> postsListFilterCards
                }
                updateVoteBasicCard(postsListFilterPrediction, reactionsList)
                updateVotePollCard(postsListFilterPrediction, reactionsList)
                startStreamingLiveScore(eventId, officialEventId, scoreBar, autoScore, scorerList)
                liveDataLoadMoreStreamingPosts.setValue(
                    ViewData(
                        Status.SUCCESS,
                        Pair(postsListFilterPrediction, reactionsList)
                    )
                )
            }, { throwable ->
                liveDataLoadMoreStreamingPosts.setValue(ViewData(Status.ERROR, error = throwable))
            })
    }

    internal fun startStreamingLiveScore(
        eventId: String?,
        officialEventId: String?,
        scoreBar: Boolean?,
        autoScore: Boolean?,
        scorerList: List<Scores>?,
    ) {
        // There are three cases. With no score bar, an empty list is emitted. With a score bar,
        // autoScore true and at least one non-empty id, scores are streamed. Otherwise the given
        // scorerList is emitted unchanged.
        if (shouldLiveScore(scoreBar, scorerList)) {
            if (shouldStreamingLiveScore(autoScore, officialEventId, eventId)) {
                listenerRegistrationLiveScore?.dispose()
                listenerRegistrationLiveScore = RealTimeData
                    .instance()
                    .liveScoreRepository
                    .realtime(eventId, officialEventId)
                    .subscribe({ scores ->
                        liveDataLiveScore.setValue(ViewData(Status.SUCCESS, scores))
                    }, { throwable ->
                        liveDataLiveScore.setValue(ViewData(Status.ERROR, error = throwable))
                    })
            } else {
                liveDataLiveScore.setValue(ViewData(Status.SUCCESS, scorerList))
            }
        } else {
            liveDataLiveScore.setValue(ViewData(Status.SUCCESS, emptyList()))
        }
    }

    /**
     * clear, as in onCleared, leaves the container usable: the view model outlives a recreated
     * activity, whose votes and reloads are added to it again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() {
        // stopStreaming disposes both listeners and sets them to null.
        stopStreaming()
        compositeDisposable.clear()
        // The timer is cancelled here because it would otherwise keep posting ticks after the host
        // is gone.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private var countDownTimer: CountDownTimer? = null

    internal fun startCountDownTime(startDate: Long) {
        // The timer runs for the time left until startDate. onTick emits (true, startDate), the end
        // time the observer counts down to, every second, and onFinish emits (false, null). A new
        // start replaces the timer already running.
        countDownTimer?.cancel()
        // The duration is the time left. For example, a start 60 seconds away gives about 60
        // one-second ticks. With a start already past, the duration is zero or negative and
        // Android's CountDownTimer calls onFinish at once.
        countDownTimer = object : CountDownTimer(startDate - System.currentTimeMillis(), COUNT_DOWN_INTERVAL) {
            override fun onFinish() = liveDataCountDown.setValue(ViewData(Status.SUCCESS, Pair(false, null)))
            override fun onTick(value: Long) =
                liveDataCountDown.setValue(ViewData(Status.SUCCESS, Pair(true, startDate)))
        }.start()
    }

    /**
     * stopCountDownTime and onDestroy both set the timer to null, so a later cancel is a no-op.
     */
    internal fun stopCountDownTime() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * A start time equal to the current time still counts as not started, so the countdown shows.
     */
    internal fun shouldShowCountDown(startDate: Long): Boolean = !eventAlreadyStarted(startDate)

    internal fun shouldShowTab(eventInfo: EventInfo?): Boolean =
        eventInfo?.infoTab ?: false && eventInfo?.officialEvent != null && eventInfo.sport?.id != MOTOR_RACING

    /**
     * This is true only when status is enabled and the list has at least one post that is neither
     * pinned nor a summary.
     */
    internal fun shouldShowStatusBar(statusEnable: Boolean?, pbpSort: String?, postsList: List<Posts>?): Boolean =
        (statusEnable == true && findPostsByOrder(pbpSort, postsList) != null)

    private fun loadVotes(
        eventId: String?,
        officialEventId: String?,
        scoreBar: Boolean?,
        postsList: List<Posts>?,
        scorerList: List<Scores>?,
    ): Observable<Votes> {
        // Votes are fetched only when the score bar is shown or a prediction post exists.
        // Otherwise an empty Votes is emitted, so the flatMap in loadCached still produces a pair.
        return when (shouldLiveScore(scoreBar, scorerList) || hasPredictionPost(postsList)) {
            true -> RealTimeData
                .instance()
                .voteRepository
                .loadVotes(eventId, officialEventId, Analytics.userId())
            else -> Observable.just(Votes())
        }
    }

    /**
     * Posts that carry a card are removed from every streamed page.
     */
    private fun removePostsTypeCards(postsList: List<Posts>) = postsList.filter { it.card == null }

    private fun removePostsTypePrediction(postsList: List<Posts>) =
        postsList.filter { PostsType.normalize(it) != PostsType.PREDICTION_CARD }

    private fun updateVoteBasicCard(postsList: List<Posts>, reactionsList: List<Reactions>?) =
        postsList.forEach {
            // Only the first reaction whose itemId matches the post key is checked. If that
            // reaction belongs to another user, both flags stay false even when the current user
            // also reacted.
            val reaction = reactionsList?.firstOrNull { reaction ->
                reaction.itemId == it.key
            }
            // For example, a "thumbs_up" reaction by the current user sets thumbsUpVoted to true
            // and thumbsDownVoted to false.
            it.thumbsUpVoted = reaction?.reaction == "thumbs_up" && reaction?.userId == Analytics.userId()
            it.thumbsDownVoted =
                reaction?.reaction == "thumbs_down" && reaction?.userId == Analytics.userId()
        }

    private fun updateVotePollCard(postsList: List<Posts>, reactionsList: List<Reactions>?) {
        postsList.forEach {
            if (it.poll != null) {
                val reactions = reactionsList?.firstOrNull { reaction ->
                    reaction.itemId == it.key
                }
                // the poll reaction has the form "poll/<index>"
                val atIndex = RegexManager.extractItem("poll/(\\d+)", reactions?.reaction, 1)
                it.indexVote = atIndex?.toInt()
            }
        }
    }

    private fun eventAlreadyStarted(startDate: Long) = System.currentTimeMillis().let { it > startDate }

    /**
     * Streaming needs autoScore true and at least one of the two ids non-empty.
     */
    private fun shouldStreamingLiveScore(autoScore: Boolean?, officialEventId: String?, eventId: String?) =
        autoScore == true && (!officialEventId.isNullOrEmpty() || !eventId.isNullOrEmpty())

    /**
     * The score bar needs the flag set and at least one score with both teams present. A null or
     * empty list gives false.
     */
    private fun shouldLiveScore(scoreBar: Boolean?, scorerList: List<Scores>?) =
        scoreBar == true && hasScores(scorerList)

    /**
     * Pinned and summary posts are skipped. Under NEWEST order the first remaining post is
     * returned, and under any other order the last one. The result is null if none remain.
     */
    private fun findPostsByOrder(pbpSort: String?, postsList: List<Posts>?) = when {
        OrderBy.normalize(pbpSort) == OrderBy.NEWEST ->
            postsList
                ?.firstOrNull {
                    BasicCardState.normalize(it.priority) != BasicCardState.PINNED &&
                        BasicCardState.normalize(it.priority) != BasicCardState.SUMMARY
                }
        else -> postsList
            ?.lastOrNull {
                BasicCardState.normalize(it.priority) != BasicCardState.PINNED &&
                    BasicCardState.normalize(it.priority) != BasicCardState.SUMMARY
            }
    }

    /**
     * Returns true as soon as any post normalizes to PREDICTION_CARD.
     */
    private fun hasPredictionPost(response: List<Posts>?) =
        response?.firstOrNull { PostsType.normalize(it) == PostsType.PREDICTION_CARD } != null

    /**
     * Scores missing either team do not count. For example, [(A, null)] gives false.
     */
    private fun hasScores(scorerList: List<Scores>?) = scorerList
        ?.filter { it.teamA != null && it.teamB != null }?.isNotEmpty() == true

    private fun stopStreaming() {
        listenerRegistrationPlayByPlay?.dispose()
        listenerRegistrationLiveScore?.dispose()
        // Setting the fields to null makes later ?.dispose() calls no-ops.
        listenerRegistrationPlayByPlay = null
        listenerRegistrationLiveScore = null
    }

    override fun onCleared() {
        // clear() disposes the pending requests but keeps the container usable.
        compositeDisposable.clear()
        super.onCleared()
    }

    companion object {
        /**
         * PER_PAGE is the default page size used until the event supplies its own pagination.
         */
        const val PER_PAGE = 20
        private const val COUNT_DOWN_INTERVAL = 1000L
        private const val MOTOR_RACING = "motor-racing"
        /**
         * These are the keys under which the stored values are kept in the SavedStateHandle.
         */
        private const val INSTANCE_STATE_CACHED = "instanceStateCached"
        private const val INSTANCE_STATE_VOTES = "instanceStateVotes"
        private const val INSTANCE_STATE_PER_PAGE = "instanceStatePerPage"
        private const val INSTANCE_STATE_TOTAL_PER_PAGE = "instanceStateTotalPerPage"
        private const val INSTANCE_STATE_PAGINATED = "instanceStatePaginated"
    }
}
