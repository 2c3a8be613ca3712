/*
 * Fetches and shows the text for each agreement type, keeping one in-memory copy per enum constant
 * and a JSON copy in shared preferences. getProtocol returns the cache when it is not empty.
 * Otherwise it requests the detail from the server, stores the result under spKey and updates the
 * cache. If the response has no data or the request fails, it falls back to the stored JSON. toWeb
 * sends the result to BrowserActivity.
 */
package com.aldania.app.android.constant

import android.content.Context
import com.lzy.okgo.OkGo
import com.aldania.app.android.activity.main.BrowserActivity
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.entity.ProtocolInfo
import com.aldania.app.android.net.SimpleHttpCallback
import com.aldania.app.android.util.Convert
import com.aldania.app.android.util.GlobalActivityStack
import com.aldania.app.android.util.globalSp

/**
 * type is sent as the "type" request parameter. Enum constants are singletons, so each cache is
 * shared by all callers for the life of the process.
 */
enum class Protocol(val type: Int, val spKey: String, val cache: ProtocolInfo) {
    userAgreement(1, "userAgreement", ProtocolInfo()),
    privacyPolicy(2, "privacyPolicy", ProtocolInfo()),
    vipAgreement(3, "vipAgreement", ProtocolInfo()),
    limitDiscountRule(4, "limitDiscountRule", ProtocolInfo())
    ;

    /**
     * 跳转到web显示协议内容
     */
    fun toWeb(context: Context) {
        // The page opens inside the callback. On a cache miss it opens only after the request
        // finishes, and on the error path it does not open when nothing usable is stored.
        getProtocol { title, content ->
            BrowserActivity.start(context, title = title, content = content)
        }
    }

    /**
     * 获取协议内容
     */
    fun getProtocol(action: (title: String, content: String) -> Unit) {
        if (cache.isEmpty()) {
            OkGo.get<LzyResponse<ProtocolInfo>>("http://203.0.113.10:8585/app/agreement/detail")
                .params("type", type)
                .params("port", "1")
                .execute(object :
                    SimpleHttpCallback<LzyResponse<ProtocolInfo>>(activity = GlobalActivityStack.getCurrentActivity() as? BaseActivity) {
                    override fun onCallSuccess(response: LzyResponse<ProtocolInfo>) {
                        // When the server sends no data, the stored JSON is parsed instead, and
                        // runCatching turns any parse failure into null.
                        val data = response.data ?: runCatching {
                            Convert.fromJson<ProtocolInfo>(
                                globalSp.getString(spKey, ""),
                                ProtocolInfo::class.java
                            )
                        }.getOrNull()
                        // Data read back from storage is also written again and copied into cache,
                        // so the next call is answered without a request.
                        if (data != null) {
                            val editor = globalSp.edit()
                            editor.putString(spKey, Convert.toJson(data))
                            editor.commit()
                            cache.update(data)
                        }
                        // action runs even when data is null, with empty title and content.
                        action(data?.title ?: "", data?.content ?: "")
                    }

                    override fun onCallError(error: String?) {
                        // 请求失败时使用本地保存的协议内容
                        val data = runCatching {
                            Convert.fromJson<ProtocolInfo>(
                                globalSp.getString(spKey, ""),
                                ProtocolInfo::class.java
                            )
                        }.getOrNull()
                        // The base error handling runs both when nothing could be parsed and when
                        // the stored info is empty. action is not called in either case.
                        data?.let {
                            if (data.isEmpty()) {
                                super.onCallError(error)
                            } else {
                                action(data.title ?: "", data.content ?: "")
                            }
                        } ?: super.onCallError(error)

                    }
                })
        } else {
            // On a cache hit, action runs at once on the caller's thread.
            action(cache.title, cache.content)
        }
    }
}
