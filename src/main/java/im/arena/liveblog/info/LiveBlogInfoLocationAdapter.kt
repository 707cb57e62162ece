/*
 * Shows EventInfo values as the location row. Each submitted list is diffed with the callback
 * below, and each created holder gets the location layout, which bind fills from the EventInfo at
 * its position.
 */
package im.arena.liveblog.info

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import im.arena.liveblog.R
import im.arena.realtimedata.model.EventInfo

/**
 * The Info tab's first row: the event's date, time and place.
 */
internal class LiveBlogInfoLocationAdapter : ListAdapter<EventInfo, LiveBlogInfoLocationViewHolder>(
    object : DiffUtil.ItemCallback<EventInfo>() {
        override fun areItemsTheSame(oldItem: EventInfo, newItem: EventInfo) = oldItem.key == newItem.key

        override fun areContentsTheSame(oldItem: EventInfo, newItem: EventInfo) = oldItem == newItem
    }
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveBlogInfoLocationViewHolder {
        // attachToRoot is false: parent supplies only the layout params, and RecyclerView adds the
        // row to itself when it lays it out.
        return LiveBlogInfoLocationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.live_blog_view_holder_location, parent, false))
    }

    override fun onBindViewHolder(holder: LiveBlogInfoLocationViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
