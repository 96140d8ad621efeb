/*
 * Wraps one TextView in a focusable popup that sizes itself to the text, with its width capped at
 * two thirds of the screen. setContent sets the text. show opens the bubble below an anchor view,
 * first closing one that is already open so the new position takes effect.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * The text of a reader's own comment button, in a bubble beside the button; a tap outside closes
 * it.
 */
public class CommentContentView extends PopupWindow {

    private final TextView mContentView;

    public CommentContentView(Context context) {
        super(context);
        mContentView = new TextView(context);
        // 12 dp of padding on each side, which is 36 px at density 3.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mContentView.setPadding(padding, padding, padding, padding);
        // Caps the width so long comments wrap; a 1080 px screen gives 720 px.
        mContentView.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels * 2 / 3);
        mContentView.setTextColor(Color.BLACK);
        mContentView.setBackgroundResource(R.color.reader_ui_bubble);
        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background, with the next two settings, lets a touch outside close the
        // bubble.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setContent(String content) {
        mContentView.setText(content);
    }

    public void show(View anchor) {
        if (isShowing()) {
            // Closing an open bubble first lets a second call place it at the new anchor instead
            // of leaving it where it was.
            dismiss();
        }
        // Zero offsets put the bubble directly below the anchor, with Gravity.START lining up
        // their start edges.
        showAsDropDown(anchor, 0, 0, Gravity.START);
    }
}
