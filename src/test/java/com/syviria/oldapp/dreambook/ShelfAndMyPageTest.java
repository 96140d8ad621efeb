/*
 * Robolectric tests that open the main manage screen for a freshly created, logged-in backend user
 * and tap through the shelf, the my page, personal info and the coin-earning screen. Each test
 * checks the screen text, the backend's user record or the local book database. setUp starts the
 * backend, clears the first-start flag, creates a user with 12 coins and 3 diamonds and logs that
 * user in. Every test then calls openMain before tapping anything, and close shuts the host. The
 * helpers give timed taps that idle the main looper, look up shelf items by name across all pages,
 * and seed or change books directly in MXRDBManager.
 */
package com.syviria.oldapp.dreambook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.syviria.oldapp.dreambook.activity.DreamMoneyActivity;
import com.syviria.oldapp.dreambook.activity.EditMyLabelActivity;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.PersonalInfoActivity;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.Grade;
import com.syviria.oldapp.dreambook.start.Accounts;
import com.syviria.oldapp.dreambook.start.AppHost;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.dialog.VipReceiveOrRechargeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;

import backend.BackendServer;
import backend.UserEndpoints;

import static com.syviria.oldapp.dreambook.start.Accounts.login;
import static com.syviria.oldapp.dreambook.start.Accounts.newUser;
import static com.syviria.oldapp.dreambook.start.Accounts.shelfItems;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shelf, the my page, personal info and earning coins through the screens: the main screen
 * opened for a logged-in user of the backend stand-in, its tabs and views tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfAndMyPageTest {

    /**
     * GUIDs that the tests pair with the titles The Little Red Kite and Counting Stars, which the
     * shelf shows for them.
     */
    private static final String KITE = "B0000000000000000000000000000001";
    private static final String STARS = "B0000000000000000000000000000002";

    private BackendServer server;
    private Context context;
    private int userId;
    /**
     * Null until openMain runs, which is why close checks it before closing.
     */
    private AppHost app;
    private MainManageActivity main;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        // Clears the first-start flag, as StartAndLoginTest also does before a logged-in start
        // reaches the main screen.
        MethodUtil.getInstance().setFirstIn(context, false);
        Accounts.giveMemoryForBooks();
        // The account starts with 12 coins and 3 diamonds; the my-page test reads these back as
        // "12" and "3", and a sign-in's 5 coins bring the total to 17.
        userId = newUser(12, 3);
        login(userId);
    }

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void shelfMarksABookOffTheStoreOpensABookAndDeletesOneInEditMode() throws Exception {
        // Seeds three books with order indexes 0, 1 and 2; the third GUID, GONE, is not a GUID the
        // other tests use for any store book.
        save(KITE, "The Little Red Kite", 0);
        save(STARS, "Counting Stars", 1);
        save("GONE", "Gone Book", 2);
        // The stars book is also collected on the server, so deleting it later must empty the
        // backend's collect array as well as the local database.
        user().getAsJsonArray("collect").add(STARS);
        openMain();
        tap(main.findViewById(R.id.linear_bookshelf));
        AppHost.waitFor(() -> items("Counting Stars") == 1, 10000);
        // Before anything has been read, the kite shows once, on the shelf page only.
        assertEquals(1, items("The Little Red Kite"));
        // the store's check marks the book that it no longer has
        AppHost.waitFor(() -> item("Gone Book").findViewById(R.id.tv_book_status).isShown(), 10000);
        assertEquals(context.getString(R.string.shelf_book_off_store), text(item("Gone Book"), R.id.tv_book_status));
        assertFalse(item("Counting Stars").findViewById(R.id.tv_book_status).isShown());

        // a tapped book opens and joins the last-read page
        tap(item("The Little Red Kite"));
        // Robolectric records the intent the main screen started without running it; reading it
        // here also consumes it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertTrue(opened.getComponent().getClassName().endsWith("MXRARActivity"));
        // The tab layout's first child is the strip of tab views: child 1 is the last-read tab and
        // child 0 the shelf.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tablayout)).getChildAt(0);
        tap(tabs.getChildAt(1));
        // The count is 2 because items searches every page, and the kite now appears on both the
        // shelf and the last-read page.
        AppHost.waitFor(() -> items("The Little Red Kite") == 2, 10000);
        tap(tabs.getChildAt(0));

        // a long press selects the book for deleting; delete, confirm
        item("Counting Stars").performLongClick();
        // Lets the long press put the shelf into edit mode before the delete button is tapped.
        idle();
        tap(main.findViewById(R.id.tv_delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.waitFor(() -> items("Counting Stars") == 0, 10000);
        // After confirming, the book row is gone from the local database as well as from the
        // screen.
        assertNull(MXRDBManager.getInstance(context).getBook(STARS));
        AppHost.waitFor(() -> user().getAsJsonArray("collect").size() == 0, 10000);
        // Only the selected book is removed; the kite stays listed.
        assertTrue(items("The Little Red Kite") > 0);
    }

    @Test
    public void aBookReadShowsOnTheRecentTab() throws Exception {
        // The kite reaches the device through the download path instead of through save.
        Accounts.download(KITE);
        openMain();
        tap(main.findViewById(R.id.linear_bookshelf));
        AppHost.waitFor(() -> items("The Little Red Kite") == 1, 10000);
        tap(item("The Little Red Kite"));
        Activity reader = follow(MXRARActivity.class);
        reader.onBackPressed();
        // Back from the reader must return to this same main screen instance within the run
        // limits.
        assertTrue(app.run(() -> app.current() == main, 10000, 20000));
        // the last-read page, beside the shelf's, lists it before it is turned to
        AppHost.waitFor(() -> items("The Little Red Kite") == 2, 10000);
    }

    @Test
    public void anUpdatedBookIsDottedAndTheMenuUpdatesIt() throws Exception {
        // the device's copy of the kite is older than the store's, the stars' is as new
        save(KITE, "The Little Red Kite", 0);
        save(STARS, "Counting Stars", 1);
        // The kite gets an older create date than the stars book, so only the kite should be
        // marked for update.
        setCreateDate(KITE, "2019-01-01 00:00:00");
        setCreateDate(STARS, "2019-05-12 09:30:00");
        openMain();
        tap(main.findViewById(R.id.linear_bookshelf));
        AppHost.waitFor(() -> item("The Little Red Kite").findViewById(R.id.iv_update_point).isShown(), 10000);
        assertFalse(item("Counting Stars").findViewById(R.id.iv_update_point).isShown());
        // The shelf's menu dot shows as long as at least one book has an update.
        assertTrue(main.findViewById(R.id.point_update).isShown());

        tap(main.findViewById(R.id.shelf_menu));
        // The shelf menu opens as a popup window; Robolectric keeps the latest one for the test to
        // read.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(menu.findViewById(R.id.menu_update));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The confirm text is formatted with the count of books to update, here 1.
        assertEquals(context.getString(R.string.shelf_book_update, 1), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // After the update is confirmed, the menu dot hides once the looper idles.
        assertFalse(main.findViewById(R.id.point_update).isShown());
    }

    @Test
    public void myPageShowsTheAccountAndSignsInOnceADay() throws Exception {
        openMain();
        tap(main.findViewById(R.id.linear_bookmy));
        AppHost.waitFor(() -> "3".equals(text(main, R.id.tv_user_diamond)) && "12".equals(text(main, R.id.tv_user_coin)), 10000);
        assertEquals("Tom", text(main, R.id.tv_user_name));

        // The 800 ms delay is needed because the pages ignore taps that come sooner.
        tap(main.findViewById(R.id.tv_continue_sign_now), 800);
        // The first sign-in of the day adds 5 coins: 12 + 5 = 17 on screen and on the server.
        AppHost.waitFor(() -> "17".equals(text(main, R.id.tv_user_coin)), 10000);
        assertEquals(17, user().get("coins").getAsInt());
        AppHost.waitFor(() -> "1".equals(text(main, R.id.tv_continue_days)), 10000);

        // earning coins: today's sign-in is done, tapping it again pays nothing
        tap(main.findViewById(R.id.fl_my_task), 800);
        Activity money = follow(DreamMoneyActivity.class);
        // The sign row stops being clickable once today's sign-in is recorded.
        AppHost.waitFor(() -> !money.findViewById(R.id.ll_sign).isClickable(), 10000);
        assertEquals(context.getString(R.string.earn_money, 5), text(money, R.id.tv_signin_count));
        tap(money.findViewById(R.id.ll_sign), 800);
        // A second tap on the same day leaves the server's coins at 17.
        assertEquals(17, user().get("coins").getAsInt());
    }

    @Test
    public void theVipPresentIsClaimedFromTheMyPage() throws Exception {
        // Gives the account an unclaimed present of 7 days, so the my page offers to receive it.
        user().addProperty("hasPresent", 1);
        user().addProperty("presentDays", 7);
        openMain();
        tap(main.findViewById(R.id.linear_bookmy));
        AppHost.waitFor(() -> context.getString(R.string.vip_receive).equals(text(main, R.id.fl_vip_content)), 10000);

        tap(main.findViewById(R.id.fl_vip), 800);
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VipReceiveOrRechargeDialog, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The expected expiry is today plus 7 days, printed after the expiry_date_to prefix; the
        // month and day are zero-padded, so a month of 3 prints as 03.
        LocalDate end = LocalDate.now().plusDays(7);
        assertEquals(context.getString(R.string.expiry_date_to) + String.format("%d年%02d月%02d日",
                end.getYear(), end.getMonthValue(), end.getDayOfMonth()), text(dialog, R.id.text_two));
        tap(dialog.findViewById(R.id.vr_confirm), 0);
        AppHost.waitFor(() -> context.getString(R.string.vip_re_new).equals(text(main, R.id.fl_vip_content)), 10000);
        // Claiming the present clears the server's hasPresent flag to 0, and the VIP label
        // switches to the renew text.
        assertEquals(0, user().get("hasPresent").getAsInt());
    }

    @Test
    public void personalInfoSavesGenderAgeAndNickname() throws Exception {
        openMain();
        tap(main.findViewById(R.id.linear_bookmy));
        // Tapping the user name on the my page opens personal info.
        tap(main.findViewById(R.id.tv_user_name), 800);
        Activity info = follow(PersonalInfoActivity.class);

        tap(info.findViewById(R.id.ll_edit_gender), 800);
        choose(info, context.getString(R.string.woman));
        AppHost.waitFor(() -> context.getString(R.string.woman).equals(text(info, R.id.tv_edit_gender)), 10000);
        // The server stores the woman choice as sex 0.
        assertEquals(0, user().get("sex").getAsInt());

        tap(info.findViewById(R.id.ll_edit_age), 800);
        // Age rows are labelled with the number followed by the year string, so this picks age 7.
        choose(info, "7" + context.getString(R.string.year));
        // The age is saved locally as the string "7" as well as on the server.
        AppHost.waitFor(() -> "7".equals(MXRDBManager.getInstance(context).getUserIfExist().getAge()), 10000);
        assertEquals("7", user().get("age").getAsString());

        tap(info.findViewById(R.id.ll_edit_nickname), 800);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_nickname)).setText("Tim");
        tap(dialog.findViewById(R.id.tv_nickname_confirm), 800);
        AppHost.waitFor(() -> "Tim".equals(text(info, R.id.tv_edit_nickname)), 10000);
        assertEquals("Tim", user().get("nickName").getAsString());

        // the back key returns to the my page, which asked for personal info's result
        app.back();
        // Back must show the my page again with the new nickname, which the my page takes from
        // personal info's result.
        assertTrue(app.run(() -> app.current() == main && "Tim".equals(text(main, R.id.tv_user_name)), 10000, 20000));
        assertTrue(info.isDestroyed());
    }

    @Test
    public void personalInfoLabelsShowTheGroupsAndSaveTheTickedOnes() throws Exception {
        openMain();
        tap(main.findViewById(R.id.linear_bookmy));
        tap(main.findViewById(R.id.tv_user_name), 800);
        Activity info = follow(PersonalInfoActivity.class);
        tap(info.findViewById(R.id.ll_edit_attention), 800);
        Activity labels = follow(EditMyLabelActivity.class);
        AppHost.waitFor(() -> labels.findViewById(R.id.wrapTextView) != null, 10000);

        // the groups with their labels; a tap ticks one, leaving hands it to personal info
        RecyclerView groups = (RecyclerView) labels.findViewById(R.id.wrapTextView).getParent().getParent().getParent();
        // The backend returns two label groups; the first is checked by its name and its first
        // chip.
        assertEquals(2, groups.getChildCount());
        assertEquals("知识", text(groups.getChildAt(0), R.id.tv_label));
        ViewGroup chips = (ViewGroup) groups.getChildAt(0).findViewById(R.id.wrapTextView);
        assertEquals("科普", ((TextView) chips.getChildAt(0)).getText().toString());
        tap(chips.getChildAt(0), 0);
        labels.finish();
        // Robolectric does not deliver a finished activity's result by itself, so the labels
        // screen's result code and intent are handed to personal info here.
        shadowOf(info).receiveResult(labels.getIntent(), shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        // Personal info's line shows the count of ticked labels, here 1.
        assertEquals(context.getString(R.string.num_label, 1), text(info, R.id.tv_edit_attention1));
        // The server stores the ticked labels as a JSON array of ids, here just [1].
        AppHost.waitFor(() -> user().has("labels") && "[1]".equals(user().get("labels").toString()), 10000);
    }

    /** picks a row of the personal info's list popup and completes */
    private void choose(Activity info, String label) {
        // The list popup is the latest popup window; its ListView rows are Grade items matched by
        // their grade name.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) popup.findViewById(R.id.lv_grade);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(((Grade) list.getAdapter().getItem(i)).getGradeName())) {
                // Clicks every row whose name matches, passing the position as the row id; if no
                // row matches, nothing is clicked, but complete is still tapped.
                list.performItemClick(list, i, i);
            }
        }
        tap(popup.findViewById(R.id.tv_complete), 800);
    }

    /** the main screen as the splash hands over to it (StartAndLoginTest goes that way) */
    private void openMain() throws Exception {
        // Starts the main screen directly, without going through the splash.
        app = AppHost.open(new Intent(context, MainManageActivity.class));
        main = (MainManageActivity) app.current();
        idle();
    }

    /** runs the app until the activity that the last screen started shows */
    private Activity follow(Class<? extends Activity> type) throws Exception {
        // Fails with the screen's class name in the message when it does not become current within
        // the limits.
        assertTrue(type.getSimpleName() + " shows", app.run(() -> type.isInstance(app.current()), 10000, 20000));
        return app.current();
    }

    private void tap(View view) {
        tap(view, 200); // the main screen ignores taps closer than 200 ms, its pages 800 ms
    }

    /** taps the view when the screen takes taps again, after ms */
    private void tap(View view, long ms) {
        try {
            // Waits in real time because the screens measure the gap between taps; the extra 10 ms
            // keeps the tap just past the threshold.
            Thread.sleep(ms + 10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
        // Runs the work the click posted to the main looper before the test reads the screen.
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** the shelf items that show this name, on all pages */
    private int items(String name) {
        // Searches the whole content view, so a book shown on several pages counts once per page.
        return shelfItems(main.findViewById(R.id.content), name, new ArrayList<>()).size();
    }

    private View item(String name) {
        // Throws IndexOutOfBoundsException when no item shows the name.
        return shelfItems(main.findViewById(R.id.content), name, new ArrayList<>()).get(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Writes the book straight into the local database with a downloaded-looking load state, so
     * the shelf lists it without any download.
     */
    private void save(String guid, String name, int orderIndex) {
        Book book = new Book();
        book.setGUID(guid);
        book.setBookName(name);
        book.setBookType("0");
        // The shelf type combines the bits 1 and 4, giving 5.
        book.setShelfType(1 | 4);
        book.setOrderIndex(orderIndex);
        book.setLoadState(3);
        MXRDBManager.getInstance(context).saveBook(book);
    }

    private void setCreateDate(String guid, String date) {
        // Reads the saved row, changes its create date and writes it back, so the book must have
        // been saved first or getBook returns nothing to change.
        Book book = MXRDBManager.getInstance(context).getBook(guid);
        book.setCreateDate(date);
        MXRDBManager.getInstance(context).updateBook(book);
    }

    private JsonObject user() {
        // Looks up the account under the store's monitor, as every access to the backend's data in
        // these tests does.
        synchronized (server.store) {
            return UserEndpoints.user(server.store, userId);
        }
    }
}
