/*
 * Keeps one TidStore per tid, made on the first call to of and held in a static map while the
 * process runs. put writes under the store's lock, while values stays public.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for one tid while the app runs.
 */
public class TidStore {
    private static final Map<String, TidStore> STORES = new HashMap<>();
    public final Map<String, String> values = new HashMap<>();

    public static synchronized TidStore of(String tid) {
        TidStore store = STORES.get(tid);
        if (store == null) {
            store = new TidStore();
            STORES.put(tid, store);
        }
        return store;
    }

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }
}
