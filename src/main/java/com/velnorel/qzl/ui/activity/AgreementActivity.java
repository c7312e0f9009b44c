/*
 * Shows one agreement or information page in a WebView. handleExtras reads the title and flag from
 * the launching Bundle, and initView sets the heading and finds the WebView. initData then maps
 * the flag to a URL, loads it and configures the view, and onDestroy tears the WebView down. The
 * title and flag must be read before initView and initData run, because both use them.
 */
package com.velnorel.qzl.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;

/**
 * 协议页面
 */
public class AgreementActivity extends BaseActivity {

    public WebView webView;
    public String title;
    /**
     * <p/>
     * flag==1 权证链服务协议
     * flag==2 权证链隐私政策
     */
    public int flag;

    @Override
    public int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    public void handleExtras(Bundle params) {
        super.handleExtras(params);
        title = params.getString("title");
        flag = params.getInt("flag");
    }

    @Override
    public void initView(View view) {
        setTitle(title, false);
        ImmersionBar.with(this)
                .titleBar(R.id.base_view)
                .init();
        webView = findView(R.id.wv_agreement_html);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Replaces the page with empty content and clears history, then detaches the WebView
            // from its parent before destroy(); all of this runs before super.onDestroy().
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void initData() {
        // Stays empty for any flag outside 1 to 4, and loadUrl is then given the empty string.
        // Only flag 3 turns on JavaScript before loading.
        String url = "";
        switch (flag) {
            case 1:
                url = "http://agreements.example/aeb_project/database/app/agree/qzl_xieyi.html";
                break;
            case 2:
                url = "http://agreements.example/aeb_project/database/app/agree/qzl_yinsi.html";
                break;
            case 3:
                webView.getSettings().setJavaScriptEnabled(true);
                url = "http://bc.bjinternetcourt.gov.cn:8888/index.html#/pcSearch";
                break;
            case 4:
                url = "http://agreements.example/aeb_project/database/app/agree/operation.html";
                break;
        }

        webView.loadUrl(url);

        // Returning true after loading the URL here keeps link clicks inside this WebView instead
        // of handing them to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        //自适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false); //不支持缩放
        webView.getSettings().setUseWideViewPort(false); //不使用宽视口
        webView.getSettings().setBuiltInZoomControls(false); //关闭内置缩放控件
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void widgetClick(View v) {

    }
}
