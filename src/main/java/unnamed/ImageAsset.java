package unnamed;

/**
 * An image that an animation shows; BitmapProvider loads its bitmap.
 */
public class ImageAsset {
}
