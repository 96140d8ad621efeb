package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.Book;

/**
 * The upload of a DIY book the reader made ("book_data"): shows the book under the title.
 */
public class DIYUploadActivity extends ReaderPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.reader_ui_diy_upload);
        Book book = (Book) getIntent().getSerializableExtra("book_data");
        if (book != null) {
            setImage(book.getCoverImagePath());
            setText(book.getBookName());
        }
    }
}
