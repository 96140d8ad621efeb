/*
 * Robolectric tests that start the app from its launch screen through AppHost and wait in real
 * time for the splash to hand over. They then drive the phone-code login, a Weibo login, the
 * splash ad's timing, the back key on the splash and a link that opens a book. setUp deep-copies
 * the backend's users data before launching, and restore closes the app and gives that copy to
 * Accounts.restore, so accounts and codes made by one test are rolled back. await wraps
 * AppHost.run with MAX_MS as both limits and names the current screen when it times out. The
 * backend's data is always read or changed while holding the store's monitor.
 */
package com.syviria.oldapp.dreambook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syviria.oldapp.dreambook.activity.AvatarNickNameActivity;
import com.syviria.oldapp.dreambook.activity.LaunchActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.UserEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The start and the login from the launcher, against the backend stand-in: a first start lands on
 * the login screen and a logged-in user's start on the main screen's bookstore; a phone and the
 * code that the server sent log in, a wrong code is refused; a new Weibo account is named and
 * logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    /** the splash waits some seconds of real time before it hands over */
    private static final long MAX_MS = 20000;

    /**
     * The shared backend, a copy of its users data taken before each test, and the running app,
     * which several tests close and relaunch.
     */
    private BackendServer server;
    private JsonObject savedUsers;
    private AppHost app;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.ensureStarted();
        synchronized (server.store) {
            // Gson's deepCopy makes the snapshot independent of later changes to the live users
            // data.
            savedUsers = server.store.data("users").deepCopy();
        }
        app = AppHost.launch();
    }

    @After
    public void restore() {
        if (app != null) {
            app.close();
        }
        synchronized (server.store) {
            Accounts.restore(server.store.data("users"), savedUsers);
        }
    }

    @Test
    public void aFirstStartLandsOnTheLoginAndALoggedInUsersStartOnTheBookstore() throws Exception {
        // With no logged-in user stored, the splash hands over to the phone login screen.
        await(() -> app.current() instanceof MobileQuickLoginActivity);

        // the user 10002 logged in before, and the main screen was shown once; the app starts again
        app.close();
        User user = new User();
        user.setUserID(10002);
        user.setLogin(true);
        user.setIsRealLogin(1);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        MethodUtil.getInstance().setFirstIn(RuntimeEnvironment.getApplication(), false);
        app = AppHost.launch();
        await(() -> app.current() instanceof MainManageActivity);
        // The bookstore is found by its fragment tag and must be the visible page of the main
        // screen.
        Fragment bookstore = ((AppCompatActivity) app.current()).getSupportFragmentManager()
                .findFragmentByTag("BookCityFragment");
        assertNotNull(bookstore);
        assertEquals("BookCityFragment", bookstore.getClass().getSimpleName());
        assertTrue(bookstore.isVisible());
    }

    @Test
    public void thePhonesSentCodeLogsInAndAWrongOneIsRefused() throws Exception {
        String phone = "13912340011";
        await(() -> app.current() instanceof MobileQuickLoginActivity);
        MobileQuickLoginActivity login = (MobileQuickLoginActivity) app.current();
        ((EditText) login.findViewById(R.id.edittext_quick_login_phone_number)).setText(phone);
        // Asks the backend for a code; the backend records it under the phone in its smsCodes
        // object.
        login.findViewById(R.id.button_get_varification).performClick();
        await(() -> sentCode(phone) != null);
        // Once the code is sent, the button shows a countdown: some text followed by a number of
        // seconds in parentheses.
        await(() -> ((TextView) login.findViewById(R.id.button_get_varification)).getText().toString().matches("已发送\\(\\d+s\\)"));
        JsonElement sent = sentCode(phone);

        // Picks a six-digit code that surely differs from the one sent: "111111" if the sent code
        // is "000000", otherwise "000000".
        String wrong = sent.getAsString().equals("000000") ? "111111" : "000000";
        EditText code = login.findViewById(R.id.edittext_quick_login_varification_code);
        code.setText(wrong);
        login.findViewById(R.id.relativelayout_quick_login).performClick();
        // refused with the error dialog; the code sent stays the one to give
        await(() -> shows(login.getString(R.string.identifying_code_error)));
        // The very same JsonElement is still stored, so the refusal neither replaced nor reissued
        // the code.
        assertSame(sent, sentCode(phone));
        // A login user id of 0 means no user is logged in locally.
        assertEquals(0, MXRDBManager.getInstance(login).getLoginUserID());
        assertTrue(app.current() == login && !login.isFinishing());
        // Dismissing the error dialog lets the final check see that no new error appears after the
        // right code.
        ShadowDialog.getLatestDialog().dismiss();

        code.setText(sentCode(phone).getAsString());
        login.findViewById(R.id.relativelayout_quick_login).performClick();
        await(() -> app.current() instanceof MainManageActivity);
        // The login screen finishes once the main screen takes over.
        assertTrue(login.isFinishing());
        int userId = MXRDBManager.getInstance(login).getLoginUserID();
        synchronized (server.store) {
            assertEquals(phone, UserEndpoints.user(server.store, userId).get("phone").getAsString());
        }
        assertTrue(MethodUtil.getInstance().isUserLogin(login));
        assertFalse(shows(login.getString(R.string.identifying_code_error)));
    }

    @Test
    public void afterAPhoneLoginTheUsersCollectedBookIsOnTheShelfAndTheGuestsRestCoinsArePaid() throws Exception {
        String phone = "13912340012";
        // A backend account with no coins whose collection holds the Counting Stars book, reached
        // by its phone number.
        int userId = Accounts.newUser(0, 0);
        synchronized (server.store) {
            JsonObject account = UserEndpoints.user(server.store, userId);
            account.addProperty("phone", phone);
            account.getAsJsonArray("collect").add("B0000000000000000000000000000002");
        }
        await(() -> app.current() instanceof MobileQuickLoginActivity);
        MobileQuickLoginActivity login = (MobileQuickLoginActivity) app.current();
        // the rest screen kept the coins that the guest rested for 30 s
        PreferenceKit.putInt(login, "rest_count", 2);
        PreferenceKit.putString(login, "rest_time", "30");
        ((EditText) login.findViewById(R.id.edittext_quick_login_phone_number)).setText(phone);
        login.findViewById(R.id.button_get_varification).performClick();
        await(() -> sentCode(phone) != null);
        ((EditText) login.findViewById(R.id.edittext_quick_login_varification_code)).setText(sentCode(phone).getAsString());
        login.findViewById(R.id.relativelayout_quick_login).performClick();
        await(() -> app.current() instanceof MainManageActivity);

        AppCompatActivity main = (AppCompatActivity) app.current();
        // Lets 300 ms of real time pass so the tab accepts the shelf tap.
        app.run(() -> false, 300, 300); // the tabs ignore taps closer than 200 ms
        main.findViewById(R.id.linear_bookshelf).performClick();
        await(() -> {
            Fragment shelf = main.getSupportFragmentManager().findFragmentByTag("ShelfPageFragment");
            // The shelf fragment must list the book that the account had collected on the server.
            return shelf != null && AppHost.byText(shelf.getView(), "Counting Stars") != null;
        });
        await(() -> {
            synchronized (server.store) {
                return UserEndpoints.user(server.store, userId).get("coins").getAsInt() == 2;
            }
        });
    }

    @Test
    public void aNewWeiboAccountsFirstLoginEndsOnTheMainScreenWithTheUserStored() throws Exception {
        await(() -> app.current() instanceof MobileQuickLoginActivity);
        MobileQuickLoginActivity login = (MobileQuickLoginActivity) app.current();
        // The Weibo button starts a third-party login that the backend answers with an unknown
        // account.
        login.findViewById(R.id.iv_login_sina_weibo).performClick();
        // the backend does not know the account: the new user names it
        await(() -> app.current() instanceof AvatarNickNameActivity);
        AvatarNickNameActivity naming = (AvatarNickNameActivity) app.current();
        ((EditText) naming.findViewById(R.id.et_nickname)).setText("Kite");
        naming.findViewById(R.id.btn_nickname_ok).performClick();

        await(() -> app.current() instanceof MainManageActivity);
        // Both the naming screen and the login screen are destroyed once the main screen shows.
        assertTrue(naming.isDestroyed() && login.isDestroyed());
        User user = MXRDBManager.getInstance(login).getUserIfExist();
        assertEquals("Kite", user.getName());
        assertTrue(MethodUtil.getInstance().isUserLogin(login));
        synchronized (server.store) {
            JsonObject account = UserEndpoints.user(server.store, user.getUserID());
            assertEquals("Kite", account.get("nickName").getAsString());
            // The new account's first third-party record has the source "WB".
            assertEquals("WB", account.getAsJsonArray("tpos").get(0).getAsJsonObject().get("source").getAsString());
        }
    }

    @Test
    public void aSplashAdOfNoSecondsStillHandsOver() throws Exception {
        // the server shows its splash ad for no seconds
        app.close();
        JsonObject ad;
        synchronized (server.store) {
            // Sets the first launch ad's display time to 0 seconds before relaunching, so the
            // handover must not depend on a countdown.
            ad = server.store.data("start").getAsJsonArray("launchAds").get(0).getAsJsonObject();
            ad.addProperty("showSeconds", 0);
        }
        try {
            app = AppHost.launch();
            await(() -> app.current() instanceof MobileQuickLoginActivity);
        } finally {
            synchronized (server.store) {
                // Sets the value back to 3 in a finally block, so later tests see 3 seconds
                // whether or not this one passes.
                ad.addProperty("showSeconds", 3);
            }
        }
    }

    @Test
    public void theSplashLeftWithTheBackKeyStopsItsTimer() throws Exception {
        // The launch screen is current right after launch; the test holds on to it so it can be
        // inspected after it is destroyed.
        Activity splash = app.current();
        app.run(() -> false, 1000, 1000);
        app.back();
        await(splash::isDestroyed);
        app.run(() -> false, 5000, 5000); // past the timer's first tick
        // Reads the splash's private count field by reflection; it must stay 0 once the screen has
        // been left.
        assertEquals(0, (int) ReflectionHelpers.getField(splash, "count")); // its timer ticked no more
    }

    @Test
    public void aTeachersBookLinkOpensOneMainScreenWithTheBook() throws Exception {
        // a teacher's link opens a book in the app
        app.close();
        String guid = "B0000000000000000000000000000002";
        Context context = RuntimeEnvironment.getApplication();
        // A view intent with the app's scheme and the book's GUID as a query parameter, aimed at
        // the launch screen and flagged as a teacher's link.
        app = AppHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse("dreambook://book?GUID=" + guid))
                .setClass(context, LaunchActivity.class).putExtra("EcunTecherOpen", true));
        // The link has been handled once the linked book is saved in the local database.
        await(() -> MXRDBManager.getInstance(context).getBook(guid) != null);
        app.run(() -> false, 3000, 10000); // the screens settle
        // Exactly one main screen must be among the open screens, not one per handover.
        assertEquals(1, app.screens().stream().filter(screen -> screen instanceof MainManageActivity).count());
    }

    /** the code that the backend sent to the phone, as its store keeps it */
    private JsonElement sentCode(String phone) {
        synchronized (server.store) {
            // The smsCodes object is absent until a code has been sent, and Gson's get returns
            // null for a phone with no code.
            JsonObject codes = server.store.data("users").getAsJsonObject("smsCodes");
            return codes == null ? null : codes.get(phone);
        }
    }

    /** the latest dialog shows this text */
    private static boolean shows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Searches the whole window of the latest dialog, so the text matches whichever TextView
        // shows it.
        return dialog != null && dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text);
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares against any CharSequence, including the spanned text a TextView
        // may hold.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first search through the children; it stops at the first match.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Uses MAX_MS for both limits because the splash waits real seconds before it hands over.
        assertTrue("timed out on " + app.current().getClass().getSimpleName(), app.run(done, MAX_MS, MAX_MS));
    }
}
