package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.oldapp.dreambook.R;

/** A screen that the app opens (by route or Intent): it shows its title. */
@Route(path = "/oldApp/TopicSearchActivity")
public class TopicSearchActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        setTitle(R.string.plain_title_topic_search);
    }
}
