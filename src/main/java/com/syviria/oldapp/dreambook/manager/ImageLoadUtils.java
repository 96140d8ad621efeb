package com.syviria.oldapp.dreambook.manager;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Loads a picture from its address into a view through Glide, with a placeholder shown while it
 * loads or when it fails, optionally with rounded corners (radius in dp).
 */
public class ImageLoadUtils {

    public static void loadImage(Context context, String url, ImageView view, int placeholder) {
        load(context, url, view, new RequestOptions().placeholder(placeholder).error(placeholder));
    }

    public static void loadImage(Context context, String url, ImageView view, int placeholder, int radius) {
        int px = Math.max(1, (int) (radius * context.getResources().getDisplayMetrics().density));
        load(context, url, view, new RequestOptions().placeholder(placeholder).error(placeholder)
                .transform(new RoundedCorners(px)));
    }

    private static void load(Context context, String url, ImageView view, RequestOptions options) {
        Glide.with(context).load(url).apply(options).into(view);
    }
}
