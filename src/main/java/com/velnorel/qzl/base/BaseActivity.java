package com.velnorel.qzl.base;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.velnorel.qzl.R;
import com.velnorel.qzl.bean.FlowBean;
import com.velnorel.qzl.bean.UpAppBean;
import com.velnorel.qzl.ui.widget.dialog.DialogUtil;
import com.velnorel.qzl.ui.widget.dialog.IDialog;
import com.velnorel.qzl.utils.KeyboardLayout;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import unnamed.PermissionHelper;
import unnamed.LocationHelper;
import unnamed.ActivityStack;
import unnamed.ApiResponse2;
import unnamed.HttpCallback;
import unnamed.WebPageDao;
import unnamed.ToastUtils;
import unnamed.LoadingDialog;
import unnamed.PrefsHelper;
import unnamed.ApiConfig;
import unnamed.ApiClient3;
import unnamed.ToastUtil;
import unnamed.UpdateHttpManager;
import unnamed.VersionUtil;

/**
 * FileName: BaseActivity
 * Function: 应用Activity基类
 */
public abstract class BaseActivity extends RxAppCompatActivity implements View.OnClickListener {

    /**
     * 用户剩余存储空间
     */
    public static long freeStorage = 0;
    /**
     * 存储经纬度（全局）
     */
    public static double longitude;
    public static double latitude;
    public static boolean isSceneRecording = false;
    public static boolean isScreenRecording = false;
    public static boolean isCallRecording = false;

    public final String tag = this.getClass().getSimpleName();
    public long lastClickTime = 0;
    public Fragment currentFragment; //当前Fragment
    public BaseActivity activity; // 当前Activity
    public View contentView = null; // 根布局
    // 自定义弹窗
    public LoadingDialog loadingDialog;
    public ProgressDialog uploadDialog; // 上传文件进度条弹窗
    public int titleBarColor = Color.parseColor("#0181FF"); // 标题栏背景颜色
    public int saveTextColor = Color.parseColor("#FFFFFF"); // 标题栏右侧按钮字体颜色
    public TextView saveView; // 标题栏右侧按钮

    /**
     * 用户的配置信息
     */
    public PrefsHelper userPrefs;
    /**
     * 处理权限的帮助类
     */
    public PermissionHelper permissionHelper;
    public WebPageDao webPageDao;

    public String titleText = ""; // 标题
    public String saveText = "确认"; // 标题栏右侧按钮文本
    public boolean showBackIcon = false; // 是否显示返回图标
    public boolean saveVisible = true; // 标题栏右侧按钮是否显示

    public static double getStaticLatitude() {
        return latitude;
    }

    /**
     * Returns the stored value so the caller can chain it.
     */
    public static double setStaticLatitude(double value) {
        latitude = value;
        return latitude;
    }

    public static double getStaticLongitude() {
        return longitude;
    }

    public static double setStaticLongitude(double value) {
        longitude = value;
        return longitude;
    }

    /**
     * 初始化标题栏
     */
    public final void initTitleBar() {
        // Every title bar view is optional; a layout without the shared title bar leaves these
        // null and the matching step is skipped.
        RelativeLayout titleBarLayout = findView(R.id.rl_base_view);
        LinearLayout back = findView(R.id.ll_baseTitle_back);
        TextView title = findView(R.id.tv_baseTitle_title);
        // saveView stays null on screens whose layout has no save button.
        saveView = findView(R.id.tv_baseTitle_save);
        ImageView backIcon = findView(R.id.img_baseTitle_back);
        // 设置标题栏背景颜色
        if (titleBarLayout != null) {
            titleBarLayout.setBackgroundColor(titleBarColor);
        }
        // The back icon is resized and replaced only when showBackIcon is true; otherwise the
        // image from the layout is kept.
        if (backIcon != null && showBackIcon) {
            ViewGroup.LayoutParams layoutParams = backIcon.getLayoutParams();
            layoutParams.width = (int) getResources().getDimension(R.dimen._32dp);
            layoutParams.height = (int) getResources().getDimension(R.dimen._32dp);
            backIcon.setLayoutParams(layoutParams);
            backIcon.setImageResource(R.drawable.ic_back_white);
        }
        if (title != null) {
            title.setText(titleText);
        }
        if (saveView != null) {
            saveView.setVisibility(saveVisible ? View.VISIBLE : View.GONE);
            saveView.setText(saveText);
            saveView.setTextColor(saveTextColor);
            saveView.setOnClickListener(this);
        }
        if (back != null) {
            back.setOnClickListener(this);
        }
    }

