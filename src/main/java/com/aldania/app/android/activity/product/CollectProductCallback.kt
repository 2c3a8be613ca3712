/*
 * When the collect request succeeds, posts a CollectEvent(false) on the default EventBus and sets
 * the detail screen's collect button to the opposite of the collected state given at construction.
 */
package com.aldania.app.android.activity.product

import com.aldania.app.android.entity.CollectEvent
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback
import org.greenrobot.eventbus.EventBus

class CollectProductCallback(
    private val activity: ProductDetailActivity,
    private val collected: Boolean
) : SimpleHttpCallback<LzyResponse<Any>>(activity = activity) {

    override fun onCallSuccess(response: LzyResponse<Any>) {
        EventBus.getDefault().post(CollectEvent(false))
        activity.collectBtn.isActivated = collected.not()
    }

}
