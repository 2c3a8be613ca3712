/*
 * Receives callbacks from the WeChat SDK: IWXAPI.handleIntent parses the launch intent or any
 * later intent and calls onReq or onResp on this activity. A successful SendAuth response posts a
 * WxLoginEvent with its auth code on the default EventBus. Other successful responses,
 * cancellations and denials go to the superclass's mWxHandler when it exists. The activity
 * finishes after every request and every response, whatever the error code.
 */
package com.aldania.app.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.hjq.toast.Toaster;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.utils.SLog;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.aldania.app.android.entity.WxLoginEvent;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends WXCallbackActivity {
    private IWXAPI iwxapi;
    /**
     * Last auth code seen by this instance. A repeated code is not posted again, and the field
     * resets whenever a new activity instance is created.
     */
    private String loginCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the newest one rather than
        // the launch intent.
        setIntent(intent);

        iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //微信登录成功回调
                if (resp instanceof SendAuth.Resp) {
                    String code = ((SendAuth.Resp) resp).code;
                    // TextUtils.equals treats two nulls as equal. Example: loginCode null and code
                    // "a" posts; a second "a" delivered to the same instance is skipped.
                    if (!TextUtils.equals(loginCode, code)) {
                        EventBus.getDefault().post(new WxLoginEvent(code));
                    }
                    loginCode = code;
                } else {
                    // mWxHandler comes from WXCallbackActivity and may be null. Exceptions from
                    // the handler are logged so that finish() below still runs.
                    if (mWxHandler != null) {
                        try {
                            mWxHandler.getWXEventHandler().onResp(resp);
                        } catch (Exception e) {
                            SLog.error(e);
                        }
                    }
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                if (mWxHandler != null && resp != null) {
                    try {
                        mWxHandler.getWXEventHandler().onResp(resp);
                    } catch (Exception e) {
                        SLog.error(e);
                    }
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝授权
                if (mWxHandler != null && resp != null) {
                    try {
                        mWxHandler.getWXEventHandler().onResp(resp);
                    } catch (Exception e) {
                        SLog.error(e);
                    }
                }
                // The toast appears even when there is no handler to forward the denial to.
                Toaster.show("授权失败");
                break;
            default:
                break;
        }

        // Runs for every error code, including those handled by the empty default branch.
        finish();
    }
}
