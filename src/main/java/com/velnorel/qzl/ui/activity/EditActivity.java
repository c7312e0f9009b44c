/*
 * One screen edits the nickname, the email address or the password, chosen by the editFlag extra:
 * 0 and 1 show the single text field with their own hint, and values above 1 show the three
 * password fields. On submit, widgetClick checks the input for the current flag, and only if every
 * check passes does submitChange post it to the matching userCenter route. A reply with state 0
 * closes the screen, either handing back the new nickname or email as the "data" result extra or
 * storing the new password in userPrefs. Each password field has a show/hide control that appears
 * only while the field holds text.
 */
package com.velnorel.qzl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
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

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient3;
import unnamed.ApiResponse2;
import unnamed.CommonUtil;
import unnamed.CryptoHelper;
import unnamed.Encryptor;
import unnamed.HttpCallback;
import unnamed.PrefsHelper;

/**用于修改昵称，邮箱地址和更改密码*/
public class EditActivity extends BaseActivity {

    /**
     * 0 means nickname, 1 email and 2 password; initData, widgetClick and submitChange all branch
     * on it.
     */
    private int editFlag;  //标识此界面功能
    /**
     * Title text from the extras, shown in the bar by initView.
     */
    private String title;  //标题
    private LinearLayout passwordLayout, editTextLayout;

