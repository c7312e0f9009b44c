/*
 * Shows activity_preview and nothing more: every setup hook and the click handler are empty, so
 * the screen loads no data and responds to no taps.
 */
package com.velnorel.qzl.ui.activity;

import android.view.View;

import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;

public class PreviewActivity extends BaseActivity {


    @Override
    public int getLayoutId() {
        return R.layout.activity_preview;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initView(View contentView) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void widgetClick(View v) {

    }
}
