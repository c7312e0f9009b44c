package com.baidu.location;

/**
 * Location-service stand-in for the Baidu location SDK's listener (the SDK is not served by any
 * registry): told of each position fix.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
