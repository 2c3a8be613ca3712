/*
 * Draws an open arc whose sweep is the stored progress, clamped to 0..100, times 3.6 degrees.
 */
package com.aldania.app.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Ring that fills clockwise with the progress (0-100).
 */
class CircleProgressView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var progress = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
        color = Color.WHITE
    }

    fun setProgress(progress: Int) {
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Insetting by half the stroke keeps the ring inside the view's bounds.
        val inset = paint.strokeWidth / 2
        // The arc starts at -90 degrees, the top; a progress of 50 gives a 180 degree half ring.
        canvas.drawArc(RectF(inset, inset, width - inset, height - inset), -90f, progress * 3.6f, false, paint)
    }
}
