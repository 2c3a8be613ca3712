/*
 * Coupon record whose amounts, limits and dates are nullable strings; only queryFlag and
 * receiveFlag are ints, each 0 until set.
 */
package com.aldania.app.android.entity

import java.io.Serializable

class CouponDto : Serializable {
    var id: String? = null
    var title: String? = null
    var couponPrice: String? = null
    var couponEndTime: String? = null
    var gainLimit: String? = null
    var buyPrice: String? = null
    var buyMarketPrice: String? = null
    var integral: String? = null
    var remark: String? = null
    var type: String? = null
    var queryFlag: Int = 0
    var receiveFlag: Int = 0
}
