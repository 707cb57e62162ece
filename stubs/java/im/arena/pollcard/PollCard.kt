// Replacement for the maker's poll-card library, written for this project from its callers.
package im.arena.pollcard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import im.arena.commons.formatColor
import im.arena.commons.gone
import im.arena.commons.visible
import im.arena.header.Header
import kotlin.math.roundToInt

/** One option; its row is marked when selectedIndexVote is the row's position. */
class PollCardOptions(val title: String?, val selectedIndexVote: Int?, val percentage: Float)

/** Fills a container with one row per option (title and "NN%"); a tap on a row goes to the listener. */
class PollCardAdapter(private val listener: OnItemClickListener?) {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun bind(container: ViewGroup, items: List<PollCardOptions>) {
        container.removeAllViews()
        items.forEachIndexed { position, option ->
            LayoutInflater.from(container.context).inflate(R.layout.poll_card_view_option, container, false).apply {
                findViewById<TextView>(R.id.poll_card_text_view_option_title).text = option.title
                findViewById<TextView>(R.id.poll_card_text_view_option_percentage).text = "${option.percentage.roundToInt()}%"
                isSelected = option.selectedIndexVote == position
                setOnClickListener { listener?.onItemClick(it, position) }
                container.addView(this)
            }
        }
    }
}

/** A poll: header (time), the question, its options and the total of votes. */
class PollCard(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var colorCard: String? = null
    private var title: String? = null
    private var totalVote = 0
    private var listener: PollCardAdapter.OnItemClickListener? = null
    private var items: List<PollCardOptions> = emptyList()

    init {
        orientation = VERTICAL
        resources.getDimensionPixelSize(R.dimen.poll_card_padding).let { setPadding(it, it, it, it) }
        inflate(context, R.layout.poll_card_view, this)
    }

    private val header: Header = findViewById(R.id.poll_card_header)

    fun time(value: Int?) = apply { header.time(value) }
    fun timeSec(value: Int?) = apply { header.timeSec(value) }
    fun matchTime(value: Int?) = apply { header.matchTime(value) }
    fun createdAt(value: Long?) = apply { header.createdAt(value) }
    fun period(value: String?) = apply { header.period(value) }
    fun periodName(value: String?) = apply { header.periodName(value) }
    fun periodTimeFormat(value: String?) = apply { header.periodTimeFormat(value) }
    fun colorCard(value: String?) = apply { colorCard = value }
    fun title(value: String?) = apply { title = value }
    fun totalVote(value: Int) = apply { totalVote = value }
    fun click(value: PollCardAdapter.OnItemClickListener) = apply { listener = value }
    fun items(value: MutableList<PollCardOptions>) = apply { items = value }

    fun build() = apply {
        header.build()
        setBackgroundColor(formatColor(context, colorCard) ?: ContextCompat.getColor(context, R.color.poll_card_background))
        findViewById<TextView>(R.id.poll_card_text_view_title).also { textView ->
            textView.text = title
            if (title.isNullOrEmpty()) textView.gone() else textView.visible()
        }
        findViewById<TextView>(R.id.poll_card_text_view_total).text =
            resources.getQuantityString(R.plurals.poll_card_votes, totalVote, totalVote)
        PollCardAdapter(listener).bind(findViewById(R.id.poll_card_layout_options), items)
    }
}
