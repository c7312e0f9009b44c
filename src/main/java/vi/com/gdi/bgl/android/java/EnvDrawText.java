/*
 * Keeps a per-handle reference count in a lazily created static map: addRef increments it,
 * releaseRef decrements it and drops the entry at zero, both synchronized on the class.
 */
package vi.com.gdi.bgl.android.java;

import android.graphics.Typeface;
import android.util.SparseArray;

import unnamed.TypefaceRefCount;

public class EnvDrawText {

    // Reference counts of registered typefaces, keyed by handle
    public static SparseArray<TypefaceRefCount> refCounts;

    public synchronized static void addRef(int handle, Typeface typeface) {
        // Handle 0 and null typefaces never get an entry.
        if (handle == 0 || typeface == null) {
            return;
        }

        if (refCounts == null) {
            refCounts = new SparseArray<>();
        }

        TypefaceRefCount ref = refCounts.get(handle);
        // A new entry starts at one, so two addRef calls leave count 2.
        if (ref == null) {
            ref = new TypefaceRefCount();
            ++ref.count;
            refCounts.put(handle, ref);
        } else {
            ++ref.count;
        }
    }

    public synchronized static void releaseRef(int handle) {
        if (refCounts == null) {
            return;
        }
        TypefaceRefCount ref = refCounts.get(handle);
        if (ref == null) {
            return;
        }
        --ref.count;
        // Releasing an unknown handle does nothing.
        if (ref.count == 0) {
            refCounts.remove(handle);
        }
    }
}
