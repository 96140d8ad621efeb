package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.oldapp.dreambook.R;

/**
 * The shake-egg page (extra "url"): started from the book detail page and the book city.
 * It loads that page, its title alone when none comes.
 */
@Route(path = "/oldApp/SwingEggWebViewActivity")
public class SwingEggWebViewActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_titled);
        setTitle(R.string.title_swing_egg);
        showPage(getIntent().getStringExtra("url"));
    }
}
