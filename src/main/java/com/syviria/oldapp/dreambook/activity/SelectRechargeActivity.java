/*
 * Shows the subject and payable amount of a CoinPrice, lets the user pick a coupon and a way to
 * pay, and starts the chosen payment. Alipay reports through the PaySucceedCallBack methods.
 * WeChat and QQ Wallet answer through static sPaySuccess flags that onResume reads once
 * mWaitingAnswer is set. The coupon picker returns a CouponModel in onActivityResult, after which
 * the amount is the price less the coupon, never below zero. Success sets RESULT_OK and finishes;
 * failure only shows a toast.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alipay.AliPay;
import com.qqpay.CallbackActivity;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.model.CoinPrice;
import com.syviria.oldapp.dreambook.model.CouponModel;
import com.syviria.oldapp.dreambook.wxapi.WXPayOldEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Checkout of a CoinPrice (extra "CoinPrice"; "fromVipRecharge" with "vipDays" for a VIP term):
 * pays it by Alipay, WeChat Pay or QQ Wallet and closes with RESULT_OK once it is paid. A payment
 * that is not paid keeps the screen open. The coupon row opens SelectCouponActivity for the order;
 * the coupon chosen there takes its amount off the price.
 */
@Route(path = "/oldApp/SelectRechargeActivity")
public class SelectRechargeActivity extends ToolbarActivity implements View.OnClickListener, AliPay.PaySucceedCallBack {

    /**
     * The subject, the amount and the coupon request all read it, so it must be passed as
     * "CoinPrice".
     */
    private CoinPrice mCoinPrice;
    /**
     * Used as the shown subject, as Alipay's subject and body, and as WeChat's extData.
     */
    private String mSubject;
    private RadioGroup mPayWays;
    /** a WeChat or QQ Wallet payment was handed over; its answer is read on return */
    private boolean mWaitingAnswer;
    /**
     * Request code that tells the coupon picker's answer apart in onActivityResult.
     */
    private static final int REQUEST_COUPON = 1;
    /**
     * Null until a coupon comes back; null means no discount and a couponId of -1 for the picker.
     */
    private CouponModel mCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_recharge);
        setTitle(R.string.select_recharge_title);
        mToolbar.setNavigationIcon(R.drawable.back_arrow);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCoinPrice = (CoinPrice) getIntent().getSerializableExtra("CoinPrice");
        if (getIntent().getBooleanExtra("fromVipRecharge", false)) {
            // The VIP subject uses the vipDays count, or 0 if that extra is absent; otherwise the
            // subject is the price's coin count.
            mSubject = getString(R.string.select_recharge_vip, getIntent().getIntExtra("vipDays", 0));
        } else {
            mSubject = getString(R.string.recharge_item_coin, mCoinPrice.getOriginalCoinNum());
        }
        ((TextView) findViewById(R.id.pay_subject)).setText(mSubject);
        showAmount();
        findViewById(R.id.pay_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the current coupon (-1 for none), availableType 2 for a VIP term
                // and 1 for coins, and the full price as conditionNum, not the discounted one.
                Intent intent = new Intent(SelectRechargeActivity.this, SelectCouponActivity.class)
                        .putExtra("couponId", mCoupon == null ? -1 : mCoupon.getId())
                        .putExtra("availableType", getIntent().getBooleanExtra("fromVipRecharge", false) ? 2 : 1)
                        .putExtra("conditionNum", mCoinPrice.getCoinPrice());
                startActivityForResult(intent, REQUEST_COUPON);
            }
        });
        mPayWays = (RadioGroup) findViewById(R.id.pay_ways);
        findViewById(R.id.btn_pay).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a return after handing over a WeChat or QQ payment is judged; the flag is cleared
        // first, so later resumes, such as after the coupon picker, do not judge it again.
        if (mWaitingAnswer) {
            mWaitingAnswer = false;
            // Either flag counts as success; both are reset so the next payment starts from false.
            if (WXPayOldEntryActivity.sPaySuccess || CallbackActivity.sPaySuccess) {
                WXPayOldEntryActivity.sPaySuccess = false;
                CallbackActivity.sPaySuccess = false;
                onPaySucceed();
            } else {
                onPayFailed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: any result with data replaces the coupon, and data
        // without "coupon" sets it back to null.
        if (requestCode == REQUEST_COUPON && data != null) {
            mCoupon = (CouponModel) data.getSerializableExtra("coupon");
            showAmount();
        }
    }

    /** the price less the chosen coupon's amount */
    private int amount() {
        // Math.max keeps the amount from going negative: a price of 30 with a coupon of 50 gives
        // 0, and a price of 30 with 10 gives 20.
        return Math.max(0, mCoinPrice.getCoinPrice() - (mCoupon == null ? 0 : mCoupon.getCoinNum()));
    }

    private void showAmount() {
        ((TextView) findViewById(R.id.pay_amount)).setText(getString(R.string.recharge_item_price, amount()));
        ((TextView) findViewById(R.id.pay_coupon)).setText(mCoupon == null ? getString(R.string.select_recharge_coupon_none)
                : getString(R.string.select_recharge_coupon, mCoupon.getName(), mCoupon.getCoinNum()));
    }

    @Override
    public void onClick(View v) {
        // With no button checked the id is -1, which matches no branch, so the tap does nothing.
        int way = mPayWays.getCheckedRadioButtonId();
        if (way == R.id.pay_alipay) {
            // Alipay gets the subject twice and the amount as a decimal string, such as "20"; its
            // result arrives through onPaySucceed or onPayFailed.
            new AliPay(this, this).pay(mSubject, mSubject, String.valueOf(amount()));
        } else if (way == R.id.pay_wechat) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, MXRConstant.WX_APP_ID);
            // Without the app no request is made and mWaitingAnswer keeps its value.
            if (!api.isWXAppInstalled()) {
                Toast.makeText(this, R.string.select_recharge_no_wechat, Toast.LENGTH_SHORT).show();
                return;
            }
            PayReq req = new PayReq();
            req.appId = MXRConstant.WX_APP_ID;
            req.extData = mSubject;
            // The return of sendReq decides whether onResume will wait for the answer; a refused
            // send reports failure at once.
            mWaitingAnswer = api.sendReq(req);
            if (!mWaitingAnswer) {
                onPayFailed();
            }
        } else if (way == R.id.pay_qq) {
            // QQ Wallet is always treated as handed over, so its answer is read in the next
            // onResume.
            mWaitingAnswer = true;
            CallbackActivity.pay(this);
        }
    }

    @Override
    public void onPaySucceed() {
        // The caller receives RESULT_OK with no data.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPayFailed() {
        // The screen stays open, so another way can be picked or the payment tried again.
        Toast.makeText(this, R.string.select_recharge_unpaid, Toast.LENGTH_SHORT).show();
    }
}
