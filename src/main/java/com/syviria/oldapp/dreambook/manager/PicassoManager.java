package com.syviria.oldapp.dreambook.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.syviria.oldapp.dreambook.R;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * The app's Picasso, with a memory cache.
 */
public class PicassoManager {

    private static PicassoManager sInstance;

    public static synchronized PicassoManager getInstance() {
        if (sInstance == null) {
            sInstance = new PicassoManager();
        }
        return sInstance;
    }

    public void setImageCache(Context context) {
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context)
                    .memoryCache(new LruCache(context)).build());
        } catch (IllegalStateException alreadySet) {
            // Picasso keeps the first instance of the process
        }
    }

    /** a book's cover into the view; the plain cover while it loads or when it has none */
    public void displayBookIcon(String url, ImageView view) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(R.drawable.book_cover_default);
            return;
        }
        Picasso.with(view.getContext()).load(url).placeholder(R.drawable.book_cover_default)
                .error(R.drawable.book_cover_default).into(view);
    }
}
