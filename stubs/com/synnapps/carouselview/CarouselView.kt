// Stand-in for com.synnapps:carouselview (not served by the registries): a ViewPager whose pages
// are built on demand by a ViewListener, as the app calls it.
package com.synnapps.carouselview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

fun interface ViewListener {
    fun setViewForPosition(position: Int): View
}

/**
 * Only a pager: unlike the library's CarouselView, which draws a page indicator under its pages,
 * this one shows no indicator.
 */
class CarouselView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val pager = ViewPager(context).also {
        it.id = View.generateViewId()
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
    private var viewListener: ViewListener? = null

    var pageCount: Int = 0
        set(value) {
            field = value
            pager.adapter = Adapter()
        }

    fun setViewListener(listener: ViewListener) {
        viewListener = listener
    }

    fun addOnPageChangeListener(listener: ViewPager.OnPageChangeListener) = pager.addOnPageChangeListener(listener)

    private inner class Adapter : PagerAdapter() {
        override fun getCount() = pageCount
        override fun isViewFromObject(view: View, item: Any) = view === item
        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            viewListener!!.setViewForPosition(position).also { container.addView(it) }
        override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
    }
}
