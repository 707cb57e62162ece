/*
 * Every click hook has an empty default body, so implementers override only the ones they need.
 */
package im.arena.liveblog.commons

import android.view.View

interface LiveBlogCallback {
    fun onItemClick(view: View?, position: Int) {}
    fun onPredictionItemClick(view: View?, position: Int) {}
    fun onLiveScoreItemClick(view: View?, position: Int) {}
    fun onItemClick(view: View?, positionParent: Int, positionChild: Int) {}
}
