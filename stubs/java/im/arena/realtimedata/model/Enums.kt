// Replacement for the maker's real-time data enums, written for this project from their callers.
package im.arena.realtimedata.model

enum class OrderBy(val value: String) {
    NEWEST("desc"), OLDEST("asc");

    companion object {
        fun normalize(value: String?) = values().firstOrNull { it.value == value } ?: NEWEST
    }
}

enum class EventInfoStatus(val value: String? = null) {
    LIVE("live"), DONE("done"), UPCOMING("upcoming"), UNKNOWN;

    companion object {
        fun normalize(status: String?) = values().firstOrNull { it.value == status } ?: UNKNOWN
    }
}

enum class PlayerVote(val status: String? = null) {
    PLAYER_A("player1"), PLAYER_B("player2"), NONE;

    companion object {
        fun safeValueOf(status: String?) = values().firstOrNull { it.status == status } ?: NONE
    }
}

enum class PostsType(val type: Int) {
    BASIC_CARD(0), POLL_CARD(1), PREDICTION_CARD(2);

    companion object {
        fun normalize(posts: Posts) = when {
            posts.poll != null -> POLL_CARD
            posts.prediction != null -> PREDICTION_CARD
            else -> BASIC_CARD
        }
    }
}
