// Stand-in for the AMap search SDK's point and POI classes (server stand-in): the POIs are read once from the
// stand-in's data file res/raw/amap_pois.txt (tab-separated, one POI a line).
package com.amap.api.services.core

import android.content.Context
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng

class LatLonPoint(val latitude: Double, val longitude: Double) {
    internal fun distanceTo(o: LatLonPoint) =
        AMapUtils.calculateLineDistance(LatLng(latitude, longitude), LatLng(o.latitude, o.longitude))
}

class PoiItemV2 internal constructor(
    val title: String,
    val snippet: String,
    val latLonPoint: LatLonPoint,
    val provinceName: String,
    val cityName: String,
    val adName: String,
    internal val adCode: String,
    internal val typeCode: String
) {
    internal companion object {
        private var pois: List<PoiItemV2>? = null

        fun all(context: Context): List<PoiItemV2> = pois ?: context.resources.run {
            openRawResource(getIdentifier("amap_pois", "raw", context.packageName)).bufferedReader(Charsets.UTF_8).readLines()
        }.filter { it.isNotBlank() && !it.startsWith("#") }.map {
            val f = it.split('\t')
            PoiItemV2(f[0], f[1], LatLonPoint(f[2].toDouble(), f[3].toDouble()), f[4], f[5], f[6], f[7], f[8])
        }.also { pois = it }
    }
}
