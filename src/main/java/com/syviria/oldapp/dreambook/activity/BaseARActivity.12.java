package com.syviria.oldapp.dreambook.activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import com.syviria.mcl.mclCamera;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.Card4DRocketOnlineReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.listen.IAudioListener;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.Audio;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.BaseModel;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.CardCourse;
import com.syviria.oldapp.dreambook.model.Environment;
import com.syviria.oldapp.dreambook.model.Image2D;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.Model3D;
import com.syviria.oldapp.dreambook.model.OperaItem;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.model.Video2D;
import com.syviria.oldapp.dreambook.model.Website;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.dialog.BookNeedUnlockDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.dialog.PanoLoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.WebsiteViewDialog;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseARActivity extends AppCompatActivity implements OperaPopupWindow.OnItemOnClickListener
        , View.OnClickListener, ARInterface {
    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
    public MXRConstant.READ_TYPE mOriginalReadType = MXRConstant.READ_TYPE.OFFLINE;

    protected OnLineReadFragment mOnLineReadFragment = null;
    // 查找到的图片文件的索引
    private ArrayList<Integer> mPageIndexs = null;
    protected ArrayList<Marker> mMarkers = null;
    protected String mBookPath = null;
    protected Book mBook = null;
    // 所有的事件
    protected HashMap<String, BaseEvent> mEvents = null;
    // 所有资源的地址
    private HashMap<String, String> mResources = null;
    private MediaPlayer mMediaPlayer = null;
    private Dialog mCurrentDialog = null;
    private Timer audioTimer;
    private IAudioListener audioListener;
    private MXRConstant.BOOK_MODE_TYPE mBookModeType;
    protected boolean mIsOrientation;
    protected MXRConstant.BOOK_TYPE mBookType;
    private boolean mIsIntelCPU;

    public boolean MsgNeedCloseAntiAliasing() {
        return mIsIntelCPU;
    }

    public void showPanoLoadingDialog() {
        // Only one dialog is tracked at a time, so the previous one is dismissed before the
        // reference is replaced.
        dismissCurrentDialog();
        mCurrentDialog = new PanoLoadingDialog(this);
        mCurrentDialog.show();
    }

    public void updateAlbumView() {

        if (mOnLineReadFragment != null) {
            mOnLineReadFragment.getNewestBitmap(new File(MXRConstant.SCREEN_SHOT_PATH + this.getBookName()));
        }

    }

    /**
     * 根据网址显示相应的页面
     *
     * @param context
     * @param url     网址
     */
    public void showWebsite(Context context, String url) {

        // A null or empty url shows nothing.
        if (!TextUtils.isEmpty(url)) {
            // 统计打开网址的台标的值
            new WebsiteViewDialog(context, url, statisticsType).show();
        }

    }

    protected ArrayList<CardCourse> mCardCourses;

    private Size mMarkerSize;

    // 跟统计相关的台标的值
    private int statisticsType;
    private OperaPopupWindow mOperaPopup;

    private void saveSharedPreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences("ecnu",
                android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor == null) {
            return;
        }
        editor.putBoolean("notTip", false);
        // commit writes synchronously and always stores false.
        editor.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is always consumed here. Every other key returns false without reaching the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return false;
    }

    @Override
    public void onItemClick(OperaItem item, int position) {

        if (item.mDrawableId == R.drawable.icon_share) {

            goCustomShareSDKActivity(0, null);

        } else if (item.mDrawableId == R.drawable.icon_direction_switch) {

            // Switches between portrait and landscape. Any other orientation value changes
            // nothing.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                MsgChangeToLandScape();
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                MsgChangeToPortrait();
            }

        } else if (item.mDrawableId == R.drawable.icon_close_ground) {

            closeGrounds();
            // The flag records which label comes next. Every click calls closeGrounds, then swaps
            // the title and flips the flag.
            if (mClickedOperaItem) {
                item.setmTitle(getResources().getString(R.string.open_ground));
                mOperaPopup.notifyData();
                mClickedOperaItem = false;
            } else {
                item.setmTitle(getResources().getString(R.string.close_ground));
                mOperaPopup.notifyData();
                mClickedOperaItem = true;
            }
        }
    }

    private boolean mClickedOperaItem = false;

    public void closePopup() {
        if (mOperaPopup != null) {
            mOperaPopup.dismiss();
        }
    }

    public void setPageNavByMarkerIndex(int index) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        this.getMenuInflater().inflate(R.menu.meun_speed, menu);
        // Group 0 is checkable and exclusive, so only one speed item is checked at a time.
        menu.setGroupCheckable(0, true,
                true);
    }

    public void MsgIsScanMode() {

        // Fragment views are changed on the UI thread, since this may be called from another
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (BaseARActivity.this.mOnLineReadFragment != null) {
                    BaseARActivity.this.mOnLineReadFragment.setOnlineHeadVisibility(false, true);
                }
            }
        });
    }

    public boolean isModelShow;

    protected abstract void setTabSelection();

    public abstract void hideFragments(FragmentTransaction transaction);

    protected abstract void showOffLineReadFragment(FragmentTransaction transaction);

    protected abstract void showOnLineReadFragment(FragmentTransaction transaction);

    protected void responseAnswerAudio(int cardIndex) {
    }

    protected boolean isPlayCardAnim(Button3D button3d) {
        return true;
    }

    public void stopPlayCardAnim(boolean stop) {
    }

    protected void playAnswerAudio(Button3D button3d, View v) {
    }

    protected void changeContentView(final String bookGuid) {
    }

    protected boolean playTrackEventAudio(Audio audioObj) {
        return false;
    }

    @Override
    public Model3D getModel3D() {
        return null;
    }

    @Override
    public boolean isShowModel() {
        return false;
    }

    @Override
    public void showModel(BaseModel model) {
    }

    @Override
    public void hideModel(BaseModel model) {
    }

    @Override
    public void hideImage(Image2D image) {
    }

    @Override
    public void hideVideo(Video2D video) {
    }

    @Override
    public void hideWebsite(Website website) {
    }

    // 按资源类型编号取得类型名
    private String switchTypeByTypeId(int typeId) {
        String type = "UN_KNOW";
        // Id 2 and any other unlisted id map to "UN_KNOW".
        switch (typeId) {
            case 0:
                type = "video";
                break;
            case 1:
                type = "audio";
                break;
            case 3:
                type = "website";
                break;
            case 4:
                type = "image";
                break;
            default:
                break;
        }
        return type;
    }

    public void MsgResetScanMarkerData() {
        UnityPlayer.UnitySendMessage("Game", "MsgResetScanMarkerData", "");
    }

    public boolean MsgGetMarkerIsLocked(final int index) {

        // A book with no locked-page value, or one that has an activation record, is never locked.
        // mBook must already be set.
        if (mBook.getLockedPage() == null || "".equals(mBook.getLockedPage()) || DBActivationManager.getInstance().isBookExist(this, mBook.getGUID())) {
            return false;
        }

        int lockedPage = 0;
        try {
            // The locked page comes from the text after the first "P" if there is one, otherwise
            // from the whole string. For example, "P12" and "12" both give 12. Any parse failure
            // counts as not locked.
            lockedPage = Integer.parseInt(mBook.getLockedPage().contains("P") ? mBook.getLockedPage().split("P")[1] : mBook.getLockedPage());
        } catch (Exception e) {
            return false;
        }

        // The index is zero-based and the locked page is one-based. With lockedPage 12, index 11
        // (page 12) and every later index are locked, and index 10 is not.
        int page = index + 1;
        Log.d("unity test", "index == " + index + " ，第 " + page + " 页,lockedPage == " + lockedPage);

        if (page >= lockedPage) {
            // This is reset to OFFLINE before the dialog opens, so a later confirm in
            // clickConfirmBack takes the offline branch unless something changes the value in
            // between.
            mOriginalReadType = MXRConstant.READ_TYPE.OFFLINE;
            // The dialog is built on the UI thread. This method returns true at once, before the
            // dialog is shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBookLockDialog(index);
                }
            });
            return true;
        }

        return false;
    }

    public void showBookLockDialog(final int index) {
        final BookNeedUnlockDialog bookNeedUnlockDialog = new BookNeedUnlockDialog(this);
        bookNeedUnlockDialog.show();
        bookNeedUnlockDialog.setClicklistener(new BookNeedUnlockDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                bookNeedUnlockDialog.dismiss();
                // Confirm navigates to the locked marker's page first and then runs the back
                // handling. Cancel and close both reset scan data and remove the loading view.
                setPageNavByMarkerIndex(index);
                clickConfirmBack();
            }

            @Override
            public void doCancel() {
                bookNeedUnlockDialog.dismiss();
                MsgResetScanMarkerData();
                MsgRemoveModelLoadingView();
            }

            @Override
            public void doClose() {
                bookNeedUnlockDialog.dismiss();
                MsgResetScanMarkerData();
                MsgRemoveModelLoadingView();
            }
        });

    }

    private void clickConfirmBack() {
        Environment environment = XMLParse.getInstance().getEnvironment();
        if (mOriginalReadType == MXRConstant.READ_TYPE.ONLINE) {
            responseBackClick();
        } else {
            //停止录像
            stopRecordVideo();
            // Template "12" with track mode "5" skips the parameter reset. Both getters must
            // return non-null values here.
            if (environment.getTemplateID().equals("12") && environment.getTrackMode().equals("5")) {

            } else {
                MsgResetParameterWhenBack();
            }
            removeActionCloseGround();

            // Only books with read type 4 also exit here, after recording stops and grounds are
            // removed.
            if (getBook().getBookReadType() == 4) {
                exitByCameraFialed();
            }
        }
    }

    public void MsgChangeNavBarClickIndex(final int index) {
    }

    private class LoadingDataThread extends Thread {
        @Override
        public void run() {
            // DIY books skip XML parsing entirely. Events, markers and resources are left as they
            // were.
            if (MXRConstant.BOOK_TYPE.DIY_BOOK.equals(mBookType)) {
                clearArrays();
                loadPhotos();
                return;
            }
            ARUtil.getInstance().saveIsReading(BaseARActivity.this, true);
            XMLParse.getInstance().setContext(BaseARActivity.this);
            // Parsing reads mBook.getGUID(), so mBook must be set before this thread starts, even
            // though there is a null check below.
            XMLParse.getInstance().parse(mBook.getGUID(), mBookPath, mBookPath + "/others/config.xml");
            if (mBook != null) {
                int hotPoints = MXRDBManager.getInstance(BaseARActivity.this).getHotPointCount(mBook.getGUID());
                if (hotPoints != mBook.getHotPoints()) {
                    mBook.setHotPoints(hotPoints);
                    MXRDBManager.getInstance(BaseARActivity.this).updateBook(mBook);
                }
            }
            mEvents = XMLParse.getInstance().getEvents();
            mPageIndexs = XMLParse.getInstance().getPageIndexs();
            mMarkers = XMLParse.getInstance().getMarkers();
            mMarkerSize = XMLParse.getInstance().getMarkerSize();
            // With no markers, message 2 is sent and loading stops. Orientation, mode, resources
            // and card courses keep their previous values.
            if (mMarkers == null || mMarkers.size() == 0) {// 没有配置文件，则显示提示
                sendMessage(2);
                return;
            }
            // A zero height is skipped to avoid dividing by zero, and mIsOrientation then keeps
            // its old value.
            if (mMarkerSize != null && mMarkerSize.getHeight() != 0) {
                // Multiplying by 1.0f forces float division. For example, 1400x1000 gives 1.4 and
                // sets the flag, while 1300x1000 gives exactly 1.3 and does not, because the test
                // is strict.
                if ((mMarkerSize.getWidth() * 1.0f / mMarkerSize.getHeight()) > 1.3f) {
                    mIsOrientation = true;
                } else {
                    mIsOrientation = false;
                }
            }
            Environment environment = XMLParse.getInstance().getEnvironment();
            if (environment != null) {
                mBookModeType = environment.getBookModeType();
            }
            mResources = XMLParse.getInstance().getResources();
            mCardCourses = XMLParse.getInstance().getCardCourses();
            loadPhotos();
        }
    }

    public class ReceiveColorEggListener extends BroadcastReceiver {
        public ReceiveColorEggListener() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean onGet = intent.getBooleanExtra("onGetColorEgg", false);
            boolean onOpenedDialogEgg = intent.getBooleanExtra("onOpenColorEgg", false);
            // If both extras are set, onGet takes precedence and the dialog is not dismissed.
            if (onGet) {
                int colorEggType = intent.getIntExtra("color_egg_get_type", -1);

                // -1 is the default, so it means the type extra was missing.
                if (colorEggType != -1) {
                    // 直接跳到书架页面
                    MethodUtil.getInstance().enableGo2ShelfDirectly(BaseARActivity.this, true);
                }
            } else if (onOpenedDialogEgg) {

                dismissCurrentDialog();
                showToastDialog(getString(R.string.getted_egg_later), 5000L);

            }
        }
    }

    /**
     * Aysntask自动对焦任务
     */
    private class AutoFocusCameraTask extends AsyncTask<Void, Void, Void> {
        private boolean canCameraAutoFocus = true;

        @Override
        protected Void doInBackground(Void... params) {
            //一旦开启异步任务，就开始循环自动对焦
            while (canCameraAutoFocus == true) {
                try {
                    Thread.sleep(3 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //这个异步任务可能会延时主要是在这个里面睡眠的时候stopAutoFocus被调用了，因此设置这个标志来提前阻止执行该异步任务的主要部分
                if (canCameraAutoFocus) {
                    autoFocusCamera();
                }

                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public void stopAutoFocus() {
            canCameraAutoFocus = false;
        }

        public void autoFocusCamera() {
            //离线模式不开启自动对焦
            if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
                return;
            }
            BaseARActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mclCamera.getInstance(BaseARActivity.this).autoFocus();
                }
            });
        }

        public boolean isAutoFocus() {
            return canCameraAutoFocus;
        }
    }

    private static class MyHandler extends Handler {
        private final WeakReference<BaseARActivity> mActivity;

        public MyHandler(BaseARActivity activity) {
            mActivity = new WeakReference<BaseARActivity>(activity);
        }

        public void handleMessage(Message msg) {
            // The weak reference lets the activity be collected while messages are still queued.
            // Messages that arrive after that are dropped.
            if (mActivity.get() == null || msg == null)
                return;
            mActivity.get().handleMyMessage(msg);
        }
    }

    private class FileNameSelector implements FilenameFilter {

        @Override
        public boolean accept(File dir, String fileName) {
            // The extension is the text after the last dot, so "a.b.png" gives "png". A name with
            // no dot is passed whole. A name made only of dots splits into an empty array and is
            // rejected.
            String[] names = fileName.split("\\.");
            if (names != null && names.length > 0) {
                String ext = names[names.length - 1];
                return isPicSupport(ext);

            }
            return false;
        }
    }

    public void MsgSetDownloadMarkerIndex(final int index) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null) {

                    if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {

                        ((NormalBookOnLineReadFragment) mOnLineReadFragment).loadPageResource(index);
                    }
                }
            }
        });

    }

    /**
     * Returns 1 only when the folder exists on disk and the file list also records the page as
     * downloaded, otherwise 0.
     */
    public int MsgCheckFolderIsDownloadedAtIndex(int index) {
        Marker m = getMarkerByIndex(index);
        String md5Name = m.getFolderName();
        String modelPath = getBookPath() + File.separator + md5Name;
        MXRFileListManager filelist = new MXRFileListManager();
        if (FileOperator.isFileExist(modelPath) && filelist.pageIsDownloaded(getGUID(), md5Name)) {
            return 1;
        }
        return 0;
    }

    public boolean MsgGetIsARCamereOn() {

        // If nothing is stored yet, the camera defaults to on.
        return getSharedPreferences("ecnu", MODE_MULTI_PROCESS).getBoolean("is_camera_open", true);
    }

    public boolean MsgGetIsSmoothStyle() {
        // If nothing is stored yet, smooth mode defaults to off.
        return getSharedPreferences("ecnu", MODE_MULTI_PROCESS).getBoolean("is_smooth_mode", false);
    }


    public String MsgGetResStoreRootPath() {
        return MXRConstant.APP_ROOT_PATH + "DreamCommon";
    }

    public void MsgReleaseCam() {

        mclCamera.getInstance(this.getApplicationContext()).Release();
    }

    public void MsgShowNoCameraDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCameraDialog();
            }
        });
    }

    /**
     * Any nonzero number means the model is shown.
     */
    public void MsgIsShowModel(int number) {
        if (number == 0) {
            this.isModelShow = false;
        } else {
            this.isModelShow = true;
        }
    }

    public Boolean getIsShowModel() {
        return this.isModelShow;
    }

    public void setIsShowModelFalse() {
        this.isModelShow = false;
    }

    public int MsgModelIsActiveInsideBook(String index, int indexNum) {
        return 1;
    }

    public void startIAudio() {
        if (audioListener != null) {
            audioListener.onMediaStart();
            // The timer is created lazily. stopIAudio cancels it and sets it to null, because a
            // cancelled java.util.Timer cannot schedule new tasks.
            if (audioTimer == null) {
                audioTimer = new Timer();
            }
            // Runs immediately and then every 50 ms. Progress is reported only while the player is
            // playing, and exceptions from the player are only logged.
            audioTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mMediaPlayer == null) {
                        return;
                    }
                    try {
                        if (mMediaPlayer.isPlaying()) {
                            audioListener.onMediaProgress(mMediaPlayer.getCurrentPosition());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 0, 50);

            Log.d("BaseARActivity", "startIAudio: ");
        } else {
            Log.d("BaseARActivity", "startIAudio: 没有注册audioListener");
        }
    }

    public void getCurrentMedia(MediaPlayer mp, float lv, float rv) {
        if (audioListener != null) {
            audioListener.getCurrentMediaPlayer(mp, lv, rv);
            audioTimer = new Timer();
            Log.d("BaseARActivity", "getCurrentMedia: ");
        }
    }

    private void pauseIAudio() {
        if (audioListener != null) {
            audioListener.onMediaPause();
            Log.d("BaseARActivity", "pauseIAudio: ");
        }
    }

    private void stopIAudio() {
        if (audioListener != null) {
            audioListener.onMediaStop();
            // The timer is cancelled only when a listener is registered. Without a listener,
            // stopping leaves it running.
            if (audioTimer != null) {
                audioTimer.cancel();
                audioTimer = null;
                Log.d("BaseARActivity", "stopIAudio: 取消计时器 ");
            }
        }
    }

    public void loadResSuc(String modelLink) {
        UnityPlayer.UnitySendMessage("Game", "LoadResSuc", modelLink);
    }

    public void MsgShowSimilarMarker(String result) {
        Log.d("unity test", " MsgShowSimilarMarker str = " + result);

        // The result must contain "[...]" with comma-separated integers. For example, "[3,7,12]"
        // gives {3, 7, 12}. A space after a comma makes parseInt throw, and a missing "[" throws
        // an index error.
        String numbers[] = result.split("]")[0].split("\\[")[1].split(",");

        final int selectPageNum[] = new int[numbers.length];

        for (int i = 0; i < numbers.length; i++) {
            selectPageNum[i] = Integer.parseInt(numbers[i]);
        }

        Log.d("unity test", " MsgShowSimilarMarker str = " + result);

        // The page numbers are parsed for every fragment type, but only the rocket card fragment
        // shows the choose dialog.
        if (mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Card4DRocketOnlineReadFragment) mOnLineReadFragment).showChooseBookDialog(selectPageNum);
                }
            });
        }
    }

    public void MsgHideSimilarMarker() {
        Log.d("unity test", "MsgHideSimilarMarker");
        if (mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Card4DRocketOnlineReadFragment) mOnLineReadFragment).hideChooseBookDialog();
                }
            });
        }
    }
}
