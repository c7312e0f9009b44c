/*
 * Supplies the shared lifecycle, click throttling, stored-login access and navigation helpers for
 * fragments. Subclasses supply a layout id and fill the init hooks, which run in a fixed order
 * once the view exists. The attaching activity is cached in onAttach and used by the dialog,
 * toast, preferences and intent helpers. A single click timestamp is shared by every view that
 * uses this fragment as its listener.
 */
package com.velnorel.qzl.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gyf.barlibrary.ImmersionBar;

import unnamed.LoadingDialog;
import unnamed.PrefsHelper;
import unnamed.ToastUtil;

/**
 * Base of the app's fragments, with BaseActivity's member names: it inflates getLayoutId(), then
 * runs initImmersionBar, initView, initData and initListeners in that order; clicks go to
 * onViewClick, and onVisible runs each time the fragment is shown again.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach, so it is null before the fragment is attached.
     */
    public Activity activity;
    public View rootView;
    public ImmersionBar immersionBar;
    public PrefsHelper userPrefs;
    /**
     * Time in milliseconds of the last accepted click. Starting at 0 means the first click always
     * passes.
     */
    public long lastClickTime = 0;

    public abstract int getLayoutId();

    public abstract void initImmersionBar();

    public abstract void initView(View view);

    public abstract void initData();

    public abstract void initListeners();

    public abstract void onViewClick(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity; any other context throws
        // ClassCastException here.
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, so getUserId, getLoginToken and getLoginTime throw NullPointerException if
        // called before the view is created.
        userPrefs = new PrefsHelper(activity, "UserLoginInfo");
        // Created before initImmersionBar so the subclass can configure this instance there.
        immersionBar = ImmersionBar.with(this);
        initImmersionBar();
        initView(view);
        initData();
        initListeners();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This only fires on show and hide transactions, so onVisible is not called when the
        // fragment first appears.
        if (!hidden) {
            onVisible();
        }
    }

    /**
     * The fragment is shown again after being hidden.
     */
    public void onVisible() {
    }

    @Override
    public void onClick(View view) {
        long time = System.currentTimeMillis();
        // 避免重复点击
        if (time - lastClickTime > 500) {
            lastClickTime = time;
            onViewClick(view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    public <T extends View> T findView(int viewId) {
        // The result is cast to whatever type the caller expects, so a wrong type fails at the
        // call site. It throws if called before onCreateView sets rootView.
        return rootView.findViewById(viewId);
    }

    public String getUserId() {
        // Gives an empty string when no user id is stored.
        return (String) userPrefs.get("UserLoginUserId", "");
    }

    public String getLoginToken() {
        return (String) userPrefs.get("UserLoginToken", "");
    }

    public long getLoginTime() {
        // With nothing stored, the default is the current time, so a missing login time reads as
        // "just now". The cast assumes the stored value is a long.
        return (long) userPrefs.get("UserLoginTime", System.currentTimeMillis());
    }

    public void showToast(String msg) {
        ToastUtil.show(activity, msg);
    }

    public void showLoadingWithMessage(String message) {
        LoadingDialog.getInstance().show(activity, message, true);
    }

    public void dismissLoading() {
        LoadingDialog.getInstance().dismiss();
    }

    public void openActivity(Class<?> target) {
        startActivity(new Intent(activity, target));
    }

    public void openActivityWithBundle(Class<?> target, Bundle data) {
        Intent intent = new Intent(activity, target);
        // A null bundle starts the activity with no extras.
        if (data != null) {
            intent.putExtras(data);
        }
        startActivity(intent);
    }

    /**
     * Started from the fragment, so the result comes back to its onActivityResult.
     */
    public void openActivityForResult(Class<?> target, Bundle data, int requestCode) {
        Intent intent = new Intent(activity, target);
        if (data != null) {
            intent.putExtras(data);
        }
        startActivityForResult(intent, requestCode);
    }
}
