package com.syviria.oldapp.dreambook.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.syviria.oldapp.dreambook.R;

/**
 * The how-to video of a book type (extras "videoUrl", "bookModel"): started from the book detail page.
 * It plays that video, its title alone when none comes.
 */
public class OnlineVideoActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_titled);
        setTitle(R.string.title_online_video);
        String videoUrl = getIntent().getStringExtra("videoUrl");
        if (!TextUtils.isEmpty(videoUrl)) {
            VideoView videoView = new VideoView(this);
            ((ViewGroup) mToolbar.getParent()).addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.start();
        }
    }
}