    /**
     * 设置标题文字及右侧按钮是否显示
     *
     * @param title       标题文字
     * @param saveVisible 是否显示保存按钮
     */
    public void setTitle(String title, boolean saveVisible) {
        titleText = title;
        this.saveVisible = saveVisible;
    }

    public void setFreeStorage(long freeStorage) {
        BaseActivity.freeStorage = freeStorage;
    }

    // 用于处理标题栏右侧按钮点击事件
    public void onSaveClick(View v) {
    }

    /**
     * 显示加载对话框
     */
    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show(this, "", true);
        }
    }

    public void showLoadingWithMessage(String message) {
        if (loadingDialog != null) {
            loadingDialog.show(this, message, true);
        }
    }

    public void showCancelableLoading(String message, boolean cancelable) {
        if (loadingDialog != null) {
            loadingDialog.show(this, message, cancelable);
        }
    }

    public void setUploadProgress(int progress) {
        if (uploadDialog != null) {
            uploadDialog.setProgress(progress);
        }
    }

    /**
     * Relies on the activity field, so it must run after onCreate. Each call creates a new dialog
     * and replaces the reference to the previous one.
     */
    public void showUploadDialog() {
        //实例化对话框
        uploadDialog = new ProgressDialog(activity);
        //设置进度条最大值
        uploadDialog.setMax(100);
        //为对话框设置标题
        uploadDialog.setTitle("文件上传中");
        //为对话框设置内容
        uploadDialog.setMessage("文件上传中,请稍后...");
        //为对话框设置不可被“返回按钮”取消
        uploadDialog.setCancelable(false);
        //点击对话框以外的空白区域不可取消
        uploadDialog.setCanceledOnTouchOutside(false);
        //水平进度条样式
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //显示确定的进度
        uploadDialog.setIndeterminate(false);
        //显示对话框
        uploadDialog.show();
    }

    public void showToast(String msg) {
        ToastUtil.show(activity, msg);
    }

    /**
     * 打开activity
     *
     * @param target Activity类
     */
    public void openActivity(Class<?> target) {
        Intent intent = new Intent(this, target);
        startActivity(intent);
    }

    /**
     * 打开activity
     *
     * @param target Activity类
     * @param data   传递信息
     */
    public void openActivityWithBundle(Class<?> target, Bundle data) {
        Intent intent = new Intent();
        intent.setClass(this, target);
        if (data != null) {
            intent.putExtras(data);
        }
        startActivity(intent);
    }

    /**
     * 打开activity并结束当前activity
     *
     * @param target Activity类
     */
    public void openActivityAndFinish(Class<?> target) {
        Intent intent = new Intent(this, target);
        startActivity(intent);
        finish();
    }

    /**
     * 打开activity, 回调结果
     *
     * @param target Activity类
     */
    public void openActivityForResult(Class<?> target, Bundle data, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, target);
        if (data != null) {
            intent.putExtras(data);
        }
        startActivityForResult(intent, requestCode);
    }

    // 切换Fragment
    public void switchFragment(Fragment targetFragment, int replaceId) {
        // 创建或打开Fragment管理器
        FragmentManager fragmentManager = getSupportFragmentManager();
        // 创建事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 初始化Fragment，判断Fragment是否添加
        if (!targetFragment.isAdded()) {
            // 隐藏当前Fragment
            if (currentFragment != null) {
                transaction.hide(currentFragment).add(replaceId, targetFragment).commit();
            } else {
                transaction.add(replaceId, targetFragment).commit();
            }
        } else {
            // This branch hides currentFragment, so a fragment that is already added can only be
            // shown again after another fragment has been made current.
            transaction.hide(currentFragment).show(targetFragment).commit();
        }
        // 把当前Fragment变成新的Fragment
        currentFragment = targetFragment;
    }

    //获取用户剩余存储空间，未传回调时使用默认回调
    public void fetchUserStorage(HttpCallback<FlowBean> httpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", getUserId());
        params.put("tokenLogin", getLoginToken());
        params.put("time", getLoginTime());
        params.put("clientId", "3");
        params.put("route", "userCenter/account/getUserStorage");
        // A caller-supplied callback replaces the default one, so freeStorage is then not updated
        // here.
        HttpCallback<FlowBean> callback = httpCallback != null ? httpCallback : new HttpCallback<FlowBean>() {
            @Override
            public void success(FlowBean response) {
                if (response != null) {
                    FlowBean.Data data = response.list;
                    if (data != null) {
                        // Free space is total minus used, e.g. total_storage 1000 and
                        // total_used_storage 400 store 600 in the shared static field. This runs
                        // only when no callback is passed.
                        setFreeStorage(data.total_storage - data.total_used_storage);
                    }
                }
            }

            @Override
            public void error(int code, String msg) {
            }
        };
        ApiClient3.getInstance(activity).request(params, callback);
    }

    /**
     * 检查应用版本信息，是否需要更新
     */
    public void checkAppUpdate() {
        String url = ApiConfig.BASE_URL + "user/index.php";
        //请求参数
        String versionName = VersionUtil.getVersionName(activity);
        Map<String, String> params = new HashMap<>();
        params.put("route", "userCenter/account/isNewEdition");
        params.put("edition_id", versionName);
        params.put("type", "1");
        // The update package is downloaded into a QZL folder on external storage.
        String targetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/QZL/";
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(this)
                //更新地址
                .setUpdateUrl(url)
                //httpManager的实现
                .setHttpManager(new UpdateHttpManager())
                //请求参数
                .setParams(params)
                //自定义顶部图
                .setTopPic(R.mipmap.lib_update_app_top_bg)
                //安装包的下载路径
                .setTargetPath(targetPath)
                //是否使用post请求
                .setPost(true)
                //不显示通知栏进度条
                .dismissNotificationProgress()
                .build()
                .checkNewApp(new UpdateCallback() {
                    /**
                     * 解析json,自定义协议
                     *
                     * @param json 服务器返回的json
                     * @return UpdateAppBean
                     */
                    @Override
                    public UpdateAppBean parseJson(String json) {
                        ToastUtils.error(json);
                        UpdateAppBean updateAppBean = new UpdateAppBean();
                        //自定义的json解析
                        Gson gson = new Gson();
                        UpAppBean bean = gson.fromJson(json, UpAppBean.class);
                        // If the JSON parses to null, a bean with no fields set is returned.
                        if (bean == null) {
                            return updateAppBean;
                        }
                        updateAppBean
                                .setUpdate(bean.getState() == 1 ? "No" : "Yes")
                                .setNewVersion(bean.new_version)
                                .setApkFileUrl(bean.apk_file_url)
                                .setUpdateLog(bean.update_log)
                                .setConstraint(bean.constraint == 1);
                        return updateAppBean;
                    }
                });
    }

    /**
     * 处理标题栏按钮及控件的点击事件
     *
     * @param view v
     */
    @Override
    public void onClick(View view) {
        long time = System.currentTimeMillis();
        // 避免重复点击
        if (time - lastClickTime > 500) {
            int id = view.getId();
            if (id == R.id.ll_baseTitle_back) {
                KeyboardLayout.hideSoftKeyboard(this);
                onBackPressed();
            } else if (id == R.id.tv_baseTitle_save) {
                KeyboardLayout.hideSoftKeyboard(this);
                onSaveClick(view);
            } else {
                widgetClick(view);
            }
            lastClickTime = time;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be set first: webPageDao, showUploadDialog, showToast and the request
        // helpers all use this field, so none of them work before onCreate runs.
        this.activity = this;

        //初始化自定义弹窗
        loadingDialog = LoadingDialog.getInstance();

        //初始化 webPageDao
        if (webPageDao == null) {
            webPageDao = new WebPageDao(activity);
        }
        //获取传递的参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Extras are handled before getLayoutId and initView, so a subclass can pick its
            // layout or title from the passed data.
            handleExtras(bundle);
        }
        //填充布局
        if (contentView == null) {
            contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
        }
        setContentView(contentView);

        // 初始化用户的配置信息
        userPrefs = new PrefsHelper(this, "UserLoginInfo");
        //处理权限的帮助类
        permissionHelper = new PermissionHelper(this);

        ActivityStack.getInstance().pushActivity(this);

        // 初始化
        initView(contentView);
        // The title bar is built after initView, so values such as titleText, showBackIcon,
        // saveVisible or titleBarColor set in initView or handleExtras take effect; later changes
        // need another initTitleBar call.
        initTitleBar(); // 初始化标题栏
        // Data first, so listeners can be set on what initData creates.
        initData();
        initListeners(); //监听事件
    }

    /**
     * activity传递过来的数据，默认空实现，需要时重写此方法
     *
     * @param bundle 数据包
     */
    public void handleExtras(Bundle bundle) {
    }

    /**
     * 通过view的id获取view，不用强制转换
     *
     * @param viewId view
     */
    public <T extends View> T findView(int viewId) {
        return super.findViewById(viewId);
    }

    /**
     * 初始化view控件
     *
     * @param view view
     */
    public abstract void initView(View view);

    /**
     * 获取布局
     *
     * @return layoutId
     */
    public abstract int getLayoutId();

    /**
     * 初始化事件 , 用来初始化事件 （setOnClickListener、setOnItemClickListener）、事件监听等
     */
    public abstract void initListeners();

    /**
     * 初始化数据
     */
    public abstract void initData();

    // 收到带 exit 标记的 Intent 时结束当前页面
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An Intent carrying the boolean extra "exit" set to true finishes this activity instead
        // of being handled.
        if (intent != null && intent.getBooleanExtra("exit", false)) {
            finish();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        ToastUtils.debug(tag, "onRestart()");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        ToastUtils.debug(tag, "onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //当activity销毁时，关闭沉浸式效果
        ImmersionBar.with(this).destroy();
        ActivityStack.getInstance().popActivity(this);
        ToastUtils.debug(tag, "onDestroy()");
    }

    /**
     * 隐藏加载弹窗
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void dismissUploadDialog() {
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
    }

    /**
     * 控件点击
     *
     * @param view view
     */
    public abstract void widgetClick(View view);

    /**
     * 获取用户Id
     *
     * @return userId
     */
    public String getUserId() {
        // An empty string is returned when no user id is stored.
        return (String) userPrefs.get("UserLoginUserId", "");
    }

    /**
     * 获取用户LoginTime
     *
     * @return LoginTime
     */
    public long getLoginTime() {
        // When no login time is stored, the current time is returned, so the value changes on
        // every call.
        return (long) userPrefs.get("UserLoginTime", System.currentTimeMillis());
    }

    /**
     * 获取用户LoginToken
     *
     * @return loginToken
     */
    public String getLoginToken() {
        return (String) userPrefs.get("UserLoginToken", "");
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getFreeStorage() {
        return freeStorage;
    }

    /**
     * 申请定位权限，授权后开始定位并保存经纬度
     */
    @SuppressLint("CheckResult")
    public void requestLocation() {
        // permissionHelper is created in onCreate, so this must be called afterwards. Each granted
        // request starts a new LocationHelper; every fix overwrites the shared coordinates.
        permissionHelper.request("android.permission.ACCESS_FINE_LOCATION")
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            new LocationHelper(activity, new BDAbstractLocationListener() {
                                @Override
                                public void onReceiveLocation(BDLocation bdLocation) {
                                    setStaticLatitude(bdLocation.getLatitude());
                                    setStaticLongitude(bdLocation.getLongitude());
                                    ToastUtils.info(getStaticLatitude() + "===" + getStaticLongitude());
                                }
                            }).start();
                        }
                    }
                });
    }

    public void showUsageDialog(IDialog.OnClickListener okListener, IDialog.OnClickListener cancelListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", getUserId());
        params.put("tokenLogin", getLoginToken());
        params.put("time", getLoginTime());
        params.put("route", "userCenter/account/usageNum");
        ApiClient3.getInstance(activity).request(params, new HttpCallback<ApiResponse2>() {
            @Override
            public void success(ApiResponse2 response) {
                // The dialog is shown only for status 1; other statuses and request errors show
                // nothing, and neither listener is called.
                if (response.getStatus() == 1) {
                    DialogUtil.createDefaultDialog(activity, "提示", response.getMsg(), "确定", okListener, "取消", cancelListener);
                }
            }

            @Override
            public void error(int code, String msg) {

            }
        });
    }
}
