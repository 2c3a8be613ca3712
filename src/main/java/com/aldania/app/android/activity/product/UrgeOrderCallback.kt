/*
 * Handles the urge-order request. On success it only shows a toast, and the returned OrderInfo
 * payload is ignored.
 */
package com.aldania.app.android.activity.product

import com.hjq.toast.Toaster
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.OrderInfo
import com.aldania.app.android.net.SimpleHttpCallback

class UrgeOrderCallback(activity: OrderDetailActivity): SimpleHttpCallback<LzyResponse<OrderInfo>>(activity = activity){
    override fun onCallSuccess(response: LzyResponse<OrderInfo>) {
        Toaster.show("催单成功")
    }
}
