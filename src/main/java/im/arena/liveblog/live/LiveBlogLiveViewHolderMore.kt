/*
 * Footer row of the live blog list that shows either a progress bar, while a page is loading, or a
 * button. The button reads "more" when the list is paginated and "see all" otherwise. A button
 * click is passed to `LiveBlogCallback` with the row's adapter position.
 */
package im.arena.liveblog.live

import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import im.arena.commons.gone
import im.arena.commons.visible
import im.arena.liveblog.R
import im.arena.liveblog.commons.LiveBlogCallback

class LiveBlogLiveViewHolderMore(itemView: View, private val liveBlogCallback: LiveBlogCallback?): RecyclerView.ViewHolder(itemView),
    View.OnClickListener {

    private val buttonMore: AppCompatButton
    private val progress: ProgressBar

    init {
        buttonMore = itemView.findViewById<AppCompatButton>(R.id.live_blog_live_view_holder_more_button_more).also {
            it.setOnClickListener(this)
        }

        progress = itemView.findViewById(R.id.live_blog_live_view_holder_more_progress)
    }

    /**
     * Exactly one of the two views is visible after each call: `isPaging` true shows only the
     * progress bar, and false hides it and sets the button label from `paginated` before showing
     * the button.
     */
    fun bind(isPaging: Boolean, paginated: Boolean) {

        if(isPaging) {
            buttonMore.gone()
            progress.visible()
        } else {
            progress.gone()
            buttonMore.setText(if (paginated)
                R.string.live_blog_view_holder_more_text_view_more
            else
                R.string.live_blog_view_holder_more_text_view_see_all)

            buttonMore.visible()
        }
    }

    /**
     * The holder is registered only on `buttonMore`, and the `when` forwards only that id, so any
     * other view would be ignored.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.live_blog_live_view_holder_more_button_more -> liveBlogCallback?.onItemClick(v, bindingAdapterPosition)
        }
    }
}
