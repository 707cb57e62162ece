/*
 * Binds one live-blog poll post to a PollCard and forwards option taps to the host callback. The
 * holder registers itself as the card's item click listener when it is built. Each bind sums the
 * option votes, turns every option into a PollCardOptions with its percentage, feeds timing,
 * period and title data through the card's builder chain, and logs a poll-viewed analytics event.
 * Cached event data comes from the constructor, so it stays the same for the holder's whole
 * lifetime.
 */
package im.arena.liveblog.live

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import im.arena.analytics.Analytics
import im.arena.liveblog.R
import im.arena.liveblog.commons.LiveBlogAnalyticsKey
import im.arena.liveblog.commons.LiveBlogCallback
import im.arena.pollcard.PollCard
import im.arena.pollcard.PollCardAdapter
import im.arena.pollcard.PollCardOptions
import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.Option
import im.arena.realtimedata.model.Posts

class LiveBlogLiveViewHolderPollCard(view: View,
                                     private val cached: Cached?,
                                     private val liveBlogCallback: LiveBlogCallback?): RecyclerView.ViewHolder(view),
        PollCardAdapter.OnItemClickListener {

    private val pollCard: PollCard = view.findViewById<PollCard>(R.id.live_blog_view_holder_poll_card).apply {
        click(this@LiveBlogLiveViewHolderPollCard)
    }

    fun bind(posts: Posts) {
        val totalVotes = calculateTotalVotes(posts.poll?.options)
        val selectedIndexVote = posts.indexVote

        // Time and matchTime go through toString first, so a null becomes the text "null" and
        // toIntOrNull turns that back into null instead of throwing.
        pollCard.colorCard(posts.backgroundColor)
                .time(posts.action?.time.toString().toIntOrNull())
                .timeSec(posts.action?.timeSec)
                .matchTime(posts.action?.matchTime.toString().toIntOrNull())
                .createdAt(posts.createdAt)
                .period(posts.action?.period?.toString())
                .periodName(cached?.eventInfo?.sport?.periods?.name)
                .periodTimeFormat(cached?.publisher?.config?.periodTimeFormat)
                .title(posts.poll?.question)
                .totalVote(totalVotes)
                .click(this@LiveBlogLiveViewHolderPollCard)
                .items(transformOptionToPollCardOptions(posts.poll?.options, selectedIndexVote, totalVotes.toFloat()))
                .build()

        // This fires on every bind, including rebinds of the same post, and a post with no key is
        // tracked with an empty id.
        Analytics.instance().track(LiveBlogAnalyticsKey.POLL_VIEWED.value, hashMapOf(Pair(LiveBlogAnalyticsKey.POLL_ID.value, posts.key ?: "")))
    }

    override fun onItemClick(view: View, position: Int) {
        // Passes both the holder's current adapter position and the tapped option's position, so
        // the callback knows which post and which option were chosen.
        liveBlogCallback?.onItemClick(view, bindingAdapterPosition, position)
    }

    private fun calculateTotalVotes(options: HashMap<String, Option>?): Int = options?.values?.let {
        var total = 0

        for (option in it) {
            total += option.total
        }

        total
    } ?: 0

    // Each option's share of all votes, in percent
    private fun transformOptionToPollCardOptions(options: HashMap<String, Option>?, selectedIndexVote: Int?, totalVotes: Float): MutableList<PollCardOptions> = options?.map {
        // With option totals 3 and 1, totalVotes is 4 and the shares come out as 75 and 25. An
        // option with zero votes gives 0 directly, which also avoids dividing by a zero total.
        PollCardOptions(it.value.title, selectedIndexVote, if (it.value.total > 0) (it.value.total * 100) / totalVotes else 0.0f)
    }?.toMutableList() ?: mutableListOf()
}
