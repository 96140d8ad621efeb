package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.syviria.oldapp.dreambook.R;

/**
 * Before a chapter's test of a course book: tells how many questions it has and the score that
 * unlocks the next chapter; "start" answers the reader with OK.
 */
public class TestTipActivity extends ReaderPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.reader_ui_test_tip);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        setText(getString(R.string.reader_ui_test_tip_text, extras.get("courseID"), extras.get("testCount"),
                extras.get("unlockScore")));
        setAction(R.string.reader_ui_test_start, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        });
    }
}
