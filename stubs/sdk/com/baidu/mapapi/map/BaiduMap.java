// Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer: own code written from the app's
// calls, not the maker's.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the markers added, the map centre and the marker listener. getMarkers, getMapCenter and
 * getOnMarkerClickListener let a test or run see the markers and tap one.
 */
public class BaiduMap {

    /**
     * Screen pixels per degree of the linear projection, about a city district across a screen.
     */
    static final double PIXELS_PER_DEGREE = 10000;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public static class UiSettings {
        public void setOverlookingGesturesEnabled(boolean enabled) {
        }
    }

    /**
     * Linear projection around the map centre, which sits in the middle of the view.
     */
    public class Projection {
        public Point toScreenLocation(LatLng latLng) {
            // Offsets scale by a fixed factor with no zoom, where Baidu's projection depends on
            // the zoom level: 0.001 degrees east of the centre always lands at width/2 + 10.
            LatLng centre = center != null ? center : latLng;
            int x = view.getWidth() / 2 + (int) Math.round((latLng.longitude - centre.longitude) * PIXELS_PER_DEGREE);
            int y = view.getHeight() / 2 - (int) Math.round((latLng.latitude - centre.latitude) * PIXELS_PER_DEGREE);
            return new Point(x, y);
        }
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng center;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(View view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = options.build();
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void setMapStatus(MapStatusUpdate update) {
        center = update.target;
        view.invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Projection getProjection() {
        return new Projection();
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public LatLng getMapCenter() {
        return center;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return markerClickListener;
    }
}
