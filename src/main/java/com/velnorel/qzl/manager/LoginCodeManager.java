/*
 * Runs code-based sign-in for a phone number or e-mail address. sendVerifyCode picks a request
 * route by matching the account text, and login posts the account and code, saves the session to
 * the store, then fetches user information. Results reach the caller only through the
 * LoginCodeListener. Failures of the send and login requests also clear the store and show a toast
 * on the given activity. setCallback and setStore must be called first, because both methods use
 * them without null checks.
 */
package com.velnorel.qzl.manager;

import android.view.View;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.GetCode;
import com.velnorel.qzl.bean.LoginBean;
import com.velnorel.qzl.bean.UserInfoBean;

import java.util.HashMap;
import java.util.Map;

import unnamed.Encryptor;
import unnamed.HttpCallback;
import unnamed.ApiClient3;
import unnamed.PrefsHelper;
import unnamed.ToastUtil;

public class LoginCodeManager extends BaseActivity {

    public RxAppCompatActivity activity;
    /**
     * Starts at 60 and is never decremented here. It is set to 0 when a phone send fails or is
     * rejected, and after user info arrives, so callers can end their wait.
     */
    public int countdown = 60;
    public LoginCodeListener callback;
    public PrefsHelper store;
    public interface LoginCodeListener {
        void onMessage(String msg);

        void onCodeSent();

        void onUserInfo(int parentId);

        void onError(String msg);
    }

    public LoginCodeManager(RxAppCompatActivity activity) {
        super();
        this.activity = activity;
    }


    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView(View contentView) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void widgetClick(View v) {

    }


    public void sendVerifyCode(String cellphone) {
        Map<String, Object> params = new HashMap<>();
        // mobile phone number
        if (cellphone.matches("^1[3456789]\\d{9}$")) {
            // Phone path: 11 digits, a 1 then 3–9 then nine more, so 13812345678 matches while
            // 12812345678 goes on to the e-mail test. onCodeSent fires before any reply arrives.
            callback.onCodeSent();
            params.put("is_user", 1);
            params.put("telephone", cellphone);
            params.put("route", "userCenter/account/verifyCodeSend2");
            ApiClient3.getInstance(activity).request(params, new HttpCallback<GetCode>() {
                @Override
                public void success(GetCode data) {
                    // State 0 means the code was sent and needs no action; any other state ends
                    // the countdown and relays the server message.
                    if (data.getState() == 0) {
                    } else {
                        countdown = 0;
                        callback.onMessage(data.getMsg());
                    }
                }
                @Override
                public void error(int code, String msg) {
                    countdown = 0;
                    callback.onError(msg);
                    store.clear();
                    ToastUtil.show(activity, msg);
                }
            });
        // e-mail address
        } else if (cellphone.matches("^([A-Za-z0-9_\\-\\.])+\\@([A-Za-z0-9_\\-\\.])+\\.([A-Za-z]{2,4})$")) {
            params.put("is_user", 1);
            params.put("email", cellphone);
            params.put("route", "userCenter/account/sendEmail2");
            ApiClient3.getInstance(activity).request(params, new HttpCallback<GetCode>() {
                @Override
                public void success(GetCode data) {
                    if (data.getState() == 0) {
                        callback.onCodeSent();
                        return;
                    }

                    callback.onMessage(data.getMsg());
                }
                @Override
                public void error(int code, String msg) {
                    callback.onError(msg);
                    store.clear();
                    ToastUtil.show(activity, msg);
                }
            });
        } else {
            callback.onMessage("请输入手机号或邮箱帐号");
        }

    }


    /**
     * The user-info request is nested in the login success handler because it needs the returned
     * user id, access token and time.
     */
    public void login(String account, String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("code", code);
        params.put("clientId", 3);
        params.put("serviceId", "");
        params.put("route", "userCenter/account/login2");

        ApiClient3.getInstance(activity).request(params, new HttpCallback<LoginBean>() {
            @Override
            public void success(LoginBean data) {
                // Saved with no state check; the raw account and code are stored beside the
                // session values.
                store.put("UserLoginUserId", data.user_id);
                store.put("AccessToken", data.access_token);
                // The token is Encryptor.encrypt of access_token and time joined as text, e.g.
                // token abc and time 100 give encrypt("abc100"); tokenLogin below rebuilds the
                // same value.
                store.put("UserLoginToken", Encryptor.encrypt(data.access_token + data.time));
                store.put("UserType", data.type);
                store.put("UserLoginTime", data.time);
                store.put("UserLoginAccount", account);
                store.put("UserLoginCode", code);
                Map<String, Object> userInfoParams = new HashMap<>();
                userInfoParams.put("userId", data.user_id);
                userInfoParams.put("tokenLogin", Encryptor.encrypt(data.access_token + data.time));
                userInfoParams.put("time", data.time);
                userInfoParams.put("clientId", 3);
                userInfoParams.put("route", "userCenter/account/getUserInformation");
                ApiClient3.getInstance(activity).request(userInfoParams, new HttpCallback<UserInfoBean>() {
                    @Override
                    public void success(UserInfoBean data) {
                        // -1 stands for no list, and the error handler sends -1 too, so each login
                        // success yields exactly one onUserInfo call.
                        int parentId = -1;
                        if (data.list != null) {
                            parentId = data.list.parent_id;
                        }
                        callback.onUserInfo(parentId);
                        countdown = 0;
                    }

                    @Override
                    public void error(int code, String msg) {
                        callback.onUserInfo(-1);
                    }
                });
            }
            @Override
            public void error(int code, String msg) {
                callback.onError(msg);
                store.clear();
                ToastUtil.show(activity, msg);
            }
        });
    }


    public void setCallback(LoginCodeListener callback) {
        this.callback = callback;
    }

    public void setStore(PrefsHelper store) {
        this.store = store;
    }
}
