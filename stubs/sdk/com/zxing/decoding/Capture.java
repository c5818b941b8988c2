// Stand-in for the com.zxing capture and encoding helpers around zxing core (the camera is a device):
// own code written from the app's calls, not the maker's.
package com.zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.view.ViewfinderView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Scans while the screen is resumed. The camera is a device: a frame taken shortly after onResume
 * is the picture file named by the system property "camera.picture", decoded with zxing core in
 * the formats the subclass gives. The result goes to OnScanSuccess, or OnScanFailed when there is
 * nothing to decode; a pause and resume takes the next frame.
 */
public abstract class Capture {

    static final long FRAME_DELAY_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            scan();
        }
    };

    protected abstract Vector<BarcodeFormat> getDecodeFormate();

    protected abstract ViewfinderView getViewfinderView();

    protected abstract SurfaceView getSurfaceView();

    protected abstract void OnScanFailed();

    protected abstract void OnScanSuccess(String text, Bitmap bitmap);

    /**
     * No camera to open.
     */
    public void onCreate(Activity activity) {
    }

    public void onResume() {
        handler.postDelayed(frame, FRAME_DELAY_MS);
    }

    public void onPause() {
        handler.removeCallbacks(frame);
    }

    public void onDestroy() {
    }

    private void scan() {
        String path = System.getProperty("camera.picture");
        BufferedImage image = null;
        try {
            if (path != null) {
                image = ImageIO.read(new File(path));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (image == null) {
            OnScanFailed();
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getDecodeFormate());
        Result result;
        try {
            result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (NotFoundException e) {
            OnScanFailed();
            return;
        }
        OnScanSuccess(result.getText(), Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }
}
