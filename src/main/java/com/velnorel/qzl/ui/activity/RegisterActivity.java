/*
 * Registration screen for two kinds of account: personal, keyed by phone number, and company,
 * keyed by company name and email. The accountType field, set by the two tabs, decides which
 * inputs are shown, which verification-code request the code button sends and which register
 * request the register button builds. Requesting a code starts a 60-second countdown that disables
 * the button. An error with code 1 from either send request stops the countdown early. A
 * successful registration, or the login link, sets RESULT_OK with flag 1 and finishes the
 * activity.
 */
package com.velnorel.qzl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiResponse;
import unnamed.HttpCallback;
import unnamed.Encryptor;
import unnamed.CryptoHelper;
import unnamed.ApiClient3;
import unnamed.CommonUtil;

public class RegisterActivity extends BaseActivity {

    public TextView personageTab; // 个人TAB
    public TextView companyTab; // 企业TAB
    public EditText nameEdit; // 企业名称输入框
    public EditText emailEdit; // 企业邮箱输入框
    public EditText phoneEdit; // 手机号输入框
    public EditText passwordEdit; // 密码输入框
    public EditText affirmPasswordEdit; // 确认密码输入框
    public EditText codeEdit; // 验证码输入框
    public EditText invitationEdit; // 邀请码输入框
    public Button codeButton; // 获取验证码按钮
    public CheckBox protocolCheckBox; // 协议CB
    public TextView protocolText; // 协议TV
    public Button registerButton; // 注册按钮
    public LinearLayout numberLayout; // 个人（手机号）布局
    public View nameLine;
    public View emailLine;
    public int accountType = 1;// 账户类型 1个人，2企业
    /**
     * Holds the countdown most recently started by the code button. The send-code error callbacks
     * cancel it, and onDestroy cancels it and clears it. A new request replaces the reference
     * without cancelling the previous timer.
     */
    public CountDownTimer countDownTimer; // 倒计时模型
    public LinearLayout showPswLayout;// 设置密码布局
    public LinearLayout showAffirmPswLayout; // 确认密码布局
    //密码是否隐藏，前两项分别对应密码框和确认密码框
    public boolean passwordVisible[] = new boolean[]{true, true, true};

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initView(View view) {
        // Uses the view with id base_view as the title bar, lets the keyboard push the layout up,
        // and draws dark status-bar icons so they stay readable on a light background.
        ImmersionBar.with(this).titleBar(R.id.base_view).keyboardEnable(true)
                .statusBarDarkFont(true).init();
        personageTab = findView(R.id.tv_register_personage);
        companyTab = findView(R.id.tv_register_company);
        nameEdit = findView(R.id.et_register_name);
        emailEdit = findView(R.id.et_register_id);
        phoneEdit = findView(R.id.et_register_number);
        passwordEdit = findView(R.id.et_register_psw);
        affirmPasswordEdit = findView(R.id.et_register_affirmPsw);
        codeEdit = findView(R.id.et_register_code);
        invitationEdit = findView(R.id.et_register_invitation);
        codeButton = findView(R.id.btn_register_code);
        protocolCheckBox = findView(R.id.cb_register_select_protocol);
        protocolText = findView(R.id.tv_register_protocol);
        registerButton = findView(R.id.btn_register_register);
        numberLayout = findView(R.id.ll_register_number);
        nameLine = findView(R.id.view_register_name);
        emailLine = findView(R.id.view_register_id);
        showPswLayout = findView(R.id.ll_register_showPsw);
        showAffirmPswLayout = findView(R.id.ll_register_showAffirmPsw);
    }

    @Override
    public void initData() {
        // The company-only fields start hidden to match the initial accountType of 1 (personal),
        // so the screen opens on the personal form.
        nameEdit.setVisibility(View.GONE);
        emailEdit.setVisibility(View.GONE);
        nameLine.setVisibility(View.GONE);
        emailLine.setVisibility(View.GONE);
        // 限制企业名称和企业邮箱输入字数
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        emailEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        // 企业注册输入框提示
        nameEdit.setHint("请输入企业名称");
        emailEdit.setHint("请输入企业注册邮箱");
    }

