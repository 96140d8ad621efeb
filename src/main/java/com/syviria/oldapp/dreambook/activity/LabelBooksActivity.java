package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;

import com.syviria.oldapp.dreambook.R;

/**
 * The books of a tag (extras "tagID", "tagName"): started from the book detail page.
 * Its plainest form: it opens with its title.
 */
public class LabelBooksActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_titled);
        setTitle(R.string.title_label_books);
    }
}
