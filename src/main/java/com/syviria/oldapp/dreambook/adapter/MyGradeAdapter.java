/*
 * Shows each Grade's name in a TextView row and marks as selected the row whose name equals
 * mContent.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.Grade;

import java.util.List;

/**
 * The rows of a choice list (grade, age, gender); the chosen row is marked.
 */
public class MyGradeAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Grade> mList;
    private String mContent;

    public MyGradeAdapter(Context context, List<Grade> list, String content) {
        mContext = context;
        mList = list;
        mContent = content;
    }

    /** the chosen row's name */
    public void setContent(String content) {
        // Rows are redrawn with the new choice only when the caller then calls
        // notifyDataSetChanged.
        mContent = content;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Grade getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused as is, so the root of item_grade must be a TextView or the cast
        // fails.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_grade, parent, false));
        String name = mList.get(position).getGradeName();
        view.setText(name);
        // A null name is never selected and a null mContent selects nothing; two rows with the
        // chosen name would both be marked.
        view.setSelected(name != null && name.equals(mContent));
        return view;
    }
}
