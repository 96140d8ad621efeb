package com.qqpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the app's QQ Wallet payment glue, which no registry serves: the activity to which
 * QQ Wallet hands a payment's result, keeping it in sPaySuccess for the screen that asked. QQ
 * Wallet cannot be reached here, so pay() is answered at once, unpaid: this activity is started,
 * sets sPaySuccess to false and closes.
 */
public class CallbackActivity extends Activity {

    /** whether the last payment was paid; the screen that asked reads and clears it */
    public static boolean sPaySuccess;

    /** hands an order to QQ Wallet */
    public static void pay(Activity activity) {
        activity.startActivity(new Intent(activity, CallbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sPaySuccess = false;
        finish();
    }
}
