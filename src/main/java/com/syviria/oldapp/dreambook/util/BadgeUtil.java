/*
 * Posts one notification per pushed message and keeps a running count in a single shared instance.
 * Each call raises the count and uses it as the badge number, the PendingIntent request code and
 * the notification id. Every message therefore gets its own notification and tap target instead of
 * replacing the last one. Tapping opens NewMessageCenterActivity with the message type.
 */
package com.syviria.oldapp.dreambook.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.NewMessageCenterActivity;

/**
 * The notifications of pushed messages, with the count of unread ones as the app's badge.
 */
public class BadgeUtil {

    private static final String CHANNEL = "push";

    /**
     * The count lives in this process-wide instance, so callers must go through getInstance for
     * the numbering to stay sequential.
     */
    private static BadgeUtil sInstance;
    private int mCount;

    public static synchronized BadgeUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BadgeUtil();
        }
        return sInstance;
    }

    /** shows the message; tapping it opens the message centre on the message's type */
    public void genNotification(Context context, String alert, String messageType) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels are required from API 26; re-creating an existing channel with the same id does
        // not add a second one.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.message_center_title), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, NewMessageCenterActivity.class);
        intent.putExtra("newMsg", true);
        intent.putExtra("mMessageType", messageType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The count is incremented before use, so the first message is numbered 1 and the second
        // 2, each with its own id and request code.
        mCount++;
        Notification notification = builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(alert)
                .setNumber(mCount)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, mCount, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        manager.notify(mCount, notification);
    }
}
