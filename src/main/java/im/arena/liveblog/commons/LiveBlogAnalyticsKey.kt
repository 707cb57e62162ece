/*
 * Pairs each analytics constant with the text it sends: spaced phrases name events, while
 * camelCase or lowercase strings name parameters or reaction values.
 */
package im.arena.liveblog.commons

import androidx.annotation.Keep

@Keep
enum class LiveBlogAnalyticsKey(val value: String) {
    POLL_VOTED("Poll Voted"),
    TEAM_VOTED("Team Voted"),
    POST_REACTED("Post Reacted"),
    LOAD_MORE("Additional Posts Loaded"),
    POLL_VIEWED("Poll Viewed"),
    TEAM_ID("teamId"),
    OPTION("option"),
    POLL_ID("pollId"),
    POST_ID("postId"),
    REACTION("reaction"),
    PAGINATION("pagination"),
    CURRENT_DISPLAYING("currentDisplaying"),
    /**
     * An event name, although it sits among parameter keys.
     */
    INFO_TAB("Info Tab Viewed"),
    SPORT("sport"),
    CLAPS("claps"),
    THUMBS_UP("thumbs_up"),
    THUMBS_DOWN("thumbs_down"),
}
