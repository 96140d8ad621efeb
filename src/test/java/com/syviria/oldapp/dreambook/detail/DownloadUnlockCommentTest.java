/*
 * Drives the book detail screen, the unlock manager and the comment editor against a running
 * BackendServer. It then checks the results in the device database, in the book folder and in the
 * server's in-memory store. Each detail test logs in a fresh user and opens BookDetailActivity for
 * the free book through openDetail. openDetail keeps the AppHost in app, so that close() can tear
 * it down after the test. Every read of server state holds the lock on server.store. Network
 * answers arrive asynchronously, so each check waits on a condition instead of asserting at once.
 */
package com.syviria.oldapp.dreambook.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.JsonElement;
import com.squareup.otto.Subscribe;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BookDetailActivity;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.BookUnlockManager;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.model.BookComment;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookInfo;
import com.syviria.oldapp.dreambook.start.AppHost;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.view.dialog.EditCommentFragment;
import com.syviria.oldapp.dreambook.view.widget.DownloadProgressBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.BackendServer;
import backend.UserEndpoints;

import static com.syviria.oldapp.dreambook.start.Accounts.login;
import static com.syviria.oldapp.dreambook.start.Accounts.newUser;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A book's download from its detail and its unlock, and the comments (writing, likes), through
 * the app's own screens and classes against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadUnlockCommentTest {

    /**
     * The free book opened by every detail test. Its title, tags, recommendation and comments are
     * the ones the waits and assertions below expect.
     */
    private static final String FREE_BOOK = "B0000000000000000000000000000001";
    /** 30 coins */
    private static final String COIN_BOOK = "B0000000000000000000000000000003";
    /** 20 coins */
    private static final String SECOND_COIN_BOOK = "B0000000000000000000000000000005";

    /**
     * Obtained through ensureStarted in setUp. Its store is the server's live data, which likes()
     * and coins() read directly.
     */
    private BackendServer server;
    private Context context;
    /**
     * Set by openDetail and closed in close(). It stays null in tests that never open the detail.
     */
    private AppHost app;

    @Before
    public void setUp() {
        server = BackendServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void close() {
        // Skips tests that opened no screen.
        if (app != null) {
            app.close();
        }
    }

    /** the detail shows the book, its tags and other books recommended; its button downloads it into the book folder, then opens it */
    @Test
    public void aFreeBookDownloadsFromItsDetailIntoTheBookFolder() throws Exception {
        // The first argument to newUser is the starting coin balance, as the purchase test's 40 −
        // 30 = 10 shows. So this user starts with no coins.
        login(newUser(0, 0));
        Activity detail = openDetail();
        RecyclerView tags = detail.findViewById(R.id.rv_book_tag);
        // Tags load over the network. The check waits until the list is visible and holds exactly
        // two items.
        AppHost.waitFor(() -> tags.getVisibility() == View.VISIBLE && tags.getAdapter() != null
                && tags.getAdapter().getItemCount() == 2, 15000);
        AppHost.waitFor(() -> "Counting Stars".equals(text(detail, R.id.tv_recommend_book_title1)), 15000);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_read_recommend_content).getVisibility());
        DownloadProgressBar button = detail.findViewById(R.id.pb_download);
        // Before the click, the button's label offers a free download.
        assertEquals(detail.getString(R.string.free_download), text(button, R.id.tv_detail_download));

        button.performClick();
        // The test polls the database until the stored free book reaches load state 3, before
        // reading the button.
        AppHost.waitFor(() -> {
            Book book = MXRDBManager.getInstance(context).getBook(FREE_BOOK);
            return book != null && book.getLoadState() == 3;
        }, 15000);
        // The button's first child carries the label, which turns to the open text once the
        // download is finished.
        AppHost.waitFor(() -> detail.getString(R.string.download_state_open)
                .equals(((TextView) button.getChildAt(0)).getText().toString()), 15000);
        Book stored = MXRDBManager.getInstance(context).getBook(FREE_BOOK);
        // The stored percent must read 100 exactly; the delta is zero.
        assertEquals(100f, stored.getDownloadPercent(), 0f);
        String folder = ARUtil.getInstance().getBookAbsolutePath(FREE_BOOK);
        // The book folder must hold the config file and one non-empty marker image for each page,
        // P01 to P04.
        assertTrue(new File(folder, "others/config.xml").isFile());
        for (String page : new String[]{"P01", "P02", "P03", "P04"}) {
            assertTrue(page, new File(folder, "markers/" + page + ".png").length() > 0);
        }
    }

    /** a book collected on its detail shows collected when its detail is opened again */
    @Test
    public void aCollectedBooksDetailOpenedAgainShowsItCollected() throws Exception {
        login(newUser(0, 0));
        Activity first = openDetail();
        // Collection is observed through the icon: after the tap it must be drawn from detail_zan.
        ImageView collect = first.findViewById(R.id.iv_collect);
        Thread.sleep(810); // the page ignores taps closer than 800 ms
        collect.performClick();
        AppHost.waitFor(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.detail_zan, 15000);
        // Closing the first host means the second check runs on a new detail screen, which must
        // load the collected state again.
        app.close();

        Activity again = openDetail();
        ImageView collectAgain = again.findViewById(R.id.iv_collect);
        AppHost.waitFor(() -> shadowOf(collectAgain.getDrawable()).getCreatedFromResId() == R.drawable.detail_zan, 15000);
    }

    @Test
    public void aPricedBookIsBoughtWhenTheBalanceAllowsAndRefusedWhenTooLow() throws Exception {
        // 40 coins: the 30-coin book leaves 10, then the 20-coin book costs more than the 10 left
        // and is refused.
        int userId = newUser(40, 0);
        login(userId);
        // A bare activity hosts the purchase flow.
        Activity activity = Robolectric.setupActivity(Activity.class);

        assertEquals("bought", buy(activity, COIN_BOOK));
        assertEquals(10, coins(userId));
        assertTrue(DBActivationManager.getInstance().isBookActivated(context, COIN_BOOK));

        // The balance stays at 10 and the second book stays inactive, so a refused purchase
        // charges nothing.
        assertEquals("failed", buy(activity, SECOND_COIN_BOOK));
        assertEquals(10, coins(userId));
        assertFalse(DBActivationManager.getInstance().isBookActivated(context, SECOND_COIN_BOOK));
    }

    /** a comment on the detail is liked with a tap, counted on it and by the server; a second tap takes it back */
    @Test
    public void aCommentIsLikedAndUnlikedOnTheDetail() throws Exception {
        login(newUser(0, 0));
        // The count is taken from the server before the screen opens. That makes the checks
        // relative to whatever earlier tests left on comment 2.
        int before = likes(2);
        Activity detail = openDetail();
        AppHost.waitFor(() -> comment(detail, "Bright pages and a kind story.") != null, 15000);
        View comment = comment(detail, "Bright pages and a kind story.");

        comment.findViewById(R.id.ll_comment_zan).performClick();
        // The count on screen changes right after the tap. The server's count is then awaited
        // separately.
        assertEquals(String.valueOf(before + 1), text(comment, R.id.tv_count_zan));
        AppHost.waitFor(() -> likes(2) == before + 1, 15000);

        comment.findViewById(R.id.ll_comment_zan).performClick();
        // A second tap takes this user back out of praisedBy, returning the count to its starting
        // value.
        AppHost.waitFor(() -> likes(2) == before, 15000);
    }

    @Test
    public void aWrittenCommentIsStoredAndListedFirst() throws Exception {
        login(newUser(0, 0));
        // A one-element array, so the anonymous subscriber can hand the posted comment out.
        final BookComment[] posted = new BookComment[1];
        // Otto delivers BookComment events to the public @Subscribe method. The subscriber is
        // unregistered in finally, so a failed wait leaves nothing registered on the shared bus.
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
            // Idling the main looper lets the dialog fragment's transaction run, so getView()
            // returns its layout.
            shadowOf(getMainLooper()).idle();
            View view = fragment.getView();
            ((RatingBar) view.findViewById(R.id.rb_comment_star)).setRating(4f);
            ((EditText) view.findViewById(R.id.et_comment)).setText("A calm story for the night.");
            view.findViewById(R.id.btn_comment_send).performClick();
            AppHost.waitFor(() -> posted[0] != null, 15000);
        } finally {
            OttoBus.getInstance().unregister(subscriber);
        }
        // The event must be the server's answer, not the cached copy, and must carry the fromwhere
        // argument back.
        assertFalse(posted[0].isCache());
        assertEquals("BookDetailActivity", posted[0].getFromWhere());

        // Reads the first page of the book's comments with the app's own request. Its Body is
        // encrypted and opened with Cryption.
        JSONObject response = get(URLS.BOOK_COMMENT_LIST + "/" + COIN_BOOK + "/list?page=1&rows=10");
        JSONObject first = new JSONObject(Cryption.decryption(response.getString("Body")))
                .getJSONArray("list").getJSONObject(0);
        assertEquals(posted[0].getCommentID(), first.getInt("commentId"));
        assertEquals("A calm story for the night.", first.getString("commentContent"));
        // Four stars on the bar are stored as starNum 8, twice the rating.
        assertEquals(8, first.getInt("starNum"));
    }

    /**
     * Buys a Book that holds only its GUID and maps the three callbacks to "bought", "failed" or
     * "cancelled". The wait ends on whichever comes first. unlockSuccess returns true.
     */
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

    /** the free book's detail, as a row of the store opens it, once it shows the book */
    private Activity openDetail() throws Exception {
        app = AppHost.open(new Intent(context, BookDetailActivity.class).putExtra("bookGUID", FREE_BOOK));
        Activity detail = app.current();
        AppHost.waitFor(() -> "The Little Red Kite".equals(text(detail, R.id.tv_book_name)), 15000);
        return detail;
    }

    /** the detail's view of the comment that shows this text; null while none does */
    private static View comment(Activity detail, String content) {
        ViewGroup comments = detail.findViewById(R.id.ll_comment_container);
        for (int i = 0; i < comments.getChildCount(); i++) {
            if (content.equals(text(comments.getChildAt(i), R.id.tv_comment_content))) {
                return comments.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** the users who like the comment, as the server keeps them */
    private int likes(int commentId) {
        synchronized (server.store) {
            for (JsonElement comment : server.store.data("detail").getAsJsonArray("comments")) {
                if (comment.getAsJsonObject().get("commentId").getAsInt() == commentId) {
                    return comment.getAsJsonObject().getAsJsonArray("praisedBy").size();
                }
            }
        }
        throw new AssertionError("no comment " + commentId);
    }

    /** a GET request as the app sends it */
    private static JSONObject get(String url) throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        VolleyManager.getInstance().addRequest(new MxrRequest(Request.Method.GET, url, null,
                response -> answer[0] = response, null));
        AppHost.waitFor(() -> answer[0] != null, 15000);
        return answer[0];
    }

    /**
     * Reads the user's coin balance from the server's store under its lock.
     */
    private int coins(int userId) {
        synchronized (server.store) {
            return UserEndpoints.user(server.store, userId).get("coins").getAsInt();
        }
    }
}
