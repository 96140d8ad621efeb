/*
 * Shows the courses that XMLParse supplies as a focusable single-choice list popup two thirds of
 * the screen wide. mCourses and the adapter's name list are filled in the same loop, so a list
 * position indexes the same course in both. notifyDataSetChanged refills them and keeps the
 * checked row, and setSelectedPos checks the row whose chapter ID matches. A tap hands the course
 * at that position to the ItemClick listener, if one is set.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.CardCourse;
import com.syviria.oldapp.dreambook.util.XMLParse;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's catalogue under the book's title: the book's courses (chapters) as config.xml
 * names them, a locked one marked and the one of the page shown selected; a tap on one tells the
 * reader, which turns to its first page.
 */
public class CatalogPopupWindow extends PopupWindow {

    public interface ItemClick {
        void onItemClick(CardCourse course);
    }

    private final Context mContext;
    private final ListView mListView;
    private final List<CardCourse> mCourses = new ArrayList<CardCourse>();
    private ItemClick mItemClick;

    public CatalogPopupWindow(Context context) {
        super(context);
        mContext = context;
        mListView = new ListView(context);
        mListView.setId(R.id.lv_reader_catalog);
        mListView.setBackgroundResource(R.color.white);
        // Single choice mode is what lets setItemChecked mark exactly one row, drawn through the
        // activated layout used in notifyDataSetChanged.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemClick != null) {
                    // Relies on mCourses and the adapter's names being built together, so row i is
                    // course i.
                    mItemClick.onItemClick(mCourses.get(position));
                }
            }
        });
        setContentView(mListView);
        // Integer arithmetic: a 1080 px wide screen gives 1080 * 2 / 3 = 720 px.
        setWidth(context.getResources().getDisplayMetrics().widthPixels * 2 / 3);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, even a transparent one, is set so that, with the next two
        // settings, a touch outside closes the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        // Called here so the list is already filled when the popup is first shown.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClick itemClick) {
        mItemClick = itemClick;
    }

    /** reads the courses again (a course may have been unlocked meanwhile) */
    public void notifyDataSetChanged() {
        mCourses.clear();
        List<String> names = new ArrayList<String>();
        // A null result leaves both lists empty, so the popup shows no rows.
        List<CardCourse> courses = XMLParse.getInstance().getCardCourses();
        if (courses != null) {
            for (CardCourse course : courses) {
                mCourses.add(course);
                // A locked course's name is formatted into the locked-item string; an unlocked one
                // shows its bare name.
                names.add(course.islocked() ? mContext.getString(R.string.reader_ui_course_locked_item,
                        course.getCardName()) : course.getCardName());
            }
        }
        // Read before setAdapter so the selection survives the refill: with row 3 checked and 5
        // courses afterwards, row 3 stays checked; with only 2 courses it is dropped.
        int checked = mListView.getCheckedItemPosition();
        mListView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_activated_1, names));
        if (checked != ListView.INVALID_POSITION && checked < names.size()) {
            mListView.setItemChecked(checked, true);
        }
    }

    /** marks the course of the page shown */
    public void setSelectedPos(String courseID) {
        for (int i = 0; i < mCourses.size(); i++) {
            // Courses without a chapter ID are skipped; the first match wins, and no match leaves
            // the current check unchanged.
            if (mCourses.get(i).getChapterID() != null && mCourses.get(i).getChapterID().equals(courseID)) {
                mListView.setItemChecked(i, true);
                // Scrolls the matched row into view as well as checking it.
                mListView.setSelection(i);
                return;
            }
        }
    }
}
