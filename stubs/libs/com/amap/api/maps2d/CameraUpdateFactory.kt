// Stand-in for AMap's camera updates (renderer stand-in): jump to a point and zoom, or scroll by screen pixels.
package com.amap.api.maps2d

import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng

class CameraUpdate internal constructor(internal val move: (AMap) -> CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { CameraPosition(latLng, zoom) }

    @JvmStatic
    fun scrollBy(xPixel: Float, yPixel: Float) = CameraUpdate {
        CameraPosition(it.projection.at(it.view.width / 2.0 + xPixel, it.view.height / 2.0 + yPixel), it.cameraPosition.zoom)
    }
}
