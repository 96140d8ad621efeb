package com.syviria.dreammoments.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.ToolbarActivity;

/** A screen that the app opens (by route or Intent): it shows its title. */
@Route(path = "/oldApp/TopicPageActivity")
public class TopicPageActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        setTitle(R.string.plain_title_topic_page);
    }
}
