/*
 * Reaches the tag's book list and the full comment list by tapping through the main screen and the
 * book detail. It then checks their rows against the server's store. setUp snapshots the detail
 * data and saves a logged-in user on the device. close() writes back the comments and the next
 * comment id, so comments one test adds are gone for the next. Lists are found through list(),
 * which takes the view after the toolbar. Their text is read through rows(), which builds each row
 * from the adapter.
 */
package com.syviria.oldapp.dreambook.lists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BookCommentActivity;
import com.syviria.oldapp.dreambook.activity.BookDetailActivity;
import com.syviria.oldapp.dreambook.activity.BooksActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.start.AppHost;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens that the app opens with data, reached through the screens that open them, against
 * the backend stand-in: a tag's books, a book's comments.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenedScreensTest {

    private static final String KITE = "B0000000000000000000000000000001";

    private BackendServer server;
    private Context context;
    /**
     * A deep copy of the detail data, taken before each test. Only its comments and nextCommentId
     * are written back.
     */
    private JsonObject savedDetail;
    private AppHost app;

    @Before
    public void setUp() {
        server = BackendServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        savedDetail = server.store.data("detail").deepCopy();
        MethodUtil.getInstance().setFirstIn(context, false);
        // User 10002 is saved as logged in, with isRealLogin 1, before any screen opens.
        User user = new User();
        user.setUserID(10002);
        user.setLogin(true);
        user.setIsRealLogin(1);
        MXRDBManager.getInstance(context).saveUser(user);
    }

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
        // Restores under the store's lock, the same lock the other readers of the store take.
        synchronized (server.store) {
            JsonObject detail = server.store.data("detail");
            detail.add("comments", savedDetail.get("comments"));
            detail.add("nextCommentId", savedDetail.get("nextCommentId"));
        }
    }

    @Test
    public void classifyTagListsItsBooksAndARowOpensTheDetail() throws Exception {
        app = AppHost.open(new Intent(context, MainManageActivity.class));
        Activity main = app.current();
        Thread.sleep(250); // the tabs ignore taps closer than 200 ms
        main.findViewById(R.id.linear_found).performClick();
        // The tag list exists only once the found tab has built it, so the check tests for its
        // presence before counting its children.
        AppHost.waitFor(() -> main.findViewById(R.id.tagList) != null
                && ((RecyclerView) main.findViewById(R.id.tagList)).getChildCount() > 0, 15000);
        RecyclerView tags = main.findViewById(R.id.tagList);
        assertEquals("Animals", ((TextView) tags.getChildAt(0).findViewById(R.id.tagName)).getText().toString());
        tags.getChildAt(0).performClick();
        // app.run keeps the app running until the tag tap has brought BooksActivity to the front.
        assertTrue("BooksActivity shows", app.run(() -> app.current() instanceof BooksActivity, 10000, 20000));

        // the catalogue's books that carry the tag, under the tag's name
        List<String> expected = new ArrayList<>();
        // Collects the names of the books whose tags include 1, in catalogue order.
        for (JsonElement book : server.store.data("books").getAsJsonArray("books")) {
            for (JsonElement tag : book.getAsJsonObject().getAsJsonArray("tags")) {
                if (tag.getAsInt() == 1) {
                    expected.add(book.getAsJsonObject().get("bookName").getAsString());
                }
            }
        }
        Activity books = app.current();
        ListView list = list(books);
        // Waits for the count, then compares the names in order, so the screen must keep catalogue
        // order.
        AppHost.waitFor(() -> list.getCount() == expected.size(), 10000);
        assertEquals(expected, rows(list));
        assertEquals("Animals", books.getTitle().toString());

        // Tapping row 0 must open the detail of the first expected book.
        list.performItemClick(list, 0, 0);
        assertTrue("BookDetailActivity shows", app.run(() -> app.current() instanceof BookDetailActivity, 10000, 20000));
        TextView name = app.current().findViewById(R.id.tv_book_name);
        AppHost.waitFor(() -> expected.get(0).equals(name.getText().toString()), 15000);
    }

    @Test
    public void detailCommentsShowThePassedOnesAndLoadTheNextPage() throws Exception {
        // Seeds 12 shown comments (status 0) for the book, with ids from nextCommentId upward and
        // contents Comment 0 to Comment 11.
        synchronized (server.store) {
            JsonObject detail = server.store.data("detail");
            for (int i = 0; i < 12; i++) {
                JsonObject comment = new JsonObject();
                comment.addProperty("commentId", detail.get("nextCommentId").getAsInt() + i);
                comment.addProperty("bookGUID", KITE);
                comment.addProperty("userId", 10001);
                comment.addProperty("starNum", 6);
                comment.addProperty("content", "Comment " + i);
                comment.addProperty("createTime", "2026-05-01 10:00:00.000");
                comment.addProperty("status", 0);
                comment.add("praisedBy", new JsonArray());
                comment.add("replies", new JsonArray());
                detail.getAsJsonArray("comments").add(comment);
            }
        }
        // Counts every status-0 comment of the book, seeded or already stored. The full list must
        // reach this number.
        int total = 0;
        for (JsonElement comment : server.store.data("detail").getAsJsonArray("comments")) {
            total += KITE.equals(comment.getAsJsonObject().get("bookGUID").getAsString())
                    && comment.getAsJsonObject().get("status").getAsInt() == 0 ? 1 : 0;
        }
        app = AppHost.open(new Intent(context, BookDetailActivity.class).putExtra("bookGUID", KITE));
        Activity detail = app.current();
        AppHost.waitFor(() -> detail.findViewById(R.id.tv_look_more).getVisibility() == View.VISIBLE, 15000);
        Thread.sleep(810); // the page ignores taps closer than 800 ms
        detail.findViewById(R.id.tv_look_more).performClick();
        assertTrue("BookCommentActivity shows", app.run(() -> app.current() instanceof BookCommentActivity, 10000, 20000));

        // the first page as passed, newest first; the list's end loads the next page
        Activity comments = app.current();
        ListView list = list(comments);
        // The first page holds 10 rows. Comment 11, the newest seeded comment, comes first.
        assertEquals(10, list.getCount());
        assertEquals("Comment 11", rows(list).get(0));
        // Selecting row 9, the last of the page, and then measuring and laying the list out on
        // each poll moves the list to its end. That lets the next page load, until the count
        // equals the total.
        list.setSelection(9);
        // Copied into an effectively final local so the lambda can use it.
        int all = total;
        AppHost.waitFor(() -> {
            layout(list);
            return list.getCount() == all;
        }, 10000);
        // With the seeded comments newest first, index 11 holds the twelfth row, Comment 0. It is
        // built straight from the adapter.
        assertEquals("Comment 0", ((TextView) list.getAdapter().getView(11, null, list)
                .findViewById(R.id.tv_comment_content)).getText().toString());

        // Finishing the comment screen must leave a result carrying isGrade for the detail that
        // opened it.
        comments.finish();
        assertTrue(shadowOf(comments).getResultIntent().hasExtra("isGrade"));
    }

    /** the list under the screen's title */
    private static ListView list(Activity screen) {
        return (ListView) ((ViewGroup) screen.findViewById(R.id.toolbar).getParent()).getChildAt(1);
    }

    /**
     * Measures and lays the view out at a fixed 1080 by 1920 pixels.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** each row's first text */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.tv_comment_content);
            rows.add(((TextView) (text != null ? text : row)).getText().toString());
        }
        return rows;
    }
}
