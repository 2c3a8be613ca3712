// Stand-in for the AMap 2D MapView (renderer stand-in): a plain view that draws the markers at their projected
// points, holds the open info window as a child above its marker, scrolls the camera on drag (when scroll gestures
// are on) and reports a tap as a map click.
package com.amap.api.maps2d

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.hypot

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val map = AMap(this)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var lastX = 0f
    private var lastY = 0f
    private var dragged = false
    private var tap: Point? = null

    init {
        setWillNotDraw(false)
        setBackgroundColor(0xFFF2EFE9.toInt())
    }

    /**
     * These lifecycle calls do nothing here, while the SDK's MapView needs them to create, resume,
     * pause and release its map.
     */
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onResume() {}
    fun onPause() {}
    fun onDestroy() {}

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val v = map.infoView ?: return
        val m = map.infoMarker ?: return
        val p = map.projection.toScreenLocation(m.position)
        v.x = p.x - v.measuredWidth / 2f
        v.y = p.y - v.measuredHeight - (m.options.descriptor?.bitmap?.height ?: 0).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        map.markers.filter { it.isVisible }.sortedBy { it.options.z }.forEach {
            val p = map.projection.toScreenLocation(it.position)
            val b = it.options.descriptor?.bitmap
            if (b != null) canvas.drawBitmap(b, p.x - b.width / 2f, p.y - b.height.toFloat(), null)
            else canvas.drawCircle(p.x.toFloat(), p.y.toFloat(), 12f, paint)
        }
    }

    /**
     * Only one-finger drag and tap are handled here, with no pinch zoom and no zoom controls. A
     * tap on a marker still goes to the map click listener, unlike the SDK.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> { lastX = e.x; lastY = e.y; dragged = false }
            MotionEvent.ACTION_MOVE -> if (map.uiSettings.isScrollGesturesEnabled && (dragged || hypot(e.x - lastX, e.y - lastY) > slop)) {
                map.moveCamera(CameraUpdateFactory.scrollBy(lastX - e.x, lastY - e.y))
                lastX = e.x; lastY = e.y; dragged = true
            }
            MotionEvent.ACTION_UP -> if (!dragged) {
                tap = Point(e.x.toInt(), e.y.toInt())
                performClick()
            }
        }
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        map.mapClickListener?.onMapClick(map.projection.fromScreenLocation(tap ?: Point(width / 2, height / 2)))
        tap = null
        return true
    }
}
