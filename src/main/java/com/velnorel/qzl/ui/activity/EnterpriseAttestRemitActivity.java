/*
 * Confirms the amount remitted to the enterprise account during enterprise certification. The
 * submit button is visible only when the status extra is "4". Its first press swaps the result
 * layout for the amount input, and later presses check that an amount was entered and post it. On
 * success the server message is shown and the screen closes after two seconds.
 */
package com.velnorel.qzl.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cjt2325.cameralibrary.util.MyCountDownTimer;
import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient3;
import unnamed.ApiResponse2;
import unnamed.CommonUtil;
import unnamed.HttpCallback;

/**
 * Description: 企业认证打款验证
 */

public class EnterpriseAttestRemitActivity extends BaseActivity {

    public LinearLayout resultLayout, moneyLayout;
    public EditText moneyInput;
    public Button submitButton;
    public String authentication = ""; // stays "" when opened with no extras at all
    /**
     * step moves from 0 to 1 only, so after the first press every later press submits.
     */
    public int step = 0; //0初始状态，1输入金额状态

    @Override
    public int getLayoutId() {
        return R.layout.activity_enterprise_attest_remit;
    }

    @Override
    public void handleExtras(Bundle extras) {
        super.handleExtras(extras);
        // The "" default keeps the equals check in initView from failing when the key is absent.
        authentication = extras.getString("isAuthentication", "");
    }

    @Override
    public void initView(View view) {
        setTitle("打款验证", false);
        ImmersionBar.with(this).titleBar(R.id.base_view).keyboardEnable(true).init();
        resultLayout = findView(R.id.ll_remit_result);
        moneyLayout = findView(R.id.ll_remit_money);
        moneyInput = findView(R.id.et_remit_money);
        submitButton = findView(R.id.btn_remit_submit);
        submitButton.setVisibility(authentication.equals("4") ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListeners() {
        submitButton.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.btn_remit_submit:
                // The first press only reveals the amount input and sends nothing.
                if (step == 0) { //初始状态
                    resultLayout.setVisibility(View.GONE);
                    moneyLayout.setVisibility(View.VISIBLE);
                    step = 1;
                } else { //输入后验证
                    final String money = moneyInput.getText().toString().trim();
                    if (CommonUtil.isEmpty(money)) {
                        showToast("请输入金额");
                        return;
                    }
                    // The amount is checked only for emptiness and is sent exactly as typed.
                    submitMoney(money); //提交认证信息
                }
                break;
        }
    }

    /**
     * 提交金额
     */
    public final void submitMoney(String money) {
        Map<String, String> param = new HashMap<>();
        param.put("userId", getUserId());
        param.put("tokenLogin", getLoginToken());
        param.put("time", getLoginTime() + "");
        param.put("clientId", "3"); //客户ID
        param.put("money", money); //金额
        param.put("route", "userCenter/account/confirmComMoney");
        // No loading indicator is shown. On error the toast appears and the screen stays open for
        // another try.
        ApiClient3.getInstance(this).post(param, new HttpCallback<ApiResponse2>() {
            @Override
            public void success(ApiResponse2 response) {
                showToast(response.getMsg());
                // The screen closes two seconds after success, so the message can be read first.
                new MyCountDownTimer(2 * 1000, 1000) {
                    @Override
                    public void onFinish() {
                        EnterpriseAttestRemitActivity.this.finish();
                    }
                }.start();
            }

            @Override
            public void error(int code, String msg) {
                showToast(msg);
            }
        });
    }

}
