/*
 * Hosts SampleEvent.EVENT under Robolectric and checks its tab titles and first Live titles. It
 * then renders the window's decor view and checks that the score card is shown. Native graphics
 * mode makes the drawn bitmap hold real rendered pixels.
 */
package im.arena.liveblog

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.google.android.material.tabs.TabLayout
import im.arena.liveblog.example.SampleEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Runs the example host and draws its screen to target/example-host.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleHostTest {

    @Test
    fun showsTheSampleEventWithItsTabsAndPosts() {
        val screen = Screen.host(SampleEvent.EVENT)

        val tabs = screen.find<TabLayout>(R.id.live_blog_view_tab_layout)
        assertEquals(listOf("Live", "Info"), (0 until tabs.tabCount).map { tabs.getTabAt(it)?.text.toString() })
        // Newest first, with the poll post between the sixth and fifth posts.
        assertEquals(listOf("Title 6", "Player of the match?", "Title 5", "Title 4", "Title 3"), screen.liveTitles())

        val root = screen.activity.window.decorView
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero.
        Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { bitmap ->
            root.draw(Canvas(bitmap))
            File("target/example-host.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        assertTrue(root.findViewById<View>(R.id.live_blog_view_simple_live_score).isShown)
    }
}
