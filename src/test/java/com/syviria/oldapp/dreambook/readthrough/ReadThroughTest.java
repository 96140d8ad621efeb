package com.syviria.oldapp.dreambook.readthrough;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.ReadThroughActivity;
import com.syviria.oldapp.dreambook.start.Accounts;
import com.syviria.oldapp.dreambook.start.AppHost;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.MxrLoadPageManager;
import com.syviria.oldapp.dreambook.view.dialog.ReadThroughBuyTipDialog;
import com.syviria.oldapp.dreambook.view.dialog.ReadThroughDownloadTipDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.time.Duration;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.syviria.oldapp.dreambook.start.Accounts.download;
import static com.syviria.oldapp.dreambook.start.Accounts.login;
import static com.syviria.oldapp.dreambook.start.Accounts.newUser;
import static com.syviria.oldapp.dreambook.start.Accounts.shelfItems;
import static org.robolectric.Shadows.shadowOf;

/**
 * The read-through from the reader's button: a page's read-through audio of a downloaded
 * book of the stand-in's catalogue plays, pauses, jumps 15 s, stops at its end; the next recommended book is loaded from
 * its detail, and one not bought shows the buy tip instead of playing.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadThroughTest {

    /** free, read-through of 60 s a page; recommended beside it: BEAR, then two more */
    private static final String KITE = "B0000000000000000000000000000001";
    /** free, not downloaded */
    private static final String STARS = "B0000000000000000000000000000002";
    /** 30 coins, not bought */
    private static final String BEAR = "B0000000000000000000000000000003";

    private BackendServer server;
    private Context context;
    private AppHost app;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        MethodUtil.getInstance().setFirstIn(context, false);
        Accounts.giveMemoryForBooks();
        login(newUser(0, 0));
    }

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void theReadThroughPlaysPausesJumpsAndTheNextBookNotBoughtShowsTheBuyTip() throws Exception {
        download(KITE);
        ReadThroughActivity screen = openReadThrough(KITE, "The Little Red Kite");
        MediaPlayer player = player(screen);
        // the page's audio plays: 60 s as the served file holds
        assertTrue(player.isPlaying());
        assertEquals(60000, ((SeekBar) screen.findViewById(R.id.seekBar)).getMax());
        assertEquals("01:00", text(screen, R.id.tvTotal));

        // paused, it stays where it was
        tap(screen, R.id.ivBtnStart);
        assertFalse(player.isPlaying());
        int paused = player.getCurrentPosition();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(paused, player.getCurrentPosition());

        // +15 s plays on 15 s further, -15 s goes back
        tap(screen, R.id.ivBtnForward);
        assertTrue(player.isPlaying());
        assertEquals(paused + 15000, player.getCurrentPosition());
        tap(screen, R.id.ivBtnBack);
        // (playing, it may have gone on a frame or two)
        assertEquals(paused, player.getCurrentPosition(), 100);
        // +15 s past the end stops at the end instead of playing the page again
        while (player.getCurrentPosition() + 15000 < 60000) {
            tap(screen, R.id.ivBtnForward);
        }
        tap(screen, R.id.ivBtnForward);
        assertFalse(player.isPlaying());
        assertEquals(60000, player.getCurrentPosition());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(player.isPlaying());
        assertEquals(60000, player.getCurrentPosition());

        // the first recommended book has none before it
        assertEquals(context.getResources().getDrawable(R.drawable.icon_previousposts_dark).getConstantState(),
                screen.findViewById(R.id.iac_previous).getBackground().getConstantState());
        tap(screen, R.id.iac_previous);
        assertEquals("没有上一集哦~", ShadowToast.getTextOfLatestToast());

        // the next one is not bought: its detail's name in the buy tip, nothing downloads
        tap(screen, R.id.iac_next_set);
        assertTrue(app.run(() -> ShadowDialog.getLatestDialog() instanceof ReadThroughBuyTipDialog, 10000, 15000));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.read_through_buy, "The Bear Who Could Not Sleep"),
                ((TextView) tip.findViewById(R.id.ui_edit)).getText().toString());
        assertNull(MXRDBManager.getInstance(context).getBook(BEAR));
        tip.findViewById(R.id.ui_confirm).performClick();
        assertFalse(tip.isShowing());
        assertTrue(screen.findViewById(R.id.iac_next_set).isShown());
    }

    @Test
    public void aFreeBookBesideItDownloadsAfterTheTip() throws Exception {
        download(BEAR);
        // recommended beside BEAR: KITE, STARS (free, not downloaded), BEAR, FARM
        ReadThroughActivity screen = openReadThrough(BEAR, "The Bear Who Could Not Sleep");
        tap(screen, R.id.iac_previous);
        assertTrue(app.run(() -> ShadowDialog.getLatestDialog() instanceof ReadThroughDownloadTipDialog, 10000, 15000));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.read_through_download, "Counting Stars"),
                ((TextView) tip.findViewById(R.id.ui_edit)).getText().toString());
        tip.findViewById(R.id.ui_confirm).performClick();
        assertFalse(tip.isShowing());
        // the button gives way to the download's wave, which tells when the book is there
        assertTrue(screen.findViewById(R.id.iac_previous_wave).isShown());
        assertTrue(app.run(() -> "阅读".equals(text(screen, R.id.iac_previous_progress)), 15000, 20000));
        assertEquals(3, MXRDBManager.getInstance(context).getBook(STARS).getLoadState());
    }

    /**
     * the main screen, its shelf, the book opened in the reader, its read-through button tapped
     * once the book's read-through part has come: the read-through of the first page
     */
    private ReadThroughActivity openReadThrough(String guid, String name) throws Exception {
        app = AppHost.open(new Intent(context, MainManageActivity.class));
        MainManageActivity main = (MainManageActivity) app.current();
        main.findViewById(R.id.linear_bookshelf).performClick();
        AppHost.waitFor(() -> !shelfItems(main.findViewById(R.id.content), name, new ArrayList<>()).isEmpty(), 15000);
        shelfItems(main.findViewById(R.id.content), name, new ArrayList<>()).get(0).performClick();
        assertTrue("the reader shows", app.run(() -> app.current() instanceof MXRARActivity, 10000, 20000));
        MXRARActivity reader = (MXRARActivity) app.current();
        assertTrue("the pages show", app.run(() -> reader.findViewById(R.id.iv_read_through) != null
                && ((ViewGroup) reader.findViewById(R.id.ll_photos)).getChildCount() > 0, 15000, 30000));
        AppHost.waitFor(() -> new File(ARUtil.getInstance().getBookAbsolutePath(guid), MxrLoadPageManager.READ_THROUGH_ZIP).isFile(), 15000);
        app.run(() -> false, 1500, 1500);
        Thread.sleep(1000);
        reader.findViewById(R.id.iv_read_through).performClick();
        assertTrue("the read-through shows", app.run(() -> app.current() instanceof ReadThroughActivity, 10000, 15000));
        ReadThroughActivity screen = (ReadThroughActivity) app.current();
        // the recommended books have come (the player's time stands still meanwhile)
        Field guidList = ReadThroughActivity.class.getDeclaredField("guidList");
        guidList.setAccessible(true);
        AppHost.waitFor(() -> guidList.get(screen) != null, 15000);
        shadowOf(getMainLooper()).idle();
        return screen;
    }


    /** taps the view once the screen takes taps again (2 s after the last) */
    private void tap(ReadThroughActivity screen, int id) throws Exception {
        Thread.sleep(2100);
        screen.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(ReadThroughActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static MediaPlayer player(ReadThroughActivity screen) throws Exception {
        Field field = ReadThroughActivity.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(screen);
    }
}
