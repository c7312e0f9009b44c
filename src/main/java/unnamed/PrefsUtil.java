/*
 * Keeps one SharedPreferences in a static field. init must run before get, or get throws
 * NullPointerException on the unset field.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * Static reads of the preferences LivenessManager hands over in init; the default's type picks
 * the getter.
 */
public class PrefsUtil {

    public static SharedPreferences preferences;

    public static void init(SharedPreferences prefs) {
        preferences = prefs;
    }

    /**
     * Example: get("count", 0) calls getInt and returns an Integer. A default of any type other
     * than the four listed is cast to String, so a non-string default throws ClassCastException.
     */
    public static Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return preferences.getFloat(key, (Float) defaultValue);
        }
        return preferences.getString(key, (String) defaultValue);
    }
}
