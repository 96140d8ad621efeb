package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;

/**
 * The page of a campaign the user can join to earn coins, in EarnMoneyExplainDialog's web dialog.
 */
public class WebViewJoinDialog extends EarnMoneyExplainDialog {

    public WebViewJoinDialog(Context context, String url) {
        super(context, url);
    }
}
