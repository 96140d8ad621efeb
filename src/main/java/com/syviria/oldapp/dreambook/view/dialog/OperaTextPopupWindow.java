package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * A line of text (the share hint of a custom book) in a bubble above the view it points at; a
 * tap anywhere closes it.
 */
public class OperaTextPopupWindow extends PopupWindow {

    private final TextView mTextView;

    public OperaTextPopupWindow(Context context, int width, int height) {
        super(width, height);
        mTextView = new TextView(context);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        mTextView.setPadding(padding, padding, padding, padding);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setBackgroundResource(R.color.reader_ui_popup);
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(mTextView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    /** above the anchor, or below it when there is no room above */
    public void show(View anchor) {
        mTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int height = mTextView.getMeasuredHeight();
        int y = location[1] >= height ? -anchor.getHeight() - height : 0;
        showAsDropDown(anchor, 0, y);
    }
}
