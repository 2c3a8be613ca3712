// Stand-in for the AMap location SDK's fix (device stand-in): position and address fields; errorCode 0 is success.
package com.amap.api.location

class AMapLocation(
    val latitude: Double,
    val longitude: Double,
    val errorCode: Int,
    val province: String?,
    val city: String?,
    val country: String?,
    val address: String?,
    val district: String? = null
)
