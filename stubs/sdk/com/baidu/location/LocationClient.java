// Stand-in for the Baidu location SDK (com.baidu.location), a device: own code written from the
// app's calls, not the maker's.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * After start() it delivers one fix on the main thread to the listeners registered by then, unless
 * stop() comes first. The position comes from the system property "location.latlng" ("lat,lng"),
 * by default a point in Hangzhou.
 */
public class LocationClient {

    static final String DEFAULT_LATLNG = "30.2741,120.1551";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    /**
     * The option is dropped here; Baidu's client uses it, for instance for the repeat interval,
     * while this one sends one fix per start.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void start() {
        started = true;
        String[] latLng = System.getProperty("location.latlng", DEFAULT_LATLNG).split(",");
        final BDLocation fix = new BDLocation(Double.parseDouble(latLng[0].trim()),
                Double.parseDouble(latLng[1].trim()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }
}
