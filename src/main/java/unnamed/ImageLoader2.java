/*
 * Loads images into ImageViews with Glide and downloads image files on a background thread. The
 * static ids and drawables are shared settings for every call. loadImage and loadImageDefault look
 * up an id first and fall back to the matching static drawable when the lookup fails. Both paths
 * end in a method that applies defaultOptions, uses one drawable as placeholder, error and
 * fallback image, and disables animation.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class ImageLoader2 {

    /**
     * Left at -1, the id lookup in getDrawableSafe fails and the static drawable below is used
     * instead.
     */
    public static int placeholderId = -1;
    public static int errorId = -1;

    public static Drawable placeholderDrawable;
    public static Drawable errorDrawable;

    /**
     * Any failure, such as a Resources.NotFoundException for an id like -1, is swallowed and
     * yields null, which callers treat as missing.
     */
    public static Drawable getDrawableSafe(Context context, @DrawableRes int resId) {
        Drawable drawable = null;
        try {
            drawable = context.getResources().getDrawable(resId);
        } catch (Exception ignored) {
        }
        return drawable;
    }

    /**
     * 默认参数
     */
    public static RequestOptions defaultOptions() {
        // DiskCacheStrategy.ALL caches both the fetched data and the decoded, transformed result.
        return new RequestOptions()
                .centerCrop()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * 加载图片
     * 占位图和加载失败图默认
     */
    public static void loadImage(Object url, final ImageView imageView) {
        // This path uses the errorId and errorDrawable pair, while loadImageDefault uses the
        // placeholder pair.
        loadImageWithId(url, imageView, errorId);
    }

    public static void loadImageWithId(Object url, final ImageView imageView, int errorHolderId) {
        Drawable drawable = getDrawableSafe(imageView.getContext(), errorHolderId);
        loadImageWithDrawable(url, imageView, drawable != null ? drawable : errorDrawable);
    }

    public static void loadImageWithDrawable(Object url, final ImageView imageView, Drawable errorDrawable) {
        RequestBuilder<Drawable> rb = Glide.with(imageView.getContext())
                .load(url);

        // The same drawable is passed to placeholder, error and fallback alike.
        RequestOptions options = defaultOptions()
                .placeholder(errorDrawable)
                .error(errorDrawable)
                .fallback(errorDrawable)
                .dontAnimate()
                .transform(new CircleCrop());
        rb.apply(options);
        rb.into(imageView);
    }

    /**
     * 加载图片
     * 占位图和加载失败图默认
     */
    public static void loadImageDefault(Object url, final ImageView imageView) {
        loadImageDefaultId(url, imageView, placeholderId);
    }

    public static void loadImageDefaultId(Object url, final ImageView imageView, int errorHolderId) {
        Drawable drawable = getDrawableSafe(imageView.getContext(), errorHolderId);
        loadImageNoFade(url, imageView, drawable != null ? drawable : placeholderDrawable);
    }

    /**
     * This differs from loadImageWithDrawable only by omitting transform(new CircleCrop()).
     */
    public static void loadImageNoFade(Object url, final ImageView imageView, Drawable errorDrawable) {
        RequestBuilder<Drawable> rb = Glide.with(imageView.getContext())
                .load(url);

        RequestOptions options = defaultOptions()
                .placeholder(errorDrawable)
                .error(errorDrawable)
                .fallback(errorDrawable)
                .dontAnimate();
        rb.apply(options);
        rb.into(imageView);
    }

    /**
     * 下载图片
     */
    public static void downloadToFile(Context context, final String url, final FileCallback fileCallback) {
        // The handler is bound to the main looper, so the callback runs on the UI thread even
        // though the download does not.
        Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    RequestBuilder<File> rb = Glide.with(context).downloadOnly();
                    rb.load(url);
                    // submit().get() blocks until Glide finishes, which is why this runs on a
                    // separate thread and not on the caller's.
                    File file = rb.submit().get();
                    handler.post(() -> fileCallback.onFileReady(file.getAbsolutePath()));
                } catch (ExecutionException e) {
                    // On failure the callback is never called, so a caller waiting for onFileReady
                    // gets no signal.
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    public interface FileCallback {
        void onFileReady(String path);
    }
}
