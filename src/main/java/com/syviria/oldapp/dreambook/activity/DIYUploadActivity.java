package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

/**
 * The upload of a DIY book the reader made ("book_data"): shows the book under the title, its
 * name to edit. The backend has no address for the upload: the button keeps the name in the local
 * database and hands the reader type 0 and the name ("bookName").
 */
public class DIYUploadActivity extends ReaderPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.reader_ui_diy_upload);
        final Book book = (Book) getIntent().getSerializableExtra("book_data");
        if (book != null) {
            setImage(book.getCoverImagePath());
            setText(book.getBookName());
            final EditText name = showInput(R.string.collect_book_name_hint);
            name.setText(book.getBookName());
            setAction(R.string.reader_upload, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String bookName = name.getText().toString().trim();
                    Book stored = MXRDBManager.getInstance(DIYUploadActivity.this).getBook(book.getGUID());
                    if (stored != null && !TextUtils.isEmpty(bookName)) {
                        stored.setBookName(bookName);
                        MXRDBManager.getInstance(DIYUploadActivity.this).updateBook(stored);
                    }
                    setResult(RESULT_OK, new Intent().putExtra("type", 0).putExtra("bookName", bookName));
                    finish();
                }
            });
        }
    }
}
