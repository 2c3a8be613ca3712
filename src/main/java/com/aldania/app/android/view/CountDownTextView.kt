/*
 * startCountDown saves the text, sets 60 seconds left and disables the view. A main-looper
 * runnable then shows the seconds left once a second and, when none remain, restores the text and
 * re-enables the view. setEnabled refuses true while seconds remain.
 */
package com.aldania.app.android.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Send-code button: startCountDown disables it for 60 s and shows the seconds left, then restores it.
 */
class CountDownTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private val handler = Handler(Looper.getMainLooper())
    private var left = 0
    private var normalText: CharSequence? = null

    private val tick = object : Runnable {
        override fun run() {
            // The run that shows 1 sets left to 0, so the next run, 60 s after the start, restores
            // the view.
            if (left <= 0) {
                text = normalText
                isEnabled = true
                return
            }
            text = "${left}秒后重新获取"
            left--
            handler.postDelayed(this, 1000)
        }
    }

    fun startCountDown() {
        // Ignored while a countdown runs, so repeated taps do not restart it.
        if (left > 0) return
        normalText = text
        left = 60
        isEnabled = false
        tick.run()
    }

    /** Stays disabled while counting down. */
    override fun setEnabled(enabled: Boolean) = super.setEnabled(enabled && left <= 0)

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}
