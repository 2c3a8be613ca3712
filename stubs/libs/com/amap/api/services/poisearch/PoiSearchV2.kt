// Stand-in for the AMap POI search (server stand-in): answers from the stand-in's POI data, filtered by keyword
// (in name or address), type codes (a code ending in 00 covers its sub-types), city (name or adcode) and the
// bound's radius around its centre; nearest first when bounded; paged by pageNum (from 1) and pageSize.
package com.amap.api.services.poisearch

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItemV2

class PoiResultV2(val pois: ArrayList<PoiItemV2>)

class PoiSearchV2(private val context: Context, private val query: Query) {
    class Query(val keyword: String?, val types: String?, val city: String?) {
        var pageSize = 10
        var pageNum = 1
    }

    class SearchBound(val center: LatLonPoint, val radius: Int)

    var bound: SearchBound? = null

    fun searchPOI(): PoiResultV2 {
        val keyword = query.keyword.orEmpty().trim()
        val city = query.city.orEmpty()
        val types = query.types.orEmpty().split('|').filter { it.isNotBlank() }.map { it.trimEnd('0') }
        val b = bound
        val hits = PoiItemV2.all(context).filter { p ->
            (keyword.isEmpty() || p.title.contains(keyword, true) || p.snippet.contains(keyword, true)) &&
                (types.isEmpty() || types.any { p.typeCode.startsWith(it) }) &&
                (city.isEmpty() || p.cityName.startsWith(city) || p.adCode.startsWith(city)) &&
                (b == null || p.latLonPoint.distanceTo(b.center) <= b.radius)
        }.sortedBy { p -> b?.let { p.latLonPoint.distanceTo(it.center) } ?: 0f }
        return PoiResultV2(ArrayList(hits.drop((query.pageNum - 1).coerceAtLeast(0) * query.pageSize).take(query.pageSize)))
    }
}
