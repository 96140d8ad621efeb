/*
 * Centered dialog that shows two caller-supplied strings and a confirm button. The constructor
 * only stores the strings. onCreate calls init, which inflates the layout, sets the texts and
 * sizes the window. A tap on confirm is passed to the ClickListenerInterface given to
 * setClickListener. That call must come before the user can tap confirm, because the handler calls
 * the listener directly.
 */
package com.syviria.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

public class VipReceiveOrRechargeDialog extends Dialog {
    private Context context;
    private ClickListenerInterface clickListenerInterface;
    private TextView vrConfirm, textOne, textTwo;
    private String contentOne, contentTwo;

    /**
     * Callback the dialog's owner supplies to act on a confirm tap.
     */
    public interface ClickListenerInterface {

        public void doConfirm();

    }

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
        // The layout is inflated with no parent, so its root layout size is not applied; the
        // window size is set below instead.
        View view = LayoutInflater.from(context).inflate(R.layout.vip_receive_or_recharge_dialog_layout, null);
        setContentView(view);
        vrConfirm = (TextView)view.findViewById(R.id.vr_confirm);
        textOne = (TextView)view.findViewById(R.id.text_one);
        textOne.setText(contentOne);
        textTwo = (TextView)view.findViewById(R.id.text_two);
        textTwo.setText(contentTwo);
        vrConfirm.setOnClickListener(new ClickListener());

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // -2 is WRAP_CONTENT, so the window sizes itself to the inflated content in both
        // directions.
        lp.width = -2;
        lp.height = -2;
        dialogWindow.setAttributes(lp);
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The listener is attached only to vrConfirm; the id check keeps it from acting on
            // other views.
            if (id == R.id.vr_confirm) {
                clickListenerInterface.doConfirm();
            }
        }

    }
}
