/*
 * Bottom sheet that shares a link card built from shareBargin to WeChat friends or WeChat Moments
 * through the Umeng share SDK. onCreate binds the two buttons, and each button calls share with
 * its own platform. shareBargin must be set before a tap, because its fields are read only at
 * share time. The sheet closes only when the SDK reports a successful result.
 */
package com.aldania.app.android.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.BottomPopupView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.aldania.app.android.R
import com.aldania.app.android.entity.BargainingRecordInfo
import com.aldania.app.android.view.onClick

class ShareDialog(context: Context) : BottomPopupView(context) {
    private lateinit var weixinCircleBtn: TextView
    private lateinit var weixinBtn: TextView
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_share
    }

    override fun onCreate() {
        super.onCreate()
        initViews(this)
    }

    var shareBargin: BargainingRecordInfo? = null
    private fun initViews(view: View) {
        weixinCircleBtn = view.findViewById(R.id.weixinCircleBtn)
        weixinBtn = view.findViewById(R.id.weixinBtn)
        weixinBtn.onClick {
            share(SHARE_MEDIA.WEIXIN)
        }
        weixinCircleBtn.onClick {
            share(SHARE_MEDIA.WEIXIN_CIRCLE)
        }
    }

    private fun share(platform: SHARE_MEDIA) {
        val web = UMWeb(shareBargin?.shareUrl)
        web.title = shareBargin?.shareTitle
        web.setThumb(UMImage(context, shareBargin?.shareImage))
        web.description = shareBargin?.shareContent
        // The app name is sent as the text and the link card as the media; onError and onCancel do
        // nothing, so a failed or cancelled share leaves the sheet open.
        ShareAction(activity).setPlatform(platform).withText(
            context.getString(R.string.app_name)
        ).withMedia(web).setCallback(object : UMShareListener {
            override fun onStart(platform: SHARE_MEDIA) {}
            override fun onResult(platform: SHARE_MEDIA) {
                shareSuccess(platform)
            }

            override fun onError(platform: SHARE_MEDIA, t: Throwable) {}
            override fun onCancel(platform: SHARE_MEDIA) {}
        }).share()
    }

    /**
     * The platform argument is unused, and a successful share only dismisses the sheet.
     */
    private fun shareSuccess(platform: SHARE_MEDIA) {
        dismiss()
    }

}
