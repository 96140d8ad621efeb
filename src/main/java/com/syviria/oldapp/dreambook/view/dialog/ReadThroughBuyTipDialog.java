package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;

import com.syviria.oldapp.dreambook.R;

/**
 * Dialog that tells a book must be bought before it is read: the download tip's dialog over its
 * own layout, with confirm and close controls, which report through the ClickListenerInterface
 * given to setClicklistener.
 */
public class ReadThroughBuyTipDialog extends ReadThroughDownloadTipDialog {

    public ReadThroughBuyTipDialog(Context context, String bookName) {
        super(context, bookName, R.layout.read_through_buy_tip_dialog_layout);
    }

    public void setClicklistener(final ClickListenerInterface clickListenerInterface) {
        super.setClicklistener(new ReadThroughDownloadTipDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                clickListenerInterface.doConfirm();
            }

            @Override
            public void doCancel() {
            }

            @Override
            public void doClose() {
                clickListenerInterface.doClose();
            }
        });
    }

    public interface ClickListenerInterface {
        public void doConfirm();

        public void doClose();
    }
}
