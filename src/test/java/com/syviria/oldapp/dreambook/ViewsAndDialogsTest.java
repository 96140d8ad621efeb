/*
 * Shows each invite-code dialog, the sign-in coin animation and the banner strip on a bare
 * FragmentActivity, then checks their text, their digit images and what each tap reports. The
 * shared taps list records every listener call in order, so the first test's final list proves
 * which buttons fired and in what sequence. The banner test reuses the list to count only the book
 * banner's callback. Dialog text is read from the whole decor view through texts(). The banner
 * test idles the main looper before it reads the gallery, so work that setBanner posted has run.
 */
package com.syviria.oldapp.dreambook;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.syviria.oldapp.dreambook.activity.MessagePushContentActivity;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.InviteCodeBindSuccessDialog;
import com.syviria.oldapp.dreambook.fragment.InviteCodeHaveBindDialog;
import com.syviria.oldapp.dreambook.fragment.InviteCodeLoginDialog;
import com.syviria.oldapp.dreambook.model.PressBanner;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.start.AppHost;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.dialog.SignAnimationDialog;
import com.syviria.oldapp.dreambook.view.widget.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The views and dialogs that no screen opens yet, shown with data over a plain screen: what
 * they show and what a tap does.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsAndDialogsTest {

    /**
     * Listeners append to this list in the order the taps arrive. JUnit makes a new instance for
     * each test, so each test starts with the list empty.
     */
    private final List<String> taps = new ArrayList<>();

    @Test
    public void inviteCodeDialogsAndSignAnimationShowTheirTextAndHandTheirTapsOn() throws Exception {
        // setup() takes the activity through create, start and resume, so dialogs shown on it
        // attach to a live window.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        InviteCodeLoginDialog login = new InviteCodeLoginDialog(screen);
        login.setClicklistener(new InviteCodeLoginDialog.ClickListenerInterface() {
            @Override
            public void doCancel() {
                taps.add("cancel");
            }

            @Override
            public void doLogin() {
                taps.add("login");
            }
        });
        login.show();
        // The check compares against the string resource rather than a literal, so it holds for
        // whichever resources are loaded.
        assertTrue(texts(login).contains(screen.getString(R.string.invite_code_login_message)));
        // Login is tapped before cancel, which is why the expected list starts with "login" and
        // then "cancel".
        login.findViewById(R.id.btnLogin).performClick();
        login.findViewById(R.id.btnCancel).performClick();

        InviteCodeHaveBindDialog haveBind = new InviteCodeHaveBindDialog(screen);
        haveBind.setClicklistener(() -> taps.add("have bound"));
        haveBind.show();
        assertTrue(texts(haveBind).contains(screen.getString(R.string.invite_code_have_bind)));
        haveBind.findViewById(R.id.btnConfirm).performClick();

        InviteCodeBindSuccessDialog bound = new InviteCodeBindSuccessDialog(screen);
        bound.setClicklistener(() -> taps.add("bound"));
        bound.show();
        assertTrue(texts(bound).contains(screen.getString(R.string.invite_code_bind_success)));
        bound.findViewById(R.id.btnConfirm).performClick();
        // There is one entry per button, in the order clicked. A listener wired to the wrong
        // button would swap or drop an entry.
        assertEquals(Arrays.asList("login", "cancel", "have bound", "bound"), taps);

        // 120 coins: "1", "2", "0" after the coin; the dialog closes itself after 3 s
        final SignAnimationDialog sign = new SignAnimationDialog(screen, 120);
        sign.setClicklistener(() -> taps.add("closed"));
        sign.show();
        // For 120 the layout holds four children: the coin at index 0, then one image per digit.
        // So index 1 is the 1 and index 3 is the 0.
        ViewGroup digits = sign.findViewById(R.id.sign_num_layout);
        assertEquals(4, digits.getChildCount());
        assertEquals(R.drawable.signin_num_1, shadowOf(((android.widget.ImageView) digits.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.signin_num_0, shadowOf(((android.widget.ImageView) digits.getChildAt(3)).getDrawable()).getCreatedFromResId());
        assertTrue(sign.isShowing());
        // The dialog dismisses itself on a timer, so the test waits up to 10000 ms instead of
        // dismissing it. The closed listener must fire on that self-close.
        AppHost.waitFor(() -> !sign.isShowing(), 10000);
        assertTrue(taps.contains("closed"));
    }

    @Test
    public void bannerShowsADotABannerAndOpensWhatEachBannerNames() {
        // A logged-in user 10001 is saved before the banner exists, so a web banner's URL can
        // carry uid=10001.
        User user = new User();
        user.setUserID(10001);
        user.setLogin(true);
        MXRDBManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).saveUser(user);
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BannerView banner = new BannerView(screen);
        screen.setContentView(banner);
        // Before setBanner the view reports no data.
        assertTrue(banner.isEmptyData());
        final List<StoreBook> opened = new ArrayList<>();
        // The listener records the book and the type argument. The later expectation "book 11"
        // shows that the book banner reports type 11.
        banner.addOnItemListener((storeBook, type) -> {
            opened.add(storeBook);
            taps.add("book " + type);
        });
        // Three banners, one of each kind: web at position 0, book at 1, failed at 2. The click
        // positions below rely on this order.
        banner.setBanner(Arrays.asList(
                new PressBanner("1", MXRConstant.BANNER_TYPE.WEB, "http://127.0.0.1/web/reading-week.html", ""),
                new PressBanner("2", MXRConstant.BANNER_TYPE.BANNER, "B0000000000000000000000000000001", ""),
                new PressBanner("3", MXRConstant.BANNER_TYPE.FAIL, "", "")));
        // Idling the main looper runs whatever setBanner posted, so the adapter and the dots are
        // in place before the checks.
        shadowOf(getMainLooper()).idle();

        assertFalse(banner.isEmptyData());
        // Once data is present, the placeholder image is hidden.
        assertEquals(View.GONE, banner.findViewById(R.id.iv_banner).getVisibility());
        Gallery gallery = banner.findViewById(R.id.image_wall_gallery);
        assertEquals(3, gallery.getAdapter().getCount());
        // There is one page-control dot per banner, three in all.
        assertEquals(3, ((ViewGroup) banner.findViewById(R.id.page_control)).getChildCount());

        // a web banner opens its page with the app's version and the user
        gallery.performItemClick(null, 0, 0);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(MessagePushContentActivity.class.getName(), page.getComponent().getClassName());
        // The URL travels in the MessageUrl extra. Path, uid and type are checked one by one, so
        // other query parameters may vary.
        Uri url = Uri.parse(page.getStringExtra("MessageUrl"));
        assertEquals("/web/reading-week.html", url.getPath());
        assertEquals("10001", url.getQueryParameter("uid"));
        assertEquals("android", url.getQueryParameter("type"));

        // a book banner hands its book on; a failed banner does nothing
        gallery.performItemClick(null, 1, 1);
        assertEquals("B0000000000000000000000000000001", opened.get(0).getGUID());
        gallery.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("book 11"), taps);
        // The failed banner at position 2 calls no listener and starts nothing. So the tap list
        // stays at one entry and no intent is queued.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Gathers the text of the dialog's whole window, so a message anywhere in its layout counts.
     */
    private static String texts(Dialog dialog) {
        return AppHost.texts(dialog.getWindow().getDecorView());
    }
}
