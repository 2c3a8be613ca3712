/*
 * Starts an app payment for an order. It first posts the order number and channel to a server
 * endpoint chosen by payType, then passes the returned parameters through EasyPay to the WeChat or
 * Alipay SDK. All outcomes, including server and request errors, go through one internal callback
 * that shows a toast and then forwards the result to the caller's callback. setIPayCallback should
 * be called before pay so results reach the caller. Requests are tagged with the activity.
 */
package com.aldania.app.android.manager

import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.xgr.alipay.alipay.AliPay
import com.xgr.alipay.alipay.AlipayInfoImpli
import com.xgr.easypay.EasyPay
import com.xgr.easypay.callback.IPayCallback
import com.xgr.wechatpay.wxpay.WXPay
import com.xgr.wechatpay.wxpay.WXPayInfoImpli
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.PayMessageDto
import com.aldania.app.android.entity.PayOrderDto
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.paramEx

class PayManager(val activity: BaseActivity) {
    /**
     * Caller's callback; while null, results only produce a toast.
     */
    internal var iPayCallback: IPayCallback? = null
    private var orderInfo: PayOrderDto = PayOrderDto()
    /**
     * Single shared instance, also handed to the payment SDKs. Each outcome shows a toast first
     * and then calls iPayCallback if one is set.
     */
    private val thirdPayCallback: IPayCallback by lazy {
        object : IPayCallback
        {
            override fun cancel() {
                Toaster.show("支付取消")
                iPayCallback?.cancel()
            }
            override fun failed(code: Int, msg: String?) {
                Toaster.show(msg ?: "支付失败")
                iPayCallback?.failed(code, msg)
            }
            override fun success() {
                Toaster.show("支付成功")
                iPayCallback?.success()
            }
        }
    }
    /**
     * Public entry point; it always takes the real SDK path, never the server callback path.
     */
    fun pay(isWXPay:Boolean,info:PayOrderDto){
        pay(isWXPay, info, false)
    }
    private fun pay(isWXPay:Boolean, info:PayOrderDto, isFakePay: Boolean){
        // Stored so that a later call can read the order number from it.
        orderInfo = info
        // VIP and COUPON pay types use their own submit endpoints; every other pay type uses the
        // product order endpoint.
        OkGo.post<LzyResponse<PayMessageDto>>(when (info.payType) {
            Constants.PayType.VIP -> "http://203.0.113.1:8585/user/member/order/submit"
            Constants.PayType.COUPON -> "http://203.0.113.1:8585/app/coupon/order/submit"//优惠券的URL
            else -> "http://203.0.113.1:8585/app/product/order/submit"
        }).paramEx(hashMapOf("no" to info.no,"channel" to if (isWXPay) "WXPAY_APP" else "ALIPAY_APP"))
            .tag(activity).execute(object: SimpleHttpCallback<LzyResponse<PayMessageDto>>(false, activity) {
            override fun onCallSuccess(body: LzyResponse<PayMessageDto>) {
                // A response without data fails with code -1 and the server's msg.
                val data = body.data ?: return thirdPayCallback.failed(-1, body.msg)
                if (isWXPay) {
                    if (isFakePay)
                        fake(true)
                    else
                        wxpay(data)
                }else {
                    // Alipay needs orderStr; a null or empty value fails with -1 before the SDK is
                    // reached. WeChat data is passed on without this check.
                    if (data.orderStr.isNullOrEmpty())
                        return thirdPayCallback.failed(-1, body.msg)
                    if (isFakePay)
                        fake(false)
                    else
                        alipay(data.orderStr)
                }
            }
            // Request errors are reported with code -2, after the base class has handled the
            // error.
            override fun onCallError(error: String?) {
                super.onCallError(error)
                thirdPayCallback.failed(-2, error)
            }
        })
    }

    //微信支付
    private fun wxpay(info: PayMessageDto){
        // Copies the server's prepay fields one by one into the WeChat request.
        EasyPay.pay(WXPay.getInstance(), activity, WXPayInfoImpli().apply {
            timestamp = info.timestamp
            sign = info.sign
            prepayId = info.prepayid
            partnerid = info.partnerid
            appid = info.appId
            nonceStr = info.noncestr
            packageValue = info.packageName
        }, thirdPayCallback)
    }

    private fun fake(isWx : Boolean) {
        OkGo.post<LzyResponse<Any>>("http://203.0.113.1:8585/app/product/order/cb")
            .paramEx(mapOf("no" to orderInfo.no, "outNo" to orderInfo.no, "isWxCb" to  isWx,"outTradeStatus" to "SUCCESS"))
            .tag(activity).execute(object : SimpleHttpCallback<LzyResponse<Any>>(false, activity) {
                override fun onCallSuccess(body: LzyResponse<Any>) {
                    thirdPayCallback.success()
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    thirdPayCallback.failed(-2, error)
                }
            })
    }


    //支付宝支付
    private fun alipay(orderInfo: String) {
        // The whole orderStr from the server is passed to Alipay as its order info.
        EasyPay.pay(AliPay(), activity, AlipayInfoImpli().apply {
            setOrderInfo(orderInfo)
        }, thirdPayCallback)
    }

    /**
     * Replaces any earlier callback and returns this, so the call can be chained before pay.
     */
    fun setIPayCallback(callback: IPayCallback) : PayManager {
        this.iPayCallback = callback
        return this
    }
}
