package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Replacement for the youth Banner library's image loader type (not served by any registry): the
 * banner creates one ImageView per page and asks the loader to show the page's image (whatever
 * object was passed in Banner.setImages) in it.
 */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
