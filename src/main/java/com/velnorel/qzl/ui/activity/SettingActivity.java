/*
 * Provides the settings screen for logout, cache clearing and app updates. While listeners are set
 * up, an update check runs, and the update row becomes clickable only when the reported state is
 * 0. initData shows the size of the cache directory. Logout and cache clearing each need a confirm
 * dialog; a successful logout clears user preferences, finishes every other activity except the
 * login screen and opens it.
 */
package com.velnorel.qzl.ui.activity;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.UpAppBean;
import com.velnorel.qzl.ui.widget.dialog.DialogUtil;
import com.velnorel.qzl.ui.widget.dialog.IDialog;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityStack;
import unnamed.ApiClient3;
import unnamed.ApiResponse2;
import unnamed.AppDirs;
import unnamed.CacheUtil;
import unnamed.FileSizeUtil;
import unnamed.HttpCallback;
import unnamed.TaskUtils;
import unnamed.UpdateApiClient;

/**
 * 功能：设置中心
 */
public class SettingActivity extends BaseActivity {

    private TextView clearCacheText;  // 缓存容量
    private TextView updateText;  // 检查更新
    /**
     * Cache directory with its last character removed; for example, a value ending in "/" loses
     * that slash. It is used for both size reads and deletion.
     */
    String cachePath;

    @Override
    public void initListeners() {
        findView(R.id.btn_setting_quit).setOnClickListener(this);  // 退出登录
        findView(R.id.rl_setting_clear).setOnClickListener(this);  // 清除缓存

        // Update check at listener setup. State 1 shows "up to date". Any other state shows the
        // new-version text, but only state 0 attaches the click listener, so state 2 would show
        // the text with a row that does nothing.
        UpdateApiClient.getInstance(activity).checkUpdate(new HttpCallback<UpAppBean>() {
            @Override
            public void success(final UpAppBean data) {
                updateText.setText(data.getState() == 1 ? "已经是最新版本" : "发现新版本,点击更新");
                if (data.getState() == 0) {
                    findView(R.id.rl_setting_update).setOnClickListener(SettingActivity.this);
                }
            }

            // On error the update label keeps its layout text and the row stays unclickable.
            @Override
            public void error(int code, String msg) {
            }
        });

    }


    @Override
    public void initData() {
        String path = AppDirs.cacheDir;
        cachePath = path.substring(0, path.length() - 1);
        // Relies on initView having set clearCacheText.
        clearCacheText.setText(FileSizeUtil.getDirSize(cachePath));
    }


    @Override
    public void initView(View view) {
        ImmersionBar.with(this).titleBar(R.id.base_view).init();  // 实现全屏效果
        setTitle("设置", false);
        clearCacheText = findView(R.id.tv_setting_clear);
        updateText = findView(R.id.tv_setting_update);
    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting_quit: // 退出登录
                DialogUtil.createDefaultDialog(activity, "提示", "确认退出登录吗？", "确定", new IDialog.OnClickListener() {
                    @Override
                    public void onClick(IDialog dialog) {    // 退出
                        // The request starts before loading is shown; both of its callbacks
                        // dismiss the loading.
                        logout();
                        showLoadingWithMessage("正在退出...");
                        dialog.dismiss();
                    }
                }, "取消", new IDialog.OnClickListener() {
                    @Override
                    public void onClick(IDialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.rl_setting_clear: // 清除缓存
                DialogUtil.createDefaultDialog(activity, "提示", "确认清除缓存吗？", "确定", new IDialog.OnClickListener() {
                    @Override
                    public void onClick(IDialog dialog) {
                        // Removes every task from TaskUtils before deleting the directory, then
                        // reads the size again so the label shows what remains.
                        TaskUtils.getInstance().removeAll();
                        CacheUtil.deleteDir(cachePath);
                        clearCacheText.setText(FileSizeUtil.getDirSize(cachePath));
                        dialog.dismiss();
                    }
                }, "取消", new IDialog.OnClickListener() {
                    @Override
                    public void onClick(IDialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.rl_setting_update:    // 点击更新检查
                // Asks for read and write storage; whatever result is emitted goes to
                // onUpdatePermission.
                permissionHelper.request(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).subscribe(granted -> onUpdatePermission(granted));
                break;
            default:
                break;
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }


    /**
     * 退出登录
     */
    private void logout() {

        // Logout body: user id, login token, login time, fixed client 3 and the logout route.
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", getUserId());  // 获取用户id
        hashMap.put("tokenLogin", getLoginToken());   // 获取登录认证信息
        hashMap.put("time", getLoginTime());   // 获取当前时间戳
        hashMap.put("clientId", 3);
        hashMap.put("route", "userCenter/account/logout");
        ApiClient3.getInstance(this).post(hashMap, new HttpCallback<ApiResponse2>() {
            @Override
            public void success(ApiResponse2 data) {
                // Local state is cleared only after the server accepts the logout.
                userPrefs.clear();
                ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                openActivity(LoginActivity.class);
                dismissLoading();
            }

            @Override
            public void error(int errorCode, String msg) {
                // On error the user stays logged in locally and the message is shown.
                showToast(msg);
                dismissLoading();
            }
        });
    }

    /**
     * Any emitted value leads to checkAppUpdate. The argument is not read.
     */
    private void onUpdatePermission(Boolean granted) throws Exception {
        checkAppUpdate();
    }
}
