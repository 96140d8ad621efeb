package com.syviria.oldapp.dreambook.activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

    /** loads the page at url in a web view under the toolbar; the title alone when no url comes */
    protected void showPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        ((ViewGroup) mToolbar.getParent()).addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.loadUrl(url);
    }
}
