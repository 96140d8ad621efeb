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

/**
 * Dialog that tells a book must be bought before it is read, with confirm and close controls.
 * Each control reports through the ClickListenerInterface given to setClicklistener.
 */
public class ReadThroughBuyTipDialog extends Dialog {
    private Context context;
    private ClickListenerInterface clickListenerInterface;
    private String bookName;
    private TextView tvEdit, tvConfirm;
    private ImageView tvClose;

    public ReadThroughBuyTipDialog(Context context, String bookName) {
        super(context, R.style.Model_Dialog_Transparent);
        this.context = context;
        this.bookName = bookName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View vew = LayoutInflater.from(context).inflate(R.layout.read_through_buy_tip_dialog_layout, null);
        this.setContentView(vew);

        tvEdit = (TextView) vew.findViewById(R.id.ui_edit);
        tvConfirm = (TextView) vew.findViewById(R.id.ui_confirm);
        tvClose = (ImageView) vew.findViewById(R.id.ui_close);
        tvEdit.setText(bookName);

        tvConfirm.setOnClickListener(new clickListener());
        tvClose.setOnClickListener(new clickListener());

        // centred, sized to its content
        Window window = this.getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;

    }

    private class clickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ui_confirm) {
                clickListenerInterface.doConfirm();
            } else if (id == R.id.ui_close) {
                clickListenerInterface.doClose();
            }

        }
    }

    public interface ClickListenerInterface {
        public void doConfirm();

        public void doClose();
    }
}
