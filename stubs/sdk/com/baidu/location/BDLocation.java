// Stand-in for the Baidu location SDK (com.baidu.location), a device: own code written from the
// app's calls, not the maker's.
package com.baidu.location;

/**
 * One position fix.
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