    private EditText editText;  //昵称，邮箱更改
    private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
    private LinearLayout oldShowPswLayout, newShowPswLayout, confirmShowPswLayout;
    private Button submitButton;
    private TextView hintText;  //邮箱或名称编辑输入
    /**
     * One flag per password field, indexed 0 for old, 1 for new and 2 for confirm; true means the
     * next tap reveals the text, and each toggle flips it.
     */
    private boolean[] passwordVisible = new boolean[]{true, true, true};

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit;
    }

    @Override
    public void handleExtras(Bundle bundle) {
        super.handleExtras(bundle);
        editFlag = bundle.getInt("editFlag");
        title = bundle.getString("title");
    }

    @Override
    public void initView(View view) {
        setTitle(title, false);
        ImmersionBar.with(this).titleBar(R.id.base_view).init();
        passwordLayout = findView(R.id.ll_edit_psw);
        editTextLayout = findView(R.id.ll_edit_text);
        editText = findView(R.id.et_edit_text);
        oldPasswordEdit = findView(R.id.et_edit_oldPsw);
        newPasswordEdit = findView(R.id.et_edit_newPsw);
        confirmPasswordEdit = findView(R.id.et_edit_newPsw2);
        oldShowPswLayout = findView(R.id.ll_edit_oldShowPsw);
        newShowPswLayout = findView(R.id.ll_edit_newShowPsw);
        confirmShowPswLayout = findView(R.id.ll_edit_newShowPsw2);
        submitButton = findView(R.id.btn_edit_submit);
        hintText = findView(R.id.tv_edit_hint);
    }

    @Override
    public void initListeners() {
        submitButton.setOnClickListener(this);
        oldShowPswLayout.setOnClickListener(this);
        newShowPswLayout.setOnClickListener(this);
        confirmShowPswLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Each watcher shows its field's show/hide control only while the field has text, so the
        // control hides again once the last character is erased.
        oldPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                oldShowPswLayout.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newShowPswLayout.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmShowPswLayout.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void initData() {
        // Any flag above 1 gets the password layout; 0 and 1 share the text field and differ only
        // in hint and label.
        if (editFlag > 1) {
            passwordLayout.setVisibility(View.VISIBLE);
            editTextLayout.setVisibility(View.GONE);
        } else {
            if (editFlag == 0) {
                editText.setHint("输入新用户名称");
                hintText.setText("昵称");
            } else {
                editText.setHint("输入新邮箱地址");
                hintText.setText("邮箱地址");
            }
            editTextLayout.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void widgetClick(View view) {
        if (view.getId() == R.id.btn_edit_submit) {
            // Fields that the current flag does not use stay empty strings when passed to
            // submitChange.
            String content = "", oldPsw = "", newPsw = "", confirmPsw = "";
            switch (editFlag) {
                case 0:
                    content = editText.getText().toString().trim();
                    if (CommonUtil.isEmpty(content)) {
                        showToast("请输入昵称");
                        return;
                    }
                    break;
                case 1:
                    content = editText.getText().toString().trim();
                    if (CommonUtil.isEmpty(content)) {
                        showToast("请输入邮箱");
                        return;
                    }
                    // The email is checked for being non-empty before its format is checked.
                    if (!CommonUtil.isEmail(content)) {
                        showToast("请输入正确的邮箱地址");
                        return;
                    }
                    break;
                case 2:
                    oldPsw = oldPasswordEdit.getText().toString().trim();
                    newPsw = newPasswordEdit.getText().toString().trim();
                    confirmPsw = confirmPasswordEdit.getText().toString().trim();
                    // Checks run in order and stop at the first failure: each field non-empty,
                    // then all three pass CommonUtil.isPassword, then new equals confirm; the old
                    // password must meet the same rule.
                    if (CommonUtil.isEmpty(oldPsw)) {
                        showToast("请输入旧密码");
                        return;
                    }
                    if (CommonUtil.isEmpty(newPsw)) {
                        showToast("请输入新密码");
                        return;
                    }
                    if (CommonUtil.isEmpty(confirmPsw)) {
                        showToast("请输入确认密码");
                        return;
                    }
                    if (!CommonUtil.isPassword(oldPsw) || !CommonUtil.isPassword(newPsw) || !CommonUtil.isPassword(confirmPsw)) {
                        showToast("请输入6-18位,字母数字密码");
                        return;
                    }
                    if (!newPsw.equals(confirmPsw)) {
                        showToast("两次新密码不一致");
                        return;
                    }
                    break;
            }
            // Runs after the flag's checks have passed, with the trimmed values.
            submitChange(editFlag, content, oldPsw, newPsw);
        }
        // Clicks on the show/hide controls are handled here; the submit id matches none of these
        // cases, so a submit click runs only the branch above.
        switch (view.getId()) {
            case R.id.ll_edit_oldShowPsw:
                // 是否显示原密码
                togglePasswordVisibility(0, oldPasswordEdit);
                break;
            case R.id.ll_edit_newShowPsw:
                // 是否显示新密码
                togglePasswordVisibility(1, newPasswordEdit);
                break;
            case R.id.ll_edit_newShowPsw2:
                // 是否显示确认密码
                togglePasswordVisibility(2, confirmPasswordEdit);
                break;
        }
    }

    /**
     * Switches one field between plain and masked text: when passwordVisible[index] is true the
     * text is shown and the flag turns false, so a second tap masks it again.
     */
    public final void togglePasswordVisibility(int index, EditText passwordEdit) {
        if (passwordVisible[index])
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        else
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordVisible[index] = !passwordVisible[index];
        passwordEdit.postInvalidate();
        // Moves the cursor to the end of the text after the transformation changes, so typing
        // continues after the last character.
        Editable editable = passwordEdit.getText();
        if (editable != null) {
            Selection.setSelection(editable, editable.length());
        }
    }

    /* 字段内容修改提交 */
    public final void submitChange(int type, final String value, String oldPsw, String newPsw) {
        // Every request carries userId, tokenLogin, time and clientId "3"; each type then adds its
        // own route and fields.
        String route = "";
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("userId", getUserId());
        paramsMap.put("tokenLogin", getLoginToken());
        paramsMap.put("time", getLoginTime());
        paramsMap.put("clientId", "3");
        switch (type) {
            case 0:// 修改昵称
                route = "userCenter/account/modifyUserName";
                paramsMap.put("userName", value);
                break;
            case 1:// 修改邮箱
                route = "userCenter/account/bindEmail";
                paramsMap.put("email", value);
                break;
            case 2:// 修改密码
                route = "userCenter/account/changePassword";
                // Both passwords go through CryptoHelper.encode and then Encryptor.encrypt before
                // sending, and isNewClient is set to true.
                paramsMap.put("oldPwd", Encryptor.encrypt(CryptoHelper.encode(oldPsw, null)));
                paramsMap.put("newPwd", Encryptor.encrypt(CryptoHelper.encode(newPsw, null)));
                paramsMap.put("isNewClient", true);
                break;
        }
        paramsMap.put("route", route);
        ApiClient3.getInstance(this).post(paramsMap, new HttpCallback<ApiResponse2>() {
            @Override
            public void success(ApiResponse2 data) {
                // The server's message is shown for every reply, but only state 0 counts as
                // success and closes the screen; any other state keeps it open for another try.
                showToast(data.getMsg());
                if (data.getState() == 0) {
                    // For nickname and email, the new value goes back to the caller as the "data"
                    // extra with RESULT_OK.
                    if (type == 1 || type == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("data", value);
                        setResult(RESULT_OK, intent);
                    }
                    if (type == 2) {
                        // After a password change, the new password as typed and trimmed is saved
                        // under UserLoginPsw in userPrefs.
                        userPrefs.put("UserLoginPsw", newPsw);
                    }
                    finish();
                }
            }
            @Override
            public void error(int code, String msg) {
                showToast(msg);
            }
        });
    }
}
