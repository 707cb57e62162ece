// Replacement for the maker's real-time data repositories, written for this project from their callers.
// Requests are answered from RealTimeServer, asynchronously on the main thread, as the real server's are.
package im.arena.realtimedata

import android.os.Handler
import android.os.Looper
import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.OrderBy
import im.arena.realtimedata.model.PlayerVote
import im.arena.realtimedata.model.Posts
import im.arena.realtimedata.model.Reactions
import im.arena.realtimedata.model.Scores
import im.arena.realtimedata.model.TotalVote
import im.arena.realtimedata.model.Votes
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

private val mainThread = Schedulers.from { Handler(Looper.getMainLooper()).post(it) }

// Computes the answer on subscribe and delivers it later on the main thread.
private fun <T : Any> request(name: String, answer: () -> T): Observable<T> =
    Observable.fromCallable { RealTimeData.log(name); answer() }.observeOn(mainThread)

// Answers on subscribe and again on each change the server sends on that topic, until disposed.
private fun <T : Any> watch(topic: String, answer: () -> T): Observable<T> =
    RealTimeServer.changes.filter { it == topic }.startWith(topic)
        .map { RealTimeData.log(topic); answer() }.observeOn(mainThread)

class CachedRepository internal constructor() {
    fun live(publisherSlug: String, eventSlug: String): Observable<Cached> =
        request("live $publisherSlug/$eventSlug") { RealTimeServer.cached(publisherSlug, eventSlug) }

    fun lineUp(sportId: String?, language: String?, officialEventId: String?, siteId: String?): Single<LineUp> =
        request("lineUp $officialEventId") { RealTimeServer.lineUp(officialEventId) }.singleOrError()
}

class VoteRepository internal constructor() {
    fun loadVotes(eventId: String?, officialEventId: String?, userId: String?): Observable<Votes> =
        request("votes $eventId") { RealTimeServer.votes(eventId, userId) }

    fun sendVote(vote: PlayerVote, eventId: String?, officialEventId: String?, matchId: String?, userId: String?): Single<TotalVote> =
        request("vote $vote $eventId") { RealTimeServer.vote(eventId, userId, vote) }.singleOrError()
}

class PlayByPlay internal constructor() {
    fun realtime(eventId: String?, orderBy: OrderBy, perPage: Int): Flowable<List<Posts>> =
        watch("posts/$eventId") { RealTimeServer.posts(eventId, orderBy, perPage) }.toFlowable(BackpressureStrategy.BUFFER)
}

class ReactionsRepository internal constructor() {
    fun findAll(eventId: String?, userId: String?): Observable<List<Reactions>> =
        request("reactions $eventId") { RealTimeServer.reactions(eventId, userId) }

    fun saveThumbsUp(publisherId: String?, itemId: String?, postId: String?, eventId: String?, userId: String?) =
        save(eventId, itemId, userId, "thumbs_up")

    fun saveThumbsDown(publisherId: String?, itemId: String?, postId: String?, eventId: String?, userId: String?) =
        save(eventId, itemId, userId, "thumbs_down")

    fun saveClap(publisherId: String?, itemId: String?, eventId: String?, userId: String?) = save(eventId, itemId, userId, "clap")

    fun savePoll(indexVote: Int, publisherId: String?, itemId: String?, eventId: String?, userId: String?) =
        save(eventId, itemId, userId, "poll/$indexVote")

    private fun save(eventId: String?, itemId: String?, userId: String?, reaction: String): Completable =
        request("$reaction on $itemId") { RealTimeServer.react(eventId, itemId, userId, reaction) }.ignoreElements()
}

class LiveScoreRepository internal constructor() {
    fun realtime(eventId: String?, officialEventId: String?): Observable<List<Scores>> =
        watch("scores/$eventId") { RealTimeServer.scores(eventId) }
}
