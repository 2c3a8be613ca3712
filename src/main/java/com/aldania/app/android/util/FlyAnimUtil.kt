/*
 * Setters store the source view, target view and image. playAnimation then moves a 16 dp ImageView
 * across the decor view and removes it when it arrives.
 */
package com.aldania.app.android.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

/** Flies a small image from one view to another over the activity's window. */
class FlyAnimUtil(private val context: Context) {
    private var fromView: View? = null
    private var toView: View? = null
    private var drawableId = 0

    fun setFromView(view: View) = apply { fromView = view }

    fun setToView(view: View) = apply { toView = view }

    fun setDrawableId(id: Int) = apply { drawableId = id }

    fun playAnimation(onEnd: (() -> Unit)?) {
        // Returns without animating, and without calling onEnd, if the context is not an Activity
        // or either view is unset.
        val root = (context as? Activity)?.window?.decorView as? ViewGroup ?: return
        val from = fromView ?: return
        val to = toView ?: return
        val start = IntArray(2).also { from.getLocationInWindow(it) }
        val end = IntArray(2).also { to.getLocationInWindow(it) }
        val size = 16.dp
        val ball = ImageView(context).apply {
            setImageResource(drawableId)
            // Centres the ball on the view. A 100 px wide view at x 40 with a 48 px ball gives x =
            // 40 + 26 = 66.
            x = start[0] + (from.width - size) / 2f
            y = start[1] + (from.height - size) / 2f
        }
        root.addView(ball, size, size)
        ball.animate().x(end[0] + (to.width - size) / 2f).y(end[1] + (to.height - size) / 2f).setDuration(500)
            .withEndAction {
                root.removeView(ball)
                onEnd?.invoke()
            }.start()
    }
}
