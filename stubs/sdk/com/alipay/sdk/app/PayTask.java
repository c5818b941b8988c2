// Stand-in for the Alipay SDK (com.alipay.sdk.app), a billing service: own code written from the
// app's calls (AliPayHelper), not the maker's.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Plays the Alipay app: pay blocks like a payment would (call it off the UI thread) and returns the
 * result status, {@link #STATUS_PAID} or {@link #STATUS_CANCELLED}. It answers unpaid unless a test
 * has called {@link #setPaid(boolean)}.
 */
public class PayTask {

    public static final String STATUS_PAID = "paid";
    public static final String STATUS_CANCELLED = "cancelled";

    private static boolean paid = false;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: whether the next payments are answered as paid.
     */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public String pay(String payInfo) {
        // payInfo is ignored here; Alipay's PayTask pays the order it describes.
        return paid ? STATUS_PAID : STATUS_CANCELLED;
    }
}
