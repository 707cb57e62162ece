/*
 * Names the failure kinds: voting, cache loading, and streaming posts or scores.
 */
package im.arena.liveblog.commons

import androidx.annotation.Keep

@Keep
enum class LiveBlogState {
    ERROR_VOTE_PREDICTION, ERROR_VOTE_TEAM, ERROR_LOAD_CACHE, ERROR_STREAMING_POSTS, ERROR_POLL_VOTE, ERROR_STREAMING_LIVE_SCORE
}
