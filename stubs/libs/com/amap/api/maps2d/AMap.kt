// Stand-in for the AMap 2D map controller (renderer stand-in): keeps the camera, markers, the open info window and
// UI settings; camera moves call onCameraChange at once and onCameraChangeFinish once the moves of a main-loop turn
// are done. Projection is Web Mercator (256 px tiles) centred on the camera target.
package com.amap.api.maps2d

import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.VisibleRegion
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sinh

class AMap internal constructor(internal val view: MapView) {
    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker?): View?
        fun getInfoContents(marker: Marker?): View?
    }

    fun interface OnMapClickListener {
        fun onMapClick(latLng: LatLng?)
    }

    fun interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker?)
    }

    interface OnCameraChangeListener {
        fun onCameraChange(cameraPosition: CameraPosition)
        fun onCameraChangeFinish(cameraPosition: CameraPosition)
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
    }

    var isMyLocationEnabled = false
    var mapType = MAP_TYPE_NORMAL
    val uiSettings = UiSettings()
    val projection = Projection(this)
    var cameraPosition = CameraPosition(LatLng(39.9087, 116.3975), 10f)
        private set
    val markers = ArrayList<Marker>()
    var infoMarker: Marker? = null
        private set
    internal var infoView: View? = null
    internal var mapClickListener: OnMapClickListener? = null
    private var adapter: InfoWindowAdapter? = null
    private var infoClickListener: OnInfoWindowClickListener? = null
    private var cameraListener: OnCameraChangeListener? = null
    private var finishPending = false

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) { this.adapter = adapter }
    fun setOnMapClickListener(listener: OnMapClickListener?) { mapClickListener = listener }
    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) { infoClickListener = listener }
    fun setOnCameraChangeListener(listener: OnCameraChangeListener?) { cameraListener = listener }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.move(this)
        cameraListener?.onCameraChange(cameraPosition)
        refresh()
        if (finishPending) return
        finishPending = true
        Handler(Looper.getMainLooper()).post {
            finishPending = false
            cameraListener?.onCameraChangeFinish(cameraPosition)
        }
    }

    fun addMarker(options: MarkerOptions): Marker = Marker(this, options).also {
        markers.add(it)
        refresh()
    }

    /** Opens the adapter's info window over [marker] (one at a time), or closes it for null. */
    fun showInfoWindow(marker: Marker?) {
        infoView?.let { view.removeView(it) }
        infoView = null
        infoMarker = marker
        // With no adapter, or an adapter that gives null from both methods, no window opens here,
        // while the SDK then shows its default window with the marker's title and snippet. The SDK
        // also wraps a getInfoContents view in its default frame, which this stub shows bare.
        val v = marker?.let { adapter?.getInfoWindow(it) ?: adapter?.getInfoContents(it) }
        if (v != null) {
            (v.parent as? ViewGroup)?.removeView(v)
            v.setOnClickListener { infoClickListener?.onInfoWindowClick(marker) }
            view.addView(v, FrameLayout.LayoutParams(-2, -2))
            infoView = v
        }
        refresh()
    }

    fun refresh() {
        view.requestLayout()
        view.invalidate()
    }
}

class UiSettings {
    var isZoomGesturesEnabled = true
    var isScaleControlsEnabled = false
    var isZoomControlsEnabled = true
    var isScrollGesturesEnabled = true
}

class Projection internal constructor(private val map: AMap) {
    /**
     * Only the far-left corner is filled here, while the SDK's visible region also gives the other
     * three corners and the bounds.
     */
    val visibleRegion get() = VisibleRegion(at(0.0, 0.0))

    fun fromScreenLocation(point: Point) = at(point.x.toDouble(), point.y.toDouble())

    fun toScreenLocation(latLng: LatLng): Point {
        val w = world()
        val p = mercator(latLng)
        val c = mercator(map.cameraPosition.target)
        return Point(((p[0] - c[0]) * w + map.view.width / 2.0).roundToInt(), ((p[1] - c[1]) * w + map.view.height / 2.0).roundToInt())
    }

    internal fun at(x: Double, y: Double): LatLng {
        val w = world()
        val c = mercator(map.cameraPosition.target)
        val mx = c[0] + (x - map.view.width / 2.0) / w
        val my = c[1] + (y - map.view.height / 2.0) / w
        return LatLng(Math.toDegrees(atan(sinh(PI * (1 - 2 * my)))), mx * 360 - 180)
    }

    private fun world() = 256.0 * 2.0.pow(map.cameraPosition.zoom.toDouble())

    private fun mercator(l: LatLng): DoubleArray {
        val s = sin(Math.toRadians(l.latitude))
        return doubleArrayOf((l.longitude + 180) / 360, 0.5 - ln((1 + s) / (1 - s)) / (4 * PI))
    }
}
