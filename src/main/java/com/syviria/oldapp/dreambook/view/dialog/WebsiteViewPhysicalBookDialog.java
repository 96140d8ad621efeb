/*
 * Stores the shop address in the constructor and builds everything in onCreate, reusing the
 * dialog_web layout under a fixed title. The page loads inside the WebView, and the close view
 * dismisses the dialog.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * The shop page of a book's paper edition, in a dialog.
 */
public class WebsiteViewPhysicalBookDialog extends Dialog {

    private final String mUrl;

    /** @param cancelableOutside whether a tap outside closes it */
    public WebsiteViewPhysicalBookDialog(Context context, String url, boolean cancelableOutside) {
        super(context, R.style.vipCustomDialog);
        mUrl = url;
        // The flag controls only taps outside; the back key still cancels, because the dialog
        // stays cancelable.
        setCanceledOnTouchOutside(cancelableOutside);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_web);
        ((TextView) findViewById(R.id.web_dialog_title)).setText(R.string.buy_paper_book);
        WebView webView = (WebView) findViewById(R.id.web_dialog_web);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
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
