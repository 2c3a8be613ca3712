/*
 * Keeps one shared AMap location client that takes single high-accuracy fixes and caches the most
 * recent result. start checks both location permissions and, if they are missing, shows an
 * explanation dialog whose confirm button requests them. innerStart creates the client on first
 * use with defaultOptions, sets a listener that stores each fix before passing it to the caller's
 * listener, and starts locating. stop halts the client, and release destroys it so the next
 * innerStart builds a new one.
 */
package com.aldania.app.android.util

import android.Manifest
import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.hjq.permissions.XXPermissions
import com.aldania.app.android.App
import com.aldania.app.android.dialog.MessageInfoDialog

class TheLocationManager private constructor() {

    private var mClient: AMapLocationClient? = null
    private var mOptions: AMapLocationClientOption? = null
    private var currentLocation: AMapLocation? = null

    private fun defaultOptions(): AMapLocationClientOption {
        val option = AMapLocationClientOption()
        option.apply {
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //设置是否gps优先，只在高精度模式下有效。
            isGpsFirst = false
            //设置网络请求超时时间。
            httpTimeOut = 1 * 1000L
            // Both the HTTP timeout and the GPS-first timeout are 1000 ms.
            gpsFirstTimeout = 1 * 1000
            //设置是否返回地址信息。
            isNeedAddress = true

            // In once mode, each startLocation call delivers a single fix, so every start call
            // results in one callback.
            isOnceLocation = true
            // This setter is called on the option class itself, not on this option instance.
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)
            //关闭传感器
            isSensorEnable = false
            isWifiScan = true
            // Mock locations are accepted along with real fixes.
            isMockEnable = true

        }
        return option
    }

    /**
     * 获取当前定位信息，有可能是null，
     */
    fun getCurrent(): AMapLocation? = currentLocation

    fun start(context: Context, listener: AMapLocationListener) {
        if (XXPermissions.isGranted(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            innerStart(listener)
        } else {
            MessageInfoDialog.Builder(context)
                .title("提示")
                .content("当使用APP时，会在添加地址、识别位置时使用，不影响其他功能的使用")
                .cancleText("取消")
                .okText("确认")
                .okClick {
                    // The request callback ignores the granted list and calls innerStart whatever
                    // the user chose.
                    XXPermissions.with(context)
                        .permission(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                        .request { permissions, _ ->
                            innerStart(listener)
                        }
                }
                .build().show()
        }
    }

    /**
     * 不需要再次申请权限也可以正常调用获取经纬度，
     */
    internal fun innerStart(
        listener: AMapLocationListener
    ) {
        // The long-lived client is built on the application context rather than the caller's
        // context.
        val context = App.getContext()
        if (mClient == null) {
            //初始化定位
            mOptions = defaultOptions()
            mClient = AMapLocationClient(context).apply {
                setLocationOption(mOptions)
            }
        }
        // Each call sets a listener that caches the fix before forwarding it, which is how
        // getCurrent gets its value.
        mClient?.setLocationListener {
            currentLocation = it
            listener.onLocationChanged(it)
        }
        // 启动定位
        mClient?.startLocation()
    }


    fun stop() {
        mClient?.stopLocation()
    }

    fun release() {
        // Clearing both fields makes innerStart create a new client and options on its next call.
        mClient?.onDestroy()
        mClient = null
        mOptions = null
    }

    companion object {
        private var manager: TheLocationManager? = null
        fun getInstance(): TheLocationManager {
            if (manager == null) {
                synchronized(TheLocationManager::class) {
                    // The second check inside the lock means two threads that both pass the outer
                    // check still create only one instance.
                    if (manager == null) {
                        manager = TheLocationManager()
                    }
                }
            }
            return manager!!
        }
    }

}
