// Stand-in for EasyPay's WeChat Pay channel and its order info (billing stand-in; see EasyPay).
package com.xgr.wechatpay.wxpay

class WXPay private constructor() {
    companion object {
        private val instance = WXPay()

        @JvmStatic
        fun getInstance() = instance
    }
}

class WXPayInfoImpli {
    var timestamp: String? = null
    var sign: String? = null
    var prepayId: String? = null
    var partnerid: String? = null
    var appid: String? = null
    var nonceStr: String? = null
    var packageValue: String? = null
}
