/*
 * Runs a map screen for picking an address and returns the chosen point of interest as an
 * AddressDto in the activity result under "info". It locates the device, lists nearby POIs through
 * PoiRefreshDelegate and moves the camera when the user picks a city. Finishing a camera move,
 * editing the search text or getting a location fix triggers a list refresh. The delegate reads
 * currentLocation, showLocation, aMap, mAdapter and boundsBuilder from here and writes back the
 * selected row, the markers and loadPoiDisposable. A preset address from the arguments preselects
 * the matching row and centers the map on it instead of on the device fix.
 */
package com.aldania.app.android.activity.main

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode
import com.amap.api.location.AMapLocationClientOption.AMapLocationProtocol
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.LatLngBounds
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItemV2
import com.amap.api.services.geocoder.GeocodeAddress
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeSearch
import com.github.gzuliyujiang.wheelpicker.AddressPicker
import com.hjq.permissions.XXPermissions
import com.hjq.toast.Toaster
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldania.app.android.R
import com.aldania.app.android.adapter.SearchAddressAdapter
import com.aldania.app.android.adapter.SearchAttachAddressAdapter
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.dialog.MessageInfoDialog
import com.aldania.app.android.entity.AddressDto
import com.aldania.app.android.util.AndroidBug5497Workaround
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.RxThreadUtils
import com.aldania.app.android.util.messenger.ActivityMessenger
import com.aldania.app.android.util.safeGet
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.textChange
import com.xw.repo.XEditText

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Acts as its own info window adapter, so every marker's info window is the single shared
 * infoView.
 */
@Suppress("UNCHECKED_CAST")
@SuppressLint("MissingPermission")
class SearchAddressActivity : BaseActivity(), AMap.InfoWindowAdapter {
    companion object {
        /**
         * The preset is sent only when it is non-null. The action runs only if the result carries
         * an AddressDto under "info", so a cancelled screen leaves it uncalled.
         */
        fun start(context: Activity, location: AddressDto?=null, action: (AddressDto) -> Unit) {
            val intent = Intent(context, SearchAddressActivity::class.java)
            if(location!=null) intent.putExtra("info", location)
            ActivityMessenger.startActivityForResult(context, intent) {
                (it?.getSerializableExtra("info") as? AddressDto)
                    ?.let {
                        action.invoke(it)
                    }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_search_address

    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val mapView by lazy{ findViewById<MapView>(R.id.mapView) }
    internal val searchEt by lazy { findViewById<XEditText>(R.id.searchEt) }
    private val cityBtn by lazy { findViewById<LinearLayout>(R.id.cityBtn) }
    private val cityText by lazy { findViewById<TextView>(R.id.cityText) }
    private val ivCenterLocation by lazy { findViewById<View>(R.id.iv_center_location) }
    private val smartRefreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout) }
    private val ivLocation by lazy { findViewById<ImageView>(R.id.iv_location) }


    /**
     * The view is inflated once and reused for every info window; only its title text changes.
     */
    private val infoView by lazy { layoutInflater.inflate(R.layout.dialog_map_info_window, null) }
    private val resultNameTxt by lazy { infoView.findViewById<TextView>(R.id.resultNameTxt) }
    private val refreshLayoutDelegate by lazy { PoiRefreshDelegate(this) }

    /**
     * This is the center used to bound the next POI search. It is set by the location fix, the
     * preset or each finished camera move. While it is null, the search has no bound.
     */
    internal var currentLocation: LatLonPoint? = null
    /**
     * When present, this object is reused and changed in place as the returned result.
     */
    internal var showLocation: AddressDto?=null
    /**
     * Shared by moveMapCamera and the city picker so that programmatic moves keep the user's last
     * zoom.
     */
    internal var zoom = 14f

    override fun initView(savedInstanceState: Bundle?){
        AndroidBug5497Workaround.assistActivity(this)

        // The saved state is forwarded to MapView before its map is read below.
        mapView.onCreate(savedInstanceState)

        setActivityTitle("选择地址")

        refreshLayoutDelegate.init(smartRefreshLayout, recyclerView, false, false)


        aMap = mapView.map

        aMap.uiSettings.apply {
            isScaleControlsEnabled = true
            isZoomControlsEnabled = false
            isScrollGesturesEnabled = true
        }
        aMap.isMyLocationEnabled = true
        aMap.setInfoWindowAdapter(this)

        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = SearchAddressAdapter()
        recyclerView.adapter = mAdapter

        // Tapping a row ends the screen at once with that POI. The camera and blue marker are
        // moved first, and then the result is set and the activity finishes.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.getItem(position)
                ?.let {
                    mAdapter.selectPosition = position
                    val latLng = it.latLonPoint
                    //location
                    moveMapCamera(
                        latLng.latitude,
                        latLng.longitude
                    )
                    refreshLocationMark(latLng.latitude, latLng.longitude)

                    //result
                    val intent = Intent()
                    // Reusing the preset keeps any of its fields not overwritten here. The
                    // coordinates are stored as strings.
                    val result = (showLocation ?: AddressDto()).apply {
                        longitude = it.latLonPoint.longitude.toString()
                        latitude = it.latLonPoint.latitude.toString()
                        province = it.provinceName
                        city = it.cityName
                        county = it.adName
                        address = it.title
                    }
                    intent.putExtra("info", result)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
        }

        cityBtn.onClick {
            addressPicker.show()
        }

        aMap.setOnCameraChangeListener(object: AMap.OnCameraChangeListener{
            override fun onCameraChange(cameraPosition: CameraPosition) {}

            override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
                // center of the map area left visible above the list
                val screenPoint = Point(
                    mapView.width / 2,
                    (mapView.height - smartRefreshLayout.height) / 2
                )
                // The screen point is the center of the strip above the list. For example, a 1000
                // px map with a 600 px list gives y = (1000-600)/2 = 200.
                val latLng = aMap.projection.fromScreenLocation(screenPoint)
                currentLocation = LatLonPoint(latLng.latitude, latLng.longitude)

                zoom = cameraPosition.zoom
                // The red list-selection marker is hidden whenever the camera settles.
                mSelectByListMarker?.isVisible = false

                refreshLayoutDelegate.requestRefresh()
                // Bounces the center pin up 80 px and back over 800 ms.
                mTransAnimator.start()
            }
        })

        // The running search is disposed first so results for older text cannot arrive after the
        // new refresh starts.
        searchEt.textChange {
            dispoableSearch()
            refreshLayoutDelegate.requestRefresh()
        }
        // Without a fix yet, this starts locating. With a fix, it recenters on the fix as a click,
        // which overrides a preset location.
        ivLocation.onClick {
            if(myLocation==null) startLocation()
            else doWhenLocationSucess(true)
        }

        // A preset shows its city and is centered after the view is posted, which lets the layout
        // produce the heights that moveMapCamera uses for its offset.
        showLocation?.run {
            cityText.text = city

            mapView.post {
                currentLocation = LatLonPoint(
                    Common.parseDouble(latitude),
                    Common.parseDouble(longitude)
                )
                moveMapCamera(
                    Common.parseDouble(latitude),
                    Common.parseDouble(longitude)
                )
                refreshLayoutDelegate.requestRefresh()
            }
        }

        // Location is always requested on open; without permission this first shows the
        // explanation dialog.
        startLocation()
    }

