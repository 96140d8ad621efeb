/*
 * Builds and shows one notification for the read-through and turns its two buttons into
 * broadcasts. The constructor keeps the application context and the notification manager and, on
 * Android 8 and above, creates the low-importance channel the builder posts to; setPlayPauseView
 * rebuilds the whole notification on each call under one id, so it replaces the one shown, and
 * cancelNotification removes it.
 */
package com.syviria.oldapp.dreambook.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.syviria.oldapp.dreambook.R;

/**
 * The notification of the read-through while it plays: the book's name, a play/pause action and a
 * close action, sent as the broadcasts that ReadThroughActivity's PlayControlReceiver takes
 * (musicplayer.action.PLAY_PAUSE and STOP).
 */
public class ReadThroughPlayBack {

    /**
     * The action strings the two buttons send; a receiver must filter on these same values to get
     * them.
     */
    public static final String ACTION_PLAY_PAUSE = "com.syviria.oldapp.dreambook.musicplayer.action.PLAY_PAUSE";
    public static final String ACTION_STOP = "com.syviria.oldapp.dreambook.musicplayer.action.STOP";
    private static final String CHANNEL = "read_through";
    /**
     * One fixed id lets each setPlayPauseView call replace the shown notification and lets
     * cancelNotification find it.
     */
    private static final int NOTIFICATION_ID = 0x5254;

    private final Context mContext;
    private final String mBookName;
    private final NotificationManager mManager;

    public ReadThroughPlayBack(Context context, String bookName) {
        // The application context lives as long as the app, so holding it here keeps no activity
        // alive.
        mContext = context.getApplicationContext();
        mBookName = bookName;
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and calling this again with the same
        // channel id is allowed, so each new instance may run it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    mContext.getString(R.string.read_through_title), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /** shows the notification with the action that the state allows: pause while playing, else play */
    public void setPlayPauseView(boolean playing) {
        // While playing the notification is ongoing and cannot be swiped away; after a pause it
        // can be dismissed.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(mBookName)
                .setContentText(mContext.getString(R.string.read_through_title))
                .setOngoing(playing)
                .addAction(playing ? R.drawable.player_stop : R.drawable.player_start, mContext.getString(playing ? R.string.read_through_pause : R.string.read_through_play),
                        broadcast(ACTION_PLAY_PAUSE, 1))
                .addAction(R.drawable.icon_close_ground, mContext.getString(R.string.read_through_close), broadcast(ACTION_STOP, 2));
        mManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        mManager.cancel(NOTIFICATION_ID);
    }

    /**
     * The two buttons use request codes 1 and 2. setPackage keeps the broadcast inside this app,
     * and FLAG_IMMUTABLE stops holders of the PendingIntent from changing its intent; Android 12
     * and above require a mutability flag.
     */
    private PendingIntent broadcast(String action, int requestCode) {
        Intent intent = new Intent(action).setPackage(mContext.getPackageName());
        return PendingIntent.getBroadcast(mContext, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
