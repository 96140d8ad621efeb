package com.syviria.oldapp.dreambook.activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.syviria.oldapp.dreambook.R;

/**
 * A screen whose layout holds a Toolbar (id toolbar) as its action bar.
 */
public class ToolbarActivity extends AppCompatActivity {

    /** told by MainApplication.notifyState and notifyPhone */
    public interface MyObserver {
        void notifyState();

        void notifyPhone(String phone);
    }

    protected Toolbar mToolbar;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }
}
