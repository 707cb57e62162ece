/*
 * Shows a single "more" row in a RecyclerView. The row exists only while isEnable is true, and
 * each bind passes the current isPaging and paginatedEnable flags to LiveBlogLiveViewHolderMore.
 * Changing isPaging or isEnable through their setters sends the matching notification for position
 * 0, so only that row is refreshed.
 */
package im.arena.liveblog.live

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.arena.liveblog.R
import im.arena.liveblog.commons.LiveBlogCallback

internal class LiveBlogLiveAdapterMore(
    private val liveBlogCallback: LiveBlogCallback?
) : RecyclerView.Adapter<LiveBlogLiveViewHolderMore>() {

    var isPaging = false
        set(value) {
            // Setting the same value does nothing. Any real change marks row 0 as changed, so its
            // next bind reads the new flag.
            if (field != value) {
                if (field && !value) {
                    notifyItemChanged(0)
                } else if (value && !field) {
                    notifyItemChanged(0)
                } else if (field && value) {
                    notifyItemChanged(0)
                }

                field = value
            }
        }

    var isEnable = true
        set(value) {
            // Going from true to false removes row 0, and going from false to true inserts it, in
            // step with getItemCount.
            if (field != value) {
                if (field && !value) {
                    notifyItemRemoved(0)
                } else if (value && !field) {
                    notifyItemInserted(0)
                } else if (field && value) {
                    notifyItemChanged(0)
                }

                field = value
            }
        }

    /**
     * Changing this sends no notification, so the new value appears only when row 0 is next bound.
     */
    var paginatedEnable = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveBlogLiveViewHolderMore {
        return LiveBlogLiveViewHolderMore(
            LayoutInflater.from(parent.context).inflate(R.layout.live_blog_live_view_holder_more, parent, false),
            liveBlogCallback
        )
    }

    override fun onBindViewHolder(holder: LiveBlogLiveViewHolderMore, position: Int) {
        holder.bind(isPaging, paginatedEnable)
    }

    override fun getItemCount() = if (isEnable) 1 else 0
}
