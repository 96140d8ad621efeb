package com.syviria.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's back key: on a device Activity.onBackPressed ends in the activity's own finish(),
 * which a screen may override to set its result; Robolectric's ShadowActivity only marks the
 * activity finished, past that override. This one calls it.
 */
@Implements(Activity.class)
public class ShadowBackKeyActivity extends ShadowActivity {

    @Implementation
    @Override
    protected void onBackPressed() {
        realActivity.finish();
    }
}
