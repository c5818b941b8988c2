// Stand-in for the Baidu map SDK (com.baidu.mapapi), a renderer: own code written from the app's
// calls, not the maker's.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {

    private SDKInitializer() {
    }

    /**
     * Nothing to set up for the stand-in.
     */
    public static void initialize(Context context) {
    }
}
