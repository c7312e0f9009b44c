package unnamed;

import android.support.annotation.Nullable;

import com.airbnb.lottie.model.KeyPath;

import java.util.List;

/**
 * Content that a key path can find and whose properties take value callbacks.
 */
public interface ContentGroup {
    void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath);

    <T> void addValueCallback(T property, @Nullable LerpCallback<T> callback);
}
