package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;

import com.syviria.oldapp.dreambook.R;

/**
 * Making a picture book of one's own (DIY): started from the shelf's menu and from a DIY
 * book's reader.
 * Its plainest form: it opens with its title.
 */
public class DIYBookActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelf_titled);
        setTitle(R.string.shelf_menu_make_book);
    }
}
