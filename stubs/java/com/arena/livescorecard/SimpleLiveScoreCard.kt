// Replacement for the maker's live-score-card library, written for this project from its callers.
package com.arena.livescorecard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import im.arena.commons.gone
import im.arena.commons.load
import im.arena.commons.visible

/**
 * Two teams side by side: photo, abbreviation, score and a vote button each. Once a vote count,
 * percentage or total is given, each side's count and "NN%" and the total are shown.
 */
class SimpleLiveScoreCard(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private inner class Team(layoutId: Int, buttonId: Int) {
        val layout: View = findViewById(layoutId)
        val imageView: ImageView = layout.findViewById(R.id.simple_livescore_card_image_view_team)
        val textViewAbbreviation: TextView = layout.findViewById(R.id.simple_livescore_card_text_view_abbreviation)
        val textViewScore: TextView = layout.findViewById(R.id.simple_livescore_card_text_view_score)
        val textViewCount: TextView = layout.findViewById(R.id.simple_livescore_card_text_view_count)
        val textViewPercentage: TextView = layout.findViewById(R.id.simple_livescore_card_text_view_percentage)
        val buttonVote: Button = layout.findViewById<Button>(R.id.simple_livescore_card_button_vote).also { it.id = buttonId }
        var id: String? = null
        var photo: String? = null
        var abbreviation: String? = null
        var score: Int? = null
        var percentage: Int? = null
        var count: Int? = null
        var voted = false

        fun bind(showVotes: Boolean) {
            imageView.load(photo, ContextCompat.getDrawable(context, R.drawable.simple_livescore_card_shape_team))
            textViewAbbreviation.text = abbreviation
            textViewScore.text = score?.toString()
            if (score == null) textViewScore.gone() else textViewScore.visible()
            textViewCount.text = resources.getQuantityString(R.plurals.simple_livescore_card_votes, count ?: 0, count ?: 0)
            textViewPercentage.text = "${percentage ?: 0}%"
            listOf(textViewCount, textViewPercentage).forEach { if (showVotes) it.visible() else it.gone() }
            buttonVote.tag = id
            buttonVote.isEnabled = enableVote == true
            buttonVote.isSelected = voted
        }
    }

    private var enableVote: Boolean? = null
    private var totalVote: Int? = null

    init {
        orientation = VERTICAL
        resources.getDimensionPixelSize(R.dimen.simple_livescore_card_padding).let { setPadding(it, it, it, it) }
        setBackgroundColor(ContextCompat.getColor(context, R.color.simple_livescore_card_background))
        inflate(context, R.layout.simple_livescore_card_view, this)
    }

    private val teamA = Team(R.id.simple_livescore_card_layout_team_a, R.id.simple_livescore_card_button_vote_team_a)
    private val teamB = Team(R.id.simple_livescore_card_layout_team_b, R.id.simple_livescore_card_button_vote_team_b)

    fun click(listener: View.OnClickListener) = apply {
        teamA.buttonVote.setOnClickListener(listener)
        teamB.buttonVote.setOnClickListener(listener)
    }

    fun teamAId(value: String?) = apply { teamA.id = value }
    fun teamAPhoto(value: String?) = apply { teamA.photo = value }
    fun teamAAbbreviation(value: String?) = apply { teamA.abbreviation = value }
    fun teamAScore(value: Int?) = apply { teamA.score = value }
    fun teamAPercentage(value: Int?) = apply { teamA.percentage = value }
    fun teamACount(value: Int?) = apply { teamA.count = value }
    fun teamAVoted(value: Boolean) = apply { teamA.voted = value }
    fun teamBId(value: String?) = apply { teamB.id = value }
    fun teamBPhoto(value: String?) = apply { teamB.photo = value }
    fun teamBAbbreviation(value: String?) = apply { teamB.abbreviation = value }
    fun teamBScore(value: Int?) = apply { teamB.score = value }
    fun teamBPercentage(value: Int?) = apply { teamB.percentage = value }
    fun teamBCount(value: Int?) = apply { teamB.count = value }
    fun teamBVoted(value: Boolean) = apply { teamB.voted = value }
    fun enableVote(value: Boolean?) = apply { enableVote = value }
    fun totalVote(value: Int?) = apply { totalVote = value }

    fun build() = apply {
        val showVotes = listOf(teamA.count, teamA.percentage, teamB.count, teamB.percentage, totalVote).any { it != null }
        teamA.bind(showVotes)
        teamB.bind(showVotes)
        findViewById<TextView>(R.id.simple_livescore_card_text_view_total).also { textView ->
            textView.text = resources.getQuantityString(R.plurals.simple_livescore_card_votes, totalVote ?: 0, totalVote ?: 0)
            if (showVotes) textView.visible() else textView.gone()
        }
    }
}
