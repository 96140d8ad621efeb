package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;

import com.syviria.oldapp.dreambook.R;

/**
 * The user's purchases: started from the shelf's menu.
 * Its plainest form: it opens with its title.
 */
public class PurchaseHistoryActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelf_titled);
        setTitle(R.string.shelf_menu_purchase_history);
    }
}
