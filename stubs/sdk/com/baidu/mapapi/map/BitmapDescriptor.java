// Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer: own code written from the app's
// calls, not the maker's.
package com.baidu.mapapi.map;

/**
 * A marker picture, known by its drawable resource.
 */
public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
