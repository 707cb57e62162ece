/*
 * Fetches the line-up for the event described by a Cached value and publishes it as ViewData
 * through a single-event live data: LOADING on subscribe, then SUCCESS with the result or ERROR
 * with the throwable. The subscription is held in a CompositeDisposable that is cleared with the
 * ViewModel.
 */
package im.arena.liveblog.info

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel

import im.arena.commons.MutableSingleLiveData
import im.arena.commons.ViewData
import im.arena.commons.ViewData.Status
import im.arena.realtimedata.RealTimeData
import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.Player

import io.reactivex.disposables.CompositeDisposable

import java.util.Locale

class LiveBlogInfoViewModel : ViewModel(), LifecycleObserver {

    private val compositeDisposable = CompositeDisposable()

    internal val liveDataInfo =
        MutableSingleLiveData<ViewData<Pair<List<Pair<Player?, Player?>>, List<Pair<Player?, Player?>>>>>()

    internal fun loadInfo(cached: Cached?) {

        // A null cached, or any null link in its eventInfo chain, passes null for that argument.
        // The language is the default locale tag lowercased, so en-US becomes en-us.
        compositeDisposable.add(
            RealTimeData.instance().cachedRepository.lineUp(
                cached?.eventInfo?.sport?.id,
                Locale.getDefault().toLanguageTag().lowercase(Locale.getDefault()),
                cached?.eventInfo?.officialEvent?.externalId,
                cached?.eventInfo?.siteId
            )
                .doOnSubscribe { liveDataInfo.postValue(ViewData(Status.LOADING)) }
                .subscribe(
                    { liveDataInfo.setValue(ViewData(Status.SUCCESS, it)) },
                    { liveDataInfo.setValue(ViewData(Status.ERROR, error = it)) }
                )
        )
    }

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}
