/*
 * Picks a picture path from the extras, shows the picture with the title and description, and on
 * the button builds a OnekeyShare with that title, text and picture. The picture is passed on only
 * when setImage could show it.
 */
package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import com.syviria.oldapp.dreambook.R;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * Shares a picture from the reader (a screenshot, or the book's cover) with the book's name and
 * description: the picture and text are shown, the button hands them to the share sheet.
 */
public class ShareActivity extends ReaderPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.reader_ui_share);
        final String bookName = getIntent().getStringExtra("bookName");
        // A present "shareTitles" extra wins over the book name, even if its value is null.
        final String title = getIntent().hasExtra("shareTitles") ? getIntent().getStringExtra("shareTitles") : bookName;
        final String desc = getIntent().getStringExtra("bookDesc");
        String path = getIntent().getStringExtra("path");
        // The screenshot "path" gives way to "coverPath" or, lacking that, "book_real_path" when
        // the share comes from a video or no path was given.
        if (getIntent().getBooleanExtra("fromShareVideo", false) || TextUtils.isEmpty(path)) {
            path = getIntent().hasExtra("coverPath") ? getIntent().getStringExtra("coverPath")
                    : getIntent().getStringExtra("book_real_path");
        }
        // When setImage returns false, such as for a file that cannot be decoded, imagePath stays
        // null and no picture is shared.
        final String imagePath = setImage(path) ? path : null;
        // A null description leaves the title alone; otherwise the description goes on a second
        // line.
        setText(desc == null ? title : title + "\n" + desc);
        setAction(R.string.reader_ui_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnekeyShare share = new OnekeyShare();
                share.setTitle(title);
                share.setText(desc);
                // A web address is shared as an image URL, a local file as an image path.
                if (URLUtil.isNetworkUrl(imagePath)) {
                    share.setImageUrl(imagePath);
                } else if (imagePath != null) {
                    share.setImagePath(imagePath);
                }
                share.show(ShareActivity.this, false);
            }
        });
    }
}
