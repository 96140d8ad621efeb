/*
 * Launches the app as the launcher does and checks the main screen. Skipping the quick login
 * reaches the book store, and each tab tap, over two rounds, must leave exactly one matching
 * fragment visible in the content area. A logged-in user who has been given the books sees the
 * sign-in dialog only when no sign date is today, and not a second time that day. The server's
 * users and main data are copied before each test and restored after, and the host is closed.
 * lastTap spaces the tab taps so none falls inside the tabs' guard.
 */
package com.syviria.oldapp.dreambook;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syviria.bookhome.fragment.BookCityFragment;
import com.syviria.bookhome.fragment.BookClassifyFragment;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.oldapp.dreambook.fragment.BookMyFragment;
import com.syviria.oldapp.dreambook.fragment.ShelfFragment;
import com.syviria.oldapp.dreambook.fragment.ShelfPageFragment;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.start.Accounts;
import com.syviria.oldapp.dreambook.start.AppHost;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.dialog.SignInNewDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen as the app joins it from the launcher: its tabs and the daily sign-in dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Used as both limits of app.run in every wait of this class.
     */
    private static final long MAX_MS = 30000;

    private BackendServer server;
    private JsonObject savedUsers;
    private JsonObject savedMain;
    private AppHost app;
    /**
     * Time of the last tab tap; it starts at 0, so the first tap does not wait.
     */
    private long lastTap;

    @Before
    public void setUp() {
        server = BackendServer.ensureStarted();
        savedUsers = server.store.data("users").deepCopy();
        savedMain = server.store.data("main").deepCopy();
    }

    @After
    public void restore() {
        if (app != null) {
            app.close();
        }
        Accounts.restore(server.store.data("users"), savedUsers);
        Accounts.restore(server.store.data("main"), savedMain);
    }

    @Test
    public void eachTabOpensItsFragment() throws Exception {
        app = AppHost.launch();
        await(() -> app.current() instanceof MobileQuickLoginActivity);
        // Skipping the quick login reaches the main screen, which opens on the book store tab.
        app.current().findViewById(R.id.login_skin_text).performClick();
        await(() -> app.current() instanceof MainManageActivity);
        MainManageActivity main = (MainManageActivity) app.current();
        assertEquals(BookCityFragment.class, shown(main).getClass());

        // twice round: the first visit adds each tab's fragment, the second shows it again
        for (int round = 0; round < 2; round++) {
            open(main, R.id.linear_found, BookClassifyFragment.class);
            Fragment shelf = open(main, R.id.linear_bookshelf, ShelfPageFragment.class);
            boolean shelfPage = false;
            // The shelf tab keeps its pages in a child fragment manager; one added page there must
            // be a ShelfFragment.
            for (Fragment page : shelf.getChildFragmentManager().getFragments()) {
                // With |= the flag stays true once any page matches.
                shelfPage |= page instanceof ShelfFragment && page.isAdded();
            }
            assertTrue("no ShelfFragment on the shelf tab", shelfPage);
            open(main, R.id.linear_bookmy, BookMyFragment.class);
            open(main, R.id.linear_bookstore, BookCityFragment.class);
        }
    }

    @Test
    public void signInDialogShowsOnceADay() throws Exception {
        // a logged-in user who has had the books given
        User user = new User();
        user.setUserID(10002);
        user.setLogin(true);
        user.setIsRealLogin(1);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        MethodUtil.getInstance().setFirstIn(RuntimeEnvironment.getApplication(), false);
        // The user is added to gaveBooksTo under the key "user:10002".
        server.store.data("main").getAsJsonArray("gaveBooksTo").add("user:10002");
        JsonObject record = null;
        // Finds the server record for 10002; if there is none, record stays null and the next use
        // throws.
        for (JsonElement each : server.store.data("users").getAsJsonArray("users")) {
            if (each.getAsJsonObject().get("userId").getAsInt() == 10002) {
                record = each.getAsJsonObject();
            }
        }
        JsonArray signDates = new JsonArray();
        // LocalDate.toString gives the ISO form yyyy-MM-dd.
        signDates.add(LocalDate.now().toString());
        record.add("signDates", signDates);
        assertNull("signed in today already", signDialogOnArrival());

        // An empty list means the user has not signed today, so the next arrival must show the
        // dialog.
        record.add("signDates", new JsonArray());
        DialogFragment sign = signDialogOnArrival();
        assertEquals(SignInNewDialog.class, sign.getClass());
        assertTrue(sign.getDialog().isShowing());
        // signDates is still empty at the third arrival, yet the dialog must not show again that
        // day.
        assertNull("shown again the same day", signDialogOnArrival());
    }

    /** starts the app again and waits through the start-up requests: the sign-in dialog shown, or null */
    private DialogFragment signDialogOnArrival() throws Exception {
        // Closes any earlier host so each arrival is a fresh start of the app.
        if (app != null) {
            app.close();
        }
        app = AppHost.launch();
        await(() -> app.current() instanceof MainManageActivity);
        FragmentActivity main = (FragmentActivity) app.current();
        // the sign-in state is asked for after the ad dialog's request
        await(() -> main.getSupportFragmentManager().findFragmentByTag("AdDialog") != null);
        // The result is ignored: no dialog within 3 s is a valid outcome and comes back as null.
        app.run(() -> main.getSupportFragmentManager().findFragmentByTag("AdSignDialog") != null, 3000, 3000);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AdSignDialog");
    }

    /** taps the tab and waits for its fragment to show, the only one */
    private Fragment open(FragmentActivity screen, int tab, Class<? extends Fragment> fragment) throws Exception {
        // the tabs ignore taps closer than 200 ms
        app.run(() -> System.currentTimeMillis() - lastTap >= 250, MAX_MS, MAX_MS);
        // 250 ms leaves a 50 ms margin over the 200 ms guard; the time is taken just before the
        // tap.
        lastTap = System.currentTimeMillis();
        screen.findViewById(tab).performClick();
        // This wait is not asserted; the assertEquals below reports which fragment showed instead.
        app.run(() -> fragment.isInstance(shown(screen)), 10000, 10000);
        Fragment shown = shown(screen);
        // Classes are compared, with null when none shows, so a failure names what was on screen.
        assertEquals(fragment, shown == null ? null : shown.getClass());
        return shown;
    }

    /** the tab fragment that shows in the main screen's content, the only one */
    private static Fragment shown(FragmentActivity screen) {
        Fragment shown = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Only a visible fragment in R.id.content counts; tabs visited earlier can stay added
            // while hidden.
            if (fragment.getId() == R.id.content && fragment.isVisible()) {
                // A second visible tab fragment fails the test at once.
                assertNull("two tabs shown", shown);
                shown = fragment;
            }
        }
        return shown;
    }

    /**
     * MAX_MS serves as both limits; on a timeout the message names the screen on top.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        assertTrue("timed out on " + app.current().getClass().getSimpleName(), app.run(done, MAX_MS, MAX_MS));
    }
}
