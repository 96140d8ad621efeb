package com.syviria.oldapp.dreambook.util.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.StoreBook;

import java.io.File;

/**
 * Shares the app or a book: a text with its link, and a picture when there is one, through
 * the system's share sheet; the platform's name goes along as the sheet's title.
 */
public class ShareUtil {

    private static ShareUtil sInstance;
    /** whether the app's own circle is offered beside the platforms */
    private boolean mSupportDreamCircle = true;

    public static synchronized ShareUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ShareUtil();
        }
        return sInstance;
    }

    public void supportShareToDreamCircle(boolean support) {
        mSupportDreamCircle = support;
    }

    /** the web page of the book with this GUID */
    public String getShareUrlByTagId(String guid) {
        return URLS.BASIC_URL + "/web/book.html?guid=" + guid;
    }

    /** invites to download the app */
    public void shareDownloadApp(Context context, String platform) {
        String url = URLS.BASIC_URL + "/web/download.html";
        send(context, context.getString(R.string.share_app_text, MXRConstant.SHARE_TITLE) + " " + url,
                null, platform);
    }

    /**
     * @param imagePath a local picture, or "" for none
     * @param url       the page shared, or "" for none
     */
    public void share(Context context, StoreBook book, String imagePath, String url, String title,
                      String platform) {
        String text = TextUtils.isEmpty(title) ? book.getBookName() : title;
        if (!TextUtils.isEmpty(url)) {
            text = text + " " + url;
        }
        send(context, text, imagePath, platform);
    }

    private void send(Context context, String text, String imagePath, String platform) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).isFile()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra("dreamCircle", mSupportDreamCircle);
        Intent chooser = Intent.createChooser(intent, platform);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
