// Stand-in for the AMap geocoder (server stand-in): a place name (province, city, district or POI name, a prefix
// is enough) resolves to the centre of the stand-in's POIs that carry it, optionally within a city.
package com.amap.api.services.geocoder

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItemV2

class GeocodeQuery(val locationName: String?, val city: String?)

class GeocodeAddress(val latLonPoint: LatLonPoint)

class GeocodeSearch(private val context: Context) {
    fun getFromLocationName(query: GeocodeQuery): List<GeocodeAddress> {
        val name = query.locationName.orEmpty()
        val city = query.city.orEmpty()
        if (name.isEmpty()) return emptyList()
        val hits = PoiItemV2.all(context).filter { p ->
            (city.isEmpty() || p.cityName.startsWith(city)) &&
                listOf(p.provinceName, p.cityName, p.adName, p.title).any { it.startsWith(name) }
        }
        if (hits.isEmpty()) return emptyList()
        return listOf(GeocodeAddress(LatLonPoint(hits.map { it.latLonPoint.latitude }.average(), hits.map { it.latLonPoint.longitude }.average())))
    }
}