    internal lateinit var aMap: AMap
    /**
     * Holds the positions of drawn POI markers; the delegate replaces it with a new builder on
     * page 1.
     */
    internal var boundsBuilder: LatLngBounds.Builder? = null
    /**
     * The blue device-location marker is created once and then only moved.
     */
    private var mLocationGpsMarker: Marker? = null
    private var mSelectByListMarker: Marker? = null
    /**
     * Holds the last successful fix; it stays null until the first location callback with error
     * code 0.
     */
    private var myLocation: AMapLocation?=null
    /**
     * 0 means the offset has not been computed yet; the first non-zero result is cached.
     */
    private var offsetY = 0F

    private val mTransAnimator by lazy { ObjectAnimator.ofFloat(ivCenterLocation, "translationY", 0f, -80f, 0f)
        .setDuration( 800) }
    /**
     * Holds only the POI markers; the blue and red markers are kept out of this list, so
     * clearAllMarker leaves them.
     */
    private val mAllMarker = ArrayList<Marker>()

    private val attachAddressAdapter: SearchAttachAddressAdapter by lazy { SearchAttachAddressAdapter() }


    /**
     * Every callback stops the client first, so although the options ask for repeated fixes every
     * 2 s, each startLocation yields at most one. A non-zero error code only shows a toast and
     * leaves myLocation unchanged.
     */
    private val mAMapLocationListener by lazy { AMapLocationListener { aMapLocation ->
        aMapLocation?.run {
            try {
                stopLocation()
                if (errorCode == 0) {//可在其中解析amapLocation获取相应内容。
                    myLocation = aMapLocation
                    attachAddressAdapter.myLocation =
                        LatLng(aMapLocation.latitude, aMapLocation.longitude)

                    currentLocation = LatLonPoint(latitude, longitude)
                    doWhenLocationSucess(false)

                } else {
                    //定位失败:
                    showToastWithErrorInfo(errorCode)
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    } }
    private val locationClient by lazy { AMapLocationClient(applicationContext).apply {
        setLocationOption(getDefaultOption())
        setLocationListener(mAMapLocationListener)
    } }

    internal lateinit var mAdapter:SearchAddressAdapter
    /**
     * The picker (mode 1) shows the picked city name and geocodes it, using the first returned
     * address. The camera moves to the center of the box from getLatLngBounds at the current zoom,
     * without the list offset that moveMapCamera applies. The loading dialog is hidden on both
     * success and error.
     */
    private val addressPicker by lazy {
        AddressPicker(this).apply {
            setAddressMode(1)
            setOnAddressPickedListener { _, city, _ ->
                cityText.text = city.name
                showLoadingDialog()

                Observable.create<GeocodeAddress> {
                    try {
                        val address = GeocodeSearch(this@SearchAddressActivity)
                                .getFromLocationName(GeocodeQuery(city.name, ""))
                                .safeGet(0)
                        // A null first address is turned into an error, so the subscriber's error
                        // branch only hides the dialog.
                        when(address){
                            null -> it.onError(Throwable("暂无数据"))
                            else -> it.onNext(address)
                        }
                    }catch(e:Exception){
                        it.onError(e)
                    }
                    it.onComplete()
                }
                    .compose(RxThreadUtils.observableToMain())
                    .subscribe({
                        val latLonPoint = it.latLonPoint
                        val bound = getLatLngBounds(latLonPoint)
                        // The box is symmetric around the point, so the center equals it. For
                        // example, (39.0, 117.0) gives bounds (38.9, 116.9)–(39.1, 117.1) and
                        // center (39.0, 117.0).
                        val center = LatLng((bound.southwest.latitude+bound.northeast.latitude)/2, (bound.southwest.longitude+bound.northeast.longitude)/2)
                        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                            center,
                            zoom
                        )
                        aMap.moveCamera(cameraUpdate)

                        hideLoadingDialog()
                    }, {
                        hideLoadingDialog()
                    })
                    .let { addDisposable(it) }
            }
        }
    }

    internal var loadPoiDisposable :Disposable?=null

    /**
     * The snippet label is index + 1, and the PoiItemV2 is attached as the marker object so that
     * getInfoWindow can read its title.
     */
    internal fun drawMarker(index: Int, poiItem: PoiItemV2) {
        val options = MarkerOptions()
            .position(LatLng(poiItem.latLonPoint.latitude, poiItem.latLonPoint.longitude))
            .title(poiItem.title)
            .snippet("序号：${index + 1}")
            .draggable(false)
        val marker = aMap.addMarker(options)
        marker.`object` = poiItem
        mAllMarker.add(marker)
        boundsBuilder?.include(marker.position)
    }

    /**
     * Each marker is removed from the map and then from the list, so later pages start with no
     * stale POI markers.
     */
    internal fun clearAllMarker() {
        mAllMarker.forEach {
            it.remove()
        }
        mAllMarker.clear()
    }

    /**
     * Markers without a PoiItemV2 object leave the title text as it was last set.
     */
    override fun getInfoWindow(marker: Marker?): View? {
        (marker?.`object` as? PoiItemV2)?.let {
            resultNameTxt.text = it.title
        }
        return infoView
    }

    /**
     * Returns null because getInfoWindow already supplies the whole window.
     */
    override fun getInfoContents(marker: Marker?): View? = null

    private fun hideMarkerWindows(){
        mAllMarker.forEach {
            it.hideInfoWindow()
        }
    }

    /**
     * If both location permissions are granted, locating starts directly. Otherwise the dialog
     * explains the use, and on confirm the permissions are requested; the request callback starts
     * the client without reading its arguments.
     */
    private fun startLocation(){
        if(XXPermissions.isGranted(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )){
            locationClient.startLocation()
        }else{
            MessageInfoDialog.Builder(this)
                .title("提示")
                .content("当使用APP时，会在添加地址、识别位置时使用，不影响其他功能的使用")
                .cancleText("取消")
                .okText("确认")
                .okClick {
                    XXPermissions.with(this)
                        .permission(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                        .request { _, _ ->
                            locationClient.startLocation()
                        }
                }
                .build()
                .show()
        }
    }

    /**
     * With a preset and no click, only the blue marker moves, so the list and camera stay on the
     * preset. Otherwise the list is refreshed, the camera moves to the fix and the city label is
     * set from the fix.
     */
    private fun doWhenLocationSucess(isByClick: Boolean){
        myLocation?.run {
            val hasShowLocation = showLocation != null

            if(!hasShowLocation || isByClick){
                refreshLayoutDelegate.requestRefresh()

                moveMapCamera(latitude, longitude)
                cityText.text = city
            }

            refreshLocationMark(latitude, longitude)
        }
    }

    /**
     * The blue marker is created on the first call with zIndex 1; later calls only reposition it.
     */
    private fun refreshLocationMark(latitude:Double, longitude:Double){
        if(mLocationGpsMarker==null) mLocationGpsMarker = aMap.addMarker(MarkerOptions()
                .position(LatLng(latitude, longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.location_blue)))
                .zIndex(1f)
                .draggable(true))
        mLocationGpsMarker?.position = LatLng(latitude, longitude)
        mapView.invalidate()
    }
    /**
     * The red marker is created on the first call; later calls move it and make it visible again
     * after onCameraChangeFinish hid it.
     */
    private fun refreshSelectByListMark(latitude:Double, longitude:Double){
        if(mSelectByListMarker==null) mSelectByListMarker = aMap.addMarker(MarkerOptions()
                .position(LatLng(latitude, longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.location_red)))
                .draggable(true))
        mSelectByListMarker?.position = LatLng(latitude, longitude)
        if(mSelectByListMarker?.isVisible==false) mSelectByListMarker?.isVisible = true
        mapView.invalidate()
    }

    /**
     * The camera centers on the target and then scrolls so that the target sits in the strip above
     * the list. For example, a 1000 px map with a 600 px list gives offsetY = 200 - 500 = -300,
     * and scrollBy(0, 300) leaves the target at y = 200.
     */
    private fun moveMapCamera(latitude:Double, longitude:Double){
        // shift the target into the map area left visible above the list
        if(offsetY==0F){
            offsetY = (mapView.height-smartRefreshLayout.height)/2F - mapView.height/2F
        }
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), zoom)
        aMap.moveCamera(cameraUpdate)

