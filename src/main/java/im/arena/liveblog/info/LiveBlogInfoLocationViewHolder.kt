/*
 * Fills a list row with an event's start date, start time and location, hiding only the location
 * when it has none.
 */
package im.arena.liveblog.info

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import im.arena.commons.formatByPattern
import im.arena.commons.gone
import im.arena.commons.visible
import im.arena.liveblog.R
import im.arena.realtimedata.model.EventInfo
import java.util.Date

internal class LiveBlogInfoLocationViewHolder(view: View) : RecyclerView.ViewHolder(view) {

	private val textViewCalendar = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_location_text_view_calendar)
	private val textViewClock = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_location_text_view_clock)
	private val textViewLocation = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_location_text_view_location)

	fun bind(eventInfo: EventInfo) {
		// The date and the clock are both formatted from the same startDate value: first as
		// month/day/year, then as 24-hour hours:minutes.
		textViewCalendar.text = Date(eventInfo.startDate).formatByPattern("MM/dd/yyyy")
		textViewCalendar.visible()

		textViewClock.text = Date(eventInfo.startDate).formatByPattern("HH:mm")
		textViewClock.visible()

		// Calendar and clock are always made visible; only the location can be hidden, when it is
		// null or empty.
		if (eventInfo.location.isNullOrEmpty()) {
			textViewLocation.gone()
		} else {
			textViewLocation.text = eventInfo.location
			textViewLocation.visible()
		}
	}
}
