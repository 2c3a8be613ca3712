/*
 * Handles the delivery-info response. If tracking data is present, it is shown on the order detail
 * screen. Otherwise the activity reloads its page info instead.
 */
package com.aldania.app.android.activity.product

import com.aldania.app.android.entity.DeliveryInfo
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback

/**
 * Unlike the sibling callbacks, the superclass gets only a false argument and not the activity.
 */
class DeliveryInfoCallback(val activity: OrderDetailActivity):SimpleHttpCallback<LzyResponse<DeliveryInfo>>(false){
    override fun onCallSuccess(response: LzyResponse<DeliveryInfo>) {
        val data=response.data
        if(data!=null) {
            activity.loadDeliveryInfo(data)
        }else{
            //没有物流信息的话就显示订单信息
            activity.fetchPageInfo()
        }
    }
}
