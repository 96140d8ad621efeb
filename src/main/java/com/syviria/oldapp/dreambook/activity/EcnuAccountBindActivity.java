package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;

import com.syviria.oldapp.dreambook.R;

/**
 * Binding a publisher account for the books that need its authorization, opened by Intent: it
 * shows its title.
 */
public class EcnuAccountBindActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        setTitle(R.string.ecnu_bind_title);
    }
}
