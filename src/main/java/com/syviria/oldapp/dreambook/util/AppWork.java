/*
 * Schedules a one-shot wake-up alarm that opens DurationReminderActivity once the number of
 * seconds stored under "alarm_time" has passed, and cancels that alarm. startRemind cancels first,
 * so at most one reminder is pending. Cancelling works because reminder builds an identical
 * PendingIntent on every call.
 */
package com.syviria.oldapp.dreambook.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.syviria.oldapp.dreambook.activity.DurationReminderActivity;

/**
 * The rest reminder: after "alarm_time" seconds of use (the user's setting, first the server's
 * "rest_remind_time") the rest screen DurationReminderActivity opens; stopping cancels it.
 */
public class AppWork {

    private static final int REQUEST_CODE = 0x5e57;

    public static void startRemind(Context context) {
        int seconds = PreferenceManager.getDefaultSharedPreferences(context).getInt("alarm_time", -1);
        stopRemind(context);
        // A missing setting reads as -1, so zero or negative values leave the reminder cancelled
        // rather than scheduled.
        if (seconds <= 0) {
            return;
        }
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm != null) {
            // The long multiplier keeps large settings from overflowing int; for 1800 seconds the
            // alarm fires 1,800,000 ms from now.
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, reminder(context));
        }
    }

    public static void stopRemind(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm != null) {
            alarm.cancel(reminder(context));
        }
    }

    private static PendingIntent reminder(Context context) {
        Intent intent = new Intent(context, DurationReminderActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context.getApplicationContext(), REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
