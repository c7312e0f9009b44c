/*
 * Loads a web page in a WebView, lets the user browse it, and on request asks the server to
 * capture the current page as evidence, then polls until the capture ends. createWebShotTask posts
 * the returned evidence id to handler with what 1, handleMessage calls pollTaskStatus, and
 * pollTaskStatus re-posts itself every second until a final status arrives. A web-shot-success
 * status also triggers reportUploadImageStatus. The loading dialog shown on the start tap stays up
 * across this loop and is dismissed on a final status or a request error, and onDestroy drops
 * pending polls and tears down the WebView.
 */
package com.velnorel.qzl.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.CreateUserTaskBean;
import com.velnorel.qzl.bean.TaskStatusBean;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient3;
import unnamed.ApiResponse2;
import unnamed.CommonUtil;
import unnamed.HttpCallback;
import unnamed.ToastUtils;

/**
 * 添加网页进来后，显示添加进来的网页，可点击跳转，并可自动抓取
 */
public class WebPageActivity extends BaseActivity {

    public EditText urlEditText;
    public WebView webView;
    public ProgressBar progressBar;

    public String pageUrl;
    /**
     * Set once the task is created; the polling loop itself carries the id in each Message rather
     * than reading this field.
     */
    public String evidenceId; // 存证ID。

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String evidenceId = (String) msg.obj;
            pollTaskStatus(evidenceId);
        }
    };


    @Override
    public int getLayoutId() {
        // 设置常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_web_page;
    }

    @Override
    public void handleExtras(Bundle bundle) {
        super.handleExtras(bundle);
        pageUrl = bundle.getString("URL");
    }

    @Override
    public void initListeners() {
        findView(R.id.tv_webPage_start).setOnClickListener(this);
        findView(R.id.tv_webPage_back).setOnClickListener(this);
    }

    @Override
    public void initView(View parentView) {
        ImmersionBar.with(this).titleBar(R.id.base_view).statusBarDarkFont(true).init();

        urlEditText = findView(R.id.et_webPage_url);
        webView = findView(R.id.wv_webPage);
        progressBar = findView(R.id.progressBar);
    }

    @Override
    public void initData() {
        urlEditText.setText(pageUrl);
        initWebView();
    }

    @Override
    public void widgetClick(View view) {
        if (view.getId() == R.id.tv_webPage_start) {
            // Capture needs getFreeStorage() to report at least 1024 * 1024 * 2 = 2097152; below
            // that, no task is created and the loading dialog is never shown.
            if (getFreeStorage() < 1024 * 1024 * 2) {
                showToast("流量不足，请前去流量管理购买。");
                return;
            }
            showLoadingWithMessage("抓取中...");
            // Captures the URL the WebView is showing now, which after link taps may differ from
            // the URL the screen was opened with.
            createWebShotTask(webView.getUrl());
        }
        if (view.getId() == R.id.tv_webPage_back)
            onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Order matters: blank the page, clear history, detach from the parent, and only then
        // destroy, since a WebView must be out of the view tree before destroy.
        // No queued poll runs after this screen is gone.
        handler.removeMessages(1);
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

            // 清空历史记录
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history and leaves the screen only when there is
        // nothing left to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void initWebView() {
        webView.loadUrl(pageUrl);
        webView.getSettings().setJavaScriptEnabled(true); // 支持javascript

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 返回值是true的时候控制去WebView打开，为false调用系统浏览器
                // 如果为false，调用系统浏览器或第三方浏览器打开。
                urlEditText.setText(url);
                view.loadUrl(url);
                return true;
            }
        });

        //设置WebChromeClient类
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //  newProgress 百分比。
                progressBar.setProgress(newProgress);
                // Keeps the address box in step with redirects and link taps while the page loads.
                urlEditText.setText(view.getUrl());
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });

        //设置WebViewClient类
        webView.setWebViewClient(new WebViewClient() {
            // 加载完成…
            @Override
            public void onPageFinished(WebView view, String url) {
                urlEditText.setText(url);
                progressBar.setVisibility(View.INVISIBLE);
            }

            // 开始加载…
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                urlEditText.setText(url);
            }
        });

    }

    /**
     * 网页存证任务
     */
    public final void createWebShotTask(String url) {
        // 用户发起存证任务接口。
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("tokenLogin", getLoginToken());
        map.put("time", getLoginTime());
        map.put("clientId", 3);
        map.put("serviceId", 1);
        map.put("taskId", "get-web-shot");
        map.put("url", url);
        map.put("route", "evidencePreservation/evidence/createUserTask");

        ApiClient3.create(this).request(map, new HttpCallback<CreateUserTaskBean>() {
            @Override
            public void success(final CreateUserTaskBean createUserTaskBean) {
                // A missing body, list or evidence id ends the flow here with a failure toast, and
                // no poll is scheduled.
                if (createUserTaskBean == null || createUserTaskBean.list == null ||
                        CommonUtil.isEmpty(createUserTaskBean.list.evidence_id)) {
                    dismissLoading();
                    showToast("处理失败");
                    return;
                }
                evidenceId = createUserTaskBean.list.evidence_id;

                // The first poll is sent at once; pollTaskStatus adds the one-second delay to each
                // later one.
                Message message = handler.obtainMessage();
                message.obj = createUserTaskBean.list.evidence_id;
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void error(int errorCode, String message) {
                dismissLoading();
                showToast(message);
            }
        });
    }

    public final void pollTaskStatus(final String evidenceId) {
        // 网页存证轮询任务状态接口。
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("tokenLogin", getLoginToken());
        map.put("time", getLoginTime());
        map.put("clientId", 3);
        map.put("id", evidenceId);
        map.put("route", "evidencePreservation/evidence/getTaskStatus");

        ApiClient3.create(this).request(map, new HttpCallback<TaskStatusBean>() {
            @Override
            public void success(TaskStatusBean taskStatusResponse) {
                // An empty or incomplete status reply returns without posting another message,
                // which ends the polling loop.
                if (taskStatusResponse == null || taskStatusResponse.list == null ||
                        CommonUtil.isEmpty(taskStatusResponse.list.status))
                    return;

                Message message = handler.obtainMessage();
                message.obj = evidenceId;
                message.what = 1;
                // web-shot-success means the shot exists but its upload is not yet confirmed, so
                // the upload status is reported and polling continues after 1000 ms.
                if (taskStatusResponse.list.status.equals("web-shot-success")) {
                    reportUploadImageStatus(evidenceId);
                    handler.sendMessageDelayed(message, 1000);
                } else if (taskStatusResponse.list.status.equals("web-shot-fail")) {
                    showToast("网页抓取失败！");
                    dismissLoading();
                    handler.removeMessages(1);
                } else if (taskStatusResponse.list.status.equals("upload-image-file") &&
                        taskStatusResponse.list.is_complete.equals("2")) {
                    showToast("恭喜您，网页抓取成功！");
                    dismissLoading();
                    handler.removeMessages(1);
                } else {
                    // Any other status, including upload-image-file with is_complete not "2",
                    // polls again one second later.
                    handler.sendMessageDelayed(message, 1000);
                }
            }

            @Override
            public void error(int errorCode, String message) {
                // A request error stops polling because no new message is posted.
                dismissLoading();
                showToast(message);
            }
        });
    }

    /**
     * 上报保存文件状态
     */
    public final void reportUploadImageStatus(String evidenceId) {
        ToastUtils.show("0000000000");
        // 存证生命周期上报状态接口。
        Map<String, Object> map = new HashMap<>();
        // This report uses the keys user_id, token_login and evidence_id, unlike the camelCase
        // keys of the other two requests.
        map.put("user_id", getUserId());
        map.put("token_login", getLoginToken());
        map.put("time", getLoginTime());
        map.put("clientId", 3);
        map.put("evidence_id", evidenceId);
        map.put("route", "evidencePreservation/evidence/reportTaskStatus");
        map.put("status", "upload-image-file");

        // The outcome is not checked here; completion is detected only by a later getTaskStatus
        // poll.
        ApiClient3.create(this).request(map, new HttpCallback<ApiResponse2>() {
            @Override
            public void success(ApiResponse2 apiResponse2) {

            }

            @Override
            public void error(int errorCode, String message) {

            }
        });
    }
}
