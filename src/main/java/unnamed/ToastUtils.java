package unnamed;

import android.util.Log;

import com.velnorel.qzl.base.BaseApplication;

/**
 * Toasts on the application context, for code that holds no context, and the debug, info and
 * error messages, which go to the log.
 */
public class ToastUtils {

    public static final String TAG = "ToastUtils";

    public static void show(String msg) {
        ToastUtil.show(BaseApplication.getAppContext(), msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