    @Override
    public void initListeners() {
        // Each clickable view gets this activity as its listener; their ids are the cases handled
        // in widgetClick.
        personageTab.setOnClickListener(this);
        companyTab.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        showPswLayout.setOnClickListener(this);
        showAffirmPswLayout.setOnClickListener(this);
        findView(R.id.tv_register_login).setOnClickListener(this);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The show-password toggle appears only while the field holds text. Clearing the
                // field hides the toggle but leaves passwordVisible and the transformation as they
                // were.
                showPswLayout.setVisibility(charSequence.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        affirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Same rule as the password field, applied to the confirmation field and its own
                // toggle.
                showAffirmPswLayout.setVisibility(charSequence.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.ll_register_showPsw:
                // Index 0 of passwordVisible tracks the password field and index 1 tracks the
                // confirmation field. Each toggle keeps its own state.
                togglePasswordVisibility(0, passwordEdit);
                break;
            case R.id.ll_register_showAffirmPsw:
                togglePasswordVisibility(1, affirmPasswordEdit);
                break;
            // 个人TAB
            case R.id.tv_register_personage:
                // Switching to personal restores the phone row and hides the company name and
                // email rows. Text already typed in the hidden fields is kept, but the personal
                // branches below never read it.
                accountType = 1;
                nameEdit.setVisibility(View.GONE);
                emailEdit.setVisibility(View.GONE);
                nameLine.setVisibility(View.GONE);
                emailLine.setVisibility(View.GONE);
                personageTab.setTextColor(getResources().getColor(R.color._0181FF));
                companyTab.setTextColor(getResources().getColor(R.color.colorBlack));
                numberLayout.setVisibility(View.VISIBLE);
                phoneEdit.setHint("请输入手机号码");
                codeEdit.setHint("请输入手机验证码");
                break;
            // 企业TAB
            case R.id.tv_register_company:
                // Company mode shows the name and email rows and hides the phone row. Verification
                // codes then go by email, so the code hint changes to match.
                accountType = 2;
                nameEdit.setVisibility(View.VISIBLE);
                emailEdit.setVisibility(View.VISIBLE);
                nameLine.setVisibility(View.VISIBLE);
                emailLine.setVisibility(View.VISIBLE);
                personageTab.setTextColor(getResources().getColor(R.color.colorBlack));
                companyTab.setTextColor(getResources().getColor(R.color._0181FF));
                numberLayout.setVisibility(View.GONE);
                phoneEdit.setHint("请输入手机号码");
                codeEdit.setHint("请输入邮箱验证码");
                break;
            // 注册协议
            case R.id.tv_register_protocol:
                // The agreement screen receives its title and flag 1 through the bundle. This
                // activity stays open underneath.
                Bundle bundle = new Bundle();
                bundle.putString("title", "权证链服务协议");
                bundle.putInt("flag", 1);
                openActivityWithBundle(AgreementActivity.class, bundle);
                break;
            // 获取验证码
            case R.id.btn_register_code:
                // Input is validated before the countdown starts. An empty or malformed phone
                // number only shows a toast, and the button stays enabled.
                if (accountType == 1) {
                    String accountPhone = phoneEdit.getText().toString().trim();
                    if (CommonUtil.isEmpty(accountPhone)) {
                        showToast("请输入手机号码");
                        return;
                    }
                    if (!CommonUtil.isPhone(accountPhone)) {
                        showToast("请输入正确的手机号码");
                        return;
                    }
                    // Runs 60 000 ms with a tick every 1 000 ms. The button is disabled on each
                    // tick, so repeat taps are blocked until the countdown finishes.
                    countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onFinish() {
                            codeButton.setText("获取验证码");
                            codeButton.setEnabled(true);
                            // Calling cancel after the countdown has finished has no further
                            // effect. onFinish itself is what restores the button text and enables
                            // it.
                            cancel();
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Integer division truncates, so 59 500 ms left is shown as "59S后重试".
                            // The very last tick can show 0 or 1, depending on timing.
                            codeButton.setText((millisUntilFinished / 1000) + "S后重试");
                            codeButton.setEnabled(false);
                        }
                    }.start();
                    // The countdown is started before the request, so countDownTimer is already
                    // set if the error callback needs to cancel it.
                    sendPhoneCode(accountPhone);
                } else if (accountType == 2) {
                    // Company mode validates the email with the same empty-then-format order as
                    // the phone branch, then starts an identical countdown.
                    String accountEmail = emailEdit.getText().toString().trim();
                    if (CommonUtil.isEmpty(accountEmail)) {
                        showToast("请输入企业邮箱");
                        return;
                    }
                    if (!CommonUtil.isEmail(accountEmail)) {
                        showToast("请输入正确的企业邮箱");
                        return;
                    }
                    countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onFinish() {
                            codeButton.setText("获取验证码");
                            codeButton.setEnabled(true);
                            cancel();
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            codeButton.setText((millisUntilFinished / 1000) + "S后重试");
                            codeButton.setEnabled(false);
                        }
                    }.start();
                    sendEmailCode(accountEmail);
                }
                break;
            // 注册
            case R.id.btn_register_register:
                // Checks run in a fixed order and stop at the first failure: phone, password
                // presence, password format, password match, code, agreement checkbox. The user
                // therefore sees only one toast per tap.
                if (accountType == 1) {
                    String accountPhone = phoneEdit.getText().toString().trim();
                    if (CommonUtil.isEmpty(accountPhone)) {
                        showToast("请输入手机号码");
                        return;
                    }
                    if (!CommonUtil.isPhone(accountPhone)) {
                        showToast("请输入正确的手机号码");
                        return;
                    }
                    String password = passwordEdit.getText().toString().trim();
                    String affirmPassword = affirmPasswordEdit.getText().toString().trim();
                    // Both fields are trimmed before checking, so input made only of spaces counts
                    // as empty.
                    if (CommonUtil.isEmpty(password) || CommonUtil.isEmpty(affirmPassword)) {
                        showToast("请输入密码");
                        return;
                    }
                    if (!CommonUtil.isPassword(password) || !CommonUtil.isPassword(affirmPassword)) {
                        showToast("请输入6-18位,字母数字密码");
                        return;
                    }
                    // Compares the trimmed strings, so the two entries may differ only in leading
                    // or trailing whitespace and still match.
                    if (!password.equals(affirmPassword)) {
                        showToast("两次密码输入不一致");
                        return;
                    }
                    String code = codeEdit.getText().toString().trim();
                    String inviteCode = invitationEdit.getText().toString().trim();
                    // The invitation code is read but never checked, so an empty invitation code
                    // is sent as an empty string.
                    if (CommonUtil.isEmpty(code)) {
                        showToast("请输入手机验证码");
                        return;
                    }
                    if (!protocolCheckBox.isChecked()) {
                        showToast("请同意用户协议");
                        return;
                    }
                    // affirmPassword is passed here; at this point it equals password, so either
                    // one would give the same request.
                    registerUser(accountPhone, affirmPassword, code, inviteCode);
                } else if (accountType == 2) {
                    String accountName = nameEdit.getText().toString().trim();
                    if (CommonUtil.isEmpty(accountName)) {
                        showToast("请输入企业名称");
                        return;
                    }
                    // A name that fails isCompanyName gets the same toast as an empty name, so the
                    // user cannot tell the two failures apart.
                    if (!CommonUtil.isCompanyName(accountName)) {
                        showToast("请输入企业名称");
                        return;
                    }
                    String accountEmail = emailEdit.getText().toString().trim();
                    if (CommonUtil.isEmpty(accountEmail)) {
                        showToast("请输入企业邮箱");
                        return;
                    }
                    if (!CommonUtil.isEmail(accountEmail)) {
                        showToast("请输入正确的企业邮箱");
                        return;
                    }
                    String password = passwordEdit.getText().toString().trim();
                    String affirmPassword = affirmPasswordEdit.getText().toString().trim();
                    if (CommonUtil.isEmpty(password) || CommonUtil.isEmpty(affirmPassword)) {
                        showToast("请输入密码");
                        return;
                    }
                    if (!CommonUtil.isPassword(password) || !CommonUtil.isPassword(affirmPassword)) {
                        showToast("请输入6-18位,字母数字密码");
                        return;
                    }
                    if (!password.equals(affirmPassword)) {
                        showToast("两次密码输入不一致");
                        return;
                    }
                    // Company mode uses the same password checks as personal mode; only the code
                    // toast names email instead of phone.
                    String code = codeEdit.getText().toString().trim();
                    if (CommonUtil.isEmpty(code)) {
                        showToast("请输入邮箱验证码");
                        return;
                    }
                    if (!protocolCheckBox.isChecked()) {
                        showToast("请同意用户协议");
                        return;
                    }
                    // The invitation code is read inline here, again without validation.
                    registerCompany(accountName, affirmPassword, code, accountEmail,
                            invitationEdit.getText().toString().trim());
                }
                break;
            case R.id.tv_register_login:
                // Returning to login reports the same RESULT_OK with flag 1 as a successful
                // registration, so the caller cannot tell the two cases apart by this result.
                setResultOk();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 切换密码可视性
     */
    public final void togglePasswordVisibility(int index, EditText editText) {
        // A true entry means the field is currently masked: the tap switches it to plain text. A
        // false entry masks it again. All entries start true, matching the default masked input.
        if (passwordVisible[index]) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordVisible[index] = !passwordVisible[index];
        // postInvalidate asks for a redraw; it is safe to call from any thread.
        editText.postInvalidate();
        Editable editable = editText.getText();
        if (editable != null) {
            // Changing the transformation method can move the cursor to the start of the text.
            // This puts it back after the last character so typing continues at the end.
            Selection.setSelection(editable, editable.length());
        }
    }

    /**
     * 设置返回结果
     */
    public final void setResultOk() {
        // Callers can read the int extra flag, which is 1 here, together with RESULT_OK from
        // onActivityResult.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("flag", 1);
        setResult(RESULT_OK, returnIntent);
    }

    /**
     * 发送验证码
     */
    public final void sendPhoneCode(String phone) {
        // The request parameters go into a single map, and the route entry names the server
        // endpoint alongside the form fields. is_user is 1 in both send-code requests.
        final Map<String, Object> params = new HashMap<>();
        params.put("telephone", phone);
        params.put("is_user", 1);
        params.put("route", "userCenter/account/verifyCodeSend");
        ApiClient3.getInstance(this)
                .request(params, new HttpCallback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse response) {
                        // On success, the message supplied by the server is shown as it is.
                        showToast(response.getMsg());
                    }

                    @Override
                    public void error(int code, String msg) {
                        // Error code 1 is handled as an account that already exists. The countdown
                        // is cancelled and the button reset at once, so the user can change the
                        // number and try again without waiting 60 seconds. Any other error keeps
                        // the countdown running and shows the server message.
                        if (code == 1) {
                            showToast("该账户已存在,请使用其他账号注册");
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
     * 发送验证码
     */
    public final void sendEmailCode(String email) {
        final Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("is_user", 1);
        params.put("route", "userCenter/account/sendEmail");
        ApiClient3.getInstance(this)
                .request(params, new HttpCallback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse response) {
                        showToast(response.getMsg());
                    }

                    @Override
                    public void error(int code, String msg) {
                        // Same handling as the phone variant. Here code 1 means the company email
                        // is already registered, and the button is released immediately.
                        if (code == 1) {
                            showToast("该账户已存在,请使用其他账号注册");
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
     * 个人注册
     */
    public final void registerUser(String phone, String loginPassword, String code, String inviteCode) {
        final Map<String, Object> params = new HashMap<>();
        params.put("telephone", phone);
        // The password is never sent as typed. It is first passed through CryptoHelper.encode with
        // a null second argument, then through Encryptor.encrypt, and that result becomes the
        // password value.
        params.put("password", Encryptor.encrypt(CryptoHelper.encode(loginPassword, null)));
        params.put("verifyCode", code);
        // isNewClient is sent as a boolean true, while is_user in the send-code requests is an
        // int. The map takes Object values, so both fit.
        params.put("isNewClient", true);
        params.put("num", inviteCode);
        params.put("route", "userCenter/account/userRegister");
        ApiClient3.getInstance(this)
                .request(params, new HttpCallback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse response) {
                        // On success the server message is shown, the caller receives RESULT_OK,
                        // and the screen closes. On error the user stays on the form with the
                        // input kept.
                        showToast(response.getMsg());
                        setResultOk();
                        finish();
                    }

                    @Override
                    public void error(int code, String msg) {
                        showToast(msg);
                    }
                });
    }

    /**
     * 企业注册
     */
    public final void registerCompany(String accountName, String
            loginPsw, String accountCode, String email, String inviteCode) {
        final Map<String, Object> params = new HashMap<>();
        // The company name is sent under the key account. The email goes in its own field, unlike
        // the personal request, which sends only a phone number.
        params.put("account", accountName);
        params.put("password", Encryptor.encrypt(CryptoHelper.encode(loginPsw, null)));
        params.put("verifyCode", accountCode);
        params.put("isNewClient", true);
        params.put("email", email);
        params.put("num", inviteCode);
        params.put("route", "userCenter/account/companyRegister");
        ApiClient3.getInstance(this)
                .request(params, new HttpCallback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse response) {
                        showToast(response.getMsg());
                        setResultOk();
                        finish();
                    }

                    @Override
                    public void error(int code, String msg) {
                        showToast(msg);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise keep updating codeButton after the activity
        // is destroyed. The null check covers screens where no code was ever requested.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
