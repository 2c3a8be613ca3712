/*
 * Once the request succeeds, posts a RefreshOrderEvent for subscribers that reload order lists;
 * the activity is passed to SimpleHttpCallback for its loading dialog.
 */
package com.aldania.app.android.activity.product

import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.RefreshOrderEvent
import com.aldania.app.android.net.SimpleHttpCallback
import org.greenrobot.eventbus.EventBus

class CancelAfterSaleCallback(activity: OrderDetailActivity):SimpleHttpCallback<LzyResponse<Any>>(activity = activity){
    override fun onCallSuccess(response: LzyResponse<Any>) {
        //刷新订单列表
        EventBus.getDefault().post(RefreshOrderEvent())
    }
}
