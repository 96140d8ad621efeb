package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syviria.oldapp.dreambook.R;

/**
 * A picture shown large over the screen (a book's cover); a tap closes it.
 */
public class ImageViewDialog extends Dialog {

    /** @param cancelableOutside whether a tap outside closes it */
    public ImageViewDialog(Context context, Bitmap bitmap, boolean cancelableOutside) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setImageResource(R.drawable.book_cover_default);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0xCC, 0, 0, 0)));
        setCanceledOnTouchOutside(cancelableOutside);
    }
}
