/*
 * Shows the signed-in user's QR code: onCreate sizes a square at 70% of the screen width and fills
 * the image view from getMyQRCode, which encodes Config.QR_CODE_ID_TAG followed by
 * TLSHelper.userID.
 */
package cn.com.lorvario.startup.mobil.messager.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.TLSHelper;
import cn.com.lorvario.startup.mobil.messager.Utility.Config;

import com.google.zxing.WriterException;
import com.zxing.encoding.EncodingHandler;

import java.io.UnsupportedEncodingException;

public class MyQrCodeActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_my_qrcode);
        setTitle(R.string.my_qr_code);
        setRightImageVisibility(View.GONE);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // e.g. a 1080 px wide screen gives a 756 px square.
        int wh = (int) (dm.widthPixels * .7f);
        ImageView imageView = (ImageView) findViewById(R.id.iv_my_qr_code);
        imageView.setImageBitmap(getMyQRCode(wh));
    }

    @Override
    public void changeFrament(Fragment fragment, Bundle bundle, String tag, int type) {

    }

    /**
     * On either encoding exception the stack trace is printed and null is returned, which leaves
     * the image view empty.
     */
    public static Bitmap getMyQRCode(int widthAndHeight) {

        Bitmap bitmap = null;
        try {
            bitmap = EncodingHandler.createQRCode(Config.QR_CODE_ID_TAG + TLSHelper.userID, widthAndHeight);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
