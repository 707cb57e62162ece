/*
 * Lists the substitute players as rows of player pairs, diffed by ListAdapter. It works like the
 * starting adapter but inflates the substitutes layout and binds through
 * LiveBlogInfoViewHolderPlayersSubstitutes.
 */
package im.arena.liveblog.info

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import im.arena.liveblog.R
import im.arena.realtimedata.model.Player

internal class LiveBlogInfoPlayerSubstitutesAdapter : ListAdapter<Pair<Player, Player>, LiveBlogInfoViewHolderPlayersSubstitutes>(
	object : DiffUtil.ItemCallback<Pair<Player, Player>>() {
		override fun areItemsTheSame(oldItem: Pair<Player, Player>, newItem: Pair<Player, Player>): Boolean {
			// Rows are treated as the same item when the pairs' hash codes match. Those hash codes
			// come from both players.
			return oldItem.hashCode() == newItem.hashCode()
		}

		override fun areContentsTheSame(oldItem: Pair<Player, Player>, newItem: Pair<Player, Player>): Boolean {
			// Content is the same only when both players in the pair are equal.
			return oldItem == newItem
		}
	}
) {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveBlogInfoViewHolderPlayersSubstitutes {
		// The parent is passed for layout parameters only; RecyclerView attaches the view.
		return LiveBlogInfoViewHolderPlayersSubstitutes(LayoutInflater.from(parent.context).inflate(R.layout.live_blog_view_holder_line_up_substitutes, parent, false))
	}

	override fun onBindViewHolder(holder: LiveBlogInfoViewHolderPlayersSubstitutes, position: Int) {
		holder.bind(getItem(position))
	}
}
