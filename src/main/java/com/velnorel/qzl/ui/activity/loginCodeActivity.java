/*
 * Drives login by account and verification code. The account field may be prefilled from the
 * "number" extra, and initData logs in at once when userPrefs hold both a stored account and a
 * stored code. Button clicks reach widgetClick, which checks the inputs and passes them to the
 * LoginCodeManager. The manager answers through the LoginCodeListener callbacks: a sent code
 * starts a countdown on the code button, user info opens MainActivity, and messages become toasts.
 * initListeners dereferences loginManager, so it relies on initData having already run.
 */
package com.velnorel.qzl.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.manager.LoginCodeManager;

import unnamed.CommonUtil;

public class loginCodeActivity extends BaseActivity implements LoginCodeManager.LoginCodeListener {

    public EditText accountInput;
    public EditText codeInput;
    public Button codeButton;
    public Button loginButton;
    public TextView forgetText;
    public String number;
    public LoginCodeManager loginManager;
    /**
     * Written by the countdown thread and read by the handler each time a tick is handled. It
     * stays false for every tick, so the button stays disabled, and turns true only before the
     * reset label is sent.
     */
    public volatile boolean canGetCode = true;
    /**
     * This is set on the main thread before a countdown thread starts and cleared when it ends, so
     * that a second onCodeSent does not start another one.
     */
    public volatile boolean counting = false;
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Only what == 0 is handled: obj becomes the button label, and the enabled
                    // state is read from canGetCode at the moment the message is handled, not when
                    // it was sent.
                    codeButton.setText(msg.obj.toString());
                    codeButton.setEnabled(canGetCode);
                    break;
            }
        }
    };

    @Override
    public void handleExtras(Bundle bundle) {
        super.handleExtras(bundle);
        // number is null when the extra is absent; initData checks it with isEmpty before using
        // it.
        number = bundle.getString("number");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_code;
    }

    @Override
    public void initView(View view) {
        ImmersionBar.with(this).titleBar(R.id.base_view).statusBarDarkFont(true).init();
        accountInput = findView(R.id.et_login_number);
        codeInput = findView(R.id.et_login_code);
        codeButton = findView(R.id.btn_get_code);
        loginButton = findView(R.id.btn_login_login);
        forgetText = findView(R.id.tv_login_code_forget);
    }

    @Override
    public void initData() {
        if (!CommonUtil.isEmpty(number)){
            accountInput.setText(number);
        }
        // The manager is given the same userPrefs that are read just below for the auto-login.
        loginManager = new LoginCodeManager(this);
        loginManager.setStore(userPrefs);
        String account = (String) userPrefs.get("UserLoginAccount", "");
        String code = (String) userPrefs.get("UserLoginCode", "");
        // Both stored values must be non-empty; if either is missing the user has to fill in the
        // form and press login.
        if (!CommonUtil.isEmpty(account) && !CommonUtil.isEmpty(code)) {
            login(account, code);
        }
    }

    @Override
    public void initListeners() {
        accountInput.setOnClickListener(this);
        codeInput.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        loginManager.setCallback(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                // The trimmed text is what gets checked and sent, so spaces around the account are
                // never passed to the manager.
                String account = accountInput.getText().toString().trim();
                if (CommonUtil.isEmpty(account)) {
                    showToast("请输入账号");
                    return;
                }
                requestVerifyCode(account);
                break;
            case R.id.btn_login_login:
                account = accountInput.getText().toString().trim();
                if (CommonUtil.isEmpty(account)) {
                    showToast("请输入账号");
                    return;
                }
                String code = codeInput.getText().toString().trim();
                // The code is checked only after the account check has passed, so with both fields
                // empty the user sees only the account prompt.
                if (CommonUtil.isEmpty(code)) {
                    showToast("请输入验证码");
                    return;
                }
                login(account, code);
                break;
            case R.id.tv_login_code_forget:
                Bundle bundle = new Bundle();
                // The typed account is passed under the same "number" key that handleExtras reads,
                // so the other screen can prefill it.
                bundle.putString("number", accountInput.getText().toString().trim());
                openActivityWithBundle(LoginActivity.class,bundle);
                break;
            default:
                break;
        }
    }

    public final void requestVerifyCode(String account) {
        loginManager.sendVerifyCode(account);
    }

    public final void login(String account, String code) {
        loginManager.login(account, code);
    }

    @Override
    public void onError(String errorMsg) {

    }

    @Override
    public void onUserInfo(int parentId) {
        Bundle bundle = new Bundle();
        bundle.putInt("parentId", parentId);
        openActivityWithBundle(MainActivity.class, bundle);
        // finish removes this screen, so Back from MainActivity does not come back to it.
        finish();
    }

    @Override
    public void onMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void onCodeSent() {
        // The countdown runs on a worker thread and sleeps one second per tick, so the UI thread
        // is never blocked; it stops early once this screen is destroyed.
        if (counting) {
            return;
        }
        counting = true;
        new Thread(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                //倒计时
                // Counting runs from 60 down to 0 inclusive, which is 61 ticks ("60(s)" … "0(s)"),
                // about 61 seconds, before the label resets.
                loginManager.countdown = 60;
                // isDestroyed is checked on each pass, so the thread stops posting to a closed
                // screen within about one second.
                while (loginManager.countdown >= 0 && !isDestroyed()) {
                    try {
                        canGetCode = false;
                        Message message = new Message();
                        // The label is built before the decrement: the first pass shows "60(s)"
                        // and leaves countdown at 59, then sleeps one second.
                        message.obj = loginManager.countdown + "(s)";
                        message.what = 0;
                        handler.sendMessage(message);
                        loginManager.countdown--;
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // canGetCode is set before the reset message is queued, so the handler enables the
                // button when that label arrives.
                canGetCode = true;
                Message message = new Message();
                message.obj = "获取验证码";
                message.what = 0;
                handler.sendMessage(message);
                // counting is cleared last, so a new onCodeSent can start another countdown only
                // after the reset label has been queued.
                counting = false;
            }
        }).start();
    }
}
