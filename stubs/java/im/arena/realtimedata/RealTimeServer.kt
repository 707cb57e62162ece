// Replacement for the maker's live-event server, written for this project: it holds in memory the data the
// example host and the tests give it and computes every answer of the RealTimeData client from it.
package im.arena.realtimedata

import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.OrderBy
import im.arena.realtimedata.model.Player
import im.arena.realtimedata.model.PlayerVote
import im.arena.realtimedata.model.PostReactions
import im.arena.realtimedata.model.Posts
import im.arena.realtimedata.model.Reactions
import im.arena.realtimedata.model.Scores
import im.arena.realtimedata.model.Stats
import im.arena.realtimedata.model.TotalVote
import im.arena.realtimedata.model.VoteStats
import im.arena.realtimedata.model.Votes
import io.reactivex.subjects.PublishSubject
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

typealias LineUp = Pair<List<Pair<Player?, Player?>>, List<Pair<Player?, Player?>>>

object RealTimeServer {
    private val slugs = HashMap<Pair<String, String>, String>()
    private val events = HashMap<String?, Cached>()
    private val posts = HashMap<String?, MutableList<Posts>>()
    private val scores = HashMap<String?, List<Scores>>()
    // (eventId, itemId, userId) -> reaction; (eventId, userId) -> team vote
    private val reactions = LinkedHashMap<Triple<String?, String?, String?>, String>()
    private val votes = HashMap<Pair<String?, String?>, PlayerVote>()
    private val lineUps = HashMap<String?, LineUp>()

    // Topics "posts/<eventId>" and "scores/<eventId>", sent on each change
    internal val changes: PublishSubject<String> = PublishSubject.create()

    fun putEvent(publisherSlug: String, eventSlug: String, cached: Cached) {
        val eventId = cached.eventInfo?.key ?: eventSlug
        slugs[publisherSlug to eventSlug] = eventId
        events[eventId] = cached.copy(postsList = null).fresh()
        // Stored as copies, so the poll options iterate in the order every answer's copies do
        posts[eventId] = ArrayList(cached.postsList.orEmpty()).fresh()
        scores[eventId] = ArrayList(cached.eventInfo?.scoresList.orEmpty()).fresh()
        changes.onNext("posts/$eventId")
        changes.onNext("scores/$eventId")
    }

    fun putLineUp(
        officialEventId: String,
        homeStarting: List<Player>,
        awayStarting: List<Player>,
        homeSubstitutes: List<Player>,
        awaySubstitutes: List<Player>,
    ) {
        lineUps[officialEventId] = rows(homeStarting, awayStarting) to rows(homeSubstitutes, awaySubstitutes)
    }

    fun publishPost(eventId: String, post: Posts) {
        posts.getOrPut(eventId) { ArrayList() }.add(post.fresh())
        changes.onNext("posts/$eventId")
    }

    fun updateScores(eventId: String, scores: List<Scores>) {
        this.scores[eventId] = ArrayList(scores).fresh()
        changes.onNext("scores/$eventId")
    }

    fun reset() = listOf(slugs, events, posts, scores, reactions, votes, lineUps).forEach { it.clear() }

    internal fun cached(publisherSlug: String, eventSlug: String): Cached {
        val eventId = slugs[publisherSlug to eventSlug]
            ?: throw NoSuchElementException("The server holds no event $eventSlug of $publisherSlug")
        val cached = events.getValue(eventId)
        return cached.copy(
            eventInfo = cached.eventInfo?.copy(scoresList = scores[eventId]),
            postsList = posts(eventId, OrderBy.normalize(cached.eventInfo?.pbpSort), Int.MAX_VALUE),
        ).fresh()
    }

    internal fun posts(eventId: String?, orderBy: OrderBy, perPage: Int): List<Posts> = posts[eventId].orEmpty()
        .let { if (orderBy == OrderBy.NEWEST) it.sortedByDescending { post -> post.createdAt ?: 0L } else it.sortedBy { post -> post.createdAt ?: 0L } }
        .take(perPage).fresh()

    internal fun scores(eventId: String?): List<Scores> = scores[eventId].orEmpty().fresh()

    internal fun lineUp(officialEventId: String?): LineUp =
        (lineUps[officialEventId] ?: throw NoSuchElementException("The server holds no line-ups for $officialEventId")).fresh()

    internal fun reactions(eventId: String?, userId: String?): List<Reactions> = reactions
        .filterKeys { it.first == eventId && it.third == userId }
        .map { (key, reaction) -> Reactions(key.second, reaction, userId) }

    // A user's new reaction on an item replaces the old one; the post's counts follow.
    internal fun react(eventId: String?, itemId: String?, userId: String?, reaction: String) {
        val old = reactions.put(Triple(eventId, itemId, userId), reaction)
        posts[eventId]?.firstOrNull { it.key == itemId }?.let { post ->
            count(post, old, -1)
            count(post, reaction, 1)
        }
        changes.onNext("posts/$eventId")
    }

    private fun count(post: Posts, reaction: String?, by: Int) {
        val counts = post.reactions ?: PostReactions()
        when (reaction) {
            "thumbs_up" -> counts.thumbs_up = (counts.thumbs_up ?: 0) + by
            "thumbs_down" -> counts.thumbs_down = (counts.thumbs_down ?: 0) + by
            "clap" -> counts.clap = (counts.clap ?: 0) + by
            else -> {
                val option = reaction?.removePrefix("poll/")?.toIntOrNull()?.let { post.poll?.options?.values?.elementAtOrNull(it) }
                option?.let { it.total += by }
                return
            }
        }
        post.reactions = counts
    }

    internal fun votes(eventId: String?, userId: String?): Votes =
        totals(eventId).let { Votes(votes[eventId to userId]?.status, Stats(it.total, it.player1, it.player2)) }

    // A user's new vote replaces the old one.
    internal fun vote(eventId: String?, userId: String?, vote: PlayerVote): TotalVote {
        if (vote == PlayerVote.NONE) votes.remove(eventId to userId) else votes[eventId to userId] = vote
        return totals(eventId)
    }

    private fun totals(eventId: String?): TotalVote {
        val cast = votes.filterKeys { it.first == eventId }.values
        fun stats(vote: PlayerVote) = cast.count { it == vote }
            .let { VoteStats(it, if (cast.isEmpty()) 0 else it * 100 / cast.size) }
        return TotalVote(cast.size, stats(PlayerVote.PLAYER_A), stats(PlayerVote.PLAYER_B))
    }

    // Each row pairs a home and an away player; the shorter side is padded with null.
    private fun rows(home: List<Player>, away: List<Player>): List<Pair<Player?, Player?>> =
        List(maxOf(home.size, away.size)) { home.getOrNull(it) to away.getOrNull(it) }
}

// A deep copy, so every answer carries fresh model objects as a server's would.
@Suppress("UNCHECKED_CAST")
internal fun <T> T.fresh(): T = ByteArrayOutputStream().let { bytes ->
    ObjectOutputStream(bytes).use { it.writeObject(this) }
    ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() as T }
}
