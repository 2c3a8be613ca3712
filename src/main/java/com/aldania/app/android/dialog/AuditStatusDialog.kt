/*
 * Shows a centred popup with a fooder application's audit state, filled once in onCreate from
 * foodInfo. The waiting state keeps two buttons: one opens JoinFooderActivity to edit the
 * application and one just closes. Any other state hides the edit button and turns the remaining
 * button into a resubmit action. foodInfo must be assigned before the popup is created, because
 * later changes are not shown.
 */
package com.aldania.app.android.dialog

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.allen.library.SuperButton
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.aldania.app.android.R
import com.aldania.app.android.activity.my.JoinFooderActivity
import com.aldania.app.android.constant.Constants
import com.aldania.app.android.entity.FooderInfo
import com.aldania.app.android.util.Common
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.show

//审核状态弹窗
class AuditStatusDialog(context: Context) : CenterPopupView(context) {
    //审核信息对象
    var foodInfo: FooderInfo = FooderInfo()
    override fun onCreate() {
        super.onCreate()
        val descText = findViewById<TextView>(R.id.descText)
        val statusText = findViewById<TextView>(R.id.statusText)
        val statusIcon = findViewById<ImageView>(R.id.statusIcon)
        val alterBtn = findViewById<SuperButton>(R.id.alterBtn)
        val knowBtn = findViewById<SuperButton>(R.id.knowBtn)
        // Only the waiting status gets this branch. Every other value, not just a rejection, is
        // shown as not approved.
        if (foodInfo.auditStatus == Constants.FooderAuditStatus.waiting) {
            statusIcon.setImageResource(R.mipmap.ic_fooder_status_waiting_icon)
            statusText.text = "审核中"
            statusText.setTextColor(Color.parseColor("#FD9F65"))
            // auditRemark is shown when present. The built-in message is passed to
            // Common.parseEmpty as the alternative.
            descText.text =
                Common.parseEmpty(foodInfo.auditRemark, "您已提交认证申请，请耐心等待审核，审核结果将通过消息通知您。")
            alterBtn.onClick {
                // The current foodInfo is passed along so the form opens with the submitted data.
                JoinFooderActivity.start(context, foodInfo)
                dismiss()
            }
            knowBtn.onClick {
                dismiss()
            }
        } else {
            statusIcon.setImageResource(R.mipmap.ic_fooder_status_reject_icon)
            statusText.text = "审核未通过"
            statusText.setTextColor(Color.parseColor("#FD3F3F"))
            descText.text = Common.parseEmpty(
                foodInfo.auditRemark,
                "抱歉，您提交的资料不符合平台规范，未通过平台审核，请修改后重新提交。"
            )
            // With alterBtn hidden, knowBtn is the only action, and it opens the same form the
            // edit button would.
            alterBtn.show(false)
            knowBtn.text = "重新提交"
            knowBtn.onClick {
                JoinFooderActivity.start(context, foodInfo)
                dismiss()
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_audit_status
    }

    override fun getPopupWidth(): Int {
        // Width is 90% of the screen, so a 1080 px screen gives 972 px.
        return (XPopupUtils.getScreenWidth(context) * 0.9f).toInt()
    }

    override fun getMaxHeight(): Int {
        // Height wraps the content but is capped at 80% of the screen, so a 2000 px screen allows
        // at most 1600 px.
        return (XPopupUtils.getScreenHeight(context) * 0.8f).toInt()
    }

    override fun getPopupHeight(): Int {
        return LayoutParams.WRAP_CONTENT
    }
}
