/*
 * Changes the user's phone number in two network steps. Tapping the send button checks that the
 * phone field is non-empty and valid, then requests an SMS code with a GET call; the button's
 * countdown starts only when that call succeeds. Tapping OK checks both the phone and the code,
 * then posts them to the update endpoint. On success it shows a toast and closes the screen. Two
 * text listeners keep the send button enabled only while a phone is entered, and OK enabled only
 * while both fields have text. Each failed check shows a toast and returns before any request is
 * sent.
 */
package com.aldania.app.android.activity.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.allen.library.SuperButton
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.view.CountDownTextView
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.view.isPhoneValid
import com.aldania.app.android.view.isSmsCodeValid
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.textChange
import com.xw.repo.XEditText

/**
 * 修改手机号
 */
class ModifyPhoneActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_modify_phone


    private val okBtn: SuperButton by lazy { findViewById<SuperButton>(R.id.okBtn) }

    private val phoneEt: XEditText by lazy { findViewById<XEditText>(R.id.phoneEt) }
    internal val sendOtpBtn: CountDownTextView by lazy { findViewById<CountDownTextView>(R.id.sendOtpBtn) }
    private val codeText: XEditText by lazy { findViewById<XEditText>(R.id.codeText) }

    override fun initView(savedInstanceState: Bundle?) {

        phoneEt.textChange {
            sendOtpBtn.isEnabled = !phoneEt.text.isNullOrEmpty()
            // OK depends on both fields, so this listener and the code field's listener each
            // recompute the same condition; otherwise editing one field could leave a stale state.
            okBtn.isEnabled = !phoneEt.text.isNullOrEmpty() && !codeText.text.isNullOrEmpty()
        }

        codeText.textChange {
            okBtn.isEnabled = !phoneEt.text.isNullOrEmpty() && !codeText.text.isNullOrEmpty()
        }

        sendOtpBtn.onClick {
            val phone = phoneEt.text.toString()
            // The empty check comes before the format check so that blank input gets its own
            // message instead of "请输入正确的手机号".
            if (phone.isNullOrEmpty()) {
                Toaster.show("请输入手机号")
                return@onClick
            }
            if (!isPhoneValid(phoneEt.text.toString())) {
                Toaster.show("请输入正确的手机号")
                return@onClick
            }
            // Sends the phone as "phonenumber" with a fixed smsType value. Nothing here blocks
            // repeated taps while the request is in flight.
            OkGo.get<LzyResponse<String>>("http://203.0.113.10:8585/common/sms/sendSms")
                    .params(mapOf("phonenumber" to phoneEt.textEx, "smsType" to "5"))
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<String>>(activity = this@ModifyPhoneActivity) {
                        override fun onCallSuccess(response: LzyResponse<String>) {
                            // Starting the countdown only after success means a failed send leaves
                            // the button usable for a retry.
                            sendOtpBtn.startCountDown()
                        }
                    })
        }

        // The button is enabled only when both fields are non-empty, but the empty checks are
        // repeated here before the phone and code format checks.
        okBtn.onClick {
            val phone = phoneEt.text.toString()
            if (phone.isNullOrEmpty()) {
                Toaster.show("请输入手机号")
                return@onClick
            }
            if (!isPhoneValid(phoneEt.text.toString())) {

                Toaster.show("请输入正确的手机号")
                return@onClick
            }
            val code = codeText.textEx
            if (code.isNullOrEmpty()) {
                Toaster.show("请输入验证码")
                return@onClick
            }
            if (!isSmsCodeValid(codeText.text.toString())) {
                Toaster.show("请输入正确的验证码")
                return@onClick
            }
            // Sends the phone and the SMS code together, so the code must still be valid on the
            // server when OK is tapped.
            OkGo.post<LzyResponse<String>>("http://203.0.113.10:8585/user/app/updatePhone")
                    .params("phone", phoneEt.textEx)
                    .params("smsCode", codeText.textEx)
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<String>>(activity = this@ModifyPhoneActivity) {
                        override fun onCallSuccess(response: LzyResponse<String>) {
                            Toaster.show("修改成功")
                            this@ModifyPhoneActivity.finish()
                        }
                    })
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ModifyPhoneActivity::class.java))
        }
    }

}
