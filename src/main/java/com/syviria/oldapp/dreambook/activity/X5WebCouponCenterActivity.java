package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.oldapp.dreambook.R;

/**
 * A screen that the app opens (by route or Intent): it loads the page passed ("MessageUrl"), its
 * title alone when none comes.
 */
@Route(path = "/oldApp/X5WebCouponCenterActivity")
public class X5WebCouponCenterActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        setTitle(R.string.plain_title_coupon_center);
        showPage(getIntent().getStringExtra("MessageUrl"));
    }
}
