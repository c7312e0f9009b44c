/*
 * Launch screen that shows the user agreement on the first start and then sends the user to the
 * main or login screen. The first-start flag lives in the FirstGoIn preferences under isFirst and
 * is cleared only when the user agrees. Disagreeing finishes the screen without clearing the flag,
 * so the dialog appears again on the next launch. initListeners passes this view to the presenter
 * that initData creates, so initData must run first.
 */
package com.velnorel.qzl.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;

import unnamed.AgreementDialogHelper;
import unnamed.CommonUtil;
import unnamed.LoginPresenter;
import unnamed.PrefsHelper;

/**
 * App 启动界面
 *
 */

public class WelcomeActivity extends BaseActivity implements LoginPresenter.LoginView {

    public LoginPresenter presenter;
    public PrefsHelper firstLaunchPrefs;

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initListeners() {
        presenter.setView(this);
    }

    @SuppressLint("CheckResult")
    @Override
    public void initView(View parentView) {
        ImmersionBar.with(this).init();
    }

    @Override
    public void initData() {
        presenter = new LoginPresenter(this);
        presenter.setSessionManager(userPrefs);

        firstLaunchPrefs = new PrefsHelper(this, "FirstGoIn");

        // A missing key counts as a first start because the default is true.
        boolean isFirst = (boolean) firstLaunchPrefs.get("isFirst", true);

        // 第一次进入app显示用户协议。
        if (isFirst) {
            AgreementDialogHelper.newInstance().showAgreementDialog(this, new AgreementDialogHelper.AgreementListener() {
                @Override
                public void onDisagree() {
                    finish();
                }

                @Override
                public void onAgree() {
                    firstLaunchPrefs.put("isFirst", false);
                    navigateToHome();
                }
            });
        } else {
            navigateToHome();
        }
    }

    public final void navigateToHome() {
        String phone = (String) userPrefs.get("UserLoginAccount", "");
        String psw = (String) userPrefs.get("UserLoginPsw", "");
        // Any non-empty stored AccessToken is enough to skip login; the token is not checked with
        // the server here.
        if (!CommonUtil.isEmpty((String) userPrefs.get("AccessToken", "")))
            openActivity(MainActivity.class);
        else
            openActivity(LoginActivity.class);
        finish();
    }

    @Override
    public void widgetClick(View view) {

    }

    @Override
    public void onParentId(int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("parentId", id);
        // Forwards the id to MainActivity under parentId and closes this screen.
        openActivityWithBundle(MainActivity.class, bundle);
        finish();
    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void onCodeSent() {

    }

    @Override
    public void showError(String errorMsg) {
        showToast(errorMsg);
        // After showing the error, falls back to the login screen.
        openActivity(LoginActivity.class);
    }
}
