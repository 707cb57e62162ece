// Replacement for the maker's profile-photo library, written for this project from its callers.
package im.arena.profile

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import im.arena.commons.load

/** A player's round photo; with no network here it shows the placeholder. */
class Profile(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private var photo: String? = null

    init {
        setImageDrawable(ContextCompat.getDrawable(context, R.drawable.profile_shape_placeholder))
    }

    fun photo(photo: String?) = apply { this.photo = photo }

    fun build() = apply { load(photo, ContextCompat.getDrawable(context, R.drawable.profile_shape_placeholder)) }
}
