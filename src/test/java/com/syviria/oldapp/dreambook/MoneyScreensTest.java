package com.syviria.oldapp.dreambook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.UserEndpoints;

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
public class MoneyScreensTest {

    private static final int USER = 10001;
    private BackendServer server;
    private JsonObject savedUser;
    private JsonObject savedQuiz;
    private JsonObject savedRecharge;
    private MainManageActivity main;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.ensureStarted();
        synchronized (server.store) {
            savedUser = UserEndpoints.user(server.store, USER).deepCopy();
            savedQuiz = server.store.data("quiz").deepCopy();
            savedRecharge = server.store.data("recharge").deepCopy();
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
        synchronized (server.store) {
            restore(UserEndpoints.user(server.store, USER), savedUser);
            restore(server.store.data("quiz"), savedQuiz);
            restore(server.store.data("recharge"), savedRecharge);
        }
        CallbackActivity.sPaySuccess = false;
    }

    private static void restore(JsonObject target, JsonObject saved) {
        for (String key : new ArrayList<>(target.keySet())) {
            target.remove(key);
        }
        for (String key : saved.keySet()) {
            target.add(key, saved.get(key));
        }
    }

    /** my page: recharge shows the balance and prices; checkout stays unpaid until a payment is paid */
    @Test
    public void rechargeFromMyPageListsPricesAndOnlyAPaidCheckoutCounts() throws Exception {
        startMain();
        main.findViewById(R.id.linear_bookmy).performClick();
        waitFor(() -> "30".equals(text(main, R.id.tv_user_diamond)));
        main.findViewById(R.id.button_recharge).performClick();
        final RechargeActivity recharge = (RechargeActivity) next(main).get();
        final GridView prices = recharge.findViewById(R.id.recharge_grid);
        waitFor(() -> prices.getAdapter().getCount() > 1);
        assertEquals(recharge.getString(R.string.recharge_mxz_balance, 30), text(recharge, R.id.my_mxb));

        prices.performItemClick(prices.getChildAt(1), 1, 1);
        ActivityController<?> checkoutController = next(recharge);
        SelectRechargeActivity checkout = (SelectRechargeActivity) checkoutController.get();
        assertEquals("120钻石", text(checkout, R.id.pay_subject));
        assertEquals("¥12", text(checkout, R.id.pay_amount));
        ((RadioGroup) checkout.findViewById(R.id.pay_ways)).check(R.id.pay_alipay);
        checkout.findViewById(R.id.btn_pay).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(checkout.getString(R.string.select_recharge_unpaid), ShadowToast.getTextOfLatestToast());
        assertFalse(checkout.isFinishing());

        // only here, in the test, the QQ Wallet stand-in answers paid
        ((RadioGroup) checkout.findViewById(R.id.pay_ways)).check(R.id.pay_qq);
        checkout.findViewById(R.id.btn_pay).performClick();
        Robolectric.buildActivity(CallbackActivity.class, shadowOf(checkout).getNextStartedActivity()).setup();
        CallbackActivity.sPaySuccess = true;
        checkoutController.pause().resume();
        assertTrue(checkout.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        shadowOf(recharge).receiveResult(checkoutController.getIntent(), Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        String shown = "";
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
        tap(byText(main.getWindow().getDecorView(), "Quiz"));
        QAActivity qa = (QAActivity) next(main).get();
        final int cards = player().get("reliveCardNum").getAsInt();
        waitFor(() -> ("x" + cards).equals(text(qa, R.id.qa_life_card_num)));

        qa.findViewById(R.id.qa_tools_linear).performClick();
        long toolsTapped = System.currentTimeMillis();
        final ToolStoreActivity store = (ToolStoreActivity) next(qa).get();
        final RecyclerView tools = store.findViewById(R.id.rvTools);
        // 1 relive card for 10 diamonds, 5 for 45
        waitFor(() -> byText(tools, "x45") != null);
        tap(row(tools, "x10").findViewById(R.id.btnBuy));
        waitFor(() -> shown(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> store.getSupportFragmentManager().findFragmentByTag("BuySuccessDialog") != null);
        assertEquals(20, diamonds());
        assertEquals(cards + 1, player().get("reliveCardNum").getAsInt());

        tap(row(tools, "x45").findViewById(R.id.btnBuy));
        waitFor(() -> store.getSupportFragmentManager().findFragmentByTag("NoEnoughDiamondDialog") != null);
        ((DialogFragment) store.getSupportFragmentManager().findFragmentByTag("NoEnoughDiamondDialog"))
                .getDialog().findViewById(R.id.btnBuy).performClick();
        RechargeActivity recharge = (RechargeActivity) next(store).get();
        assertEquals(recharge.getString(R.string.recharge_mxz_balance, 20), text(recharge, R.id.my_mxb));
        assertEquals(20, diamonds());

        // the bill lists the purchase
        recharge.findViewById(R.id.tv_menu).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog bill = ((DialogFragment) recharge.getSupportFragmentManager().findFragmentByTag("BILL")).getDialog();
        String url = shadowOf((WebView) bill.findViewById(R.id.web_dialog_web)).getLastLoadedUrl();
        String page;
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            page = scanner.useDelimiter("\\A").next();
        }
        assertTrue(page, page.contains("复活卡x1") && page.contains("-10"));

        // the hub takes a second tap after its 3 s guard
        Thread.sleep(Math.max(0, 3000 - (System.currentTimeMillis() - toolsTapped)));
        qa.findViewById(R.id.qa_rank_linear).performClick();
        RankActivity rank = (RankActivity) next(qa).get();
        waitFor(() -> "3".equals(text(rank, R.id.tvMyRank)));
        assertEquals("7题", text(rank, R.id.tvMyAnswerCount));
    }

    /** the share screen's QR code holds the invite link with this device and user */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareAppQrCodeHoldsTheInviteLink() throws Exception {
        final ShareAppActivity share = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
        final ImageView qr = share.findViewById(R.id.iv_share);
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // the code is drawn black on transparent: read it on white
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] >>> 24) > 0x80 ? 0xFF000000 : 0xFFFFFFFF;
        }
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(link, link.startsWith("http://qrcode.example/myqrcode/index.html?para="));
        assertTrue(link, link.endsWith("/" + USER));
        assertFalse(link, link.contains("para=/"));
    }

    private void startMain() throws Exception {
        // the host has granted what the manifest asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        main = Robolectric.buildActivity(MainManageActivity.class).setup().get();
        waitFor(() -> byText(main.getWindow().getDecorView(), "Quiz") != null);
    }

    /** builds the activity that the given one (or the app, for a route) started last */
    private static ActivityController<?> next(Activity from) throws Exception {
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(from.getApplication()).getNextStartedActivity();
        }
        ActivityController<?> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(FragmentActivity.class), intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** the list's row that shows this text */
    private static View row(RecyclerView list, String text) {
        View view = byText(list, text);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean shown(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    private static View byText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View view) {
        View found = view;
        StringBuilder all = new StringBuilder();
        if (found instanceof TextView) {
            all.append(((TextView) found).getText()).append('\n');
        }
        if (found instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) found).getChildCount(); i++) {
                all.append(texts(((ViewGroup) found).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private int diamonds() {
        synchronized (server.store) {
            return UserEndpoints.user(server.store, USER).get("diamonds").getAsInt();
        }
    }

    private JsonObject player() {
        synchronized (server.store) {
            for (com.google.gson.JsonElement player : server.store.data("quiz").getAsJsonArray("players")) {
                if (player.getAsJsonObject().get("userId").getAsInt() == USER) {
                    return player.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no challenge record");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
