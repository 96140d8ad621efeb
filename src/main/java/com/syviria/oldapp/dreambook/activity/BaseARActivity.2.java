package com.syviria.oldapp.dreambook.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import com.syviria.mcl.mclCamera;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookActivation;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.dialog.ARDialog;
import com.syviria.oldapp.dreambook.view.dialog.AudioCaptureDialog;
import com.syviria.oldapp.dreambook.view.dialog.FaceRecordDialog;
import com.syviria.oldapp.dreambook.view.dialog.ModelLoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.dialog.TrainLoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.VideoCreatingDialog;
import com.syviria.oldapp.dreambook.view.widget.GoldShowView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseARActivity extends AppCompatActivity implements OperaPopupWindow.OnItemOnClickListener,
		View.OnClickListener, ARInterface {

    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
    /**
     * 原始阅读类型
     * **/
    public MXRConstant.READ_TYPE mOriginalReadType = MXRConstant.READ_TYPE.OFFLINE;
    /**
     * OnLineReadFragment
     */
    protected OnLineReadFragment mOnLineReadFragment = null;
    /**
     * 离线无触发Frgament
     */
    protected OffLineReadFragment mOffLineReadFragment = null;

    protected List<CustomBitmap> mPhotos = null;

    /**
     * 具体书籍
     */
    protected Book mBook = null;
    /**
     * Event
     */
    protected HashMap<String, BaseEvent> mEvents = null;
    /**
     * 背景音乐
     */
    private MediaPlayer mResourceMediaPlayer = null;
    /**
     * 当前显示的对话框
     */
    private Dialog mCurrentDialog = null;

    private View mParentVideoView, mVideoLocalView, mVideoActualView, mVideoCancelView, mScreenBlack;
    private View mParentImageView;
    private Button mImageLocalView, mImageActualView, mImageCancelView;
    /**
     * 书籍主界面布局
     */
    protected View mRootView;

    /**
     * dialog view
     */
    private View mView;
    /**
     * 当前页面方向
     */
    protected boolean mIsOrientation;
    /**
     * 当前书籍最大离线长度
     */
    private int mCurrentMaxOfflineLength;

    private boolean mIsStop;

    /*保存书籍的类型，不同书籍，对应的mBookType是不一样的*/
    protected MXRConstant.BOOK_TYPE mBookType;
    public boolean has360SceneAction ;
    protected MXRConstant.MODEL_TYPE mModelType;

    /*書籍的激活狀態*/
    private BookActivation mBookActivation;
    private MXRFileListManager mMxrFileListManager;

    private String mUserID;
    private MXRConstant.RETURN_TYPE mReturnType;
    private boolean mHasMarkerWithLogo;
    private GoldShowView mGoldShowView;
    private boolean mHasModel;

    protected List<CustomBitmap> mCardPhotos;

    final SensorEventListener myAccelerometerListener;

    /**
     *设置书籍类型
     * */
    private void setBookType() {
        // Maps the raw book type code to mBookType and the starting mReadType. Codes "1", "4",
        // "103" and "106" open online. Codes "5" and "200" open offline. Any other code is a
        // normal book whose read type comes from its file list.
        mMxrFileListManager = new MXRFileListManager();
        if ("1".equals(mBook.getBookType())) {// 手绘图
            if (null != mBookActivation) {
                // An activation state of 0 means activated; any other value counts as inactive.
                if (mBookActivation.getActivatState() == 0) {
                    mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK; // 激活
                } else {
                    mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_INACTIVE_BOOK;// 未激活
                }
            } else {
                // With no activation record the book is treated as inactive, and a check of the
                // activation state is started.
                mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_INACTIVE_BOOK;// 未激活
                checkBookActivatedState();
            }
            mReadType = MXRConstant.READ_TYPE.ONLINE;
        } else if ("4".equals(mBook.getBookType())) {
            mBookType = MXRConstant.BOOK_TYPE.COLOR_EGG_BOOK;
            mReadType = MXRConstant.READ_TYPE.ONLINE;
        }else if ("5".equals(mBook.getBookType())) {// 点读卡
            mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
            mReadType = MXRConstant.READ_TYPE.OFFLINE;    // 点读卡默认为离线状态
        } else if ("103".equals(mBook.getBookType())){
            mBookType = MXRConstant.BOOK_TYPE.CARD_DABAIKE;
            mReadType = MXRConstant.READ_TYPE.ONLINE;
        } else if ("106".equals(mBook.getBookType())) {
            mBookType = MXRConstant.BOOK_TYPE.CURRICULUM_SCHEDULE;
            mReadType = MXRConstant.READ_TYPE.ONLINE;
        } else if ("200".equals(mBook.getBookType())) {// DIY书籍
            mBookType = MXRConstant.BOOK_TYPE.DIY_BOOK;
            mReadType = MXRConstant.READ_TYPE.OFFLINE;
        }else { // 普通增强书籍
            mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;// 普通增强 类型
            // The maximum offline length is only read for normal books; other types keep the value
            // they already had.
            mCurrentMaxOfflineLength = mMxrFileListManager.getMaxOffLineLength(this, getGUID());

            switch (mMxrFileListManager.getBookReadType(mBook)) {
                case OFFLINE:// 离线阅读的
                    mReadType = MXRConstant.READ_TYPE.OFFLINE;
                    break;
                case ONLINE:// 在线阅读的
                    mReadType = MXRConstant.READ_TYPE.ONLINE;
                    break;
                // When the file list cannot tell, press ID "1" reads online and every other press
                // reads offline.
                case UN_KOWN:// 未知的
                    if ("1".equals(mBook.getPressID())) {
                        mReadType = MXRConstant.READ_TYPE.ONLINE;
                    } else {
                        mReadType = MXRConstant.READ_TYPE.OFFLINE;
                    }
                    break;
            }
        }
        // Taken after every branch has set mReadType, so it keeps the read type the book opened
        // with even after mReadType is later switched.
        mOriginalReadType = mReadType;
    }

    /* 检测当前用户的书籍的激活状态*/
    private void checkBookActivatedState() {
        TelephonyManager phoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneManager.getDeviceId();
        DBUserManager.getInstance().getDeviceId(this, String.valueOf(getUserID()));
    }


    /**取当期user id*/
    public String getUserID() {
        // Loaded lazily from the database and cached; an empty string counts as not loaded yet.
        if (TextUtils.isEmpty(mUserID)) {
            mUserID = String.valueOf(MXRDBManager.getInstance(this).getLoginUserID());
        }
        return mUserID;
    }

    /**
     * 注册加速度与陀螺仪传感器监听
     */
    private void initUserAcceleration() {
        // Both sensors feed the same listener. onPause unregisters that listener from all sensors
        // at once, while onResume registers the accelerometer again.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensorManager.registerListener(myAccelerometerListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(myAccelerometerListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public boolean isClickModel4D() {
        // mModelType must be set before this is called, because switching on a null enum throws
        // NullPointerException. After resetModelType it is UN_KNOW, which gives false.
        switch (mModelType) {
            case MODEL:
            case GAME:
                return true;
        }
        return false;
    }

    public boolean isClickGame() {
        switch (mModelType) {
            case GAME:
                return true;
        }
        return false;
    }

    public boolean isOffLine4DClick() {
        return mReturnType == MXRConstant.RETURN_TYPE.OFFLINE_4D_CLICK;
    }

    public boolean isJiaocai() {
        return (XMLParse.getInstance().getEnvironment().getTemplateID().equals("12"));
    }

    public boolean isShowTrainMarker() {
        return mReturnType == MXRConstant.RETURN_TYPE.SHOW_TRAIN_MARKER;
    }


    /**
     * The logo-marker flag is cleared together with the return type.
     */
    public void resetReturnType() {
        mReturnType = MXRConstant.RETURN_TYPE.UN_KNOW;
        mHasMarkerWithLogo = false;
    }

    public void resetModelType() {
        mModelType = MXRConstant.MODEL_TYPE.UN_KNOW;
    }

    public boolean isHandDrawBook() {
        // Checks the raw type code rather than mBookType. Code "5" sets mBookType to NORMAL_BOOK,
        // so only this check tells a flash card apart.
        return mBook != null && "1".equals(mBook.getBookType());
    }

    public boolean isNormalBook() {
        // ECNU books count as normal books too.
        return mBookType == MXRConstant.BOOK_TYPE.ECNU_BOOK || mBookType == MXRConstant.BOOK_TYPE.NORMAL_BOOK;
    }

    public boolean isCardBaiKe(){
        return MXRConstant.BOOK_TYPE.CARD_DABAIKE == mBookType;
    }

    public boolean isFlashCard() {
        return mBook != null && "5".equals(mBook.getBookType());
    }

    /**
     * 返回是否是横屏模式
     */
    public boolean isOrientation() {
        return mIsOrientation;
    }


    /*
    * 当前用户类
    * */
    private User mUser;

    private void initData() {
        mUser = MXRDBManager.getInstance(BaseARActivity.this).getUserIfExist();
        if (mUser == null) {
            return;
        }
        mUserID = String.valueOf(mUser.getUserID());
        // Account type 1 maps to ECNU_ACCOUNT, a user authorised for type 1 maps to
        // ECNU_RELATE_ACCOUNT, and anyone else maps to UN_KNOW. With no stored user, neither
        // mUserID nor the application's account type is changed.
        if (mUser.getAccountType() == 1) {
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
        } else if (MXRDBManager.getInstance(BaseARActivity.this).isUserAuthorized(mUser.getUserID(), 1)) {
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
        } else {
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);
        }
    }
    private SensorManager mSensorManager;


    /**
     * 当前处于landscape或prarait
     */
    public boolean isLandscape() {
        return (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * 初始化View
     */
    private void initView() {

        mRootView = findViewById(R.id.fl_rootview);

        mParentVideoView = findViewById(R.id.rl_parent_video);

        mVideoLocalView = findViewById(R.id.btn_video_local);
        mVideoActualView = findViewById(R.id.btn_video_actual);
        mVideoCancelView = findViewById(R.id.btn_video_cancel);

        mVideoLocalView.setOnClickListener(this);
        mVideoActualView.setOnClickListener(this);
        mVideoCancelView.setOnClickListener(this);

        mParentImageView = findViewById(R.id.rl_parent_image);

        mImageLocalView = (Button) findViewById(R.id.btn_image_local);
        mImageActualView = (Button) findViewById(R.id.btn_image_actual);
        mImageCancelView = (Button) findViewById(R.id.btn_image_cancel);

        mImageLocalView.setOnClickListener(this);
        mImageActualView.setOnClickListener(this);
        mImageCancelView.setOnClickListener(this);

        mScreenBlack = findViewById(R.id.iv_screen_bg);
        mScreenBlack.setOnClickListener(this);

        View goldShowView = findViewById(R.id.fl_gold_view);
        goldShowView.setOnClickListener(this);
        this.mGoldShowView = new GoldShowView(this, goldShowView);
    }

    /**
     * 清空图片占用的内存
     */
    private void clearPhotos() {
        // Recycles every bitmap that is still live, skipping null entries and bitmaps already
        // recycled, then drops the list. An empty list is left in place.
        if ((mPhotos != null) && (mPhotos.size() > 0)) {
            for (CustomBitmap bean : mPhotos) {
                if (bean != null) {
                    Bitmap bitmap = bean.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            mPhotos.clear();
            mPhotos = null;
        }

        if ((mCardPhotos != null) && (mCardPhotos.size() > 0)) {
            for (CustomBitmap bean : mCardPhotos) {
                if (bean != null) {
                    Bitmap bitmap = bean.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }

            mCardPhotos.clear();
            mCardPhotos = null;
        }

        // Only a hint to the collector after the bitmaps are released.
        System.gc();
    }

    /*停止在线计时操作*/
    public void stopOnLineTimer() {
        if (mOnLineReadFragment != null && mOnLineReadFragment != null)
            mOnLineReadFragment.stopTimer();
    }

    public View getRootView() {
        return mRootView;
    }

    private Handler mHandler;
    private boolean isBackReturn;

    @Override
    public void onResume() {
        isBackReturn = true;
        super.onResume();
        MobclickAgent.onResume(this);
        mSensorManager.registerListener(myAccelerometerListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        // Continued-read audio resumes only if a player exists and is not already playing.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            playNextContinueReadAudioIfNeeded();
        }
    }

    private ProgressBar mProgressBarLoading;
    @SuppressLint("InflateParams")
    public void showLoadingDialog() {
        // The dialog is built once and then reused. If it is already showing, nothing happens; if
        // it exists but is hidden, it is shown again without being rebuilt.
        if (mCurrentDialog == null) {
            mCurrentDialog = new ARDialog(this);
            mView = LayoutInflater.from(this).inflate(
                    R.layout.dialog_book_loading_layout, null);

            mCurrentDialog.setContentView(mView);

            if (has360SceneAction)
            {
                // Posted so it runs after the dialog has been laid out. For the 360-scene mode,
                // the content is sized with width and height swapped, shifted, then turned 90
                // degrees. On a 1080x1920 screen the view becomes 1920x1080 and is shifted by -420
                // and +420, which puts its centre back at (540, 960), the screen centre. The
                // halving uses integer division.
                mView.post(new Runnable() {
                    @Override
                    public void run() {
                        int width = MethodUtil.getInstance().getScreenPixelW(BaseARActivity.this);
                        int height = MethodUtil.getInstance().getScreenPixelH(BaseARActivity.this);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(height, width);
                        mView.setLayoutParams(lp);
                        mView.setTranslationX(-(height - width) / 2);
                        mView.setTranslationY((height - width) / 2);
                        mView.setRotation(90);
                        mView.invalidate();
                    }
                });
            }
            View viewById = mView.findViewById(R.id.iv_loading);
            ARUtil.getInstance().startAnimDrawable(viewById);

            // Book type "103" also shows a progress bar and posts message 3 to mHandler after 400
            // ms, so mHandler must already be set.
            if ("103".equals(this.mBook.getBookType())){
                mProgressBarLoading = (ProgressBar)mView.findViewById(R.id.iv_loading_plane);
                mProgressBarLoading.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(3,400);
            }
        } else {
            if (mCurrentDialog.isShowing()){
                return;
            }
        }

        mCurrentDialog.setCancelable(false);
        mCurrentDialog.setCanceledOnTouchOutside(false);
        mCurrentDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A switch to landscape undoes the 360-scene rotation: full screen size, no shift, no
        // rotation. This only happens while a dialog is tracked, and it acts on mView from the
        // last loading dialog.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mCurrentDialog != null) {
                int width = MethodUtil.getInstance().getScreenPixelW(this);
                int height = MethodUtil.getInstance().getScreenPixelH(this);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                mView.setLayoutParams(lp);
                mView.setTranslationX(0);
                mView.setTranslationY(0);
                mView.setRotation(0);
                mView.invalidate();
            }
        }
    }

    /**
     * 显示删除【添加页】Dialog
     */
    public void showAddPageDeleteDialog() {
        // Each show method dismisses the tracked dialog first, so mCurrentDialog only ever refers
        // to one dialog.
        dismissCurrentDialog();
        mCurrentDialog = MaterialDialogUtil.getAddPageDeleteDialog(BaseARActivity.this);
        mCurrentDialog.show();
    }

    public void responseDeleteAddPage() {
        if (mOffLineReadFragment instanceof OffLineReadFragment) {
            mOffLineReadFragment.responseDeleteAddPage();
        }
    }

    /**
     * 显示视频生成Dialog
     */
    public void showVideoCreatingDialog() {
        dismissCurrentDialog();
        mCurrentDialog = new VideoCreatingDialog(this);
        mCurrentDialog.show();
    }

    /**
     * 显示AR引擎提示信息
     */
    public void showARHintView(boolean isAlineHintIcon, boolean isHideArHintIcon) {
        dismissCurrentDialog();
        if ((mOnLineReadFragment != null) && (mOnLineReadFragment instanceof OnLineReadFragment)) {
            // Default cover, used when the downloaded book icon is missing or cannot be decoded.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.book_disable_cover);

            String bookIconUrl = mMxrFileListManager.getBookInfo(BaseARActivity.this, mBook.getGUID(), false)
                    .getBookIconUrl();

            int index = -1;
            if (!TextUtils.isEmpty(bookIconUrl)) {
                index = bookIconUrl.lastIndexOf("/");
            }
            if (index != -1) {
                // The name keeps its leading slash and drops any query; ".../img/cover.png?v=2"
                // gives "/cover.png".
                String imageName = bookIconUrl.substring(index);
                imageName = imageName.contains("?") ? imageName.substring(0, imageName.indexOf("?")) : imageName;
                String filePath = MXRConstant.APP_ROOT_PATH + mBook.getGUID() + File.separator + imageName;

                Bitmap imgBitmap = BitmapFactory.decodeFile(filePath);
                if (imgBitmap != null) {
                    mOnLineReadFragment.setARHintView(imgBitmap, isAlineHintIcon, isHideArHintIcon);
                } else {
                    mOnLineReadFragment.setARHintView(bitmap, isAlineHintIcon, isHideArHintIcon);
                }
            } else {
                mOnLineReadFragment.setARHintView(bitmap, isAlineHintIcon, isHideArHintIcon);
            }
        }
    }

    /**
     * 显示模型加载的Dialog
     */
    public void showModelLoadingDialog() {
        dismissCurrentDialog();
        mCurrentDialog = new ModelLoadingDialog(this);
        mCurrentDialog.show();
    }

    /**
     * 训练模型加载对话框
     */
    private void showTrainLoadingDialog(){
        dismissCurrentDialog();
        mCurrentDialog = new TrainLoadingDialog(this);
        mCurrentDialog.show();
    }

    /**
     * The reference is cleared even when the dialog was not showing, so the next showLoadingDialog
     * builds a new one.
     */
    public void dismissCurrentDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
        mCurrentDialog = null;
    }

    /**
     * 显示录音对话框
     */
    public void showAudioCaptureDialog(String guid) {
        // The current dialog is closed before the guid is checked, so an empty guid closes it and
        // shows nothing.
        dismissCurrentDialog();
        if (TextUtils.isEmpty(guid)) {
            return;
        }
        mCurrentDialog = new AudioCaptureDialog(this, guid);
        mCurrentDialog.show();
    }

    /**显示人脸录制对话框*/
    public void showFaceRecordDialog(String guid) {
        dismissCurrentDialog();
        if (TextUtils.isEmpty(guid)) {
            return;
        }
        mCurrentDialog = new FaceRecordDialog(this, guid);
        mCurrentDialog.show();
    }

    @Override
    protected void onPause() {
        isBackReturn = false;
        super.onPause();
        MsgSwitchCamera1();
        MobclickAgent.onPause(this);
        mSensorManager.unregisterListener(myAccelerometerListener);
    }

    @Override
    protected void onStop() {
        mIsStop = true;
        // If Unity has not been initialised, only an online reader exits through the
        // camera-failure path. Otherwise the camera is released. Both happen before super.onStop.
        if (!((MainApplication) getApplication()).getIsUnityInit()) {
            if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
                exitByCameraFialed();
            }
        } else {
            mclCamera.getInstance(this.getApplicationContext()).Release();
        }

        // Flash cards stop their timer and pause the background music when the screen is no longer
        // visible.
        if (this instanceof FlashCardsActivity) {// 飞行卡片，停止计时并暂停背景音乐
            FlashCardsActivity activity = (FlashCardsActivity) this;
            activity.stopCardBookTimer();
            if (mResourceMediaPlayer != null) {
                mResourceMediaPlayer.pause();
            }
        }
        super.onStop();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key triggers a camera autofocus.
            mclCamera.getInstance(this).autoFocus();
        }
        return super.onKeyUp(keyCode, event);
    }

    public void onBackPressed() {
        // While reading online with an offline fragment available, back returns to offline reading
        // instead of closing the screen. For an ECNU normal book that had a model, the model flag
        // is cleared.
        if (mReadType == MXRConstant.READ_TYPE.ONLINE && mOffLineReadFragment instanceof OffLineReadFragment) {
            responseOfflineClick();
            MsgResetLandScapeScanUI();
            if (mOnLineReadFragment != null) {
                if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment && getHasModel() &&
                        getBookType() == MXRConstant.BOOK_TYPE.ECNU_BOOK) {
                    mHasModel = false;
                }
            }

            return;
        }
        super.onBackPressed();
    }

    /**
     * 当前相关事件的ID
     */
    private ArrayList<String> mCurrentEventIDs = null;


    /**
     * 将当前的所有事件清空
     */
    private void noResponseEvents() {
        if ((mCurrentEventIDs != null) && (mCurrentEventIDs.size() > 0)) {
            // Walk the list from the end, because noResponseEvent removes each ID from
            // mCurrentEventIDs as it goes; a forward loop would skip the entry after each removal.
            for (int i = mCurrentEventIDs.size() - 1; i >= 0; i--) {
                String eventID = mCurrentEventIDs.get(i);
                if (!TextUtils.isEmpty(eventID)) {
                    noResponseEvent(eventID);
                }
            }
        }
    }

    /*Marker去除*/
    public void noResponseEvent(String eventID) {
        if (TextUtils.isEmpty(eventID)) {
            return;
        }
        ARUtil.getInstance().noResponseEvent(eventID, mEvents);
        if (mCurrentEventIDs != null) {
            // Keeps the tracked IDs in step with the events that were switched off.
            mCurrentEventIDs.remove(eventID);
        }
    }

    /*
    * 重新加载当前Marker
    * */
    public void responseEvent(String eventID, HashMap<String, BaseEvent> events) {
        // Both the ID and the event map are required; the ID is tracked only after the event has
        // been handled.
        if (TextUtils.isEmpty(eventID) || events == null) {
            return;
        }
        ARUtil.getInstance().responseEvent(this, eventID, events);
        addCurrentEvent(eventID);
    }

    /**
     * 播放器
     */
    private MediaPlayer mMediaPlayer = null;


}
