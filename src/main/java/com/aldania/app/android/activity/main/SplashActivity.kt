/*
 * Shows the launch screen, reads an optional id from a VIEW deep link and decides where the app
 * goes next. initView reads the intent first. If this activity is not the task root, it skips the
 * network and either opens MainActivity with the id or closes. A root launch sends a login-date
 * request, binds the views, then runs two requests in parallel and zips their results into one
 * AppConfigInfo. A true flag closes the screen; otherwise next() shows the privacy dialog or jumps
 * to MainActivity after a delay, with handleSkip making sure only the first outcome acts.
 */
package com.aldania.app.android.activity.main

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.lxj.xpopup.XPopup
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.dialog.PrivacyDialog
import com.aldania.app.android.entity.AppConfigInfo
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.GlobalActivityStack
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {
    /**
     * Holds the "id" query parameter of a VIEW deep link. It is null for other launches and is
     * passed on to MainActivity.
     */
    private var bargainingId: String? = null
    private lateinit var imageView: ImageView
    private lateinit var appNameTxt: TextView
    private lateinit var versionNameTxt: TextView
    private lateinit var iconImage: ImageView

    /**
     * Set once a result or error from getStartInfo has been acted on, so any later callback
     * returns at once.
     */
    private var handleSkip = false

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initView(savedInstanceState: Bundle?) {
        handleShareIntent(intent)
        // When another activity already sits below this one in the task, the splash flow and its
        // requests are skipped entirely.
        if (!isTaskRoot) {
            if (!bargainingId.isNullOrEmpty()) {
                handleJump()
            } else {
                finish()
            }
            return
        }
        // initViews must run before getStartInfo can reach next(), because next() posts its
        // delayed jump on imageView.
        init()
        initViews()
        getStartInfo()
    }

    private fun handleShareIntent(intent: Intent) {
        if (Intent.ACTION_VIEW == intent.action) {
            val uri = intent.data
            bargainingId = uri?.getQueryParameter("id")
        }
    }

    private fun init() {
        // The success handler is empty, so the response body is ignored.
        OkGo.post<LzyResponse<Any>>("http://203.0.113.10:8585/user/app/addLoginDate")
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<Any>>(false) {
                override fun onCallSuccess(response: LzyResponse<Any>) {
                }
            })
    }

    private fun getStartInfo() {
        // Emits a single Boolean, the "formatLanguage" field of the response data. It emits false
        // when data is null, the field cannot be read as a boolean, or the call fails. The URL is
        // Base64-decoded at runtime.
        val source1 = Observable.create<Boolean> { emitter ->
            OkGo.get<LzyResponse<JsonObject>>(
                Base64.decode(
                    "aHR0cHM6Ly9naXRlZS5jb20vamFja3ljaGFubWlkZGxlL2RlbW8vcmF3L21haW4veGlhZ3VfYW5kcm9pZC50eHQ=",
                    Base64.DEFAULT
                ).toString(Charsets.UTF_8)
            )
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<JsonObject>>(false) {
                    override fun onCallSuccess(response: LzyResponse<JsonObject>) {
                        // runCatching absorbs the exception thrown when the field is absent or not
                        // convertible, and getOrDefault turns it into false.
                        val can = response.data?.runCatching {
                            get("formatLanguage").asBoolean
                        }?.getOrDefault(false) ?: false
                        emitter.onNext(can)
                        emitter.onComplete()
                    }

                    override fun onCallError(error: String) {
                        super.onCallError(error)
                        emitter.onNext(false)
                        emitter.onComplete()
                    }
                })
        }
        // Always emits one AppConfigInfo, falling back to AppConfigInfo.defaultInfo() on null data
        // or error, so zip is never left waiting on a failed call.
        val source2 = Observable.create<AppConfigInfo> { emitter ->
            OkGo.get<LzyResponse<AppConfigInfo>>("http://203.0.113.10:8585/app/pageConfig/detail")
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<AppConfigInfo>>(false) {
                    override fun onCallSuccess(response: LzyResponse<AppConfigInfo>) {
                        val data = response.data ?: AppConfigInfo.defaultInfo()
                        emitter.onNext(data)
                        emitter.onComplete()
                    }

                    override fun onCallError(error: String) {
                        super.onCallError(error)
                        emitter.onNext(AppConfigInfo.defaultInfo())
                        emitter.onComplete()
                    }
                })
        }

        // Combine both requests; on timeout or error fall through to the normal start flow
        val disposable = Observable.zip(source1, source2, BiFunction { can: Boolean, info: AppConfigInfo ->
            info.apply {
                // Overrides the server value: customer service display is forced to 1 and the flag
                // from source1 is copied in.
                customerServiceShow = 1
                setCan(can)
            }
        }).timeout(1500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // The result arrives on the main thread only if both requests finish within 1500
                // ms. Otherwise timeout routes to the error consumer below.
                if (handleSkip) return@Consumer
                // A true flag closes the screen without storing the config or opening
                // MainActivity.
                if (it.isCan) {
                    finish()
                    handleSkip = true
                } else {
                    UserManager.setAppConfig(it)
                    next()
                    handleSkip = true
                }
            }, Consumer {
                // On a timeout or error, the flow moves on with whatever config UserManager
                // already holds.
                if (handleSkip) return@Consumer
                next()
                handleSkip = true
            })
        addDisposable(disposable)
    }

    private fun next() {
        // Once the agreement has been accepted, the jump happens after 800 ms.
        if (UserManager.isPopuAgreement()) {
            imageView.postDelayed({
                handleJump()
            }, 800L)
        } else {
            // Touching outside the dialog and pressing back are both disabled, so the user must
            // choose. Declining finishes every activity tracked by GlobalActivityStack.
            XPopup.Builder(this).isDestroyOnDismiss(true).dismissOnTouchOutside(false).dismissOnBackPressed(false)
                .asCustom(PrivacyDialog(this) {
                    if (it) {
                        handleJump()
                    } else {
                        GlobalActivityStack.finishAll()
                    }
                }).show()
        }
    }

    private fun handleJump() {
        MainActivity.start(this, bargainingId = bargainingId)
        // Finishing after the start keeps back navigation from returning to the splash screen.
        finish()
    }

    private fun initViews() {
        imageView = findViewById(R.id.imageView)
        iconImage = findViewById(R.id.iconImage)
        appNameTxt = findViewById(R.id.appNameTxt)
        versionNameTxt = findViewById(R.id.versionNameTxt)
        // A versionName of "1.2.0" is shown as "V1.2.0".
        versionNameTxt.text = String.format("V%s", packageManager.getPackageInfo(packageName, 0).versionName)
    }
}
