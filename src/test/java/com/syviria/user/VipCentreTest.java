/*
 * Robolectric tests that drive the VIP centre screens against the local BackendServer and check
 * what the screens show and what the server's data holds afterwards. setUp gets the shared server,
 * creates and logs in a fresh account, and appends a VIP book with eleven new tags to the
 * in-memory "books" data. close removes that book and those tags, so every test starts from the
 * same catalogue. The tests move between activities with tap and follow, wait for loads with
 * AppHost.waitFor, and read the list through XRecyclerViewRows. The server's request thread also
 * reads the store, so every access here holds its lock.
 */
package com.syviria.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BookDetailActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.SelectRechargeActivity;
import com.syviria.oldapp.dreambook.activity.VIPBookActivity;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.start.AppHost;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.user.activity.VIPActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import backend.UserEndpoints;

import static com.syviria.oldapp.dreambook.start.Accounts.login;
import static com.syviria.oldapp.dreambook.start.Accounts.newUser;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The VIP centre through the screens, opened from the my page's VIP row for a user who is no
 * VIP: the header, the zones page by page, the VIP books, and a term's checkout that stays unpaid;
 * a VIP book is not free for a user whose VIP the tests did not set.
 */
@RunWith(RobolectricTestRunner.class)
public class VipCentreTest {

    private static final String EXTRA_BOOK = "B0000000000000000000000000000099";
    /**
     * The added tags take ids 100 to 110. close deletes every tag with an id of at least this, so
     * the catalogue's own tags must stay below 100.
     */
    private static final int FIRST_EXTRA_TAG = 100;

    private BackendServer server;
    private Context context;
    private int userId;
    private AppHost app;

    @Before
    public void setUp() throws Exception {
        // This returns the shared server. It starts one only when none of this class runs yet or
        // another sandbox holds the port.
        server = BackendServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        MethodUtil.getInstance().setFirstIn(context, false);
        // userId is kept for user(), which reads this account's record back to check its VIP
        // fields.
        userId = newUser(0, 0);
        login(userId);
        // handle answers every request under this same lock, so the edit cannot interleave with a
        // request being served.
        synchronized (server.store) {
            // a second VIP book in eleven tags of its own: with the farm songs' two tags, 13 zones
            JsonObject catalogue = server.store.data("books");
            // deepCopy keeps the edits below off the fifth book that is copied. The copy has to be
            // a VIP book for the two VIP books counted later.
            JsonObject book = catalogue.getAsJsonArray("books").get(4).getAsJsonObject().deepCopy();
            book.addProperty("bookGUID", EXTRA_BOOK);
            book.addProperty("bookName", "Songs of the Sea");
            JsonArray tags = new JsonArray();
            // Eleven ids, from 100 up to 110. Each one goes both into the catalogue's tags and
            // into the new book's tags.
            for (int id = FIRST_EXTRA_TAG; id < FIRST_EXTRA_TAG + 11; id++) {
                JsonObject tag = new JsonObject();
                tag.addProperty("id", id);
                tag.addProperty("name", "Sea " + id);
                catalogue.getAsJsonArray("tags").add(tag);
                tags.add(id);
            }
            // This replaces the copied tags, so the new book shows only in its own eleven zones.
            book.add("tags", tags);
            catalogue.getAsJsonArray("books").add(book);
        }
    }

    @After
    public void close() {
        // app stays null when a test fails before opening a screen.
        if (app != null) {
            app.close();
        }
        synchronized (server.store) {
            JsonObject catalogue = server.store.data("books");
            // This drops the last book, which is the one setUp appended, as long as nothing else
            // appended after it.
            catalogue.getAsJsonArray("books").remove(catalogue.getAsJsonArray("books").size() - 1);
            JsonArray tags = catalogue.getAsJsonArray("tags");
            // Walking backwards keeps each removal from shifting the tags still to be checked.
            for (int i = tags.size() - 1; i >= 0; i--) {
                if (tags.get(i).getAsJsonObject().get("id").getAsInt() >= FIRST_EXTRA_TAG) {
                    tags.remove(i);
                }
            }
        }
    }

