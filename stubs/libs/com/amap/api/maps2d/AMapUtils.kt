// Stand-in for AMap's distance helper: great-circle distance in metres.
package com.amap.api.maps2d

import com.amap.api.maps2d.model.LatLng
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object AMapUtils {
    @JvmStatic
    fun calculateLineDistance(a: LatLng, b: LatLng): Float {
        val p1 = Math.toRadians(a.latitude)
        val p2 = Math.toRadians(b.latitude)
        val h = sin((p2 - p1) / 2).pow(2) + cos(p1) * cos(p2) * sin(Math.toRadians(b.longitude - a.longitude) / 2).pow(2)
        return (2 * 6371000.0 * asin(sqrt(h))).toFloat()
    }
}
