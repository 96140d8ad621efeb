package cn.jpush.android.api;

import android.app.Activity;

/**
 * Stand-in for the JPush client's InstrumentedActivity (not served by a registry): the real one
 * counts the activity's sessions for JPush; here it is a plain Activity.
 */
public class InstrumentedActivity extends Activity {
}
