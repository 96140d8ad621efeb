package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;

import com.syviria.oldapp.dreambook.R;

/**
 * Screen of the quiz medals, opened from QAActivity; only its title so far.
 */
public class BrainWarMedalActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qa_plain_screen);
        setTitle(R.string.qa_medal_title);
    }
}
