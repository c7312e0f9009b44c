/*
 * Serves as the About screen: a title bar and three clickable rows. Two rows open
 * AgreementActivity with a title and a numeric flag that picks the document, and the third opens
 * QZLInfoActivity.
 */
package com.velnorel.qzl.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView(View view) {
        setTitle("关于", false);
        // Applies ImmersionBar's immersive status bar, with the base_view element passed as the
        // title bar view.
        ImmersionBar.with(this)
                .titleBar(R.id.base_view)
                .init();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        findView(R.id.rl_about_protocol).setOnClickListener(this);
        findView(R.id.rl_about_agreement).setOnClickListener(this);
        findView(R.id.rl_about_info).setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        // The flag values 1 and 2 must match the cases in AgreementActivity.initData, which maps
        // each flag to a page URL; the title string becomes that screen's heading.
        switch (v.getId()) {
            //服务协议
            case R.id.rl_about_protocol:
                Bundle bundle1 = new Bundle();
                bundle1.putString("title", "权证链服务协议");
                bundle1.putInt("flag", 1);
                openActivityWithBundle(AgreementActivity.class, bundle1);
                break;

            //隐私协议
            case R.id.rl_about_agreement:
                Bundle bundle2 = new Bundle();
                bundle2.putString("title", "权证链隐私政策");
                bundle2.putInt("flag", 2);
                openActivityWithBundle(AgreementActivity.class, bundle2);
                break;

            case R.id.rl_about_info:
                openActivity(QZLInfoActivity.class);
                break;
        }
    }
}
