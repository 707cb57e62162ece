package im.arena.liveblog.example

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import im.arena.commons.LogLevel
import im.arena.liveblog.LiveBlog
import im.arena.liveblog.R
import im.arena.realtimedata.Environment

/**
 * The example host: an app's screen that embeds the live blog. It opens the event named by
 * [EXTRA_EVENT_SLUG], or the sample event that it gives the stand-in server.
 */
class ExampleHostActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SampleEvent.give()
        LiveBlog.logLevel(LogLevel.DEBUG)
            .environment(Environment.DEVELOPMENT)
            .configure(this, SampleEvent.PUBLISHER, intent.getStringExtra(EXTRA_EVENT_SLUG) ?: SampleEvent.EVENT)

        setContentView(R.layout.example_host)

        // After the activity is recreated, LiveBlog restarts itself from its saved state.
        if (savedInstanceState == null) {
            findViewById<LiveBlog>(R.id.example_host_live_blog).start(paginated = false)
        }
    }

    companion object {
        const val EXTRA_EVENT_SLUG = "eventSlug"
    }
}
