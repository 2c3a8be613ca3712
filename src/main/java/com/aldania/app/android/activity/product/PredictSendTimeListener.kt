package com.aldania.app.android.activity.product

import com.aldania.app.android.util.setAutofitWrapContentText

class PredictSendTimeListener(activity: OrderDetailActivity): (String) -> Unit {
    val activity=activity

    override fun invoke(time: String) {
        activity.orderInfo?.deliveryTime=time
        activity.predictSendTimeTxt.setAutofitWrapContentText(time)
    }

}
