/*
 * Lists the passed recommended books by name, restores the passed position as the list's
 * selection, and opens the book detail for a tapped row. The list and the latest position are set
 * as the result at creation and again in finish(), so the reader gets them back each time the
 * screen finishes.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.StoreBook;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * At the end of a book: the books recommended after it (the list the reader passes back in), the
 * one it last showed selected. A tap on a book opens its detail; leaving hands the reader back the
 * list and the place in it.
 */
public class RecommendDialogActivity extends ToolbarActivity {

    private List<StoreBook> mBooks;
    private int mPosition;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        setTitle(R.string.reader_ui_recommend);
        // These two keys are the ones written in setResultForReader, so the result has the same
        // shape as the input.
        mPosition = getIntent().getIntExtra(".recommend_list_position", 0);
        Serializable books = getIntent().getSerializableExtra(".recommend_book_list");
        // Anything that is not a List, a missing extra included, becomes an empty list, so the
        // loop and the result never see null; the cast is unchecked and each element is taken as a
        // StoreBook.
        mBooks = books instanceof List ? (List<StoreBook>) books : new ArrayList<StoreBook>();
        List<String> names = new ArrayList<String>();
        for (StoreBook book : mBooks) {
            names.add(book.getBookName());
        }
        ListView list = new ListView(this);
        list.setId(R.id.lv_reader_recommend);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row becomes the position that finish() hands back.
                mPosition = position;
                Intent intent = new Intent(RecommendDialogActivity.this, BookDetailActivity.class);
                intent.putExtra("bookGUID", mBooks.get(position).getGUID());
                startActivity(intent);
            }
        });
        // Only an in-range position is selected: position 5 with 3 books leaves the list at its
        // top, yet 5 is still returned unchanged.
        if (mPosition < names.size()) {
            list.setSelection(mPosition);
        }
        ((android.view.ViewGroup) mToolbar.getParent()).addView(list);
        // The result is set at once, so it holds even if the screen closes before any tap.
        setResultForReader();
    }

    private void setResultForReader() {
        Intent data = new Intent();
        data.putExtra(".recommend_list_position", mPosition);
        // The list goes back as it was received, or as the empty list; both are Serializable
        // lists.
        data.putExtra(".recommend_book_list", (Serializable) mBooks);
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void finish() {
        // Refreshes the result with the last tapped position before closing.
        setResultForReader();
        super.finish();
    }
}
