package com.aldania.app.android.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

/** Status bar colour, icon mode and the room views leave for it under a translucent bar. */
object UIStatusBarHelper {
    fun getStatusbarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** Draws the activity under a transparent status bar. */
    fun translucent(activity: Activity) {
        activity.window.statusBarColor = Color.TRANSPARENT
        activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    fun setStatusbarBackground(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }

    /** Dark icons, for a light bar. */
    fun setStatusBarDarkMode(activity: Activity) = setLightBar(activity, true)

    /** Light icons, for a dark bar. */
    fun setStatusBarLightMode(activity: Activity) = setLightBar(activity, false)

    private fun setLightBar(activity: Activity, light: Boolean) {
        val decor = activity.window.decorView
        val flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decor.systemUiVisibility = if (light) decor.systemUiVisibility or flag else decor.systemUiVisibility and flag.inv()
    }

    /** Grows the view by the status bar height and pads its content below the bar. */
    fun setStatusBarPaddingAndHeight(view: View) {
        val height = getStatusbarHeight(view.context)
        view.layoutParams?.takeIf { it.height > 0 }?.let { it.height += height }
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /** Sets the view to [heightDp] (dp) plus the status bar, padded below the bar. */
    fun setStatusBarHeightWithPadding(view: View, heightDp: Int = -1) {
        if (heightDp > 0) view.layoutParams?.height = heightDp.dp
        setStatusBarPaddingAndHeight(view)
    }

    fun setViewForStatusBarMargin(view: View) {
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.topMargin += getStatusbarHeight(view.context) }
    }
}
