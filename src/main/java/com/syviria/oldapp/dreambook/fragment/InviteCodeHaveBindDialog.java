/*
 * A centered, content-sized dialog built on the vipCustomDialog style, which inflates its layout
 * in onCreate and passes a tap on its confirm button to the listener given through
 * setClicklistener. It works like the bind-success dialog but uses the have-bind layout. The
 * listener must be set before the button is tapped.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syviria.oldapp.dreambook.R;

public class InviteCodeHaveBindDialog extends Dialog {

    private Button tvConfirm;
    private Context context;
    private ClickListenerInterface clickListenerInterface;

    /**
     * The context is kept so init can inflate the layout and reach its resources.
     */
    public InviteCodeHaveBindDialog(Context context) {
        super(context, R.style.vipCustomDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built on first show, so tvConfirm is null before that.
        init();
    }

    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_invite_code_have_bind, null);
        setContentView(view);

        tvConfirm = (Button) view.findViewById(R.id.btnConfirm);
        tvConfirm.setOnClickListener(new clickListener());

        // The window is centered and sized to its content, so the dialog is as big as its layout
        // and no bigger.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        context.getResources().getDisplayMetrics();
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT; // 宽度
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Only btnConfirm is handled. The dialog stays open unless doConfirm closes it.
            if (id == R.id.btnConfirm) {
                clickListenerInterface.doConfirm();
            }
        }
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public interface ClickListenerInterface {

        void doConfirm();
    }
}
