/*
 * Turns the server's fooder-info reply, requested from MineFragment, into the next screen or popup
 * for the user. A missing record sends the user to the join screen. An approved record goes one of
 * two ways based on isJoin. Any other audit status shows a popup with the record.
 */
package com.aldania.app.android.fragment

import androidx.fragment.app.FragmentActivity
import com.lxj.xpopup.XPopup
import com.aldania.app.android.activity.main.CategoryActivity
import com.aldania.app.android.activity.my.JoinFooderActivity
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.dialog.AuditStatusDialog
import com.aldania.app.android.entity.FooderInfo
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback

/**
 * isJoin is fixed when the callback is built, so the same approved reply can lead to different
 * screens depending on which action started the request.
 */
internal class JoinFooderCallback(
    val fragment: MineFragment,
    val isJoin: Boolean,
    activity: FragmentActivity
) : SimpleHttpCallback<LzyResponse<FooderInfo>>(activity = activity as? BaseActivity) {
    override fun onCallSuccess(response: LzyResponse<FooderInfo>) {
        if (response.data == null) {
            JoinFooderActivity.start(fragment.requireContext())
        } else if (response.data?.auditStatus == Constants.FooderAuditStatus.success) {
            if (isJoin) {
                CategoryActivity.start(fragment.requireContext(), null, Constants.BusinessType.PURCHASE)
            } else {
                JoinFooderActivity.start(fragment.requireContext(), response.data)
            }
        } else {
            XPopup.Builder(fragment.requireContext())
                .isDestroyOnDismiss(true)
                .asCustom(AuditStatusDialog(fragment.requireContext()).apply {
                    foodInfo = response.data
                })
                .show()
        }
    }
}
