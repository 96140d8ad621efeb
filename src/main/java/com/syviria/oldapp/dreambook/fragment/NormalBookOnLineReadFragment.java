/*
 * Runs the online AR reading screen for normal books on top of OnLineReadFragment. It adds toolbar
 * buttons, per-page resource download progress, portrait and landscape layouts, and shake
 * detection. loadPageResource picks the page's marker and starts a MxrLoadPageManager download
 * when the page folder is missing, arming a 3-second loading toast. pageLoad callbacks then update
 * the bar and a per-folder progress cache until success reports the page to the host. The
 * accelerometer is registered in onResume and released in onPause. mContext, inherited from the
 * base class, supplies the book, markers and most click actions.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.model.Environment;
import com.syviria.oldapp.dreambook.model.IOnLineListener;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.util.downloader.MxrLoadPageManager;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.view.widget.OpeartionGalleryView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class NormalBookOnLineReadFragment extends OnLineReadFragment implements IOnLineListener,
        View.OnClickListener, SensorEventListener, MxrLoadPageManager.LoadPageListener {
    private View mOnlinePortraitView;
    private View mOnlineLandView;
    private View mNormalAlbumHelpView;
    private View mNormalFuweiHelpView;
    private View mBackView;
    private Environment mEnvironment;
    private Marker mCurrentMarker;
    private MaterialProgressBar mLoadProgress;

    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Holds the previous accelerometer sample and its time, which onSensorChanged compares
     * against.
     */
    private float lastX, lastY, lastZ;
    private long lastUpdateTime;
    /**
     * Sensor events arriving less than 50 ms after the last accepted sample are dropped.
     */
    private final static int UPTATE_INTERVAL_TIME = 50;
    /**
     * This is the shake threshold for speed, computed as the change magnitude divided by elapsed
     * ms, times 100.
     */
    private static final int SPEED_SHRESHOLD = 35;

    /**
     * The message "what" used for the delayed "loading resource" toast.
     */
    private final int HANDLE_TIMEOUT = 0;
    private final int DELAY = 3000;

    /**
     * Time of the last accepted click, used for the 800 ms debounce in onClick.
     */
    private long mClickTime = 0;
    private OpeartionGalleryView mOpeartionGalleryView = null;
    private View mOfflineView = null;

    /**
     * The page index last passed to loadPageResource. It is reported back through loadResSuc on
     * success.
     */
    private int mMarkerIndex = 0;

    /**
     * Handler() binds to the looper of the thread that constructs the fragment.
     */
    private Handler mHandler = new MyHandler();
    /**
     * Maps a page folder name to its last stored progress. It lets the bar resume a page's
     * progress and stops a lower report from overriding a higher one.
     */
    private ArrayMap<String, Float> mPageLoadProgress = new ArrayMap<>();

    public NormalBookOnLineReadFragment() {
        // Registers itself as the base class's online listener, so the base class calls back into
        // the overrides below.
        setIOnLineListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so the fragment has no view.
        if (container == null) {
            return null;
        }
        mEnvironment = XMLParse.getInstance().getEnvironment();
        // mRootView is assigned before super.onCreateView runs, so the base class works with this
        // layout. Its return value is ignored.
        mRootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_online_content_layout, container, false);
        mRootView.setVisibility(View.INVISIBLE);
        super.onCreateView(inflater, container, savedInstanceState);

        // When the host has a 360-scene action, this marks it as reachable and hides the AR head
        // and bottom bars.
        if (mContext != null && mContext.has360SceneAction) {
            mContext.canGo360Scene = true;
            setHeadViewsGone();
        }
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // This can be null on devices without an accelerometer. registerSensor checks for that.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers as the manager's page-load listener. onDestroyView clears it again.
        MxrLoadPageManager.getInstance().setLoadPageListener(this);
    }

    public void setBackOfflineView(boolean visible) {
        if (visible) {
            mOfflineView.setVisibility(View.VISIBLE);
        } else {
            mOfflineView.setVisibility(View.GONE);
        }
    }

    public void setHeadViewsGone() {
        mARBottomView.setVisibility(View.GONE);
        mARHeadView.setVisibility(View.GONE);
    }

    public void setHeadViewsShow() {
        mARBottomView.setVisibility(View.VISIBLE);
        mARHeadView.setVisibility(View.VISIBLE);
    }

    private void registerSensor() {
        // Without an accelerometer, no listener is registered and shakes are never detected.
        if (mSensor != null) {
            // delay选择的是SensorManager.SENSOR_DELAY_GAME
            mSensorManager.registerListener(this, mSensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private void unregisterSensor() {
        mSensorManager.unregisterListener(this);
    }

    @SuppressLint("InflateParams")
    @Override
    public void initOnLineView() {
        // initOnLineView re-finds the inherited view fields (camera, share, fuwei, lock, album) in
        // the new layout each time. They therefore point at whichever layout is currently added to
        // mRootView.
        mOnlinePortraitView = LayoutInflater.from(mContext).inflate(R.layout.fragment_normal_book_online_layout, null);
        mOfflineView = mOnlinePortraitView.findViewById(R.id.iv_ar_offline);
        mOfflineView.setOnClickListener(this);
        mNormalAlbumHelpView = mOnlinePortraitView.findViewById(R.id.iv_normal_album_help);
        mNormalAlbumHelpView.setOnClickListener(this);
        mNormalFuweiHelpView = mOnlinePortraitView.findViewById(R.id.iv_normal_fuwei_help);
        mNormalFuweiHelpView.setOnClickListener(this);
        // The offline button shows only while the host is not in 4D model-click mode.
        if (!mContext.isClickModel4D()) {
            mOfflineView.setVisibility(View.VISIBLE);
        }
        mCameraView = mOnlinePortraitView.findViewById(R.id.iv_camera);
        mCameraView.setOnClickListener(mContext);
        mCameraView.setVisibility(View.VISIBLE);
        mBackView = mOnlinePortraitView.findViewById(R.id.iv_back);
        mBackView.setOnClickListener(this);
        mShareView = mOnlinePortraitView.findViewById(R.id.iv_share);
        mShareView.setOnClickListener(mContext);
        mFuWeiView = mOnlinePortraitView.findViewById(R.id.iv_fuwei);
        mFuWeiView.setOnClickListener(this);
        mLockView = mOnlinePortraitView.findViewById(R.id.iv_model_lock);
        mLockView.setOnClickListener(this);

        mAlbumView = (ImageView) mOnlinePortraitView.findViewById(R.id.iv_album);
        mHasAlbumView = (ImageView) mOnlinePortraitView.findViewById(R.id.iv_has_album);
        mHasAlbumView.setOnClickListener(this);
        mRootView.addView(mOnlinePortraitView);
        // A new gallery is created for each layout build, so it is bound to the current mRootView
        // content.
        mOpeartionGalleryView = new OpeartionGalleryView(mContext, mRootView, this);
        mLoadProgress = (MaterialProgressBar) mOnlinePortraitView.findViewById(R.id.load_progress);

        //邻章定位系统部分内容显示
        if (ARUtil.getInstance().getEcunTecherOpenGuid(getActivity()).equals(mContext.getGUID()) && ARUtil.getInstance().getEcunTecherOpen(mContext)) {
            View viewTeach = mOnlinePortraitView.findViewById(R.id.btn_teach);
            viewTeach.setVisibility(View.VISIBLE);
            viewTeach.setOnClickListener(this);
        }
        //初始化进入界面，显示更新前拍摄的图片
        getNewestBitmap(new File(MXRConstant.SCREEN_SHOT_PATH + mContext.getBookName()));
        // Runs last because it restyles the mOfflineView that was just found.
        hideArOffLine();
    }

    @Override
    public void pageLoad(String path, float progress, boolean success) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String name = FileOperator.getFileNameByPath(path);
        // "page3.zip" becomes "page3", which is compared with the marker's folder name. Names
        // without ".zip" are used as they are.
        String folder = name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
        // Callbacks for any page other than the current marker are ignored.
        if (mCurrentMarker == null || !mCurrentMarker.getFolderName().equals(folder)) {
            return;
        }
        Float saved = mPageLoadProgress.get(mCurrentMarker.getFolderName());
        // Stored progress wins over a lower report. For example, with 60 stored and 40 arriving,
        // the bar stays at 60 and nothing else happens.
        if (saved != null && saved > progress) {
            mLoadProgress.setProgress(saved.intValue());
            return;
        }
        if (success) {
            // On success, the pending timeout toast is cancelled, the bar is hidden, and the host
            // is told which marker index finished.
            mHandler.removeMessages(HANDLE_TIMEOUT);
            stopLoad();
            mContext.loadResSuc(String.valueOf(mMarkerIndex));
        } else {
            // Progress that is not a success is cached per folder, so startLoad can resume from it
            // later.
            mPageLoadProgress.put(mCurrentMarker.getFolderName(), progress);
            mLoadProgress.setProgress((int) progress);
        }
    }

    //开始加载
    private void startLoad() {
        // The bar exists only after a layout has been built, so calls made before that are
        // ignored.
        if (mLoadProgress == null) {
            return;
        }
        // Resumes from the cached progress for this folder, or starts from 0.
        Float save = mPageLoadProgress.get(mCurrentMarker.getFolderName());
        if (save != null) {
            mLoadProgress.setProgress(save.intValue());
        } else {
            mLoadProgress.setProgress(0);
        }
        mLoadProgress.setVisibility(View.VISIBLE);
    }

    //停止加载
    private void stopLoad() {
        if (mLoadProgress == null) {
            return;
        }
        mLoadProgress.setVisibility(View.GONE);
    }

    /**
     * 加载页资源
     *
     * @param markerIndex 页码
     */
    public void loadPageResource(int markerIndex) {
        // With no network, a toast is shown and the current marker and index stay unchanged.
        if (ConnectServerFacade.getInstance().checkNetwork(mContext) == null) {
            MethodUtil.getInstance().showOverallToast(mContext, R.string.network_no_connect);
            return;
        }
        mMarkerIndex = markerIndex;
        mCurrentMarker = mContext.getMarkerByIndex(markerIndex);
        MXRFileListManager manager = new MXRFileListManager();
        // With no marker, or no zip listed for its folder, there is nothing to download, so any
        // waiting toast and the bar are cleared.
        if (mCurrentMarker == null || !manager.pageHasZip(mContext.getGUID(), mCurrentMarker.getFolderName())) {
            mHandler.removeMessages(HANDLE_TIMEOUT);
            stopLoad();
            return;
        }
        String bookId = mContext.getGUID();
        ArrayList<Marker> markers = mContext.getMarkers();
        String pageFilePath = mContext.getBookPath() + File.separator + mCurrentMarker.getFolderName();
        // An existing extracted folder means the page is already on disk, so no download starts.
        if (FileOperator.isFileExist(pageFilePath)) {
            mHandler.removeMessages(HANDLE_TIMEOUT);
            stopLoad();
        } else {
            // The old timeout is removed before a new one is queued, so only one toast is pending
            // at a time.
            mHandler.removeMessages(HANDLE_TIMEOUT);
            // 超时后提示正在加载资源
            mHandler.sendEmptyMessageDelayed(HANDLE_TIMEOUT, DELAY);
            MxrLoadPageManager.getInstance().startLoadPage(bookId, mCurrentMarker.getFolderName(), markers);
            startLoad();

        }
    }

    /**
     * 返回
     */
    public void pressBackBtn() {
        // Non-normal books get their return type reset before the dialog is dismissed and the
        // offline action runs.
        if (mContext.getBookType() != MXRConstant.BOOK_TYPE.NORMAL_BOOK) {
            mContext.resetReturnType();
        }
        mContext.dismissCurrentDialog();
        mContext.responseOfflineClick();
    }

    /**
     * 显示相册帮助界面
     */
    public void showAlbumHelpView() {
        mNormalAlbumHelpView.setVisibility(View.VISIBLE);
    }

    /**
     * 是否可以显示点读帮助界面
     */
    public boolean isCanShowPointReadHelpView() {
        // True only when ARUtil allows HELP_05 and the offline button is currently visible.
        return ARUtil.getInstance().canShowHelp(mContext, MXRConstant.HELP_TYPE.HELP_05) && (mOfflineView.getVisibility() == View.VISIBLE);
    }

    /**
     * Landscape counterpart of initOnLineView. It has no help overlays or teaching button, and it
     * creates the gallery with its fourth argument true.
     */
    private void initLandLayoutView() {
        mOnlineLandView = LayoutInflater.from(mContext).inflate(R.layout.new_fragment_normal_book_online_layout, null);
        mShareView = mOnlineLandView.findViewById(R.id.iv_share);
        mShareView.setOnClickListener(mContext);
        mBackView = mOnlineLandView.findViewById(R.id.iv_back);
        mBackView.setOnClickListener(this);

        mOfflineView = mOnlineLandView.findViewById(R.id.iv_ar_offline);
        mOfflineView.setOnClickListener(this);
        mAlbumView = (ImageView) mOnlineLandView.findViewById(R.id.iv_album);
        mHasAlbumView = (ImageView) mOnlineLandView.findViewById(R.id.iv_has_album);
        mHasAlbumView.setOnClickListener(this);
        // The album thumbnail's rotation is reset to 0 in this layout.
        mHasAlbumView.setRotation(0);
        mCameraView = mOnlineLandView.findViewById(R.id.iv_camera);
        mCameraView.setOnClickListener(mContext);
        mCameraView.setVisibility(View.VISIBLE);
        mFuWeiView = mOnlineLandView.findViewById(R.id.iv_fuwei);
        mFuWeiView.setOnClickListener(this);
        mLockView = mOnlineLandView.findViewById(R.id.iv_model_lock);
        mLockView.setOnClickListener(this);
        mRootView.addView(mOnlineLandView);
        mOpeartionGalleryView = new OpeartionGalleryView(mContext, mRootView, this, true);
        mLoadProgress = (MaterialProgressBar) mOnlineLandView.findViewById(R.id.load_progress);

        getNewestBitmap(new File(MXRConstant.SCREEN_SHOT_PATH + mContext.getBookName()));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only ECNU books that have a model switch layouts. The brace-less if wraps the whole
        // inner if/else, and the old layout is removed before the other one is built.
        if (mContext.getHasModel()) {
            if (mContext.getBookType() == MXRConstant.BOOK_TYPE.ECNU_BOOK)
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mRootView.removeView(mOnlineLandView);
                    initOnLineView();
                } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mRootView.removeView(mOnlinePortraitView);
                    initLandLayoutView();
                }
        }
    }

    @Override
    public void onDestroyView() {
        // The manager listener is detached first, so pageLoad never runs after the view is gone.
        // The teacher-open flag is also reset.
        MxrLoadPageManager.getInstance().setLoadPageListener(null);
        //还原邻章定位系统
        ARUtil.getInstance().setEcunTecherOpen(mContext, false, "");
        if (mOpeartionGalleryView != null)
            mOpeartionGalleryView.stopVideoDownTimer();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // Clicks within 800 ms of the last accepted one are dropped, and dropped clicks do not
        // reset the timer. For example, clicks at 1000, 1500 and 1900 ms: 1000 is accepted, 1500
        // is dropped, and 1900 is accepted.
        if (System.currentTimeMillis() - mClickTime < 800) {
            return;
        }
        mClickTime = System.currentTimeMillis();
        // The base class handles its own views first, and this class then acts on its ids below.
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.btn_teach) {
            // Starts an activity through an implicit action in a new task, then leaves the scan in
            // a way that depends on how reading started.
            Intent AboutIntent = new Intent("com.android.activity.MY_ACTION");
            AboutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(AboutIntent);
            if (mContext.mOriginalReadType == MXRConstant.READ_TYPE.ONLINE) {
                mContext.responseBackClick();
            } else {
                stopRecordVideo();
                mContext.MsgResetParameterWhenBack();
                mContext.removeActionCloseGround();
            }
        } else if (viewId == R.id.iv_back) {
            // The first back press stops non-jiaocai audio and the Unity animation. Only a later
            // press leaves the model or scan.
            if (mContext.isPlayingAudio() && !mContext.isJiaocai()) {
                mContext.stopAudio(true);
                mContext.MsgStopUnityAnimation();
            } else {
                if (mContext.getIsShowModel()) {
                    stopRecordVideo();
                    mContext.MsgResetParameterWhenBack();
                    mContext.removeActionCloseGround();
                } else {
                    if (mContext.mOriginalReadType == MXRConstant.READ_TYPE.ONLINE && !mContext.isOffLine4DClick()) {
                        mContext.responseBackClick();
                    } else {
                        stopRecordVideo();
                        mContext.MsgResetParameterWhenBack();
                        mContext.removeActionCloseGround();
                        // Read type 4 books also exit through exitByCameraFialed when backing out
                        // of the scan.
                        if (mContext.getBook().getBookReadType() == 4) {
                            mContext.exitByCameraFialed();
                        }
                    }
                }
            }
        } else if (viewId == R.id.iv_ar_offline) {
            stopRecordVideo();
            mContext.MsgResetLandScapeScanUI();
            mContext.dismissCurrentDialog();
            mContext.responseOfflineClick();
            // ECNU books clear their has-model flag, so onConfigurationChanged stops switching
            // layouts.
            if (mContext.getBookType() == MXRConstant.BOOK_TYPE.ECNU_BOOK) {
                mContext.setHasModel(false);
            }
        } else if (viewId == R.id.iv_normal_album_help) {
            mNormalAlbumHelpView.setVisibility(View.GONE);
            // Closing the album help opens the fuwei help only once, because the flag is saved
            // false first.
            if (ARUtil.getInstance().isFuwei(mContext)) {
                ARUtil.getInstance().saveHasFuwei(mContext, false);
                mNormalFuweiHelpView.setVisibility(View.VISIBLE);
            }
        } else if (viewId == R.id.iv_normal_fuwei_help) {
            mNormalFuweiHelpView.setVisibility(View.GONE);
            if (isCanShowPointReadHelpView()) {
                // The HELP_05 preference is saved before the dialog is shown.
                ARUtil.getInstance().saveSharedPreferences(mContext,
                        MXRConstant.HELP_TYPE.HELP_05);
                mContext.showHelpDialog(MXRConstant.HELP_TYPE.HELP_05);
            }
        }

    }

    public void hideArOffLine() {
        // For read type 4 books, the offline button is disabled and given the dark background.
        if (mContext.getBook().getBookReadType() == 4) {
            mOfflineView.setEnabled(false);
            mOfflineView.setBackgroundResource(R.drawable.btn_offline_dark);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerSensor();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterSensor();
    }

    @Override
    public void setPageNav(int curPageIndex, ArrayList<Integer> arrRecId) {
        if (mContext != null) {
            int lockIndex = mContext.getMarkerIndexByLockPageIndex();
            // When the host is not locked and the lock page is at or before the current page, this
            // simulates a back press. For example, lockIndex 3 and curPageIndex 5 trigger it,
            // while lockIndex -1 never does. The 800 ms debounce in onClick still applies.
            if (!mContext.getIsLocked() && lockIndex >= 0 && lockIndex <= curPageIndex) {
                mBackView.performClick();
                return;
            }
        }
        if (arrRecId == null || arrRecId.size() == 0) {
            return;
        }
    }

    @Override
    public void stopOnLineTimer() {
        stopTimer();
    }

    @Override
    public void setOnLineViewEnable(boolean enable) {
        resetOpeartionGalleryView();
    }

    @Override
    public void resetView() {
        super.resetView();
        // Assumes a layout was built, because mLoadProgress is dereferenced without a check here.
        mLoadProgress.setVisibility(View.GONE);
        if (!mContext.isClickModel4D()) {
            mOfflineView.setVisibility(View.VISIBLE);
        } else {
            mOfflineView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOnlineHeadVisibility(final boolean bVisible, boolean bIfDelay) {
        super.setOnlineHeadVisibility(bVisible, bIfDelay);
    }

    @Override
    public void startNavgationTimer() {
        super.stopTimer();
        mNavTimer = new Timer();
        mNavTimer.schedule(new TimerTask() {
            public void run() {
            }

        }, 4000);// 设定制定任务,在一定的时间后执行
    }

    @Override
    public void setARHeadView() {

    }

    @Override
    public void setOnLineTrackState(boolean b) {

    }

    @Override
    public void stopRecordVideo() {
        // Stops only an active recording, so calling it when idle does nothing.
        if (mOpeartionGalleryView != null && mOpeartionGalleryView.isVideoRecording()) {
            mOpeartionGalleryView.stopRecord(false);
        }
    }

    private void resetOpeartionGalleryView() {
        if (mOpeartionGalleryView != null) {
            mOpeartionGalleryView.resetOpeartionGalleryView();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        long curTime = System.currentTimeMillis();
        // 每50毫秒检测一次
        long timeInterval = (curTime - lastUpdateTime);
        if (timeInterval < UPTATE_INTERVAL_TIME) {
            return;
        }
        lastUpdateTime = curTime;
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];
        // 获取三个方向值
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        // 从一次记录到下次记录的x轴y轴z轴的变化值
        lastX = x;
        lastY = y;
        lastZ = z;

        // For example, deltas (3,4,0) over 50 ms give 5/50*100 = 10, which is no shake. A change
        // magnitude of 20 over 50 ms gives 40, which is at least 35 and counts as a shake.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ)
                / timeInterval * 100;

        if (speed >= SPEED_SHRESHOLD) {
            // Template "12" with track mode "5" makes a shake leave the scan the same way the
            // offline button does. Any other environment only closes multimedia.
            if (mEnvironment.getTemplateID().equals("12") && mEnvironment.getTrackMode().equals("5")) {
                stopRecordVideo();
                mContext.MsgResetLandScapeScanUI();
                mContext.dismissCurrentDialog();
                mContext.responseOfflineClick();
            } else {
                mContext.closeMultimedia();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void loadImages() {

    }

    /**
     * msg.what is never checked, so every message shows the loading toast. The isAdded guard skips
     * it once the fragment is detached.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) {
                return;
            }
            Toast.makeText(mContext, R.string.loading_resource, Toast.LENGTH_SHORT).show();
        }
    }
}
