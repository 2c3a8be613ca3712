/*
 * Hosts a shared-library conversation screen and serves as that library's network and user bridge.
 * It registers itself as the request listener, then carries out the library's GET, POST, upload
 * and cancel calls through OkGo. Each reply arrives wrapped in an LzyResponse and is copied into a
 * CommonResponse before being handed to the caller's success or error lambda. Request maps get
 * common identity fields from wrapperParams, and user details come from UserManager through a
 * single holder object.
 */
package com.aldania.app.android.activity.my

import android.os.Bundle
import com.google.gson.reflect.TypeToken
import com.hjq.toast.Toaster
import com.lzy.okgo.OkGo
import com.aldania.app.android.R
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.FileDto
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.manager.UserManager
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Common
import com.aldania.app.android.util.GlobalActivityStack
import com.aldania.app.android.util.paramEx
import com.aldania.app.common.entity.CommonResponse
import com.aldania.app.common.fragment.ConversationFragment
import com.aldania.app.common.net.CommonLibManager
import com.aldania.app.common.net.OkGoRequestListener
import com.aldania.app.common.net.UserHolder
import java.io.File
import java.lang.reflect.Type

class ChatActivity : BaseActivity(), OkGoRequestListener {

    private val layoutId: Int = R.layout.activity_chat

    override fun getLayoutId(): Int = layoutId

    override fun initView(savedInstanceState: Bundle?) {
        //设置 Activity 的标题
        setActivityTitle("联系客服")
        //设置 LIB_COMMON 模块中的网络请求监听
        CommonLibManager.getInstance().injectRequestListener(this)
        //初始化需要展示的 Fragment，这里使用了 LIB_COMMON 中的 ConversationFragment
        addFragment(supportFragmentManager, ConversationFragment::class.java, R.id.containerFrameLayout)
    }

    /**
     * Copies code, data and msg field by field, so data keeps the same object reference rather
     * than a copy.
     */
    fun <T> transfer(response: LzyResponse<T>): CommonResponse<T> {
        val result = CommonResponse<T>()
        result.code = response.code
        result.data = response.data
        result.msg = response.msg
        return result
    }

    override fun <T> onGet(
            tag: Any, url: String, httpParams: Map<String, String>,
            type: Type?, success: (CommonResponse<T>) -> Unit, error: (String) -> Unit
    ) {
        val request = OkGo.get<LzyResponse<T>>(url).tag(tag).params(httpParams)
        var resultType: Type? = null
        if (type != null) {
            // When a type is given, it builds the full envelope type, e.g. FileDto becomes
            // LzyResponse<FileDto>, for the callback to parse with; when it is null, resultType
            // stays null.
            resultType = TypeToken.getParameterized(LzyResponse::class.java, type).type
        }
        request.execute(object : SimpleHttpCallback<LzyResponse<T>>(false, resultType = resultType) {
            override fun onCallSuccess(response: LzyResponse<T>) {
                success.invoke(transfer(response))
            }

            override fun onCallError(errorMsg: String) {
                // The base handling runs first; only then is the caller's error lambda invoked
                // with the same message.
                super.onCallError(errorMsg)
                error.invoke(errorMsg)
            }
        })
    }

    override fun <T> onPost(
            tag: Any, url: String, httpParams: Map<String, Any?>,
            type: Type?, success: (CommonResponse<T>) -> Unit, error: (String) -> Unit

    ) {
        val request = OkGo.post<LzyResponse<T>>(url).tag(tag)
        // POST parameters go through paramEx, which takes values of any type rather than the
        // String-only map used for GET.
        val paramRequest = request.paramEx(httpParams)
        var resultType: Type? = null
        if (type != null) {
            resultType = TypeToken.getParameterized(LzyResponse::class.java, type).type
        }
        paramRequest.execute(object : SimpleHttpCallback<LzyResponse<T>>(resultType = resultType) {
            override fun onCallSuccess(response: LzyResponse<T>) {
                success.invoke(transfer(response))
            }

            override fun onCallError(errorMsg: String) {
                super.onCallError(errorMsg)
                error.invoke(errorMsg)
            }
        })
    }

    override fun uploadFile(tag: Any, file: File, success: (CommonResponse<String>) -> Unit, error: (String) -> Unit) {
        // Sends the file as a multipart part named "file", and reduces the FileDto reply to its
        // url string.
        OkGo.post<LzyResponse<FileDto>>("http://203.0.113.10:8585/user/oss/update")
                .isMultipart(true)
                .params("file", file)
                .tag(tag)
                .execute(object : SimpleHttpCallback<LzyResponse<FileDto>>(false) {
                    override fun onCallSuccess(response: LzyResponse<FileDto>) {
                        // A null data object and a null or empty url both count as failure, even
                        // when the HTTP call itself succeeded.
                        if (response.data?.url.isNullOrEmpty()) {
                            error.invoke("上传文件失败")
                            return
                        }
                        val commonResponse = CommonResponse<String>()
                        commonResponse.code = response.code
                        commonResponse.data = response.data?.url
                        commonResponse.msg = response.msg
                        success.invoke(commonResponse)
                    }

                    override fun onCallError(errorMsg: String) {
                        super.onCallError(errorMsg)
                        error.invoke(errorMsg)
                    }
                })
    }

    /**
     * 取消某个接口请求
     *
     * @param tag 需要取消请求的 TAG
     */
    override fun cancleTag(tag: Any) {
        // This works because every request above is given the caller's tag, so all requests
        // sharing that tag are cancelled together.
        OkGo.getInstance().cancelTag(tag)
    }

    /**
     * 对请求的 RequestMap 进行处理
     */
    override
    /**
     * Mutates the caller's map in place, overwriting any existing values stored under these keys.
     */
    fun wrapperParams(httpParams: MutableMap<String, Any?>) {
        //添加公共参数
        httpParams["userId"] = UserManager.userInfo().getUid()
        httpParams["device"] = Common.getAndroidId()
        httpParams["userType"] = CommonLibManager.getInstance().getUserType()
        //添加 Token
        httpParams["token"] = UserManager.userInfo().getUserToken()
        httpParams["await"] = "1"
    }

    /**
     * Every getter reads UserManager at call time, so changes to the user show up without
     * recreating the holder.
     */
    private val userHolder: UserHolder = object : UserHolder {

        override fun userId(): String = UserManager.userInfo().getUid()

        override fun nickName(): String? = UserManager.userInfo().getNickname()

        // The user type here comes from a fixed literal passed through Common.parseInt, not from
        // UserManager.
        override fun getUserType(): Int = Common.parseInt("1")

        override fun userAvatar(): String? = UserManager.userInfo().getAvatar()

    }

    override fun getUserHolder(): UserHolder {
        return userHolder
    }

    override fun showWarn(msg: String) {
        // The message is dropped silently when the activity is finishing or destroyed, or when the
        // app is not in the foreground.
        if (!isFinishing && !isDestroyed && GlobalActivityStack.isForeground()) {
            Toaster.show(msg)
        }
    }

    override fun isFullscreenStatus(): Boolean = false

}
