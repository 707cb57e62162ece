package im.arena.liveblog

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import im.arena.liveblog.info.LiveBlogInfoFragment
import im.arena.liveblog.live.LiveBlogLiveFragment
import im.arena.realtimedata.model.Cached

/**
 * @param fragmentActivity - the host activity
 * @param cached - [Cached] object with EventInfo, allowing us to check/decide whether Info tab needs to be shown
 */
class LiveBlogTabsAdapter(fragmentActivity: FragmentActivity, cached: Cached?) :
    FragmentStateAdapter(fragmentActivity) {
    // Each tab's name resource and how its host fragment is made
    private val tabList: List<Pair<Int, () -> Fragment>>

    init {
        val eventInfo = cached?.eventInfo
        // The Info tab appears only when cached event info exists and its infoTab flag is set. A
        // null cached or null eventInfo leaves only the Live tab.
        tabList = if (eventInfo != null && eventInfo.infoTab) {
            listOf(
                R.string.live_blog_tab_live to LiveBlogLiveFragment::newInstance,
                R.string.live_blog_tab_info to LiveBlogInfoFragment::newInstance
            )
        } else {
            listOf(
                R.string.live_blog_tab_live to LiveBlogLiveFragment::newInstance
            )
        }
    }

    override fun getItemCount(): Int = tabList.size

    /**
     * Each call makes a new fragment, as the pager asks again once it has removed the old one.
     */
    override fun createFragment(position: Int): Fragment = tabList[position].second()

    val tabConfigurationStrategy: TabLayoutMediator.TabConfigurationStrategy =
        TabLayoutMediator.TabConfigurationStrategy { tab: TabLayout.Tab, position: Int ->
            tab.text = tab.view.context.getString(tabList[position].first)
        }
}
