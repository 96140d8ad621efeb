/*
 * Shows a centered dialog, sized to its content, with cancel and login buttons, and passes each
 * button press to a ClickListenerInterface that the caller supplies. The caller registers that
 * listener through setClicklistener. The view and button wiring are built in init, which onCreate
 * calls when the dialog is first created.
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

import com.syviria.oldapp.dreambook.R;

public class InviteCodeLoginDialog extends Dialog{

    private ClickListenerInterface clickListenerInterface;
    private Context context;
    private Button btnCancel, btnLogin;

    /**
     * These are the callbacks for the two buttons: doCancel runs for btnCancel and doLogin for
     * btnLogin. This class never dismisses itself, so the implementer decides whether the dialog
     * closes.
     */
    public interface ClickListenerInterface {
        public void doCancel();
        public void doLogin();
    }

    public InviteCodeLoginDialog(Context context) {
        // The vipCustomDialog style sets the window theme before any content exists.
        super(context, R.style.vipCustomDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    public void init() {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so the root's own layout params are not applied.
        // The window size is therefore set explicitly below.
        View view = mInflater.inflate(R.layout.dialog_invite_code_login, null);
        setContentView(view);

        //从这里取得控件的显示,从而添加时间的监听
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new clickListener());

        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new clickListener());

        // The window attributes are changed after setContentView. The window is centered, and
        // WRAP_CONTENT for width and height makes it take the layout's size instead of the theme's
        // default width.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        context.getResources().getDisplayMetrics();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Both buttons share this listener type, and it dispatches by view id. A click from any other
     * id does nothing.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnCancel) {
                clickListenerInterface.doCancel();
            } else if (id == R.id.btnLogin) {
                clickListenerInterface.doLogin();
            }
        }
    }

}
