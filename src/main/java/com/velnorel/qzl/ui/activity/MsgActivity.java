/*
 * Opens the message center and, on data load, requests the user's messages through MsgPresenter
 * with the session's user id, login token and login time; a failed request shows its message as a
 * toast and a successful one changes nothing on screen.
 */
package com.velnorel.qzl.ui.activity;

import android.view.View;

import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.MsgBean;

import java.util.HashMap;
import java.util.Map;

import unnamed.HttpCallback;
import unnamed.MsgPresenter;

public class MsgActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg;
    }

    @Override
    public void initView(View view) {
        setTitle("消息中心", false);

    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initData() {
        requestMessages();
    }

    @Override
    public void initListeners() {

    }

    public final void requestMessages() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", getUserId());
        params.put("tokenLogin", getLoginToken());
        // The login time is turned into a string by concatenating it with an empty string, and the
        // client id is also sent as a string.
        params.put("time", "" + getLoginTime());
        params.put("clientId", "3");
        params.put("route", "userCenter/account/getNews");
        MsgPresenter.create(this).requestMsg(params, new HttpCallback<MsgBean>() {
            @Override
            public void success(MsgBean result) {

            }

            @Override
            public void error(int code, String msg) {
                showToast(msg);
            }
        });
    }
}
