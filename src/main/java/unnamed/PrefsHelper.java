/*
 * Reads and writes a single named SharedPreferences file in private mode. put picks the typed
 * setter from the value's runtime type. get picks the typed getter from the default value's type,
 * so a value must be read back with a default of the same type it was stored as. Writes go through
 * EditorCompat, which uses apply where it can be found by reflection and otherwise falls back to
 * commit. Each call opens the preferences again from the context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsHelper {
    public Context context;
    public String prefsName;

    public PrefsHelper(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    /**
     * The apply method is looked up by reflection once and cached, so older platforms without
     * apply still work through commit.
     */
    public static class EditorCompat {
        /**
         * The lookup runs once, when EditorCompat is first used, and stays null if apply does not
         * exist.
         */
        public static final Method applyMethod = findApplyMethod();

        public static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        /**
         * Falls back to the synchronous commit when apply is missing or its reflective call fails.
         * The write is then done before this method returns.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
            editor.commit();
        }
    }

    /**
     * 清除
     */
    public void clear() {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        PrefsHelper.EditorCompat.apply(editor);
    }


    public void put(String key, Object object) {

        // 声明存储对象
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // 声明上下文编辑对象
        SharedPreferences.Editor editor = settings.edit();

        // A null value writes nothing and leaves any existing entry for the key unchanged.
        if (object == null) return;

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Other types are stored as their toString text, so a Double 1.5 is saved as the
            // string "1.5".
            editor.putString(key, object.toString());
        }
        PrefsHelper.EditorCompat.apply(editor);

    }

    /**
     * 获取值
     *
     * @param key           key值
     * @param defaultObject 默认值
     */
    public Object get(String key, Object defaultObject) {

        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // If the default is null or of a type not listed here, such as Double, the method returns
        // "" without reading the store. Android's getter throws ClassCastException when the stored
        // type differs from the default's type.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return "";
        }
    }
}
