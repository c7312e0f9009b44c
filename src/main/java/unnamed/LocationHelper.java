package unnamed;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;

/**
 * Starts the location client and hands its fixes to the given listener.
 */
public class LocationHelper {

    public final LocationClient client;

    public LocationHelper(Context context, BDAbstractLocationListener listener) {
        client = new LocationClient(context.getApplicationContext());
        client.registerLocationListener(listener);
    }

    public void start() {
        client.start();
    }
}
