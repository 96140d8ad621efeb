/*
 * Shows the given text in a fixed-width popup with a translucent dark grey background and padding
 * from a dimension resource. Its height follows the text, and being outside-touchable and
 * focusable lets a tap outside close it.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * A small popup with the publisher's details under the publisher's name; a tap outside closes it.
 */
public class PublishInfoPopupWindow extends PopupWindow {

    public PublishInfoPopupWindow(Context context, String info) {
        super(context);
        TextView text = new TextView(context);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.detail_padding);
        text.setPadding(padding, padding, padding, padding);
        text.setTextColor(Color.WHITE);
        text.setText(info);
        setContentView(text);
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.login_register_182));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Alpha 0xCC is 204 of 255, about 80% opaque; a background drawable is also what lets a
        // touch outside close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.argb(0xCC, 0x33, 0x33, 0x33)));
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
