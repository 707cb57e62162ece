/*
 * Tests the Info tab. Each test seeds the server through SampleEvent.give or
 * RealTimeServer.putLineUp, hosts the event by name, and uses info() to switch the pager to the
 * Info page and get its list. Together they check the texts in order, the retry path when line-ups
 * fail, and that a reused line-up holder shows photos again.
 */
package im.arena.liveblog

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import im.arena.analytics.Analytics
import im.arena.commons.formatByPattern
import im.arena.liveblog.example.SampleEvent
import im.arena.liveblog.info.LiveBlogInfoFragment
import im.arena.realtimedata.RealTimeServer
import im.arena.realtimedata.model.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class LiveBlogInfoFragmentTest {

    private fun info(screen: Screen<*>): RecyclerView {
        // The page switch is not animated. idle() runs before the lookup, which expects exactly
        // one LiveBlogInfoFragment; single() throws otherwise.
        screen.find<ViewPager2>(R.id.live_blog_view_viewpager).setCurrentItem(1, false)
        idle()
        return (screen.activity as FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<LiveBlogInfoFragment>().single().requireView()
            .findViewById(R.id.live_blog_fragment_live_recycler_view)
    }

    @Test
    fun showsWhenWhereTeamsAndLineUpsSideBySide() {
        // The expected date and time are formatted from this same start, so the assertion does not
        // depend on when the test runs.
        val start = System.currentTimeMillis() - 90 * SampleEvent.MINUTE
        SampleEvent.give("info", startDate = start)
        val texts = Screen.texts(info(Screen.host("info")))

        // Date, time and place come first, then both team codes, then the starting line-up texts
        // in the order the rows show them.
        assertEquals(
            listOf(
                Date(start).formatByPattern("MM/dd/yyyy"), Date(start).formatByPattern("HH:mm"), "Harbour Stadium",
                "NOR", "SOU",
                "Nia", "Goalkeeper", "Sam", "Ned", "Sid", "Noa",
            ),
            texts.take(11)
        )
        // Substitutes are checked loosely: there is one extra text besides the three names, and
        // the names appear in this order.
        val substitutes = texts.drop(11)
        assertEquals(1, substitutes.count { it !in listOf("Nils", "Sol", "Sue") })
        assertEquals(listOf("Nils", "Sol", "Sue"), substitutes.filter { it in listOf("Nils", "Sol", "Sue") })
        assertEquals("Info Tab Viewed" to mapOf("sport" to "soccer"), Analytics.instance().events.last())
    }

    @Test
    fun failedLineUpsShowRetryAndRetryLoadsThem() {
        // Without a line-up the first load fails, so the Info list shows its retry button.
        SampleEvent.give("no-line-up", lineUp = false)
        val screen = Screen.host("no-line-up")
        val list = info(screen)
        val retry = (list.parent as android.view.View).findViewById<android.view.View>(R.id.live_blog_fragment_live_button_retry)
        assertTrue(retry.isShown)

        // The line-up is stored on the server before the tap, with empty substitute lists.
        RealTimeServer.putLineUp("official-no-line-up", listOf(Player("Nia")), listOf(Player("Sam")), emptyList(), emptyList())
        screen.click(retry)

        assertTrue(list.isShown)
        assertTrue(listOf("Nia", "Sam").all { it in Screen.texts(list) })
    }

    @Test
    fun aLineUpRowReusedFromPlayersWithoutPhotosShowsTheNextPlayersPhotos() {
        SampleEvent.give("photos")
        RealTimeServer.putLineUp(
            "official-photos",
            listOf(Player("Nia", "n.png"), Player("Ned")), listOf(Player("Sam", "s.png")),
            listOf(Player("Nils", "n.png"), Player("Noel")), listOf(Player("Sol", "s.png")),
        )
        val list = info(Screen.host("photos"))
        val adapter = list.adapter!!

        // Rows 2 and 4 pair two photos; rows 3 and 5 a player without one and nobody.
        listOf(
            Triple(2, "starting", listOf(R.id.live_blog_view_holder_line_up_starting_home_profile, R.id.live_blog_view_holder_line_up_starting_away_profile, R.id.live_blog_view_holder_line_up_starting_away_divider)),
            Triple(4, "substitutes", listOf(R.id.live_blog_view_holder_line_up_substitutes_home_profile, R.id.live_blog_view_holder_line_up_substitutes_away_profile, R.id.live_blog_view_holder_line_up_substitutes_away_divider)),
        ).forEach { (withPhotos, rows, ids) ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(withPhotos))
            // Binding the photo-less row first leaves the holder as a recycled one would be. The
            // second bind must then make both profiles and the away divider visible again.
            adapter.bindViewHolder(holder, withPhotos + 1)
            adapter.bindViewHolder(holder, withPhotos)
            assertEquals(rows, ids.map { View.VISIBLE }, ids.map { holder.itemView.findViewById<View>(it).visibility })
        }
    }
}
