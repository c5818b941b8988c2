// Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer: own code written from the app's
// calls, not the maker's.
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
