// Stand-in for the com.zxing capture and encoding helpers around zxing core (the camera is a device):
// own code written from the app's calls, not the maker's.
package com.zxing.decoding;

import com.google.zxing.BarcodeFormat;

import java.util.Collections;
import java.util.Set;

public final class DecodeFormatManager {

    public static final Set<BarcodeFormat> QR_CODE_FORMATS = Collections.singleton(BarcodeFormat.QR_CODE);

    private DecodeFormatManager() {
    }
}
