/*
 * Tests the Live tab through the hosted view. Each test seeds an event by name with
 * SampleEvent.give, hosts it, and reads titles and texts back from the list. They cover which
 * posts are listed with and without the score bar, the footer's SeeAll and load-more paths with
 * their analytics, and how reactions, poll votes and prediction votes look in the rows after
 * saving.
 */
package im.arena.liveblog

import android.view.View
import android.widget.TextView
import im.arena.analytics.Analytics
import im.arena.liveblog.example.SampleEvent
import im.arena.liveblog.seeall.SeeAll
import io.reactivex.Flowable
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class LiveBlogLiveFragmentTest {

    @Test
    fun listsPostsInOrderWithoutCardPostsAndWithoutPredictionsUnderTheScoreBar() {
        // Pagination 10 lets the first page list all seven expected titles.
        SampleEvent.give("with-bar", pagination = 10)
        val withBar = Screen.host("with-bar")
        assertEquals(
            listOf("Title 6", "Player of the match?", "Title 5", "Title 4", "Title 3", "Title 2", "Title 1"),
            withBar.liveTitles()
        )
        // With the score bar shown, the prediction card is left out, so its team code is absent.
        assertFalse("NOR" in Screen.texts(withBar.live()))

        SampleEvent.give("without-bar", pagination = 10, scoreBar = false)
        val withoutBar = Screen.host("without-bar")
        // Without the score bar the prediction card moves into the list, and the card post is
        // still dropped.
        assertFalse(withoutBar.shown(R.id.live_blog_view_simple_live_score))
        assertTrue("NOR" in Screen.texts(withoutBar.live()))
        assertFalse("Title of a card post" in Screen.texts(withoutBar.live()))
    }

    @Test
    fun footerStaysPastDroppedPostsOpensSeeAllAndGoesThereOnceNothingMoreLoads() {
        // The first page of seven holds the card and the prediction post, which the list drops.
        SampleEvent.give("pages", pagination = 7)
        val host = Screen.host("pages")
        // On the host screen the footer reads see all, and a tap starts SeeAll instead of loading
        // more.
        assertEquals(host.activity.getString(R.string.live_blog_view_holder_more_text_view_see_all), host.text(R.id.live_blog_live_view_holder_more_button_more))

        host.click(R.id.live_blog_live_view_holder_more_button_more)
        val intent = shadowOf(host.activity).nextStartedActivity
        assertEquals(SeeAll::class.java.name, intent.component?.className)

        // SeeAll is built from the intent the host started, so it gets whatever the host put in
        // it.
        val seeAll = Screen(Robolectric.buildActivity(SeeAll::class.java, intent).setup())
        val loadMore = seeAll.activity.getString(R.string.live_blog_view_holder_more_text_view_more)
        assertEquals(loadMore, seeAll.text(R.id.live_blog_live_view_holder_more_button_more))
        seeAll.click(R.id.live_blog_live_view_holder_more_button_more)

        assertEquals(listOf("Title 2", "Title 1"), seeAll.liveTitles().takeLast(2))
        // last { } picks the newest matching event: pagination 7, with seven posts in that answer.
        assertEquals(
            "Additional Posts Loaded" to mapOf("pagination" to 7, "currentDisplaying" to 7),
            Analytics.instance().events.last { it.first == "Additional Posts Loaded" }
        )
        assertTrue(loadMore in Screen.texts(seeAll.live()))

        // A failed "more" leaves the list as it was.
        val offline = Flowable.error<Any>(IOException("offline"))
        // Every Flowable assembled while the hook is set is replaced by the failing one. The reset
        // right after the tap restores normal streams.
        RxJavaPlugins.setOnFlowableAssembly { offline }
        seeAll.click(R.id.live_blog_live_view_holder_more_button_more)
        RxJavaPlugins.reset()
        assertTrue(seeAll.live().isShown)
        assertFalse(seeAll.shown(R.id.live_blog_fragment_live_button_retry))

        seeAll.click(R.id.live_blog_live_view_holder_more_button_more)
        assertEquals(listOf("Title 2", "Title 1"), seeAll.liveTitles().takeLast(2))
        // This answer brings nothing new, so the footer row is gone.
        assertFalse(loadMore in Screen.texts(seeAll.live()))
    }

    @Test
    fun reactionIsSavedAndShownAndANewOneReplacesIt() {
        SampleEvent.give("react")
        val screen = Screen.host("react")
        // The row is looked up on every call, so assertions see it as rebound after the post is
        // re-emitted.
        fun reaction(id: Int) = screen.liveRow("Title 6").findViewById<TextView>(id)

        screen.click(reaction(R.id.basic_card_text_view_thumbs_up))
        // One thumbs up moves the shown count to 7 and selects it.
        assertEquals("7", reaction(R.id.basic_card_text_view_thumbs_up).text.toString())
        assertTrue(reaction(R.id.basic_card_text_view_thumbs_up).isSelected)
        assertEquals(
            "Post Reacted" to mapOf("postId" to "post-6", "reaction" to "thumbs_up"),
            Analytics.instance().events.last()
        )

        screen.click(reaction(R.id.basic_card_text_view_thumbs_down))
        // A thumbs down replaces it: up falls back to 6 and the selection moves to down.
        assertEquals("6", reaction(R.id.basic_card_text_view_thumbs_up).text.toString())
        assertFalse(reaction(R.id.basic_card_text_view_thumbs_up).isSelected)
        assertEquals("1", reaction(R.id.basic_card_text_view_thumbs_down).text.toString())
        assertTrue(reaction(R.id.basic_card_text_view_thumbs_down).isSelected)
    }

    @Test
    fun pollVoteIsSavedAndShown() {
        SampleEvent.give("poll")
        val screen = Screen.host("poll")
        fun option(title: String) = Screen.parentOf(screen.liveRow("Player of the match?"), title)

        screen.click(option("Bea"))

        // Bea is option 1. After the vote, the shown shares are Bea 40% and Ana 60%.
        assertEquals(listOf("Bea", "40%"), Screen.texts(option("Bea")))
        assertEquals(listOf("Ana", "60%"), Screen.texts(option("Ana")))
        assertTrue(option("Bea").isSelected)
        assertFalse(option("Ana").isSelected)
        assertEquals(
            "Poll Voted" to mapOf("pollId" to "poll", "option" to 1),
            Analytics.instance().events.last { it.first == "Poll Voted" }
        )
    }

    @Test
    fun predictionVoteIsSavedAndShown() {
        // With no score bar, the prediction card is in the list.
        SampleEvent.give("predict", pagination = 10, scoreBar = false)
        val screen = Screen.host("predict")
        val row = screen.liveRow("NOR")

        screen.click(row.findViewById<View>(R.id.simple_livescore_card_button_vote_team_b))

        val card = screen.liveRow("NOR")
        assertTrue(card.findViewById<View>(R.id.simple_livescore_card_button_vote_team_b).isSelected)
        assertFalse(card.findViewById<View>(R.id.simple_livescore_card_button_vote_team_a).isSelected)
        // Team A's count and share, then team B's, then the total.
        assertEquals(listOf("0 votes", "0%", "1 vote", "100%", "1 vote"), Screen.texts(card).filter { "vote" in it || "%" in it })
    }
}
