// Stand-in for Umeng's WeChat callback activity: a plain Activity receiving WeChat responses; with no WeChat here
// no share handler is ever attached (mWxHandler stays null).
package com.umeng.socialize.weixin.view

import android.app.Activity
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

abstract class WXCallbackActivity : Activity(), IWXAPIEventHandler {
    interface UMWXHandler {
        fun getWXEventHandler(): IWXAPIEventHandler
    }

    @JvmField
    protected var mWxHandler: UMWXHandler? = null
}
