package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.oldapp.dreambook.R;

/**
 * A screen that the app opens (by route or Intent): it loads the page passed ("MessageUrl") under
 * the title passed ("mTitleName"), its title alone when no page comes.
 */
@Route(path = "/oldApp/MessagePushContentActivity")
public class MessagePushContentActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        String title = getIntent().getStringExtra("mTitleName");
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.plain_title_message_content) : title);
        showPage(getIntent().getStringExtra("MessageUrl"));
    }
}
