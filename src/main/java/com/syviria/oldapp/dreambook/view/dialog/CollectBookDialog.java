/*
 * Collects the title and author of a book that the search missed. The fields are looked up in
 * onCreate. The submit button checks the title, passes both trimmed values to the callback set
 * with setListener, then closes.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syviria.oldapp.dreambook.R;

/**
 * Asks for the title and author of a book that the search did not find, and hands them to the
 * screen, which sends them to the backend.
 */
public class CollectBookDialog extends Dialog {

    public interface CollectBookCallback {
        void collectResult(String bookName, String bookAuthor);
    }

    private CollectBookCallback mListener;

    public CollectBookDialog(Context context) {
        super(context, R.style.vipCustomDialog);
    }

    /**
     * This may be left unset; submit then just closes the dialog without reporting anything.
     */
    public void setListener(CollectBookCallback listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_collect_book);
        final EditText bookName = (EditText) findViewById(R.id.et_collect_book_name);
        final EditText bookAuthor = (EditText) findViewById(R.id.et_collect_book_author);
        findViewById(R.id.tv_collect_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_collect_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = bookName.getText().toString().trim();
                // A title of only spaces trims to empty and is refused with a hint, and the dialog
                // stays open.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getContext(), R.string.collect_book_name_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mListener != null) {
                    // The author is not checked, so an empty author reaches the callback as an
                    // empty string.
                    mListener.collectResult(name, bookAuthor.getText().toString().trim());
                }
                dismiss();
            }
        });
    }
}
