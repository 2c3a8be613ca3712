/*
 * Draws the image, then optionally a translucent black layer over the whole view and a centred
 * percent label on top; each setter stores its flag or value and invalidates to redraw.
 */
package com.aldania.app.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ImageView

/**
 * Frame of a chat photo; while uploading it darkens and shows the percent sent.
 */
class BubbleImageView(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    private var percent = 0
    private var progressVisible = false
    private var shadow = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        // Scaled density follows the user's font size setting.
        textSize = 14 * resources.displayMetrics.scaledDensity
    }

    fun setPercent(percent: Int) {
        this.percent = percent
        invalidate()
    }

    fun setProgressVisible(visible: Boolean) {
        progressVisible = visible
        invalidate()
    }

    fun showShadow(show: Boolean) {
        shadow = show
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (shadow) {
            paint.color = 0x66000000
            // Drawn after super so the layer covers the image, and before the text so the label
            // stays bright.
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        }
        if (progressVisible) {
            paint.color = Color.WHITE
            // The y value is the text baseline, so the label sits just above the centre line.
            canvas.drawText("$percent%", width / 2f, height / 2f, paint)
        }
    }
}
