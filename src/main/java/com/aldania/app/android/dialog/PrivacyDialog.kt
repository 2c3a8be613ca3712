/*
 * Shows a centred popup asking the user to accept two agreements, each drawn as a coloured
 * clickable span that opens its page through toWeb. The confirm button dismisses the popup, stores
 * the acceptance in UserManager, calls initThirdSdk on the app context and then passes true to the
 * optional action callback. The cancel button only passes false and dismisses. The popup is 90% of
 * the screen wide and its height wraps its content.
 */
package com.aldania.app.android.dialog

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.aldania.app.android.App
import com.aldania.app.android.R
import com.aldania.app.android.constant.Protocol
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.util.ComplexSpannableStringUtils
import com.aldania.app.android.util.NoRefCopySpan

class PrivacyDialog(context: Context, var action: ((Boolean) -> Unit)? = null) : CenterPopupView(context) {

    override fun onCreate() {
        super.onCreate()

        this.findViewById<TextView>(R.id.contentTxt).also { txt ->
            txt.movementMethod = LinkMovementMethod.getInstance()
            txt.text = ComplexSpannableStringUtils.getBuilder("为了更好地保障您的合法权益，请您阅读并\n同意")
                .append("《用户协议》").setForegroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimary
                    )
                ).setClickSpan(NoRefCopySpan {
                    Protocol.userAgreement.toWeb(context)
                })
                .append("和")
                .append("《隐私政策》").setForegroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimary
                    )
                ).setClickSpan(NoRefCopySpan {
                    Protocol.privacyPolicy.toWeb(context)
                }).create()
        }

        this.findViewById<TextView>(R.id.okBtn).also { btn ->
            btn.setOnClickListener {
                dismiss()
                // The acceptance is saved and initThirdSdk runs before the callback, so a caller
                // reacting to true sees both already done.
                UserManager.setPopuAgreement(true)
                App.getContext().initThirdSdk()
                action?.invoke(true)
            }
        }

        this.findViewById<TextView>(R.id.cancelBtn).also { btn ->
            btn.setOnClickListener {
                // Unlike confirm, cancel calls the callback before dismissing and saves nothing.
                action?.invoke(false)
                dismiss()
            }
        }

    }

    override fun getPopupWidth(): Int {
        // For example, a 1080 px wide screen gives 1080 × 0.9 = 972 px.
        return (XPopupUtils.getScreenWidth(context) * 0.9F).toInt()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_privacy_dialog
    }

    override fun getPopupHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

}
