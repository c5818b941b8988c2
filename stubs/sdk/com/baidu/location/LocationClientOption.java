// Stand-in for the Baidu location SDK (com.baidu.location), a device: own code written from the
// app's calls, not the maker's.
package com.baidu.location;

/**
 * The stand-in's fix comes from a setting, so the options change nothing.
 */
public class LocationClientOption {
    public void setOpenGps(boolean openGps) {
    }
}
