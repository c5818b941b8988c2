// Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer: own code written from the app's
// calls, not the maker's.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final LatLng target;

    MapStatusUpdate(LatLng target) {
        this.target = target;
    }
}
