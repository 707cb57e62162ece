// Replacement for the maker's real-time data models, written for this project from their callers.
package im.arena.realtimedata.model

import java.io.Serializable

data class Cached(val eventInfo: EventInfo? = null, val publisher: Publisher? = null, val postsList: List<Posts>? = null) : Serializable

data class Publisher(val _id: String? = null, val config: Config? = null) : Serializable

data class Config(val summaryWord: String? = null, val periodTimeFormat: String? = null) : Serializable

data class EventInfo(
    val key: String? = null,
    val startDate: Long = 0L,
    val timeTitleColor: String? = null,
    val status: String? = null,
    val statusBar: Boolean? = null,
    var pbpSort: String? = null,
    val pagination: Int? = null,
    val infoTab: Boolean = false,
    val voting: Boolean? = null,
    val scoreBar: Boolean? = null,
    val autoScore: Boolean? = null,
    val scoresList: List<Scores>? = null,
    val location: String? = null,
    val siteId: String? = null,
    val reactionType: String? = null,
    val sport: Sport? = null,
    val officialEvent: OfficialEvent? = null,
) : Serializable

data class Sport(val id: String? = null, val positions: Map<String, Position>? = null, val periods: Periods? = null) : Serializable

data class Position(val name: String? = null) : Serializable

data class Periods(val name: String? = null) : Serializable

data class OfficialEvent(val externalId: String? = null, val competitors: List<Team>? = null) : Serializable

data class Team(
    val id: String? = null,
    val image: String? = null,
    val abbreviation: String? = null,
    val score: Int? = null,
    val name: String? = null,
) : Serializable

data class Scores(val matchId: String? = null, val teamA: Team? = null, val teamB: Team? = null) : Serializable

data class Player(val name: String? = null, val image: String? = null, val localizedType: String? = null, val type: String? = null) : Serializable

data class Posts(
    val key: String? = null,
    val createdAt: Long? = null,
    val priority: String? = null,
    val backgroundColor: String? = null,
    val card: String? = null,
    val action: Action? = null,
    val message: Message? = null,
    val sender: Sender? = null,
    var reactions: PostReactions? = null,
    val poll: Poll? = null,
    val prediction: Prediction? = null,
    var thumbsUpVoted: Boolean? = null,
    var thumbsDownVoted: Boolean? = null,
    var indexVote: Int? = null,
) : Serializable

data class Action(
    val type: ActionType? = null,
    val golfClub: GolfClub? = null,
    val player: Player? = null,
    val team: Team? = null,
    val playerIn: Player? = null,
    val playerOut: Player? = null,
    val time: Int? = null,
    val timeSec: Int? = null,
    val matchTime: Int? = null,
    val period: Int? = null,
) : Serializable

data class ActionType(val icon: String? = null) : Serializable

data class GolfClub(val name: String? = null, val image: String? = null) : Serializable

data class Message(val title: String? = null, val text: String? = null, val media: Media? = null) : Serializable

data class Media(
    val title: String? = null,
    val description: String? = null,
    val url: String? = null,
    val authorName: String? = null,
    val authorUrl: String? = null,
    val thumbnailUrl: String? = null,
    val type: String? = null,
    val videoUrl: String? = null,
    val providerName: String? = null,
    val providerUrl: String? = null,
) : Serializable

data class Sender(val photoURL: String? = null, val displayName: String? = null) : Serializable

// Counts of the reactions on a post, kept by the server.
data class PostReactions(var thumbs_up: Int? = null, var thumbs_down: Int? = null, var clap: Int? = null) : Serializable

data class Poll(val question: String? = null, val options: HashMap<String, Option>? = null) : Serializable

data class Option(val title: String? = null, var total: Int = 0) : Serializable

data class Prediction(val competitors: List<Team>? = null) : Serializable

// One user's reaction on an item: "thumbs_up", "thumbs_down", "clap" or "poll/<index>".
data class Reactions(val itemId: String? = null, val reaction: String? = null, val userId: String? = null) : Serializable

data class Votes(var userVote: String? = null, var stats: Stats? = Stats()) : Serializable

data class Stats(var total: Int? = null, var player1: VoteStats? = null, var player2: VoteStats? = null) : Serializable

data class VoteStats(val count: Int? = null, val percentage: Int? = null) : Serializable

data class TotalVote(val total: Int? = null, val player1: VoteStats? = null, val player2: VoteStats? = null) : Serializable
