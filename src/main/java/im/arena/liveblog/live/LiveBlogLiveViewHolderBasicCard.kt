/*
 * Binds one `Posts` item to a `BasicCard` row in a RecyclerView and forwards clicks on the card to
 * `LiveBlogCallback` with the row's adapter position. The card lookup, click wiring and lifecycle
 * owner are set once in `init`. `bind` then pushes post fields, plus sport and publisher settings
 * from `Cached`, through the card's chained setters and calls `build()` last. A click on the
 * claps, thumbs-up or thumbs-down view also starts `enterAnimation`, whose end listener starts
 * `exitAnimation`. The view grows from 1.0 to 1.2 and back over two 70 ms steps.
 */
package im.arena.liveblog.live

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.view.animation.AnticipateInterpolator
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import im.arena.basiccard.BasicCard
import im.arena.basiccard.BasicCardState
import im.arena.liveblog.R
import im.arena.liveblog.commons.LiveBlogCallback
import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.Posts

class LiveBlogLiveViewHolderBasicCard(view: View, private val cached: Cached?, private var lifecycleOwner: LifecycleOwner? = null, private val liveBlogCallback: LiveBlogCallback?): RecyclerView.ViewHolder(view),
    View.OnClickListener {

    /**
     * Looked up once per holder, so each `bind` call reuses the same card instead of searching the
     * view tree again.
     */
    private val basicCard: BasicCard

    init {

        // This holder is handed to the card's `click(...)`, so card clicks land in `onClick`;
        // `lifecycleOwner` defaults to null when the caller passes none.
        basicCard = view.findViewById<BasicCard>(R.id.live_blog_view_holder_basic_card).also {
            it.click(this)
            it.lifecycleOwner(lifecycleOwner)
        }

    }

    /**
     * Every value is read through safe calls, so a missing `action`, `message`, `media` or
     * `cached` part yields null for that setter rather than throwing. `playerType` looks up the
     * sport's `positions` by the player's `type` key. `time` and `matchTime` go through
     * `toString().toIntOrNull()`: a value of 45 gives 45, while a null action gives the text
     * "null" and then null. `build()` is called only after every setter in the chain.
     */
    fun bind(posts: Posts) {
        basicCard.let {
            it.iconUrl(posts.action?.type?.icon)
                .title(posts.message?.title)
                .summaryTitle(cached?.publisher?.config?.summaryWord)
                .messageText(posts.message?.text)
                .mediaTitle(posts.message?.media?.title)
                .mediaDescription(posts.message?.media?.description)
                .mediaUrl(posts.message?.media?.url)
                .mediaAuthorName(posts.message?.media?.authorName)
                .mediaThumbnailUrl(posts.message?.media?.thumbnailUrl)
                .mediaType(posts.message?.media?.type)
                .mediaAuthorUrl(posts.message?.media?.authorUrl)
                .videoUrl(posts.message?.media?.videoUrl)
                .state(BasicCardState.normalize(posts.priority))
                .providerName(posts.message?.media?.providerName)
                .providerUrl(posts.message?.media?.providerUrl)
                .clubName(posts.action?.golfClub?.name)
                .clubPhoto(posts.action?.golfClub?.image)
                .playerPhoto(posts.action?.player?.image)
                .playerName(posts.action?.player?.name)
                .playerType(cached?.eventInfo?.sport?.positions?.get(posts.action?.player?.type)?.name)
                .playerTeamImage(posts.action?.team?.image)
                .playerTeamName(posts.action?.team?.name)
                .playerNameIn(posts.action?.playerIn?.name)
                .playerPhotoIn(posts.action?.playerIn?.image)
                .playerTypeIn(posts.action?.playerIn?.type)
                .playerNameOut(posts.action?.playerOut?.name)
                .playerPhotoOut(posts.action?.playerOut?.image)
                .playerTypeOut(posts.action?.playerOut?.type)
                .senderPhoto(posts.sender?.photoURL)
                .senderName(posts.sender?.displayName)
                .time(posts.action?.time.toString().toIntOrNull())
                .timeSec(posts.action?.timeSec)
                .matchTime(posts.action?.matchTime.toString().toIntOrNull())
                .createdAt(posts.createdAt)
                .period(posts.action?.period?.toString())
                .periodName(cached?.eventInfo?.sport?.periods?.name)
                .periodTimeFormat(cached?.publisher?.config?.periodTimeFormat)
                .reactionType(cached?.eventInfo?.reactionType)
                .thumbsUp(posts.reactions?.thumbs_up)
                .thumbsDown(posts.reactions?.thumbs_down)
                .thumbsUpVoted(posts.thumbsUpVoted)
                .thumbsDownVoted(posts.thumbsDownVoted)
                .claps(posts.reactions?.clap)
                .colorCard(posts.backgroundColor)
                .build()
        }
    }

    /**
     * The callback always gets the click first, whatever view was tapped; `bindingAdapterPosition`
     * can be `RecyclerView.NO_POSITION` if the holder is not bound at that moment.
     */
    override fun onClick(v: View?) {
        liveBlogCallback?.onItemClick(v, bindingAdapterPosition)

        // Only these three reaction views get the pulse; other clicks are just forwarded.
        if (v?.id == R.id.basic_card_text_view_claps || v?.id == R.id.basic_card_text_view_thumbs_down || v?.id == R.id.basic_card_text_view_thumbs_up){
            enterAnimation(v)
        }

    }

    /**
     * Grows both axes together from 1.0 to 1.2 so the view stays centred on its pivot.
     */
    private fun enterAnimation(view: View?){

        val enterAnimation = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.2f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.2f))
        // AnticipateInterpolator first dips slightly below the start value before moving forward,
        // giving a small wind-up before the grow.
        enterAnimation.interpolator = AnticipateInterpolator()
        // 70 ms for the grow, and another 70 ms in `exitAnimation`, so the whole pulse takes about
        // 140 ms.
        enterAnimation.duration = 70

        enterAnimation.addListener(object : Animator.AnimatorListener{

            override fun onAnimationRepeat(animation: Animator?) {

            }

            // Chaining here means the shrink starts only after the grow finishes, so the view ends
            // back at scale 1.0.
            override fun onAnimationEnd(animation: Animator?) {

                exitAnimation(view)

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })

        enterAnimation.start()

    }

    /**
     * Mirrors `enterAnimation` (1.2 back to 1.0, same duration and interpolator); its listener
     * does nothing, so the pulse ends here.
     */
    private fun exitAnimation(view: View?){

        val exitAnimation = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1.2f, 1.0f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.2f, 1.0f))
        exitAnimation.duration = 70

        exitAnimation.interpolator = AnticipateInterpolator()

        exitAnimation.addListener(object : Animator.AnimatorListener{

            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })

        exitAnimation.start()

    }
}
