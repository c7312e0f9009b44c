/*
 * Receives WeChat SDK callbacks: the API object made in onCreate passes each launching intent to
 * handleIntent, which calls onReq or onResp. Only pay responses are acted on, and each of their
 * outcomes closes the activity.
 */
package com.velnorel.qzl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.ToastUtils;
import unnamed.ToastUtil;

/**
 * 微信支付回调页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent the SDK just
        // handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of other types leave the activity open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // On success, a broadcast with action wxPay and a true extra is limited to
                    // this app's package so listeners can finish the payment flow.
                    Intent intent = new Intent();
                    intent.setAction("wxPay");
                    intent.setPackage(getPackageName());
                    intent.putExtra("stare",true);
                    sendBroadcast(intent);
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtil.show(WXPayEntryActivity.this, "支付已取消");
                    finish();
                    break;
                default:
                    // Other errors show the SDK's error text followed by a general failure toast.
                    ToastUtils.show(baseResp.errStr);
                    ToastUtil.show(WXPayEntryActivity.this, "支付失败");
                    finish();
                    break;

            }
        }
    }

}
