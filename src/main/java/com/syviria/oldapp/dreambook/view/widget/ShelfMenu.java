package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.fragment.ShelfFragment;

/**
 * The shelf's drop-down menu: edit, update books, make a book, purchase history. A choice
 * closes the menu and goes to the callback.
 */
public class ShelfMenu extends PopupWindow implements View.OnClickListener {

    private final ShelfFragment.MenuCallback mCallback;
    private final TextView mEditView;

    public ShelfMenu(Context context, ShelfFragment.MenuCallback callback) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_shelf_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mCallback = callback;
        View view = getContentView();
        mEditView = (TextView) view.findViewById(R.id.menu_edit);
        mEditView.setOnClickListener(this);
        view.findViewById(R.id.menu_update).setOnClickListener(this);
        view.findViewById(R.id.menu_make_book).setOnClickListener(this);
        view.findViewById(R.id.menu_purchase_history).setOnClickListener(this);
        // a background lets a touch outside close the menu
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    /** edit is offered only when the visible shelf page has books */
    public void setEditEnable(boolean enable) {
        mEditView.setEnabled(enable);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        if (id == R.id.menu_edit) {
            mCallback.edit();
        } else if (id == R.id.menu_update) {
            mCallback.updateBook();
        } else if (id == R.id.menu_make_book) {
            mCallback.makeBook();
        } else if (id == R.id.menu_purchase_history) {
            mCallback.purchasHistroy();
        }
    }
}
