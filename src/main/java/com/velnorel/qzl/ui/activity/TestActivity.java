/*
 * Handles an incoming link whose data query parameter carries Base64-encoded JSON, turning it into
 * a login request and, on success, storing the returned session values and opening the main
 * screen. initView starts loginFromIntent, which checks the intent and URI, decodes and parses the
 * payload, then passes a parameter map to LoginPresenter2. Its callback either saves the session
 * and closes the other activities, or shows the error and closes this one.
 */
package com.velnorel.qzl.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.Gson;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.LoginBean;
import com.velnorel.qzl.bean.RxBackDataBean;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityStack;
import unnamed.Base64Decoder;
import unnamed.CommonUtil;
import unnamed.Encryptor;
import unnamed.HttpCallback;
import unnamed.LoginPresenter2;
import unnamed.ToastUtils;

public class TestActivity extends BaseActivity {
    public String decodedData;

    // 读取 Intent 中 URI 的 data 参数，解码后用其中的信息登录
    public final void loginFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            ToastUtils.show("intent == null");
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            ToastUtils.show("uri == null");
            return;
        }
        // clearQuery drops the query string, so the encoded data parameter is not part of this
        // toast.
        ToastUtils.show("URL = " + uri.buildUpon().clearQuery().build().toString());
        ToastUtils.show("Scheme = " + uri.getScheme());
        ToastUtils.show("Host = " + uri.getHost());
        ToastUtils.show("Path = " + uri.getPath());
        String dataString = uri.getQueryParameter("data");
        RxBackDataBean data = null;
        try {
            // A missing parameter, a decoding failure or malformed JSON lands in the catch below
            // and leaves data null, which the check after it turns into the failure toast.
            decodedData = Base64Decoder.decodeBase64(dataString) ;
            data = new Gson().fromJson(decodedData, RxBackDataBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (CommonUtil.isEmpty(decodedData) || data == null){
            showToast("接受失败");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userCardId",data.userCardId);
        map.put("userName", data.userName );
        map.put("account", data.account);
        map.put("userId", data.userId);
        map.put("sign", data.sign);
        map.put("route", "userCenter/account/createUsersApply");
        LoginPresenter2.create(TestActivity.this).login(map, new HttpCallback<LoginBean>() {
            @Override
            public void success(LoginBean data) {
                // Clearing first means no value from an earlier login survives alongside the new
                // one.
                userPrefs.clear();
                //保存信息
                userPrefs.put("UserLoginUserId", data.user_id);
                userPrefs.put("AccessToken", data.access_token);
                userPrefs.put("UserLoginToken", Encryptor.encrypt(data.access_token + data.time));
                userPrefs.put("UserType", data.type);
                userPrefs.put("UserLoginTime", data.time);
                openActivity(MainActivity.class);
                // This activity is excluded from finishAllExcept, so the next line closes it
                // separately.
                ActivityStack.getInstance().finishAllExcept(TestActivity.class);
                finish();
            }

            @Override
            public void error(int status, String msg) {
                showToast(msg);
                finish();
            }
        });
    }



    @Override
    public void initView(View view) {
        loginFromIntent();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void widgetClick(View view) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_test;
    }
}
