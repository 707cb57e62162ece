// Replacement for the maker's real-time data client, written for this project from its callers; it talks
// to the in-memory RealTimeServer.
package im.arena.realtimedata

import android.content.Context
import android.util.Log
import im.arena.commons.LogLevel

enum class Environment { PRODUCTION, DEVELOPMENT }

class RealTimeData private constructor() {
    val cachedRepository = CachedRepository()
    val voteRepository = VoteRepository()
    val playByPlay = PlayByPlay()
    val reactionsRepository = ReactionsRepository()
    val liveScoreRepository = LiveScoreRepository()

    companion object {
        private val instance = RealTimeData()
        private var logLevel = LogLevel.NONE

        fun logLevel(logLevel: LogLevel): Companion = apply { this.logLevel = logLevel }

        fun configure(context: Context, environment: Environment) = log("configured for $environment")

        fun instance() = instance

        internal fun log(message: String) {
            if (logLevel == LogLevel.DEBUG) Log.d("RealTimeData", message)
        }
    }
}
