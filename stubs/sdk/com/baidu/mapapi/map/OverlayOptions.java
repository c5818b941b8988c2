// Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer: own code written from the app's
// calls, not the maker's.
package com.baidu.mapapi.map;

/**
 * Describes something to put on the map; BaiduMap.addOverlay builds it.
 */
public abstract class OverlayOptions {
    abstract Marker build();
}
