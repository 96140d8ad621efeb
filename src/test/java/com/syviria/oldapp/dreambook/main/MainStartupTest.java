package com.syviria.oldapp.dreambook.main;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syviria.oldapp.dreambook.activity.ScanActivity;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.DialogOrderManager;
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

import org.json.JSONArray;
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

import static com.syviria.oldapp.dreambook.start.Accounts.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main screen's start-up rules, through the app's requests against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainStartupTest {

    private static final String BEAR = "B0000000000000000000000000000003";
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
        Accounts.restore(user(10002), savedUser);
        Accounts.restore(server.store.data("main"), savedMain);
    }

    /** the app started: the main screen offers the newer version and puts the user's collected books on the shelf */
    @Test
    public void theMainScreenOffersANewerVersionAndShelvesTheCollectedBooks() throws Exception {
        server.store.data("main").getAsJsonObject("app").addProperty("version", "1.10.0");
        user(10002).add("collect", new JsonArray());
        user(10002).getAsJsonArray("collect").add(BEAR);
        Context context = RuntimeEnvironment.getApplication();
        MethodUtil.getInstance().setFirstIn(context, false);
        AppHost app = AppHost.launch();
        try {
            assertTrue("the version dialog shows", app.run(() -> ShadowDialog.getShownDialogs().stream()
                    .anyMatch(dialog -> dialog instanceof VersionUpdateDialog && dialog.isShowing()), 30000, 30000));
            AppHost.waitFor(() -> MXRDBManager.getInstance(context).getBook(BEAR) != null, 15000);
            assertEquals("The Bear Who Could Not Sleep", MXRDBManager.getInstance(context).getBook(BEAR).getBookName());
        } finally {
            app.close();
        }
    }

    @Test
    public void booksAreGivenByAgeAndOnlyOnce() throws Exception {
        JSONArray young = body(get(URLS.GIVE_BOOKS_URL + "?age=4")).getJSONArray("list");
        assertEquals(3, young.length());
        assertEquals("B0000000000000000000000000000005", young.getJSONObject(2).getString("bookGuid"));
        JSONArray older = body(get(URLS.GIVE_BOOKS_URL + "?age=8")).getJSONArray("list");
        assertEquals("B0000000000000000000000000000003", older.getJSONObject(1).getString("bookGuid"));

        assertEquals(0, get(URLS.RECORD_GIVE_BOOKS_URL).getJSONObject("Header").getInt("ErrCode"));
        assertTrue(get(URLS.GIVE_BOOKS_URL + "?age=4").getJSONObject("Header").getInt("ErrCode") != 0);
    }

    @Test
    public void inviteCheckPaysEachInvitedFriendOnce() throws Exception {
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

    private static JSONObject body(JSONObject response) throws Exception {
        assertEquals(0, response.getJSONObject("Header").getInt("ErrCode"));
        return new JSONObject(Cryption.decryption(response.getString("Body")));
    }

    private static JSONObject get(String url) throws Exception {
        final List<JSONObject> out = new ArrayList<>();
        VolleyManager.getInstance().addRequest(new MxrRequest(Request.Method.GET, url, null,
                response -> out.add(response), error -> out.add(new JSONObject())));
        AppHost.waitFor(() -> !out.isEmpty(), 10000);
        return out.get(0);
    }
}
