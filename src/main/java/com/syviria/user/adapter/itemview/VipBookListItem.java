/*
 * Shows one VIP book in an item_book_cell cell: the book's name as text and its cover loaded from
 * its address.
 */
package com.syviria.user.adapter.itemview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.base.BaseItem;
import com.syviria.oldapp.dreambook.manager.ImageLoadUtils;
import com.syviria.user.R;
import com.syviria.user.model.entity.VipBook;

/**
 * One VIP book: its cover over its name.
 */
public class VipBookListItem extends BaseItem {
    /**
     * Field initialisers run after the super constructor returns, so the layout inflated there is
     * already present for these lookups.
     */
    private ImageView bookCover = findViewById(R.id.bookCover);
    private TextView bookName = findViewById(R.id.bookName);

    public VipBookListItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_book_cell);
    }

    public void setData(VipBook vipBook) {
        bookName.setText(vipBook.getBookName());
        // The cover is loaded by its address into bookCover, with shape_bg passed as the drawable
        // argument.
        ImageLoadUtils.loadImage(mContext, vipBook.getBookIcon(), bookCover, R.drawable.shape_bg);
    }
}
