package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Location-device stand-in for the Baidu location SDK's client (positioning hardware and the
 * location service are not rebuilt here; the SDK is not served by any registry). This machine has
 * no position fix: start() reports nothing, unless a test has set a location with
 * setTestLocation, which start() then hands once to each registered listener on the main thread.
 */
public class LocationClient {

    private static Double testLatitude;
    private static Double testLongitude;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    /** For tests only: the fix every client reports from now on. */
    public static synchronized void setTestLocation(double latitude, double longitude) {
        testLatitude = latitude;
        testLongitude = longitude;
    }

    /** For tests only: back to no fix. */
    public static synchronized void clearTestLocation() {
        testLatitude = null;
        testLongitude = null;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        final BDLocation fix;
        synchronized (LocationClient.class) {
            fix = testLatitude == null ? null : new BDLocation(testLatitude, testLongitude);
        }
        if (fix == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
