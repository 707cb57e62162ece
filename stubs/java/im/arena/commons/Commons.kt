// Replacement for the maker's commons library, written for this project from its callers.
// Images from the network can't be had here: ImageView.load shows the placeholder.
package im.arena.commons

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

enum class LogLevel { NONE, DEBUG }

class ViewData<T>(val status: Status, val data: T? = null, val error: Throwable? = null) {
    enum class Status { LOADING, SUCCESS, ERROR }
}

/**
 * Hands each value once to each observer that was registered when it was set; an observer
 * registered later does not get an earlier value.
 */
open class MutableSingleLiveData<T> : MutableLiveData<T>() {

    private val wrappers = mutableListOf<Wrapper>()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) =
        super.observe(owner, Wrapper(observer).also { wrappers.add(it) })

    override fun observeForever(observer: Observer<in T>) =
        super.observeForever(Wrapper(observer).also { wrappers.add(it) })

    override fun removeObserver(observer: Observer<in T>) {
        wrappers.filter { it === observer || it.observer === observer }.forEach {
            wrappers.remove(it)
            super.removeObserver(it)
        }
    }

    override fun setValue(value: T?) {
        wrappers.forEach { it.pending = true }
        super.setValue(value)
    }

    private inner class Wrapper(val observer: Observer<in T>) : Observer<T> {
        var pending = false

        override fun onChanged(t: T?) {
            if (pending) {
                pending = false
                observer.onChanged(t)
            }
        }
    }
}

object RegexManager {
    fun extractItem(regex: String, input: String?, group: Int): String? =
        input?.let { Regex(regex).find(it)?.groups?.get(group)?.value }
}

fun formatColor(context: Context, text: String?): Int? =
    text?.let { runCatching { Color.parseColor(it.trim()) }.getOrNull() }

fun View.gone() { visibility = View.GONE }

fun View.invisible() { visibility = View.INVISIBLE }

fun View.visible() { visibility = View.VISIBLE }

fun goneViews(parent: ViewGroup, vararg views: View?) = views.forEach { it?.gone() }

fun visibleViews(parent: ViewGroup, vararg views: View?) = views.forEach { it?.visible() }

/**
 * "5 minutes ago" style text for a date within the last day, else the date in the pattern.
 */
fun moments(date: Date, context: Context, pattern: String): String {
    val now = System.currentTimeMillis()
    return if (now - date.time in 0 until DateUtils.DAY_IN_MILLIS) {
        DateUtils.getRelativeTimeSpanString(date.time, now, DateUtils.SECOND_IN_MILLIS).toString()
    } else {
        date.formatByPattern(pattern)
    }
}

fun Date.formatByPattern(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(this)

fun ImageView.load(url: String?, placeholder: Drawable?) = setImageDrawable(placeholder)
