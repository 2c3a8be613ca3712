/*
 * Loads cancel reasons and lets the user cancel the order from the detail screen. When the reason
 * request succeeds, it fills a CancleOrderDialog with the returned strings and shows it through
 * XPopup. Confirming the dialog posts a cancel request with the order id, reason and optional
 * remark. Only a successful cancel posts RefreshOrderEvent.
 */
package com.aldania.app.android.activity.product

import com.lxj.xpopup.XPopup
import com.lzy.okgo.OkGo
import com.aldania.app.android.dialog.CancleOrderDialog
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.RefreshOrderEvent
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.paramEx
import org.greenrobot.eventbus.EventBus

class CancleOrderCallback(val activity: OrderDetailActivity):SimpleHttpCallback<LzyResponse<MutableList<String>>>(activity = activity){
    override fun onCallSuccess(response: LzyResponse<MutableList<String>>) {
        var dialog= CancleOrderDialog(activity)
        // The dialog only receives reasons after the first request succeeds, so it is never shown
        // without them.
        dialog.reasonItems = response.data
        dialog.okCall = object :(String, String?)->Unit{
            override fun invoke(reason: String, remark: String?) {
                // The request is tagged with the activity so OkGo can cancel it by that tag.
                OkGo.post<LzyResponse<Any?>>("http://203.0.113.10:8585/app/product/order/cancel").paramEx(mapOf(
                    "id" to Common.parseLong(activity.orderId),
                    "reason" to reason,
                    "remark" to remark
                )).tag(activity).execute(object :SimpleHttpCallback<LzyResponse<Any?>>(activity = activity){
                    override fun onCallSuccess(response: LzyResponse<Any?>) {
                        // Only a successful cancel notifies subscribers. This callback does not
                        // close or reload the screen itself.
                        EventBus.getDefault().post(RefreshOrderEvent())
                    }
                })
            }

        }
        XPopup.Builder(activity).isDestroyOnDismiss(true).asCustom(dialog).show()
    }
}
