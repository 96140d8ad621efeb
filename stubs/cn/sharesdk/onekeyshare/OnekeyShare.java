package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * Stand-in for ShareSDK's one-key share sheet (not served by a registry). No sharing platform of
 * ShareSDK exists here: show() hands the title, text and image (a file or a web address) to the
 * system's share chooser and then reports the share as done to the callback, with no platform.
 */
public class OnekeyShare {

    /** ShareSDK's action code of a share */
    public static final int ACTION_SHARE = 9;

    private String title;
    private String text;
    private String imagePath;
    private String imageUrl;
    private PlatformActionListener callback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /** silent: ShareSDK's choice to share without an edit page; the chooser has none anyway */
    public void show(Context context, boolean silent) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Uri image = imagePath != null && new File(imagePath).exists() ? Uri.fromFile(new File(imagePath))
                : imageUrl != null ? Uri.parse(imageUrl) : null;
        if (image != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, image);
        } else {
            send.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onComplete(null, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }
}
