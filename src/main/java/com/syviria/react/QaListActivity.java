package com.syviria.react;

import android.os.Bundle;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.ToolbarActivity;

/**
 * The questions of a quiz category (extras ".qa_cat_id", ".qa_cat_name"); only its title, the
 * category's name, so far.
 */
public class QaListActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qa_plain_screen);
        String name = getIntent().getStringExtra(".qa_cat_name");
        setTitle(name == null ? getString(R.string.qa_list_title) : name);
    }
}
