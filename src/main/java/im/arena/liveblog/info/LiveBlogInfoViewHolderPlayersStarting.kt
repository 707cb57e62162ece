/*
 * Binds one starting line-up row with a home player on one side and an away player on the other.
 * Both sides go through the same steps independently. A present player shows a divider, a profile
 * photo, a name and a type, each hidden separately when empty. A null player collapses all four of
 * its side's views.
 */
package im.arena.liveblog.info

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import im.arena.commons.gone
import im.arena.commons.invisible
import im.arena.commons.visible
import im.arena.liveblog.R
import im.arena.profile.Profile
import im.arena.realtimedata.model.Player

internal class LiveBlogInfoViewHolderPlayersStarting(view: View) : RecyclerView.ViewHolder(view) {

	private val profileHome = view.findViewById<Profile>(R.id.live_blog_view_holder_line_up_starting_home_profile)
	private val textViewHomeName = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_line_up_starting_home_text_view_name)
	private val textViewHomeType = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_line_up_starting_home_text_view_type)
	private val homeDivider = view.findViewById<View>(R.id.live_blog_view_holder_line_up_starting_home_divider)

	private val profileAway = view.findViewById<Profile>(R.id.live_blog_view_holder_line_up_starting_away_profile)
	private val textViewAwayName = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_line_up_starting_away_text_view_name)
	private val textViewAwayType = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_line_up_starting_away_text_view_type)
	private val awayDivider = view.findViewById<View>(R.id.live_blog_view_holder_line_up_starting_away_divider)

	/**
	 * The players are nullable, so a row can carry only one side.
	 */
	fun bind(pair: Pair<Player?, Player?>) {
		val playerHome = pair.first
		val playerAway = pair.second

		if (playerHome != null) {
			// The divider is shown whenever the player exists, even if all of its fields are
			// empty.
			homeDivider.visible()
			if (playerHome.image.isNullOrEmpty()) {
				// A missing image uses gone, while a missing name or type below uses invisible.
				profileHome.gone()
			} else {
				// photo(...).build() is called again on each bind that has a non-empty image.
				profileHome.photo(playerHome.image).build()
				profileHome.visible()
			}

			if (playerHome.name.isNullOrEmpty()) {
				// An empty name is made invisible rather than gone, unlike the profile.
				textViewHomeName.invisible()
			} else {
				textViewHomeName.text = playerHome.name
				textViewHomeName.visible()
			}

			if (playerHome.localizedType.isNullOrEmpty()) {
				textViewHomeType.invisible()
			} else {
				textViewHomeType.text = playerHome.localizedType
				textViewHomeType.visible()
			}
		} else {
			// With no home player, every home view is gone, including the divider.
			textViewHomeName.gone()
			textViewHomeType.gone()
			profileHome.gone()
			homeDivider.gone()
		}

		if (playerAway != null) {
			// The away side mirrors the home steps above.
			awayDivider.visible()
			if (playerAway.image.isNullOrEmpty()) {
				profileAway.gone()
			} else {
				profileAway.photo(playerAway.image).build()
				profileAway.visible()
			}

			if (playerAway.name.isNullOrEmpty()) {
				textViewAwayName.invisible()
			} else {
				textViewAwayName.text = playerAway.name
				textViewAwayName.visible()
			}

			if (playerAway.localizedType.isNullOrEmpty()) {
				textViewAwayType.invisible()
			} else {
				textViewAwayType.text = playerAway.localizedType
				textViewAwayType.visible()
			}
		} else {
			// With no away player, every away view is gone, including the divider.
			textViewAwayName.gone()
			textViewAwayType.gone()
			profileAway.gone()
			awayDivider.gone()
		}
	}
}
