/*
 * Signs a user in either by phone number plus SMS code or by a WeChat authorization code, posting
 * to the server through OkGo. On success, both routes hand the returned UserInfo to
 * UserManager.loginSuccess, whose completion callback calls toJump. toJump either returns a
 * success result to the launcher, when setupArguments set forResult, or opens MainActivity and
 * finishes other activities. The WeChat route is split: the button sends an auth request through
 * the SDK, and the code arrives later as a WxLoginEvent on EventBus. Every login action first
 * passes judgeAggrement, which stops it until the agreement box is ticked.
 */
package com.aldania.app.android.activity.my

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.allen.library.SuperButton
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.aldania.app.android.App
import com.aldania.app.android.R
import com.aldania.app.android.activity.main.MainActivity
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Protocol
import com.aldania.app.android.dialog.MessageInfoDialog
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.UserInfo
import com.aldania.app.android.entity.WxLoginEvent
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.ComplexSpannableStringUtils
import com.aldania.app.android.util.GlobalActivityStack
import com.aldania.app.android.util.NoRefCopySpan
import com.aldania.app.android.util.messenger.ActivityMessenger
import com.aldania.app.android.util.messenger.GhostFragment
import com.aldania.app.android.util.paramEx
import com.aldania.app.android.view.CountDownTextView
import com.aldania.app.android.view.isPhoneValid
import com.aldania.app.android.view.isSmsCodeValid
import com.aldania.app.android.view.onClick
import com.aldania.app.android.view.textChange
import com.xw.repo.XEditText
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseActivity() {
    /**
     * When true, a successful login finishes this screen with RESULT_OK and a "success" extra
     * instead of opening MainActivity; it is only changed by the launch arguments and defaults to
     * false.
     */
    private var forResult = false
    private val layoutId = R.layout.activity_login

    private val wechatLoginBtn by lazy { findViewById<TextView>(R.id.wechatLoginBtn) }
    private val agreementCheckBox by lazy { findViewById<CheckBox>(R.id.agreementCheckBox) }
    private val loginBtn by lazy { findViewById<SuperButton>(R.id.loginBtn) }
    private val smsCodeInputView by lazy { findViewById<LinearLayout>(R.id.smsCodeInputView) }
    private val sendOtpBtn by lazy { findViewById<CountDownTextView>(R.id.sendOtpBtn) }
    private val smsCodeEt by lazy { findViewById<XEditText>(R.id.smsCodeEt) }
    private val phoneEt by lazy { findViewById<XEditText>(R.id.phoneEt) }

    /**
     * Created from App.getContext() and registered with the same app id lazily on first access,
     * which is the install check in the WeChat button handler.
     */
    private val wxApi: IWXAPI by lazy {
        val api = WXAPIFactory.createWXAPI(
            App.getContext(),
            "WX_APP_ID_PLACEHOLDER",
            true
        )
        api.registerApp("WX_APP_ID_PLACEHOLDER")
        api
    }


    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * Returns true because onMessageEvent must receive WxLoginEvent posts from EventBus.
     */
    override fun isHaveEventBus(): Boolean {
        return true
    }

    /**
     * Null args leave forResult unchanged, and a missing key falls back to its current value, so a
     * plain launch stays in MainActivity mode.
     */
    override fun setupArguments(args: Bundle?) {
        args?.run {
            forResult = getBoolean("forResult", forResult)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        sendOtpBtn.isEnabled = true
        // LinkMovementMethod lets the click spans inside the checkbox text receive taps; without
        // it the two agreement links would not open.
        agreementCheckBox.movementMethod = LinkMovementMethod()
        // Builds the agreement sentence so that each bracketed title gets the c_45b64c color and a
        // click span that opens its Protocol page via toWeb.
        agreementCheckBox.text =
            ComplexSpannableStringUtils.getBuilder("我已阅读并同意 ")
                .append("《用户协议》")
                .setForegroundColor(ContextCompat.getColor(this, R.color.c_45b64c))
                .setClickSpan(NoRefCopySpan(callback = {
                    Protocol.userAgreement.toWeb(this)
                }))
                .append("和").append("《隐私政策》")
                .setForegroundColor(ContextCompat.getColor(this, R.color.c_45b64c))
                .setClickSpan(NoRefCopySpan(callback = {
                    Protocol.privacyPolicy.toWeb(this)
                }))
                .create()


        // The login button is enabled only while both fields are non-empty; both listeners compute
        // the same condition so editing either field re-evaluates it, while format checks wait for
        // the click.
        phoneEt.textChange {
            loginBtn.isEnabled = phoneEt.textEx.isNotEmpty() && smsCodeEt.textEx.isNotEmpty()
        }
        smsCodeEt.textChange {
            loginBtn.isEnabled = phoneEt.textEx.isNotEmpty() && smsCodeEt.textEx.isNotEmpty()
        }

        // Checks run in order (empty phone, phone format, agreement) and stop at the first failure
        // with a toast or the agreement dialog.
        sendOtpBtn.onClick {

            if (phoneEt.text.toString().isEmpty()) {
                Toaster.show("请输入手机号")
                return@onClick
            }
            if (!phoneEt.text.toString().isPhoneValid()) {
                Toaster.show("请输入正确的手机号")
                return@onClick
            }
            if (!judgeAggrement()) {
                return@onClick
            }

            // Requests a code with smsType "1"; the countdown starts only in onCallSuccess, so a
            // failed send leaves the button ready to press again, and tag(this) lets OkGo cancel
            // the call by this activity as tag.
            OkGo.get<LzyResponse<String>>("http://203.0.113.1:8585/common/sms/sendSms").params(
                mapOf(
                    "phonenumber" to phoneEt.textEx,
                    "smsType" to "1"
                )
            ).tag(this).execute(object : SimpleHttpCallback<LzyResponse<String>>(activity = this) {
                override fun onCallSuccess(response: LzyResponse<String>) {
                    sendOtpBtn.startCountDown()
                }
            })

        }


        // Validation runs phone presence, phone format, code presence, code format, then
        // agreement; the loading dialog is shown only after every check passes.
        loginBtn.onClick {
            if (phoneEt.text.toString().isEmpty()) {
                Toaster.show("请输入手机号")
                return@onClick
            }
            if (!phoneEt.text.toString().isPhoneValid()) {
                Toaster.show("请输入正确的手机号")
                return@onClick
            }
            if (smsCodeEt.text.isNullOrEmpty()) {
                Toaster.show("请输入验证码")
                return@onClick
            }
            if (!smsCodeEt.text.toString().isSmsCodeValid()) {
                Toaster.show("请输入正确的验证码")
                return@onClick
            }
            if (!judgeAggrement()) {
                return@onClick
            }
            showLoadingDialog()
            OkGo.post<LzyResponse<UserInfo>>("http://203.0.113.1:8585/user/app/login")
                .paramEx(
                    mapOf(
                        "phonenumber" to phoneEt.textEx,
                        "smsCode" to smsCodeEt.textEx
                    )
                )
                .tag(this@LoginActivity)
                .execute(object :
                    SimpleHttpCallback<LzyResponse<UserInfo>>(false) {
                    override fun onCallSuccess(response: LzyResponse<UserInfo>) {
                        // The loading dialog is hidden and navigation happens only once
                        // UserManager.loginSuccess calls back after receiving response.data.
                        UserManager.loginSuccess(this@LoginActivity, response.data) {
                            hideLoadingDialog()
                            toJump()
                        }

                    }

                    // The server message text picks the reaction: a message containing "失效" offers
                    // to clear the code and resend, one containing "验证码错误" clears the field on
                    // confirm, and anything else is toasted; the "== true" comparison sends a null
                    // msg to the toast branch.
                    override fun onCallError(error: LzyResponse<*>) {
                        super.onCallError(error)
                        if (error.msg?.contains("失效") == true) {
                            MessageInfoDialog.Builder(this@LoginActivity).title("提示")
                                .content("验证码已失效，请重新获取")
                                .cancleText("取消")
                                .okText("重新获取").okClick {
                                    smsCodeEt.setText("")
                                    // performClick reruns the whole send-code handler, so the
                                    // phone and agreement checks apply again before a new code is
                                    // requested.
                                    sendOtpBtn.performClick()
                                }.build().show()
                        } else if (error.msg?.contains("验证码错误") == true) {
                            MessageInfoDialog.Builder(this@LoginActivity).title("提示")
                                .content("验证码错误，请重新填写")
                                .okText("确认").okBackgroupColor(
                                    ContextCompat.getColor(
                                        this@LoginActivity,
                                        R.color.c_45b64c
                                    )
                                )
                                .okClick { smsCodeEt.setText("") }.build()
                                .show()
                        } else {
                            Toaster.show(error.msg)
                        }
                    }

                    // This string-error overload is where the loading dialog is hidden on failure.
                    override fun onCallError(error: String) {
                        super.onCallError(error)
                        hideLoadingDialog()
                    }
                })
        }


        // Agreement is checked before WeChat install status; the request carries scope
        // snsapi_userinfo and the fixed state "app_wx_login", and its answer comes back through
        // onMessageEvent rather than here.
        wechatLoginBtn.onClick {//微信登录
            if (!judgeAggrement()) {
                return@onClick
            }
            if (!wxApi.isWXAppInstalled) {
                Toaster.show("未安装微信")
                return@onClick
            }
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "app_wx_login"
            wxApi.sendReq(req)
        }

    }

    /**
     * Exchanges a WeChat authorization code for a UserInfo; success follows the same loginSuccess
     * then toJump path as the SMS login.
     */
    private fun wxLogin(code: String) {
        showLoadingDialog()
        OkGo.post<LzyResponse<UserInfo>>("http://203.0.113.1:8585/user/app/wxLogin")
            .paramEx(
                mapOf(
                    "code" to code
                )
            )
            .tag(this@LoginActivity)
            .execute(object : SimpleHttpCallback<LzyResponse<UserInfo>>() {
                override fun onCallSuccess(response: LzyResponse<UserInfo>) {
                    UserManager.loginSuccess(this@LoginActivity, response.data) {
                        hideLoadingDialog()
                        toJump()
                    }

                }

                override fun onCallError(error: String) {
                    super.onCallError(error)
                    hideLoadingDialog()
                }
            })
    }

    /**
     * In result mode the success=true extra is what the GhostFragment callback in start reads
     * before invoking the caller's function; otherwise GlobalActivityStack starts MainActivity and
     * finishes the other activities.
     */
    fun toJump() {
        if (forResult) {
            val intent = Intent()
            intent.putExtra("success", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            GlobalActivityStack.startAndFinishOthers(Intent(this, MainActivity::class.java))

        }
    }

    /**
     * Returns true at once when the box is ticked. Otherwise it shows a dialog repeating both
     * links and returns false right away, so the calling action is abandoned; pressing "同意" only
     * ticks the box and the user must press the original button again.
     */
    private fun judgeAggrement(): Boolean {
        if (!agreementCheckBox.isChecked) {
            MessageInfoDialog.Builder(this@LoginActivity).title("提示")
                .contentSpan(
                    ComplexSpannableStringUtils.getBuilder("我已阅读并同意 ").append("《用户协议》")
                        .setClickSpan(
                            NoRefCopySpan(
                                callback = {
                                    Protocol.userAgreement.toWeb(this)
                                },
                                color = ContextCompat.getColor(
                                    this@LoginActivity,
                                    R.color.c_45b64c
                                )
                            )
                        ).append("和\n").append("《隐私政策》")
                        .setClickSpan(
                            NoRefCopySpan(
                                callback = {
                                    Protocol.privacyPolicy.toWeb(this)
                                },
                                color = ContextCompat.getColor(
                                    this@LoginActivity,
                                    R.color.c_45b64c
                                )
                            )
                        )
                        .create()
                )
                .cancleText("取消")
                .okText("同意").okBackgroupColor(
                    ContextCompat.getColor(
                        this@LoginActivity,
                        R.color.c_45b64c
                    )
                )
                .okClick {
                    agreementCheckBox.isChecked = true
                }.build().show()

            return false
        }
        return true
    }

    companion object {
        /**
         * 跳转登录页面
         * 传入function且context为Activity时，登录成功后回调function
         */
        fun start(context: Context, function: (() -> Unit)? = null) {
            val intent = Intent(
                context,
                LoginActivity::class.java
            )
            // Result mode needs both a callback and an Activity context; with a null callback or a
            // non-Activity context the screen is started plainly and the callback is never run.
            if (function != null && context is Activity) {
                intent.putExtra("forResult", true)
                val fragment = GhostFragment()
                // Each result launch takes a request code one above the last value stored in
                // ActivityMessenger.sRequestCode.
                ActivityMessenger.sRequestCode = ActivityMessenger.sRequestCode + 1
                fragment.init(ActivityMessenger.sRequestCode, intent) { result ->
                    //这里是在界面finish的时候会触发此回调
                    if (result?.getBooleanExtra("success", false) == true) {
                        function()
                    }
                    // The fragment removes itself after handling the result;
                    // commitAllowingStateLoss lets the transaction go through even after the
                    // activity state has been saved.
                    context.fragmentManager.beginTransaction().remove(fragment)
                        .commitAllowingStateLoss()
                }
                // The fragment is added with no container view, tagged with its class's simple
                // name, after init has given it the request code and intent.
                context.fragmentManager.beginTransaction()
                    .add(fragment, GhostFragment::class.java.simpleName)
                    .commitAllowingStateLoss()
            } else {
                context.startActivity(intent)
            }
        }

        /**
         * Opens LoginActivity through GlobalActivityStack with isFinish=true, finishing the other
         * activities; setupArguments in this class reads only forResult, not isFinish.
         */
        fun startFinshAll(){
            GlobalActivityStack.startAndFinishOthers(LoginActivity::class.java, mapOf("isFinish" to true))
        }
    }

    /**
     * Delivered on the main thread because wxLogin shows the loading dialog; events whose code is
     * null or empty are dropped without any request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(result: WxLoginEvent) {

        result.wxCode?.let {
            if (it.isNotEmpty()) {
                wxLogin(it)

            }
        }
    }


}
