/*
 * Each pay call starts its own thread and runs PayTask.pay there, since that call blocks. The
 * outcome is posted back through runOnUiThread, so the listener's two methods run on the UI
 * thread. The activity and listener given to the constructor serve every call.
 */
package cn.com.lorvario.startup.mobile.AliPay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * Pays an order string signed by the server through Alipay. The payment blocks, so it runs off the
 * UI thread; the listener is called on the UI thread.
 */
public class AliPayHelper {

    public interface OnAliPayListener {
        void paySuccess();

        void payFail();
    }

    private Activity mActivity;
    private OnAliPayListener mListener;

    public AliPayHelper(Activity activity, OnAliPayListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void pay(final String payInfo) {
        new Thread() {
            @Override
            public void run() {
                final String result = new PayTask(mActivity).pay(payInfo);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any result other than PayTask.STATUS_PAID, null included, ends in
                        // payFail.
                        if (PayTask.STATUS_PAID.equals(result)) {
                            mListener.paySuccess();
                        } else {
                            mListener.payFail();
                        }
                    }
                });
            }
        }.start();
    }
}
