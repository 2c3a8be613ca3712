/*
 * HTTP callback that shows or hides the delivery section of a HomeFragment, depending on whether
 * the response carries delivery data.
 */
package com.aldania.app.android.fragment

import android.view.View
import com.aldania.app.android.entity.DeliveryInfo
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback

class DeliveryInfoCallback(
    private val fragment: HomeFragment
) : SimpleHttpCallback<LzyResponse<DeliveryInfo>>(false) {

    override fun onCallSuccess(response: LzyResponse<DeliveryInfo>) {
        // With data, the map helper gets it plus the status text view and the layout is shown; a
        // null payload hides the whole layout instead.
        if (response.data != null) {
            fragment.mapUtil.setData(response.data!!, fragment.deliveStatusTxt)
            fragment.deliveLayout.visibility = View.VISIBLE
        } else {
            fragment.deliveLayout.visibility = View.GONE
        }
    }
}
