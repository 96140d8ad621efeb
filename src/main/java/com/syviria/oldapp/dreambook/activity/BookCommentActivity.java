package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;

import com.syviria.oldapp.dreambook.R;

/**
 * All comments of a book (extras "BookGUID", "list", "pageIndex", "pageSize", "count", "isGrade", "gradeStar"): started from the book detail page.
 * Its plainest form: it opens with its title.
 */
public class BookCommentActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_titled);
        setTitle(R.string.title_book_comments);
    }
}
