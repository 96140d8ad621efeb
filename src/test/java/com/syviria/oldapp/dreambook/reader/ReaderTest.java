package com.syviria.oldapp.dreambook.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.oldapp.dreambook.R;
import com.syviria.mcl.mclCamera;
import com.syviria.oldapp.dreambook.activity.ImageCaptureActivity;
import com.syviria.oldapp.dreambook.activity.DIYBookActivity;
import com.syviria.oldapp.dreambook.activity.DIYUploadActivity;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.ModelViewActivity;
import com.syviria.oldapp.dreambook.activity.ShareActivity;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.DIYBookOffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.listen.IAudioListener;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.start.Accounts;
import com.syviria.oldapp.dreambook.start.AppHost;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.dialog.AudioCaptureDialog;
import com.syviria.oldapp.dreambook.view.dialog.CommentInputDialog;
import com.syviria.oldapp.dreambook.view.dialog.FaceRecordDialog;
import com.syviria.oldapp.dreambook.view.dialog.ImageViewDialog;
import com.syviria.oldapp.dreambook.view.dialog.URLInputDialog;
import com.syviria.oldapp.dreambook.view.dialog.VideoViewDialog;
import com.syviria.oldapp.dreambook.view.widget.CustomViewSwitcher;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static android.os.Looper.getMainLooper;
import static com.syviria.oldapp.dreambook.start.Accounts.download;
import static com.syviria.oldapp.dreambook.start.Accounts.login;
import static com.syviria.oldapp.dreambook.start.Accounts.newUser;
import static com.syviria.oldapp.dreambook.start.Accounts.shelfItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline reader through the screens: a downloaded book of the stand-in's catalogue opened
 * from the shelf, its pages turned, the catalogue, a hot spot, the brightness, the page read last
 * shown again; a locked page of a book not bought offers the unlock, once; the AR mode over the
 * Unity and camera stand-ins, the test playing the engine's part past its loading, and ModelViewActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private static final String KITE = "B0000000000000000000000000000001";
    /** 30 coins, locked from its page P03 */
    private static final String BEAR = "B0000000000000000000000000000003";
    /** Lily's own book (user 10001), three pages */
    private static final String DIY = "DIY-10001-0001";

    private BackendServer server;
    private Context context;
    private AppHost app;
    private MainManageActivity main;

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
    public void aBookOpensFromTheShelfTurnsItsPagesPlaysItsHotSpotsAndReopensOnTheLastPage() throws Exception {
        download(KITE);
        MXRARActivity reader = openFromShelf("The Little Red Kite");
        OffLineReadFragment pages = pages(reader);
        // the book's four pages from its config.xml, the first one's four hot spots
        assertEquals(0, pages.getCurrentImageIndex());
        assertEquals(4, ((ViewGroup) reader.findViewById(R.id.ll_photos)).getChildCount());
        assertEquals(4, ((ViewGroup) reader.findViewById(R.id.fl_default_parent)).getChildCount());

        // a swipe to the left turns to the next page, one to the right back
        swipe(reader, -400);
        AppHost.waitFor(() -> pages.getCurrentImageIndex() == 1, 5000);
        swipe(reader, 400);
        AppHost.waitFor(() -> pages.getCurrentImageIndex() == 0, 5000);

        // the catalogue jumps to its third chapter, the third page
        tap(reader.findViewById(R.id.tv_book_name), 900);
        ListView catalogue = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_reader_catalog);
        catalogue.performItemClick(catalogue, 2, 2);
        AppHost.waitFor(() -> pages.getCurrentImageIndex() == 2, 5000);
        app.run(() -> false, 1000, 1000);

        // the page's picture hot spot shows its picture, its voice hot spot plays (and pauses)
        tap(hotSpot(reader, "P03_image_button"), 900);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageViewDialog);
        ShadowDialog.getLatestDialog().dismiss();
        boolean[] paused = new boolean[1];
        reader.setAudioListener(new IAudioListener() {
            public void onMediaStart() {
            }

            public void onMediaPause() {
                paused[0] = true;
            }

            public void onMediaStop() {
            }

            public void onMediaProgress(int position) {
            }

            public void getCurrentMediaPlayer(MediaPlayer player, float startTime, float endTime) {
            }
        });
        tap(hotSpot(reader, "P03_audio_button"), 900);
        // touched again while it plays, the voice pauses (the first touch after the screen came
        // back leaves it playing)
        tap(hotSpot(reader, "P03_audio_button"), 900);
        tap(hotSpot(reader, "P03_audio_button"), 900);
        AppHost.waitFor(() -> paused[0], 5000);

        // the brightness bar dims the reading screen
        tap(reader.findViewById(R.id.iv_light_control), 900);
        SeekBar brightness = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.sb_reader_brightness);
        brightness.setProgress(51);
        assertEquals(0.2f, reader.getWindow().getAttributes().screenBrightness, 0.01f);
        ShadowDialog.getLatestDialog().dismiss();

        // left, the app ended and opened again, the book shows the page read last
        reader.onBackPressed();
        assertTrue(app.run(reader::isFinishing, 5000, 10000));
        app.close();
        app = null;
        MXRARActivity again = openFromShelf("The Little Red Kite");
        AppHost.waitFor(() -> pages(again).getCurrentImageIndex() == 2, 5000);
    }

    /** a reader asked for a book that is not stored closes again */
    @Test
    public void aReaderForABookThatIsNotStoredCloses() {
        ActivityController<MXRARActivity> reader = Robolectric.buildActivity(MXRARActivity.class,
                new Intent(context, MXRARActivity.class).putExtra("guid", "B0000000000000000000000000000099")).create();
        assertTrue(reader.get().isFinishing());
        reader.destroy();
    }

    @Test
    public void aLockedPageOffersTheUnlockOnceAndAPageBoughtIsNotOfferedAgain() throws Exception {
        login(newUser(30, 0));
        download(BEAR);
        MXRARActivity reader = openFromShelf("The Bear Who Could Not Sleep");
        OffLineReadFragment pages = pages(reader);
        assertEquals(5, ((ViewGroup) reader.findViewById(R.id.ll_photos)).getChildCount());

        // its second page reads; its third (P03) is locked: the unlock is offered, nothing is bought
        swipe(reader, -400);
        AppHost.waitFor(() -> pages.getCurrentImageIndex() == 1, 5000);
        app.run(() -> false, 1000, 1000);
        swipe(reader, -400);
        AppHost.waitFor(() -> offers().size() == 1, 5000);
        MaterialDialog unlock = offers().get(0);
        assertTrue(reader.findViewById(R.id.iv_lock_page).isShown());
        assertFalse(DBActivationManager.getInstance().isBookActivated(context, BEAR));

        // declined: the lock's cover goes and the book stays unbought
        unlock.getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(reader.findViewById(R.id.iv_lock_page).isShown());
        assertFalse(DBActivationManager.getInstance().isBookActivated(context, BEAR));

        // the page's thumbnail tapped twice: one offer; bought, the page opens
        View third = ((ViewGroup) reader.findViewById(R.id.ll_photos)).getChildAt(2).findViewById(R.id.iv_photo_content);
        tap(third, 900);
        tap(third, 900);
        assertEquals(1, offers().size());
        offers().get(0).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(app.run(() -> DBActivationManager.getInstance().isBookActivated(context, BEAR), 3000, 10000));
        assertFalse(reader.findViewById(R.id.iv_lock_page).isShown());

        // another screen and back: nothing is offered
        tap(reader.findViewById(R.id.iv_read_through), 900);
        assertTrue(app.run(() -> app.current() != reader, 5000, 10000));
        app.back();
        assertTrue(app.run(() -> app.current() == reader, 5000, 10000));
        assertEquals(0, offers().size());
    }

    /** the unlock offers on screen */
    private List<MaterialDialog> offers() {
        List<MaterialDialog> offers = new ArrayList<>();
        String offer = context.getString(R.string.unlock_confirm, "The Bear Who Could Not Sleep", 30);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof MaterialDialog
                    && offer.equals(((MaterialDialog) dialog).getContentView().getText().toString())) {
                offers.add((MaterialDialog) dialog);
            }
        }
        return offers;
    }

    @Test
    public void aCommentAndALinkAddedToAPageShowOnItWhenTheBookOpensAgainAndAnEmptyCommentIsRefused() throws Exception {
        download(KITE);
        MXRARActivity reader = openFromShelf("The Little Red Kite");
        ViewGroup custom = (ViewGroup) reader.findViewById(R.id.fl_custom_parent);
        assertEquals(0, custom.getChildCount());

        // an empty comment adds nothing
        tap(reader.findViewById(R.id.iv_add_open_close), 900);
        tap(reader.findViewById(R.id.iv_add_comment), 900);
        Dialog comment = ShadowDialog.getLatestDialog();
        assertTrue(comment instanceof CommentInputDialog);
        tap(comment.findViewById(R.id.btn_reader_input_confirm), 0);
        assertFalse(comment.isShowing());
        assertEquals(0, custom.getChildCount());

        // a comment, then a link
        tap(reader.findViewById(R.id.iv_add_open_close), 900);
        tap(reader.findViewById(R.id.iv_add_comment), 900);
        comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.et_reader_input)).setText("What a kite!");
        tap(comment.findViewById(R.id.btn_reader_input_confirm), 0);
        tap(reader.findViewById(R.id.iv_add_open_close), 900);
        tap(reader.findViewById(R.id.iv_add_link), 900);
        Dialog link = ShadowDialog.getLatestDialog();
        assertTrue(link instanceof URLInputDialog);
        ((EditText) link.findViewById(R.id.et_reader_input)).setText("http://example.org/kites");
        tap(link.findViewById(R.id.btn_reader_input_confirm), 0);
        assertEquals(2, custom.getChildCount());

        // the app ended and opened again, the page shows both
        reader.onBackPressed();
        assertTrue(app.run(reader::isFinishing, 5000, 10000));
        app.close();
        app = null;
        MXRARActivity again = openFromShelf("The Little Red Kite");
        ViewGroup shown = (ViewGroup) again.findViewById(R.id.fl_custom_parent);
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < shown.getChildCount(); i++) {
            Button3D button = (Button3D) shown.getChildAt(i).findViewById(R.id.ugc_image).getTag();
            urls.add(button.getActionType() + " " + button.getUrl());
        }
        assertEquals(Arrays.asList("DE_ACTION_COMMENT What a kite!", "DE_ACTION_WEBSITE http://example.org/kites"), urls);
    }

    @Test
    public void theARModeRunsOverThePlayerAsTheEngineDrivesItAndSwitchesBackToThePage() throws Exception {
        download(KITE);
        MXRARActivity reader = openFromShelf("The Little Red Kite");
        int page = (pages(reader).getCurrentImageIndex() + 1) % 4;
        int sent = UnityPlayer.getSentMessages().size();

        // the AR button (the test's host has too little memory: the smooth mode's notice first):
        // the AR screen over the player, its camera on; the player says it has loaded, gets the pages
        tap(reader.findViewById(R.id.iv_explore), 900);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        NormalBookOnLineReadFragment ar = online(reader);
        assertTrue(ar.getUnityPlayer().isAttachedToWindow());
        assertTrue(mclCamera.isCameraWorking());
        app.run(() -> false, 500, 500);
        assertTrue(ar.getView().isShown() && !pages(reader).isVisible());
        assertTrue(sentSince(sent, "LoadBookMarker").contains(KITE));

        // the engine finds a page and shows its model's controls; its voice button plays the voice
        reader.MsgSetCurMarkerIndex(page);
        reader.MsgShowOperatinView(true);
        shadowOf(getMainLooper()).idle();
        assertTrue(reader.findViewById(R.id.iv_fuwei).isShown());
        reader.MsgBtnClick(1, "P0" + (page + 1) + "_audio_button", "", 0, 0);
        shadowOf(getMainLooper()).idle();
        assertTrue(reader.isPlayingAudio());

        // the camera switch goes to the engine
        tap(reader.findViewById(R.id.iv_camera), 900);
        assertTrue(sentSince(sent, "MsgFrontCameraSwitch") != null);

        // the engine's screenshot goes to the album; the share opens, the camera comes back after it
        reader.MsgTakeScreenshot(MXRConstant.SHARED_PICTURE);
        shadowOf(getMainLooper()).idle();
        assertTrue(new java.io.File(MXRConstant.SHARED_PICTURE).length() > 0);
        assertTrue(reader.findViewById(R.id.iv_has_album).isShown());
        tap(reader.findViewById(R.id.iv_share), 900);
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .getChildAt(0).performClick();
        assertTrue(app.run(() -> app.current() instanceof ShareActivity, 5000, 10000));
        assertFalse(mclCamera.isCameraWorking());
        // the share page shows the book's cover (the stand-in's is 300 wide) and hands it to the share
        ImageView cover = (ImageView) app.current().findViewById(R.id.iv_reader_page_image);
        assertTrue(app.run(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 300, 5000, 10000));
        app.current().findViewById(R.id.btn_reader_page_action).performClick();
        assertTrue(app.run(() -> app.notes.toString().contains("image/*, " + server.address() + "/files/cover/" + KITE), 2000, 5000));
        app.back();
        assertTrue(app.run(() -> app.current() == reader, 5000, 10000));
        assertTrue(mclCamera.isCameraWorking());

        // back to the offline reader, on the page the engine found
        tap(reader.findViewById(R.id.iv_ar_offline), 900);
        app.run(() -> false, 1500, 1500);
        assertTrue(pages(reader).isVisible() && !ar.isVisible());
        assertEquals(page, pages(reader).getCurrentImageIndex());
        assertTrue(sentSince(sent, "WhenSwitchOnLineToOffline") != null);

        // a model of the book shows over the player in its own screen, with the way back
        Intent model = new Intent(reader, ModelViewActivity.class).putExtra("bookName", "The Little Red Kite")
                .putExtra("modelPath", ARUtil.getInstance().getBookAbsolutePath(KITE) + "/P01");
        reader.startActivity(model);
        assertTrue(app.run(() -> app.current() instanceof ModelViewActivity, 5000, 10000));
        Activity viewer = app.current();
        assertTrue(((ViewGroup) viewer.findViewById(R.id.fl_content_view)).getChildAt(0) instanceof UnityPlayer);
        assertEquals("The Little Red Kite", ((TextView) viewer.findViewById(R.id.tv_book_name)).getText().toString());
        assertTrue(sentSince(sent, "ShowQrCodeScanningPreviewModel").endsWith("/P01"));
        tap(viewer.findViewById(R.id.iv_back), 900);
        assertTrue(app.run(() -> app.current() == reader, 5000, 10000));
        assertTrue(sentSince(sent, "DestroyFourDModel") != null);
    }

    /** the argument of the latest message with that method sent to the engine since the first sent ones */
    private static String sentSince(int first, String method) {
        List<String[]> messages = UnityPlayer.getSentMessages();
        String found = null;
        for (String[] message : messages.subList(first, messages.size())) {
            if (method.equals(message[1])) {
                found = message[2];
            }
        }
        return found;
    }

    private static NormalBookOnLineReadFragment online(MXRARActivity reader) {
        for (android.support.v4.app.Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NormalBookOnLineReadFragment) {
                return (NormalBookOnLineReadFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void aPageAddedToADiyBookAndOneRemovedLeaveItsPageCountAndConfig() throws Exception {
        MXRARActivity reader = openLilysBook();
        assertTrue(pages(reader) instanceof DIYBookOffLineReadFragment);
        ViewGroup thumbnails = (ViewGroup) reader.findViewById(R.id.ll_photos);
        assertEquals(3, thumbnails.getChildCount());
        String config = ARUtil.getInstance().getBookAbsolutePath(DIY) + "config.xml";

        // a picture from the gallery becomes a new page after the cover
        tap(reader.findViewById(R.id.iv_add), 900);
        tap(reader.findViewById(R.id.btn_image_local), 900);
        Intent pick = shadowOf(reader).getNextStartedActivityForResult().intent;
        File picture = new File(context.getCacheDir(), "garden.png");
        FileOperator.copyFile(ARUtil.getInstance().getBookAbsolutePath(DIY) + "markers/P02.png", picture.getPath());
        shadowOf(reader).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        app.run(() -> false, 1000, 1000);
        assertEquals(4, thumbnails.getChildCount());
        assertEquals(1, pages(reader).getCurrentImageIndex());
        List<PageMarker> markers = JSONBuild.getInstance().getDIYMarkers(config);
        assertEquals(Arrays.asList(1, 4, 2, 3), nums(markers));

        // the third page removed
        swipe(reader, -400);
        AppHost.waitFor(() -> pages(reader).getCurrentImageIndex() == 2, 5000);
        tap(reader.findViewById(R.id.iv_delete), 900);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, thumbnails.getChildCount());
        assertEquals(Arrays.asList(1, 4, 3), nums(JSONBuild.getInstance().getDIYMarkers(config)));
    }

    /** Lily (user 10001) signed in, her DIY book downloaded and opened from the shelf */
    private MXRARActivity openLilysBook() throws Exception {
        User lily = new User();
        lily.setUserID(10001);
        lily.setName("Lily");
        lily.setLogin(true);
        lily.setIsRealLogin(1);
        MXRDBManager.getInstance(context).saveUser(lily);
        download(DIY);
        return openFromShelf("Lily's garden");
    }

    private static List<Integer> nums(List<PageMarker> markers) {
        List<Integer> nums = new ArrayList<>();
        for (PageMarker marker : markers) {
            nums.add(marker.getNum());
        }
        return nums;
    }

    /** the button of the hot spot on the page shown */
    private static View hotSpot(MXRARActivity reader, String id) {
        ViewGroup buttons = (ViewGroup) reader.findViewById(R.id.fl_default_parent);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View image = buttons.getChildAt(i).findViewById(R.id.ugc_image);
            if (image != null && image.getTag() instanceof Button3D && id.equals(((Button3D) image.getTag()).getID())) {
                return image;
            }
        }
        throw new AssertionError("no hot spot " + id);
    }

    /** a finger moved across the page by dx */
    private void swipe(MXRARActivity reader, int dx) throws Exception {
        View page = reader.findViewById(R.id.zv_fullscreen);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500 + dx / 2f, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500 + dx, 300, 0));
        app.run(() -> false, 1200, 1200);
    }

    /** the main screen, its shelf tab, the book's item tapped: the reader that opens */
    private MXRARActivity openFromShelf(String name) throws Exception {
        if (app == null) {
            app = AppHost.open(new Intent(context, MainManageActivity.class));
            main = (MainManageActivity) app.current();
        }
        Activity before = app.current();
        tap(main.findViewById(R.id.linear_bookshelf), 200);
        AppHost.waitFor(() -> !shelfItems(main.findViewById(R.id.content), name, new ArrayList<>()).isEmpty(), 15000);
        tap(shelfItems(main.findViewById(R.id.content), name, new ArrayList<>()).get(0), 200);
        assertTrue("the reader shows", app.run(() -> app.current() instanceof MXRARActivity
                && app.current() != before, 10000, 20000));
        MXRARActivity reader = (MXRARActivity) app.current();
        // the book loads, then its pages show
        assertTrue("the pages show", app.run(() -> pages(reader) != null && pages(reader).isVisible()
                && ((ViewGroup) reader.findViewById(R.id.ll_photos)).getChildCount() > 0, 15000, 30000));
        app.run(() -> false, 1500, 1500);
        return reader;
    }

    private static OffLineReadFragment pages(MXRARActivity reader) {
        for (android.support.v4.app.Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OffLineReadFragment) {
                return (OffLineReadFragment) fragment;
            }
        }
        return null;
    }

    /** taps the view when the screen takes taps again, after ms */
    private static void tap(View view, long ms) {
        try {
            Thread.sleep(ms + 10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aPictureAVideoAVoiceNoteAndAFaceRecordingAddedThroughTheirScreensShowOnThePageWhenTheBookOpensAgain() throws Exception {
        download(KITE);
        MXRARActivity reader = openFromShelf("The Little Red Kite");
        String page = reader.getMarkerPathByIndex(0);
        // a picture and a video chosen in the picture picker, from what the system's picker offers
        choose(reader, R.id.iv_add_picture, page + "picture.png");
        choose(reader, R.id.iv_add_video, page + "film.mp4");
        // a voice note and a face recording, each started and stopped in its dialog
        for (int item : new int[] {R.id.iv_add_record, R.id.iv_add_face_record}) {
            tap(reader.findViewById(R.id.iv_add_open_close), 900);
            tap(reader.findViewById(item), 900);
            app.run(() -> false, 300, 300);
            Dialog record = ShadowDialog.getLatestDialog();
            assertTrue(record instanceof AudioCaptureDialog || record instanceof FaceRecordDialog);
            tap(record.findViewById(R.id.btn_reader_dialog_confirm), 0);
            tap(record.findViewById(R.id.btn_reader_dialog_confirm), 0);
            assertFalse(record.isShowing());
        }
        assertEquals(4, ((ViewGroup) reader.findViewById(R.id.fl_custom_parent)).getChildCount());

        // the app ended and opened again, the page shows the four, each kept in the page's folder
        reader.onBackPressed();
        assertTrue(app.run(reader::isFinishing, 5000, 10000));
        app.close();
        app = null;
        MXRARActivity again = openFromShelf("The Little Red Kite");
        ViewGroup shown = (ViewGroup) again.findViewById(R.id.fl_custom_parent);
        java.util.Map<String, View> buttons = new java.util.TreeMap<>();
        for (int i = 0; i < shown.getChildCount(); i++) {
            View view = shown.getChildAt(i).findViewById(R.id.ugc_image);
            Button3D button = (Button3D) view.getTag();
            assertEquals(new File(page), new File(button.getUrl()).getParentFile());
            buttons.put(button.getActionType().name(), view);
            if (!new File(button.getUrl()).exists()) {
                // what the microphone and the camera recorded (the host's recorder writes nothing)
                FileOperator.copyFile(page + (button.getUrl().endsWith(".mp4") ? "film.mp4" : "voice.wav"), button.getUrl());
            }
        }
        assertEquals("[DE_ACTION_2D_IMAGE, DE_ACTION_2D_VIDEO, DE_ACTION_AUDIO, DE_ACTION_FACE_RECORD]",
                buttons.keySet().toString());

        // each opens or plays from its button
        tap(buttons.get("DE_ACTION_2D_IMAGE"), 900);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageViewDialog);
        ShadowDialog.getLatestDialog().dismiss();
        tap(buttons.get("DE_ACTION_2D_VIDEO"), 900);
        assertTrue(ShadowDialog.getLatestDialog() instanceof VideoViewDialog);
        ShadowDialog.getLatestDialog().dismiss();
        tap(buttons.get("DE_ACTION_AUDIO"), 900);
        assertTrue(again.isPlayingAudio());
        tap(buttons.get("DE_ACTION_FACE_RECORD"), 900);
        ViewGroup face = (ViewGroup) again.findViewById(R.id.fl_face_record_parent);
        assertEquals(View.VISIBLE, face.getVisibility());
        assertEquals(((Button3D) buttons.get("DE_ACTION_FACE_RECORD").getTag()).getUrl(),
                shadowOf((VideoView) face.getChildAt(0)).getVideoPath());

        // the camera (ImageCaptureActivity), which the reader opens in a DIY book: its picture
        // becomes a page after the cover
        app.close();
        app = null;
        MXRARActivity diy = openLilysBook();
        ComponentName camera = new ComponentName("org.camera", "org.camera.Take");
        IntentFilter takes = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        takes.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, takes);
        tap(diy.findViewById(R.id.iv_add), 900);
        tap(diy.findViewById(R.id.btn_image_actual), 900);
        assertTrue(app.run(() -> app.current() instanceof ImageCaptureActivity, 3000, 5000));
        Activity capture = app.current();
        tap(capture.findViewById(R.id.btn_reader_page_action), 0);
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        assertTrue(app.run(() -> app.current() == diy, 3000, 5000));
        app.run(() -> false, 1000, 1000);
        assertEquals(4, ((ViewGroup) diy.findViewById(R.id.ll_photos)).getChildCount());
        assertEquals(Arrays.asList(1, 4, 2, 3), nums(JSONBuild.getInstance()
                .getDIYMarkers(ARUtil.getInstance().getBookAbsolutePath(DIY) + "config.xml")));
    }

    /** the add menu's item opens the picture picker, where the system's picker hands over the file */
    private void choose(MXRARActivity reader, int item, String file) throws Exception {
        tap(reader.findViewById(R.id.iv_add_open_close), 900);
        tap(reader.findViewById(item), 900);
        assertTrue(app.run(() -> app.current() instanceof MultiImageSelectorActivity, 3000, 5000));
        Activity picker = app.current();
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(file))));
        assertTrue(app.run(() -> app.current() == reader, 3000, 5000));
        app.run(() -> false, 300, 300);
    }

    @Test
    public void aDiyPageReplacedAndTheCoverAndNameChangedStayAfterTheBookOpensAgain() throws Exception {
        MXRARActivity reader = openLilysBook();
        String config = ARUtil.getInstance().getBookAbsolutePath(DIY) + "config.xml";

        // the second page's picture replaced by one from the gallery, after the confirmation
        swipe(reader, -400);
        AppHost.waitFor(() -> pages(reader).getCurrentImageIndex() == 1, 5000);
        tap(reader.findViewById(R.id.iv_replace), 900);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        tap(reader.findViewById(R.id.btn_image_local), 900);
        pick(reader, Color.RED);
        assertEquals(Color.RED, centre(-1, reader));
        assertEquals(Color.RED, centre(1, reader));
        String page = JSONBuild.getInstance().getDIYMarkers(config).get(1).getURL(DIY);
        assertFalse(page, page.endsWith("P02.png"));

        // the cover: DIYBookActivity takes a new picture, name and author
        swipe(reader, 400);
        AppHost.waitFor(() -> pages(reader).getCurrentImageIndex() == 0, 5000);
        tap(reader.findViewById(R.id.iv_replace), 900);
        assertTrue(app.run(() -> app.current() instanceof DIYBookActivity, 3000, 10000));
        Activity diy = app.current();
        ((EditText) diy.findViewById(R.id.et_diy_name)).setText("Lily's flowers");
        ((EditText) diy.findViewById(R.id.et_diy_author)).setText("Lily B.");
        tap(diy.findViewById(R.id.btn_diy_cover), 0);
        pick(diy, Color.BLUE);
        tap(diy.findViewById(R.id.btn_diy_finish), 0);
        assertTrue(app.run(() -> app.current() == reader, 3000, 10000));
        assertEquals(Color.BLUE, centre(-1, reader));
        assertEquals(Color.BLUE, centre(0, reader));
        assertEquals("Lily's flowers", ((TextView) reader.findViewById(R.id.tv_book_name)).getText().toString());

        // the upload screen hands back the name (type 0)
        tap(reader.findViewById(R.id.iv_upload), 900);
        assertTrue(app.run(() -> app.current() instanceof DIYUploadActivity, 3000, 10000));
        Activity upload = app.current();
        ((EditText) upload.findViewById(R.id.et_reader_page_input)).setText("Lily's roses");
        tap(upload.findViewById(R.id.btn_reader_page_action), 0);
        assertTrue(app.run(() -> app.current() == reader, 3000, 10000));
        assertEquals("Lily's roses", ((TextView) reader.findViewById(R.id.tv_book_name)).getText().toString());

        // the app ended and opened again: the book under its new name, its cover and page
        reader.onBackPressed();
        assertTrue(app.run(reader::isFinishing, 5000, 10000));
        app.close();
        app = null;
        MXRARActivity again = openFromShelf("Lily's roses");
        assertEquals(Color.BLUE, centre(-1, again));
        assertEquals(Color.RED, centre(1, again));
        assertEquals("Lily B.", MXRDBManager.getInstance(context).getBook(DIY).getBookAuthor());
    }

    /** the gallery, started by the screen, hands back a small picture of the colour */
    private void pick(Activity screen, int color) throws Exception {
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File picture = File.createTempFile("picked", ".png", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        app.run(() -> false, 1000, 1000);
    }

    /** the colour amid the page shown (page -1) or the page's thumbnail */
    private static int centre(int page, MXRARActivity reader) {
        ImageView image = page < 0 ? ((CustomViewSwitcher) reader.findViewById(R.id.iv_content)).getImageView()
                : (ImageView) ((ViewGroup) reader.findViewById(R.id.ll_photos)).getChildAt(page).findViewById(R.id.iv_photo_content);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
