/*
 * Shows the two competing sides of an event in a list row, each with an abbreviation and a shield
 * image. Side A takes the first competitor of the official event and side B takes the last. Each
 * side's views are hidden as a unit when there is no competitor for it. Every branch sets the
 * visibility of every view, so a recycled holder never keeps state from an earlier bind.
 */
package im.arena.liveblog.info

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import im.arena.commons.gone
import im.arena.commons.load
import im.arena.commons.visible
import im.arena.liveblog.R
import im.arena.realtimedata.model.EventInfo

internal class LiveBlogInfoLineUpViewHolder(view: View) : RecyclerView.ViewHolder(view) {

	/**
	 * Loaded once per holder and reused as the fallback image for both shields.
	 */
	private val placeholderShield = ContextCompat.getDrawable(view.context, R.drawable.live_blog_vector_shield)

	private val textViewNameTeamA = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_line_up_text_view_name_team_a)
	private val textViewNameTeamB = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_line_up_text_view_name_team_b)

	private val imageViewShieldTeamA = view.findViewById<AppCompatImageView>(R.id.live_blog_view_holder_line_up_image_view_shield_team_a)
	private val imageViewShieldTeamB = view.findViewById<AppCompatImageView>(R.id.live_blog_view_holder_line_up_image_view_shield_team_b)

	fun bind(eventInfo: EventInfo) {
		// Three competitors leave the middle one unshown. A single competitor is both first and
		// last, so both sides show it. Null or empty competitors leave both sides hidden.
		val teamA = eventInfo.officialEvent?.competitors?.firstOrNull()
		val teamB = eventInfo.officialEvent?.competitors?.lastOrNull()

		if (teamA != null) {
			// Only the abbreviation hides when it is null or empty; the shield is still shown.
			if (teamA.abbreviation.isNullOrEmpty()) {
				textViewNameTeamA.gone()
			} else {
				textViewNameTeamA.text = teamA.abbreviation
				textViewNameTeamA.visible()
			}

			// The shield is made visible whether or not the competitor has an image, leaving the
			// placeholder to fill the gap.
			imageViewShieldTeamA.load(teamA.image, placeholderShield)
			imageViewShieldTeamA.visible()
		} else {
			// Hide both views so a side reused from an earlier row does not keep stale content.
			textViewNameTeamA.gone()
			imageViewShieldTeamA.gone()
		}

		if (teamB != null) {
			if (teamB.abbreviation.isNullOrEmpty()) {
				textViewNameTeamB.gone()
			} else {
				textViewNameTeamB.text = teamB.abbreviation
				textViewNameTeamB.visible()
			}

			imageViewShieldTeamB.load(teamB.image, placeholderShield)
			imageViewShieldTeamB.visible()
		} else {
			textViewNameTeamB.gone()
			imageViewShieldTeamB.gone()
		}
	}
}
