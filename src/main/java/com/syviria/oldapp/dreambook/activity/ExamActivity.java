package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.oldapp.dreambook.R;

/**
 * The quiz of a book (extra "qaId"): started from the book detail page, banners and links.
 * Its plainest form: it opens with its title.
 */
@Route(path = "/oldApp/ExamActivity")
public class ExamActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_titled);
        setTitle(R.string.title_exam);
    }
}
