package com.velnorel.qzl.base;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.baidu.mapapi.SDKInitializer;
import com.zlw.main.recorderlib.RecordManager;

import me.jessyan.autosize.AutoSizeConfig;

import unnamed.LivenessManager;
import unnamed.AppDirs;
import unnamed.LivenessCallback;
import unnamed.StorageUtil;
import unnamed.TaskUtils;
import unnamed.TaskUtil;
import unnamed.ApiConfig;
import unnamed.HttpClientConfig;
import unnamed.ToastUtil;
import unnamed.CacheMode;

/**
 * FileName: BaseApplication
 */
public class BaseApplication extends MultiDexApplication {

    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }


    public static Context getContext() {
        return appContext;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        //通过 getApplicationContext() 获取全局上下文
        appContext = this.getApplicationContext();
        //开启自定义fragment适配
        AutoSizeConfig.getInstance().setCustomFragment(true);
        //初始化地图SDK
        SDKInitializer.initialize(this);
        //初始化接口配置
        ApiConfig.init();
        MultiDex.install(this);
        //初始化网络请求配置
        HttpClientConfig httpClientConfig = HttpClientConfig.getInstance();
        //必须调用初始化
        httpClientConfig.init(this);
        //全局的缓存模式
        httpClientConfig.setCacheMode(CacheMode.NO_CACHE);
        //全局缓存时间
        httpClientConfig.setCacheTime(-1L);
        //全局重试次数
        httpClientConfig.setRetryCount(3);
        TaskUtils.getInstance().setFolder(AppDirs.DOWNLOAD_DIR);
        // Both task pools get a core size of 1.
        TaskUtils.getInstance().getThreadPool().setPoolSize(1);
        TaskUtil.getInstance().getThreadPool().setPoolSize(1);

        // 初始化录音机
        RecordManager.getInstance().init(this, false);
        StorageUtil.getStorageDir(this, "qzl").getAbsolutePath();
        LivenessManager manager = LivenessManager.getInstance();
        manager.init(getApplicationContext(), ApiConfig.BASE_URL + "liveness/checkUser", new LivenessCallback() {
            @Override
            public void onSuccess(String message) {
            }

            @Override
            public void onError(String message) {
                // Liveness init failures are shown as a long toast; success needs no action.
                ToastUtil.showLong(getAppContext(), message);
            }
        });
    }

    /**
     * 程序销毁方法
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
