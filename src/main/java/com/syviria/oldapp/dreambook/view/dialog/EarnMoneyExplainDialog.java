/*
 * Shows a web page in a dialog with a close button. The address given to the constructor is loaded
 * when onCreate runs on first show.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syviria.oldapp.dreambook.R;

/**
 * The page that explains how coins are earned (or the page passed), in a dialog.
 */
public class EarnMoneyExplainDialog extends Dialog {

    private final String mUrl;

    public EarnMoneyExplainDialog(Context context, String url) {
        super(context, R.style.vipCustomDialog);
        mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_web);
        WebView webView = (WebView) findViewById(R.id.web_dialog_web);
        // Setting a WebViewClient keeps links that the page opens inside this view rather than
        // handing them to a browser. JavaScript is left at the WebView default.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(mUrl);
        findViewById(R.id.web_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
