/*
 * Tests the whole LiveBlog view under Robolectric. Each test seeds server state by event name
 * through SampleEvent.give, RealTimeServer or the vote repository, hosts the event, and checks
 * what the view shows. They cover start without configuration, retry for an unknown event, the
 * status bar and order toggle, what hides without scores or posts, and restoring after recreation.
 * They also cover the tab strip, the count down, team votes on the score card, and posts and
 * scores that stream in while the view is open.
 */
package im.arena.liveblog

import android.graphics.Color
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import im.arena.analytics.Analytics
import im.arena.liveblog.example.SampleEvent
import im.arena.realtimedata.RealTimeData
import im.arena.realtimedata.RealTimeServer
import im.arena.realtimedata.model.EventInfoStatus
import im.arena.realtimedata.model.Message
import im.arena.realtimedata.model.PlayerVote
import im.arena.realtimedata.model.Posts
import im.arena.realtimedata.model.Scores
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LiveBlogTest {

    @Test
    fun startBeforeConfigureThrows() {
        // The host is set up first and the slugs are cleared afterwards, so only the direct
        // start() call meets the missing configuration.
        val screen = Screen.host(SampleEvent.EVENT)
        // Robolectric keeps LiveBlog's statics between tests: forget the configured slugs.
        listOf("publisherSlug", "eventSlug").forEach { name ->
            LiveBlog::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }

        // assertThrows returns the thrown exception, so its message can be compared.
        val error = assertThrows(IllegalAccessException::class.java) {
            screen.find<LiveBlog>(R.id.example_host_live_blog).start()
        }
        assertEquals(
            "LiveBlog not configured! Call LiveBlog.configure() in Application's onCreate() method.",
            error.message
        )
    }

    @Test
    fun unknownEventShowsRetryAndRetryLoadsIt() {
        // The event has not been given yet, so the view shows retry and no tabs.
        val screen = Screen.host("not-yet")
        assertTrue(screen.shown(R.id.live_blog_view_button_retry))
        assertFalse(screen.shown(R.id.live_blog_view_tab_layout))

        // The event exists on the server only from here on, and the retry tap loads it.
        SampleEvent.give("not-yet")
        screen.click(R.id.live_blog_view_button_retry)

        assertFalse(screen.shown(R.id.live_blog_view_button_retry))
        assertTrue(screen.shown(R.id.live_blog_view_tab_layout))
        assertEquals("Title 6", screen.liveTitles().first())
    }

    @Test
    fun statusBarShowsLiveWhileLiveAndTheOrderToggleWhenDone() {
        SampleEvent.give("live")
        val live = Screen.host("live")
        // While the event is live, the last-update text is filled, the live label shows and the
        // order toggle is hidden.
        assertTrue(live.text(R.id.live_blog_view_status_bar_text_view_last_update).isNotEmpty())
        assertTrue(live.shown(R.id.live_blog_view_status_bar_text_view_live))
        assertFalse(live.shown(R.id.live_blog_view_status_bar_text_view_order))

        // A finished event hides the live label and shows the order toggle with the last-to-first
        // text while the list is newest first.
        SampleEvent.give("done", status = EventInfoStatus.DONE)
        val done = Screen.host("done")
        assertFalse(done.shown(R.id.live_blog_view_status_bar_text_view_live))
        assertEquals(
            done.activity.getString(R.string.live_blog_view_holder_status_bar_text_last_to_first),
            done.text(R.id.live_blog_view_status_bar_text_view_order)
        )
        assertEquals(listOf("Title 6", "Player of the match?", "Title 5", "Title 4", "Title 3"), done.liveTitles())

        // Tapping the toggle switches its text and puts Title 1 and Title 2 first.
        done.click(R.id.live_blog_view_status_bar_text_view_order)

        assertEquals(
            done.activity.getString(R.string.live_blog_view_holder_status_bar_text_first_to_last),
            done.text(R.id.live_blog_view_status_bar_text_view_order)
        )
        assertEquals(listOf("Title 1", "Title 2"), done.liveTitles().take(2))
    }

    @Test
    fun scoreCardAndStatusBarHideWithoutScoresOrPosts() {
        // Without posts or scores the tabs still show, but the score card and status bar stay
        // hidden.
        SampleEvent.give("bare", withPostsAndScores = false)
        val screen = Screen.host("bare")

        assertTrue(screen.shown(R.id.live_blog_view_tab_layout))
        assertFalse(screen.shown(R.id.live_blog_view_simple_live_score))
        assertFalse(screen.shown(R.id.live_blog_view_status_content_root))
    }

    @Test
    fun restartsFromItsSavedStateAfterRecreation() {
        SampleEvent.give("restore")
        val screen = Screen.host("restore")
        // The server's event changes; a view that fetched it again would lose its Info tab.
        SampleEvent.give("restore", infoTab = false)

        // recreate() rebuilds the activity; the checks after it show the view kept its saved
        // event, with both tabs.
        screen.controller.recreate()
        idle()

        assertEquals(2, screen.find<TabLayout>(R.id.live_blog_view_tab_layout).tabCount)
        assertEquals(
            screen.activity.getString(R.string.live_blog_view_holder_more_text_view_see_all),
            screen.text(R.id.live_blog_live_view_holder_more_button_more)
        )
        // The recreated screen still sends votes.
        screen.click(R.id.simple_livescore_card_button_vote_team_a)
        assertTrue(screen.find<Button>(R.id.simple_livescore_card_button_vote_team_a).isSelected)
    }

    @Test
    fun tabStripShowsOnlyForAnEventWithAnInfoTab() {
        // An event without an Info tab hides the tab strip, and the Live list shows on its own.
        SampleEvent.give("no-info", infoTab = false)
        val screen = Screen.host("no-info")

        assertFalse(screen.shown(R.id.live_blog_view_tab_layout))
        assertEquals("Title 6", screen.liveTitles().first())
    }

    @Test
    fun countDownShowsTheTimeLeftUntilTheStartAndGoesThen() {
        // Start is 1 day, 2 h, 3 min and 30 s away, so the first read shows 1, 2 and 3 and a
        // seconds value a few seconds under 30.
        val start = System.currentTimeMillis() + Duration.ofDays(1).plusHours(2).plusMinutes(3).plusSeconds(30).toMillis()
        SampleEvent.give("later", status = EventInfoStatus.UPCOMING, startDate = start)
        val later = Screen.host("later")
        fun shown() = listOf(
            R.id.live_blog_view_count_down_text_view_remaining_days,
            R.id.live_blog_view_count_down_text_view_remaining_hour,
            R.id.live_blog_view_count_down_text_view_remaining_min,
        ).map { later.text(it) }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(later.shown(R.id.live_blog_view_count_down_content_root))
        assertEquals(listOf("1", "2", "3"), shown())
        // One day is shown with the singular unit.
        assertEquals("day", later.text(R.id.live_blog_view_count_down_text_view_days))
        assertEquals(Color.parseColor("#C62828"), later.find<TextView>(R.id.live_blog_view_count_down_text_view_days).currentTextColor)
        assertTrue(later.text(R.id.live_blog_view_count_down_text_view_remaining_sec).toInt() in 25..30)

        // Ten minutes of ticks leave the count still matching the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        assertEquals(listOf("1", "2", "3"), shown())

        // Starts 3 s from now: the count down shows after 1 s and is gone 4 s later, once the
        // start has passed.
        SampleEvent.give("soon", status = EventInfoStatus.UPCOMING, startDate = System.currentTimeMillis() + 3_000)
        val soon = Screen.host("soon")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(soon.shown(R.id.live_blog_view_count_down_content_root))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertFalse(soon.shown(R.id.live_blog_view_count_down_content_root))
    }

    @Test
    fun scoreCardTeamVoteShowsTheServersCounts() {
        val key = SampleEvent.give("vote")
        // Another user's PLAYER_A vote is already on the server before hosting.
        RealTimeData.instance().voteRepository.sendVote(PlayerVote.PLAYER_A, key, null, null, "another-user").subscribe()
        val screen = Screen.host("vote")
        val card = screen.find<android.view.View>(R.id.live_blog_view_simple_live_score)
        assertTrue(card.isShown)
        assertTrue(listOf("NOR", "2", "SOU", "1").all { it in Screen.texts(card) })

        screen.click(R.id.simple_livescore_card_button_vote_team_b)

        assertTrue(screen.find<Button>(R.id.simple_livescore_card_button_vote_team_b).isSelected)
        // The server's counts include the other user's vote: one each, 50% each, two in total. The
        // analytics team id for B is away.
        assertEquals(listOf("1 vote", "50%", "1 vote", "50%", "2 votes"), Screen.texts(card).filter { "vote" in it || "%" in it })
        assertEquals("Team Voted" to mapOf("teamId" to "away"), Analytics.instance().events.last())
    }

    @Test
    fun postPublishedWhileOpenAppearsWithoutReload() {
        val key = SampleEvent.give("publish")
        val screen = Screen.host("publish")

        // Published after hosting with the current time as createdAt; idle() runs before the
        // titles are read.
        RealTimeServer.publishPost(key, Posts(key = "new", createdAt = System.currentTimeMillis(), message = Message("Title new")))
        idle()

        assertEquals(listOf("Title new", "Title 6"), screen.liveTitles().take(2))
    }

    @Test
    fun autoScoreStreamsScoreChangesToTheScoreCard() {
        val key = SampleEvent.give("auto", autoScore = true)
        val screen = Screen.host("auto")

        // Only the home score changes, to 3, on a copy of the sample home team.
        RealTimeServer.updateScores(key, listOf(Scores("match", SampleEvent.home.copy(score = 3), SampleEvent.away)))
        idle()

        // autoScore lets the score change reach the card without a reload.
        assertTrue("3" in Screen.texts(screen.find(R.id.live_blog_view_simple_live_score)))
    }
}
