/*
 * Shows a centred tip dialog with a book name in its text view and confirm, cancel and close
 * controls that report taps to a callback the caller supplies. The layout is inflated only in
 * onCreate, so the layout id chosen by either constructor takes effect when the dialog is first
 * shown. One private listener class routes each click by view id to the matching callback method.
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

public class ReadThroughDownloadTipDialog extends Dialog {
    private Context context;
    private ClickListenerInterface clickListenerInterface;
    private String bookName;
    // 操作
    private TextView tvEdit, tvConfirm, tvCancel;
    private ImageView tvClose;
    /**
     * Default content layout. Any replacement must still contain ui_edit, ui_confirm and ui_close,
     * because init uses those views without null checks.
     */
    private int layout = R.layout.read_through_down_tip_dialog_layout;

    public ReadThroughDownloadTipDialog(Context context, String bookName) {
        super(context, R.style.Model_Dialog_Transparent);
        this.context = context;
        this.bookName = bookName;
    }

    /** the same dialog over another layout; one without ui_cancel has no cancel control */
    protected ReadThroughDownloadTipDialog(Context context, String bookName, int layout) {
        this(context, bookName);
        // This assignment comes after the chained constructor, and that order works because
        // nothing reads layout until onCreate inflates it.
        this.layout = layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View vew = LayoutInflater.from(context).inflate(layout, null);
        this.setContentView(vew);

        tvEdit = (TextView) vew.findViewById(R.id.ui_edit);
        tvConfirm = (TextView) vew.findViewById(R.id.ui_confirm);
        tvCancel = (TextView) vew.findViewById(R.id.ui_cancel);
        tvClose = (ImageView) vew.findViewById(R.id.ui_close);
        // The name is copied into the view only once, in init, so later changes to bookName are
        // not shown.
        tvEdit.setText(bookName);

        tvConfirm.setOnClickListener(new clickListener());
        if (tvCancel != null) {
            tvCancel.setOnClickListener(new clickListener());
        }
        tvClose.setOnClickListener(new clickListener());

        Window window = this.getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        context.getResources().getDisplayMetrics();
        // Wrap-content in both directions, with centre gravity, sizes the window to the inflated
        // layout instead of the full screen.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

    }

    /**
     * The callback is read at click time, so it has to be set before the user can tap any control.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;

    }

    private class clickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Each control gets its own listener instance, and all of them dispatch through this
            // id check; ids other than these three are ignored.
            if (id == R.id.ui_confirm) {
                clickListenerInterface.doConfirm();
            } else if (id == R.id.ui_cancel) {
                clickListenerInterface.doCancel();
            } else if (id == R.id.ui_close) {
                clickListenerInterface.doClose();
            }

        }
    }

    public interface ClickListenerInterface {
        public void doConfirm();

        public void doCancel();

        public void doClose();
    }
}
