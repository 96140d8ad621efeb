package com.syviria.oldapp.dreambook.recharge;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;

import com.qqpay.CallbackActivity;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.SelectRechargeActivity;
import com.syviria.oldapp.dreambook.model.CoinPrice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The checkout over the payment stand-ins: Alipay, WeChat Pay and QQ Wallet all answer unpaid,
 * so the checkout stays open and reports no purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @Test
    public void everyPaymentWayAnswersUnpaidAndNoPurchaseCompletes() {
        CoinPrice price = new CoinPrice();
        price.setCoinPrice(6);
        price.setOriginalCoinNum(60);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectRechargeActivity.class)
                .putExtra("CoinPrice", price);
        ActivityController<SelectRechargeActivity> controller = Robolectric.buildActivity(SelectRechargeActivity.class, intent).setup();
        SelectRechargeActivity checkout = controller.get();
        RadioGroup ways = checkout.findViewById(R.id.pay_ways);
        String unpaid = checkout.getString(R.string.select_recharge_unpaid);

        ways.check(R.id.pay_alipay);
        checkout.findViewById(R.id.btn_pay).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(unpaid, ShadowToast.getTextOfLatestToast());

        ways.check(R.id.pay_wechat);
        checkout.findViewById(R.id.btn_pay).performClick();
        assertEquals(checkout.getString(R.string.select_recharge_no_wechat), ShadowToast.getTextOfLatestToast());

        // QQ Wallet answers through its callback screen, then the checkout comes back
        ways.check(R.id.pay_qq);
        checkout.findViewById(R.id.btn_pay).performClick();
        Intent wallet = shadowOf(checkout).getNextStartedActivity();
        assertEquals(CallbackActivity.class.getName(), wallet.getComponent().getClassName());
        Activity answer = Robolectric.buildActivity(CallbackActivity.class, wallet).setup().get();
        assertFalse(CallbackActivity.sPaySuccess);
        assertEquals(true, answer.isFinishing());
        controller.pause().resume();
        assertEquals(unpaid, ShadowToast.getTextOfLatestToast());

        assertFalse(checkout.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(checkout).getResultCode());
    }
}
