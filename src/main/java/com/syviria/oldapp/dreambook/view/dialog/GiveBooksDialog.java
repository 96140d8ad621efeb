package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.util.PreferenceKit;

import java.util.List;

/**
 * The books that a new user is given: lists them; "receive" marks them received and hands them
 * to the main screen (its postGiveBook activates, downloads and records them), "close" leaves
 * the offer for the next start.
 */
public class GiveBooksDialog extends Dialog implements View.OnClickListener {

    private final Context mScreen;
    private final List<Book> mBooks;

    public GiveBooksDialog(Context context, List<Book> books) {
        super(context, R.style.MyDialog);
        mScreen = context;
        mBooks = books;
        setContentView(R.layout.dialog_give_books);
        LinearLayout list = (LinearLayout) findViewById(R.id.ll_give_books);
        for (Book book : books) {
            TextView name = new TextView(context);
            name.setText(book.getBookName());
            name.setTextColor(context.getResources().getColor(R.color.main_text_dark));
            list.addView(name);
        }
        findViewById(R.id.btn_receive_books).setOnClickListener(this);
        findViewById(R.id.iv_give_books_close).setOnClickListener(this);
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_receive_books) {
            PreferenceKit.putBoolean(mScreen, ".has_get_give_book", true);
            receive();
        }
        dismiss();
    }

    /** the main screen, which opened this dialog, downloads the books */
    private void receive() {
        ((MainManageActivity) mScreen).postGiveBook(mBooks);
    }
}
