/*
 * Receives the order the server created from MineFragment's request. It marks the order as a
 * coupon payment and opens the pay screen with it.
 */
package com.aldania.app.android.fragment

import androidx.fragment.app.FragmentActivity
import com.hjq.toast.Toaster
import com.aldania.app.android.activity.product.PayOrderActivity
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.PayOrderDto
import com.aldania.app.android.net.SimpleHttpCallback

internal class PayOrderCallback(
    val fragment: MineFragment,
    activity: FragmentActivity
) : SimpleHttpCallback<LzyResponse<PayOrderDto>>(activity = activity as? BaseActivity) {
    override fun onCallSuccess(response: LzyResponse<PayOrderDto>) {
        // A null data field means no order was made; the server's msg is shown, or a fixed failure
        // text when msg is also null.
        response.data?.let {
            it.payType = Constants.PayType.COUPON
            PayOrderActivity.start(fragment.requireContext(), it)
        } ?: Toaster.show(response.msg ?: "生成订单失败")
    }
}
