package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for afinal's FinalBitmap image loader (not served by a registry): made with the
 * app's context; loads a picture from its URL on a worker thread into a view, and keeps the
 * pictures loaded in a memory cache and a disk cache (the app's cache folder) under their URL.
 */
public class FinalBitmap {

    private static final int CACHE_SIZE = 32;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mLoader = Executors.newFixedThreadPool(2);
    private final Map<String, Bitmap> mCache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > CACHE_SIZE;
        }
    };

    private FinalBitmap(Context context) {
        mContext = context;
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context.getApplicationContext());
    }

    /** the picture of this URL into the view, from the cache or loaded */
    public void display(final ImageView view, final String url) {
        Bitmap cached = getBitmapFromCache(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setTag(url);
        mLoader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                synchronized (mCache) {
                    mCache.put(url, bitmap);
                }
                saveToDiskCache(url, bitmap);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** the picture loaded from this URL, null when it is not in the cache */
    public Bitmap getBitmapFromCache(String url) {
        synchronized (mCache) {
            return mCache.get(url);
        }
    }

    /** the picture kept on disk under this key, null when there is none */
    public Bitmap getBitmapFromDiskCache(String key) {
        File file = diskCacheFile(key);
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    private void saveToDiskCache(String key, Bitmap bitmap) {
        File file = diskCacheFile(key);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            file.delete();
        }
    }

    /** the key's file: its MD5 in hex, in the cache folder */
    private File diskCacheFile(String key) {
        StringBuilder name = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return new File(new File(mContext.getCacheDir(), "afinal"), name.toString());
    }
}
