/*
 * Builds a web dialog for the VIP service agreement. newInstance stores a fixed title and page
 * address in the arguments bundle under TITLE_NAME and URL. onCreateView lets the parent build its
 * views first and then turns off the web view's horizontal scrollbar.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class VipProtocolDialog extends WebDialog {
    //vip协议
    public static VipProtocolDialog newInstance() {
        VipProtocolDialog vipProtocolDialog = new VipProtocolDialog();
        Bundle args = new Bundle();
        String mTitleName = "《示例书城会员服务协议》";
        String mUrl = "https://web.example/others/vip-protocol.html";
        args.putString("TITLE_NAME", mTitleName);
        args.putString("URL", mUrl);
        vipProtocolDialog.setArguments(args);
        return vipProtocolDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The parent call must come first, because it is expected to create the mWebView used on
        // the next line.
        mRootView = super.onCreateView(inflater, container, savedInstanceState);
        mWebView.setHorizontalScrollBarEnabled(false);
        return mRootView;
    }

}
