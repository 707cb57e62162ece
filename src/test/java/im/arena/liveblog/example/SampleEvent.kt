/*
 * Builds a sample live event and puts it into RealTimeServer under PUBLISHER and an event slug,
 * together with its posts and, optionally, a line-up. The parameters of give switch parts of the
 * event on or off or change them, so a test can put a variant under its own slug before a screen
 * opens it. The private builders make the posts, and give then stamps their creation times. The
 * home and away teams are used in the scores, in the prediction and as the official event's
 * competitors.
 */
package im.arena.liveblog.example

import im.arena.realtimedata.RealTimeServer
import im.arena.realtimedata.model.Action
import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.Config
import im.arena.realtimedata.model.EventInfo
import im.arena.realtimedata.model.EventInfoStatus
import im.arena.realtimedata.model.Message
import im.arena.realtimedata.model.OfficialEvent
import im.arena.realtimedata.model.Option
import im.arena.realtimedata.model.OrderBy
import im.arena.realtimedata.model.Periods
import im.arena.realtimedata.model.Player
import im.arena.realtimedata.model.Poll
import im.arena.realtimedata.model.Position
import im.arena.realtimedata.model.PostReactions
import im.arena.realtimedata.model.Posts
import im.arena.realtimedata.model.Prediction
import im.arena.realtimedata.model.Publisher
import im.arena.realtimedata.model.Scores
import im.arena.realtimedata.model.Sender
import im.arena.realtimedata.model.Sport
import im.arena.realtimedata.model.Team

/**
 * The sample event the example host gives the stand-in server: two teams, basic, poll, prediction
 * and card posts, more of them than a page holds, scores and line-ups. Tests give variants of it.
 */
object SampleEvent {
    /**
     * The publisher that ExampleHostActivity configures LiveBlog with. Every event given here is
     * put under it.
     */
    const val PUBLISHER = "sample-publisher"
    const val EVENT = "cup-final"
    /**
     * One minute in milliseconds. It is used for the default start date and for the posts'
     * creation times.
     */
    const val MINUTE = 60_000L

    /**
     * home carries score 2 and away carries score 1. The same objects go into the scores list, the
     * prediction and the official event.
     */
    val home = Team(id = "home", name = "Northside", abbreviation = "NOR", image = "https://example.org/n.png", score = 2)
    val away = Team(id = "away", name = "Southbay", abbreviation = "SOU", image = "https://example.org/s.png", score = 1)

    /** Gives the server the event under [eventSlug] and returns its key. */
    fun give(
        eventSlug: String = EVENT,
        status: EventInfoStatus = EventInfoStatus.LIVE,
        startDate: Long = System.currentTimeMillis() - 90 * MINUTE,
        scoreBar: Boolean = true,
        autoScore: Boolean = false,
        infoTab: Boolean = true,
        pagination: Int = 5,
        lineUp: Boolean = true,
        withPostsAndScores: Boolean = true,
    ): String {
        // With the default slug, the key is "event-cup-final".
        val key = "event-$eventSlug"
        // A single now is taken, so the posts' ages stay exactly one minute apart. With age
        // starting at 0, basic(6) gets now - 10 minutes and basic(1) gets now - 18 minutes.
        val now = System.currentTimeMillis()
        // Newest first: a page of five holds a poll; the prediction and the card post come after it.
        val posts = listOf(basic(6), poll(), basic(5), basic(4), basic(3), prediction(), card(), basic(2), basic(1))
            .mapIndexed { age, post -> post.copy(createdAt = now - (age + 10) * MINUTE) }
            .takeIf { withPostsAndScores }
        // By default, startDate is 90 minutes before now. scoresList is null whenever
        // withPostsAndScores is false.
        val eventInfo = EventInfo(
            key = key,
            startDate = startDate,
            timeTitleColor = "#C62828",
            status = status.value,
            statusBar = true,
            pbpSort = OrderBy.NEWEST.value,
            pagination = pagination,
            infoTab = infoTab,
            voting = true,
            scoreBar = scoreBar,
            autoScore = autoScore,
            scoresList = listOf(Scores(matchId = "match-$eventSlug", teamA = home, teamB = away)).takeIf { withPostsAndScores },
            location = "Harbour Stadium",
            siteId = "site",
            sport = Sport(id = "soccer", positions = mapOf("gk" to Position("Goalkeeper")), periods = Periods("half")),
            officialEvent = OfficialEvent(externalId = "official-$eventSlug", competitors = listOf(home, away)),
        )
        // The event is put with its info, a publisher whose config holds "Summary", and the posts,
        // which may be null.
        RealTimeServer.putEvent(PUBLISHER, eventSlug, Cached(eventInfo, Publisher("publisher-id", Config("Summary")), posts))
        // The line-up is keyed by "official-$eventSlug". This is the externalId of officialEvent
        // above, so the two must change together.
        if (lineUp) {
            RealTimeServer.putLineUp(
                "official-$eventSlug",
                homeStarting = listOf(Player("Nia", "https://example.org/1.png", "Goalkeeper"), Player("Ned"), Player("Noa")),
                awayStarting = listOf(Player("Sam"), Player("Sid")),
                homeSubstitutes = listOf(Player("Nils")),
                awaySubstitutes = listOf(Player("Sol"), Player("Sue")),
            )
        }
        // The returned key is the same string that was set as EventInfo.key.
        return key
    }

    /**
     * The action time is index * 10, so basic(3) has time 30. thumbs_up equals the index. The
     * "Title N" prefix is what Screen.liveTitles matches.
     */
    private fun basic(index: Int) = Posts(
        key = "post-$index",
        action = Action(time = index * 10, period = 1, player = Player(name = "Player $index", type = "gk")),
        message = Message(title = "Title $index", text = "Text of post $index"),
        sender = Sender(displayName = "Reporter"),
        reactions = PostReactions(thumbs_up = index, thumbs_down = 0, clap = 1),
    )

    /**
     * The question ends in "?", so Screen.liveTitles counts it as a title. The options sit in a
     * HashMap, so their order is not the order written here.
     */
    private fun poll() = Posts(key = "poll", poll = Poll("Player of the match?", hashMapOf("a" to Option("Ana", 3), "b" to Option("Bea", 1))))

    /**
     * The prediction is built from the home and away teams, in that order.
     */
    private fun prediction() = Posts(key = "prediction", prediction = Prediction(listOf(home, away)))

    /**
     * Its title starts with "Title", so Screen.liveTitles lists this card post too.
     */
    private fun card() = Posts(key = "card", card = "embed", message = Message(title = "Title of a card post"))
}
