/*
 * Binds a prediction post to two views: a Header with the action's icon and match timing, and a
 * SimpleLiveScoreCard comparing two competitors by vote share and count. The holder registers
 * itself as the score card's click listener when it is built and reports taps with its adapter
 * position. Unlike the poll holder, it receives cached event data and vote results on every bind
 * rather than once in the constructor.
 */
package im.arena.liveblog.live

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.arena.livescorecard.SimpleLiveScoreCard
import im.arena.header.Header
import im.arena.liveblog.R
import im.arena.liveblog.commons.LiveBlogCallback
import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.Votes
import im.arena.realtimedata.model.PlayerVote
import im.arena.realtimedata.model.Posts

class LiveBlogLiveViewHolderPrediction(view: View,
                                       private val liveBlogCallback: LiveBlogCallback?): RecyclerView.ViewHolder(view),
        View.OnClickListener {

    private val headerCard: Header = view.findViewById(R.id.live_blog_view_holder_prediction_header_card)
    private val simpleLiveScore: SimpleLiveScoreCard = view.findViewById<SimpleLiveScoreCard>(R.id.live_blog_view_holder_prediction_simple_live_score).apply {
        click(this@LiveBlogLiveViewHolderPrediction)
    }

    fun bind(posts: Posts, cached: Cached?, votes: Votes?) {
        headerCard.apply {
            iconUrl(posts.action?.type?.icon)
            periodName(cached?.eventInfo?.sport?.periods?.name)
            period(posts.action?.period?.toString())
            time(posts.action?.time.toString().toIntOrNull())
            timeSec(posts.action?.timeSec)
            matchTime(posts.action?.matchTime.toString().toIntOrNull())
            createdAt(posts.createdAt)
            periodTimeFormat(cached?.publisher?.config?.periodTimeFormat)
            build()
        }

        // Team A is the first competitor and team B the last. With a single competitor both sides
        // show the same one, and with none both sides are null.
        val player1 = posts.prediction?.competitors?.firstOrNull()
        val player2 = posts.prediction?.competitors?.lastOrNull()
        val playerVote: PlayerVote = PlayerVote.safeValueOf(votes?.userVote)

        simpleLiveScore.apply {
            teamAId(player1?.id)
            teamAPhoto(player1?.image)
            teamAAbbreviation(player1?.abbreviation)
            teamAPercentage(votes?.stats?.player1?.percentage)
            teamACount(votes?.stats?.player1?.count)
            teamBId(player2?.id)
            teamBPhoto(player2?.image)
            teamBAbbreviation(player2?.abbreviation)
            teamBPercentage(votes?.stats?.player2?.percentage)
            teamBCount(votes?.stats?.player2?.count)
            enableVote(cached?.eventInfo?.voting)
            // At most one side is marked as voted, because playerVote is compared against each
            // value separately and cannot equal both.
            teamAVoted(playerVote == PlayerVote.PLAYER_A)
            teamBVoted(playerVote == PlayerVote.PLAYER_B)
            totalVote(votes?.stats?.total)
            build()
        }
    }

    override fun onClick(v: View?) {
        // v is whatever view the score card passes to the listener, and the listener signature
        // allows it to be null.
        liveBlogCallback?.onPredictionItemClick(v, bindingAdapterPosition)
    }
}
