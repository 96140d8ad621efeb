/*
 * Walks the money screens from the main screen as a logged-in user holding 30 diamonds. It covers
 * recharge prices and a checkout that only a paid wallet callback finishes, buying a quiz tool
 * with diamonds, being sent to recharge when short, the bill page, the weekly ranking, and the QR
 * code on the share screen. setUp copies the user, quiz and recharge data of the server and sets
 * the diamonds; restore puts them back and clears the static payment flag that payByQqWallet sets.
 * Native graphics mode draws real bitmaps, so the QR code's pixels can be read.
 */
package com.syviria.oldapp.dreambook;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qqpay.CallbackActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.QAActivity;
import com.syviria.oldapp.dreambook.activity.RankActivity;
import com.syviria.oldapp.dreambook.activity.RechargeActivity;
import com.syviria.oldapp.dreambook.activity.SelectRechargeActivity;
import com.syviria.oldapp.dreambook.activity.ShareAppActivity;
import com.syviria.oldapp.dreambook.activity.ToolStoreActivity;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.start.Accounts;
import com.syviria.oldapp.dreambook.start.AppHost;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.UserEndpoints;

import static com.syviria.oldapp.dreambook.start.AppHost.texts;
import static com.syviria.oldapp.dreambook.start.AppHost.byText;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recharge, tool store, quiz hub and ranking, and the share QR code, through the real screens as
 * the app joins them, as logged-in user 10001 against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoneyScreensTest {

    private static final int USER = 10001;
    private BackendServer server;
    private JsonObject savedUser;
    private JsonObject savedQuiz;
    private JsonObject savedRecharge;
    private AppHost app;
    /**
     * Set by startMain; each test that reads it calls startMain first.
     */
    private MainManageActivity main;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.ensureStarted();
        synchronized (server.store) {
            savedUser = UserEndpoints.user(server.store, USER).deepCopy();
            savedQuiz = server.store.data("quiz").deepCopy();
            savedRecharge = server.store.data("recharge").deepCopy();
            // 30 diamonds gives known numbers: one card at 10 leaves 20, which is too few for the
            // 45 offer.
            UserEndpoints.user(server.store, USER).addProperty("diamonds", 30);
        }
        User user = new User();
        user.setUserID(USER);
        user.setLogin(true);
        user.setIsRealLogin(1);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        MethodUtil.getInstance().setFirstIn(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void restore() {
        if (app != null) {
            app.close();
        }
        synchronized (server.store) {
            Accounts.restore(UserEndpoints.user(server.store, USER), savedUser);
            Accounts.restore(server.store.data("quiz"), savedQuiz);
            Accounts.restore(server.store.data("recharge"), savedRecharge);
        }
        // sPaySuccess is static and outlives the activity, so it is reset for the next test.
        CallbackActivity.sPaySuccess = false;
    }

    /** my page: recharge shows the balance and prices; checkout stays unpaid until a payment is paid */
    @Test
    public void rechargeFromMyPageListsPricesAndOnlyAPaidCheckoutCounts() throws Exception {
        startMain();
        main.findViewById(R.id.linear_bookmy).performClick();
        // The 30 set in setUp appearing on my page shows that the user's data has loaded.
        await(() -> "30".equals(text(main, R.id.tv_user_diamond)));
        main.findViewById(R.id.button_recharge).performClick();
        await(() -> app.current() instanceof RechargeActivity);
        final RechargeActivity recharge = (RechargeActivity) app.current();
        final GridView prices = recharge.findViewById(R.id.recharge_grid);
        // More than one price is needed, since the item at position 1 is clicked.
        await(() -> prices.getAdapter().getCount() > 1);
        assertEquals(recharge.getString(R.string.recharge_mxz_balance, 30), text(recharge, R.id.my_mxb));

        // Position 1 must be the 120-diamond item priced at 12, as the checkout's labels check.
        prices.performItemClick(prices.getChildAt(1), 1, 1);
        await(() -> app.current() instanceof SelectRechargeActivity);
        SelectRechargeActivity checkout = (SelectRechargeActivity) app.current();
        assertEquals("120钻石", text(checkout, R.id.pay_subject));
        assertEquals("¥12", text(checkout, R.id.pay_amount));
        RadioGroup ways = checkout.findViewById(R.id.pay_ways);
        String unpaid = checkout.getString(R.string.select_recharge_unpaid);
        ways.check(R.id.pay_alipay);
        checkout.findViewById(R.id.btn_pay).performClick();
        // Idling lets the first pay way finish before its toast is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(unpaid, ShadowToast.getTextOfLatestToast());
        ways.check(R.id.pay_wechat);
        checkout.findViewById(R.id.btn_pay).performClick();
        // The second pay way shows its own refusal toast, not the unpaid one.
        assertEquals(checkout.getString(R.string.select_recharge_no_wechat), ShadowToast.getTextOfLatestToast());

        // QQ Wallet answers through its callback screen: unpaid; only here, in the test, paid
        ways.check(R.id.pay_qq);
        // Declined callback: unpaid toast, checkout still open, result canceled.
        payByQqWallet(checkout, false);
        assertEquals(unpaid, ShadowToast.getTextOfLatestToast());
        assertFalse(checkout.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(checkout).getResultCode());
        // Paid callback: the checkout finishes with RESULT_OK and the recharge screen is back on
        // top.
        payByQqWallet(checkout, true);
        assertTrue(checkout.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        await(() -> app.current() == recharge);
        shadowOf(getMainLooper()).idle();
        String shown = "";
        // The acquired message may be in any dialog that was shown, so the texts of all of them
        // are joined before the check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown += texts(dialog.getWindow().getDecorView());
        }
        assertTrue(shown, shown.contains(recharge.getString(R.string.acquire_mxz, 120)));
    }

    /**
     * Book store "Quiz" -> quiz hub -> tool store: a tool is bought with diamonds and billed, one
     * dearer than the rest offers recharge with that rest; then the hub's weekly ranking.
     */
    @Test
    @Config(qualifiers = "h900dp")
    public void quizHubRankingAndToolStoreBuyWithDiamonds() throws Exception {
        startMain();
        // The Quiz label has no listener of its own; tap climbs to the parent that has one.
        tap(byText(main.getWindow().getDecorView(), "Quiz"));
        await(() -> app.current() instanceof QAActivity);
        QAActivity qa = (QAActivity) app.current();
        // The relive card count from the server, which the hub shows as "x" and the number.
        final int cards = player().get("reliveCardNum").getAsInt();
        await(() -> ("x" + cards).equals(text(qa, R.id.qa_life_card_num)));

        qa.findViewById(R.id.qa_tools_linear).performClick();
        // Time of the tools tap, for the hub's 3 s guard waited out before the ranking tap.
        long toolsTapped = System.currentTimeMillis();
        await(() -> app.current() instanceof ToolStoreActivity);
        final ToolStoreActivity store = (ToolStoreActivity) app.current();
        final RecyclerView tools = store.findViewById(R.id.rvTools);
        // 1 relive card for 10 diamonds, 5 for 45
        await(() -> byText(tools, "x45") != null);
        // row finds the item labelled x10, and its buy button takes the tap.
        tap(row(tools, "x10").findViewById(R.id.btnBuy));
        // Waits for a showing dialog that has the confirm button, so an older dialog without it
        // does not count.
        await(() -> shown(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        await(() -> store.getSupportFragmentManager().findFragmentByTag("BuySuccessDialog") != null);
        // 30 less 10 leaves 20, and the server has one more card.
        assertEquals(20, diamonds());
        assertEquals(cards + 1, player().get("reliveCardNum").getAsInt());

        // 45 is more than the 20 left, so the store shows the not-enough dialog instead of buying.
        tap(row(tools, "x45").findViewById(R.id.btnBuy));
        await(() -> store.getSupportFragmentManager().findFragmentByTag("NoEnoughDiamondDialog") != null);
        ((DialogFragment) store.getSupportFragmentManager().findFragmentByTag("NoEnoughDiamondDialog"))
                .getDialog().findViewById(R.id.btnBuy).performClick();
        await(() -> app.current() instanceof RechargeActivity);
        RechargeActivity recharge = (RechargeActivity) app.current();
        assertEquals(recharge.getString(R.string.recharge_mxz_balance, 20), text(recharge, R.id.my_mxb));
        // Opening recharge from that dialog spends nothing.
        assertEquals(20, diamonds());

        // the bill lists the purchase
        recharge.findViewById(R.id.tv_menu).performClick();
        shadowOf(getMainLooper()).idle();
        // The bill is a dialog fragment tagged BILL whose web view loaded a URL; the page is
        // fetched from that URL directly.
        Dialog bill = ((DialogFragment) recharge.getSupportFragmentManager().findFragmentByTag("BILL")).getDialog();
        String url = shadowOf((WebView) bill.findViewById(R.id.web_dialog_web)).getLastLoadedUrl();
        String page;
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // With \A as the delimiter, next() returns the whole stream as one token.
            page = scanner.useDelimiter("\\A").next();
        }
        // The page must list the one-card purchase and the 10 spent.
        assertTrue(page, page.contains("复活卡x1") && page.contains("-10"));

        // the hub takes a second tap after its 3 s guard; the ranking's top player is a VIP
        synchronized (server.store) {
            // The entry at index 2 of this week's list gets vipFlag 1.
            server.store.data("quiz").getAsJsonArray("thisWeek").get(2).getAsJsonObject().addProperty("vipFlag", 1);
        }
        await(() -> System.currentTimeMillis() - toolsTapped >= 3000);
        qa.findViewById(R.id.qa_rank_linear).performClick();
        await(() -> app.current() instanceof RankActivity);
        RankActivity rank = (RankActivity) app.current();
        // The rank of 3 and the 7 answers come from the server's quiz data for this user.
        await(() -> "3".equals(text(rank, R.id.tvMyRank)));
        assertEquals("7题", text(rank, R.id.tvMyAnswerCount));
        // mVip is a private field of the avatar view, read by reflection.
        assertTrue(ReflectionHelpers.<Boolean>getField(rank.findViewById(R.id.civTopUserImg), "mVip"));
    }

    /** the share screen's QR code holds the invite link with this device and user */
    @Test
    public void shareAppQrCodeHoldsTheInviteLink() throws Exception {
        final ShareAppActivity share = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
        final ImageView qr = share.findViewById(R.id.iv_share);
        // The QR bitmap is set on the view later, so the test waits up to 10 s for it.
        AppHost.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable, 10000);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // the code is drawn black on transparent: read it on white
        for (int i = 0; i < pixels.length; i++) {
            // Alpha above 0x80 becomes opaque black and the rest opaque white: 0xFF000000 stays
            // black, 0x00000000 turns white.
            pixels[i] = (pixels[i] >>> 24) > 0x80 ? 0xFF000000 : 0xFFFFFFFF;
        }
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(link, link.startsWith("http://qrcode.example/myqrcode/index.html?para="));
        assertTrue(link, link.endsWith("/" + USER));
        // A link with para=/10001, an empty value before the user id, must fail.
        assertFalse(link, link.contains("para=/"));
    }

    /** pays at the checkout, the QQ Wallet stand-in's callback screen answering as told */
    private static void payByQqWallet(SelectRechargeActivity checkout, boolean paid) {
        checkout.findViewById(R.id.btn_pay).performClick();
        // The intent started by the pay tap is fed to a built CallbackActivity, so the callback
        // screen runs as after the wallet.
        Robolectric.buildActivity(CallbackActivity.class, shadowOf(checkout).getNextStartedActivity()).setup();
        // The flag is set once the callback screen is built; pausing and resuming the checkout
        // then lets it react as on return from the wallet.
        CallbackActivity.sPaySuccess = paid;
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(checkout);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(checkout);
    }

    /** the app from its launcher, logged in: the main screen with its book store */
    private void startMain() throws Exception {
        app = AppHost.launch();
        await(() -> app.current() instanceof MainManageActivity);
        main = (MainManageActivity) app.current();
        await(() -> byText(main.getWindow().getDecorView(), "Quiz") != null);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        assertTrue("timed out on " + app.current().getClass().getSimpleName(), app.run(done, 10000, 10000));
    }

    private static void tap(View view) {
        // Climbs to the first ancestor with a click listener; a chain with none ends in an
        // exception at the root.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** the list's row that shows this text */
    private static View row(RecyclerView list, String text) {
        View view = byText(list, text);
        // Climbs until the view's parent is the list itself, so the view is the list's row.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Null when the screen has no such view, so a wait can poll before the view exists.
        return view == null ? null : view.getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean shown(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Diamonds from the server record, read under the store's lock.
     */
    private int diamonds() {
        synchronized (server.store) {
            return UserEndpoints.user(server.store, USER).get("diamonds").getAsInt();
        }
    }

    private JsonObject player() {
        synchronized (server.store) {
            // Linear search of the quiz players under the lock; no record for this user throws
            // AssertionError.
            for (com.google.gson.JsonElement player : server.store.data("quiz").getAsJsonArray("players")) {
                if (player.getAsJsonObject().get("userId").getAsInt() == USER) {
                    return player.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no challenge record");
    }
}
