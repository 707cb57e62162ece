package im.arena.liveblog

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.RecyclerView
import im.arena.liveblog.example.ExampleHostActivity
import im.arena.liveblog.live.LiveBlogLiveFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.Executor

/** Runs what the main thread has been posted, as the stand-in server answers there. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** A screen of the example host, or of the library, under test. */
class Screen<A : Activity>(val controller: ActivityController<A>) {

    init {
        // The lists diff their updates on a background thread; here they do it on the main one.
        AsyncDifferConfig.Builder::class.java.getDeclaredField("sDiffExecutor")
            .apply { isAccessible = true }.set(null, Executor { it.run() })
        idle()
    }

    val activity: A get() = controller.get()

    fun <V : View> find(id: Int): V = activity.findViewById(id)

    fun shown(id: Int) = find<View>(id).isShown

    fun text(id: Int) = find<TextView>(id).text.toString()

    fun click(view: View) {
        view.performClick()
        idle()
    }

    fun click(id: Int) = click(find<View>(id))

    /** The Live tab's list. */
    fun live(): RecyclerView = (activity as FragmentActivity).supportFragmentManager.fragments
        .filterIsInstance<LiveBlogLiveFragment>().single().requireView()
        .findViewById(R.id.live_blog_fragment_live_recycler_view)

    /** The titles of the Live tab's basic cards and polls, top to bottom. */
    fun liveTitles(): List<String> = texts(live()).filter { it.startsWith("Title") || it.endsWith("?") }

    /** The row of the Live tab whose texts hold [text]. */
    fun liveRow(text: String): View = live().let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }
    }

    companion object {
        fun host(eventSlug: String) = Screen(
            Robolectric.buildActivity(
                ExampleHostActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity::class.java)
                    .putExtra(ExampleHostActivity.EXTRA_EVENT_SLUG, eventSlug)
            ).setup()
        )

        /** The parent of the text view under [root] that shows [text], such as a poll's option row. */
        fun parentOf(root: View, text: String): View =
            all(root).first { it is TextView && it.text.toString() == text }.parent as View

        private fun all(view: View): List<View> =
            listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } } ?: emptyList())

        /** The texts of the shown text views under [view], in layout order. */
        fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
