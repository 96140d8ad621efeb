package com.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the app's Alipay payment glue (the Alipay SDK and its order signing), which no
 * registry serves. No Alipay client can be reached here, so every payment answers unpaid: pay()
 * reports onPayFailed on the main thread, as Alipay reports a payment that was not completed.
 */
public class AliPay {

    public interface PaySucceedCallBack {
        void onPaySucceed();

        void onPayFailed();
    }

    private final PaySucceedCallBack mCallBack;

    public AliPay(Activity activity, PaySucceedCallBack callBack) {
        mCallBack = callBack;
    }

    /** asks Alipay to pay price yuan for subject; the answer comes to the callback */
    public void pay(String subject, String body, String price) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onPayFailed();
            }
        });
    }
}
