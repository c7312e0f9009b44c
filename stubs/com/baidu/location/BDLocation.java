package com.baidu.location;

/**
 * Location-service stand-in for the Baidu location SDK's fix (the SDK is not served by any
 * registry): a latitude and longitude in degrees.
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
