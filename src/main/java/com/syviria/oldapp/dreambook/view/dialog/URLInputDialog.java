package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * The address of a web page the reader links on a page. Confirm hands it to the caller, "" when
 * it is no web address; cancel drops the link being made.
 */
public class URLInputDialog extends Dialog implements View.OnClickListener {

    public interface ClickListenerInterface {
        void doConfirm(String contect);

        void doCancel();

        void doClose();
    }

    private ClickListenerInterface mClickListener;
    private final EditText mInput;

    public URLInputDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_reader_input);
        ((TextView) findViewById(R.id.tv_reader_input_title)).setText(R.string.reader_ui_add_link);
        mInput = (EditText) findViewById(R.id.et_reader_input);
        mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        mInput.setText("http://");
        findViewById(R.id.btn_reader_input_confirm).setOnClickListener(this);
        findViewById(R.id.btn_reader_input_cancel).setOnClickListener(this);
    }

    public void setClicklistener(ClickListenerInterface clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, either button only closes the dialog.
        if (mClickListener == null) {
            dismiss();
        } else if (v.getId() == R.id.btn_reader_input_confirm) {
            String url = mInput.getText().toString().trim();
            boolean valid = URLUtil.isNetworkUrl(url) && !"http://".equals(url) && !"https://".equals(url);
            mClickListener.doConfirm(valid ? url : "");
        } else {
            mClickListener.doCancel();
        }
    }
}
