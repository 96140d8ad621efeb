package com.syviria.oldapp.dreambook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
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
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.dialog.SignInNewDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Job 3, the main screen as the app joins it from the launcher: its tabs and the daily sign-in dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private BackendServer server;
    private JsonObject savedUsers;
    private JsonObject savedMain;
    private Activity current;
    private long lastTap;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.ensureStarted();
        savedUsers = server.store.data("users").deepCopy();
        savedMain = server.store.data("main").deepCopy();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void restore() {
        restore(server.store.data("users"), savedUsers);
        restore(server.store.data("main"), savedMain);
    }

    @Test
    public void eachTabOpensItsFragment() {
        launch();
        MobileQuickLoginActivity login = follow(MobileQuickLoginActivity.class);
        login.findViewById(R.id.login_skin_text).performClick();
        MainManageActivity main = follow(MainManageActivity.class);
        assertEquals(BookCityFragment.class, shown(main).getClass());

        // twice round: the first visit adds each tab's fragment, the second shows it again
        for (int round = 0; round < 2; round++) {
            open(main, R.id.linear_found, BookClassifyFragment.class);
            Fragment shelf = open(main, R.id.linear_bookshelf, ShelfPageFragment.class);
            boolean shelfPage = false;
            for (Fragment page : shelf.getChildFragmentManager().getFragments()) {
                shelfPage |= page instanceof ShelfFragment && page.isAdded();
            }
            assertTrue("no ShelfFragment on the shelf tab", shelfPage);
            open(main, R.id.linear_bookmy, BookMyFragment.class);
            open(main, R.id.linear_bookstore, BookCityFragment.class);
        }
    }

    @Test
    public void signInDialogShowsOnceADay() {
        // a logged-in user who has had the books given
        User user = new User();
        user.setUserID(10002);
        user.setLogin(true);
        user.setIsRealLogin(1);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        MethodUtil.getInstance().setFirstIn(RuntimeEnvironment.getApplication(), false);
        server.store.data("main").getAsJsonArray("gaveBooksTo").add("user:10002");
        JsonObject record = null;
        for (JsonElement each : server.store.data("users").getAsJsonArray("users")) {
            if (each.getAsJsonObject().get("userId").getAsInt() == 10002) {
                record = each.getAsJsonObject();
            }
        }
        JsonArray signDates = new JsonArray();
        signDates.add(LocalDate.now().toString());
        record.add("signDates", signDates);
        assertNull("signed in today already", signDialogOnArrival());

        record.add("signDates", new JsonArray());
        DialogFragment sign = signDialogOnArrival();
        assertEquals(SignInNewDialog.class, sign.getClass());
        assertTrue(sign.getDialog().isShowing());
        assertNull("shown again the same day", signDialogOnArrival());
    }

    /** starts the app again and waits through the start-up requests: the sign-in dialog shown, or null */
    private DialogFragment signDialogOnArrival() {
        if (current != null) {
            current.finish();
        }
        launch();
        MainManageActivity main = follow(MainManageActivity.class);
        // the sign-in state is asked for after the ad dialog's request
        waitFor(main, "AdDialog");
        for (int i = 0; i < 30 && main.getSupportFragmentManager().findFragmentByTag("AdSignDialog") == null; i++) {
            idle(100);
        }
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AdSignDialog");
    }

    /** the tab fragment that shows in the main screen's content, the only one */
    private static Fragment shown(FragmentActivity screen) {
        Fragment shown = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.content && fragment.isVisible()) {
                assertNull("two tabs shown", shown);
                shown = fragment;
            }
        }
        return shown;
    }

    /** taps the tab and waits for its fragment to show, the only one */
    private Fragment open(FragmentActivity screen, int tab, Class<? extends Fragment> fragment) {
        while (System.currentTimeMillis() - lastTap < 250) {
            idle(50); // the tabs ignore taps closer than 200 ms
        }
        lastTap = System.currentTimeMillis();
        screen.findViewById(tab).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!fragment.isInstance(shown(screen)) && System.currentTimeMillis() < end) {
            idle(100);
        }
        Fragment shown = shown(screen);
        assertEquals(fragment, shown == null ? null : shown.getClass());
        return shown;
    }

    /** starts the app from the manifest's launcher intent */
    private void launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        current = start(intent);
    }

    /** runs the looper and timers, following the activities started, until a screen of the class shows */
    private <T extends Activity> T follow(Class<T> screen) {
        long end = System.currentTimeMillis() + 30000;
        while (!screen.isInstance(current) && System.currentTimeMillis() < end) {
            idle(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = start(next);
            }
        }
        if (!screen.isInstance(current)) {
            fail("no " + screen.getSimpleName() + ", still " + current.getClass().getSimpleName());
        }
        return screen.cast(current);
    }

    private static Activity start(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void waitFor(FragmentActivity screen, String tag) {
        long end = System.currentTimeMillis() + 20000;
        while (screen.getSupportFragmentManager().findFragmentByTag(tag) == null && System.currentTimeMillis() < end) {
            idle(100);
        }
        if (screen.getSupportFragmentManager().findFragmentByTag(tag) == null) {
            fail("no " + tag);
        }
    }

    /** idles the main looper for the given time, in real time too, as Volley and timers run on threads */
    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void restore(JsonObject target, JsonObject saved) {
        for (String key : new ArrayList<>(target.keySet())) {
            target.remove(key);
        }
        for (String key : saved.keySet()) {
            target.add(key, saved.get(key));
        }
    }
}
