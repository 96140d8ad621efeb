/*
 * Keeps the actions in an ordered list. After every change it drops all rows and builds one text
 * row per action, with the icon as the row's left drawable. Actions are keyed by drawable id, and
 * removal and lookup match on it. A row tap closes the menu first, then reports the action and its
 * index as of the last rebuild; show toggles the menu open or closed.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.OperaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The AR mode's menu under its button: one row per action (share, switch direction, close the
 * ground), each its icon and title; a tap on a row tells the listener and closes the menu.
 */
public class OperaPopupWindow extends PopupWindow {

    public interface OnItemOnClickListener {
        void onItemClick(OperaItem item, int position);
    }

    private final Context mContext;
    private final LinearLayout mList;
    /**
     * The order of adding is the order of the rows. The same drawable id may be added more than
     * once.
     */
    private final List<OperaItem> mActions = new ArrayList<OperaItem>();
    private OnItemOnClickListener mItemOnClickListener;

    public OperaPopupWindow(Context context, int width, int height) {
        super(width, height);
        mContext = context;
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        mList.setBackgroundResource(R.color.reader_ui_popup);
        setContentView(mList);
        // The transparent background, together with outside touch and focus, lets a tap outside or
        // the back key close the menu.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Null is ignored, and each add rebuilds every row.
     */
    public void addAction(OperaItem action) {
        if (action != null) {
            mActions.add(action);
            notifyData();
        }
    }

    public void removeAction(int drawableId) {
        // The loop walks backwards so that removing an entry does not shift the next one past it.
        // Every action with that id is removed, and the rows are rebuilt even when none matched.
        for (int i = mActions.size() - 1; i >= 0; i--) {
            if (mActions.get(i).mDrawableId == drawableId) {
                mActions.remove(i);
            }
        }
        notifyData();
    }

    public boolean isActionExist(int drawableId) {
        for (OperaItem action : mActions) {
            if (action.mDrawableId == drawableId) {
                return true;
            }
        }
        return false;
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        mItemOnClickListener = listener;
    }

    /** rebuilds the rows from the actions (after a title or the list changed) */
    public void notifyData() {
        mList.removeAllViews();
        // 10 dp in pixels (for example, 20 px at density 2.0), used for the icon gap and for all
        // four sides of a row.
        int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
        for (int i = 0; i < mActions.size(); i++) {
            final OperaItem action = mActions.get(i);
            final int position = i;
            TextView row = new TextView(mContext);
            row.setText(action.mTitle);
            row.setTextColor(Color.WHITE);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setCompoundDrawablesWithIntrinsicBounds(action.mDrawableId, 0, 0, 0);
            row.setCompoundDrawablePadding(padding);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes before the listener runs, so a listener that reopens it
                    // finds it already closed.
                    dismiss();
                    if (mItemOnClickListener != null) {
                        mItemOnClickListener.onItemClick(action, position);
                    }
                }
            });
            mList.addView(row);
        }
    }

    /** the landscape AR screen has its own colour */
    public void switchBackground(boolean isLandscape) {
        mList.setBackgroundResource(isLandscape ? R.color.reader_ui_popup_landscape : R.color.reader_ui_popup);
    }

    public void show(View anchor) {
        // Calling show while the menu is open closes it instead of reopening it.
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(anchor);
        }
    }
}
