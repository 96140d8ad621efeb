package com.syviria.oldapp.dreambook.activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.view.widget.SlidingLayout;

/**
 * A screen whose layout holds a Toolbar (id toolbar) as its action bar; a swipe to the right
 * from the left edge closes it (mSlidingLayout holds the layout).
 */
public class ToolbarActivity extends AppCompatActivity {

    /** told by MainApplication.notifyState and notifyPhone */
    public interface MyObserver {
        void notifyState();

        void notifyPhone(String phone);
    }

    protected Toolbar mToolbar;
    /** true while the screen is on view; answers that come while it is not are dropped */
    protected boolean mVisible;

    protected SlidingLayout mSlidingLayout;

    @Override
    public void setContentView(int layoutResID) {
        mSlidingLayout = new SlidingLayout(this);
        LayoutInflater.from(this).inflate(layoutResID, mSlidingLayout, true);
        super.setContentView(mSlidingLayout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mVisible = true;
    }

    @Override
    protected void onStop() {
        mVisible = false;
        super.onStop();
    }
}
