/*
 * Checks through ConnectivityManager whether the device has an active network.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * 判断网络是否可用
     *
     * @param context
     * @return 1)如果返回值为true，那么表示有网络 <br>
     *         2)如果返回值为false, 那么表示没有网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            // A missing connectivity service counts as no network.
            return false;
        }
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        // Any active network counts as available; its connected state isn't checked.
        return networkinfo != null;
    }
}
