/*
 * Single-method source that turns an image asset into an Android Bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapProvider {
  Bitmap loadBitmap(ImageAsset asset);
}
