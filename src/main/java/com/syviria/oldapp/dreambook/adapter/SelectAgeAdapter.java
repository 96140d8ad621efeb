package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import com.syviria.oldapp.dreambook.R;

/**
 * The age rows of the age choice: each row (tv_grade_item) carries its label as its tag and
 * hands its tap to the screen's listener; the chosen age's row is marked.
 */
public class SelectAgeAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mAges;
    private final View.OnClickListener mListener;
    private String mChosen;

    public SelectAgeAdapter(Context context, List<String> ages, String chosen, View.OnClickListener listener) {
        mContext = context;
        mAges = ages;
        mChosen = chosen;
        mListener = listener;
    }

    /** marks the row of the age chosen */
    public void notifyDataSetChanged(String chosen) {
        mChosen = chosen;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAges.size();
    }

    @Override
    public String getItem(int position) {
        return mAges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_select_age, parent, false));
        String age = mAges.get(position);
        view.setText(age);
        view.setTag(age);
        view.setSelected(age.equals(mChosen));
        view.setOnClickListener(mListener);
        return view;
    }
}
