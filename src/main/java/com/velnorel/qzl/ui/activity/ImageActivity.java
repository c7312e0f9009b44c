/*
 * Shows one image named by the "url" extra, with its last path segment as the title. Flag 0 shows
 * a still image in a zoomable SubsamplingScaleImageView. A remote address is first downloaded to a
 * file by ImageLoader2, while anything else is treated as a local URI. Any other flag loads the
 * address with Glide into a plain ImageView, for GIFs. A loading indicator starts in initView and
 * is dismissed on each path.
 */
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import unnamed.ImageLoader2;

public class ImageActivity extends BaseActivity {

    public SubsamplingScaleImageView imageView;
    public ImageView gifView;
    public String url;
    /**
     * Read from the extras with getInt, so an absent flag reads as 0 and takes the still-image
     * path.
     */
    public int flag;

    @Override
    public int getLayoutId() {
        return R.layout.activity_image;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void handleExtras(Bundle bundle) {
        super.handleExtras(bundle);
        url = bundle.getString("url");
        flag = bundle.getInt("flag");
    }

    @Override
    public void initView(View view) {
        // "/files/pic/a.png" gives "a.png". With no slash, lastIndexOf returns -1, and adding 1
        // takes the whole string.
        setTitle(url.substring(url.lastIndexOf("/") + 1), false);
        ImmersionBar.with(this)
                .titleBar(R.id.base_view)
                .init();
        imageView = findView(R.id.zImg_image_img);
        gifView = findView(R.id.img_image_gif);
        showLoading();
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initData() {
        if (flag == 0) {
            imageView.setVisibility(View.VISIBLE);
            // Any address containing "http" is treated as remote and saved to a file first.
            // setImageUri then shows it from the local path.
            if (url.contains("http")) {
                ImageLoader2.downloadToFile(activity, url, this::setImageUri);
            } else {
                imageView.setImage(ImageSource.uri(url));
                dismissLoading();
            }
        } else {
            gifView.setVisibility(View.VISIBLE);
            loadGif();
        }
    }

    /**
     * Download callback: hides the indicator and shows the image from the local path it receives.
     */
    private void setImageUri(String localUrl) {
        dismissLoading();
        imageView.setImage(ImageSource.uri(localUrl));
    }

    /**
     * Uses high priority, caches the decoded resource on disk, and shows the platform error icon
     * on failure. The launcher icon appears as a thumbnail while loading. Both listener methods
     * return false, so Glide still updates the target itself. Glide loads asynchronously, so
     * dismissLoading runs before the image appears.
     */
    public final void loadGif() {
        RequestOptions options = new RequestOptions()
                .error(android.R.drawable.stat_notify_error)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        RequestBuilder<Drawable> gifRequest = Glide.with(this).load(url);
        gifRequest.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        });
        gifRequest.apply(options);
        gifRequest.thumbnail(Glide.with(this).load(R.mipmap.ic_launcher));
        gifRequest.into(gifView);
        dismissLoading();
    }

}
