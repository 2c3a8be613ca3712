/*
 * Shows the signed-in user's profile (avatar, nickname, phone, real-name state and WeChat binding)
 * and lets the user change each item. Tapping a row either opens another screen or starts network
 * work: an avatar upload as a multipart post, or a WeChat authorization request. The WeChat auth
 * code comes back later as an EventBus WxLoginEvent and is posted by bindWx. Success paths and
 * onResume call fetchPageInfo, which repaints the rows from UserManager's cached user and repaints
 * them again once saveAndGet calls back.
 */
package com.aldania.app.android.activity.my

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Progress
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.aldania.app.android.App
import com.aldania.app.android.R
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.WxLoginEvent
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.messenger.ActivityMessenger
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.util.showImage
import com.aldania.app.android.view.CommonKt
import com.aldania.app.android.view.onClick
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//个人资料设置
class MyProfileActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_my_profile

    private val realNameView by lazy { findViewById<LinearLayout>(R.id.realNameView) }
    private val realNameTxt by lazy { findViewById<TextView>(R.id.realNameTxt) }
    private val wechatView by lazy { findViewById<LinearLayout>(R.id.wechatView) }
    private val wechatTxt by lazy { findViewById<TextView>(R.id.wechatTxt) }
    private val phoneView by lazy { findViewById<LinearLayout>(R.id.phoneView) }
    private val phoneTxt by lazy { findViewById<TextView>(R.id.phoneTxt) }
    private val nickNameView by lazy { findViewById<LinearLayout>(R.id.nickNameView) }
    private val nickNameTxt by lazy { findViewById<TextView>(R.id.nickNameTxt) }
    private val avatarView by lazy { findViewById<LinearLayout>(R.id.avatarView) }
    private val userAvatarView by lazy { findViewById<ImageView>(R.id.userAvatarView) }


    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("个人资料设置")
        avatarView.onClick {
            CommonKt.albumPick(this) {
                // An empty selection returns before showLoadingDialog, so no loading dialog is
                // opened without a request to close it.
                if (it.isEmpty()) return@albumPick
                val file = File(it[0].path)
                showLoadingDialog()
                // tag(this) groups this request under the activity as its OkGo tag.
                OkGo.post<LzyResponse<Any>>("http://203.0.113.10:8585/user/app/avatar")
                    .isMultipart(true)
                    .params("file", file)
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<Any>>(false) {
                        override fun onCallSuccess(lzyResponse: LzyResponse<Any>) {
                            hideLoadingDialog()
                            Toaster.show("修改成功")
                            // Refreshing here makes the new avatar appear in userAvatarView.
                            fetchPageInfo()
                        }

                        override fun uploadProgress(progress: Progress) {
                            super.uploadProgress(progress)

                        }

                        override fun onCallError(error: String?) {
                            super.onCallError(error)
                            // The dialog is hidden on both the success path and the error path, so
                            // it cannot stay on screen after a failed upload.
                            hideLoadingDialog()
                            Toaster.show("上传图片失败：${error}")

                        }
                    })
            }
        }
        nickNameView.onClick {
            ModifyNameActivity.start(this)
        }
        phoneView.onClick {
            ModifyPhoneActivity.start(this)
        }
        realNameView.onClick {
            // The row only navigates while cardId is null or empty. Once a card id is stored, taps
            // do nothing, which matches the arrow drawn by loadUserInfo.
            if (UserManager.userInfo().cardId.isNullOrEmpty()) {
                ActivityMessenger.startActivity(this, RealNameActivity::class)


            }

        }
        wechatView.onClick {
            // A stored openId means the account is already bound, so the tap ends here. Otherwise
            // the SDK is asked for an auth code; the code is not returned to this handler but
            // arrives later through onMessageEvent.
            if (!UserManager.userInfo().openId.isNullOrEmpty()) return@onClick
            if (!wxApi.isWXAppInstalled()) {
                Toaster.show("未安装微信")
                return@onClick
            }
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "app_wx_login"
            wxApi.sendReq(req)
        }
        fetchPageInfo()
    }


    /**
     * The API object is created on first use and registered with the same app id that was passed
     * to createWXAPI.
     */
    private val wxApi by lazy {
        val wxApi =
            WXAPIFactory.createWXAPI(App.context, "WX_APP_ID_PLACEHOLDER", true)
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER")
        return@lazy wxApi
    }

    /**
     * Binding counts as successful only when data is exactly true. False or null shows the
     * server's msg, or a default failure text when msg is null.
     */
    private fun bindWx(wxCode: String) {
        OkGo.post<LzyResponse<Boolean>>("http://203.0.113.10:8585/user/app/bingWechat").paramEx(mapOf("code" to wxCode))
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = this) {
                override fun onCallSuccess(lzyResponse: LzyResponse<Boolean>) {


                    if (lzyResponse.data == true) {
                        Toaster.show("绑定成功")
                        fetchPageInfo()
                    } else {
                        Toaster.show(lzyResponse.msg ?: "绑定失败")
                    }
                }
            })
    }

    private fun loadUserInfo() {
        UserManager.userInfo().also {
            userAvatarView.showImage(it.avatar, R.mipmap.ic_user_default_icon)
            nickNameTxt.text = Common.run { it.nickname.parseEmpty() }
            phoneTxt.text = Common.maskPhone(it.phone)
            wechatTxt.text = if (it.openId.isNullOrEmpty()) "未绑定" else "已绑定"
            realNameTxt.text = if (it.cardId.isNullOrEmpty()) "未实名" else "已实名"
            // The right-arrow drawable is set only for an unverified user, so the row looks
            // tappable exactly when the click handler would act.
            realNameTxt.setCompoundDrawablesWithIntrinsicBounds(
                null, null,
                if (it.cardId.isNullOrEmpty()) ContextCompat.getDrawable(this, R.mipmap.ic_home_right_gray_icon)
                else null, null
            )
        }


    }

    override fun fetchPageInfo() {
        loadUserInfo()
        // The screen is painted twice: once at once from the cached user, and again inside the
        // callback after saveAndGet has run.
        UserManager.saveAndGet(this, UserManager.userInfo()) {
            loadUserInfo()
        }

    }

    /**
     * Returning true opts this activity into EventBus delivery, which onMessageEvent needs in
     * order to receive WxLoginEvent.
     */
    override fun isHaveEventBus(): Boolean = true

    // 在主线程执行的事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(wxLoginEvent: WxLoginEvent) {
        // A null or empty code is dropped, so no bind request is sent for it.
        wxLoginEvent.wxCode?.takeIf { it.isNotEmpty() }?.also {
            bindWx(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on resume makes edits made in the nickname, phone or real-name screens show
        // when the user comes back.
        fetchPageInfo()
    }
}
