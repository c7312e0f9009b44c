/*
 * Runs a password-reset screen for either a personal account reached by phone or a company account
 * reached by email. Tab clicks set the shared type field and reshape the account input. The code
 * button checks the account, starts a 60-second countdown that locks the button, and asks the
 * server for a code by SMS or email. The submit button checks the account, then validateAndReset
 * checks the code and the new password before submitPasswordReset posts them. countDownTimer is
 * shared by the click handler, the send callbacks that cancel it when the account is unknown, and
 * onDestroy.
 */
package com.velnorel.qzl.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient3;
import unnamed.ApiResponse2;
import unnamed.CommonUtil;
import unnamed.CryptoHelper;
import unnamed.Encryptor;
import unnamed.HttpCallback;

public class ForgetPswActivity extends BaseActivity {

    /**
     * Starts on the personal tab and only the two tab clicks change it. widgetClick reads it to
     * choose the validation and send path, and submitPasswordReset sends it as the type parameter.
     */
    public int type = 1;//1 个人，2 公司

    public TextView personageTab;
    public TextView companyTab;
    public EditText accountInput;
    public EditText codeInput;
    public Button codeButton;
    public EditText newPswInput;
    public Button submitButton;
    public LinearLayout showPswLayout;

    /**
     * Taken from the "number" extra. It fills the account field only when CommonUtil.isEmpty
     * reports it as non-empty.
     */
    public String phoneNumber;
    /**
     * True while the new password is masked. Each click on showPswLayout flips it.
     */
    public boolean pswHidden = true;
    /**
     * Stays null until the first code request, and each later request replaces it. The send error
     * callbacks and onDestroy cancel it.
     */
    public CountDownTimer countDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_psw;
    }

    @Override
    public void handleExtras(Bundle bundle) {
        super.handleExtras(bundle);
        phoneNumber = bundle.getString("number");
    }

    @Override
    public void initListeners() {
        findView(R.id.tv_forget_login).setOnClickListener(this);
        personageTab.setOnClickListener(this);
        companyTab.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        showPswLayout.setOnClickListener(this);
        // The show-password toggle is visible only while the new password field holds at least one
        // character.
        newPswInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showPswLayout.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initView(View view) {
        ImmersionBar.with(this)
                .titleBar(R.id.base_view)
                .keyboardEnable(true)
                .statusBarDarkFont(true)
                .init();
        // initListeners dereferences these fields, so they must be assigned before it runs.
        personageTab = findView(R.id.tv_forget_personage);
        companyTab = findView(R.id.tv_forget_company);
        accountInput = findView(R.id.et_forget_account);
        codeInput = findView(R.id.et_forget_code);
        codeButton = findView(R.id.btn_forget_code);
        newPswInput = findView(R.id.et_forget_newPsw);
        submitButton = findView(R.id.btn_forget_forgetPsw);
        showPswLayout = findView(R.id.ll_forget_showPsw);
    }

    @Override
    public void initData() {
        if (!CommonUtil.isEmpty(phoneNumber)) {
            accountInput.setText(phoneNumber);
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_login:
                finish();
                break;
            // Switching tabs clears the typed account and resets the length limit: 11 characters
            // for a phone number, 50 for an email.
            case R.id.tv_forget_personage:
                type = 1;
                personageTab.setTextColor(getResources().getColor(R.color._0181FF));
                companyTab.setTextColor(getResources().getColor(R.color.colorBlack));
                accountInput.setHint("请输入手机号");
                accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                accountInput.setText("");
                accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                break;
            case R.id.tv_forget_company:
                type = 2;
                personageTab.setTextColor(getResources().getColor(R.color.colorBlack));
                companyTab.setTextColor(getResources().getColor(R.color._0181FF));
                accountInput.setHint("请输入邮箱");
                accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
                accountInput.setText("");
                accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                break;
            case R.id.btn_forget_code://获取验证码
                // Trimmed, so an account of only spaces counts as empty.
                String account = accountInput.getText().toString().trim();
                if (type == 1) {
                    if (CommonUtil.isEmpty(account)) {
                        showToast("请输入手机号码");
                        return;
                    }
                    if (!CommonUtil.isPhone(account)) {
                        showToast("请输入正确的手机号码");
                        return;
                    }

                    // Ticks every 1000 ms for 60000 ms. The label shows whole seconds left by
                    // integer division, so 42500 ms shows 42. The timer starts before the request
                    // is sent, so the button stays locked whatever the network does, unless
                    // sendSmsCode sees error code 1.
                    countDownTimer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                            // Disabling on every tick keeps the button locked from the first tick
                            // until onFinish.
                            codeButton.setText((millisUntilFinished / 1000) + "S后重试");
                            codeButton.setEnabled(false);
                        }

                        @Override
                        public void onFinish() {
                            codeButton.setText("获取验证码");
                            codeButton.setEnabled(true);
                            cancel();
                        }
                    }.start();
                    // countDownTimer is already assigned here, which the error callback in
                    // sendSmsCode relies on when it cancels the timer.
                    sendSmsCode(account);
                } else if (type == 2) {
                    if (CommonUtil.isEmpty(account)) {
                        showToast("请输入企业邮箱");
                        return;
                    }
                    if (!CommonUtil.isEmail(account)) {
                        showToast("请输入正确的企业邮箱");
                        return;
                    }
                    // Same 60-second lock as the phone path, but the code is sent by email.
                    countDownTimer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                            codeButton.setText((millisUntilFinished / 1000) + "S后重试");
                            codeButton.setEnabled(false);
                        }

                        @Override
                        public void onFinish() {
                            codeButton.setText("获取验证码");
                            codeButton.setEnabled(true);
                            cancel();
                        }
                    }.start();
                    sendEmailCode(account);
                }
                break;
            case R.id.btn_forget_forgetPsw:
                // The account is checked again on submit because the user may have edited it after
                // requesting a code.
                String inputAccount = accountInput.getText().toString().trim();
                if (CommonUtil.isEmpty(inputAccount)) {
                    showToast(type == 1 ? "请输入手机号码" : "请输入企业邮箱");
                    return;
                }
                if (type == 1) {
                    if (!CommonUtil.isPhone(inputAccount)) {
                        showToast("请输入正确的手机号码");
                        return;
                    }
                    validateAndReset(inputAccount);
                } else {
                    if (!CommonUtil.isEmail(inputAccount)) {
                        showToast("请输入正确的企业邮箱");
                        return;
                    }
                    validateAndReset(inputAccount);
                }
                break;
            case R.id.ll_forget_showPsw:
                // HideReturnsTransformationMethod shows the password as plain text, and
                // PasswordTransformationMethod masks it again.
                if (pswHidden) {
                    newPswInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    newPswInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                pswHidden = !pswHidden;
                newPswInput.postInvalidate();
                // Puts the cursor back at the end of the text after the transformation method is
                // swapped.
                Editable editable = newPswInput.getText();
                if (null != editable) {
                    Selection.setSelection(editable, editable.length());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the phone number with is_user 4 to the code-sending route. On success the server's
     * message is shown. Error code 1 means the account does not exist, so the countdown is
     * cancelled and the button restored for an immediate retry. Other errors show the server text
     * and keep the countdown running.
     */
    public final void sendSmsCode(String account) {
        Map<String, Object> params = new HashMap<>();
        params.put("telephone", account);
        params.put("is_user", 4);
        params.put("route", "userCenter/account/verifyCodeSend");
        ApiClient3.getInstance(this).request(params, new HttpCallback<ApiResponse2>() {
            @Override
            public void success(ApiResponse2 data) {
                showToast(data.getMsg());
            }

            @Override
            public void error(int code, String msg) {
                if (code == 1) {
                    showToast("该账户不存在");
                    countDownTimer.cancel();
                    codeButton.setText("获取验证码");
                    codeButton.setEnabled(true);
                } else {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * Same flow as sendSmsCode, but the account goes under the "email" key to the email-sending
     * route.
     */
    public final void sendEmailCode(String account) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", account);
        params.put("is_user", 4);
        params.put("route", "userCenter/account/sendEmail");
        ApiClient3.getInstance(this).request(params, new HttpCallback<ApiResponse2>() {
            @Override
            public void success(ApiResponse2 data) {
                showToast(data.getMsg());
            }

            @Override
            public void error(int code, String msg) {
                if (code == 1) {
                    showToast("该账户不存在");
                    countDownTimer.cancel();
                    codeButton.setText("获取验证码");
                    codeButton.setEnabled(true);
                } else {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * Each failed check shows a toast and returns without any request. The toast states the rule
     * CommonUtil.isPassword is expected to enforce: 6 to 18 letters and digits. A valid form is
     * always first submitted with isNewClient true.
     */
    public final void validateAndReset(String account) {
        String verifyCode = codeInput.getText().toString().trim();
        if (CommonUtil.isEmpty(verifyCode)) {
            showToast("请输入验证码");
            return;
        }
        String psw = newPswInput.getText().toString().trim();
        if (CommonUtil.isEmpty(psw)) {
            showToast("请输入密码");
            return;
        }
        if (!CommonUtil.isPassword(psw)) {
            showToast("请输入6-18位,字母数字密码");
            return;
        }
        submitPasswordReset(account, verifyCode, psw, true);
    }

    /**
     * The account goes under the "telephone" key for both phone and email accounts. With
     * isNewClient true, the password is passed through CryptoHelper.encode and then
     * Encryptor.encrypt. With false, it is sent as typed. Success shows the server message and
     * closes the screen.
     */
    public final void submitPasswordReset(String account, String verifyCode, String psw, boolean isNewClient) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("telephone", account);
        params.put("telToken", verifyCode);
        String pswEncrypted = isNewClient ? Encryptor.encrypt(CryptoHelper.encode(psw, null)) : psw;
        params.put("newPassword", pswEncrypted);
        params.put("isNewClient", isNewClient);
        params.put("route", "userCenter/account/forgetPassword");
        ApiClient3.getInstance(this).request(params, new HttpCallback<ApiResponse2>() {
            @Override
            public void success(ApiResponse2 data) {
                showToast(data.getMsg());
                ForgetPswActivity.this.finish();
            }

            @Override
            public void error(int code, String msg) {
                // code 3: send again with the password not encrypted
                if (code == 3) {
                    // The retry keeps the same account, code and password, and the false flag is
                    // also sent as the isNewClient parameter.
                    submitPasswordReset(account, verifyCode, psw, false);
                    return;
                }
                showToast(msg);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks from writing to codeButton once the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}
