/*
 * Shows a LiveBlog view in its own screen, opened from a fragment through the companion helper.
 * The screen slides in from the top, starts the blog when created, and closes when the action
 * bar's up arrow is tapped.
 */
package im.arena.liveblog.seeall

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import im.arena.liveblog.LiveBlog
import im.arena.liveblog.R

class SeeAll : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Sets the enter animation for this opening; the second animation applies to the screen
        // being covered.
        overridePendingTransition(R.anim.live_blog_set_slide_in_top, R.anim.live_blog_set_stop)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.live_blog_activity_sell_all)

        findViewById<LiveBlog>(R.id.live_blog_activity_see_all).start()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.live_blog_view_holder_more_text_view_see_all)
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        // Up finishes this activity and returns true to consume the tap.
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * A null fragment launches nothing and returns null.
         */
        fun startActivity(fragment: Fragment?) = fragment?.run {
            startActivity(Intent(context, SeeAll::class.java))
        }

    }

}
