package com.velnorel.qzl.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;

import unnamed.ImageLoader2;
import unnamed.aa;
import unnamed.ai;
import unnamed.j9;
import unnamed.n9;
import unnamed.nb;
import unnamed.oh;
import unnamed.p9;
import unnamed.ph;
import unnamed.ub;

public class ImageActivity extends BaseActivity {

    public SubsamplingScaleImageView imageView;
    public ImageView gifView;
    public String url;
    public int flag;

    @Override
    public int getLayoutId() {
        return R.layout.activity_image;
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams(Bundle bundle) {
        super.initParams(bundle);
        url = bundle.getString("url");
        flag = bundle.getInt("flag");
    }

    @Override
    public void initView(View view) {
        initTitle(url.substring(url.lastIndexOf("/") + 1), false);
        ImmersionBar.with(this)
                .titleBar(R.id.base_view)
                .init();
        imageView = (SubsamplingScaleImageView) findView(R.id.zImg_image_img);
        gifView = (ImageView) findView(R.id.img_image_gif);
        showLoading();
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initData() {
        if (flag == 0) {
            imageView.setVisibility(View.VISIBLE);
            if (url.contains("http")) {
                ImageLoader2.downloadToFile(context, url, this::setImageUri);
            } else {
                imageView.setImage(ImageSource.uri(url));
                hideLoading();
            }
        } else {
            gifView.setVisibility(View.VISIBLE);
            loadGif();
        }
    }

    private void setImageUri(String localUrl) {
        hideLoading();
        imageView.setImage(ImageSource.uri(localUrl));
    }

    public final void loadGif() {
        ph options = new ph()
                .k(android.R.drawable.stat_notify_error)
                .X(n9.HIGH)
                .g(nb.d);
        p9<Drawable> gif = j9.u(this).r(url);
        gif.n(new oh<Drawable>() {
            @Override
            public boolean d(Drawable resource, Object model, ai<Drawable> target, aa dataSource, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean j(@Nullable ub e, Object model, ai<Drawable> target, boolean isFirstResource) {
                return false;
            }
        });
        gif.b(options);
        gif.v(j9.u(this).p(R.mipmap.ic_launcher));
        gif.l(gifView);
        hideLoading();
    }

}
