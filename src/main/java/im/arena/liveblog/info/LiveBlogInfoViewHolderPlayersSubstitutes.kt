/*
 * Binds one row of a substitutes list in a RecyclerView, with a home player on one side and an
 * away player on the other. The constructor looks up every view once. bind() then sets each view's
 * visibility both ways on every call, because recycled holders keep whatever state the previous
 * row left. The header text appears only in the row at adapter position 0. A null player hides
 * that whole side with gone(), while a present player with a blank name or type hides just that
 * text with invisible().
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

class LiveBlogInfoViewHolderPlayersSubstitutes(view: View) : RecyclerView.ViewHolder(view) {

    private val textViewSubstitutes: AppCompatTextView =
        view.findViewById(R.id.live_blog_view_holder_line_up_substitutes_text_view_substitutes)

    private val profileHome: Profile =
        view.findViewById(R.id.live_blog_view_holder_line_up_substitutes_home_profile)
    private val textViewHomeName: AppCompatTextView =
        view.findViewById(R.id.live_blog_view_holder_line_up_substitutes_home_text_view_name)
    private val textViewHomeType: AppCompatTextView =
        view.findViewById(R.id.live_blog_view_holder_line_up_substitutes_home_text_view_type)
    private val homeDivider: View =
        view.findViewById(R.id.live_blog_view_holder_line_up_substitutes_home_divider)

    private val profileAway: Profile =
        view.findViewById(R.id.live_blog_view_holder_line_up_substitutes_away_profile)
    private val textViewAwayName: AppCompatTextView =
        view.findViewById(R.id.live_blog_view_holder_line_up_substitutes_away_text_view_name)
    private val textViewAwayType: AppCompatTextView =
        view.findViewById(R.id.live_blog_view_holder_line_up_substitutes_away_text_view_type)
    private val awayDivider: View =
        view.findViewById(R.id.live_blog_view_holder_line_up_substitutes_away_divider)

    /**
     * The pair's first value fills the home views and its second fills the away views; either may
     * be null, so a row can show one side only.
     */
    fun bind(pair: Pair<Player?, Player?>) {
        val playerHome = pair.first
        val playerAway = pair.second

        // The "substitutes" header is only shown on the first row
        textViewSubstitutes.visibility = if (bindingAdapterPosition == 0) View.VISIBLE else View.GONE

        if (playerHome != null) {
            homeDivider.visible()
            // Null and empty image strings both fail this test, so photo(...).build() only runs
            // with a non-empty value, and otherwise the profile is removed with gone().
            if (playerHome.image?.isNotEmpty() == true) {
                profileHome.photo(playerHome.image).build()
                profileHome.visible()
            } else {
                profileHome.gone()
            }
            if (playerHome.name?.isNotEmpty() == true) {
                textViewHomeName.text = playerHome.name
                textViewHomeName.visible()
            } else {
                // Unlike the image, a blank name uses invisible() rather than gone(), so this
                // player's divider and type are still shown.
                textViewHomeName.invisible()
            }

            if (playerHome.localizedType?.isNotEmpty() == true) {
                textViewHomeType.text = playerHome.localizedType
                textViewHomeType.visible()
            } else {
                textViewHomeType.invisible()
            }
        } else {
            // A missing home player hides all four home views, including the divider that is shown
            // whenever a player is present.
            textViewHomeName.gone()
            textViewHomeType.gone()
            profileHome.gone()
            homeDivider.gone()
        }

        if (playerAway != null) {
            awayDivider.visible()
            if (playerAway.image?.isNotEmpty() == true) {
                profileAway.photo(playerAway.image).build()
                profileAway.visible()
            } else {
                profileAway.gone()
            }
            if (playerAway.name?.isNotEmpty() == true) {
                textViewAwayName.text = playerAway.name
                textViewAwayName.visible()
            } else {
                textViewAwayName.invisible()
            }
            if (playerAway.localizedType?.isNotEmpty() == true) {
                textViewAwayType.text = playerAway.localizedType
                textViewAwayType.visible()
            } else {
                textViewAwayType.invisible()
            }
        } else {
            textViewAwayName.gone()
            textViewAwayType.gone()
            profileAway.gone()
            awayDivider.gone()
        }

    }
}
