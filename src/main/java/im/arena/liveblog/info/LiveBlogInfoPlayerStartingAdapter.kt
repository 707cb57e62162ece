/*
 * Lists the starting line-up, one row per pair of players (first and second). It uses ListAdapter
 * diffing, so the list is replaced through submitted lists. Each row is inflated from the starting
 * layout and bound by LiveBlogInfoViewHolderPlayersStarting.
 */
package im.arena.liveblog.info

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import im.arena.liveblog.R
import im.arena.realtimedata.model.Player

internal class LiveBlogInfoPlayerStartingAdapter : ListAdapter<Pair<Player, Player>, LiveBlogInfoViewHolderPlayersStarting>(
	object : DiffUtil.ItemCallback<Pair<Player, Player>>() {
		override fun areItemsTheSame(oldItem: Pair<Player, Player>, newItem: Pair<Player, Player>): Boolean {
			// Pair's hashCode is built from both players, so a change in either one's hash makes
			// the row count as a different item rather than a content change.
			return oldItem.hashCode() == newItem.hashCode()
		}

		override fun areContentsTheSame(oldItem: Pair<Player, Player>, newItem: Pair<Player, Player>): Boolean {
			// Content equality compares both players of the pair with their own equals.
			return oldItem == newItem
		}
	}
) {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveBlogInfoViewHolderPlayersStarting {
		// attachToRoot is false because RecyclerView attaches the row view itself.
		return LiveBlogInfoViewHolderPlayersStarting(LayoutInflater.from(parent.context).inflate(R.layout.live_blog_view_holder_line_up_starting, parent, false))
	}

	override fun onBindViewHolder(holder: LiveBlogInfoViewHolderPlayersStarting, position: Int) {
		holder.bind(getItem(position))
	}
}
