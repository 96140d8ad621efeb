package com.syviria.oldapp.dreambook.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.squareup.otto.Subscribe;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.BookUnlockManager;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.model.BookComment;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookInfo;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.view.dialog.EditCommentFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import backend.UserEndpoints;
import com.syviria.oldapp.dreambook.start.AppHost;

import static com.syviria.oldapp.dreambook.start.Accounts.download;
import static com.syviria.oldapp.dreambook.start.Accounts.login;
import static com.syviria.oldapp.dreambook.start.Accounts.newUser;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A book's download and unlock, and the comments (writing, likes), through the app's own
 * classes against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadUnlockCommentTest {

    private static final String FREE_BOOK = "B0000000000000000000000000000001";
    /** 30 coins */
    private static final String COIN_BOOK = "B0000000000000000000000000000003";
    /** 20 coins */
    private static final String SECOND_COIN_BOOK = "B0000000000000000000000000000005";

    private BackendServer server;
    private Context context;

    @Before
    public void setUp() {
        server = BackendServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aFreeBookDownloadsIntoTheBookFolderAndIsDownloadedInTheDatabase() throws Exception {
        login(newUser(0, 0));
        download(FREE_BOOK);
        Book stored = MXRDBManager.getInstance(context).getBook(FREE_BOOK);
        assertEquals(100f, stored.getDownloadPercent(), 0f);
        String folder = ARUtil.getInstance().getBookAbsolutePath(FREE_BOOK);
        assertTrue(new File(folder, "others/config.xml").isFile());
        for (String page : new String[]{"P01", "P02", "P03", "P04"}) {
            assertTrue(page, new File(folder, "markers/" + page + ".png").length() > 0);
        }
    }

    @Test
    public void aPricedBookIsBoughtWhenTheBalanceAllowsAndRefusedWhenTooLow() throws Exception {
        int userId = newUser(40, 0);
        login(userId);
        Activity activity = Robolectric.setupActivity(Activity.class);

        assertEquals("bought", buy(activity, COIN_BOOK));
        assertEquals(10, coins(userId));
        assertTrue(DBActivationManager.getInstance().isBookActivated(context, COIN_BOOK));

        assertEquals("failed", buy(activity, SECOND_COIN_BOOK));
        assertEquals(10, coins(userId));
        assertFalse(DBActivationManager.getInstance().isBookActivated(context, SECOND_COIN_BOOK));
    }

    @Test
    public void aLikeCountsOncePerUser() throws Exception {
        login(newUser(0, 0));
        int before = praisedNum(1);
        assertEquals(0, send(URLS.PRAISE_BOOK_COMMENT, 1).getJSONObject("Header").getInt("ErrCode"));
        send(URLS.PRAISE_BOOK_COMMENT, 1);
        assertEquals(before + 1, praisedNum(1));

        send(URLS.CANCEL_PRAISE_BOOK_COMMENT, 1);
        assertEquals(before, praisedNum(1));
    }

    @Test
    public void aWrittenCommentIsStoredAndListedFirst() throws Exception {
        login(newUser(0, 0));
        final BookComment[] posted = new BookComment[1];
        Object subscriber = new Object() {
            @Subscribe
            public void take(BookComment comment) {
                posted[0] = comment;
            }
        };
        OttoBus.getInstance().register(subscriber);
        try {
            FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
            EditCommentFragment fragment = EditCommentFragment.newInstance();
            Bundle args = new Bundle();
            args.putString("guid", COIN_BOOK);
            args.putInt("commentType", 3);
            args.putString("fromwhere", "BookDetailActivity");
            fragment.setArguments(args);
            fragment.show(activity.getSupportFragmentManager(), "editComment");
            shadowOf(getMainLooper()).idle();
            View view = fragment.getView();
            ((RatingBar) view.findViewById(R.id.rb_comment_star)).setRating(4f);
            ((EditText) view.findViewById(R.id.et_comment)).setText("A calm story for the night.");
            view.findViewById(R.id.btn_comment_send).performClick();
            AppHost.waitFor(() -> posted[0] != null, 15000);
        } finally {
            OttoBus.getInstance().unregister(subscriber);
        }
        assertFalse(posted[0].isCache());
        assertEquals("BookDetailActivity", posted[0].getFromWhere());

        JSONObject response = send(URLS.BOOK_COMMENT_LIST + "/" + COIN_BOOK + "/list?page=1&rows=10", 0);
        JSONObject first = new JSONObject(Cryption.decryption(response.getString("Body")))
                .getJSONArray("list").getJSONObject(0);
        assertEquals(posted[0].getCommentID(), first.getInt("commentId"));
        assertEquals("A calm story for the night.", first.getString("commentContent"));
        assertEquals(8, first.getInt("starNum"));
    }

    private String buy(Activity activity, String guid) throws Exception {
        final String[] result = new String[1];
        Book book = new Book();
        book.setGUID(guid);
        BookUnlockManager.getInstance().buyBook(activity, book, new BookUnlockManager.IUnlocked() {
            @Override
            public boolean unlockSuccess(BookInfo bookInfo) {
                result[0] = "bought";
                return true;
            }

            @Override
            public void unlockFail(BookInfo bookInfo) {
                result[0] = "failed";
            }

            @Override
            public void unlockCancel(BookInfo bookInfo) {
                result[0] = "cancelled";
            }
        });
        AppHost.waitFor(() -> result[0] != null, 15000);
        return result[0];
    }

    /** the like count of the first book's comment, as the comment list gives it */
    private int praisedNum(int commentId) throws Exception {
        JSONObject response = send(URLS.BOOK_COMMENT_LIST + "/" + FREE_BOOK + "/list?page=1&rows=10", 0);
        JSONArray list = new JSONObject(Cryption.decryption(response.getString("Body"))).getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("commentId") == commentId) {
                return list.getJSONObject(i).getInt("praisedNum");
            }
        }
        throw new AssertionError("no comment " + commentId);
    }

    /** a request as BookDetailActivity sends it: the comment id in an encoded body (0: a GET) */
    private JSONObject send(String url, final int commentId) throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        VolleyManager.getInstance().addRequest(new MxrRequest(commentId == 0 ? Request.Method.GET
                : Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                answer[0] = response;
            }
        }, null) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new HashMap<>();
                params.put("bcId", commentId);
                params.put("userId", MXRDBManager.getInstance(context).getLoginUserID());
                return encryptionBody(params);
            }
        });
        AppHost.waitFor(() -> answer[0] != null, 15000);
        return answer[0];
    }
    private int coins(int userId) {
        synchronized (server.store) {
            return UserEndpoints.user(server.store, userId).get("coins").getAsInt();
        }
    }

}
