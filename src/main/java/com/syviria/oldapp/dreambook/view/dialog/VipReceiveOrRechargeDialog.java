/*
 * Shows a centred dialog with two lines of text from the caller and a confirm button whose taps go
 * to a callback. Both strings are set in init during onCreate. The dialog never dismisses itself;
 * closing it is left to whatever the callback does.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

public class VipReceiveOrRechargeDialog extends Dialog {
    private Context context;
    private ClickListenerInterface clickListenerInterface;
    private String contentOne, contentTwo;
    // 操作
    private TextView vrConfirm, textOne, textTwo;
    private ImageView vrClose;

    public VipReceiveOrRechargeDialog(Context context, String contentOne, String contentTwo) {
        super(context, R.style.vipCustomDialog);
        this.context = context;
        this.contentOne = contentOne;
        this.contentTwo = contentTwo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View vew = LayoutInflater.from(context).inflate(R.layout.vip_receive_or_recharge_dialog_layout, null);
        this.setContentView(vew);

        vrConfirm = (TextView) vew.findViewById(R.id.vr_confirm);
        textOne = (TextView) vew.findViewById(R.id.text_one);
        // Text is applied once, at creation; changing contentOne or contentTwo afterwards has no
        // effect on a dialog already built.
        textOne.setText(contentOne);
        textTwo = (TextView) vew.findViewById(R.id.text_two);
        textTwo.setText(contentTwo);
        // Only vr_confirm gets a listener, so this class never calls doClose.
        vrConfirm.setOnClickListener(new ClickListener());

        Window window = this.getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        context.getResources().getDisplayMetrics();
        // Wrap-content with centre gravity sizes the window to the layout instead of the screen.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

    }

    /**
     * The callback is read on each click, so it must be set before the confirm button can be
     * tapped.
     */
    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;

    }

    private class ClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.vr_confirm) {
                clickListenerInterface.doConfirm();
            }

        }
    }

    public interface ClickListenerInterface {
        void doClose();

        void doConfirm();
    }

}
