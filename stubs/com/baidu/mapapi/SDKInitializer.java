package com.baidu.mapapi;

import android.content.Context;

/**
 * Location-service stand-in for the Baidu map SDK's initializer (the SDK is not served by any
 * registry): there is no map engine to start; the call is accepted and does nothing.
 */
public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
