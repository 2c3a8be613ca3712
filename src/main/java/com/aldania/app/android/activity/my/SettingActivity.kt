/*
 * Settings screen that wires each row of its layout to a click action. Rows open the message
 * center or feedback screens, open the user agreement or privacy policy, or show a confirmation
 * dialog for logging out or deleting the account. Views are looked up lazily, so each lookup runs
 * on first access in initView and only finds the view once the layout from getLayoutId is
 * inflated.
 */
package com.aldania.app.android.activity.my

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.allen.library.SuperButton
import com.aldania.app.android.R
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.constant.Protocol
import com.aldania.app.android.dialog.MessageInfoDialog
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.activity.main.MainActivity
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.messenger.ActivityMessenger
import com.aldania.app.android.view.onClick
import com.lzy.okgo.OkGo

class SettingActivity : BaseActivity() {


    private val layoutId = R.layout.activity_setting

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * Lazy lookup caches the view after the first findViewById, so repeated clicks reuse the same
     * reference.
     */
    private val logoutBtn by lazy {
        findViewById<SuperButton>(R.id.logoutBtn)
    }
    
    private val feedbackView by lazy {
        findViewById<LinearLayout>(R.id.feedbackView)
    }

    private val messageView by lazy {
        findViewById<LinearLayout>(R.id.messageView)
    }

    private val userAgView by lazy {
        findViewById<View>(R.id.userAgView)
    }

    private val privacyView by lazy {
        findViewById<View>(R.id.privacyView)
    }

    private val accountLogoutView by lazy {
        findViewById<View>(R.id.accountLogoutView)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("设置")

        messageView.onClick {
            ActivityMessenger.startActivity(this,MessageCenterActivity::class.java)
        }

        feedbackView.onClick {
            ActivityMessenger.startActivity(this,FeedBackActivity::class.java)
        }

        logoutBtn.onClick {
            MessageInfoDialog.Builder(this)
                .title("退出登录")
                .content("亲爱的用户，确认要退出登录吗")
                .cancleText("确定")
                .cancleClick {
                    // Local logout runs from the dialog's cancel-slot button, whose label is set
                    // to the confirming text above. The main screen is started only from logout's
                    // completion callback.
                    UserManager.logout {
                        MainActivity.start(this)
                    }
                }
                .okText("再看一会")
                .build()
                .show()
        }

        userAgView.onClick {
            Protocol.userAgreement.toWeb(this)
        }

        privacyView.onClick {
            Protocol.privacyPolicy.toWeb(this)
        }

        accountLogoutView.onClick {
            MessageInfoDialog.Builder(this)
                .title("提示")
                .content("注销所有记录将会被清除，您确认注销吗")
                .cancleText("取消")
                .okText("确认")
                .okClick {
                    // Account deletion is a server request tagged with this activity. Local logout
                    // and the return to the main screen happen only in onCallSuccess, so a failed
                    // request leaves the user signed in here.
                    OkGo.get<LzyResponse<Any>>("http://203.0.113.10:8585/user/app/logOff")
                        .tag(this)
                        .execute(object:SimpleHttpCallback<LzyResponse<Any>>(false,this){
                            override fun onCallSuccess(response: LzyResponse<Any>) {
                                UserManager.logout {
                                    // A qualified this is needed because a plain this inside the
                                    // anonymous callback object refers to the callback, not the
                                    // activity.
                                    MainActivity.start(this@SettingActivity)
                                }
                            }
                        })

                }
                .build()
                .show()
        }
    }
}
