/*
 * Reuses the inherited pay entry activity under this app's wxapi package, adding nothing.
 */
package com.velrilor.bookstore.dalianshe.wxapi;

import com.syviria.oldapp.dreambook.wxapi.WXPayOldEntryActivity;

public class WXPayEntryActivity extends WXPayOldEntryActivity {

    public WXPayEntryActivity(){
        super();
    }
}
