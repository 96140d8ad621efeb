package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * A web page (agreement, a hot spot's link) in a full-screen dialog, under its title.
 */
public class WebsiteViewDialog extends Dialog {

    /**
     * A hot spot's web page, under its address.
     *
     * @param statisticsType how the hot spot was reached (the reader counts it)
     */
    public WebsiteViewDialog(Context context, String url, int statisticsType) {
        this(context, url, url);
    }

    public WebsiteViewDialog(Context context, String url, String title) {
        super(context, android.R.style.Theme_Light_NoTitleBar);
        setContentView(R.layout.dialog_website_view);
        ((TextView) findViewById(R.id.tv_website_title)).setText(title);
        WebView webView = (WebView) findViewById(R.id.wv_website);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        findViewById(R.id.btn_website_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
