/*
 * A serializable bargaining record, with BargainRecordVosItem as one participant's avatar, amount
 * and nickname.
 */
package com.aldania.app.android.entity

import java.io.Serializable

class BargainingRecordInfo : Serializable {
    var id: String = ""
    var status: Int = 0
    var buyFlag: Int = 0
    var currNum: Int = 0
    var num: Int = 0
    var amount: String? = null
    var bargainAmount: String? = null
    var finishTimestamp: Long = 0
    /**
     * finishTimestamp is scaled from seconds to milliseconds, so this is the time left in ms,
     * negative once past and new on each read: a finish of 1000 s at 999000 ms now gives 1000.
     */
    val countDown: Long get() = finishTimestamp * 1000 - System.currentTimeMillis()
    var productSkuId: String? = null
    var productSkuImage: String? = null
    var productSkuName: String? = null
    var productSkuPrice: String? = null
    var productSkuMarketPrice: String? = null
    var bargainRecordVos: List<BargainRecordVosItem>? = null
    var shareUrl: String? = null
    var shareTitle: String? = null
    var shareImage: String? = null
    var shareContent: String? = null
}

class BargainRecordVosItem : Serializable {
    var userAvatar: String? = null
    var bargainAmount: String? = null
    var userNickname: String? = null
}
