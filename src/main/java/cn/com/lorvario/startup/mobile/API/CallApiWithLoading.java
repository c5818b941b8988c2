/*
 * Wraps a Retrofit call so that a progress dialog shows from enqueue until a response or a failure
 * arrives, then passes the outcome to the caller's callback. Call setLoadingMessage before
 * enqueue, because the dialog is created and reads the message inside enqueue. The given context
 * is kept for the token-expired dialog.
 */
package cn.com.lorvario.startup.mobile.API;

import android.content.Context;

import cn.com.lorvario.startup.mobil.messager.dialog.MyProgressDialog;
import cn.com.lorvario.startup.mobile.View.Common.CommonHelper;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class CallApiWithLoading<T> {

    private Call<T> mCall;
    private Callback<T> mCallback;
    /**
     * If no message is set, null is passed to the dialog.
     */
    private String mLoadingMessage = null;
    private MyProgressDialog mLoading;
    private Context mContext;

    public CallApiWithLoading(Call<T> retrofitCall, Callback<T> callback) {
        mCall = retrofitCall;
        mCallback = callback;
    }

    public void setLoadingMessage(String message) {
        mLoadingMessage = message;
    }

    public void enqueue(Context context) {
        mContext = context;
        // A new dialog is created on each enqueue. A later setLoadingMessage does not change a
        // dialog that is already showing.
        mLoading = new MyProgressDialog(context, mLoadingMessage);
        mLoading.show();
        mCall.enqueue(new Callback<T>() {
            @Override
            public void onResponse(final Response<T> response) {
                // A 401 outside the auth paths shows the token-expired dialog instead; the caller's
                // callback is then not invoked.
                if (response.code() == 401 && !response.raw().request().urlString().contains("/api/auth/")) {
                    new CommonHelper(mContext).showTokenExpiredDialog();
                    mLoading.dismiss();
                } else {
                    // The callback runs before the dialog is dismissed, so anything it shows
                    // appears while the progress dialog is still up.
                    if (mCallback != null) mCallback.onResponse(response);
                    mLoading.dismiss();
                }
            }

            @Override
            public void onFailure(final Throwable t) {
                // Failures are forwarded without any 401-style filtering.
                if (mCallback != null) mCallback.onFailure(t);
                mLoading.dismiss();
            }
        });
    }
}
