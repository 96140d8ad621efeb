package com.syviria.dreammoments.activity;

import android.os.Bundle;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.ToolbarActivity;

/** The user's moments, which the "my" page opens: it shows its title. */
public class MyDynamicActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        setTitle(R.string.my_title_my_dynamic);
    }
}
