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
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.DialogOrderManager;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.InviteState;
import com.syviria.oldapp.dreambook.start.AppHost;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.InviteUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.view.dialog.GiveBooksDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kobjects.base64.Base64;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static com.syviria.oldapp.dreambook.reader.ReaderTest.shelfItems;
import static com.syviria.oldapp.dreambook.start.Accounts.login;
import static com.syviria.oldapp.dreambook.start.Accounts.newUser;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's start-up rules, through the app's requests and screens against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainStartupTest {

    private BackendServer server;
    /** user 10002 and main.json as they were: the server is shared by all tests */
    private JsonObject savedUser;
    private JsonObject savedMain;

    @Before
    public void setUp() {
        server = BackendServer.ensureStarted();
        savedUser = user(10002).deepCopy();
        savedMain = server.store.data("main").deepCopy();
        login(10002);
    }

    @After
    public void restore() {
        restore(user(10002), savedUser);
        restore(server.store.data("main"), savedMain);
    }

    private static void restore(JsonObject target, JsonObject saved) {
        for (String key : new ArrayList<>(target.keySet())) {
            target.remove(key);
        }
        for (String key : saved.keySet()) {
            target.add(key, saved.get(key));
        }
    }

    @Test
    public void versionCheckOffersOnlyANewerVersion() throws Exception {
        JsonObject app = server.store.data("main").getAsJsonObject("app");
        String url = URLS.BASIC_URL + "/core/app/version/check";
        app.addProperty("version", "1.10.0");
        JSONObject newer = body(get(url));
        assertEquals("1.10.0", newer.getString("version"));
        assertFalse(newer.getString("path").isEmpty());
        assertFalse(newer.getBoolean("isForce"));
        // the app is 1.0.2: the same version or an older one offers nothing
        for (String version : new String[]{"1.0.2", "1.0.1", "0.9"}) {
            app.addProperty("version", version);
            JSONObject same = body(get(url));
            assertEquals("1.0.2", same.getString("version"));
            assertEquals("", same.getString("path"));
        }
    }

    @Test
    public void collectListHoldsTheUsersCollectedBooks() throws Exception {
        user(10002).add("collect", new JsonArray());
        user(10002).getAsJsonArray("collect").add("B0000000000000000000000000000003");
        JSONArray books = new JSONArray(Cryption.decryption(get(collectUrl(10002)).getString("Body")));
        assertEquals(1, books.length());
        assertEquals("B0000000000000000000000000000003", books.getJSONObject(0).getString("bookGUID"));
        assertEquals("The Bear Who Could Not Sleep", books.getJSONObject(0).getString("bookName"));
        assertTrue(books.getJSONObject(0).has("bookSize"));

        user(10002).add("collect", new JsonArray());
        assertEquals(0, new JSONArray(Cryption.decryption(get(collectUrl(10002)).getString("Body"))).length());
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
            assertTrue(app.run(() -> gift(app) != null, 10000, 20000));
            ViewGroup list = gift(app).findViewById(R.id.ll_give_books);
            List<String> guids = new ArrayList<>();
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

    private static Dialog gift(AppHost app) {
        for (Dialog dialog : app.dialogs()) {
            if (dialog instanceof GiveBooksDialog) {
                return dialog;
            }
        }
        return null;
    }

    private JsonObject bookNamed(String name) {
        for (com.google.gson.JsonElement book : server.store.data("books").getAsJsonArray("books")) {
            if (book.getAsJsonObject().get("bookName").getAsString().equals(name)) {
                return book.getAsJsonObject();
            }
        }
        throw new AssertionError("no book " + name);
    }

    @Test
    public void inviteCheckPaysEachInvitedFriendOnce() {
        JsonObject user = user(10002);
        JsonArray invited = new JsonArray();
        invited.add(10001);
        user.add("invitedUsers", invited);
        user.addProperty("inviteRewarded", 0);
        int coins = user.get("coins").getAsInt();
        Activity screen = Robolectric.setupActivity(ScanActivity.class);
        InviteUtil inviteUtil = new InviteUtil(screen);

        List<Object> answers = checkInvite(inviteUtil);
        assertEquals("success", answers.get(0));
        assertEquals(50, ((InviteState) answers.get(1)).getCoinNum());
        assertEquals(coins + 50, user.get("coins").getAsInt());

        answers = checkInvite(inviteUtil);
        assertEquals("not", answers.get(0));
        assertEquals(coins + 50, user.get("coins").getAsInt());
    }

    private List<Object> checkInvite(InviteUtil inviteUtil) {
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
        waitFor(answers);
        DialogOrderManager.getInstance().setIInvite(null);
        return answers;
    }

    private JsonObject user(int userId) {
        for (com.google.gson.JsonElement user : server.store.data("users").getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("userId").getAsInt() == userId) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + userId);
    }

    private static String collectUrl(int userId) {
        return String.format(URLS.COLLECT_LIST, Base64.encode(Cryption.encryption(String.valueOf(userId), true)),
                Base64.encode(Cryption.encryption("device", true)));
    }

    private static JSONObject body(JSONObject response) throws Exception {
        assertEquals(0, response.getJSONObject("Header").getInt("ErrCode"));
        return new JSONObject(Cryption.decryption(response.getString("Body")));
    }

    private static JSONObject get(String url) {
        final List<JSONObject> out = new ArrayList<>();
        VolleyManager.getInstance().addRequest(new MxrRequest(Request.Method.GET, url, null,
                response -> out.add(response), error -> out.add(new JSONObject())));
        waitFor(out);
        return out.get(0);
    }

    private static void waitFor(List<?> answers) {
        long end = System.currentTimeMillis() + 10000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertFalse("no answer", answers.isEmpty());
    }
}
