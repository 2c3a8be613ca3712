// Stand-in for Umeng's ShareAction (share stand-in): WeChat is not available here, so share() reports onStart then
// onError with that reason (and shows it); nothing is ever shared and onResult is never called.
package com.umeng.socialize

import android.app.Activity
import android.widget.Toast
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

class ShareAction(private val activity: Activity) {
    private var platform = SHARE_MEDIA.WEIXIN
    private var text: String? = null
    private var media: UMWeb? = null
    private var listener: UMShareListener? = null

    fun setPlatform(platform: SHARE_MEDIA) = apply { this.platform = platform }
    fun withText(text: String?) = apply { this.text = text }
    fun withMedia(media: UMWeb?) = apply { this.media = media }
    fun setCallback(listener: UMShareListener?) = apply { this.listener = listener }

    fun share() {
        val reason = "未安装微信，无法分享"
        listener?.onStart(platform)
        Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show()
        listener?.onError(platform, Throwable(reason))
    }
}
