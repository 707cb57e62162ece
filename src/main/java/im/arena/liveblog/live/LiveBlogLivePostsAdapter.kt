/*
 * Shows live-blog posts in a diffing list, choosing one of three card holders for each row by post
 * type. getItemViewType normalizes each post through PostsType and returns its type code.
 * onCreateViewHolder inflates the poll, prediction or basic card for that code, and
 * onBindViewHolder casts the holder back using the same code. The cached, votes and lifecycleOwner
 * properties are read when a holder is created or bound, so holders created before they are set
 * receive null.
 */
package im.arena.liveblog.live

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import im.arena.liveblog.R
import im.arena.liveblog.commons.LiveBlogCallback
import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.Posts
import im.arena.realtimedata.model.PostsType
import im.arena.realtimedata.model.Votes

internal class LiveBlogLivePostsAdapter(
    private val liveBlogCallback: LiveBlogCallback?
) : ListAdapter<Posts, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Posts>() {
    /**
     * Rows are matched by key, so a post whose content changes keeps its row and is rebound rather
     * than removed and reinserted.
     */
    override fun areItemsTheSame(oldItem: Posts, newItem: Posts) = oldItem.key == newItem.key
    override fun areContentsTheSame(oldItem: Posts, newItem: Posts) = oldItem == newItem
}) {

    // Poll and basic card holders receive this only when they are created, so reassigning it later
    // does not reach holders that already exist. Prediction cards receive it at every bind.
    var cached: Cached? = null
    var votes: Votes? = null
    var lifecycleOwner: LifecycleOwner? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            PostsType.POLL_CARD.type ->
                LiveBlogLiveViewHolderPollCard(
                    LayoutInflater.from(parent.context).inflate(R.layout.live_blog_view_holder_poll_card, parent, false),
                    cached,
                    liveBlogCallback
                )
            PostsType.PREDICTION_CARD.type ->
                LiveBlogLiveViewHolderPrediction(
                    LayoutInflater.from(parent.context).inflate(R.layout.live_blog_view_holder_prediction_card, parent, false),
                    liveBlogCallback
                )
            else ->
                LiveBlogLiveViewHolderBasicCard(
                    LayoutInflater.from(parent.context).inflate(R.layout.live_blog_view_holder_basic_card, parent, false),
                    cached,
                    lifecycleOwner,
                    liveBlogCallback
                )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This recomputes the same type that was used to create the holder, so each cast below
        // matches the holder built for this position.
        val viewType = getItemViewType(position)

        when (viewType) {
            PostsType.POLL_CARD.type -> (holder as LiveBlogLiveViewHolderPollCard).bind(getItem(position))
            PostsType.PREDICTION_CARD.type -> (holder as LiveBlogLiveViewHolderPrediction).bind(getItem(position), cached, votes)
            else -> (holder as LiveBlogLiveViewHolderBasicCard).bind(getItem(position))
        }
    }

    // Any code other than poll or prediction goes to the basic card branch, both when creating and
    // when binding.
    override fun getItemViewType(position: Int) = PostsType.normalize(getItem(position)).type
}
