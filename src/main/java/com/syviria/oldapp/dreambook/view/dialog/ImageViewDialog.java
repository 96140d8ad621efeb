package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.syviria.oldapp.dreambook.R;

/**
 * A picture shown large over the screen (a book's cover, a hot spot's picture); a tap closes it.
 */
public class ImageViewDialog extends Dialog {

    private ImageView mImage;

    /**
     * A hot spot's picture from its file.
     *
     * @param statisticsType how the hot spot was reached (the reader counts it)
     */
    public ImageViewDialog(Context context, String path, int statisticsType) {
        this(context, BitmapFactory.decodeFile(path), true);
    }

    /** a picture of the resource store, from its address or file (its size is the picture's own) */
    public ImageViewDialog(Context context, String url, int width, int height) {
        this(context, (Bitmap) null, true);
        if (url != null && !url.startsWith("http")) {
            Bitmap bitmap = BitmapFactory.decodeFile(url);
            if (bitmap != null) {
                mImage.setImageBitmap(bitmap);
            }
        } else if (url != null) {
            Picasso.with(context).load(url).into(mImage);
        }
    }

    /** @param cancelableOutside whether a tap outside closes it */
    public ImageViewDialog(Context context, Bitmap bitmap, boolean cancelableOutside) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        ImageView image = new ImageView(context);
        mImage = image;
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
