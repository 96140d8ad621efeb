/*
 * Exposes the inherited entry activity under this app's wxapi package, adding no behaviour.
 */
package com.velrilor.bookstore.dalianshe.wxapi;

import com.syviria.oldapp.dreambook.wxapi.WXOldEntryActivity;

public class WXEntryActivity extends WXOldEntryActivity {

    public WXEntryActivity(){
        super();
    }

}
