/*
 * Drives the login screen: it collects account, password and verification code, hands login and
 * code requests to LoginPresenter, and reacts through the LoginView callbacks it implements.
 * initData creates the presenter and may log in at once with credentials saved in userPrefs, while
 * initListeners wires the clicks and binds the view to that presenter. A successful login arrives
 * as onParentId, which opens MainActivity and closes this screen; a failure arrives as showError,
 * which re-enables the login button. After a code is sent, a background thread counts down and
 * posts each step to countdownHandler, which updates the code button on the handler's thread.
 */
package com.velnorel.qzl.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;

import unnamed.CommonUtil;
import unnamed.LoginPresenter;

public class LoginActivity extends BaseActivity implements LoginPresenter.LoginView {

    public EditText numberEdit; // 账号输入框
    public EditText passwordEdit; // 密码输入框
    public Button loginButton; // 登录按钮
    public TextView registerText; // 注册
    public TextView forgetText; // 忘记密码
    /**
     * Starts true so the first tap on the toggle reveals the password; widgetClick flips it after
     * every tap.
     */
    public boolean passwordVisible = true; // 下次点击是否显示密码
    public LinearLayout pswToggleLayout; // 显示密码的控件
    public LoginPresenter presenter; // 视图与数据的交互类
    public EditText codeEdit; // 验证码输入框
    public Button codeButton; // 获取验证码按钮
    public String accountNumber; // 从上一个界面传过来的账号

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the activity; the countdown thread only sends messages here and never touches the button
     * itself.
     */
    @SuppressLint("HandlerLeak")
    public Handler countdownHandler = new Handler() { // 验证码按钮计时倒数计时
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 is handled; the text is either a countdown label or the reset label,
            // and the enabled state is read from codeEnabled when the message is delivered.
            if (msg.what == 0) {
                codeButton.setText(msg.obj.toString());
                codeButton.setEnabled(codeEnabled);
            }
        }
    };

    /**
     * Checked and set by the countdown thread, so a second onCodeSent while a countdown runs
     * starts no second loop.
     */
    public boolean countingDown = false; // 是否正在倒计时
    public boolean codeEnabled = true; // 获取验证码按钮是否可用

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void handleExtras(Bundle arguments) {
        super.handleExtras(arguments);
        // A missing "number" extra leaves accountNumber null, which initData skips through
        // CommonUtil.isEmpty.
        accountNumber = arguments.getString("number"); // 从上一个界面获取到账号
    }

    @Override
    public void initView(View view) {
        ImmersionBar.with(this)
                .titleBar(R.id.base_view)
                .statusBarDarkFont(true)
                .init();
        numberEdit = findView(R.id.et_login_number);
        passwordEdit = findView(R.id.et_login_psw);
        loginButton = findView(R.id.btn_login_login);
        registerText = findView(R.id.tv_login_register);
        forgetText = findView(R.id.tv_login_forget);
        pswToggleLayout = findView(R.id.ll_login_showPsw);
        codeEdit = findView(R.id.et_login_code);
        codeButton = findView(R.id.btn_get_code);
    }

    @Override
    public void initData() {
        if (!CommonUtil.isEmpty(accountNumber)) numberEdit.setText(accountNumber); // 显示到账号框
        loginButton.setEnabled(true); // 登录按钮还原
        // Created before the stored-login check below, because login delegates to it.
        presenter = new LoginPresenter(this);
        presenter.setSessionManager(userPrefs); // 数据相关
        String account = (String) userPrefs.get("UserLoginAccount", ""); // 用户账号
        String psw = (String) userPrefs.get("UserLoginPsw", ""); // 用户密码
        String code = (String) userPrefs.get("UserLoginCode", ""); // 验证码
        // Auto-login needs both a stored account and a stored password; the stored code may be
        // empty and is passed as is.
        if (!CommonUtil.isEmpty(account) && !CommonUtil.isEmpty(psw)) login(account, psw, code); // 自动登录
    }

    @Override
    public void initListeners() {
        registerText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        pswToggleLayout.setOnClickListener(this);

        // presenter is only assigned in initData, so this line relies on initData having run
        // before initListeners.
        presenter.setView(this);

        passwordEdit.addTextChangedListener(new TextWatcher() { // 控制显示密码按钮的显示和隐藏
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The show-password toggle is visible only while the field holds text; clearing
                // the field hides it again.
                pswToggleLayout.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        codeEdit.setOnClickListener(this);
        codeButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20001 is the request code used when widgetClick opens RegisterActivity, so only that
        // screen's OK result is handled here.
        if (resultCode == RESULT_OK && requestCode == 20001 && data != null) { // 注册页面的请求码
            // The default of 1 means a result without a "flag" extra also clears both fields.
            int flag = data.getIntExtra("flag", 1); // 从上一个界面返回的标志
            if (flag == 1) {
                numberEdit.setText(""); // 用户账号输入框
                passwordEdit.setText(""); // 密码输入框
            }
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_register: // 注册账号
                openActivityForResult(RegisterActivity.class, null, 20001);
                break;
            case R.id.tv_login_forget: // 忘记密码
                Bundle bundle = new Bundle();
                // The trimmed account, possibly empty, is passed on so the next screen can prefill
                // it.
                bundle.putString("number", numberEdit.getText().toString().trim()); // 传输输入的账号到修改密码页面
                openActivityWithBundle(ForgetPswActivity.class, bundle);
                break;
            case R.id.btn_get_code: // 获取验证码
                String account = numberEdit.getText().toString().trim(); // 输入的账号
                if (CommonUtil.isEmpty(account)) { // 如果账号为空
                    showToast("请输入账号");
                    return;
                }
                // Only the account is needed for a code; the button state changes later, when
                // onCodeSent starts the countdown.
                requestVerifyCode(account); // 请求验证码
                break;
            case R.id.btn_login_login: // 登录
                String number = numberEdit.getText().toString().trim(); // 账号
                if (CommonUtil.isEmpty(number)) {
                    showToast("请输入账号");
                    return;
                }
                String psw = passwordEdit.getText().toString().trim(); // 密码
                if (CommonUtil.isEmpty(psw)) {
                    showToast("请输入密码");
                    return;
                }
                String code = codeEdit.getText().toString().trim(); // 验证码
                // All three fields are required for a manual login, unlike the automatic login in
                // initData, which accepts an empty code.
                if (CommonUtil.isEmpty(code)) {
                    showToast("请输入验证码");
                    return;
                }

                login(number, psw, code); // 登录
                // Disabled to block repeat taps while the request runs; showError turns it back
                // on, and on success the activity finishes.
                loginButton.setEnabled(false);
                break;
            case R.id.ll_login_showPsw: // 显示明文
                if (passwordVisible) { // 显示密码，否则隐藏密码
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 显示密码
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod. // 隐藏密码
                            getInstance());
                }
                passwordVisible = !passwordVisible;
                passwordEdit.postInvalidate(); // 刷新
                Editable editable = passwordEdit.getText(); // 移动光标至尾部
                if (editable != null) {
                    // Places the caret after the last character, since swapping the transformation
                    // method can move it.
                    Selection.setSelection(editable, editable.length());
                }
                break;
        }
    }

    public final void login(String account, String psw, String code) { // 登录
        // The last argument is always true for logins started from this screen; its meaning is
        // decided by LoginPresenter.
        presenter.login(account, psw, code, true);
    }

    // 请求验证码
    public final void requestVerifyCode(String account) {
        presenter.sendVerifyCode(account);
    }

    @Override
    public void onParentId(int parentId) {
        Bundle bundle = new Bundle();
        bundle.putInt("parentId", parentId);
        openActivityWithBundle(MainActivity.class, bundle);
        // Finishing removes the login screen, so Back from MainActivity does not return here.
        finish();
    }

    @Override
    public void showError(String msg) {
        loginButton.setEnabled(true);
    }

    @Override
    public void onCodeSent() {
        new Thread(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                if (countingDown) return;
                countingDown = true;
                // The counter lives on the presenter, so the loop reads and decrements shared
                // state; starting at 60 it sends labels 60(s) down to 0(s), which is 61 messages
                // about one second apart.
                presenter.countdown = 60;
                while (presenter.countdown >= 0) {
                    try {
                        // Set before each message so the handler keeps the button disabled for
                        // every countdown label.
                        codeEnabled = false;
                        Message message = new Message();
                        message.obj = presenter.countdown + "(s)";
                        message.what = 0;
                        countdownHandler.sendMessage(message);
                        presenter.countdown--;
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts one sleep short; the loop goes on until the
                        // counter drops below zero.
                        e.printStackTrace();
                    }
                }
                // Re-enables the button and restores its label once the counter passes zero, then
                // clears the guard so a later code can start a new countdown.
                codeEnabled = true;
                Message message = new Message();
                message.obj = "获取验证码";
                message.what = 0;
                countdownHandler.sendMessage(message);
                countingDown = false;
            }
        }).start();
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }
}
