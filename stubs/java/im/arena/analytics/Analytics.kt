// Replacement for the maker's analytics library, written for this project from its callers.
// The analytics service is outside code: this stand-in keeps each tracked event and logs it.
package im.arena.analytics

import android.content.Context
import android.util.Log
import im.arena.commons.LogLevel
import java.util.UUID

enum class Environment { PRODUCTION, DEVELOPMENT }

class Analytics private constructor() {

    private val tracked = mutableListOf<Pair<String, Map<String, Any?>>>()

    /** Every tracked event with its properties, in order. */
    val events: List<Pair<String, Map<String, Any?>>>
        get() = synchronized(tracked) { tracked.toList() }

    fun track(event: String, properties: Map<String, Any?>) {
        synchronized(tracked) { tracked.add(event to properties.toMap()) }
        if (logLevel == LogLevel.DEBUG) Log.d(TAG, "[$environment/$writeKey] $event $properties")
    }

    companion object {
        private const val TAG = "Analytics"
        private const val PREFERENCES = "analytics"
        private const val KEY_USER_ID = "userId"
        private val instance = Analytics()
        private var environment = Environment.PRODUCTION
        private var logLevel = LogLevel.NONE
        private var writeKey = ""
        private var userId: String? = null

        fun environment(environment: Environment): Companion {
            this.environment = environment
            return this
        }

        fun logLevel(logLevel: LogLevel): Companion {
            this.logLevel = logLevel
            return this
        }

        /** Keeps the write key and reads (or stores) this install's anonymous id. */
        @Synchronized
        fun configure(context: Context, writeKey: String) {
            this.writeKey = writeKey
            val preferences = context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            userId = preferences.getString(KEY_USER_ID, null) ?: userId().also {
                preferences.edit().putString(KEY_USER_ID, it).apply()
            }
        }

        @Synchronized
        fun userId(): String = userId ?: UUID.randomUUID().toString().also { userId = it }

        fun instance(): Analytics = instance
    }
}
