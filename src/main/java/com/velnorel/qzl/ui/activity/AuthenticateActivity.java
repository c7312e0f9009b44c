/*
 * Collects a contact name, phone number and address for an evidence item and submits them in one
 * request through ApiClient3. widgetClick validates the three fields in order and stops at the
 * first failure with a toast. It then joins the fields into one multi-line text, which
 * requestAuthentication sends as the address parameter along with the login fields and the
 * evidenceId taken from the launching Bundle.
 */
package com.velnorel.qzl.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
 * 鉴定页面
 */
public class AuthenticateActivity extends BaseActivity {

    public EditText nameEdit;
    public EditText telEdit;
    public EditText addressEdit;

    public String evidenceId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_authenticate;
    }

    @Override
    public void handleExtras(Bundle bundle) {
        super.handleExtras(bundle);
        // evidenceId is null if the Bundle lacks it, and it is then put into the request map as
        // null.
        evidenceId = bundle.getString("evidenceId");
    }

    @Override
    public void initView(View v) {
        setTitle("鉴定", false);
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .titleBar(R.id.base_view)
                .init();
        nameEdit = findView(R.id.et_authenticate_name);
        telEdit = findView(R.id.et_authenticate_tel);
        addressEdit = findView(R.id.et_authenticate_address);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        findView(R.id.btn_authenticate_submit).setOnClickListener(this);
    }

    public final void requestAuthentication(String address){
        // The route value is sent as an ordinary parameter, next to the login fields from the
        // BaseActivity getters.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", getUserId());
        params.put("tokenLogin", getLoginToken());
        params.put("time", getLoginTime());
        params.put("clientId", "3");
        params.put("evidenceId", evidenceId);
        params.put("address", address);
        params.put("route","evidenceManagement/evidence/requireEvidence");

        ApiClient3.getInstance(this).post(params, new HttpCallback<ApiResponse2>() {
            @Override
            public void success(ApiResponse2 data) {
                showToast(data.getMsg());
                finish();
            }

            @Override
            public void error(int code, String message) {
                showToast(message);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.btn_authenticate_submit:
                // The builder produces three "label:value" lines, each field trimmed and each line
                // ending in a newline, including the last.
                StringBuilder builder = new StringBuilder();

                String name = nameEdit.getText().toString().trim();
                if (CommonUtil.isEmpty(name)) {
                    showToast("请输入联系人");
                    return;
                }
                builder.append("联系人:").append(name).append("\n");
                String tel = telEdit.getText().toString().trim();
                // The phone number is checked for emptiness first and then for format with
                // CommonUtil.isPhone, so each case gets its own toast.
                if (CommonUtil.isEmpty(tel)) {
                    showToast("请输入联系人电话");
                    return;
                } else if (!CommonUtil.isPhone(tel)) {
                    showToast("请输入正确的联系人电话");
                    return;
                }
                builder.append("联系人电话:").append(tel).append("\n");
                String address = addressEdit.getText().toString().trim();
                if (CommonUtil.isEmpty(address)) {
                    showToast("请输入收货地址");
                    return;
                }
                builder.append("收货地址:").append(address).append("\n");

                requestAuthentication(builder.toString());
                break;
        }
    }
}
