/*
 * Lets the user change their nickname. The input field is prefilled from the stored user info, and
 * a text listener enables the OK button only while the field holds text. A tap on OK posts the
 * field's value as "nickName" to the update endpoint. Only a success callback shows a confirmation
 * toast and closes the screen.
 */
package com.aldania.app.android.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.allen.library.SuperButton
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.textChange
import com.xw.repo.XEditText

/**
 * 修改昵称
 */
class ModifyNameActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_input_text

    private val okBtn: SuperButton by lazy { findViewById<SuperButton>(R.id.okBtn) }
    private val editText: XEditText by lazy { findViewById<XEditText>(R.id.editText) }

    override fun initView(savedInstanceState: Bundle?) {
        editText.textChange {
            // This runs on every text change, so clearing the field disables OK and typing
            // re-enables it.
            okBtn.isEnabled = !editText.text.isNullOrEmpty()
        }

        // The listener is attached before this prefill, so the button state can follow the
        // prefilled nickname; Common.parseEmpty handles a missing nickname.
        editText.setText(Common.parseEmpty(UserManager.userInfo().nickname))

        okBtn.onClick {
            OkGo.post<LzyResponse<String>>("http://203.0.113.10:8585/user/app/updateNickName")
                    .params("nickName", editText.textEx)
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<String>>(activity = this@ModifyNameActivity) {
                        override fun onCallSuccess(response: LzyResponse<String>) {
                            Toaster.show("修改成功")

                            // The screen closes only on success, so after a failed request it
                            // stays open with the typed text for another try.
                            this@ModifyNameActivity.finish()
                        }
                    })
        }

    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ModifyNameActivity::class.java))
        }
    }
}
