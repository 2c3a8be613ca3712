// Stand-in for the AMap location client (device stand-in): the position is the setting app.location.lat /
// app.location.lng (JVM system properties, default the centre of Beijing); province, city and address come from
// the nearest POI of the stand-in's data (res/raw/amap_pois.txt). Fixes reach the listener on the main thread,
// once or every interval; without a location permission the fix has errorCode 12.
package com.amap.api.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItemV2

class AMapLocationClient(private val context: Context) {
    private var option = AMapLocationClientOption()
    private var listener: AMapLocationListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            // The next fix is queued first, so a stopLocation() from the listener cancels it.
            if (!option.isOnceLocation) handler.postDelayed(this, option.interval)
            listener?.onLocationChanged(locate())
        }
    }

    fun setLocationOption(option: AMapLocationClientOption?) {
        this.option = option ?: AMapLocationClientOption()
    }

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun startLocation() {
        handler.removeCallbacks(tick)
        handler.post(tick)
    }

    fun stopLocation() {
        handler.removeCallbacks(tick)
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    private fun locate(): AMapLocation {
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return AMapLocation(0.0, 0.0, 12, null, null, null, null)
        val here = LatLonPoint(
            System.getProperty("app.location.lat", "39.9087").toDouble(),
            System.getProperty("app.location.lng", "116.3975").toDouble()
        )
        val near = if (option.isNeedAddress) PoiItemV2.all(context).minByOrNull { it.latLonPoint.distanceTo(here) } else null
        return AMapLocation(here.latitude, here.longitude, 0, near?.provinceName, near?.cityName,
            near?.let { "中国" }, near?.let { it.adName + it.snippet }, near?.adName)
    }
}
