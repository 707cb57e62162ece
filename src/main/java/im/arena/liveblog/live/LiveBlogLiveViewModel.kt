/*
 * Sends the user's reactions on live-blog posts (thumbs up, thumbs down, claps and poll votes) to
 * the reactions repository and reports each outcome through its own single-event LiveData. Every
 * call follows the same pattern: subscribe to the repository call, post LOADING when the
 * subscription starts, then set SUCCESS with the post's list index or ERROR with the throwable.
 * All subscriptions share one CompositeDisposable, which onCleared empties.
 */
package im.arena.liveblog.live

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import im.arena.commons.MutableSingleLiveData
import im.arena.commons.ViewData
import im.arena.realtimedata.RealTimeData
import io.reactivex.disposables.CompositeDisposable

class LiveBlogLiveViewModel: ViewModel(), LifecycleObserver {

    /**
     * Holds every in-flight reaction request so that all of them can be cancelled together when
     * the ViewModel is cleared.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * The success data is the pair of post index and chosen option index, so the observer can
     * update both the matching row and the matching option.
     */
    internal val liveDataPollVote: MutableSingleLiveData<ViewData<Pair<Int, Int>>> = MutableSingleLiveData()
    internal val liveDataThumbsUp: MutableSingleLiveData<ViewData<Int>> = MutableSingleLiveData()
    internal val liveDataThumbsDown: MutableSingleLiveData<ViewData<Int>> = MutableSingleLiveData()
    internal val liveDataClaps: MutableSingleLiveData<ViewData<Int>> = MutableSingleLiveData()

    internal fun thumbsUp(indexPost: Int, publisherId: String?, itemId: String?, postId: String?, eventId: String?, userId: String) {
        compositeDisposable.add(RealTimeData.instance()
                .reactionsRepository
                .saveThumbsUp(publisherId, itemId, postId, eventId, userId)
                .doOnSubscribe { liveDataThumbsUp.postValue(ViewData(ViewData.Status.LOADING)) }
                .subscribe({ liveDataThumbsUp.value = (ViewData(ViewData.Status.SUCCESS, indexPost)) }) { liveDataThumbsUp.value = (ViewData(ViewData.Status.ERROR, null, it)) })
    }

    internal fun thumbsDown(indexPost: Int, publisherId: String?, itemId: String?, postId: String?, eventId: String?, userId: String) {
        compositeDisposable.add(RealTimeData.instance()
                .reactionsRepository
                .saveThumbsDown(publisherId, itemId, postId, eventId, userId)
                .doOnSubscribe { liveDataThumbsDown.postValue(ViewData(ViewData.Status.LOADING)) }
                .subscribe({ liveDataThumbsDown.value = (ViewData(ViewData.Status.SUCCESS, indexPost)) }) { liveDataThumbsDown.value = (ViewData(ViewData.Status.ERROR, null, it)) })
    }

    /**
     * Unlike the thumb reactions, a clap is saved without a post id.
     */
    internal fun claps(indexPost: Int, publisherId: String?, itemId: String?, eventId: String?, userId: String) {
        compositeDisposable.add(RealTimeData.instance()
                .reactionsRepository
                .saveClap(publisherId, itemId, eventId, userId)
                .doOnSubscribe { liveDataClaps.postValue(ViewData(ViewData.Status.LOADING)) }
                .subscribe({ liveDataClaps.value = (ViewData(ViewData.Status.SUCCESS, indexPost)) }) { liveDataClaps.value = (ViewData(ViewData.Status.ERROR, null, it)) })
    }

    internal fun pollVote(indexPost: Int, indexVote: Int, publisherId: String?, itemId: String?, eventId: String?, userId: String) {
        compositeDisposable.add(RealTimeData.instance()
                .reactionsRepository
                .savePoll(indexVote, publisherId, itemId, eventId, userId)
                .doOnSubscribe { liveDataPollVote.postValue(ViewData(ViewData.Status.LOADING)) }
                .subscribe({ liveDataPollVote.value = (ViewData(ViewData.Status.SUCCESS, Pair(indexPost, indexVote))) }) { liveDataPollVote.value = (ViewData(ViewData.Status.ERROR, null, it)) })
    }

    override fun onCleared() {
        // clear disposes the pending requests so their callbacks no longer write to the LiveData,
        // while leaving the container usable.
        compositeDisposable.clear()

        super.onCleared()
    }
}
