package com.syviria.oldapp.dreambook.activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.syviria.collection.MXRDataCollect;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.listen.IAudioListener;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.Audio;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookActivation;
import com.syviria.oldapp.dreambook.model.CardCourse;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.service.DataCollectionService;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.view.dialog.BookUnlockDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.dialog.OperaTextPopupWindow;
import com.syviria.oldapp.dreambook.view.widget.GoldShowView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public abstract class BaseARActivity extends AppCompatActivity implements OperaPopupWindow.OnItemOnClickListener, View.OnClickListener,
        ARInterface {

    /**
     * 彩蛋广播接收器
     */
    public class ReceiveColorEggListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras default to false, so a broadcast carrying neither does nothing. When
            // both are set, the get branch wins.
            boolean isGetColorEgg = intent.getBooleanExtra("onGetColorEgg", false);
            boolean isOpenColorEgg = intent.getBooleanExtra("onOpenColorEgg", false);
            if (isGetColorEgg) {
                // -1 is the default for a missing type, so the shelf shortcut is enabled only when
                // the sender includes a type.
                if (intent.getIntExtra("color_egg_get_type", -1) != -1) {
                    MethodUtil.getInstance().enableGo2ShelfDirectly(BaseARActivity.this, true);
                }
            } else if (isOpenColorEgg) {
                BaseARActivity.this.dismissCurrentDialog();
                BaseARActivity.this.showToastDialog(BaseARActivity.this.getString(R.string.getted_egg_later), 5000L);
            }
        }
    }

    /**
     * 离线长度
     */
    public static final int MAX_ECNU_OFFLINE_LENGTH = 4;
    /**
     * 数据加载完毕
     */
    private static final int LOADING_COMPLETED = 1;
    /**
     * 下载失败
     */
    private static final int DOWNLOAD_ERROR = 2;
    /**
     * 显示进度条
     */
    private static final int LOADING_PROGRESS = 3;
    private static final String TAG = "BaseARActivity";
    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
    /**
     * 原始的阅读模式
     */
    public MXRConstant.READ_TYPE mOriginalReadType = MXRConstant.READ_TYPE.OFFLINE;
    /**
     * 在线fragment
     */
    protected OnLineReadFragment mOnLineReadFragment = null;
    /**
     * 离线的fragment
     */
    protected OffLineReadFragment mOffLineReadFragment = null;
    /**
     * FragmentManager
     */
    protected FragmentManager mFragmentManager = null;
    private ArrayList<String> mCurrentEventIDs = null;
    /**
     * 照片
     */
    protected List<CustomBitmap> mPhotos = null;
    private ArrayList<Integer> mPageIndexs = null;
    /**
     * 标记
     */
    protected ArrayList<Marker> mMarkers = null;
    /**
     * 绘本的存储目录
     */
    protected String mBookPath = null;
    /**
     * 书册
     */
    protected Book mBook = null;
    /**
     * 事件列表
     */
    protected HashMap<String, BaseEvent> mEvents = null;
    private HashMap<String, String> mResources = null;
    /**
     * 当前Marker的索引
     */
    protected int mCurrentMarkerIndex = 0;
    private boolean mIsCustomModelReset;
    private boolean isABBtnGame;
    private boolean isCommonModelType;
    private View mCurrentUgcView;
    private String mCustomModelType;
    private OperaPopupWindow mOperaPopup;
    /**
     * 加载进度条
     */
    private ProgressBar mProgressBarLoading;
    private String mResourcePath;
    private OperaTextPopupWindow mSharePopup;
    private boolean mSuperColorEgg;
    private User mUser;
    private String panoramaPath;
    /**
     * 是否横竖屏
     */
    protected boolean mIsOrientation = false;
    private boolean mIsStop = false;
    /**
     * 绘本类型
     */
    protected MXRConstant.BOOK_TYPE mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
    /**
     * 是否是Unity调用
     */
    protected boolean mIsUnityCall = false;
    /**
     * 模型类型
     */
    protected MXRConstant.MODEL_TYPE mModelType = MXRConstant.MODEL_TYPE.UN_KNOW;
    private String mModelPath = null;
    private String mCommonModelPath = null;
    /**
     * 多视图数
     */
    protected int mMultiViewCount = 0;
    private MXRConstant.RETURN_TYPE mReturnType = MXRConstant.RETURN_TYPE.UN_KNOW;
    protected long mStartReadingTime;
    public boolean canGo360Scene = false;
    /**
     * 是否有手机转动的交互
     */
    public boolean has360SceneAction = false;
    /**
     * 解锁绘本弹框
     */
    public BookUnlockDialog mUnlockBookDialog = null;
    public String mDeleteMarkerIds = "";
    public boolean mIsSetCurMarkerFromUnity = false;
    /**
     * 是否显示模型
     */
    public boolean isModelShow = false;
    public boolean hasShowShareText = false;
    public int mCustomBookScanList = 0;
    private String mActionID = null;
    /**
     * 点击时间
     */
    private long mClickTime = 0;
    private View mScreenBlack = null;
    private View mParentVideoView = null;
    private View mVideoLocalView = null;
    private View mVideoActualView = null;
    private View mVideoCancelView = null;
    private ImageView mContinueReadImageView = null;
    private ImageView mContinueReadImageView1 = null;
    private ImageView mReadThroughImageView = null;
    private View mParentImageView = null;
    private Button mImageLocalView = null;
    private Button mImageActualView = null;
    private Button mImageCancelView = null;
    /**
     * 根视图
     */
    protected View mRootView = null;
    private View mView;
    private final int LOCAL_MIDEA = 0;
    /**
     * 选择本地图片
     */
    private final int LOCAL_PICTURE = 1;
    private final int SET_ACTIVE = 2;
    /**
     * 当前音频的View
     */
    private ImageView mCurrentAudioView = null;
    /**
     * 图片间距
     */
    private int mImagePadding = 0;

    /**
     * 是否弹出ugc帮助
     */
    private int mShowUgcHelp = 0;
    /**
     * 支持的图片扩展名
     */
    private String EXTENSION_SUFFIX[] = {"jpg", "png", "jpeg", "gif", "bmp"};
    /**
     * 音频类型（分ugc和模型音频）
     */
    private MXRConstant.AUDIO_TYPE mAudioType = MXRConstant.AUDIO_TYPE.UN_KNOW;
    /**
     * 默认按钮大小
     */
    private int mDefaultButtonSize = 0;
    /**
     * 缩放比例
     */
    private float mScaleFactor = 0;
    /**
     * 绘本模式：离线或者在线
     */
    private MXRConstant.BOOK_MODE_TYPE mBookModeType = MXRConstant.BOOK_MODE_TYPE.UN_KNOW;
    /**
     * 宽高比例
     */
    private final float WIDTH_HEIGHT_RATIO = 1.3f;
    /**
     * 音频播放器
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * 资源音频播放器
     */
    private MediaPlayer mResourceMediaPlayer = null;
    /**
     * 是否正在播放音频
     */
    private boolean mIsPlayingAudio = false;
    /**
     * 当前显示的对话框
     */
    private Dialog mCurrentDialog = null;
    /**
     * 加载进度刷新间隔(毫秒)
     */
    private final int LOADING_PROGRESS_DELAY = 400;
    private String mUniqueAudioID = null; // 正在播放的音频唯一标记
    /**
     * 离线绘本最大长度
     */
    private final int MAX_OFFLINE_LENGTH = -1;
    /**
     * 当前绘本最大长度
     */
    private int mCurrentMaxOfflineLength = MAX_OFFLINE_LENGTH;
    private MediaRecorder mMediaRecord = null;
    /**
     * 是否为第一次播放
     */
    private boolean mIsFirstAudio;
    private BookActivation mBookActivation = null;
    /**
     * 存储模型资源的parentname
     */
    private String mResourceParentPath = null;
    /**
     * 当前的View的位置
     */
    private int mCurrentViewIndex = 0;
    /**
     * 保存文件list
     */
    private MXRFileListManager mMxrFileListManager = null;
    private boolean mIsNeedInactive = true;
    private SensorManager mSensorManager = null;
    /**
     * 重力感应
     */
    private double mZvertical = 2.f;
    /**
     * Standard gravity, negative, compared against the z reading.
     */
    private final double mGravity = -9.80665;
    /**
     * 用户的id
     */
    private String mUserID = null;
    private boolean mIsLoadMarkerFromTrain = false;
    /**
     * 判断是否存在LOGO
     */
    private boolean mHasMarkerWithLogo = false;
    /**
     * 检查分段播放进度的消息
     */
    private final int ASSIGN_SEEKBAR = 4;
    /**
     * 间隔时间(毫秒)
     */
    private final int INTERVAL_TIME = 100;
    private Timer mTimer = null;
    /**
     * 分段播放的开始时间
     */
    private float mStartTime = 0;
    /**
     * 分段播放的结束时间(秒)，-1表示不分段
     */
    private float mEndTime = -1;
    /**
     * 当前的音频
     */
    private Audio mCurrentAudio = null;
    /**
     * 是否为ARM的CPU
     */
    private boolean mIsARMv7CPU = true;
    /**
     * 是否是Intel的CPU
     */
    private boolean mIsIntelCPU = false;
    private GoldShowView mGoldShowView = null;
    private View mCurrentFaceRecordView = null;
    protected ArrayList<CardCourse> mCardCourses = null;
    protected List<CustomBitmap> mCardPhotos = null;
    protected ArrayList<Marker> mCardMarkers = null;
    private Size mMarkerSize = null;
    protected int mLockedPageIndex = -1;
    private boolean mIsLocked = false;
    private MXRConstant.IMAGE_ANIM_TYPE mImageAnimType = MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE;
    private int mLastX = 0;
    private int mLastY = 0;
    private int mMoveOffset = 0;
    /**
     * 当前加载进度
     */
    private int mCurrentProgress = 0;
    /**
     * 自定义绘本
     */
    private boolean mIsDiyBook = false;
    private boolean mHasModel = false;
    private String modelType = "";
    private int statisticsType = 0;
    private ReceiveColorEggListener mReceiveColorEggListener = null;
    private boolean mIsBackCamera = true;
    private String mDayAndNight;
    private String mCameraBackground = "0";
    private List<PageMarker> mPageMarkers = new ArrayList<>();

    private boolean canShakeActionInvoke = false;
    private boolean isBackReturn = false;
    private boolean hasClickHot = false;
    private boolean isSpcBook = false;
    /**
     * 音频监听
     */
    private IAudioListener audioListener;
    private String mCaption;
    private String mLinkedResources = "";
    /**
     * 展示方式
     */
    private String mShowStyle = "";

    /**
     * Repeats the field defaults. It also creates mHandler, so the handler exists before onCreate
     * or init can post to it.
     */
    public BaseARActivity() {
        mActionID = null;
        mClickTime = 0;
        mScreenBlack = null;
        mParentVideoView = null;
        mVideoLocalView = null;
        mVideoActualView = null;
        mVideoCancelView = null;
        mContinueReadImageView = null;
        mContinueReadImageView1 = null;
        mReadThroughImageView = null;
        mParentImageView = null;
        mImageLocalView = null;
        mImageActualView = null;
        mImageCancelView = null;
        mRootView = null;
        mView = null;
        mCurrentAudioView = null;
        mImagePadding = 0;
        mShowUgcHelp = 0;
        EXTENSION_SUFFIX = new String[]{"jpg", "png", "jpeg", "gif", "bmp"};
        mAudioType = MXRConstant.AUDIO_TYPE.UN_KNOW;
        mDefaultButtonSize = 0;
        mScaleFactor = 0;
        mBookModeType = MXRConstant.BOOK_MODE_TYPE.UN_KNOW;

        mIsOrientation = false;
        mUniqueAudioID = null;
        mCurrentMaxOfflineLength = MAX_OFFLINE_LENGTH;
        mMediaRecord = null;

        mIsStop = false;

        mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
        mIsUnityCall = false;

        mModelType = MXRConstant.MODEL_TYPE.UN_KNOW;
        mModelPath = null;
        mCommonModelPath = null;
        mIsFirstAudio = true;

        mBookActivation = null;
        mResourceParentPath = null;
        mMultiViewCount = 0;
        mCurrentViewIndex = 0;

        mMxrFileListManager = null;
        mIsNeedInactive = true;
        mSensorManager = null;
        mZvertical = 2.f;
        mUserID = null;

        mReturnType = MXRConstant.RETURN_TYPE.UN_KNOW;
        mIsLoadMarkerFromTrain = false;
        mHasMarkerWithLogo = false;

        mTimer = null;

        mStartTime = 0;
        mEndTime = -1;
        mCurrentAudio = null;

        mIsARMv7CPU = true;
        mIsIntelCPU = false;
        mGoldShowView = null;
        mCurrentFaceRecordView = null;
        mCardCourses = null;
        mCardPhotos = null;
        mCardMarkers = null;
        mMarkerSize = null;
        mLockedPageIndex = -1;
        mIsLocked = false;

        mImageAnimType = MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE;
        mLastX = 0;
        mLastY = 0;
        mMoveOffset = 0;
        mCurrentProgress = 0;

        mIsDiyBook = false;
        mHasModel = false;

        modelType = "";
        statisticsType = 0;
        mReceiveColorEggListener = null;
        mStartReadingTime = 0;

        canGo360Scene = false;
        has360SceneAction = false;

        mUnlockBookDialog = null;

        mCameraBackground = "0";

        mPageMarkers = new ArrayList<>();
        mClickedOperaItem = true;

        mIsBackCamera = true;

        canShakeActionInvoke = false;

        mDeleteMarkerIds = "";

        mHandler = new MyHandler(this);

        isBackReturn = false;
        hasClickHot = false;
        isSpcBook = false;
        hasShowShareText = false;
        mCustomBookScanList = 0;
        mLinkedResources = "";
        mShowStyle = "";
        mIsSetCurMarkerFromUnity = false;
        isModelShow = false;
    }

    public void setAudioListener(IAudioListener audioListener) {
        this.audioListener = audioListener;
    }

    public boolean getHasModel() {
        return mHasModel;
    }

    public void setHasModel(boolean hasModel) {
        this.mHasModel = hasModel;
    }

    public boolean isBackCamera() {
        return mIsBackCamera;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flag and mask are the same value, so only the hardware acceleration bit of the window
        // flags changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        VolleyManager.getInstance().init(this);
        MXRDataCollect.getInstance().init(this);//初始化MXRDataCollect
        MethodUtil.getInstance().initUserInfo(this);
        // The dimension is converted to pixels and truncated to an int.
        mMoveOffset = (int) getResources().getDimension(R.dimen.card_move_offset);
    }

    /**
     * 处理Message消息
     *
     * @param msg 要处理的消息
     */
    private void handleMyMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case LOADING_COMPLETED:
                mRootView.setVisibility(View.VISIBLE);
                // Flash card screens replace the loading dialog with their card fragment instead
                // of the normal tab selection.
                if (this instanceof FlashCardsActivity) {
                    dismissCurrentDialog();
                    ((FlashCardsActivity) this).setCardFragment();
                } else {
                    setTabSelection();
                }
                break;
            case DOWNLOAD_ERROR: // 下载失败

                // DIY books do not quit on a download error; they show the page with whatever data
                // was loaded.
                if (mBookType != MXRConstant.BOOK_TYPE.DIY_BOOK) { // 非diy绘本提示下载失败后退出
                    dismissCurrentDialog();
                    mCurrentDialog = MethodUtil.getInstance().showToast(BaseARActivity.this, getString(R.string.download_error), 4000L);
                    if (mBook != null) {
                        MethodUtil.getInstance().enableRedownloadBook(this, mBook.getGUID());
                    }
                    // The activity closes 4500 ms later, 500 ms after the 4000 ms toast ends, so
                    // the download error stays readable until the screen closes.
                    mRootView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            BaseARActivity.this.finish();
                        }
                    }, 4500);
                } else {
                    mRootView.setVisibility(View.VISIBLE);
                    setTabSelection();
                }
                break;
            case LOADING_PROGRESS: // 显示进度条
                mCurrentProgress += 10;
                mProgressBarLoading.setProgress(mCurrentProgress);
                // Each tick adds 10 and re-posts itself. Up to 60 it re-posts every 400 ms. Above
                // 60 the delay grows with progress: at 70 it is 400 + 70*60 = 4600 ms, at 90 it is
                // 5800 ms. At 100 no further tick is posted, so the bar stops there on its own.
                if (mCurrentProgress <= 60) { // 当前进度小于60,则快速增加
                    mHandler.sendEmptyMessageDelayed(LOADING_PROGRESS, LOADING_PROGRESS_DELAY);
                } else if (mCurrentProgress > 60 && mCurrentProgress < 100) { // 当前进度大于60,进度慢速度变慢
                    mHandler.sendEmptyMessageDelayed(LOADING_PROGRESS, LOADING_PROGRESS_DELAY + mCurrentProgress * 60);
                }
                break;
            // If the player is gone, the method returns; otherwise a segment that has not reached
            // its end does nothing on this tick.
            case ASSIGN_SEEKBAR: {
                if (mMediaPlayer == null) {
                    return;
                }
                int currentTime = mMediaPlayer.getCurrentPosition();
                // 分段播放时
                if (mMediaPlayer != null && mEndTime != -1 && currentTime >= mEndTime * 1000) {
                    if (!mCurrentAudio.isCustom() && isNormalBook() && !isContinueReading()) {
                        changeReadPercent(mCurrentAudio.getID(), true);
                    }
                    if (isCardBaiKe()) {
                        MsgResetBaikeIndex();
                    }
                    // The segment's read progress is recorded before the audio is stopped, and
                    // only then may the continue-read audio start.
                    stopAudio(true);
                    playContinueReadAudioIfNeeded();
                    break;
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * With a null intent this is the first start and the launch intent is used. A non-null intent
     * means a new book is opened in the same activity, so the previous reading session is shut
     * down first.
     */
    protected void init(Intent intent) {
        if (intent == null) {
            intent = getIntent();
        } else {
            resetState();
            mIsStop = true;
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
                pauseIAudio();
            }

            MXRDataCollect.getInstance().readBookStop(getGUID());

            // Elapsed reading time in seconds, rounded for the report; 90500 ms gives 90.5, which
            // rounds to 91. On this path mBook must still hold the previous book.
            float useTime = (System.currentTimeMillis() - mStartReadingTime)/1000.0f;
            DataCollectionService.startDataCollectionService(this, 0);
            // The duration is sent for the book being left, before mBook is replaced below.
            ConnectServerFacade.getInstance().addBookDurationData(this, mBook.getGUID(), Math.round(useTime));

            ARUtil.getInstance().saveScreenShotsUrl(this, "");
            ARUtil.getInstance().deleteScreenShots();
            ARUtil.getInstance().saveIsReading(this, false);

            unRegisterColorEggListener();
            enableCameraAutoFocus(false);
            if (mHandler != null) {
                // Dropping all pending messages also ends the old loading progress chain, so it
                // cannot keep ticking over the new load.
                mHandler.removeCallbacksAndMessages(null);
            }
            if (mOnLineReadFragment != null) {
                mOnLineReadFragment.stopTimer();
            }
            releaseUGCRecord();
            mIsPlayingAudio = false;
            if (mOffLineReadFragment != null) {
                mOffLineReadFragment.releaseForRecommend();
                // Cleared so the new book builds a fresh offline fragment.
                mOffLineReadFragment = null;
            }
            mBookPath = null;

        }

        // Reset only after the old session's duration has been reported above.
        mStartReadingTime = System.currentTimeMillis();

        ((MainApplication) getApplicationContext()).setUUID(this);
        // Registered again here because the reload path unregistered the receiver above; on the
        // first start this is the only registration.
        registerColorEggListener();
        mIsFirstAudio = true;
        mIsPlayingAudio = false;
        // With no guid in the intent, mBook keeps its earlier value; the activity finishes only
        // when no book is found at all.
        if (intent != null) {
            String guid = intent.getStringExtra("guid");
            if (!TextUtils.isEmpty(guid)) {
                mBook = MXRDBManager.getInstance(this).getBook(guid);
            }
        }
        if (mBook == null) {
            finish();
            return;
        }
        setBookType();
        isSpecialBook(mBook);
        initData(); //初始化数据

        mIsARMv7CPU = ARUtil.getInstance().isARMv7CPU();
        mIsIntelCPU = ARUtil.getInstance().isIntelCpu();
        // 绘本存储的目录
        mBookPath = ARUtil.getInstance().getBookAbsolutePath(mBook.getGUID());
        // 展示加载页面
        showLoadingDialog();
        // 初始化界面的fragment
        mFragmentManager = getSupportFragmentManager();
        // 初始化数据
        mPhotos = new ArrayList<CustomBitmap>();
        initView(); // 初始化界面

        // 图片间距
        mImagePadding = (int) getResources().getDimension(R.dimen.image_padding);

        // 默认按钮大小
        mDefaultButtonSize = (int) getResources().getDimension(R.dimen.model_3d_normal);

        // 加载数据
        LoadingDataThread loadingDataThread = new LoadingDataThread();
        // Daemon, so the loading thread does not keep the VM from exiting.
        loadingDataThread.setDaemon(true);
        loadingDataThread.start();

        initUserAcceleration();
        // 数据统计信息
        DataStatistics.getInstance(this).statisticsOpenBook(getGUID());
        MethodUtil.getInstance().removeWatermark(this, null, true);
    }

    /**
     * 注册彩蛋事件
     */
    private void registerColorEggListener() {
        mReceiveColorEggListener = new ReceiveColorEggListener();
        IntentFilter filter = new IntentFilter();
        // Must match the action string used by the sender of the color egg broadcasts.
        filter.addAction("arprocess.coloregg.listener");
        registerReceiver(mReceiveColorEggListener, filter);
    }

    /**
     * 撤销彩蛋事件
     */
    private void unRegisterColorEggListener() {
        // Guards the case where the receiver was never registered.
        if (mReceiveColorEggListener != null) {
            unregisterReceiver(mReceiveColorEggListener);
        }
    }

    private AutoFocusCameraTask mAutoFocusCameraTask;

    private Handler mHandler;

    /**
     * Static, holding the activity only weakly, so queued delayed messages such as the progress
     * ticks do not keep a closed activity alive. Messages that arrive after it has been collected
     * are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BaseARActivity> mActivity;


        public MyHandler(BaseARActivity activity) {
            mActivity = new WeakReference<BaseARActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null || msg == null) {
                return;
            }
            mActivity.get().handleMyMessage(msg);

        }

    }

    private boolean mClickedOperaItem = true;
    private Timer audioTimer;

    final SensorEventListener myAccelerometerListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // 传感器信息改变时执行该方法
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Index 2 is the z-axis acceleration in m/s², gravity included. It reads about
                // +9.81 with the screen facing up and about -9.81 facing down.
                mZvertical = sensorEvent.values[2];
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // 传感器精度发生变化时执行该方法
        }
    };
}
