/*
 * Shows app information: the version name, a link and a phone number. initView binds the three
 * text views. initData underlines the link and the number and fills in the version. widgetClick
 * either opens the link in a viewer or, once the CALL_PHONE permission is granted, calls the
 * number directly. Both the link and the number are used exactly as they appear on screen.
 */
package com.velnorel.qzl.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;

import io.reactivex.functions.Consumer;

import unnamed.VersionUtil;

public class QZLInfoActivity extends BaseActivity {
    public TextView versionText;
    public TextView urlText;
    public TextView telText;

    @Override public int getLayoutId() {
        return R.layout.activity_qzlinfo;
    }

    @Override public void initListeners() {
        telText.setOnClickListener(this);
        urlText.setOnClickListener(this);
    }

    @Override public void widgetClick(View v) {
        switch (v.getId()) {
            // The URL text is parsed unchanged, and startActivity needs an installed app that
            // handles the view action for it.
            case R.id.tv_info_url:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(urlText.getText().toString());
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.tv_info_tel:

                // The call is gated on a runtime permission request, and the consumer receives
                // whether that permission was granted.
                permissionHelper.request(Manifest.permission.CALL_PHONE).subscribe(new
                        Consumer<Boolean>() {
                    @SuppressLint("MissingPermission") @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            // ACTION_CALL places the call without passing through the dialer,
                            // which is why CALL_PHONE must be granted first.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            Uri data = Uri.parse("tel:" + telText.getText().toString());
                            intent.setData(data);
                            startActivity(intent);
                        } else {
                            showToast("权限被拒绝，请开启");
                        }
                    }
                });
                break;
        }
    }

    @Override public void initView(View rootView) {
        setTitle("相关信息", false);
        ImmersionBar.with(this).titleBar(R.id.base_view).init();
        versionText = findView(R.id.tv_info_version);
        urlText = findView(R.id.tv_info_url);
        telText = findView(R.id.tv_info_tel);
    }

    @Override public void initData() {
        // setFlags replaces every paint flag, so anti-aliasing is passed again alongside the
        // underline.
        urlText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //下划线
        telText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //下划线
        versionText.setText("V " + VersionUtil.getVersionName(activity));
    }

}
