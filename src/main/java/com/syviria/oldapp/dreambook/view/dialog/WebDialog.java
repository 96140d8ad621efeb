/*
 * newInstance packs the title and the address under TITLE_NAME and URL, and onCreateView reads
 * them back: it sets the title, wires the close view to dismiss and starts loading the page. The
 * fragment has to be created through newInstance, because onCreateView reads both values from
 * getArguments with no null check.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * A dialog that shows a web page under a title (arguments TITLE_NAME and URL), with a close
 * button.
 */
public class WebDialog extends DialogFragment {

    /**
     * Both views are protected fields, so subclasses can reach the root view and the WebView after
     * onCreateView.
     */
    protected View mRootView;
    protected WebView mWebView;

    public static WebDialog newInstance(String title, String url) {
        WebDialog dialog = new WebDialog();
        Bundle args = new Bundle();
        args.putString("TITLE_NAME", title);
        args.putString("URL", url);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_web, container, false);
        ((TextView) mRootView.findViewById(R.id.web_dialog_title)).setText(getArguments().getString("TITLE_NAME"));
        mRootView.findViewById(R.id.web_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mWebView = (WebView) mRootView.findViewById(R.id.web_dialog_web);
        // links open in the dialog, not in a browser
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getArguments().getString("URL"));
        return mRootView;
    }
}
