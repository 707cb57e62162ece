// Replacement for the maker's card-header library, written for this project from its callers.
package im.arena.header

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import im.arena.commons.gone
import im.arena.commons.load
import im.arena.commons.moments
import im.arena.commons.visible
import java.util.Date

/**
 * A card's icon and time label: "45' 1st half" (or "45:30 1st half" when periodTimeFormat has
 * seconds), else how long ago createdAt was.
 */
class Header(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var iconUrl: String? = null
    private var periodName: String? = null
    private var period: String? = null
    private var time: Int? = null
    private var timeSec: Int? = null
    private var matchTime: Int? = null
    private var createdAt: Long? = null
    private var periodTimeFormat: String? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
        inflate(context, R.layout.header_view, this)
    }

    fun iconUrl(value: String?) = apply { iconUrl = value }
    fun periodName(value: String?) = apply { periodName = value }
    fun period(value: String?) = apply { period = value }
    fun time(value: Int?) = apply { time = value }
    fun timeSec(value: Int?) = apply { timeSec = value }
    fun matchTime(value: Int?) = apply { matchTime = value }
    fun createdAt(value: Long?) = apply { createdAt = value }
    fun periodTimeFormat(value: String?) = apply { periodTimeFormat = value }

    fun build() = apply {
        findViewById<ImageView>(R.id.header_image_view_icon).also { imageView ->
            imageView.load(iconUrl, ContextCompat.getDrawable(context, R.drawable.header_shape_icon))
            if (iconUrl.isNullOrEmpty()) imageView.gone() else imageView.visible()
        }
        findViewById<TextView>(R.id.header_text_view_time).also { textView ->
            textView.text = label()
            if (textView.text.isNullOrEmpty()) textView.gone() else textView.visible()
        }
    }

    private fun label(): String? {
        val minute = time ?: matchTime
        val clock = when {
            minute == null -> null
            timeSec != null && periodTimeFormat?.contains("ss") == true -> "%d:%02d".format(minute, timeSec)
            else -> "$minute'"
        }
        // "1" becomes "1st", "2" "2nd" and so on; any other text stays as it is.
        val number = period?.toIntOrNull()
        val ordinal = if (number == null) period?.ifEmpty { null } else number.toString() + when {
            number % 100 in 11..13 -> "th"
            else -> when (number % 10) { 1 -> "st"; 2 -> "nd"; 3 -> "rd"; else -> "th" }
        }
        val periodText = ordinal?.let { listOfNotNull(it, periodName?.ifEmpty { null }).joinToString(" ") }
        return listOfNotNull(clock, periodText).joinToString(" ").ifEmpty {
            createdAt?.let { moments(Date(it), context, "MM/dd/yyyy HH:mm") }
        }
    }
}
