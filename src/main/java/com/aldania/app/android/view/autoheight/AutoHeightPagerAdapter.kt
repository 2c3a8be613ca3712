/*
 * Serves a fixed list of views as pages, with each view acting as its own page key.
 */
package com.aldania.app.android.view.autoheight

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * One page per given view.
 */
class AutoHeightPagerAdapter(private val views: List<View>) : PagerAdapter() {
    override fun getCount() = views.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position]
        (view.parent as? ViewGroup)?.removeView(view)
        // Detaching first matters because addView throws for a view that already has a parent.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