        val cameraUpdate2 = CameraUpdateFactory.scrollBy(0f, -offsetY)
        aMap.moveCamera(cameraUpdate2)
    }

    private fun stopLocation(){
        locationClient.stopLocation()
    }

    /**
     * The client is configured for repeated fixes, but the listener stops it after the first
     * callback. The protocol is set through a static call, so it applies to every client.
     */
    private fun getDefaultOption(): AMapLocationClientOption {
        val mOption = AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationMode.Hight_Accuracy);//设置定位模式：高精度
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(2000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地址信息
        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待设备wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setMockEnable(true); //设置是否允许模拟位置
        return mOption;
    }

    /**
     * Builds a box of ±0.1 degree in latitude and longitude around the point.
     */
    internal fun getLatLngBounds(latLonPoint: LatLonPoint):LatLngBounds{
        val latitude = latLonPoint.latitude
        val longitude = latLonPoint.longitude
        val southwest = LatLng(latitude - 0.1, longitude - 0.1)
        val northeast = LatLng(latitude + 0.1, longitude + 0.1)
        return LatLngBounds(southwest, northeast)
    }
    /**
     * Known error codes show a specific hint; any other code shows the generic text with the code
     * number.
     */
    private fun showToastWithErrorInfo(errorCode: Int) {
        val errText = "定位错误码：$errorCode"
        val errHint:String? = when(errorCode) {
            12 -> "请在设备的设置中开启app的定位权限。"
            19 -> "建议手机插上sim卡，打开WIFI开关"
            18 -> "建议手机关闭飞行模式，并打开WIFI开关"
            7 -> "请仔细检查key绑定的sha1值与apk签名sha1值是否对应。"
            4 -> "请检查设备网络是否通畅，检查通过接口设置的网络访问超时时间，建议采用默认的30秒。"
            else -> null
        }
        Toaster.show(errHint ?: errText)
    }

    /**
     * Disposes only a subscription that is still live, so a pending page's result never reaches
     * the list or the markers.
     */
    private fun dispoableSearch(){
        if(loadPoiDisposable!=null && loadPoiDisposable?.isDisposed==false){
            loadPoiDisposable?.dispose()
        }
    }

    /**
     * The pending search is cancelled before the location client and map view are released.
     */
    override fun onDestroy() {
        super.onDestroy()
        dispoableSearch()
        locationClient.onDestroy()
        mapView.onDestroy()
    }

    /**
     * A preset with a null or empty address is treated as no preset. initView reads showLocation,
     * so the preset applies only if this runs before initView.
     */
    override fun setupArguments(arguments: Bundle?) {
        showLocation = (arguments?.getSerializable("info") as? AddressDto)
            ?.let {
                if(it.address.isNullOrEmpty()) null
                else it
            }
    }
}
