/*
 * After an address change succeeds, this shows a confirmation toast. It then re-runs the
 * activity's fetchPageInfo so the detail screen shows fresh data.
 */
package com.aldania.app.android.activity.product

import com.hjq.toast.Toaster
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback

class ModifyAddressCallback(val activity: OrderDetailActivity):SimpleHttpCallback<LzyResponse<Any>>(activity = activity){
    override fun onCallSuccess(response: LzyResponse<Any>) {
        Toaster.show("修改成功")
        activity.fetchPageInfo()
    }

}
