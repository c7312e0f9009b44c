/*
 * Pays for a storage upgrade with WeChat Pay or Alipay and reports success to the caller as
 * RESULT_OK with an "isSucceed" extra. The user picks a method, which sets payType and the check
 * icons, and the pay button routes by payType to payWithWechat or payWithAlipay. Both ask the
 * server for an order through ApiClient3 using the session fields and storageId. The Alipay call
 * runs on a worker thread and its result returns through payHandler; the WeChat result arrives as
 * a "wxPay" broadcast to WxPayResultReceiver. The receivers registered for WeChat are unregistered
 * in onDestroy.
 */
package com.velnorel.qzl.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.PayResult;
import com.velnorel.qzl.bean.WxPayBean;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient3;
import unnamed.ApiResponse2;
import unnamed.HttpCallback;

public class PayActivity extends BaseActivity {

    /**
     * -1 until a method is chosen; 0 is WeChat and 1 is Alipay, as set in widgetClick and read in
     * submitPayment.
     */
    public int payType = -1;
    public String money; // 扩容所需金额
    public String storageId; // 扩容的分类id
    public ImageView wxIcon;
    public ImageView aliIcon;
    public WxPayResultReceiver wxPayReceiver; // 微信支付结果
    public BroadcastReceiver wxRefreshReceiver; // 微信刷新广播

    /**
     * The what value payHandler checks, so only messages sent from the Alipay worker are handled.
     */
    private static final int SDK_PAY_FLAG = 0x0001;
    @SuppressLint("HandlerLeak")
    public Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                // The map is the one payV2 returned in payWithAlipay; the cast relies on that
                // being the only sender of this flag.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                // "9000" is the status the Alipay SDK reports for a completed payment; any other
                // status shows the memo and keeps the screen open.
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) { // 支付成功
                    showToast("支付成功");

                    Intent intent = new Intent();
                    intent.putExtra("isSucceed", true);
                    // The result is set before finish so the caller receives RESULT_OK with
                    // isSucceed true.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast(payResult.getMemo());
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    public void handleExtras(Bundle arguments) {
        super.handleExtras(arguments);
        money = arguments.getString("money");
        storageId = arguments.getString("storageId");
    }

    @Override
    public void initView(View view) {
        setTitle("支付", false);
        ImmersionBar.with(this)
                .titleBar(R.id.base_view)
                .init();
        TextView moneyText = findView(R.id.tv_pay_money);
        moneyText.setText("￥" + money);
        wxIcon = findView(R.id.img_pay_wx);
        aliIcon = findView(R.id.img_pay_zfb);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay_pay: // 支付
                if (payType == -1) {
                    showToast("请选择支付方式");
                    return;
                }
                // Reached only with payType 0 or 1, since -1 returns above.
                submitPayment();
                break;
            case R.id.rl_pay_wx: // 微信
                payType = 0;
                wxIcon.setImageResource(R.drawable.ic_pay_select);
                aliIcon.setImageResource(R.drawable.ic_pay);
                break;
            case R.id.rl_pay_zfb: // 支付宝
                payType = 1;
                aliIcon.setImageResource(R.drawable.ic_pay_select);
                wxIcon.setImageResource(R.drawable.ic_pay);
                break;
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        findView(R.id.rl_pay_wx).setOnClickListener(this);
        findView(R.id.rl_pay_zfb).setOnClickListener(this);
        findView(R.id.btn_pay_pay).setOnClickListener(this);
    }

    public final void submitPayment() { // 提交支付
        switch (payType) { // 提交支付
            case 0: // 微信
                payWithWechat();
                break;
            case 1: // 支付宝
                payWithAlipay();
                break;
        }
    }

    public final void payWithWechat() { // 微信支付
        wxPayReceiver = new WxPayResultReceiver();
        // Registered before the install check, so it stays registered even when the method returns
        // early; onDestroy unregisters it.
        registerReceiver(wxPayReceiver, new IntentFilter("wxPay"));
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        IntentFilter filter = new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // On the refresh broadcast the app id is registered again with the same api instance.
        wxRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp("YOUR_WX_APP_ID");
            }
        };
        registerReceiver(wxRefreshReceiver, filter);
        // Without the WeChat client no order is requested and the screen stays open.
        if (!api.isWXAppInstalled()) {
            showToast("请您先安装微信客户端！");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("route", "storageManagement/storage/wx_pay");
        params.put("userId", getUserId());
        params.put("tokenLogin", getLoginToken());
        params.put("time", getLoginTime());
        params.put("storageId", storageId); // 扩容选择的商品id
        params.put("clientId", 3);
        ApiClient3.getInstance(activity).request(params, new HttpCallback<WxPayBean>() {
            @Override
            public void success(WxPayBean result) {
                // A null result or missing wxdata sends nothing, leaving the user on this screen.
                if (result != null && result.wxdata != null) {
                    PayReq payReq = new PayReq();
                    payReq.appId = "YOUR_WX_APP_ID";
                    payReq.partnerId = result.wxdata.partnerid;
                    payReq.prepayId = result.wxdata.prepayid;
                    payReq.nonceStr = result.wxdata.noncestr;
                    payReq.timeStamp = result.wxdata.timestamp;
                    payReq.packageValue = result.wxdata.packages;
                    // Each PayReq field is copied from the server's wxdata; packages maps to
                    // packageValue.
                    payReq.sign = result.wxdata.sign;
                    //拉起微信支付
                    api.sendReq(payReq);
                }
            }

            @Override
            public void error(int code, String msg) {

            }
        });
    }

    public final void payWithAlipay() { // 支付宝支付
        Map<String, Object> params = new HashMap<>();
        params.put("route", "storageManagement/storage/appBuyStorage");
        params.put("userId", getUserId());
        params.put("tokenLogin", getLoginToken());
        params.put("time", getLoginTime());
        params.put("storageId", storageId); // 扩容选择的商品id
        params.put("clientId", 3);
        ApiClient3.getInstance(this).requestAliPay(params, new HttpCallback<ApiResponse2>() {
            @Override
            public void success(ApiResponse2 result) {
                final Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(PayActivity.this);
                        // payV2 blocks until Alipay returns, which is why it runs on a new thread;
                        // passing true asks the SDK to show its loading view.
                        Map<String, String> resultMap = alipay.payV2(result.getAlPay(), true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = resultMap;
                        // The result map crosses back to the handler so the toast, the result and
                        // finish run on the handler's thread.
                        payHandler.sendMessage(msg);
                    }
                };
                new Thread(payRunnable).start();
            }

            @Override
            public void error(int code, String msg) {

            }
        });
    }

    public class WxPayResultReceiver extends BroadcastReceiver { // 微信支付结果接收器
        @Override
        public void onReceive(Context context, Intent intent) {
            // "stare" true marks success; the screen finishes either way, with RESULT_OK set only
            // on success.
            if (intent.getBooleanExtra("stare", false)) {
                Intent data = new Intent();
                data.putExtra("isSucceed", true);
                activity.setResult(RESULT_OK, data);
                showToast("支付成功");
            }
            finish();
        }
    }

    @Override
    public void onDestroy() { // 释放资源
        super.onDestroy();
        // Each receiver is unregistered only if it was created, which happens only when WeChat pay
        // was tried.
        if (wxRefreshReceiver != null) { // 动态广播
            unregisterReceiver(wxRefreshReceiver);
        }
        if (wxPayReceiver != null) { // 动态广播
            unregisterReceiver(wxPayReceiver);
        }
    }
}
