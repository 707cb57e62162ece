package im.arena.liveblog.commons

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

// Triples the touch slop of the pager's inner RecyclerView via reflection, so a swipe needs a longer drag
fun ViewPager2.reduceDragSensitivity() {
    // The private fields are looked up by name, so if the library renames them getDeclaredField
    // throws NoSuchFieldException.
    val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
    recyclerViewField.isAccessible = true

    val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
    touchSlopField.isAccessible = true
    val recyclerView = recyclerViewField.get(this) as RecyclerView
    val touchSlop = touchSlopField.get(recyclerView) as Int
    // For example, a slop of 8 px becomes 24 px.
    touchSlopField.set(recyclerView, touchSlop * 3)
}

fun ViewPager2.previous() {
    setCurrentItem(currentItem - 1)
}

fun ViewPager2.next() {
    setCurrentItem(currentItem + 1)
}
