/*
 * Installs a global layout listener that resizes the activity's content child to the visible
 * window area each time the visible bottom edge moves.
 */
package com.aldania.app.android.util

import android.app.Activity
import android.graphics.Rect
import android.view.ViewGroup

/** Under a translucent status bar adjustResize does nothing: shrink the content above the soft keyboard instead. */
object AndroidBug5497Workaround {
    fun assistActivity(activity: Activity) {
        val child = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) ?: return
        var previous = 0
        child.viewTreeObserver.addOnGlobalLayoutListener {
            val usable = Rect().also { child.getWindowVisibleDisplayFrame(it) }.bottom
            if (usable != previous) {
                val full = child.rootView.height
                // A hidden part larger than a quarter of the root counts as the keyboard. With a
                // 2000 px root and a visible bottom of 1200, 800 > 500, so the height becomes
                // 1200. At a visible bottom of 1950 the height goes back to match-parent.
                child.layoutParams.height = if (full - usable > full / 4) usable else ViewGroup.LayoutParams.MATCH_PARENT
                child.requestLayout()
                previous = usable
            }
        }
    }
}
