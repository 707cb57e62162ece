/*
 * Shows EventInfo values as line-up heading rows. ListAdapter diffs each submitted list with the
 * callback below, and every row inflates the line-up layout and hands its EventInfo to the
 * holder's bind.
 */
package im.arena.liveblog.info

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import im.arena.liveblog.R
import im.arena.realtimedata.model.EventInfo

/**
 * The line-ups' heading row: both teams' names and shields.
 */
internal class LiveBlogInfoLineUpAdapter : ListAdapter<EventInfo, LiveBlogInfoLineUpViewHolder>(
    object : DiffUtil.ItemCallback<EventInfo>() {
        /**
         * Same key means the same row, so an updated EventInfo is rebound in place; equals then
         * decides whether it changed at all.
         */
        override fun areItemsTheSame(oldItem: EventInfo, newItem: EventInfo) = oldItem.key == newItem.key

        override fun areContentsTheSame(oldItem: EventInfo, newItem: EventInfo) = oldItem == newItem
    }
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveBlogInfoLineUpViewHolder {
        return LiveBlogInfoLineUpViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.live_blog_view_holder_line_up, parent, false))
    }

    override fun onBindViewHolder(holder: LiveBlogInfoLineUpViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
