package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.syviria.oldapp.dreambook.R;

/**
 * A hot spot's slides: the page at the address passed ("url", a file of the book or a web
 * address) under the title.
 */
public class ShowPPTActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        setTitle(R.string.reader_ui_ppt);
        WebView webView = new WebView(this);
        webView.setId(R.id.wv_reader_ppt);
        webView.setWebViewClient(new WebViewClient());
        ((LinearLayout) mToolbar.getParent()).addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url.contains("://") ? url : "file://" + url);
        }
    }
}