    @Test
    public void theCentreShowsTheUserZonesAndBooksAndAnUnpaidTermLeavesNoVip() throws Exception {
        app = AppHost.open(new Intent(context, MainManageActivity.class));
        MainManageActivity main = (MainManageActivity) app.current();
        // tap sleeps the given ms first, then clicks and runs the main looper.
        tap(main.findViewById(R.id.linear_bookmy), 200);
        // The VIP row shows this text once the my page has loaded the account's VIP state; only
        // then is the VIP row tapped.
        AppHost.waitFor(() -> context.getString(R.string.vip_open_up).equals(text(main.findViewById(R.id.fl_vip_content))), 10000);
        tap(main.findViewById(R.id.fl_vip), 800);
        VIPActivity vip = (VIPActivity) follow(VIPActivity.class);
        XRecyclerViewRows rows = new XRecyclerViewRows(vip);

        // header, terms, books and the first page of zones (10 of 13)
        AppHost.waitFor(() -> rows.count() == 3 + 10, 10000);
        assertEquals("Tom", text(vip.findViewById(R.id.tv_vip_name)));
        assertEquals(context.getString(R.string.vip_not_yet), text(vip.findViewById(R.id.tv_vip_time)));
        assertEquals(context.getString(R.string.vip_buy_now), text(vip.findViewById(R.id.tv_vip_kind1_buy)));
        // Row 0 is the header, row 1 the terms, row 2 the books, and the zones follow.
        ViewGroup books = (ViewGroup) rows.view(2).findViewById(R.id.bookList);
        // Two children: the catalogue's VIP book and the one setUp added. The next line checks
        // which comes first.
        AppHost.waitFor(() -> books.getChildCount() == 2, 5000);
        assertEquals("Songs of the Farm", text(books.getChildAt(0).findViewById(R.id.bookName)));

        // a term of the list goes to the checkout, which answers unpaid
        ViewGroup terms = (ViewGroup) rows.view(1).findViewById(R.id.ll_vip_links);
        // Child 1 is the term bought below. Its text is vip_link_term filled with 68 and 90.
        assertEquals(context.getString(R.string.vip_link_term, 68, 90), text(terms.getChildAt(1)));
        terms.getChildAt(1).performClick();
        SelectRechargeActivity checkout = (SelectRechargeActivity) follow(SelectRechargeActivity.class);
        ((RadioGroup) checkout.findViewById(R.id.pay_ways)).check(R.id.pay_alipay);
        checkout.findViewById(R.id.btn_pay).performClick();
        // Running the main looper lets the pay click's answer post its toast.
        idle();
        assertEquals(checkout.getString(R.string.select_recharge_unpaid), ShadowToast.getTextOfLatestToast());
        app.back();
        // This waits until the VIP centre is the current activity again.
        assertTrue(app.run(() -> app.current() == vip, 10000, 20000));
        // The unpaid checkout left the account's record unchanged: no VIP flag and no end date.
        assertEquals(0, user().get("vipFlag").getAsInt());
        assertEquals("", user().get("vipEnd").getAsString());
        assertEquals(context.getString(R.string.vip_not_yet), text(vip.findViewById(R.id.tv_vip_time)));

        // pulling up loads the second page of zones, the last
        rows.list.smoothScrollToPosition(rows.list.getAdapter().getItemCount() - 1);
        // The second page brings the remaining 3 zones: 3 + 13 = 16 rows.
        AppHost.waitFor(() -> rows.count() == 3 + 13, 10000);

        // "more" lists the VIP books
        tap(rows.view(2).findViewById(R.id.floorMore), 0);
        Activity more = follow(VIPBookActivity.class);
        RecyclerView moreList = more.findViewById(R.id.rv_vip_books);
        // This counts the two VIP books and two more adapter items.
        AppHost.waitFor(() -> moreList.getAdapter().getItemCount() == 2 + 2, 10000);
    }

