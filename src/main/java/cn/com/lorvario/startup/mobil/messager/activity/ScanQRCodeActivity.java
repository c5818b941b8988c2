/*
 * Runs a camera QR scanner through the Capture helper and turns a scanned user code into a friend
 * request. The activity forwards its lifecycle to mCapture and restarts scanning by pausing and
 * resuming it. A result is accepted only if it contains Config.QR_CODE_ID_TAG and the rest parses
 * as an integer; anything else restarts the scan. processAddFriend then either reports an existing
 * friend or sends the request through SDKHelper, and the activity closes afterwards.
 */
package cn.com.lorvario.startup.mobil.messager.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.SDKHelper;
import cn.com.lorvario.startup.mobil.messager.Utility.Config;
import cn.com.lorvario.startup.mobil.messager.LOG;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfoManagerNew;
import cn.com.lorvario.startup.mobil.messager.callback.OnFinishCallback;

import com.google.zxing.BarcodeFormat;
import com.zxing.decoding.Capture;
import com.zxing.decoding.DecodeFormatManager;
import com.zxing.view.ViewfinderView;

import java.util.Vector;

public class ScanQRCodeActivity extends BaseFragmentActivity {

    private final static String TAG = ChatMenuActivity.class.getSimpleName();
    /**
     * Lets the anonymous dialog and callback classes finish this activity; set in onCreate.
     */
    private ScanQRCodeActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_scan_qrcode);
        setTitle(R.string.scan_qr_title);
        activity = this;
        // Called after setMainView so the Capture callbacks can find viewfinder_view and
        // preview_view.
        mCapture.onCreate(this);
        setRightImageVisibility(View.GONE);
    }

    @Override
    public void changeFrament(Fragment fragment, Bundle bundle, String tag, int type) {

    }

    private Capture mCapture = new Capture() {
        @Override
        protected Vector<BarcodeFormat> getDecodeFormate() {
            // Decoding is limited to QR code formats.
            Vector<BarcodeFormat> decodeFormats = new Vector<>();
            decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
            return decodeFormats;
        }

        @Override
        protected ViewfinderView getViewfinderView() {
            return (ViewfinderView) ScanQRCodeActivity.this.findViewById(R.id.viewfinder_view);
        }

        @Override
        protected SurfaceView getSurfaceView() {
            return (SurfaceView) ScanQRCodeActivity.this.findViewById(R.id.preview_view);
        }

        @Override
        protected void OnScanFailed() {
            // A failed decode just starts scanning again.
            reStart();
        }

        @Override
        protected void OnScanSuccess(String s, Bitmap bitmap) {
            LOG.i(TAG, s);
            // replace strips every occurrence of the tag, so for tag T a scan of T12345 leaves
            // 12345; text without T, an empty remainder or one that is not an int, e.g.
            // 9999999999, falls through to reStart.
            if (s.contains(Config.QR_CODE_ID_TAG)) {
                String idS = s.replace(Config.QR_CODE_ID_TAG, "");
                if (!TextUtils.isEmpty(idS)) {
                    try {
                        // only numeric user ids are accepted
                        Integer.valueOf(idS);
                        processAddFriend(idS);
                        return;
                    } catch (NumberFormatException e) {

                    }
                }
            }

            reStart();
        }
    };

    @Override
    protected void onResume() {
        mCapture.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mCapture.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The capture is paused before it is destroyed, the same order onPause would give.
        if (mCapture != null) {
            mCapture.onPause();
            mCapture.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Restarts scanning by cycling the capture through pause and resume after a failed or rejected
     * scan.
     */
    private void reStart() {
        mCapture.onPause();
        mCapture.onResume();
    }

    /**
     * Looks UserId up in the shared contact map: an existing entry shows an already-added dialog
     * whose confirm closes the activity, otherwise the request goes through SDKHelper and the
     * activity closes after a success or failure toast. None of these paths restarts the scanner.
     */
    private void processAddFriend(String UserId) {
        LOG.d(TAG, "UserId:" + UserId);
        LOG.d(TAG, "UserId:" + String.valueOf(UserInfoManagerNew.getInstance().getAllContactsList().get(UserId)));
        if (UserInfoManagerNew.getInstance().getAllContactsList().get(UserId) != null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.add_friend_status_add_already)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    }).show();
        } else
            SDKHelper.processAddFriend(UserId, this, new OnFinishCallback() {
                @Override
                public void OnSuccess() {
                    Toast.makeText(activity, getString(R.string.add_friend_success), Toast.LENGTH_SHORT).show();
                    activity.finish();
                }

                @Override
                public void OnFail() {
                    Toast.makeText(activity, getString(R.string.add_friend_fail), Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            });
    }
}
