// Stand-in for the EasyPay billing library (billing stand-in): no payment app can be reached here, so every payment
// answers unpaid through failed(); success() is never called.
package com.xgr.easypay

import android.app.Activity
import com.xgr.alipay.alipay.AliPay
import com.xgr.easypay.callback.IPayCallback

object EasyPay {
    @JvmStatic
    fun pay(payWay: Any, activity: Activity, payInfo: Any, callback: IPayCallback) {
        callback.failed(-1, (if (payWay is AliPay) "支付宝" else "微信") + "支付不可用，订单未支付")
    }
}
