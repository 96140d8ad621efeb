package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.URLS;

/**
 * The privacy policy page: started from the login screen and the privacy dialog.
 * Its plainest form: it opens with its title over the backend's privacy page.
 */
public class X5PrivacyWebActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        setTitle(R.string.privacy_policy_title);
        showPage(URLS.BASIC_URL + "/web/privacy.html");
    }
}
