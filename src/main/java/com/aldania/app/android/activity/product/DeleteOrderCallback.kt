/*
 * After a successful delete, this shows a confirmation toast, tells subscribers to refresh and
 * closes the order detail screen.
 */
package com.aldania.app.android.activity.product

import com.hjq.toast.Toaster
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.RefreshOrderEvent
import com.aldania.app.android.net.SimpleHttpCallback
import org.greenrobot.eventbus.EventBus

class DeleteOrderCallback(val activity: OrderDetailActivity):SimpleHttpCallback<LzyResponse<Any>>(activity = activity){

    override fun onCallSuccess(response: LzyResponse<Any>) {
        Toaster.show("删除订单成功")
        // The event is posted before finish(), so any RefreshOrderEvent subscriber learns of the
        // deletion.
        EventBus.getDefault().post(RefreshOrderEvent())
        activity.finish()
    }
}
