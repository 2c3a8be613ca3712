/*
 * Drives a fixed, non-interactive AMap 2D map showing one order's progress. setData places either
 * a rider marker (types 1 and 2) or a shop marker (any other type), keeps at most one of the two
 * on the map, and centres the camera on it with a vertical offset. The class is also the map's
 * info-window adapter, so each marker's object tag picks the shop or rider info view. setData
 * writes status text into those cached views. The constructor itself calls onCreate on the
 * MapView, so the MapView must exist before this object is built.
 */
package com.aldania.app.android.manager

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.aldania.app.android.R
import com.aldania.app.android.activity.product.OrderDetailActivity
import com.aldania.app.android.entity.DeliveryInfo
import com.aldania.app.android.util.Common

class MapUtil(private val mapView: MapView,
              private val layoutInflater: LayoutInflater) : AMap.InfoWindowAdapter
{
    // Rider marker; set only by a setData call with type 1 or 2, and removed by any call with
    // another type.
    private var deliveryGpsMarker: Marker? = null
    // Shop marker; set only by a setData call whose type is neither 1 nor 2, and removed when type
    // 1 or 2 arrives.
    private var shopLocationGpsMarker: Marker? = null
    // Inflated once on first use and returned for every shop info window, so text set on its
    // children stays until overwritten.
    private val shopInfoView: View by lazy { layoutInflater.inflate(R.layout.dialog_map_shop_info_dialog_home, null) }
    // Single cached rider info view; its distance, time and label fields are filled in by setData.
    private val deliverInfoView: View by lazy { layoutInflater.inflate(R.layout.dialog_map_deliver_info_dialog_home, null) }
    private val shopStatusTxt: TextView by lazy { shopInfoView.findViewById<TextView>(R.id.infoStatusTxt) }
    private val forTargetLableText: TextView by lazy { deliverInfoView.findViewById<TextView>(R.id.forTargetLableText) }
    private val deliverDistanceTxt: TextView by lazy { deliverInfoView.findViewById<TextView>(R.id.distanceTxt) }
    private val deliverTimeTxt: TextView by lazy { deliverInfoView.findViewById<TextView>(R.id.timeTxt) }
    // Assigned in init from the MapView, and every camera and marker call below goes through it.
    private var aMap: AMap
    init
    {
        // onCreate gets null, so no saved map state is restored; the map instance is read only
        // after this call.
        mapView.onCreate(null)
        aMap = mapView.map
        aMap.isMyLocationEnabled = false
        aMap.setInfoWindowAdapter(this)
        aMap.mapType = AMap.MAP_TYPE_NORMAL

        // With all gestures off, the camera moves only through moveMapCamera, and touches reach
        // only the click listener set in setData.
        aMap.uiSettings.apply {
            isZoomGesturesEnabled = false
            isScaleControlsEnabled = false
            isZoomControlsEnabled = false
            isScrollGesturesEnabled = false
        }
    }
    fun setData(deliveryInfo: DeliveryInfo, statusTextView: TextView)
    {
        // Replaced on each call, so a tap on the map opens the order detail for the most recently
        // passed id.
        aMap.setOnMapClickListener {
            OrderDetailActivity.start(mapView.context, deliveryInfo.id)
        }
        // Types 1 and 2 show the rider position and distance; the label reads "to the shop" for 1
        // and "to you" for 2.
        if (deliveryInfo.type == 1 || deliveryInfo.type == 2)
        {
            statusTextView.text = if (deliveryInfo.type == 1) "骑手正在赶往商家" else "骑手正在送货中"
            forTargetLableText.text = if (deliveryInfo.type == 1) "距商家" else "距您"
            deliverDistanceTxt.text = Common.parseEmpty(deliveryInfo.distance)
            deliverTimeTxt.text = Common.parseEmpty(deliveryInfo.duration)
            val latitude = Common.parseDouble(deliveryInfo.latitude)
            val longitude = Common.parseDouble(deliveryInfo.longitude)
            moveMapCamera(latitude, longitude)
            /*骑手位置*/
            if (shopLocationGpsMarker != null)
            {
                shopLocationGpsMarker?.remove()
                shopLocationGpsMarker = null
            }
            // Created once with its icon and tag; later calls only move it, and the info window is
            // opened only at creation.
            if (deliveryGpsMarker == null)
            {
                //  放置GPS定位标记
                deliveryGpsMarker = aMap.addMarker(
                    MarkerOptions()
                        .position(LatLng(latitude, longitude))
                        .icon(
                            BitmapDescriptorFactory.fromBitmap(
                                BitmapFactory.decodeResource(
                                    mapView.resources,
                                    R.mipmap.ic_order_detail_map_peisong_icon
                                )
                            )
                        )
                        .draggable(true)
                        .title("配送员位置")
                        .snippet("GPS定位")
                )
                // Tag read by getInfoWindow; any tag other than "shop" gets the rider view.
                deliveryGpsMarker?.`object` = "delivery"
                deliveryGpsMarker?.position = LatLng(latitude, longitude)
                deliveryGpsMarker?.showInfoWindow()
                mapView.invalidate()
            }
            else
                deliveryGpsMarker?.position = LatLng(latitude, longitude)
        } else {
            // Covers type 0 and every value other than 1 and 2; here the coordinates are taken as
            // the shop position.
            val latitude = Common.parseDouble(deliveryInfo.latitude)
            val longitude = Common.parseDouble(deliveryInfo.longitude)
            /*骑手位置*/
            if (deliveryGpsMarker != null)
            {
                deliveryGpsMarker?.remove()
                deliveryGpsMarker = null
            }
            /*商铺位置*/
            moveMapCamera(latitude, longitude)
            if (shopLocationGpsMarker == null)
            {
                //  放置GPS定位标记
                shopLocationGpsMarker = aMap.addMarker(
                    MarkerOptions()
                        .position(LatLng(latitude, longitude))
                        .icon(
                            BitmapDescriptorFactory.fromBitmap(
                                BitmapFactory.decodeResource(
                                    mapView.resources,
                                    R.mipmap.ic_order_detail_map_jianhuo_icon
                                )
                            )
                        )
                        .draggable(true)
                        .title("店铺位置")
                        .snippet("GPS定位")
                )
                shopLocationGpsMarker?.`object` = "shop"
                shopLocationGpsMarker?.position = LatLng(latitude, longitude)
                shopLocationGpsMarker?.showInfoWindow()
                mapView.invalidate()
            }
            else
                shopLocationGpsMarker?.position = LatLng(latitude, longitude)
            // Type 0 shows the picking text; any other type in this branch shows the
            // waiting-for-rider text. The same text goes to the outside status view and to the
            // shop info view.
            statusTextView.text = if (deliveryInfo.type == 0) "商家正在拣货中" else "等待骑手接单中"
            shopStatusTxt.text = if (deliveryInfo.type == 0) "商家正在拣货中" else "等待骑手接单中"
        }
    }
    /**
     * 移动地图镜头
     * @param latitude Double
     * @param longitude Double
     */
    private fun moveMapCamera(latitude: Double, longitude: Double)
    {
        // First centres on the point at zoom 14, then shifts the view by a third of its height.
        // For a height of 900 px this is scrollBy(0, -300), so the point ends up 300 px below the
        // centre.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), 14f))
        // A height of 0 means the view is not laid out yet, so the offset is posted to run after
        // layout, when the real height is known.
        if (mapView.height == 0)
            mapView.post {
                aMap.moveCamera(CameraUpdateFactory.scrollBy(0f, -mapView.height.div(3f))) // 偏移地图
            }
        else
            aMap.moveCamera(CameraUpdateFactory.scrollBy(0f, -mapView.height.div(3f))) // 偏移地图
    }
    override fun getInfoWindow(marker: Marker?): View
    {
        // Picks the view by the marker's object tag. A null marker, or any tag other than the
        // string "shop", falls back to the rider view.
        val markerTag = if (marker == null) null else marker.`object`
        return if (markerTag is String && "shop" == markerTag)
        {
            shopInfoView
        }else
        {
            deliverInfoView
        }
    }
    // Because getInfoWindow always returns a view, returning null here leaves the whole window to
    // it.
    override fun getInfoContents(marker: Marker?): View?
    {
        return null
    }
}