    /** with no terms on sale the link row stays, empty, and every zone of the page still shows */
    @Test
    public void withNoTermsOnSaleEveryZoneOfThePageShows() throws Exception {
        JsonArray terms;
        synchronized (server.store) {
            // The sale terms are taken out and an empty array is put in their place; the finally
            // block restores them.
            terms = server.store.data("vip").remove("terms").getAsJsonArray();
            server.store.data("vip").add("terms", new JsonArray());
        }
        try {
            app = AppHost.open(new Intent(context, VIPActivity.class));
            XRecyclerViewRows rows = new XRecyclerViewRows(app.current());
            // The same 3 + 10 rows as with terms on sale: the link row is still counted.
            AppHost.waitFor(() -> rows.count() == 3 + 10, 10000);
        } finally {
            synchronized (server.store) {
                // add replaces the empty array with the saved terms, so later tests see them
                // again.
                server.store.data("vip").add("terms", terms);
            }
        }
    }

    @Test
    public void aVipZoneBookIsNotFreeForLilyWhoseVipTheTestsDidNotSet() throws Exception {
        // This logs in an account from the backend data rather than the fresh one setUp created.
        login(10001); // Lily
        app = AppHost.open(new Intent(context, MainManageActivity.class));
        MainManageActivity main = (MainManageActivity) app.current();
        tap(main.findViewById(R.id.linear_bookmy), 200);
        AppHost.waitFor(() -> context.getString(R.string.vip_open_up).equals(text(main.findViewById(R.id.fl_vip_content))), 10000);
        tap(main.findViewById(R.id.fl_vip), 800);
        XRecyclerViewRows rows = new XRecyclerViewRows(follow(VIPActivity.class));
        // More than 2 rows means the header, terms and books rows exist; the zones are not
        // awaited.
        AppHost.waitFor(() -> rows.count() > 2, 10000);
        ViewGroup books = (ViewGroup) rows.view(2).findViewById(R.id.bookList);
        AppHost.waitFor(() -> books.getChildCount() > 0, 5000);
        tap(books.getChildAt(0), 0);
        Activity detail = follow(BookDetailActivity.class);
        // The detail screen keeps its book in the private field mStoreBook. A size above 0 shows
        // that its details have arrived.
        AppHost.waitFor(() -> ReflectionHelpers.<StoreBook>getField(detail, "mStoreBook").getBookSize() > 0, 10000);
        StoreBook book = ReflectionHelpers.getField(detail, "mStoreBook");
        assertEquals(1, book.getIsVipBook());

        // bought before its download: the buy is offered and nothing downloads
        UnlockBook unlock = new UnlockBook(detail, book);
        unlock.setExternalUnlock(true);
        unlock.unLockAndDownload(7);
        idle();
        // The latest dialog asks to confirm the purchase, filled with the book's name and 20.
        assertEquals(context.getString(R.string.unlock_confirm, "Songs of the Farm", 20),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // With no local record of the book, nothing has been downloaded.
        assertNull(MXRDBManager.getInstance(context).getBook(book.getGUID()));
    }

    /** the rows of the VIP centre's list, without the refresh header and load-more footer */
    private static class XRecyclerViewRows {
        final RecyclerView list;

        XRecyclerViewRows(Activity vip) {
            list = vip.findViewById(R.id.rv_vip);
        }

        int count() {
            // For example, 15 adapter items give 13 rows.
            return list.getAdapter().getItemCount() - 2;
        }

        View view(int row) {
            // Adapter position row + 1 skips the refresh header. Scrolling there and running the
            // looper lays the row out, because findViewHolderForAdapterPosition finds only
            // laid-out rows.
            list.scrollToPosition(row + 1);
            idle();
            return list.findViewHolderForAdapterPosition(row + 1).itemView;
        }
    }

    private Activity follow(Class<? extends Activity> type) throws Exception {
        // This fails with "<name> shows" when that activity does not come up in time.
        assertTrue(type.getSimpleName() + " shows", app.run(() -> type.isInstance(app.current()), 10000, 20000));
        return app.current();
    }

    /** taps the view when the screen takes taps again, after ms */
    private static void tap(View view, long ms) throws InterruptedException {
        Thread.sleep(ms + 10);
        view.performClick();
        idle();
    }

    private static void idle() {
        // Robolectric's main looper runs only what is posted when told to. This runs every task
        // due so far.
        shadowOf(getMainLooper()).idle();
    }

    private static String text(View view) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) view).getText().toString();
    }

    private JsonObject user() {
        // This reads the fresh account's record under the store's lock.
        synchronized (server.store) {
            return UserEndpoints.user(server.store, userId);
        }
    }
}
