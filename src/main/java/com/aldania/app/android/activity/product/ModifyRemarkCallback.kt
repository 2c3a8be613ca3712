/*
 * After a remark update succeeds, this writes the remark captured at construction into the cached
 * order and its text view, without refetching.
 */
package com.aldania.app.android.activity.product

import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common

class ModifyRemarkCallback(val activity: OrderDetailActivity,val remark: String):SimpleHttpCallback<LzyResponse<Any>>(activity = activity){
    override fun onCallSuccess(response: LzyResponse<Any>) {
        // The ?. skips the cache when orderInfo is null, but the text view below is still updated.
        activity.orderInfo?.receiverRemark=remark
        activity.orderRemarkTxt.setText(Common.parseEmpty(remark))
    }

}
