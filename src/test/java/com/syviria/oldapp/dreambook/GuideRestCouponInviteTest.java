/*
 * Drives four flows under Robolectric as a logged-in user: the first-run guide with its age
 * choice, the rest alarm and its coin payout, the checkout's coupon picker, and the invite card
 * with its share intent. setUp takes a deep copy of the user's server record under the store's
 * lock, saves a real login in the local database and clears the first-run flag. restore closes the
 * host the test opened and writes the copy back into the store's record. Every wait goes through
 * await or AppHost.waitFor, which run the app until a condition holds or a time limit passes.
 */
package com.syviria.oldapp.dreambook;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syviria.oldapp.dreambook.activity.DurationReminderActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.NavigationActivity;
import com.syviria.oldapp.dreambook.activity.SelectCouponActivity;
import com.syviria.oldapp.dreambook.activity.SelectRechargeActivity;
import com.syviria.oldapp.dreambook.activity.ShareAppInviteActivity;
import com.syviria.oldapp.dreambook.manager.RefreshInviteManager;
import com.syviria.oldapp.dreambook.model.CoinPrice;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.start.Accounts;
import com.syviria.oldapp.dreambook.start.AppHost;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.UserEndpoints;
import cn.sharesdk.wechat.friends.Wechat;

import static com.syviria.oldapp.dreambook.start.AppHost.texts;
import static com.syviria.oldapp.dreambook.start.AppHost.byText;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The guide with its age page, the rest reminder, the checkout's coupon choice and the invite
 * card, through the screens, as logged-in user 10001 against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideRestCouponInviteTest {

    /**
     * Server record id used by setUp, restore and the checks; the invite test expects its base-36
     * form, upper-cased, as the invite code.
     */
    private static final int USER = 10001;
    private BackendServer server;
    /**
     * Taken before each test so the age and coins the app changes can be put back in restore.
     */
    private JsonObject savedUser;
    /**
     * Null until a test opens the app, which is why restore checks it before closing.
     */
    private AppHost app;
    private Context context;

    @Before
    public void setUp() {
        server = BackendServer.ensureStarted();
        // Every read and write of the store in this class holds its lock, so the copy is not taken
        // while a request changes the record.
        synchronized (server.store) {
            savedUser = UserEndpoints.user(server.store, USER).deepCopy();
        }
        context = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setUserID(USER);
        user.setName("Lily");
        user.setLogin(true);
        user.setIsRealLogin(1);
        // A saved user with login set and a real-login value of 1 is what the app reads as a
        // signed-in account.
        MXRDBManager.getInstance(context).saveUser(user);
        MethodUtil.getInstance().setFirstIn(context, false);
    }

    @After
    public void restore() {
        if (app != null) {
            app.close();
        }
        synchronized (server.store) {
            // The saved values are written back into the record that the store still holds.
            Accounts.restore(UserEndpoints.user(server.store, USER), savedUser);
        }
    }

    /** the guide's pages lead to the age page, which keeps the guide until an age is saved */
    @Test
    public void guideLeadsToTheAgeChoiceWhoseAgeIsSavedBeforeTheMainScreen() throws Exception {
        app = AppHost.open(new Intent(context, NavigationActivity.class));
        NavigationActivity guide = (NavigationActivity) app.current();
        final ViewPager pager = guide.findViewById(R.id.viewpager);
        // Steps the pager to pages 1, 2 and 3, idling the main looper after each move so the
        // page-change callbacks run before the next one.
        for (int page = 1; page <= 3; page++) {
            pager.setCurrentItem(page);
            shadowOf(getMainLooper()).idle();
        }
        // With no age chosen, the enter tap must only show the toast and leave the guide where it
        // is.
        guide.findViewById(R.id.enter_main).performClick();
        assertEquals(guide.getString(R.string.please_choose_age_toast), ShadowToast.getTextOfLatestToast());
        ListView ages = guide.findViewById(R.id.lv_grade);
        // The row view for position 7 comes straight from the adapter and takes the click; the age
        // label must then show age 7.
        ages.getAdapter().getView(7, null, ages).performClick();
        assertEquals("7岁", ((TextView) guide.findViewById(R.id.age_text)).getText().toString());
        guide.findViewById(R.id.enter_main).performClick();
        // With an age chosen, the same tap moves the pager on to page 4.
        await(() -> pager.getCurrentItem() == 4);
        // The age must reach the preferences, the local user and the server record, with the
        // upload_age flag left false.
        assertEquals("7", PreferenceKit.getString(context, "user_age", ""));
        assertEquals("7", MXRDBManager.getInstance(context).getLoginAge());
        assertFalse(PreferenceKit.getBoolean(context, "upload_age", false));
        synchronized (server.store) {
            assertEquals("7", UserEndpoints.user(server.store, USER).get("age").getAsString());
        }
        guide.findViewById(R.id.btn_enter_main).performClick();
        // The last page's button opens the main screen and finishes the guide.
        await(() -> app.current() instanceof MainManageActivity);
        assertTrue(guide.isFinishing());
    }

    /**
     * the main screen sets the rest alarm from the server's configuration; fired, it opens the
     * rest screen, whose counted coins are paid once for the rest
     */
    @Test
    public void restAlarmOpensTheRestScreenWhoseCoinsArePaidOnce() throws Exception {
        app = AppHost.launch();
        await(() -> app.current() instanceof MainManageActivity);
        // Alarms are read from Robolectric's shadow of the system AlarmManager, which records them
        // instead of scheduling them.
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        await(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // "rest_remind_time" is 30 minutes
        long inMinutes = (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60000;
        assertTrue("in " + inMinutes, inMinutes >= 29 && inMinutes <= 30);
        // Balance read from the server before the payout, for the sum checked below.
        int coinsBefore = coins();

        // Firing the alarm sends its pending intent, which must bring up the rest screen.
        alarms.fireAlarm(alarm);
        await(() -> app.current() instanceof DurationReminderActivity);
        final DurationReminderActivity rest = (DurationReminderActivity) app.current();
        final TextView counted = rest.findViewById(R.id.mxb_num);
        // The counted label starts at "0"; the screen gets up to 15 s to count some coins.
        AppHost.waitFor(() -> !"0".equals(counted.getText().toString()), 15000);
        endRest(rest);
        // The number on the label is what the server must add, so the payout is checked against
        // the server's balance.
        final int paid = Integer.parseInt(counted.getText().toString());
        AppHost.waitFor(() -> coins() == coinsBefore + paid, 10000);

        // the same rest asked again is not paid again
        endRest(rest);
        // A second claim for the same rest gets the failure toast, leaves the balance and the
        // label unchanged, and the screen finishes.
        await(() -> rest.getString(R.string.get_mxb_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(coinsBefore + paid, coins());
        assertEquals(String.valueOf(paid), counted.getText().toString());
        assertTrue(rest.isFinishing());
    }

    /** the checkout opens the coupon choice with the coupons that fit its order, and takes the one chosen */
    @Test
    public void checkoutOpensTheCouponChoiceAndShowsTheCouponChosen() throws Exception {
        // A price of 12 for 120 coins, passed under the key CoinPrice so the checkout shows it.
        CoinPrice price = new CoinPrice();
        price.setCoinPrice(12);
        price.setOriginalCoinNum(120);
        app = AppHost.open(new Intent(context, SelectRechargeActivity.class).putExtra("CoinPrice", price));
        SelectRechargeActivity checkout = (SelectRechargeActivity) app.current();
        // With no coupon chosen, the amount is the full price.
        assertEquals("¥12", text(checkout.findViewById(R.id.pay_amount)));
        checkout.findViewById(R.id.pay_coupon).performClick();
        await(() -> app.current() instanceof SelectCouponActivity);
        SelectCouponActivity choice = (SelectCouponActivity) app.current();
        Intent asked = choice.getIntent();
        final RecyclerView list = choice.findViewById(R.id.rvCoupon);
        // a recharge of 12 yuan: the 5-off-10 and any-order coupons, not the 100 one, the VIP one or the used one
        await(() -> list.getAdapter().getItemCount() == 2 + 2 && list.getChildCount() >= 3);
        String shown = texts(list);
        assertTrue(shown, shown.contains("Recharge: 5 off 10") && shown.contains("3 off any order"));
        assertFalse(shown, shown.contains("20 off 100") || shown.contains("VIP") || shown.contains("6 off"));

        ((View) byText(list, "Recharge: 5 off 10").getParent()).performClick();
        assertTrue(choice.isFinishing());
        // Result code 1 is checked here, and Robolectric does not hand results back by itself, so
        // receiveResult passes the picker's intent to the checkout along with the request intent.
        assertEquals(1, shadowOf(choice).getResultCode());
        shadowOf(checkout).receiveResult(asked, 1, shadowOf(choice).getResultIntent());
        // 12 less the coupon's 5 leaves 7.
        assertEquals("¥7", text(checkout.findViewById(R.id.pay_amount)));
        assertEquals(checkout.getString(R.string.select_recharge_coupon, "Recharge: 5 off 10", 5),
                text(checkout.findViewById(R.id.pay_coupon)));

        // opened again, it is left with the back key without a tap
        checkout.findViewById(R.id.pay_coupon).performClick();
        // The second picker is a new activity, so it must not be the one that already finished.
        await(() -> app.current() instanceof SelectCouponActivity && app.current() != choice);
        Activity again = app.current();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    /** the invite card shows the user's name and invite code, and shares its picture through the share stand-in */
    @Test
    public void inviteCardShowsTheUsersInviteCode() throws Exception {
        // The code is fetched in the background and kept in RefreshInviteManager's preferences;
        // the test waits up to 10 s for the key.
        new RefreshInviteManager(context).refresh();
        AppHost.waitFor(() -> context.getSharedPreferences(RefreshInviteManager.PREFS, Context.MODE_PRIVATE)
                .contains(RefreshInviteManager.KEY_CODE), 10000);
        String code = context.getSharedPreferences(RefreshInviteManager.PREFS, Context.MODE_PRIVATE)
                .getString(RefreshInviteManager.KEY_CODE, "");
        // 10001 in base 36 is 7, 25, 29, that is "7PT" (7·1296 + 25·36 + 29).
        assertEquals(Integer.toString(USER, 36).toUpperCase(), code);
        app = AppHost.open(new Intent(context, ShareAppInviteActivity.class)
                .putExtra("words", "Invite code " + code)
                .putExtra("shareUrl", "http://invite.example/?code=" + code)
                .putExtra("coinType", "coins")
                .putExtra("coinNum", "50")
                .putExtra("explain", "for each friend who joins"));
        ShareAppInviteActivity card = (ShareAppInviteActivity) app.current();
        assertEquals("Invite code " + code, text(card.findViewById(R.id.tv_words)));
        assertEquals("Lily", text(card.findViewById(R.id.tv_name)));
        assertEquals("50", text(card.findViewById(R.id.tv_coin_num)));

        // The share tap must start a chooser titled with the platform's NAME whose inner intent
        // carries the card picture as a stream; the file must not be empty.
        card.findViewById(R.id.iv_share_wechat).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Wechat.NAME, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    /** taps the rest screen's coin button and ends the rest in the dialog that asks */
    private static void endRest(DurationReminderActivity rest) {
        rest.findViewById(R.id.lock_image).performClick();
        // getLatestDialog gives the confirmation the click has just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs what the button click posted, before the caller reads the label or the
        // balance.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Balance from the server record, read under the store's lock.
     */
    private int coins() {
        synchronized (server.store) {
            return UserEndpoints.user(server.store, USER).get("coins").getAsInt();
        }
    }

    /**
     * app.run is given 10000 for both of its limits; on a timeout the message names the screen on
     * top.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        assertTrue("timed out on " + app.current().getClass().getSimpleName(), app.run(done, 10000, 10000));
    }

    /**
     * The cast is unchecked: a view that is not a TextView throws ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
