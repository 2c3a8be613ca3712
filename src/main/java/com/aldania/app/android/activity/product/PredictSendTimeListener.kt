/*
 * Callback for a chosen delivery time. It stores the time on the cached order, if one exists, and
 * shows it in the time field.
 */
package com.aldania.app.android.activity.product

import com.aldania.app.android.util.setAutofitWrapContentText

class PredictSendTimeListener(val activity: OrderDetailActivity): (String) -> Unit {

    override fun invoke(time: String) {
        activity.orderInfo?.deliveryTime=time
        activity.predictSendTimeTxt.setAutofitWrapContentText(time)
    }

}
