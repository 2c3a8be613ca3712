// Stand-in for EasyPay's Alipay channel and its order info (billing stand-in; see EasyPay).
package com.xgr.alipay.alipay

class AliPay

class AlipayInfoImpli {
    private var orderInfo: String? = null

    fun setOrderInfo(orderInfo: String?) {
        this.orderInfo = orderInfo
    }
}
