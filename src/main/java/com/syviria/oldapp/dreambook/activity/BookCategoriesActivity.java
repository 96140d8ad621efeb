package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;

import com.syviria.oldapp.dreambook.R;

/** A screen that the app opens by Intent: it shows the title that it is given (tagName). */
public class BookCategoriesActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        setTitle(getIntent().getStringExtra("tagName"));
    }
}
