// Stand-in for the AMap 2D map model classes (renderer stand-in): LatLng, LatLngBounds, CameraPosition,
// MarkerOptions, BitmapDescriptor(Factory), VisibleRegion, as the app uses them.
package com.amap.api.maps2d.model

import android.graphics.Bitmap

class LatLng(val latitude: Double, val longitude: Double)

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    class Builder {
        private val points = ArrayList<LatLng>()
        fun include(point: LatLng) = apply { points.add(point) }
    }
}

class CameraPosition(val target: LatLng, val zoom: Float)

class VisibleRegion(val farLeft: LatLng)

class BitmapDescriptor(val bitmap: Bitmap?)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(bitmap: Bitmap?) = BitmapDescriptor(bitmap)
}

class MarkerOptions {
    @JvmField var point: LatLng? = null
    @JvmField var descriptor: BitmapDescriptor? = null
    @JvmField var z = 0f
    fun position(latLng: LatLng) = apply { point = latLng }
    fun icon(icon: BitmapDescriptor?) = apply { descriptor = icon }
    fun zIndex(zIndex: Float) = apply { z = zIndex }
    fun draggable(draggable: Boolean) = this
    /**
     * The title and snippet are dropped here, while the SDK keeps them for the marker's default
     * info window.
     */
    fun title(title: String?) = this
    fun snippet(snippet: String?) = this
}
