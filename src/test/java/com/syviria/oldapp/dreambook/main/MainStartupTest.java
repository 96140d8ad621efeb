/*
 * Starts the main screen against the running BackendServer after editing the server's main and
 * user data. It then checks the version dialog, the shelf, the new-account book gift and the
 * invite reward. setUp snapshots user 10002 and the main data and logs that user in. restore()
 * writes both back after each test, since every edit goes straight into the shared store. Server
 * records are found by the user() and bookNamed() scans, and the gift dialog by gift(). The invite
 * check runs through InviteUtil, with a DialogOrderManager callback that checkInvite sets and
 * clears around each call.
 */
package com.syviria.oldapp.dreambook.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.ScanActivity;
import com.syviria.oldapp.dreambook.manager.DialogOrderManager;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.InviteState;
import com.syviria.oldapp.dreambook.start.Accounts;
import com.syviria.oldapp.dreambook.start.AppHost;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.InviteUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.view.dialog.VersionUpdateDialog;
import com.syviria.oldapp.dreambook.view.dialog.GiveBooksDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static com.syviria.oldapp.dreambook.start.Accounts.shelfItems;
import static com.syviria.oldapp.dreambook.start.Accounts.login;
import static com.syviria.oldapp.dreambook.start.Accounts.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's start-up rules, through the app's requests and screens against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainStartupTest {

    /**
     * Added to user 10002's collected books, so start-up must bring it into the device database.
     */
    private static final String BEAR = "B0000000000000000000000000000003";
    private BackendServer server;
    /** user 10002 and main.json as they were: the server is shared by all tests */
    private JsonObject savedUser;
    private JsonObject savedMain;

    @Before
    public void setUp() {
        server = BackendServer.ensureStarted();
        // Deep copies taken before login. restore() writes back these values, which the tests then
        // change in place.
        savedUser = user(10002).deepCopy();
        savedMain = server.store.data("main").deepCopy();
        login(10002);
    }

    @After
    public void restore() {
        Accounts.restore(user(10002), savedUser);
        Accounts.restore(server.store.data("main"), savedMain);
    }

    /** the app started: the main screen offers the newer version and puts the user's collected books on the shelf */
    @Test
    public void theMainScreenOffersANewerVersionAndShelvesTheCollectedBooks() throws Exception {
        // The server announces version 1.10.0, which the test expects the app to offer in a
        // VersionUpdateDialog.
        server.store.data("main").getAsJsonObject("app").addProperty("version", "1.10.0");
        // Replaces the collected list with a new array holding only BEAR.
        user(10002).add("collect", new JsonArray());
        user(10002).getAsJsonArray("collect").add(BEAR);
        Context context = RuntimeEnvironment.getApplication();
        MethodUtil.getInstance().setFirstIn(context, false);
        AppHost app = AppHost.launch();
        try {
            // Searches every dialog shown so far for a VersionUpdateDialog that is still showing.
            assertTrue("the version dialog shows", app.run(() -> ShadowDialog.getShownDialogs().stream()
                    .anyMatch(dialog -> dialog instanceof VersionUpdateDialog && dialog.isShowing()), 30000, 30000));
            // The collected book appears in the database under its GUID, carrying its catalogue
            // name.
            AppHost.waitFor(() -> MXRDBManager.getInstance(context).getBook(BEAR) != null, 15000);
            assertEquals("The Bear Who Could Not Sleep", MXRDBManager.getInstance(context).getBook(BEAR).getBookName());
        } finally {
            app.close();
        }
    }

    @Test
    public void aNewAccountsGiftHoldsOnlyFreeBooksAndReachesTheShelf() throws Exception {
        // a new phone account: no age yet ("-1"), on the server and on the device
        int userId = newUser(0, 0);
        user(userId).addProperty("age", "-1");
        login(userId);
        Context context = RuntimeEnvironment.getApplication();
        MXRDBManager.getInstance(context).updateUserAge("-1");
        MethodUtil.getInstance().setFirstIn(context, false);
        AppHost app = AppHost.open(new Intent(context, MainManageActivity.class));
        try {
            // The gift dialog may come only after the start-up requests, so the app keeps running
            // until gift() finds it.
            assertTrue(app.run(() -> gift(app) != null, 10000, 20000));
            ViewGroup list = gift(app).findViewById(R.id.ll_give_books);
            List<String> guids = new ArrayList<>();
            // Each row's text is a book name, looked up in the catalogue. Every given book must
            // have unlock type 0 and price 0, and there must be exactly three.
            for (int i = 0; i < list.getChildCount(); i++) {
                JsonObject book = bookNamed(((TextView) list.getChildAt(i)).getText().toString());
                assertEquals(0, book.get("bookUnlockType").getAsInt());
                assertEquals(0, book.get("bookPrice").getAsInt());
                guids.add(book.get("bookGUID").getAsString());
            }
            assertEquals(3, guids.size());

            // received: the main screen turns to the shelf, where the books download
            gift(app).findViewById(R.id.btn_receive_books).performClick();
            View shelf = app.current().findViewById(R.id.content);
            // Every gifted book must be stored at load state 3 and appear on the shelf under its
            // name, searched in the content view.
            assertTrue(app.run(() -> guids.stream().allMatch(guid -> {
                Book stored = MXRDBManager.getInstance(context).getBook(guid);
                return stored != null && stored.getLoadState() == 3
                        && !shelfItems(shelf, stored.getBookName(), new ArrayList<>()).isEmpty();
            }), 15000, 30000));
        } finally {
            app.close();
        }
        // recorded: given once
        assertTrue(server.store.data("main").getAsJsonArray("gaveBooksTo").contains(new JsonPrimitive("user:" + userId)));
    }

    /**
     * Returns the first GiveBooksDialog among the host's dialogs, or null while none is shown.
     */
    private static Dialog gift(AppHost app) {
        for (Dialog dialog : app.dialogs()) {
            if (dialog instanceof GiveBooksDialog) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Matches catalogue books by exact name. A missing name fails the test.
     */
    private JsonObject bookNamed(String name) {
        for (com.google.gson.JsonElement book : server.store.data("books").getAsJsonArray("books")) {
            if (book.getAsJsonObject().get("bookName").getAsString().equals(name)) {
                return book.getAsJsonObject();
            }
        }
        throw new AssertionError("no book " + name);
    }

    @Test
    public void inviteCheckPaysEachInvitedFriendOnce() throws Exception {
        // User 10002 gets one invited friend, 10001, with inviteRewarded 0, so the first check has
        // one reward to pay.
        JsonObject user = user(10002);
        JsonArray invited = new JsonArray();
        invited.add(10001);
        user.add("invitedUsers", invited);
        user.addProperty("inviteRewarded", 0);
        int coins = user.get("coins").getAsInt();
        // A ScanActivity hosts InviteUtil.
        Activity screen = Robolectric.setupActivity(ScanActivity.class);
        InviteUtil inviteUtil = new InviteUtil(screen);

        // First check: success with 50 coins, and the server balance rises by exactly 50.
        List<Object> answers = checkInvite(inviteUtil);
        assertEquals("success", answers.get(0));
        assertEquals(50, ((InviteState) answers.get(1)).getCoinNum());
        assertEquals(coins + 50, user.get("coins").getAsInt());

        // A second check on the same state reports not successful and leaves the balance
        // unchanged, so each friend pays once.
        answers = checkInvite(inviteUtil);
        assertEquals("not", answers.get(0));
        assertEquals(coins + 50, user.get("coins").getAsInt());
    }

    /**
     * Installs a listener that records the outcome and the state, runs the check and waits for any
     * answer. It returns the two-item list: the outcome word, then the InviteState.
     */
    private List<Object> checkInvite(InviteUtil inviteUtil) throws Exception {
        final List<Object> answers = new ArrayList<>();
        DialogOrderManager.getInstance().setIInvite(new DialogOrderManager.IInvite() {
            @Override
            public void inviteSuccess(InviteState inviteState) {
                answers.add("success");
                answers.add(inviteState);
            }

            @Override
            public void inviteNotSuccess(InviteState inviteState) {
                answers.add("not");
                answers.add(inviteState);
            }
        });
        inviteUtil.inviteCheckMoney();
        AppHost.waitFor(() -> !answers.isEmpty(), 10000);
        // Clearing the listener stops a later callback from adding to this call's list.
        DialogOrderManager.getInstance().setIInvite(null);
        return answers;
    }

    /**
     * Scans the users array by id and returns the live object, so edits go straight into the
     * store. An unknown id fails the test.
     */
    private JsonObject user(int userId) {
        for (com.google.gson.JsonElement user : server.store.data("users").getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("userId").getAsInt() == userId) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + userId);
    }

    /**
     * Asserts ErrCode 0 in the header, then decrypts and parses the Body.
     */
    private static JSONObject body(JSONObject response) throws Exception {
        assertEquals(0, response.getJSONObject("Header").getInt("ErrCode"));
        return new JSONObject(Cryption.decryption(response.getString("Body")));
    }

    /**
     * Sends a GET and returns the first answer. An error is turned into an empty JSONObject, so
     * the wait ends either way.
     */
    private static JSONObject get(String url) throws Exception {
        final List<JSONObject> out = new ArrayList<>();
        VolleyManager.getInstance().addRequest(new MxrRequest(Request.Method.GET, url, null,
                response -> out.add(response), error -> out.add(new JSONObject())));
        AppHost.waitFor(() -> !out.isEmpty(), 10000);
        return out.get(0);
    }
}
