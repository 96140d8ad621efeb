/*
 * Shows a web page full-screen inside a themed dialog. The constructor only stores the address;
 * onCreate, which runs when the dialog is first shown, builds a WebView, turns on JavaScript and
 * loads the address.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syviria.oldapp.dreambook.R;

/**
 * A banner's web page over the screen that is not a FragmentActivity.
 */
public class BannerWebDialog extends Dialog {

    private final String mUrl;

    public BannerWebDialog(Context context, String url) {
        super(context, R.style.MyDialog);
        mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(getContext());
        web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links that the page follows open inside this view instead of
        // in a browser.
        web.setWebViewClient(new WebViewClient());
        setContentView(web, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        web.loadUrl(mUrl);
    }
}
