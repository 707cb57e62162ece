// Replacement for the maker's basic-card library, written for this project from its callers.
package im.arena.basiccard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import im.arena.commons.formatColor
import im.arena.commons.gone
import im.arena.commons.load
import im.arena.commons.visible
import im.arena.header.Header

enum class BasicCardState {
    PINNED, SUMMARY, DEFAULT;

    companion object {
        fun normalize(priority: String?): BasicCardState = when (priority?.lowercase()) {
            "pinned" -> PINNED
            "summary" -> SUMMARY
            else -> DEFAULT
        }
    }
}

/**
 * A post: header (icon and time), pinned/summary label, sender, title, text, player, substitution,
 * club and media lines, and the reaction counts. Empty lines are hidden; reaction taps go to the
 * click listener.
 */
class BasicCard(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val values = HashMap<String, String?>()
    private var state = BasicCardState.DEFAULT
    private var reactionType: String? = null
    private var thumbsUp: Int? = null
    private var thumbsDown: Int? = null
    private var claps: Int? = null
    private var thumbsUpVoted: Boolean? = null
    private var thumbsDownVoted: Boolean? = null
    private var lifecycleOwner: LifecycleOwner? = null

    init {
        orientation = VERTICAL
        resources.getDimensionPixelSize(R.dimen.basic_card_padding).let { setPadding(it, it, it, it) }
        inflate(context, R.layout.basic_card_view, this)
    }

    private val header: Header = findViewById(R.id.basic_card_header)
    private val textViewThumbsUp: TextView = findViewById(R.id.basic_card_text_view_thumbs_up)
    private val textViewThumbsDown: TextView = findViewById(R.id.basic_card_text_view_thumbs_down)
    private val textViewClaps: TextView = findViewById(R.id.basic_card_text_view_claps)

    private fun put(key: String, value: String?) = apply { values[key] = value }

    fun click(listener: View.OnClickListener) = apply {
        listOf(textViewThumbsUp, textViewThumbsDown, textViewClaps).forEach { it.setOnClickListener(listener) }
    }

    fun lifecycleOwner(value: LifecycleOwner?) = apply { lifecycleOwner = value }
    fun iconUrl(value: String?) = apply { header.iconUrl(value) }
    fun time(value: Int?) = apply { header.time(value) }
    fun timeSec(value: Int?) = apply { header.timeSec(value) }
    fun matchTime(value: Int?) = apply { header.matchTime(value) }
    fun createdAt(value: Long?) = apply { header.createdAt(value) }
    fun period(value: String?) = apply { header.period(value) }
    fun periodName(value: String?) = apply { header.periodName(value) }
    fun periodTimeFormat(value: String?) = apply { header.periodTimeFormat(value) }
    fun state(value: BasicCardState) = apply { state = value }
    fun reactionType(value: String?) = apply { reactionType = value }
    fun thumbsUp(value: Int?) = apply { thumbsUp = value }
    fun thumbsDown(value: Int?) = apply { thumbsDown = value }
    fun claps(value: Int?) = apply { claps = value }
    fun thumbsUpVoted(value: Boolean?) = apply { thumbsUpVoted = value }
    fun thumbsDownVoted(value: Boolean?) = apply { thumbsDownVoted = value }
    fun colorCard(value: String?) = put("colorCard", value)
    fun title(value: String?) = put("title", value)
    fun summaryTitle(value: String?) = put("summaryTitle", value)
    fun messageText(value: String?) = put("messageText", value)
    fun mediaTitle(value: String?) = put("mediaTitle", value)
    fun mediaDescription(value: String?) = put("mediaDescription", value)
    fun mediaUrl(value: String?) = put("mediaUrl", value)
    fun mediaAuthorName(value: String?) = put("mediaAuthorName", value)
    fun mediaThumbnailUrl(value: String?) = put("mediaThumbnailUrl", value)
    fun mediaType(value: String?) = put("mediaType", value)
    fun mediaAuthorUrl(value: String?) = put("mediaAuthorUrl", value)
    fun videoUrl(value: String?) = put("videoUrl", value)
    fun providerName(value: String?) = put("providerName", value)
    fun providerUrl(value: String?) = put("providerUrl", value)
    fun clubName(value: String?) = put("clubName", value)
    fun clubPhoto(value: String?) = put("clubPhoto", value)
    fun playerPhoto(value: String?) = put("playerPhoto", value)
    fun playerName(value: String?) = put("playerName", value)
    fun playerType(value: String?) = put("playerType", value)
    fun playerTeamImage(value: String?) = put("playerTeamImage", value)
    fun playerTeamName(value: String?) = put("playerTeamName", value)
    fun playerNameIn(value: String?) = put("playerNameIn", value)
    fun playerPhotoIn(value: String?) = put("playerPhotoIn", value)
    fun playerTypeIn(value: String?) = put("playerTypeIn", value)
    fun playerNameOut(value: String?) = put("playerNameOut", value)
    fun playerPhotoOut(value: String?) = put("playerPhotoOut", value)
    fun playerTypeOut(value: String?) = put("playerTypeOut", value)
    fun senderPhoto(value: String?) = put("senderPhoto", value)
    fun senderName(value: String?) = put("senderName", value)

    fun build() = apply {
        header.build()
        setBackgroundColor(formatColor(context, values["colorCard"]) ?: ContextCompat.getColor(context, R.color.basic_card_background))
        text(R.id.basic_card_text_view_state, when (state) {
            BasicCardState.PINNED -> context.getString(R.string.basic_card_pinned)
            BasicCardState.SUMMARY -> values["summaryTitle"]?.takeIf { it.isNotBlank() } ?: context.getString(R.string.basic_card_summary)
            BasicCardState.DEFAULT -> null
        })
        image(R.id.basic_card_image_view_sender, "senderPhoto")
        line(R.id.basic_card_text_view_sender, "senderName")
        line(R.id.basic_card_text_view_title, "title")
        line(R.id.basic_card_text_view_message, "messageText")
        image(R.id.basic_card_image_view_player, "playerPhoto")
        line(R.id.basic_card_text_view_player, "playerName", "playerType", "playerTeamName")
        image(R.id.basic_card_image_view_player_team, "playerTeamImage")
        image(R.id.basic_card_image_view_player_in, "playerPhotoIn")
        line(R.id.basic_card_text_view_player_in, "playerNameIn", "playerTypeIn")
        image(R.id.basic_card_image_view_player_out, "playerPhotoOut")
        line(R.id.basic_card_text_view_player_out, "playerNameOut", "playerTypeOut")
        image(R.id.basic_card_image_view_club, "clubPhoto")
        line(R.id.basic_card_text_view_club, "clubName")
        image(R.id.basic_card_image_view_media, "mediaThumbnailUrl")
        line(R.id.basic_card_text_view_media_title, "mediaTitle")
        line(R.id.basic_card_text_view_media_description, "mediaDescription")
        line(R.id.basic_card_text_view_media_author, "mediaAuthorName", "mediaAuthorUrl")
        line(R.id.basic_card_text_view_media_provider, "providerName", "providerUrl")
        line(R.id.basic_card_text_view_media_link, "mediaType", "mediaUrl", "videoUrl")
        // A reaction type naming only thumbs or only claps hides the other kind.
        val type = reactionType?.lowercase() ?: ""
        reaction(textViewThumbsUp, thumbsUp, thumbsUpVoted, !type.contains("clap"))
        reaction(textViewThumbsDown, thumbsDown, thumbsDownVoted, !type.contains("clap"))
        reaction(textViewClaps, claps, false, !type.contains("thumb"))
    }

    private fun reaction(textView: TextView, count: Int?, voted: Boolean?, shown: Boolean) {
        textView.text = (count ?: 0).toString()
        textView.isSelected = voted == true
        if (shown) textView.visible() else textView.gone()
    }

    private fun line(id: Int, vararg keys: String) =
        text(id, keys.mapNotNull { values[it]?.takeIf { value -> value.isNotBlank() } }.joinToString(" · "))

    private fun text(id: Int, text: String?) = findViewById<TextView>(id).let { textView ->
        textView.text = text
        if (text.isNullOrEmpty()) textView.gone() else textView.visible()
    }

    private fun image(id: Int, key: String) = findViewById<ImageView>(id).let { imageView ->
        if (values[key].isNullOrEmpty()) {
            imageView.gone()
        } else {
            imageView.load(values[key], ContextCompat.getDrawable(context, R.drawable.basic_card_shape_placeholder))
            imageView.visible()
        }
    }
}
