/*
 * Sends JPush broadcasts to the receiver that the app's manifest registers, under Robolectric, and
 * checks what they cause: a custom message shows the found-news dot, another one triggers a book
 * update check, a DIY audit notification is stored and then asked about after a restart, and an
 * opened notification opens the message centre. Each test first stores a logged-in user, then
 * launches the app and waits for its main screen. The reminder alarm that the start scheduled is
 * also fired, to check the notification it posts.
 */
package com.syviria.jpush;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.NewMessageCenterActivity;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.Message;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.start.AppHost;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;

import static com.syviria.oldapp.dreambook.start.AppHost.texts;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pushes as the JPush client broadcasts them to the receiver that the manifest registers,
 * with the app running on its main screen as logged-in user 10001.
 */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    private static final int USER = 10001;
    /**
     * The GUID of the shelf book used in the update check; it is also the key of its database row
     * and its stored file list.
     */
    private static final String KITE = "B0000000000000000000000000000001";
    private Context context;
    private AppHost app;

    @Before
    public void setUp() throws Exception {
        // The backend must be running before the app launches.
        BackendServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        // The user and the first-in flag are stored before the launch, so the app starts already
        // logged in as 10001.
        User user = new User();
        user.setUserID(USER);
        user.setLogin(true);
        user.setIsRealLogin(1);
        MXRDBManager.getInstance(context).saveUser(user);
        MethodUtil.getInstance().setFirstIn(context, false);
        app = AppHost.launch();
        // Tests begin only once the main screen is the current activity.
        await(() -> app.current() instanceof MainManageActivity);
    }

    @After
    public void close() {
        // Each test's app is closed here, so the next test launches its own.
        app.close();
    }

    /** a custom command reaches the main screen, another the update check; a DIY audit is stored and asked about at the next start */
    @Test
    public void customMessageReachesTheMainScreenAndADiyAuditIsStoredAndShown() throws Exception {
        MainManageActivity main = (MainManageActivity) app.current();
        // The dot starts hidden, so seeing it visible proves that the push caused it.
        assertEquals(View.GONE, main.findViewById(R.id.iv_found_news).getVisibility());
        push(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "research"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_found_news).getVisibility());

        // another custom message asks for a book's update check: a shelf book with a stored file
        // list is checked against the store and its update announced
        Book book = new Book();
        // The book is saved with type 0 and load state 3, then read back so that updateBook
        // changes the stored row to carry the create date.
        book.setGUID(KITE);
        book.setBookName("Kite");
        book.setBookType("0");
        book.setLoadState(3);
        MXRDBManager.getInstance(context).saveBook(book);
        book = MXRDBManager.getInstance(context).getBook(KITE);
        book.setCreateDate("2019-01-01 00:00:00");
        MXRDBManager.getInstance(context).updateBook(book);
        // The file list is stored under KITE, so the update check can find it for this book.
        new MXRFileListManager().saveFileList(context, KITE, "{\"files\":[]}");
        final List<List<String>> updates = new ArrayList<>();
        // The listener receives each list of updated GUIDs; the wait below ends once any list
        // holds KITE, or fails after fifteen seconds.
        MXRBookUpdateManager.getInstance().registerListener(updates::add);
        push(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "update")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"BookGuid\":\"" + KITE + "\"}"));
        AppHost.waitFor(() -> updates.stream().anyMatch(list -> list.contains(KITE)), 15000);

        // The extras JSON carries the inbox fields; the receiver runs during push's idle, so the
        // message is already stored when the inbox is checked.
        push(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_ALERT, "Your book passed")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"messageType\":\"diy\",\"bookGuid\":\"D1\","
                        + "\"messageTitle\":\"Audit\",\"messageContent\":\"Your book passed\","
                        + "\"messageUrl\":\"http://127.0.0.1/msg/77\",\"messageId\":\"77\",\"AuditResult\":\"0\"}"));
        boolean stored = false;
        // Scans USER's inbox for a message with id 77 and title Audit; any match sets stored.
        for (Message message : MXRDBManager.getInstance(context).selectMessages(MXRDBManager.Tables.TABLE_INBOX, USER)) {
            stored |= "77".equals(message.getMessageID()) && "Audit".equals(message.getMessageTitle());
        }
        assertTrue(stored);
        String[] audit = ARUtil.getInstance().getDIYBookCheckMsg(context, String.valueOf(USER));
        // Index 0 holds the AuditResult, 0, and index 3 holds the messageId, 77.
        assertEquals("0", audit[0]);
        assertEquals("77", audit[3]);

        // The audit is asked about at the next start, so the app is closed and launched again.
        app.close();
        app = AppHost.launch();
        await(() -> app.current() instanceof MainManageActivity && auditDialog() != null);
        // The dialog must show the pass text, matching an AuditResult of 0.
        assertTrue(texts(auditDialog().getWindow().getDecorView()).contains(context.getString(R.string.check_pass_message)));
    }

    /** an opened notification opens the message centre; the local reminder is posted */
    @Test
    public void openedNotificationOpensTheMessageCentreAndTheReminderIsPosted() throws Exception {
        // Only the message type is sent; the message centre must receive it as mMessageType,
        // together with newMsg set to true.
        push(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"messageType\":\"comment-message\"}"));
        await(() -> app.current() instanceof NewMessageCenterActivity);
        Intent opened = app.current().getIntent();
        assertTrue(opened.getBooleanExtra("newMsg", false));
        assertEquals("comment-message", opened.getStringExtra("mMessageType"));

        // the weekly reminder that the start set, fired
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Only alarms whose PendingIntent is a broadcast are fired; any others are left alone.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).isBroadcast()) {
                alarms.fireAlarm(alarm);
            }
        }
        // Idling the main looper runs the broadcast receivers before the notification is looked
        // up.
        shadowOf(getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder must be posted under notification id 1234, and its content text must be
        // long_not_go_alert.
        assertNotNull(shadowOf(notifications).getNotification(1234));
        assertEquals(context.getString(R.string.long_not_go_alert),
                shadowOf(shadowOf(notifications).getNotification(1234)).getContentText());
    }

    /** sends the intent as the JPush client does, to the app's package and category */
    private void push(Intent intent) {
        // Setting the package keeps the broadcast within the app; idling the main looper then
        // delivers it, so the receiver has run before push returns.
        context.sendBroadcast(intent.addCategory(context.getPackageName()).setPackage(context.getPackageName()));
        shadowOf(getMainLooper()).idle();
    }

    private Dialog auditDialog() {
        // Returns the first showing dialog whose visible texts contain check_message, or null
        // while there is none, which lets it serve as a wait condition.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(context.getString(R.string.check_message))) {
                return dialog;
            }
        }
        return null;
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // On a time-out, the message names the screen that was current, showing where the app
        // stopped.
        assertTrue("timed out on " + app.current().getClass().getSimpleName(), app.run(done, 10000, 10000));
    }
}
