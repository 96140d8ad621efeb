/*
 * Runs one AR reading session for a single book. init looks up the book from the launching
 * intent's "guid" extra, classifies it with setBookType, shows a loading dialog and starts
 * LoadingDataThread. That thread parses the book's config.xml through the XMLParse singleton,
 * loads marker bitmaps and reports back through MyHandler so the subclass's setTabSelection can
 * show the online or offline fragment. Hotspot taps arrive through clickImageView or the Unity
 * Msg* callbacks, cancel other running events via popEvents, and fire events through ARUtil, which
 * calls back into playAudio, showImage, showVideo and showWebsite. Those share one MediaPlayer,
 * one resource player and the single mCurrentDialog slot, which every dialog-showing method
 * empties first with dismissCurrentDialog. Teardown in onDestroy, and in init when it is called
 * again with a new intent, reports reading time and stops players, timers, recorders and the
 * broadcast receiver.
 */
package com.syviria.oldapp.dreambook.activity;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.syviria.collection.MXRDataCollect;
import com.syviria.mcl.mclCamera;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.fragment.Card4DRocketOnlineReadFragment;
import com.syviria.oldapp.dreambook.fragment.ColorEggBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.CurriculumScheduleReadFragment;
import com.syviria.oldapp.dreambook.fragment.DIYBookOffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.HandDrawBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.listen.IAudioListener;
import com.syviria.oldapp.dreambook.manager.BookUnlockManager;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.Audio;
import com.syviria.oldapp.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.BaseModel;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookActivation;
import com.syviria.oldapp.dreambook.model.BookInfo;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.Button3DZone;
import com.syviria.oldapp.dreambook.model.CardCourse;
import com.syviria.oldapp.dreambook.model.CommonModel3D;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.CustomModel3D;
import com.syviria.oldapp.dreambook.model.Game;
import com.syviria.oldapp.dreambook.model.Group;
import com.syviria.oldapp.dreambook.model.Image2D;
import com.syviria.oldapp.dreambook.model.IntegerPair;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.MemoryNotEnoughCallback;
import com.syviria.oldapp.dreambook.model.Model3D;
import com.syviria.oldapp.dreambook.model.OperaItem;
import com.syviria.oldapp.dreambook.model.PPT;
import com.syviria.oldapp.dreambook.model.Page;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.oldapp.dreambook.model.ReadThroughAudio;
import com.syviria.oldapp.dreambook.model.ResBookInfo;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.model.Vector3D;
import com.syviria.oldapp.dreambook.model.Video2D;
import com.syviria.oldapp.dreambook.model.Website;
import com.syviria.collection.DataCollectService;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.CurriculumUtil;
import com.syviria.oldapp.dreambook.util.DIYUtils;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.VideoWebUtils;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.XmlRequest;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.ARDialog;
import com.syviria.oldapp.dreambook.view.dialog.ARNoResDialog;
import com.syviria.oldapp.dreambook.view.dialog.ActiviteSucceedDialog;
import com.syviria.oldapp.dreambook.view.dialog.AudioCaptureDialog;
import com.syviria.oldapp.dreambook.view.dialog.BookNeedUnlockDialog;
import com.syviria.oldapp.dreambook.view.dialog.BookUnlockDialog;
import com.syviria.oldapp.dreambook.view.dialog.FaceRecordDialog;
import com.syviria.oldapp.dreambook.view.dialog.GatherGoldDialog;
import com.syviria.oldapp.dreambook.view.dialog.ImageViewDialog;
import com.syviria.oldapp.dreambook.view.dialog.ModelLoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.dialog.OperaTextPopupWindow;
import com.syviria.oldapp.dreambook.view.dialog.PanoLoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.ProgressLoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.TrainLoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.VideoCreatingDialog;
import com.syviria.oldapp.dreambook.view.dialog.VideoViewDialog;
import com.syviria.oldapp.dreambook.view.dialog.WebsiteViewDialog;
import com.syviria.oldapp.dreambook.view.widget.GoldShowView;
import com.syviria.oldapp.dreambook.view.widget.UnityLayer;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONException;
import org.json.JSONStringer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Base screen for AR reading. It builds the 2D overlay views for Button3D hotspots, routes their
 * taps and swipes, and relays Unity screenshot and share callbacks.
 *
 * Activity base class to handle AR events. Cannot be launched directly.
 *
 * Base for AR reading screens: loads marker images for the current book, decides which page is
 * locked, and manages the add-video/add-image panels and the share/switch popups.
 *
 * 在线阅读，线下阅读的的3D拍照页面的基类
 *
 * Base activity for AR reading. Most Msg* methods push their UI work through runOnUiThread, so
 * they can be invoked from a non-UI thread; fields they change are then read on the UI thread.
 */
@SuppressLint("ClickableViewAccessibility")
public abstract class BaseARActivity extends AppCompatActivity implements OperaPopupWindow.OnItemOnClickListener, View.OnClickListener,
        ARInterface {

    /**
     * 彩蛋广播接收器
     */
    public class ReceiveColorEggListener extends BroadcastReceiver {
        /**
         * Handles the "arprocess.coloregg.listener" broadcast registered in init. The get-egg flag
         * is checked first, so an intent carrying both flags is treated only as a get-egg event.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isGetColorEgg = intent.getBooleanExtra("onGetColorEgg", false);
            boolean isOpenColorEgg = intent.getBooleanExtra("onOpenColorEgg", false);
            if (isGetColorEgg) {
                // Shelf shortcut is enabled only when the sender also supplied a get type; a
                // missing "color_egg_get_type" extra reads as -1 and the broadcast is ignored.
                if (intent.getIntExtra("color_egg_get_type", -1) != -1) {
                    MethodUtil.getInstance().enableGo2ShelfDirectly(BaseARActivity.this, true);
                }
            } else if (isOpenColorEgg) {
                // The current dialog is closed first so the five-second toast dialog can take over
                // the single mCurrentDialog slot.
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
    /**
     * read type
     */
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
    /**
     * 当前相关事件的ID
     */
    private ArrayList<String> mCurrentEventIDs = null;
    /**
     * 照片
     */
    protected List<CustomBitmap> mPhotos = null;
    // 查找到的图片文件的索引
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
    /**
     * Maps resource IDs from config.xml to file paths. LoadingDataThread fills it, and it stays
     * null until then and for DIY books, so addView, handleBaseAction and the model-path methods
     * check it for null before use.
     */
    private HashMap<String, String> mResources = null;
    /**
     * 当前Marker的索引
     */
    protected int mCurrentMarkerIndex = 0;
    /**
     * Set by MsgSetResetType (0 clears it, anything else sets it) and read by
     * MsgResetModelPosAndScale to choose between the plain model reset and the knowledge-point
     * reset message.
     */
    private boolean mIsCustomModelReset;
    /**
     * Set when a Model3D has operating mode 1, in setModelPath or in the offline branch of
     * MsgShow4DModelDetailEvent. No code in this class sets it back to false, so it stays set for
     * the rest of the activity's life.
     */
    private boolean isABBtnGame;
    // 是否是主题模型
    private boolean isCommonModelType;
    /**
     * The hotspot image view most recently clicked through clickDefaultButton3D. addReadTime reads
     * its read-time label tag and its Button3D tag to bump the counter badge.
     */
    private View mCurrentUgcView;
    /**
     * Custom model mode that MsgShowCustomModelTemplates sends to Unity as "getCustomModelType".
     * enterModel copies it from a CustomModel3D, and the custom-model branches force it to "0".
     */
    private String mCustomModelType;
    /**
     * Share/options popup built lazily by initOperaPopup. Its items are identified by drawable ID,
     * which is how addSwitchAction, removeActionCloseGround and onItemClick find them.
     */
    private OperaPopupWindow mOperaPopup;
    /**
     * 加载进度条
     */
    private ProgressBar mProgressBarLoading;
    /**
     * Resource folder for a custom model, sent together with mModelPath in
     * MsgShowCustomModelTemplates. It is only written for CustomModel3D actions stored in the
     * common store and for custom egg actions.
     */
    private String mResourcePath;
    /**
     * Text popup created once by initCustomSharePopup. Its text is formatted with
     * mCustomBookScanList at creation time, so later scans do not change the shown count.
     */
    private OperaTextPopupWindow mSharePopup;
    /**
     * Set when a Model3D with move mode "1" is resolved in setModelPath and reported to Unity
     * through MsgIsSuperColorEggs. No code here clears it.
     */
    private boolean mSuperColorEgg;
    /*
    * 当前用户类
    * */
    private User mUser;
    /**
     * Panorama location stored as "bookGuid,path" by setPanoramaPath and forwarded to Unity by
     * MsgShow360Secne.
     */
    private String panoramaPath;
    /**
     * 是否横竖屏
     */
    protected boolean mIsOrientation = false;
    /**
     * True after onStop, or when init reloads a book. onStart restarts the camera only when this
     * is set and Unity is already initialised, then clears it.
     */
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
    // 3D相关的路径
    private String mModelPath = null;
    /**
     * Label resource path of a common (theme) model, looked up as "common_label_" plus the model
     * ID. MsgGetCommonPath prefixes it with COMMON_PATH when isCommonModelType is set.
     */
    private String mCommonModelPath = null;
    /**
     * 多视图数
     */
    protected int mMultiViewCount = 0;
    /**
     * Records why Unity was entered: OFFLINE_4D_CLICK after an offline model click,
     * SHOW_TRAIN_MARKER while marker training loads. isOffLine4DClick and isShowTrainMarker read
     * it, and resetReturnType clears it.
     */
    private MXRConstant.RETURN_TYPE mReturnType = MXRConstant.RETURN_TYPE.UN_KNOW;
    /**
     * Wall-clock start of the current reading session in milliseconds. Reading duration is
     * computed from it on reload in init and again in onDestroy.
     */
    protected long mStartReadingTime;
    /**
     * Public flag that this class only initialises.
     */
    public boolean canGo360Scene = false;
    /**
     * 是否有手机转动的交互
     */
    public boolean has360SceneAction = false;
    /**
     * 解锁绘本弹框
     */
    public BookUnlockDialog mUnlockBookDialog = null;
    /**
     * Public field that this class only initialises to an empty string.
     */
    public String mDeleteMarkerIds = "";
    /**
     * Set to true by MsgSetCurMarkerIndex when Unity reports a different marker or the first
     * marker of the session.
     */
    public boolean mIsSetCurMarkerFromUnity = false;
    /**
     * 是否显示模型
     */
    public boolean isModelShow = false;
    /**
     * Becomes true once the custom share text popup has been shown by operaCustomShareAnim.
     */
    public boolean hasShowShareText = false;
    /**
     * Count of marker detections reported by Unity for the four fixed special books. When it is
     * above zero, the share page and share popup include it in their text.
     */
    public int mCustomBookScanList = 0;
    // 用来标识一下当前触发event的动作行为
    private String mActionID = null;
    /**
     * 点击时间
     */
    private long mClickTime = 0;
    /**
     * Dimmed backdrop shown behind the add-video and add-image panels. Tapping it hides both
     * panels through onClick.
     */
    private View mScreenBlack = null;
    /**
     * Bottom panel that offers a local video, a new recording or cancel. It is shown by
     * showAddVideoAnim and hidden by hideAddVideoAnim.
     */
    private View mParentVideoView = null;
    private View mVideoLocalView = null;
    private View mVideoActualView = null;
    private View mVideoCancelView = null;
    /**help views*/
    private ImageView mContinueReadImageView = null;
    /**
     * Second continue-reading help image inside the HELP_07 layout. initUgcView picks it up and
     * shows it when mShowUgcHelp is 1.
     */
    private ImageView mContinueReadImageView1 = null;
    private ImageView mReadThroughImageView = null;
    private View mParentImageView = null;
    /**
     * Buttons of the add-image panel. showAddImageAnim relabels the first two when the panel is
     * opened for a DIY page.
     */
    private Button mImageLocalView = null;
    private Button mImageActualView = null;
    private Button mImageCancelView = null;
    /**
     * 根视图
     */
    protected View mRootView = null;
    /**
     * dialog view
     */
    private View mView;
    /**
     * Same value as the request code that onClick passes for the local video picker.
     */
    private final int LOCAL_MIDEA = 0;
    /**
     * 选择本地图片
     */
    private final int LOCAL_PICTURE = 1;
    /**
     * Same value as the request code that onActivityResult handles as the book-activation result.
     */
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
    /**
     * ID of the audio currently playing. Both playAudio overloads compare an incoming ID with it
     * and stop the current player when they differ. stopAudio clears it.
     */
    private String mUniqueAudioID = null; // 正在播放的音频唯一标记
    /**
     * 离线绘本最大长度
     */
    private final int MAX_OFFLINE_LENGTH = -1;
    /**
     * 当前绘本最大长度
     */
    private int mCurrentMaxOfflineLength = MAX_OFFLINE_LENGTH;
    /**
     * UGC voice recorder. It is non-null only between a successful startUGCRecord and the next
     * stopUGCRecord or releaseUGCRecord.
     */
    private MediaRecorder mMediaRecord = null;
    /**
     * 是否为第一次播放
     */
    private boolean mIsFirstAudio;
    /*書籍的激活狀態*/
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
    /**
     * Last result of isNeedActivate for this book. isBookNeedInactive recomputes it on every call.
     */
    private boolean mIsNeedInactive = true;
    /**
     * Set only in initUserAcceleration, which init calls. onResume and onPause dereference it, so
     * init must have run before those lifecycle calls.
     */
    private SensorManager mSensorManager = null;
    /**
     * 重力感应
     */
    private double mZvertical = 2.f;
    /**
     * Standard gravity with a negative sign.
     */
    private final double mGravity = -9.80665;
    /**
     * 用户的id
     */
    private String mUserID = null;
    /**
     * Set by MsgTrainAndLoadBookMarker. MsgRemoveGameLoadingView consumes it once to show the AR
     * hint and the guide tip right after marker training finishes.
     */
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
    /**
     * Polling timer used while a clipped audio segment plays. Every 100 ms it posts ASSIGN_SEEKBAR
     * so the handler can stop playback at mEndTime.
     */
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
    /**
     * Wrapper around the gold view created in initView.
     */
    private GoldShowView mGoldShowView = null;
    /**
     * Hotspot view hidden while its face-record video plays. stopFaceRecrodVideoIfNeeded makes it
     * visible again.
     */
    private View mCurrentFaceRecordView = null;
    /**
     * Card-book copies filled by loadPhotos when the activity is a FlashCardsActivity:
     * mCardMarkers receives the parsed markers and mCardPhotos the sorted marker bitmaps.
     */
    protected ArrayList<CardCourse> mCardCourses = null;
    protected List<CustomBitmap> mCardPhotos = null;
    protected ArrayList<Marker> mCardMarkers = null;
    /** Marker 的尺寸 */
    private Size mMarkerSize = null;
    /**
     * Page index (not marker list position) from which pages are locked; -1 means nothing is
     * locked. setLockPageIndex fills it, getMarkerIndexByLockPageIndex maps it back to a list
     * position, and unlocking resets it to -1.
     */
    protected int mLockedPageIndex = -1;
    /**
     * Cached activation state for getIsLocked. Once it becomes true it is never queried again.
     */
    private boolean mIsLocked = false;
    /**
     * Tells which kind of image panel was opened. responseFromLocalPicture and goTakePicture use
     * it to choose where a picked or taken picture is stored.
     */
    private MXRConstant.IMAGE_ANIM_TYPE mImageAnimType = MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE;
    /**
     * Raw screen coordinates at ACTION_DOWN on a card hotspot. The ACTION_UP handler compares
     * against them to tell a tap from a swipe.
     */
    private int mLastX = 0;
    private int mLastY = 0;
    /**
     * Tap/swipe threshold in pixels, read from a dimension in onCreate. A finger movement within
     * this distance on both axes counts as a tap.
     */
    private int mMoveOffset = 0;
    /**
     * 当前加载进度
     */
    private int mCurrentProgress = 0;
    /**
     * 自定义绘本
     */
    private boolean mIsDiyBook = false;
    /**
     * Whether a 3D model is currently shown online. It decides whether the direction-switch item
     * appears in the options popup and is cleared on marker change or reset.
     */
    private boolean mHasModel = false;
    // 3D相关的 手绘模型/自定义模型 的类型
    private String modelType = "";
    /**
     * Statistics type
     */
    private int statisticsType = 0;
    /**
     * Color-egg receiver registered in init. unRegisterColorEggListener unregisters it on reload
     * and in onDestroy.
     */
    private ReceiveColorEggListener mReceiveColorEggListener = null;
    /**
     * Toggled by MsgSwitchCamera each time it asks Unity to switch cameras while an online
     * fragment exists.
     */
    private boolean mIsBackCamera = true;
    // 是否是手绘本白天模式还是晚上模式
    private String mDayAndNight;
    /**
     * Camera background flag copied from a Model3D. "0" makes MsgShow4DModelDetailEvent send
     * MsgOpenCamBg, anything else MsgCloseCamBg.
     */
    private String mCameraBackground = "0";
    /** store page of marker and the corresponding page of gallery*/
    private List<PageMarker> mPageMarkers = new ArrayList<>();

    //判断是否摇一摇4D出生动画是否可以播放
    private boolean canShakeActionInvoke = false;
    /**
     * True from onResume until onPause. The first playAudio(Audio) toggle that finds a player
     * already playing consumes it and keeps the sound running instead of pausing it.
     */
    private boolean isBackReturn = false;
    /**
     * Set once changeReadPercent records a hotspot. onDestroy then broadcasts ".change_percent" so
     * listeners can refresh reading progress.
     */
    private boolean hasClickHot = false;
    /**
     * Set by markSpecialBook for four fixed book GUIDs. It makes MsgSetCurMarkerIndex count every
     * detection into mCustomBookScanList.
     */
    private boolean isSpcBook = false;
    /**
     * 音频监听
     */
    private IAudioListener audioListener;
    // 3D相关的 手绘模型/自定义模型 的Caption
    private String mCaption;
    // 自定义游戏业务逻辑方面的参数
    private String mLinkedResources = "";
    /**
     * 展示方式
     */
    private String mShowStyle = "";

    /**
     * Resets fields to their defaults and creates MyHandler. Creating the handler here, on the
     * thread that constructs the activity, binds it to the main looper and guarantees it exists
     * before showLoadingDialog or the loader thread posts to it.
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

        // The handler must exist before init runs, because showLoadingDialog may post
        // LOADING_PROGRESS and LoadingDataThread posts its results through sendMessage.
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

    /**
     * The listener receives start, pause, stop and progress callbacks from startIAudio,
     * pauseIAudio, stopIAudio and getCurrentMedia. Without it those methods do nothing but log.
     */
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

    /**
     * Sets up window acceleration and the shared singletons only; loading the book happens later
     * in init. mMoveOffset is read here so card hotspots built later can tell taps from swipes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        VolleyManager.getInstance().init(this);
        MXRDataCollect.getInstance().init(this);//初始化MXRDataCollect
        MethodUtil.getInstance().initUserInfo(this);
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
            // Loading succeeded: the root view becomes visible and the subclass picks the online
            // or offline fragment. Flash card screens close the loading dialog themselves and show
            // their card fragment instead.
            case LOADING_COMPLETED:
                mRootView.setVisibility(View.VISIBLE);
                if (this instanceof FlashCardsActivity) {
                    dismissCurrentDialog();
                    ((FlashCardsActivity) this).setCardFragment();
                } else {
                    setTabSelection();
                }
                break;
            // Loading failed. For most books a 4 s toast is shown, the book is flagged for
            // redownload, and the activity finishes after 4.5 s so the toast can be read before it
            // closes.
            case DOWNLOAD_ERROR: // 下载失败

                if (mBookType != MXRConstant.BOOK_TYPE.DIY_BOOK) { // 非diy绘本提示下载失败后退出
                    dismissCurrentDialog();
                    mCurrentDialog = MethodUtil.getInstance().showToast(BaseARActivity.this, getString(R.string.download_error), 4000L);
                    if (mBook != null) {
                        MethodUtil.getInstance().enableRedownloadBook(this, mBook.getGUID());
                    }
                    mRootView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            BaseARActivity.this.finish();
                        }
                    }, 4500);
                } else {
                    // DIY books may have no pages yet, so a failed load still shows the UI instead
                    // of exiting.
                    mRootView.setVisibility(View.VISIBLE);
                    setTabSelection();
                }
                break;
            // Fake progress for book type "103": each tick adds 10. Up to 60 a tick follows every
            // 400 ms; beyond that the delay is 400 + progress * 60, so 70 waits 4600 ms, 80 waits
            // 5200 ms and 90 waits 5800 ms, and ticking stops once 100 is reached.
            case LOADING_PROGRESS: // 显示进度条
                mCurrentProgress += 10;
                mProgressBarLoading.setProgress(mCurrentProgress);
                if (mCurrentProgress <= 60) { // 当前进度小于60,则快速增加
                    mHandler.sendEmptyMessageDelayed(LOADING_PROGRESS, LOADING_PROGRESS_DELAY);
                } else if (mCurrentProgress > 60 && mCurrentProgress < 100) { // 当前进度大于60,进度慢速度变慢
                    mHandler.sendEmptyMessageDelayed(LOADING_PROGRESS, LOADING_PROGRESS_DELAY + mCurrentProgress * 60);
                }
                break;
            // Tick from startTimer while a clipped audio segment plays. mEndTime is in seconds and
            // the player position in milliseconds, so an end of 12.5 stops playback once the
            // position reaches 12500 ms.
            case ASSIGN_SEEKBAR: {
                // The timer thread can still post a tick after stopAudio released the player, so a
                // null player ends the tick quietly.
                if (mMediaPlayer == null) {
                    return;
                }
                int currentTime = mMediaPlayer.getCurrentPosition();
                // 分段播放时
                if (mMediaPlayer != null && mEndTime != -1 && currentTime >= mEndTime * 1000) {
                    // Reaching the clip end counts as listening to the hotspot, as a natural
                    // completion does in mediaComplement, except during continuous reading or for
                    // custom audio.
                    if (!mCurrentAudio.isCustom() && isNormalBook() && !isContinueReading()) {
                        changeReadPercent(mCurrentAudio.getID(), true);
                    }
                    if (isCardBaiKe()) {
                        MsgResetBaikeIndex();
                    }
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
     * With a null intent the first load uses getIntent. A non-null intent means a new book
     * replaces the current one, so the old session is torn down first: duration reported,
     * screenshots dropped, receiver and timers stopped and the offline fragment released.
     */
    protected void init(Intent intent) {
        if (intent == null) {
            intent = getIntent();
        } else {
            // resetState runs before the player is paused, so the current hotspot animation and
            // events are cleared while the old book's data is still in place.
            resetState();
            mIsStop = true;
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
                pauseIAudio();
            }

            MXRDataCollect.getInstance().readBookStop(getGUID());

            // Reading time in seconds as a float, rounded when sent; for example 12400 ms gives
            // 12.4, which is sent as 12.
            float useTime = (System.currentTimeMillis() - mStartReadingTime)/1000.0f;
            DataCollectService.startDataCollectionService(this, 0);
            ConnectServerFacade.getInstance().addBookDurationData(this, mBook.getGUID(), Math.round(useTime));

            ARUtil.getInstance().saveScreenShotsUrl(this, "");
            ARUtil.getInstance().deleteScreenShots();
            ARUtil.getInstance().saveIsReading(this, false);

            // The old receiver is unregistered here because registerColorEggListener below creates
            // and registers a fresh one.
            unRegisterColorEggListener();
            enableCameraAutoFocus(false);
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            if (mOnLineReadFragment != null) {
                mOnLineReadFragment.stopTimer();
            }
            releaseUGCRecord();
            mIsPlayingAudio = false;
            if (mOffLineReadFragment != null) {
                mOffLineReadFragment.releaseForRecommend();
                mOffLineReadFragment = null;
            }
            // Clearing the path forces it to be rebuilt for the new book further down.
            mBookPath = null;

        }

        // Starts the reading-time measurement that the teardown code subtracts from.
        mStartReadingTime = System.currentTimeMillis();

        ((MainApplication) getApplicationContext()).setUUID(this);
        registerColorEggListener();
        mIsFirstAudio = true;
        mIsPlayingAudio = false;
        if (intent != null) {
            // Without a "guid" extra mBook keeps its previous value, so a reload intent without
            // one reopens the same book.
            String guid = intent.getStringExtra("guid");
            if (!TextUtils.isEmpty(guid)) {
                mBook = MXRDBManager.getInstance(this).getBook(guid);
            }
        }
        // No book could be found, so there is nothing to read and the activity closes at once.
        if (mBook == null) {
            finish();
            return;
        }
        // Book type and read type are fixed before the loader thread starts, because
        // LoadingDataThread branches on mBookType.
        setBookType();
        markSpecialBook(mBook);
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
        // initView uses findViewById, so the activity's layout must already be set when init runs.
        initView(); // 初始化界面

        // 图片间距
        mImagePadding = (int) getResources().getDimension(R.dimen.image_padding);

        // 默认按钮大小
        mDefaultButtonSize = (int) getResources().getDimension(R.dimen.model_3d_normal);

        // 加载数据
        LoadingDataThread loadingDataThread = new LoadingDataThread();
        loadingDataThread.setDaemon(true);
        loadingDataThread.start();

        // Sensor registration happens here, which is also what makes mSensorManager non-null for
        // onResume and onPause.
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
        filter.addAction("arprocess.coloregg.listener");
        registerReceiver(mReceiveColorEggListener, filter);
    }

    /**
     * 撤销彩蛋事件
     */
    private void unRegisterColorEggListener() {
        if (mReceiveColorEggListener != null) {
            unregisterReceiver(mReceiveColorEggListener);
        }
    }

    /**
     * Latest autofocus task started by enableCameraAutoFocus(true). Only this one can be stopped.
     */
    private AutoFocusCameraTask mAutoFocusCameraTask;

    private Handler mHandler;

    /**
     * Holds the activity through a WeakReference so messages queued with delays do not keep a
     * finished activity alive. Messages arriving after the activity has been collected are
     * dropped.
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

    /**
     * State of the ground toggle in the options popup: true means the item currently says "close
     * ground", and the next click flips it.
     */
    private boolean mClickedOperaItem = true;
    /**
     * Timer for IAudioListener progress reports. startIAudio schedules on it and getCurrentMedia
     * or stopIAudio cancel it.
     */
    private Timer audioTimer;

    /**
     * Stores only the accelerometer z value. Gyroscope events are also delivered, since
     * initUserAcceleration registers for them, but the type check ignores them.
     */
    final SensorEventListener myAccelerometerListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // 传感器信息改变时执行该方法
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mZvertical = sensorEvent.values[2];
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // 传感器精度发生变化时执行该方法
        }
    };

    /**
     *设置书籍类型
     * */
    private void setBookType() {
        mMxrFileListManager = new MXRFileListManager();
        if ("1".equals(mBook.getBookType())) {// 手绘图
            // With no activation record loaded, a hand-draw book starts as inactive and an
            // activation check is triggered.
            if (null != mBookActivation) {
                if (mBookActivation.getActivatState() == 0) {
                    mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK; // 激活
                } else {
                    mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_INACTIVE_BOOK;// 未激活
                }
            } else {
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
            // Only normal books get a computed offline length; other types keep
            // MAX_OFFLINE_LENGTH, which is -1.
            mCurrentMaxOfflineLength = mMxrFileListManager.getMaxOffLineLength(this, getGUID());

            switch (mMxrFileListManager.getBookReadType(mBook)) {
                case OFFLINE:// 离线阅读的
                    mReadType = MXRConstant.READ_TYPE.OFFLINE;
                    break;
                case ONLINE:// 在线阅读的
                    mReadType = MXRConstant.READ_TYPE.ONLINE;
                    break;
                case UN_KOWN:// 未知的
                    // When the stored read type is unknown, books with press ID "1" start online
                    // and all others offline.
                    if ("1".equals(mBook.getPressID())) {
                        mReadType = MXRConstant.READ_TYPE.ONLINE;
                    } else {
                        mReadType = MXRConstant.READ_TYPE.OFFLINE;
                    }
                    break;
            }
        }
        // The starting mode is kept apart from mReadType, which changes as the user switches
        // modes. clickConfirmBack uses it to decide whether back leaves the activity.
        mOriginalReadType = mReadType;
    }

    /* 检测当前用户的书籍的激活状态*/
    private void checkBookActivatedState() {
        // getDeviceId needs the READ_PHONE_STATE permission on Android.
        TelephonyManager phoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneManager.getDeviceId();
        DBUserManager.getInstance().getDeviceId(this, String.valueOf(getUserID()));
    }


    /**取当期user id*/
    public String getUserID() {
        if (TextUtils.isEmpty(mUserID)) {
            mUserID = String.valueOf(MXRDBManager.getInstance(this).getLoginUserID());
        }
        return mUserID;
    }

    /**
     * 注册加速度与陀螺仪传感器监听
     */
    private void initUserAcceleration() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensorManager.registerListener(myAccelerometerListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(myAccelerometerListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * True for models and games. resetModelType makes it false again after the model loading view
     * is removed.
     */
    public boolean isClickModel4D() {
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

    /**
     * Template ID "12" in the parsed environment.
     */
    public boolean isJiaocai() {
        return (XMLParse.getInstance().getEnvironment().getTemplateID().equals("12"));
    }

    public boolean isShowTrainMarker() {
        return mReturnType == MXRConstant.RETURN_TYPE.SHOW_TRAIN_MARKER;
    }


    /**
     * Also clears mHasMarkerWithLogo, so the next hand-draw scan starts without the logo
     * assumption.
     */
    public void resetReturnType() {
        mReturnType = MXRConstant.RETURN_TYPE.UN_KNOW;
        mHasMarkerWithLogo = false;
    }

    public void resetModelType() {
        mModelType = MXRConstant.MODEL_TYPE.UN_KNOW;
    }

    public boolean isHandDrawBook() {
        return mBook != null && "1".equals(mBook.getBookType());
    }

    /**
     * ECNU books count as normal books for read-percent and continue-reading rules.
     */
    public boolean isNormalBook() {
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

    /**
     * Sets the app-wide account type: account type 1 is ECNU_ACCOUNT, a user authorised for type 1
     * is ECNU_RELATE_ACCOUNT, others are UN_KNOW. Without a stored user nothing changes and
     * mUserID stays for getUserID to fill.
     */
    private void initData() {
        mUser = MXRDBManager.getInstance(BaseARActivity.this).getUserIfExist();
        if (mUser == null) {
            return;
        }
        mUserID = String.valueOf(mUser.getUserID());
        if (mUser.getAccountType() == 1) {
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
        } else if (MXRDBManager.getInstance(BaseARActivity.this).isUserAuthorized(mUser.getUserID(), 1)) {
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
        } else {
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);
        }
    }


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
    private synchronized void clearPhotos() {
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

        // Asks the VM to reclaim the just-recycled bitmaps.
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

    /**
     * isBackReturn is set before super.onResume so a playAudio call during resume sees it. If a
     * player exists but is idle, continuous reading moves on to its next audio.
     */
    @Override
    public void onResume() {
        isBackReturn = true;
        super.onResume();
        MobclickAgent.onResume(this);
        mSensorManager.registerListener(myAccelerometerListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            playNextContinueReadAudioIfNeeded();
        }
    }
    @SuppressLint("InflateParams")
    public void showLoadingDialog() {
        if (mCurrentDialog == null) {
            mCurrentDialog = new ARDialog(this);
            mView = LayoutInflater.from(this).inflate(
                    R.layout.dialog_book_loading_layout, null);

            mCurrentDialog.setContentView(mView);

            // In 360 scenes the loading view is rotated to landscape inside a portrait window. On
            // a 1080x1920 screen it is laid out 1920 wide by 1080 high, shifted -420 on x and +420
            // on y, then rotated 90 degrees so it covers the screen.
            if (has360SceneAction)
            {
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

            // Book type "103" also shows a progress bar and posts LOADING_PROGRESS to mHandler after 400
            // ms, so mHandler must already be set.
            if ("103".equals(this.mBook.getBookType())){
                mProgressBarLoading = (ProgressBar)mView.findViewById(R.id.iv_loading_plane);
                mProgressBarLoading.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(LOADING_PROGRESS, LOADING_PROGRESS_DELAY);
            }
        } else {
            if (mCurrentDialog.isShowing()){
                return;
            }
        }

        // The user cannot dismiss the loading dialog; only code paths that call
        // dismissCurrentDialog close it.
        mCurrentDialog.setCancelable(false);
        mCurrentDialog.setCanceledOnTouchOutside(false);
        mCurrentDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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
        dismissCurrentDialog();
        mCurrentDialog = MaterialDialogUtil.getAddPageDeleteDialog(BaseARActivity.this);
        mCurrentDialog.show();
    }

    /**
     * Forwards the confirmed delete to the offline fragment, if one exists.
     */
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
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.book_disable_cover);

            String bookIconUrl = mMxrFileListManager.getBookInfo(BaseARActivity.this, mBook.getGUID(), false)
                    .getBookIconUrl();

            int index = -1;
            if (!TextUtils.isEmpty(bookIconUrl)) {
                index = bookIconUrl.lastIndexOf("/");
            }
            if (index != -1) {
                String imageName = bookIconUrl.substring(index);
                imageName = imageName.contains("?") ? imageName.substring(0, imageName.indexOf("?")) : imageName;
                String filePath = MXRConstant.APP_ROOT_PATH + mBook.getGUID() + File.separator + imageName;

                Bitmap imgBitmap = BitmapFactory.decodeFile(filePath);
                // If the cover file is missing or cannot be decoded, the bundled disabled-cover
                // drawable is shown instead.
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
     * Always nulls the slot, even when the dialog was not showing, so the next dialog method can
     * assign a fresh one.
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

    /**
     * isBackReturn is cleared so an audio toggle while paused or after resume behaves normally.
     * MsgSwitchCamera1 sends Unity its wake-book message when an online fragment exists.
     */
    @Override
    protected void onPause() {
        isBackReturn = false;
        super.onPause();
        MsgSwitchCamera1();
        MobclickAgent.onPause(this);
        mSensorManager.unregisterListener(myAccelerometerListener);
    }

    /**
     * If Unity never finished initialising while reading online, the process exits through
     * exitByCameraFialed. Otherwise the camera is released here and onStart starts it again.
     */
    @Override
    protected void onStop() {
        mIsStop = true;
        if (!((MainApplication) getApplication()).getIsUnityInit()) {
            if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
                exitByCameraFialed();
            }
        } else {
            mclCamera.getInstance(this.getApplicationContext()).Release();
        }

        // Flash card screens also stop their card timer and pause the background resource sound
        // while stopped.
        if (this instanceof FlashCardsActivity) {// 飞行卡片，停止计时并暂停背景音乐
            FlashCardsActivity activity = (FlashCardsActivity) this;
            activity.stopCardBookTimer();
            if (mResourceMediaPlayer != null) {
                mResourceMediaPlayer.pause();
            }
        }
        super.onStop();
    }

    /**
     * The menu key triggers a manual camera autofocus.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            mclCamera.getInstance(this).autoFocus();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * While online with an offline fragment available, back returns to offline reading instead of
     * closing. ECNU books also drop the model flag so the options popup loses its switch item.
     */
    public void onBackPressed() {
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
     * 将当前的所有事件清空
     */
    private void noResponseEvents() {
        if ((mCurrentEventIDs != null) && (mCurrentEventIDs.size() > 0)) {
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
            mCurrentEventIDs.remove(eventID);
        }
    }

    /*
    * 重新加载当前Marker
    * */
    public void responseEvent(String eventID, HashMap<String, BaseEvent> events) {
        if (TextUtils.isEmpty(eventID) || events == null) {
            return;
        }
        ARUtil.getInstance().responseEvent(this, eventID, events);
        addCurrentEvent(eventID);
    }
    /**
     * 取出当前事件中除已跟踪事件和指定事件以外的事件ID。
     *
     * @param event_id 事件ID
     * @return 事件ID列表；参数为空或没有当前事件时返回null。
     */
    public ArrayList<String> popEvents(String event_id) {
        if (TextUtils.isEmpty(event_id) || mCurrentEventIDs == null) {
            return null;
        }

        ArrayList<String> resultEventIDs = new ArrayList<String>();
        for (String eventID : mCurrentEventIDs) {
            // Page-level tracked events are never cancelled by a hotspot click. With running IDs
            // [DE_EVENT_TRACKED+M1, DE_EVENT_TOUCH_BUTTON+B2], popping for B3 returns only the B2
            // entry.
            if (!eventID.contains("DE_EVENT_TRACKED") && !event_id.equals(eventID)) {
                resultEventIDs.add(eventID);
            }
        }

        return resultEventIDs;
    }

    /**
     * 响应指定索引marker的跟踪事件
     */
    public int responseTrackedEventByIndex(int markerIndex) {
        Marker marker = getMarkerByIndex(markerIndex);

        if ((mOffLineReadFragment != null)
                && mOffLineReadFragment instanceof NormalBookOffLineReadFragment
                && !((NormalBookOffLineReadFragment) mOffLineReadFragment)
                .showSuperAccountDelete()) {
            return 0;
        }

        if (marker != null) {
            return ARUtil
                    .getInstance()
                    .responseEvent(this,
                            "DE_EVENT_TRACKED+" + marker.getMarkerID(), mEvents);
        }
        return 0;
    }

    /**
     * 通过当前Marker在 队列中的索引 index 获取 当前的Marker
     *
     * @param index Marker在队列中的索引
     * @return 返回Marker对象
     */
    public Marker getMarkerByIndex(int index) {
        if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
            Marker marker = new Marker();
            if (index >= mPageMarkers.size() || index < 0) {
                return null;
            } else {
                marker.setPath(mPageMarkers.get(index).getURL(getGUID()));
                marker.setMarkerId(String.valueOf(mPageMarkers.get(index).getNum()));
                return marker;
            }

        } else {
            if (mMarkers == null || index < 0 || index >= mMarkers.size()) {
                return null;
            }
            return mMarkers.get(index);
        }
    }

    /**
     * Exact match against a comma-separated list: "3,7,12" contains "7" but not "1".
     */
    public boolean isContainPressID(String bookID, String pressID) {
        if (TextUtils.isEmpty(bookID)) {
            return false;
        }

        String[] transformBookIDs = bookID.split(",");

        for (String transformBookID : transformBookIDs) {
            if (pressID.equals(transformBookID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获得最小和最大的索引值
     */
    public IntegerPair getMinMaxValue() {
        IntegerPair pair = null;
        if (mMarkers != null && mMarkers.size() > 0) {
            pair = new IntegerPair();
            pair.setMinValue(mMarkers.get(0).getPageIndex());
            pair.setMaxValue(mMarkers.get(mMarkers.size() - 1).getPageIndex());
        }
        return pair;
    }

    /**
     * 用当前的 mLockedPageIndex 来获取对应 mMarkers的索引值
     */
    public int getMarkerIndexByLockPageIndex() {
        if (mLockedPageIndex == -1) {
            return mLockedPageIndex;
        }
        if (mMarkers != null && mMarkers.size() >= 0) {
            int index = 0;
            for (Marker marker : mMarkers) {
                if (marker != null) {
                    if (marker.getPageIndex() == mLockedPageIndex) {
                        return index;
                    }
                }
                index++;
            }
        }
        return -1;
    }

    /**
     * 响应探索按钮点击
     */
    public void responseExploreClick() {

        boolean isSmoothSet = PreferenceKit.getBoolean(this, "is_smooth_mode_set", false);  // 用户是否设置过网络环境
        boolean isSmooth = getSharedPreferences("ecnu",
                MODE_MULTI_PROCESS).getBoolean("is_smooth_mode", false);

        boolean isFirst = getSharedPreferences("ecnu", MODE_MULTI_PROCESS)
                .getBoolean("first_smooth_mode_dialog", false);

        if (!isSmoothSet && isSmooth && !isFirst) {
            showSmoothDialog();
        } else {
            // 启动ONLINE活动界面
            goOnlineFragment();
        }
    }

    /**
     * UGC edits in the offline fragment are saved before the fragment is swapped out.
     */
    public void goOnlineFragment() {
        dismissCurrentDialog();

        mReadType = MXRConstant.READ_TYPE.ONLINE;
        if (mOffLineReadFragment != null) {
            mOffLineReadFragment.saveUgcs();
        }
        setTabSelection();
    }

    /**
     * 点击离线阅读按钮
     */
    public void responseOfflineClick() {
        // 启动OFFLINE活动界面
        MsgDestroy4DModel();
        if (isNormalBook()) {
            MsgResetYaoyiyao();
        }
        mReadType = MXRConstant.READ_TYPE.OFFLINE;
        setTabSelection();
    }

    /**
     * Launches read-through only when the current page has a course whose audio ID maps to a
     * resource path. The session state is reset even if that chain is incomplete and nothing is
     * launched.
     */
    public void responseReadThroughClick() {
        DataStatistics.getInstance(this).pressReadThrough();
        Marker marker = getMarkerByIndex(mCurrentMarkerIndex);
        if (marker == null || marker.getPage() == null) {
            return;
        }
        resetState();

        Intent intent = new Intent(this, ReadThroughActivity.class);
        String courseID = marker.getPage().getCourseID();
        if (!TextUtils.isEmpty(courseID)) {
            ReadThroughAudio audio = (ReadThroughAudio) XMLParse.getInstance().getCourses().get(courseID);
            if (audio != null) {
                String audioID = audio.getAudioID();
                if (!TextUtils.isEmpty(audioID)) {
                    intent.putExtra("audioPath", (String) XMLParse.getInstance().getResources().get(audioID));
                    intent.putExtra("play_begin", audio.getStartTime());
                    intent.putExtra("play_end", audio.getEndTime());
                    intent.putExtra("read_name", courseID);

                    if (!TextUtils.isEmpty(mBook.getCoverImagePath())) {
                        intent.putExtra("path", mBook.getCoverImagePath());
                    } else {
                        intent.putExtra("path", mBook.getCoverImagePath());
                    }
                    intent.putExtra("createDate", mBook.getCreateDate());
                    intent.putExtra("bookName", mBook.getBookName());
                    intent.putExtra("bookID", mBook.getGUID());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 根据marker，解析同读数据，判断此页是否有同读功能
     */
    public boolean canCallReadThrough(Marker marker) {

        if (marker == null || marker.getPage() == null) {
            return false;
        }
        String courseID = marker.getPage().getCourseID();
        if (!TextUtils.isEmpty(courseID)) {
            ReadThroughAudio audio = (ReadThroughAudio) XMLParse.getInstance().getCourses().get(courseID);
            if (audio != null) {
                String audioID = audio.getAudioID();
                if (!TextUtils.isEmpty(audioID)) {
                    String resourcePath = (String) XMLParse.getInstance().getResources().get(audioID);
                    return FileOperator.isFileExist(resourcePath);
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {

        if (view == null) {
            return;
        }

        if (System.currentTimeMillis() - mClickTime < 800) {
            return;
        }
        mClickTime = System.currentTimeMillis();

        int resId = view.getId();
        if (resId == R.id.btn_video_local) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                // Request code 0 for the system video picker; the panel is hidden whether or not a
                // picker activity exists.
                startActivityForResult(intent, 0);

            } catch (ActivityNotFoundException e) {
                Log.e("DreamBook", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
            }
            hideAddVideoAnim();

        } else if (resId == R.id.btn_video_actual) {
            goTakeVedio(false, "");

        } else if (resId == R.id.btn_video_cancel) {
            hideAddVideoAnim();

        } else if (resId == R.id.btn_image_local) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 1 for the system image picker; onActivityResult passes the returned
                // URI to responseFromLocalPicture.
                startActivityForResult(intent, 1);

            } catch (ActivityNotFoundException e) {
                Log.e("DreamBook", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
            }
            hideAddImageAnim();

        } else if (resId == R.id.btn_image_actual) {
            goTakePicture(false, "");

        } else if (resId == R.id.btn_image_cancel) {
            hideAddImageAnim();

        } else if (resId == R.id.iv_screen_bg) {
            hideAddVideoAnim();
            hideAddImageAnim();

        } else if (resId == R.id.ugc_help_snap_sao) {
            dismissCurrentDialog();

        } else if (resId == R.id.fl_ugc_help1) {
            // UGC功能帮助信息第1个对话框
            dismissCurrentDialog();
            if (mOffLineReadFragment != null) {
                mOffLineReadFragment.showHelpDialog(this);
            }

        } else if (resId == R.id.fl_ugc_help2) {
            // UGC功能帮助信息第2个对话框
            dismissCurrentDialog();
            // The second help page chains to HELP_07 and records it as seen, unless mShowUgcHelp
            // is 4.
            if (mShowUgcHelp != 4) {
                showHelpDialog(MXRConstant.HELP_TYPE.HELP_07);
                ARUtil.getInstance().saveSharedPreferences(this,
                        MXRConstant.HELP_TYPE.HELP_07);
            }

        } else if (resId == R.id.fl_ugc_help3) {
            // UGC功能帮助信息第3个对话框
            dismissCurrentDialog();

        } else if (resId == R.id.fl_ugc_help5) {
            // UGC功能帮助信息第5个对话框
            if (mOnLineReadFragment != null) {
                if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                    dismissCurrentDialog();
                }
            }

        } else if (resId == R.id.fl_ugc_help7) {
            // UGC功能帮助信息第7个对话框
            dismissCurrentDialog();

        } else if (resId == R.id.fl_ugc_help8) {
            // UGC功能帮助信息第8个对话框
            dismissCurrentDialog();

        } else if (resId == R.id.iv_camera) {
            MsgSwitchCamera();

        } else if (resId == R.id.iv_share) {
            // Recording is stopped before sharing so the capture is not left running behind the
            // share page.
            stopRecordVideo();
            if (mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null) {
                mOffLineReadFragment.setBalloonViewVisible();
                stopContinueReadIfNeeded();
            }
            resetState();
            // 在线模式下弹出分享菜单，否则直接进入分享页面
            if (mReadType == MXRConstant.READ_TYPE.ONLINE
                    || mReadType == MXRConstant.READ_TYPE.ONLINE_PAINT) {
                if (mSharePopup != null && mSharePopup.isShowing()) {
                    mSharePopup.dismiss();
                } else {
                    operaPopupViewAnim(view);
                }
            } else {
                goCustomShareSDKActivity(0, null);
            }

        } else if (resId == R.id.iv_email) {
            stopRecordVideo();
            goMailSendActivity();

        } else if (resId == R.id.fl_gold_view) {

        }

    }

    /**
     * 停止录制视频
     */
    protected void stopRecordVideo() {
        if (mOnLineReadFragment != null && mReadType != MXRConstant.READ_TYPE.OFFLINE) {
            mOnLineReadFragment.stopRecordVideo();
        }
    }

    /**
     * Scrolls the offline gallery right, offline only.
     */
    public void toRightScroll() {
        if (mOffLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            mOffLineReadFragment.toRightScroll();
        }
    }

    public void showGoldView(boolean bool) {

        if (mGoldShowView != null) {
        }
    }

    /**
     * Opens the mail page for this book.
     */
    public void goMailSendActivity() {
        Intent intent2 = new Intent();
        intent2.putExtra("guid", getGUID());
        intent2.setClass(this, MailSendActivity.class);
        startActivity(intent2);

    }

    /**
     * The "oriention" extra is 0 in landscape and 1 in portrait. A null path falls back to the
     * cover image. The four fixed special books with at least one counted scan get a description
     * built from the scan count and a title.
     */
    public void goCustomShareSDKActivity(int type, String path) {
        if (mBook != null) {
            Intent intent = new Intent();
            intent.setClass(this, ShareActivity.class);
            intent.putExtra("oriention", (isLandscape() ? 0 : 1));
            intent.putExtra("guid", mBook.getGUID());
            intent.putExtra("bookName", mBook.getBookName());
            intent.putExtra("path", path == null ? mBook.getCoverImagePath() : path);
            intent.putExtra("bookType", mBook.getBookType());
            intent.putExtra("pressID", mBook.getPressID());
            intent.putExtra("createDate", mBook.getCreateDate());
            intent.putExtra("shareType", type);
            if ("EC58AA3A1ABB412DA05A80519EC092C6".equals(mBook.getGUID())
                    || "FA25155654FA4EEA9C10659270D20E1F".equals(mBook.getGUID())
                    || "D2E85DE63FBD48239A099E9FBEBDCACE".equals(mBook.getGUID())
                    || "0B4273A263984ED8B3728DF9093E6D13".equals(mBook.getGUID())) {
                if (mCustomBookScanList > 0) {
                    intent.putExtra(
                            "bookDesc",
                            getResources().getString(R.string.custom_share_text,
                                    mCustomBookScanList));
                    intent.putExtra("shareTitles", mBook.getBookName());
                } else {
                    intent.putExtra("bookDesc", mBook.getDescription());
                }
            } else {
                intent.putExtra("bookDesc", mBook.getDescription());
            }
            intent.putExtra("book_real_path", mBook.getCoverImagePath());
            startActivity(intent);
        }
    }

    /**
     * Same as the two-argument form but marks the share as coming from a video and passes the
     * given cover image.
     */
    public void goCustomShareSDKActivity(int type, String path, String cover) {
        if (mBook != null) {
            Intent intent = new Intent();
            intent.setClass(this, ShareActivity.class);
            intent.putExtra("oriention", (isLandscape() ? 0 : 1));
            intent.putExtra("guid", mBook.getGUID());
            intent.putExtra("bookName", mBook.getBookName());
            intent.putExtra("path", path == null ? mBook.getCoverImagePath() : path);
            intent.putExtra("bookType", mBook.getBookType());
            intent.putExtra("pressID", mBook.getPressID());
            intent.putExtra("createDate", mBook.getCreateDate());
            intent.putExtra("shareType", type);
            if ("EC58AA3A1ABB412DA05A80519EC092C6".equals(mBook.getGUID())
                    || "FA25155654FA4EEA9C10659270D20E1F".equals(mBook.getGUID())
                    || "D2E85DE63FBD48239A099E9FBEBDCACE".equals(mBook.getGUID())
                    || "0B4273A263984ED8B3728DF9093E6D13".equals(mBook.getGUID())) {
                if (mCustomBookScanList > 0) {
                    intent.putExtra(
                            "bookDesc",
                            getResources().getString(R.string.custom_share_text,
                                    mCustomBookScanList));
                    intent.putExtra("shareTitles", mBook.getBookName());
                } else {
                    intent.putExtra("bookDesc", mBook.getDescription());
                }
            } else {
                intent.putExtra("bookDesc", mBook.getDescription());
            }
            intent.putExtra("book_real_path", mBook.getCoverImagePath());
            intent.putExtra("fromShareVideo", true);
            intent.putExtra("coverPath", cover);
            startActivity(intent);
        }
    }

    /**
     * 以默认描述打开分享页面
     */
    public void goCustomShareSDKActivity() {
        if (mBook != null) {
            Intent intent = new Intent();
            intent.setClass(this, ShareActivity.class);
            intent.putExtra("oriention", (isLandscape() ? 0 : 1));
            intent.putExtra("guid", mBook.getGUID());
            intent.putExtra("bookName", mBook.getBookName());
            intent.putExtra("path", "");
            intent.putExtra("bookType", mBook.getBookType());
            intent.putExtra("pressID", mBook.getPressID());
            intent.putExtra("createDate", mBook.getCreateDate());
            intent.putExtra("shareType", 0);
            intent.putExtra("bookDesc", getString(R.string.canbaby_share));
            intent.putExtra("book_real_path", mBook.getCoverImagePath());
            startActivity(intent);
        }
    }

    /**
     * 点击返回按钮
     */
    public void responseBackClick() {
        responseBack();
    }

    /**
     * Clears events and audio, destroys the Unity model and closes dialogs. Online reading shows
     * the loading dialog again while the activity finishes.
     */
    public void responseBack() {
        resetState();

        MsgDestroy4DModel();

        // 隐藏所有对话框
        dismissCurrentDialog();

        // 在线状态下显示loading dialog
        if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
            showLoadingDialog();
        }
        finish();
    }

    /**
     * Broadcasts ".change_percent" first if any hotspot progress changed, then reports reading
     * time and tears down in order: receiver, autofocus, queued messages, dialogs, recorder,
     * audio, bitmaps and finally Unity.
     */
    @Override
    protected void onDestroy() {
        if (hasClickHot) {
            Intent intent = new Intent();
            intent.setAction(".change_percent");
            sendBroadcast(intent);
        }

        MXRDataCollect.getInstance().readBookStop(getGUID());
        // Reading time is sent in rounded whole seconds, for example 12345 ms gives 12 and 12600
        // ms gives 13. It is sent only when a book was loaded.
        long duringTime = System.currentTimeMillis() - mStartReadingTime;
        DataCollectService.startDataCollectionService(this, 0);
        if (mBook != null) {
            ConnectServerFacade.getInstance().addBookDurationData(
                    this,
                    mBook.getGUID(),
                    Math.round(duringTime / 1000f));
        }

        ARUtil.getInstance().saveScreenShotsUrl(this, "");
        ARUtil.getInstance().deleteScreenShots();
        ARUtil.getInstance().saveIsReading(this, false);
        // 注销彩蛋监听
        unRegisterColorEggListener();

        // 关闭自动聚焦
        enableCameraAutoFocus(false);

        // 释放定时器
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        if (mOnLineReadFragment != null) {
            mOnLineReadFragment.stopTimer();
        }

        // 对话框
        dismissCurrentDialog();
        // 释放UGC录制
        releaseUGCRecord();
        resetState();
        // 清除图片
        clearPhotos();
        mIsPlayingAudio = false;

        // Unity is quit last, after the offline fragment is released, and only when the online
        // fragment holds a player.
        if (mOnLineReadFragment != null && mOnLineReadFragment.getUnityPlayer() != null) {
            if (mOffLineReadFragment != null) {
                mOffLineReadFragment.release();
            }
            mOnLineReadFragment.getUnityPlayer().quit();
        }
        super.onDestroy();

    }

    /**
     * Also clears the XMLParse singleton, which holds the parsed book for the whole app.
     */
    private void clearArrays() {
        if (mResources != null) {
            mResources.clear();
        }

        if (mEvents != null) {
            mEvents.clear();
        }
        if (mPageIndexs != null) {
            mPageIndexs.clear();
        }
        XMLParse.getInstance().clearAll();
    }

    /**
     * 记录当前显示的事件
     *
     * @param event_id 事件ID
     */
    private void addCurrentEvent(String event_id) {
        if (mCurrentEventIDs == null) {
            mCurrentEventIDs = new ArrayList<String>();
        }
        if (!mCurrentEventIDs.contains(event_id)) {
            mCurrentEventIDs.add(event_id);
        }
    }

    /**
     * 通过当前页设置翻页功能
     *
     * @param currentPage 当前页的索引值
     */
    protected void setPageNavByPageIndex(int currentPage) {
        int pageIndex = -1;
        boolean hit = false;

        if (mPageIndexs == null) {
            mPageIndexs = XMLParse.getInstance().getPageIndexs();
        }

        if (mPageIndexs != null && mPageIndexs.size() > 0 && currentPage >= 0) {

            for (Iterator<Integer> localIterator = mPageIndexs.iterator(); localIterator
                    .hasNext(); ) {
                pageIndex++;
                Integer offset = localIterator.next();
                if ((offset == null) || (offset.intValue() != currentPage))
                    continue;
                hit = true;
                break;
            }

            if (hit && mOnLineReadFragment != null) {
                mOnLineReadFragment.setPageNav(pageIndex, mPageIndexs);
            }
        }
    }

    /**
     * 设置为已跟踪状态
     */
    public void setViewInTracked() {
        setView4TrackedRelation(true);
    }

    /**
     * 设置为未跟踪状态
     */
    public void setViewInUnTracked() {
        setView4TrackedRelation(false);
    }

    /**
     * 在线模式下更新跟踪状态
     */
    private void setView4TrackedRelation(boolean isTracking) {
        switch (mReadType) {
            case ONLINE:
            case ONLINE_PAINT:
                if (mOnLineReadFragment != null) {
                    mOnLineReadFragment.setTrackState(isTracking);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOffLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            mOffLineReadFragment.getGestureDetector().onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

	@SuppressLint("InflateParams")
	@Override
	public void addView(Button3D button) {
		if(button == null){
			return;
		}
		View ugcView = LayoutInflater.from(this).inflate(R.layout.ugc_layout, null);//基本上一个button对应一个ugcView
		ImageView imageView = ugcView.findViewById(R.id.ugc_image);
		TextView readTimeView = ugcView.findViewById(R.id.read_time);
		imageView.setTag(R.id.tag_readtime, readTimeView);//button点击次数的view
		imageView.setTag(R.id.tag_parent, ugcView);
		// Square default size; for new-format books it is replaced by the size derived from the
		// icon bitmap and the button's scale.
		Size buttonSize = new Size(mDefaultButtonSize, mDefaultButtonSize);

		if (!button.isCustom()) {
			if (mResources != null) {
				// Runs first because it may overwrite the button's associated button name and type
				// from its events, which the next lines read.
				setDefaultButton3DIcon(button);
				String path = mResources.get(button.getImageID());
				String associButtonType = button.getAssociButtonType();
				String associButtonName = button.getAssociButtonName();
				//查找是否有自己录制的资源： 格式 MarkersStackButton_custom/音频绑定的
				if (associButtonType != null && associButtonType.equals("1")) {
					path = Environment.getExternalStorageDirectory()
							+ File.separator
							+ "DreamBook"
							+ File.separator
							+ getGUID()
							+ "/others/MarkersStackButton_custom/"
							+ associButtonName;
				}
				if (!TextUtils.isEmpty(path)) {
					Bitmap buttonIcon = ARUtil.getInstance()
							.createUnchangedImage(path);
					//判断Button图片是否加载成功
					if (buttonIcon != null) {
						imageView.setImageBitmap(buttonIcon);
						// Only new-format books size buttons from the icon; see
						// getButtonSizeForNewBook.
						if (mBookModeType == MXRConstant.BOOK_MODE_TYPE.NEW_BOOK) {
							buttonSize = getButtonSizeForNewBook(new Size(
									buttonIcon.getWidth(), buttonIcon
											.getHeight()), button.getScale());
						}
					} else {
						setUnknowImage(imageView, button);
					}
				} else {
					setUnknowImage(imageView, button);
				}
				// For type "1", the bitmap loaded from the recording path is set after the
				// fallback icons above, so it replaces them when it loads.
				if (associButtonType != null && associButtonType.equals("1")) {
					String imagePath = Environment.getExternalStorageDirectory()
							+ File.separator
							+ "DreamBook"
							+ File.separator
							+ getGUID()
							+ "/others/MarkersStackButton_custom/"
							+ associButtonName;
					Bitmap imageBitmap = ARUtil.getInstance().createUnchangedImage(imagePath);
					if (imageBitmap != null) {
						imageView.setImageBitmap(imageBitmap);
					}
				}
				// Buttons without animation get inner padding; resetCurrentAudioView restores the
				// same padding after playback.
				if (button.getAnimationTypes() == 0) {
					imageView.setPadding(mImagePadding, mImagePadding,
							mImagePadding, mImagePadding);
				}
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			} else {
				// Without resources parsed, a default button falls back to the generic audio
				// background.
				imageView.setBackgroundResource(R.drawable.select_btn_default_audio);
			}
		} else {
			// DIY buttons of someone else's DIY book show the default icon set; the owner's
			// buttons and other custom buttons show the custom set.
			if (button.isDiyDefault() && !DIYUtils.isMyDiyBook(this, mBook)) {
				setDIYDefaultImage(button.getActionType(), imageView);
			} else {
				setCustomImage(button.getActionType(), imageView);
			}
		}
		imageView.setTag(button);
		//卡片类型为认知、听、看闪卡，不是知识超市
		if (isCardOfflineExceptBaike()) {
			if (button.isCustom()) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickImageView(button, v);
					}
				});
			} else {
				imageView.setOnTouchListener(new View.OnTouchListener() {
					@SuppressWarnings("deprecation")
					@SuppressLint("InlinedApi")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								mLastX = (int) event.getRawX();//x轴
								mLastY = (int) event.getRawY();//y轴
								break;
							case MotionEvent.ACTION_MOVE:
								break;
							case MotionEvent.ACTION_CANCEL:
								break;
							// Decides on release. With a 20 px threshold, dx 5 and dy 3 is a tap;
							// dy 30 with dx 50 scrolls left and with dx -50 scrolls right; dx 50
							// with dy 10 scrolls left; every other case, for example dx 0 and dy
							// -100, scrolls right.
							case MotionEvent.ACTION_UP:
								int dx = (int) event.getRawX() - mLastX;
								int dy = (int) event.getRawY() - mLastY;
								if (Math.abs(dx) <= mMoveOffset && Math.abs(dy) <= mMoveOffset) {
									clickImageView(button, v);
								} else if (dy > mMoveOffset) {
									if (dx > 0) {
										if(mOffLineReadFragment != null){
											mOffLineReadFragment.toLeftScroll();
										}
									} else {
										if(mOffLineReadFragment != null){
											mOffLineReadFragment.toRightScroll();
										}
									}
								} else if (dx > mMoveOffset) {
									if(mOffLineReadFragment != null){
										mOffLineReadFragment.toLeftScroll();
									}
								} else {
									if(mOffLineReadFragment != null){
										mOffLineReadFragment.toRightScroll();
									}
								}
								break;
						}
						// Returning true consumes every event, so no click listener fires on these
						// views.
						return true;
					}
				});
			}
		} else {//知识超市
			// Other screens: for book type "0", buttons other than comment and website are greyed
			// out with zero saturation and only show a "loading resource" toast while their page
			// folder is missing or not marked downloaded. Custom buttons stay active as long as
			// the folder exists.
			Marker marker = getMarkerByIndex(mCurrentMarkerIndex);
			String strFilePath = mBookPath + "/" + marker.getFolderName();
			MXRFileListManager fileManager = new MXRFileListManager();
			// 判断是否离线
			if (mBook.getBookType().equals("0") && button.getActionType() != MXRConstant.ACTION_TYPE.DE_ACTION_COMMENT && button.getActionType() != MXRConstant.ACTION_TYPE.DE_ACTION_WEBSITE) {
				if ((!FileOperator.isFileExist(strFilePath) || !fileManager.pageIsDownloaded(getGUID(), marker.getFolderName())) && !(button.isCustom() && FileOperator.isFileExist(strFilePath))) {
					ColorMatrix cm = new ColorMatrix();
					cm.setSaturation(0);
					ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cm);
					imageView.setColorFilter(cmcf);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(BaseARActivity.this, R.string.loading_resource, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clickImageView(button, v);
						}
					});
				}
			} else {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickImageView(button, v);
					}
				});
			}
		}
		// Views are attached only in offline reading, where the offline fragment owns the overlay.
		if (mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null) {
			mOffLineReadFragment.addView(button, imageView, buttonSize);
		}
	}

	/**
	 * Offline only: copies the associated button name and type from the button's model action,
	 * then from every action of its touch event group, so the last action in the group wins.
	 */
	public void setDefaultButton3DIcon(Button3D button) {
		if(button == null){
			return;
		}
		if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
			// Marks the shake interaction as allowed once an offline button is set up.
			canShakeActionInvoke = true;//陀螺仪晃动是否可执行
			BaseAction action = ARUtil.getInstance().hasModel3DAction(mEvents, button);
			if (action != null) {
				button.setAssociButtonName(action.getAssociButtonName());
				button.setAssociButtonType(action.getAssociButtonType());
			}
			if (mEvents == null) {
				return;
			}

			BaseEvent event = mEvents.get("DE_EVENT_TOUCH_BUTTON+" + button.getID());
			if(event != null){
				Group instanceGroup = event.getInstanceGroup();
				if (instanceGroup != null) {
					ArrayList<BaseAction> baseActions = instanceGroup.getActions();
					if (baseActions != null && baseActions.size() > 0) {
						for (BaseAction baseAction : baseActions) {
							String associButtonName = baseAction.getAssociButtonName();
							String associButtonType = baseAction.getAssociButtonType();
							button.setAssociButtonName(associButtonName);
							button.setAssociButtonType(associButtonType);
						}

					}
				}
			}
		}
	}

	/**
	 * Background selector for custom buttons by action type; models, 3D buttons and unknown types
	 * reuse the audio icon.
	 */
	private void setCustomImage(MXRConstant.ACTION_TYPE type, ImageView imageView) {
		switch (type) {
			case DE_ACTION_2D_IMAGE:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_image);
				break;
			case DE_ACTION_2D_VIDEO:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_video);
				break;
			case DE_ACTION_AUDIO:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_audio);
				break;
			case DE_ACTION_WEBSITE:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_link);
				break;
			case DE_ACTION_COMMENT:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_comment);
				break;
			case DE_ACTION_FACE_RECORD:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_face_record);
				break;
			case UN_KNOW:
			case DE_ACTION_3D_MODEL:
			case DE_ACTION_3D_BUTTON:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_audio);
				break;
			default:
				break;
		}
	}

	/**
	 * Default icons for DIY buttons seen by someone other than the book's owner. Audio sets the
	 * image rather than the background, and models, 3D buttons and unknown types use the plain
	 * default audio drawable.
	 */
	private void setDIYDefaultImage(MXRConstant.ACTION_TYPE type, ImageView imageView) {
		switch (type) {
			case DE_ACTION_2D_IMAGE:
				imageView.setBackgroundResource(R.drawable.select_btn_default_image);
				break;
			case DE_ACTION_2D_VIDEO:
				imageView.setBackgroundResource(R.drawable.select_btn_default_video);
				break;
			case DE_ACTION_AUDIO:
				imageView.setImageResource(R.drawable.select_btn_default_audio);
				break;
			case DE_ACTION_WEBSITE:
				imageView.setBackgroundResource(R.drawable.select_btn_default_link);
				break;
			case DE_ACTION_COMMENT:
				imageView.setBackgroundResource(R.drawable.select_btn_default_comment);
				break;
			case DE_ACTION_FACE_RECORD:
				imageView.setBackgroundResource(R.drawable.select_btn_default_face_record);
				break;
			case UN_KNOW:
			case DE_ACTION_3D_MODEL:
			case DE_ACTION_3D_BUTTON:
				imageView.setBackgroundResource(R.drawable.btn_default_audio);
				break;
			default:
				break;
		}
	}

	//按钮点击处理，800毫秒内的重复点击忽略
	private void clickImageView(final Button3D button, View v) {
		if(button.getAnimationTypes() != 0){
			return;
		}
		if (button == null || v == null ) {
			return;
		}
		if (System.currentTimeMillis() - mClickTime < 800) {
			return;
		}
		mClickTime = System.currentTimeMillis();

		if (this instanceof FlashCardsActivity) {
			((FlashCardsActivity) this).stopCardBookTimer();
		}
		// Tapping the button whose audio is playing while continuous reading runs only stops
		// continuous reading.
		if (mCurrentAudioView == v && stopContinueReadIfNeeded()) {
			return;
		}
		ARUtil.getInstance().saveButtonClickCount(this, mReadType);
		if (button.isCustom()) {
			clickCustomButton3D(button, v);
		} else {
				// A default button tapped during continuous reading just turns continuous reading
				// off instead of firing its event.
				if (isContinueReading()) {
					setIsContinueReading(false);
				} else {
					clickDefaultButton3D(button, v);
				}
		}
		// The first real tap stops the guide animation on the buttons and records in preferences
		// that it has been done.
		if (mOffLineReadFragment != null && mOffLineReadFragment.mGucButtonAnimator != null && mOffLineReadFragment.mGucButtonAnimator.isStart()) {
			mOffLineReadFragment.mGucButtonAnimator.stopAll();
			boolean hasClickFirstButton = getSharedPreferences("first_btn_anim", Context.MODE_MULTI_PROCESS).getBoolean("has_click_first_btn", false);
			if (!hasClickFirstButton){
				getSharedPreferences("first_btn_anim", Context.MODE_MULTI_PROCESS).edit().putBoolean("has_click_first_btn",true).commit();
			}
		}
	}

	/**
	 * 是否卡片类型并且非百科类型，即离线播放的资源书
	 *
	 */
	private boolean isCardOfflineExceptBaike() {
		if (this instanceof FlashCardsActivity) {
			switch (((FlashCardsActivity) this).getCardType()) {
				case LISTEN:
				case LOOK:
				case COGNITION:
					return true;
				default:
					break;
			}
		}
		return false;
	}

	/**
	 * Message for share SDK Unity 分享SDK
	 *
	 * @param platFormNumber
	 */
	public void responseShareSDK(final int platFormNumber) {
		runOnUiThread(new Runnable() {
			public void run() {
				dismissCurrentDialog();	//截屏加载框
				 goCustomShareSDKActivity(platFormNumber,null);
			}
		});
	}

	/**
	 * 图片保存到相册后提示并刷新相册
	 */
	public void showCustomToast() {
		final String info = getString(R.string.save_photo_sdcard_succeed_message);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissCurrentDialog();
				MethodUtil.getInstance().showCustomToast(BaseARActivity.this,
						info, 1000);
				updateAlbumView();
			}
		});
	}

	/**
	 * Online only: shows the loading dialog and asks Unity to capture SHARED_PICTURE; the loading
	 * dialog is closed later by responseShareSDK or showCustomToast.
	 */
	public void responseTakePhoto(MXRConstant.UNITY_SHARE_TYPE shareType) {
		if (mReadType == MXRConstant.READ_TYPE.OFFLINE || mOnLineReadFragment == null || mOnLineReadFragment.getUnityPlayer() == null) {
			return;
		}
		showModelLoadingDialog();
		mOnLineReadFragment.getUnityPlayer().setTakeScreenshot(MXRConstant.SHARED_PICTURE, 0, shareType);
	}

	/**
	 * For common-model course ware Unity is asked to hide its UI ("0") first; MsgCanDoScreenShot
	 * then does the capture and sends "1" to show it again. Otherwise the capture happens right
	 * away.
	 */
	public void MsgTakeScreenshot(String path) {
		if (mOnLineReadFragment != null) {
			if (isCommonModelType) {
				MsgShowOrCloseUI("0");
			} else {
				UnityPlayer.UnitySendMessage("Game", "PickerImage", path);
				mOnLineReadFragment.getUnityPlayer().takeScreenshot(path);
			}
		}
	}

	/**
	 * Width is icon width times scale x times mScaleFactor, height is icon height times scale z
	 * times mScaleFactor; the y scale is not used. A 200x100 icon with scale x 0.5, z 0.8 and
	 * factor 1.5 gives 150x120.
	 */
	private Size getButtonSizeForNewBook(Size buttonSize,
										 Vector3D buttonVector3d) {
		if (buttonSize == null || buttonVector3d == null) {
			return null;
		}
		int width = (int) (buttonSize.getWidth() * buttonVector3d.getX() * mScaleFactor);
		int height = (int) (buttonSize.getHeight() * buttonVector3d.getZ() * mScaleFactor);
		Size size = new Size();
		// A zero result, for example while mScaleFactor is still 0, falls back to the default
		// square size.
		if (width == 0 || height == 0) {
			size.setWidth(mDefaultButtonSize);
			size.setHeight(mDefaultButtonSize);
		} else {
			size.setWidth(width);
			size.setHeight(height);
		}
		return size;
	}

	/**
	 * Fallback icon when a default button's own image cannot be loaded, chosen by action type;
	 * other types keep whatever the view already shows.
	 */
	private void setUnknowImage(ImageView imageView, Button3D button) {
		if (imageView != null && button != null) {
			switch (button.getActionType()) {
				case DE_ACTION_2D_IMAGE:
					imageView
							.setImageResource(R.drawable.select_btn_default_image);
					break;
				case DE_ACTION_2D_VIDEO:
					imageView
							.setImageResource(R.drawable.select_btn_default_video);
					break;
				case DE_ACTION_AUDIO:
					imageView
							.setImageResource(R.drawable.select_btn_default_audio);
					break;
				case DE_ACTION_WEBSITE:
					imageView
							.setImageResource(R.drawable.select_btn_default_link);
					break;
				case DE_ACTION_3D_MODEL:
					imageView
							.setImageResource(R.drawable.select_btn_default_model);
					break;
				case DE_ACTION_COMMENT:
					imageView
							.setBackgroundResource(R.drawable.select_btn_default_comment);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Puts the playing button back to its idle look. Custom buttons keep their reference as the
	 * current audio view; default buttons get their padding back and the reference is cleared. The
	 * card hook always runs.
	 */
	public void resetCurrentAudioView() {
		if (mCurrentAudioView != null && mCurrentAudioView.getTag() != null && mCurrentAudioView.getTag() instanceof Button3D) {
			Button3D button = (Button3D) mCurrentAudioView.getTag();
			if (button.isCustom()) {
				if (button.isDiyDefault() && !DIYUtils.isMyDiyBook(this, mBook)) {
					mCurrentAudioView.setBackgroundResource(R.drawable.btn_default_audio);
				} else {
					mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
				}
			} else {
				mCurrentAudioView.setBackgroundResource(R.drawable.alpha);
				mCurrentAudioView.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
				mCurrentAudioView = null;
			}
		}
		stopPlayCardAnim(true);
	}

	public void setCurrentAudioView(ImageView currentAudioView) {
		mCurrentAudioView = currentAudioView;
	}

	public View getCurrentAudioView() {
		return mCurrentAudioView;
	}

	/**
	 * Zone buttons get no animation. Custom buttons other than someone else's DIY defaults use the
	 * custom audio animation; other buttons animate only when the subclass's isPlayCardAnim
	 * agrees.
	 */
	public void playCurrentViewAnim() {
		if (mCurrentAudioView != null && mCurrentAudioView.getTag() != null) {
			if (mCurrentAudioView.getTag() instanceof Button3DZone)	//点击的是动画
				return;
			if (mCurrentAudioView.getTag() instanceof Button3D) {
				Button3D button = (Button3D) mCurrentAudioView.getTag();
				if (button.isCustom() && (!button.isDiyDefault() || DIYUtils.isMyDiyBook(this, mBook))) {
					mCurrentAudioView.setBackgroundResource(R.drawable.animation_custom_audio);
				} else {
					if (!isPlayCardAnim(button)) {
						return;
					}
					mCurrentAudioView.setBackgroundResource(R.drawable.animation_default_audio);
				}
				ARUtil.getInstance().startAnimDrawable(mCurrentAudioView);
			}
		}
	}




    @Override
    public void playAudio(Audio audio) {
        if (audio == null) {
            return;
        }
        if (!TextUtils.isEmpty(mUniqueAudioID)) {
            if (!mUniqueAudioID.equals(audio.getUniqueAudioID())) {
                stopAudio(false);
            }
        }
        stopFaceRecrodVideoIfNeeded(false);
        boolean isTrackEvent = false;
        // Clicks by the user are counted for statistics; audio fired by a tracked page event is
        // not, and on card screens it is handed to the subclass instead.
        if (!audio.isFromTrackEvent()) {
            statisticsHotPointClick("audio");
            ARUtil.getInstance().sendPressAudioStatistics(this,
                    mReadType, false);
        } else {
            if (this instanceof FlashCardsActivity) {
                ((FlashCardsActivity) this).setTrackEventAudio(audio);
                isTrackEvent = true;
            }

        }
        // A new player is created per sound. Its completion listener routes through
        // mediaComplement so read-percent and continue-reading logic run once the sound ends.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaComplement(audio);
                }
            });
            try {

                // missing file: drop the unused player, then skip to the next continue-read audio
                String audioPath = mResources.get(audio.getAudioID());
                if (TextUtils.isEmpty(audioPath) || !FileOperator.isFileExist(audioPath)) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                // With a missing file the player was already released above, so this returns
                // before goPlayAudio can use it.
                if (playNextContinueReadAudio(audioPath)) {
                    return;
                }

                // Setup or prepare failures stop everything and let continuous reading move on to
                // the next audio.
                goPlayAudio(audio, isTrackEvent);
            } catch (Exception e) {
                stopAudio(true);
                playNextContinueReadAudioIfNeeded();

            }
        } else {
            // A running player is paused, except for the first toggle after the activity resumed,
            // which keeps playing.
            if (mMediaPlayer.isPlaying()) {

                if (isBackReturn){

                    // returning from back: keep playing
                    isBackReturn = false;
                    return;
                }

                pauseAudio();
                mIsPlayingAudio = false;

                stopAllAudioAnimation();


            } else {
                // resume
                mMediaPlayer.start();
                getCurrentMedia(mMediaPlayer, audio.getStartTime(),
                        audio.getEndTime());

                startIAudio();

                if (!isTrackEvent) {
                    playCurrentViewAnim();
                }
                mIsPlayingAudio = true;
            }
        }
    }

    @Override
    public void showPPT(PPT ppt) {
        Intent intent = new Intent(BaseARActivity.this, ShowPPTActivity.class);
        String path = mResources.get(ppt.getmPPTID());
        intent.putExtra("url", path);
        startActivity(intent);
    }

    /**
     * Runs when a book audio ends. A subclass that handles tracked-event audio stops the chain;
     * otherwise read counts, word recognition, baike reset and read percent are updated before the
     * player is released.
     */
    private void mediaComplement(Audio audio) {

        if (!TextUtils.isEmpty(audio.getID())) {

        }

        if (playTrackEventAudio(audio)) return;

        // Read counts are added only for normal, non-card books outside continuous reading; online
        // reading also re-enables word recognition in Unity.
        if (!isContinueReading() && isNormalBook() && !isFlashCard()) {


            addReadTime();
            if (isOnlineRead()) {
                MsgEnableWordRecognitionEvent();

            }
        }

        //card_baike play audio show first card
        if (isCardBaiKe()) {

            MsgResetBaikeIndex();
        }

        if (!audio.isCustom() && isNormalBook() && !isContinueReading() &&
                !audio.isFromTrackEvent()) {


            // The star is counted only offline, as clickStar is true only then.
            changeReadPercent(audio.getID(), mReadType == MXRConstant.READ_TYPE.OFFLINE);
        }

        stopAudio(true);
        playContinueReadAudioIfNeeded();

    }

    /**
     * Prepares synchronously from the mapped file, loops if the audio says so, and plays at 0.8
     * volume. Clip bounds are stored before canMediaPlay so isClipAudio sees the new values.
     */
    private void goPlayAudio(final Audio audio, boolean isTrackEvent) throws IOException {
        float startTime = audio.getStartTime();

        mMediaPlayer.setDataSource(this, Uri.parse(mResources.get(audio
                .getAudioID())));

        try{

            throw new NullPointerException("goPlayAudio::");
        }catch (NullPointerException e){
            e.printStackTrace();
        }


        Log.d("play audio","goPlayAudio: " + audio.getAudioID());
        if (audio.isLoop()) {
            mMediaPlayer.setLooping(true);
        } else {
            mMediaPlayer.setLooping(false);
        }
        mMediaPlayer.setVolume(0.8f, 0.8f);
        mMediaPlayer.prepare();

        mStartTime = audio.getStartTime();
        mEndTime = audio.getEndTime();

        float duration = mMediaPlayer.getDuration();
        boolean canPlay = ARUtil.getInstance().canMediaPlay(this,
                audio.getStartTime(), audio.getEndTime(), duration, mMediaPlayer, 1);

        Log.d("play audio","canPlay: " + canPlay + " " + mStartTime + "  " + mEndTime);
        // Clipped audio gets the 100 ms timer that stops playback at mEndTime. When canMediaPlay
        // refuses, the player is stopped and released at once.
        if (canPlay) {
            if(isClipAudio()){
                startTimer();
            }
            mIsPlayingAudio = true;

            mUniqueAudioID = audio.getUniqueAudioID();
            mCurrentAudio = audio;

            if (!isTrackEvent) {
                playCurrentViewAnim();
            }
        } else {

            stopAudio(true);
        }
    }


    /**
     * Plays custom or direct-path audio. The statistics stop code depends on statisticsType: 0 and
     * 2 report (0, 2), 1 reports (1, 2). Toggling works as in playAudio(Audio), without the
     * back-return exception.
     */
    public void playAudio(String url, String audioID) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(audioID)) {
            return;
        }

        if (!TextUtils.isEmpty(mUniqueAudioID)) {
            if (!mUniqueAudioID.equals(audioID)) {
                stopAudio(false);
            }
        }

        stopFaceRecrodVideoIfNeeded(false);
        ARUtil.getInstance().sendPressAudioStatistics(this, mReadType, true);
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (statisticsType == 0) {
                        MXRDataCollect.getInstance().readHotStop(0, 2);
                    } else if (statisticsType == 1) {
                        MXRDataCollect.getInstance().readHotStop(1, 2);
                    } else if (statisticsType == 2) {
                        MXRDataCollect.getInstance().readHotStop(0, 2);
                    }
                    stopAudio(true);
                    playContinueReadAudioIfNeeded();
                }
            });
            try {

                // missing file: drop the unused player, then skip to the next continue-read audio
                if (!FileOperator.isFileExist(url)) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                if (playNextContinueReadAudio(url)) {
                    return;
                }

                mMediaPlayer.setDataSource(url);
                mMediaPlayer.setLooping(false);
                mMediaPlayer.setVolume(0.8f, 0.8f);
                mMediaPlayer.prepare();
                mMediaPlayer.start();

                mIsPlayingAudio = true;
                mUniqueAudioID = audioID;
                playCurrentViewAnim();
            } catch (Exception e) {
                stopAudio(true);
                playNextContinueReadAudioIfNeeded();

            }
        } else {
            if (mMediaPlayer.isPlaying()) {
                if (statisticsType == 0) {
                    MXRDataCollect.getInstance().readHotStop(0, 2);
                } else if (statisticsType == 1) {
                    MXRDataCollect.getInstance().readHotStop(1, 2);
                } else if (statisticsType == 2) {
                    MXRDataCollect.getInstance().readHotStop(0, 2);
                }
                mMediaPlayer.pause();
                pauseIAudio();
                mIsPlayingAudio = false;
                if (mCurrentAudioView != null) {
                    ARUtil.getInstance().stopAnimDrawable(mCurrentAudioView);
                    mCurrentAudioView
                            .setBackgroundResource(R.drawable.select_btn_custom_audio);
                }

                stopAllAudioAnimation();
            } else {
                mMediaPlayer.start();

                playCurrentViewAnim();
                mIsPlayingAudio = true;
            }
        }
    }

    /**
     * Zero start and -1 end mean the whole file; any other start or end, for example start 3.0,
     * means a clip that needs the polling timer.
     */
    private boolean isClipAudio(){
        return mStartTime != 0 || mEndTime != -1;
    }

    /**
     * Returns true and moves continuous reading on when the path is empty or the file is missing;
     * callers then return without playing.
     */
    private boolean playNextContinueReadAudio(String filePath){

        if (TextUtils.isEmpty(filePath) || !FileOperator.isFileExist(filePath)) {
            playNextContinueReadAudioIfNeeded();

            return true;
        }

        return false;
    }

    /**
     * Online only: after 300 ms, tells Unity to stop all audio animations.
     */
    private void stopAllAudioAnimation() {

        if (mReadType == MXRConstant.READ_TYPE.ONLINE
                && mOnLineReadFragment != null) {
            mRootView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    MsgStopAllAudioAnimation();
                }
            }, 300);
        }
    }


    /**
     * Plays a bundled raw sound on the separate resource player, stopping any previous one first.
     * On card screens the wrong and correct sounds also show the answer background.
     */
    public void playAudio(final int resID) {

        stopResourceAudio();

        if (mResourceMediaPlayer == null) {

            if (this instanceof FlashCardsActivity) {

                if (resID == R.raw.wrong || resID == R.raw.correct) {
                    ((FlashCardsActivity) this).showAnswerBG();
                }
            }
            mResourceMediaPlayer = MediaPlayer.create(this, resID);
            mResourceMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {

                    // On completion the player is released before the subclass hook, which
                    // receives the raw resource ID.
                    stopResourceAudio();

                    responseAnswerAudio(resID);

                }
            });

            try {
                mResourceMediaPlayer.setLooping(false);
                mResourceMediaPlayer.setVolume(0.8f, 0.8f);
                mResourceMediaPlayer.start();

            } catch (Exception e) {
                stopResourceAudio();
            }
        }
    }

    @Override
    public void stopAudio(boolean isComplate) {
        mIsPlayingAudio = false;
        mUniqueAudioID = null;
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            if (isComplate) {
                resetCurrentAudioView();
            }
        } else {
            if (mOnLineReadFragment != null) {
                MsgStopAllAudioAnimation();
            }
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            // 停止播放

            mMediaPlayer.stop();

            // 释放占用的资源
            mMediaPlayer.release();

            mMediaPlayer = null;

            stopIAudio();
        }

        stopResourceAudio();

        stopTimer();
    }

    /**
     * Releases the bundled-sound player if one exists.
     */
    public void stopResourceAudio(){
        if(mResourceMediaPlayer != null){
            mResourceMediaPlayer.pause();
            mResourceMediaPlayer.stop();
            mResourceMediaPlayer.release();
            mResourceMediaPlayer = null;
        }
    }

    public boolean isPlayingAudio() {
        return mIsPlayingAudio;
    }

    @Override
    public void showImage(Image2D image) {
        statisticsHotPointClick("image");
        dismissCurrentDialog();
        ARUtil.getInstance().sendPressImageStatistics(this,
                mReadType, false);
        stopFaceRecrodVideoIfNeeded(false);
        // Unity is paused so the 3D scene does not run behind the full-screen image.
        pauseUnity();

        mActionID = image.getID();

        if(image.getResStoreType() == 2){
            if(image.getResStoreSource() != 2){
                String resUrl = image.getResStoreResNameUrl();
                String resourceName = resUrl;
                if(StringKit.isNotEmpty(resUrl)){
                    resourceName = resUrl.substring(resUrl.lastIndexOf("/") + 1);
                }

                String url = MXRConstant.COMMON_PATH + resourceName;
                mCurrentDialog = new ImageViewDialog(this, url, statisticsType);
            }else{
                mCurrentDialog = new ImageViewDialog(this,
                        image.getResStoreResNameUrl(), 0, 0);
            }

        }else{
            mCurrentDialog = new ImageViewDialog(this, mResources.get(image
                    .getImageID()), statisticsType);
        }

        mCurrentDialog.show();

    }

    /**
     * Shows a custom image by path; nothing happens unless the file exists.
     */
    private void showImage(String url) {

        if(!FileOperator.isFileExist(url)){
            return;
        }

        if (!TextUtils.isEmpty(url)) {
            ARUtil.getInstance().sendPressImageStatistics(this,
                    mReadType, true);
            dismissCurrentDialog();

            pauseUnity();
            resetState();

            mCurrentDialog = new ImageViewDialog(this, url, statisticsType);
            mCurrentDialog.show();
        }
    }

    /**
     * Offline only: hides the hotspot and plays the face video at the position of the hotspot's
     * parent layout.
     */
    private void playFaceRecordVideo(View view, String path) {
        if (!TextUtils.isEmpty(path)) {
            DataStatistics.getInstance(this).pressOfflineFaceRecord();
            resetState();
            dismissCurrentDialog();

            if (mOffLineReadFragment != null
                    && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
                mCurrentFaceRecordView = view;
                view.setVisibility(View.INVISIBLE);
                mOffLineReadFragment.playFaceRecordVideo(
                        ((ViewGroup) view.getParent()).getX(),
                        ((ViewGroup) view.getParent()).getY(), path);
            }
        }
    }

    /**
     * Offline only: shows the hidden hotspot again and stops the face video in the offline
     * fragment.
     */
    public void stopFaceRecrodVideoIfNeeded(boolean isComplete) {
        if (mOffLineReadFragment != null
                && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            if (mCurrentFaceRecordView != null) {
                mCurrentFaceRecordView.setVisibility(View.VISIBLE);
            }
            mOffLineReadFragment.stopFaceRecrodVideoIfNeeded(isComplete);
        }
    }

    @Override
    public void showVideo(Video2D video) {

        Log.d("XMLParse Test","showVideo = " + video.getShowType() + "  ,showVideo Button = " + video.toString());
        String videoUrl = mResources.get(video.getVideoID());

        if("1".equals(video.getShowType())          ){
            return;
        }


        if(!FileOperator.isFileExist(videoUrl)){
            return;
        }

        statisticsHotPointClick("video");
        dismissCurrentDialog();
        ARUtil.getInstance().sendPressVideoStatistics(this, mReadType,
                false);
        stopFaceRecrodVideoIfNeeded(false);
        pauseUnity();

        mActionID = video.getID();

        // Store type 2 videos follow the same rule as images, but source 2 opens the URL in the
        // website dialog instead of the video player.
        if(video.getResStoreType() == 2){
            if(video.getResStoreSource() != 2){
                String resUrl = video.getResStoreResNameUrl();
                String resourceName = resUrl;
                if(StringKit.isNotEmpty(resUrl)){
                    resourceName = resUrl.substring(resUrl.lastIndexOf("/") + 1);
                }

                String url = MXRConstant.COMMON_PATH + resourceName;
                mCurrentDialog = new VideoViewDialog(this, url, statisticsType);
            }else{
                mCurrentDialog = new WebsiteViewDialog(this, video.getResStoreResNameUrl(),statisticsType);
            }
        }else{
            mCurrentDialog = new VideoViewDialog(this, mResources.get(video
                    .getVideoID()), video.getStartTime(), video.getEndTime(), statisticsType);
        }

        mCurrentDialog.show();

    }

    /**
     * Plays a custom video by path after resetting the session state.
     */
    public void showVideo(String path) {
        if (!TextUtils.isEmpty(path)) {
            ARUtil.getInstance().sendPressVideoStatistics(this,
                    mReadType, true);
            pauseUnity();
            resetState();
            dismissCurrentDialog();

            mCurrentDialog = new VideoViewDialog(this, path, statisticsType);
            mCurrentDialog.show();
        }
    }

    /**
     * Plays a bundled video, optionally with a replay button.
     */
    public void showVideo(int resourceId, boolean isShowReplayButton) {
        resetState();
        dismissCurrentDialog();
        mCurrentDialog = new VideoViewDialog(this, resourceId,
                isShowReplayButton);
        mCurrentDialog.show();
    }

    @Override
    public void showWebsite(Website website) {
        statisticsHotPointClick("website");
        String url = VideoWebUtils.convertUrl(getBookGuid(),
                website.getLink());
        if (!TextUtils.isEmpty(url)) {
            ARUtil.getInstance().sendPressWebsiteStatistics(this,
                    mReadType, false);
            stopFaceRecrodVideoIfNeeded(false);
            pauseUnity();
            if (url.indexOf(".") != -1) {
                if (!TextUtils.isEmpty(website.getLinkSource())) {
                    Toast.makeText(
                            this,
                            getResources().getString(R.string.source_from,
                                    website.getLinkSource()),
                            Toast.LENGTH_SHORT).show();
                }
                dismissCurrentDialog();

                if(!website.isCustom()){
                    mActionID = website.getID(); // custom websites set no action id
                }

                mCurrentDialog = new WebsiteViewDialog(this, url, statisticsType);
                mCurrentDialog.show();
            } else {
                mCurrentDialog = MethodUtil.getInstance().showToast(BaseARActivity.this,
                                this.getString(R.string.url_error));
                resumeUnity();
            }
        }
    }

    /**
     * Custom link variant: no source toast and no action ID.
     */
    public void showWebsite(String url) {
        if (!TextUtils.isEmpty(url)) {
            ARUtil.getInstance().sendPressWebsiteStatistics(this,
                    mReadType, true);

            pauseUnity();
            resetState();
            if (url.indexOf(".") != -1) {
                dismissCurrentDialog();

                mCurrentDialog = new WebsiteViewDialog(this, url, statisticsType);
                mCurrentDialog.show();
            } else {
                mCurrentDialog = MethodUtil.getInstance().showToast(BaseARActivity.this,
                                this.getString(R.string.url_error));
                resumeUnity();
            }
        }
    }

    @Override
    public void pauseAudio() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            // 暂停播放
            mMediaPlayer.pause();
            pauseIAudio();
            resetCurrentAudioView();
            mIsPlayingAudio = false;
        }
    }

    @Override
    public void restartAudio() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();

            playCurrentViewAnim();
        }
    }

    /**
     * Shake-to-return handler: pauses audio and closes the dialog, and online resets Unity's
     * parameters when the shake is enabled.
     */
    public void closeMultimedia() {
        DataStatistics.getInstance(this).BookStore_returnScan_shake();
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            pauseIAudio();
        }
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
        if (mOnLineReadFragment != null && canShakeActionInvoke) {
            MsgResetParameterWhenBack();
        }
    }

    /**
     * Unity enables the shake interaction.
     */
    public void MsgActiveResetButton() {
        canShakeActionInvoke = true;
    }

    /**
     * Unity disables the shake interaction.
     */
    public void MsgDisActiveResetButton() {
        canShakeActionInvoke = false;
    }


    public List<CustomBitmap> getPhotos() {
        return mPhotos;
    }

    /**
     * Replaces the DIY page list with the contents of the marker config JSON.
     */
    public void setPageMarkers() {
        mPageMarkers.clear();
        mPageMarkers.addAll(JSONBuild.getInstance().getDIYMarkers(
                mBookPath + MXRConstant.MARKER_CONFIG_PATH));

    }

    /**
     * Page number of the DIY page at that gallery position; an index outside mPageMarkers throws.
     */
    public int getPageIndexByCurrentImageIndex(int currentIndex) {
        return mPageMarkers.get(currentIndex).getNum();
    }

    /**
     * The first DIY page serves as the cover; null when the book has no pages.
     */
    protected String getDiyBookCoverPath() {
        setPageMarkers();
        if (mPageMarkers != null && mPageMarkers.size() > 0) {
            return mPageMarkers.get(0).getURL(getGUID());
        }
        return null;
    }

    /**
     * Full screen width, and screen height minus the login_register_180 dimension.
     */
    public Size getDiyBookCoverSize() {
        Size size = new Size(0, 0);
        size.setWidth(MethodUtil.getInstance().getScreenPixelW(this));
        size.setHeight(MethodUtil.getInstance().getScreenPixelH(this) - this.getResources().getDimensionPixelSize(R.dimen.login_register_180));
        return size;
    }

	/**
	 * Accepts files whose text after the last dot is a supported image extension, ignoring case:
	 * "p1.marker.JPG" passes as "jpg", while "README" fails because its only segment is not an
	 * extension.
	 */
	private class FileNameSelector implements FilenameFilter {

		@Override
		public boolean accept(File dir, String filename) {
			String[] strs = filename.split("\\.");
			if (strs != null && strs.length > 0) {
				String extension = strs[strs.length - 1];
				if (isPicSupport(extension)) {

					return true;

				}
			}
			return false;
		}

	}

	/**
	 * Cancels running events, stops all audio and stops any face video, in that order; most
	 * actions call it before showing something new.
	 */
	public void resetState() {
		if (this instanceof FlashCardsActivity) {
			((FlashCardsActivity) this).stopCardBookTimer();
		}
		noResponseEvents();
		stopAudio(true);
		stopFaceRecrodVideoIfNeeded(false);
	}

	@SuppressLint("UseValueOf")
	private synchronized void loadPhotos() {
		// a DIY book has no config.xml markers (null): its pages are mPageMarkers
		Log.e("wz", "mMarkers = " + (mMarkers == null ? 0 : mMarkers.size()));
		String path = mBookPath + MXRConstant.MARKERS_NAME;
		boolean isCardBook = this instanceof FlashCardsActivity;
		if (isCardBook) {
			if (mCardMarkers == null) {
				mCardMarkers = new ArrayList<>();
			}
			mCardMarkers.addAll(mMarkers);
		}
		if (!TextUtils.isEmpty(path)) {
			File dir = new File(path);
			if (dir != null) {
				File[] files = dir.listFiles(new FileNameSelector());
				if (files != null && files.length > 0) {
					// Hand-draw books prefer the "color_" images. The marker whose path is the
					// same path with "color_" removed, for example ".../markers/color_p1.png" to
					// ".../markers/p1.png", is repointed to the color file.
					if (isHandDrawBook()) {
						File[] colors = filterFile(files);
						if (colors != null && colors.length > 0) {
							for (File file : colors) {
								if (file != null) {
									Bitmap b = ARUtil.getInstance().createMarkerImage(file.getAbsolutePath());
									if (b != null) {
										String[] strs = file.getName().split("\\.");
										if (strs != null && strs.length > 0) {
											int index = this.getMarkerIndexByName(
													file.getAbsolutePath().replace("color_", ""),
													file.getAbsolutePath());
											int pageIndex = getMarkerPageIndexByMarkerIndex(index);
											// A marker without a page is filed as page 1.
											if (pageIndex == -1) {
												pageIndex = 1;
											}
											mPhotos.add(new CustomBitmap(index, String.valueOf(pageIndex), b));
										}
									}
								}
							}
						} else {
							addPhotos(files);
						}
					} else {
						addPhotos(files);
					}
				} else {
					sendMessage(2);
					return;
				}

				if (mPhotos == null || mPhotos.size() == 0) {
					sendMessage(2);
					return;
				}
				try {
					// Sorts by marker index so gallery order follows config order rather than
					// directory listing order.
					Collections.sort(mPhotos, new Comparator() {
						public int compare(Object arg0, Object arg1) {
							if (arg0 != null && arg1 != null) {
								int id1 = 0;
								int id2 = 0;
								if (arg0 instanceof CustomBitmap) {
									id1 = ((CustomBitmap) arg0).getMarkerIndex();
									id2 = ((CustomBitmap) arg1).getMarkerIndex();

								} else {
									return 0;
								}

								return new Integer(id1).compareTo(new Integer(id2));
							} else {
								return 0;
							}
						}
					});
				} catch (Exception e) {

				}

				// Card screens keep a copy of the sorted photos.
				if (isCardBook) {
					if (mCardPhotos == null) {
						mCardPhotos = new ArrayList<>();
					}
					mCardPhotos.addAll(mPhotos);

				}
			}
		}
		setLockPageIndex();
		sendMessage(1);
	}

	/**
	 * Leaves no lock for DIY books, activated books and active hand-draw books. Otherwise the
	 * locked marker ID comes from the database; card screens ignore "P01", and unactivated books
	 * lock from that marker's page index.
	 */
	private void setLockPageIndex() {
		if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK || (mBookActivation != null && mBookActivation.getActivatState() == 0) || mBookType == MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK) {
			mLockedPageIndex = -1;
			return;
		} else {
			String markId = MXRDBManager.getInstance(this).getLockedPage(getGUID());
			if (!TextUtils.isEmpty(markId)) {
				if (this instanceof FlashCardsActivity) {
					if ("P01".equals(markId)) {
						return;
					}
				}
				boolean isReader = DBActivationManager.getInstance().isBookActivated(this, getGUID());
				if (!isReader) {
					if (mMarkers != null && mMarkers.size() > 0) {
						for (int i = 0; i < mMarkers.size(); i++) {
							Marker m = mMarkers.get(i);
							if (m != null && markId.equals(m.getMarkerID())) {
								mLockedPageIndex = m.getPageIndex();
								break;
							}
						}

					}

				}

			}
		}
	}

	public int getLockedPageIndex() {
		return mLockedPageIndex;
	}

	/**
	 * DIY books take their pages from the marker config. A DIY book that is not the user's own
	 * becomes a normal book with synthetic markers whose IDs are gallery positions. Other books
	 * keep files that match a marker path, recycling "markerTemp" files and unmatched ones.
	 */
	private void addPhotos(File[] files) {

		if (mPhotos == null) {
			mPhotos = new ArrayList<CustomBitmap>();
		}
		if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
			mIsDiyBook = true;
			mPageMarkers.addAll(JSONBuild.getInstance().getDIYMarkers(mBookPath + MXRConstant.MARKER_CONFIG_PATH));
			if (!DIYUtils.isMyDiyBook(this, mBook)) {
				mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
				mMarkers = new ArrayList<>();
				for (int i = 0; i < mPageMarkers.size(); i++) {
					mPhotos.add(new CustomBitmap(i, String.valueOf(mPageMarkers.get(i).getNum()),
							ARUtil.getInstance().createMarkerImage(mPageMarkers.get(i).getURL(getGUID()))));
					Marker m = new Marker();
					m.setMarkerId(String.valueOf(i));
					m.setPath(mPageMarkers.get(i).getURL(getGUID()));
					Page page = new Page();
					page.setMarkerID(String.valueOf(i));
					page.setPageIndex(mPageMarkers.get(i).getNum());
					m.setPage(page);
					mMarkers.add(m);
				}
			} else {
				for (int i = 0; i < mPageMarkers.size(); i++) {
					mPhotos.add(new CustomBitmap(i, String.valueOf(mPageMarkers.get(i).getNum()),
							ARUtil.getInstance().createMarkerImage(mPageMarkers.get(i).getURL(getGUID()))));
				}
			}

		} else {
			for (File file : files) {
				if (file != null) {
					Bitmap b = ARUtil.getInstance().createMarkerImage(file.getAbsolutePath());
					if (b != null) {
						String[] strs = file.getName().split("\\.");
						if (strs != null && strs.length > 0) {
							if (strs[0].startsWith("markerTemp")) {
								b.recycle();
							} else {
								if (getMarkerIndexByName(file.getAbsolutePath()) == -1) {
									b.recycle();
								} else {
									// The one-argument lookup already ruled out -1, so this finds
									// the same position; null means the marker path is left
									// unchanged.
									int index = this.getMarkerIndexByName(file.getAbsolutePath(), null);
									int pageIndex = getMarkerPageIndexByMarkerIndex(index);
									if (pageIndex == -1) {
										pageIndex = 1;
									}
									mPhotos.add(new CustomBitmap(index, String.valueOf(pageIndex), b));
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns only the "color_" files, or null when there are none so the caller falls back to all
	 * images.
	 */
	private File[] filterFile(File[] files) {
		if (files != null && files.length > 0) {
			List<File> fileList = new ArrayList<File>();
			for (File file : files) {
				if (file.getName().startsWith("color_")) {
					fileList.add(file);
				}
			}
			if (fileList.size() > 0) {
				File[] fileArray = new File[fileList.size()];
				for (int i = 0; i < fileList.size(); i++) {
					fileArray[i] = fileList.get(i);
				}
				return fileArray;
			}
		}
		return null;
	}

	/**
	 * Returns the marker's list position and, when newName is given, repoints that marker to it.
	 * No match returns 0, unlike the one-argument form, so an unmatched color file is filed under
	 * the first marker.
	 */
	private int getMarkerIndexByName(String name, String newName) {
		if (mMarkers == null || TextUtils.isEmpty(name)) {
			return 0;
		}
		if (mMarkers.size() > 0) {
			int i = 0;
			for (Marker marker : mMarkers) {
				if (marker != null) {
					if (name.equals(marker.getPath())) {
						if (!TextUtils.isEmpty(newName)) {
							marker.setPath(newName);
						}
						return i;
					}
				}
				i++;
			}
		}
		return 0;

	}

	/**
	 * Position of the marker whose path equals name, or -1.
	 */
	private int getMarkerIndexByName(String name) {
		if (mMarkers == null || TextUtils.isEmpty(name)) {
			return -1;
		}
		if (mMarkers.size() > 0) {
			int i = 0;
			for (Marker marker : mMarkers) {
				if (marker != null) {
					if (name.equals(marker.getPath())) {
						return i;
					}
				}
				i++;
			}
		}
		return -1;

	}

	/**
	 * judge is the photo you scan support
	 */
	private boolean isPicSupport(String extension) {
		if (!TextUtils.isEmpty(extension)) {
			if (EXTENSION_SUFFIX != null && EXTENSION_SUFFIX.length > 0) {
				for (String str : EXTENSION_SUFFIX) {
					if (!TextUtils.isEmpty(str) && extension.toLowerCase(Locale.US).equals(str)) {
						return true;
					}

				}
			}

		}
		return false;
	}



	/**
	 * DIY books read the page number from mPageMarkers, others from the marker's page; -1 when the
	 * index or page is missing.
	 */
	public int getMarkerPageIndexByMarkerIndex(int markerIndex) {
		int pageIndex = -1;
		if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
			if (markerIndex < mPageMarkers.size() && markerIndex >= 0) {
				pageIndex = mPageMarkers.get(markerIndex).getNum();
			}
		} else {
			Marker marker = getMarkerByIndex(markerIndex);
			if (marker != null) {
				Page page = marker.getPage();
				if (page != null) {
					pageIndex = page.getPageIndex();
				}
			}
		}
		return pageIndex;
	}

	public String getPanoramaPath() {
		return panoramaPath;
	}

	/**
	 * Prefixes the book GUID: GUID "G" and "pano/a.jpg" are stored as "G,pano/a.jpg".
	 */
	public void setPanoramaPath(String panoramaPath) {
		this.panoramaPath = mBook.getGUID() + "," + panoramaPath;
	}

	@Override
	protected void onStart() {

		// resume the mclCamera if needed
		if (mIsStop && ((MainApplication) getApplication()).getIsUnityInit()) {
			mclCamera.getInstance(getApplicationContext()).Start();
		}
		mIsStop = false;

		if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
			if (isOrientation()) {
				mRootView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isLandscape() != mIsOrientation) {
							if (mIsOrientation) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							} else {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}
						}
					}
				}, 100);
			}
		}
		super.onStart();
	}

	public MXRConstant.IMAGE_ANIM_TYPE getImageAnimType() {
		return mImageAnimType;
	}

	/**
	 * Safe to call from the loader thread, since the handler was created on the main thread and
	 * delivers there.
	 */
	public void sendMessage(int message) {
		Message msg = new Message();
		msg.what = message;
		mHandler.sendMessage(msg);
	}

	/**
	 * Slides the video panel in over the backdrop unless it is already visible.
	 */
	public void showAddVideoAnim() {
		if (mParentVideoView.getVisibility() != View.VISIBLE) {
			mParentVideoView.setVisibility(View.VISIBLE);
			mScreenBlack.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
			mParentVideoView.startAnimation(anim);
		}
	}

	/**
	 * Hides the panel and backdrop without animation.
	 */
	private void hideAddVideoAnim() {
		if (mParentVideoView.getVisibility() != View.GONE) {
			mParentVideoView.clearAnimation();
			mParentVideoView.setVisibility(View.GONE);
			mScreenBlack.setVisibility(View.GONE);
		}
	}

	/**
	 * The type is stored even when the panel is already open, because it decides where the picture
	 * is saved. ADD_DIY relabels the buttons for adding or retaking a page.
	 */
	public void showAddImageAnim(MXRConstant.IMAGE_ANIM_TYPE type) {
		mImageAnimType = type;
		if (mParentImageView.getVisibility() != View.VISIBLE) {
			mParentImageView.setVisibility(View.VISIBLE);
			mScreenBlack.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
			mParentImageView.startAnimation(anim);
		}
		if (type == MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY) {
			mImageLocalView.setText(getResources().getString(R.string.add_picture));
			mImageActualView.setText(getResources().getString(R.string.take_a_new_picture));
		}
	}

	private void hideAddImageAnim() {
		if (mParentImageView.getVisibility() != View.GONE) {
			mParentImageView.clearAnimation();
			mParentImageView.setVisibility(View.GONE);
			mScreenBlack.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds or syncs the popup items, picks the background for the current orientation and shows
	 * it under the anchor.
	 */
	private void operaPopupViewAnim(View anchor) {
		initOperaPopup();

		mOperaPopup.switchBackground(isLandscape());
		mOperaPopup.show(anchor);
	}

	/**
	 * The first call creates the popup with the share item and maybe the switch item. Later calls
	 * remove the switch item when no model is shown and add it back when one is.
	 */
	private void initOperaPopup() {
		if (mOperaPopup == null) {
			mOperaPopup = new OperaPopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			OperaItem share = new OperaItem(getResources().getString(R.string.share_picture), R.drawable.icon_share);
			mOperaPopup.addAction(share);

			addSwitchAction();
			mOperaPopup.setItemOnClickListener(this);
		} else {
			if (!mHasModel) {
				mOperaPopup.removeAction(R.drawable.icon_direction_switch);
			} else {
				addSwitchAction();
			}
		}
	}

	/**
	 * Checks the current book's GUID against four fixed GUIDs.
	 */
	public void markSpecialBook(Book book) {
		if ("EC58AA3A1ABB412DA05A80519EC092C6".equals(mBook.getGUID()) || "FA25155654FA4EEA9C10659270D20E1F".equals(mBook.getGUID()) || "D2E85DE63FBD48239A099E9FBEBDCACE".equals(mBook.getGUID()) || "0B4273A263984ED8B3728DF9093E6D13".equals(mBook.getGUID())){
			isSpcBook = true;
	}
		
	}


	/**
	 * Shows the scan-count popup and remembers that it was shown.
	 */
	public void operaCustomShareAnim(View anchor) {
		initCustomSharePopup();
		mSharePopup.show(anchor);
		hasShowShareText = true;
	}

	public void initCustomSharePopup() {
		if (mSharePopup == null) {
			mSharePopup = new OperaTextPopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mSharePopup.setText(getResources().getString(R.string.custom_book_share_text, mCustomBookScanList));
		}


	}

	/**
	 * The direction switch is offered only online with a model shown, and only for rocket cards,
	 * hand-draw books or press ID "1"; it is never added twice.
	 */
	private void addSwitchAction() {
		if (mReadType != MXRConstant.READ_TYPE.OFFLINE) {
			if (mOnLineReadFragment != null && mHasModel) {
				if (mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment
						|| mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment || "1".equals(mBook.getPressID())) {
					if (mOperaPopup != null) {
						if (!mOperaPopup.isActionExist(R.drawable.icon_direction_switch)) {
							OperaItem switchDirection = new OperaItem(
									getResources().getString(R.string.direction_switch),
									R.drawable.icon_direction_switch);
							mOperaPopup.addAction(switchDirection);
							mOperaPopup.notifyData();
						}
					}
				}
			}
		}
	}

	/**
	 * Removes the ground toggle item and resets its state so it reads "close ground" when added
	 * again.
	 */
	public void removeActionCloseGround() {
		if (mOperaPopup != null) {
			boolean isExist = mOperaPopup.isActionExist(R.drawable.icon_close_ground);
			if (isExist) {
				mOperaPopup.removeAction(R.drawable.icon_close_ground);
				mOperaPopup.notifyData();
				mClickedOperaItem = true;
			}
		}
	}

	/**
	 * Records the last opened hotspot for normal books outside continuous reading, then clears the
	 * action ID so it is counted once.
	 */
	public void saveHotPointAndReadPercent() {
		if (!TextUtils.isEmpty(mActionID)) {
			if (isNormalBook()) {
				if (!isContinueReading()) {
					changeReadPercent(mActionID, true);
				}
			}
			mActionID = null;
		}
	}

	/**
	 * Folder for the marker's user content: book path, separator, marker ID, separator.
	 */
	public String getMarkerPathByIndex(int index) {
		Marker maker = getMarkerByIndex(index);
		if (maker != null) {
			return mBookPath + File.separator + maker.getMarkerID() + File.separator;
		}
		return null;
	}

	/**
	 * Uses the offline gallery's current image, so the offline fragment must exist.
	 */
	public String getMarkerPathByIndex() {
		return getMarkerPathByIndex(mOffLineReadFragment.getCurrentImageIndex());
	}

	public String getMarkerIDByIndex(int index) {
		Marker maker = getMarkerByIndex(index);
		if (maker != null) {
			return maker.getMarkerID();
		}
		return null;
	}


	/**
	 * Bumps the read count of the last default hotspot through the offline fragment and shows the
	 * count badge; zone buttons are skipped.
	 */
	public void addReadTime() {
		if (mCurrentUgcView != null) {
			TextView tvReadTime = (TextView) mCurrentUgcView.getTag(R.id.tag_readtime);
			Button3D button3D = (Button3D) mCurrentUgcView.getTag();
			if (!(button3D instanceof Button3DZone)) {
				int readTime = mOffLineReadFragment.addReadTime(button3D.getID());
				if (tvReadTime.getVisibility() == View.GONE) {
					tvReadTime.setVisibility(View.VISIBLE);
				}
				tvReadTime.setText(String.valueOf(readTime));
			}

		}
	}

    /**
     * handles the results of the started activities
     *
     * @param requestCode request code. 1:choose picture. 2:book activation. 3:crop photo
     * @param resultCode  result code. -1:succeed.
     * @param data        result data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success with an open image panel, the content folder of the current page is
        // recomputed and created before any picture is copied into it.
        if (resultCode == RESULT_OK) {
            if (mOffLineReadFragment != null && mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE){
                mResourceParentPath = getMarkerPathByIndex(mOffLineReadFragment.getCurrentImageIndex());
            }
            if (!TextUtils.isEmpty(mResourceParentPath)){
                File markerFile = new File(mResourceParentPath);
                if (!markerFile.exists()) {
                    markerFile.mkdirs();
                }
            }

            switch (requestCode) {
                case 1:
                    Uri uri = data.getData();
                    responseFromLocalPicture(uri);
                    break;
                case 2:
                    // Activation result: hand-draw books become active; other books show the
                    // success dialog, award coins and tell Unity the lock is gone. Both fragments
                    // then move to their active page.
                    if (DBActivationManager.getInstance().isBookActivated(BaseARActivity.this, mBook.getGUID())) {
                        if(isHandDrawBook()) {
                            mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK;
                        }else{
                            int coinNum = MethodUtil.getInstance().getRewardCoinNum(this);
                            showActivationSucceedDialog(MethodUtil.getInstance().getUnlockName(this),coinNum);
                            new GatherGoldDialog(this,getString(R.string.acquire_coins,coinNum));
                            ARUtil.getInstance().addCoinToUser(this,coinNum);
                              MsgActiveSucceed();
                        }
                        if (mOffLineReadFragment != null) {
                            mOffLineReadFragment.setImageIndex4Active();
                        }
                        if (mOnLineReadFragment != null) {
                            mOnLineReadFragment.setImageIndex4Active();
                        }
                    } else {
                        if (mOffLineReadFragment != null) {
                            mOffLineReadFragment.setImageIndex4Inactive();
                        }
                        if (mOnLineReadFragment != null) {
                            mOnLineReadFragment.setImageIndex4Inactive();
                        }
                    }
                    MsgEnableTrackWhenGame();
                    break;
                case 3:
                    if (data != null) {
                        // The crop result is a bitmap in the "data" extra, applied on card
                        // screens.
                        Bitmap bitmap = data.getParcelableExtra("data");
                        if (bitmap != null && this instanceof FlashCardsActivity) {
                            ((FlashCardsActivity) this).changeContentView(bitmap);// Replace image
                        }
                    }
                    break;
            }
        } else if (requestCode == 2) {
            if (mOffLineReadFragment != null) {
                mOffLineReadFragment.setImageIndex4Inactive();
            }
            if (mOnLineReadFragment != null) {
                mOnLineReadFragment.setImageIndex4Inactive();
            }
            MsgEnableTrackWhenGame();

            if (mBookType == MXRConstant.BOOK_TYPE.CARD_DABAIKE){
                MsgBaiKeBookEnableTrack();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * choose picture from local, set a new picture
     *
     * @param uri picture path
     */
    private void responseFromLocalPicture(Uri uri) {
        if (uri == null)
            return;

        //get the picture absolute path
        String imagePath = ARUtil.getInstance().getRealPathFromURI(this, uri);
        if (TextUtils.isEmpty(imagePath)) {
            showToastDialog(getString(R.string.resource_path_not_found));//Picture resources don't exist
        } else {
            //check that the picture is jpg, png or jpeg
            if (imagePath.endsWith("jpg") || imagePath.endsWith("png") || imagePath.endsWith("jpeg")) {
                String iconName = System.currentTimeMillis() + (imagePath.endsWith("jpg") ? ".jpg" : ".png");
                String destIconPath = null;
                // The destination depends on the panel: DIY pages go to the markers folder, added
                // images to the current page's folder, marker changes to the custom marker folder.
                if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY) {
                    destIconPath = getBookPath() + MXRConstant.MARKERS_NAME + File.separator + iconName;
                } else if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE) {
                    destIconPath = mResourceParentPath + iconName;
                }else {
                    destIconPath = ARUtil.getInstance().getCustomMarkerJsonPath(mBookPath) + iconName;
                }
                try {
                    FileOperator.copyFile(imagePath, destIconPath);
                    switch (mImageAnimType) {
                        // A new marker image goes to the system crop screen; if that cannot start,
                        // it is clipped to 256x256 in place.
                        case CHANGE_MARKER:
                            if (mOffLineReadFragment != null) {
                                mOffLineReadFragment.setChangeMarkerURL(destIconPath);
                            }
                            if (!ARUtil.getInstance().startPhotoZoom(this, Uri.fromFile(new File(destIconPath)))) {
                                clipImage(destIconPath);
                            }
                            break;
                        case ADD_DIY:
                            String jsonPath = getBookPath() + MXRConstant.MARKER_CONFIG_PATH;

                            if (mOffLineReadFragment instanceof DIYBookOffLineReadFragment) {
                                // Replacing a DIY page clips the image to the marker size and
                                // rewrites the page entry.
                                if (!((DIYBookOffLineReadFragment) mOffLineReadFragment).isAddPage()) {//replace page
                                    clipImageBySize(destIconPath);
                                    ((DIYBookOffLineReadFragment) mOffLineReadFragment).replacePage(jsonPath, destIconPath, false);
                                } else {//add page
                                    // Adding a page inserts it after the current one, uses the
                                    // highest index in the JSON as its page number, and shows it
                                    // in the gallery.
                                    JSONBuild.getInstance().addDIYMarkers(jsonPath, destIconPath, mOffLineReadFragment.getCurrentImageIndex() + 1);
                                    int guid = JSONBuild.getInstance().getDIYBookMaxIndex(jsonPath);
                                    clipImageBySize(destIconPath);
                                    CustomBitmap marker = new CustomBitmap(mOffLineReadFragment.getCurrentImageIndex() + 1, String.valueOf(guid), ARUtil.getInstance().createMarkerImage(destIconPath));
                                    mPhotos.add(marker);
                                    setPageMarkers();
                                    ((DIYBookOffLineReadFragment) mOffLineReadFragment).addMarker(marker);
                                }
                            }
                            break;
                    }

                } catch (Exception e) {
                    Log.e("DreamBook", "onActivityResult Exception3 error.");
                }
            } else {
                showToastDialog(getResources().getString(R.string.choose_picture));//non image type
            }
        }
    }

    /**
     * clip image and show in the layout
     *
     * @param imagePath image path
     */
    public void clipImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath) || !FileOperator.isFileExist(imagePath)) {
            return;
        }
        Bitmap sourceBitmap = ARUtil.getInstance().createChangedImage(imagePath);
        if (sourceBitmap != null) {
            int orientation = ARUtil.getInstance().getImageOrientation(imagePath);
            Bitmap clippedBitmap = ARUtil.getInstance().clipImage(256, 256, sourceBitmap, orientation);
            ARUtil.getInstance().savePicture(imagePath, clippedBitmap, 100);
            if (clippedBitmap != null) {
                clippedBitmap.recycle();
            }
        }
        changeContentView(imagePath);
    }

    /**
     * Crops an image to the marker size in place. DIY books take the size from their first page;
     * other books use the size parsed from config.xml, and without one the image is left
     * untouched.
     */
    public void clipImageBySize(String imagePath) {
        if(TextUtils.isEmpty(imagePath) || !FileOperator.isFileExist(imagePath)){
            return;
        }
        Bitmap sourceBitmap = ARUtil.getInstance().createChangedImage(imagePath);

        if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK){
            if(mPageMarkers != null && mPageMarkers.size() > 0) {
                String markerPath = mPageMarkers.get(0).getURL(getGUID());
                if (!TextUtils.isEmpty(markerPath)) {
                    mMarkerSize = ARUtil.getInstance().getMarkerSizeByPath(markerPath);
                }
            }
        }

        if (sourceBitmap != null) {
            if (mMarkerSize != null) {
                int orientation = ARUtil.getInstance().getImageOrientation(imagePath);
                Bitmap clippedBitmap = ARUtil.getInstance().clipImage(mMarkerSize.getWidth(), mMarkerSize.getHeight(), sourceBitmap, orientation);
                ARUtil.getInstance().savePicture(imagePath, clippedBitmap, 100);
                if (clippedBitmap != null) {
                    clippedBitmap.recycle();
                }
            }
        }
    }

    public MXRConstant.BOOK_TYPE getBookType() {
        return mBookType;
    }

    /**
     * add custom button
     *
     * @param guid      customButton guid
     * @param trackCode trackCode
     */
    public void addCustomButton(String guid, int trackCode) {
        // Forwards to the offline fragment, if one exists.
        if (mOffLineReadFragment != null) {
            mOffLineReadFragment.addCustomButton(guid, trackCode);
        }
    }

    /**
     * Sets the star state.
     */
    public void setStarState() {
        // Any failure reading the coin count is ignored and the stars stay as they were.
        try {
            int coins = ARUtil.getInstance().getHotPoint(this);
            if (mOffLineReadFragment != null) {
                mOffLineReadFragment.setStarState(coins);
            }
        } catch (Exception e) {

        }
    }

    public boolean isDiyBook() {
        return mIsDiyBook;
    }

    /**
     * get current card guid
     *
     * @return return card guid
     */
    public String getGUID() {
        return mBook != null ? mBook.getGUID() : null;
    }

    /**
     * get current card qa_id
     *
     * @return current card qa_id
     */
    public int getQaId() {
        return mBook != null ? mBook.getQaId() : 0;
    }

    /**
     * get current card path
     *
     * @return return current card path
     */
    public String getBookPath() {
        return mBookPath;
    }

    /**
     * get all marks of current card
     *
     * @return all markers
     */
    public ArrayList<Marker> getMarkers() {
        return mMarkers;
    }

    /**
     * get current card name
     *
     * @return return current card name
     */
    public String getBookName() {
        return mBook != null ? mBook.getBookName() : null;
    }

    /**
     * get current card guid
     *
     * @return current card guid
     */
    public String getBookGuid() {
        return mBook != null ? mBook.getGUID() : null;
    }

    /**
     * get current card object
     *
     * @return return current card object
     */
    public Book getBook() {
        return mBook;
    }

    /**
     * get current 3d model guid
     *
     * @return current 3d model guid
     */
    public String getCurrentModelID() {
        // Empty string instead of null when no action is active.
        return mActionID == null ? "" : mActionID;
    }

    /**
     * set card name
     *
     * @param cardname card name
     */
    public void setBookName(String cardname) {
        if (!TextUtils.isEmpty(cardname)) {
            mBook.setBookName(cardname);
        }
    }

    /**
     * set author
     *
     * @param author author
     */
    public void setAuthorName(String author) {
        if (!TextUtils.isEmpty(author)) {
            mBook.setBookAuthor(author);
        }
    }

    /**
     * Shows the help dialog.
     *
     * @param helpType the help type
     */
    @SuppressLint("InflateParams")
    public void showHelpDialog(MXRConstant.HELP_TYPE helpType) {

        dismissCurrentDialog();
        if (mCurrentDialog == null) {
            mCurrentDialog = new ARDialog(BaseARActivity.this);
            View view = null;
            switch (helpType) {
                case HELP_01:
                    view = LayoutInflater.from(BaseARActivity.this).inflate(R.layout.ugc_help1, null);
                    view.findViewById(R.id.fl_ugc_help1).setOnClickListener(this);
                    break;
                case HELP_02:
                    view = LayoutInflater.from(BaseARActivity.this).inflate(R.layout.ugc_help2, null);
                    view.findViewById(R.id.fl_ugc_help2).setOnClickListener(this);
                    break;
                case HELP_03:
                    view = LayoutInflater.from(BaseARActivity.this).inflate(R.layout.ugc_help3, null);
                    view.findViewById(R.id.fl_ugc_help3).setOnClickListener(this);
                    break;
                case HELP_05:
                    view = LayoutInflater.from(BaseARActivity.this).inflate(R.layout.ugc_help5, null);
                    view.findViewById(R.id.fl_ugc_help5).setOnClickListener(this);
                    break;
                case HELP_07:
                    view = LayoutInflater.from(BaseARActivity.this).inflate(R.layout.ugc_help7, null);
                    view.findViewById(R.id.fl_ugc_help7).setOnClickListener(this);
                    initUgcView(view);
                    break;
                case HELP_08:
                    view = LayoutInflater.from(BaseARActivity.this).inflate(R.layout.ugc_help8, null);
                    view.findViewById(R.id.fl_ugc_help8).setOnClickListener(this);
                    break;
            }
            mCurrentDialog.setContentView(view);
        } else {
            if (mCurrentDialog.isShowing()) {
                return;
            }
        }
        mCurrentDialog.setCancelable(true);
        mCurrentDialog.setCanceledOnTouchOutside(true);
        mCurrentDialog.show();
    }

    /**
     * mShowUgcHelp, set by intentTagToActivity, chooses which hint image shows: 1 the second
     * continue-read image, 2 the first, 3 read-through.
     */
    private void initUgcView(View view) {
        mContinueReadImageView = (ImageView)view.findViewById(R.id.iv_ugc_read_continue);
        mContinueReadImageView1 = (ImageView)view.findViewById(R.id.iv_ugc_read_continue1);
        mReadThroughImageView = (ImageView)view.findViewById(R.id.iv_ugc_read_through);
        if (mShowUgcHelp == 1) {
            mContinueReadImageView1.setVisibility(View.VISIBLE);
        }else if (mShowUgcHelp == 2){
            mContinueReadImageView.setVisibility(View.VISIBLE);
        }else if (mShowUgcHelp == 3){
            mReadThroughImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * show toast dialog
     *
     * @param message information displayed on the toast
     */
    public void showToastDialog(String message) {
        if (!TextUtils.isEmpty(message)) {
            dismissCurrentDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, message);
        }
    }

    /**
     * show toast dialog
     *
     * @param message displayed on the toast
     * @param delay   dismiss delay
     */
    public void showToastDialog(String message, long delay) {
        if (!TextUtils.isEmpty(message)) {
            dismissCurrentDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, message, delay);
        }
    }

    /**
     * show book not enough memory dialog
     */
    private void showBookNotEnoughMemDialog() {
        dismissCurrentDialog();
        final AtomicBoolean flag = new AtomicBoolean();
        final MaterialDialog dialog = MaterialDialogUtil.getBookNotEnoughMemDialog(BaseARActivity.this, flag);
        dialog.getBuilder().onPositive(new MemoryNotEnoughCallback.SubMemoryNotEnoughCallback(BaseARActivity.this, flag) {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                super.onClick(dialog, which);
                goOnlineFragment();
            }
        });
        dialog.show();
    }

    /**
     * keep the current view index within the multi view count
     */
    private void addMultiViewIndex() {
        if (mMultiViewCount > 0) {
            mCurrentViewIndex %= mMultiViewCount;
        }
    }

    public void setAudioType(MXRConstant.AUDIO_TYPE type) {
        mAudioType = type;
    }

    /**
     * Stops the playing audio only when its source matches the click: true stops custom audio,
     * false stops default audio.
     */
    public void responseClick(boolean flag) {
        if (mIsPlayingAudio) {
            if (flag) {
                if (mAudioType == MXRConstant.AUDIO_TYPE.CUSTOM) {
                    resetState();
                }
            } else {
                if (mAudioType == MXRConstant.AUDIO_TYPE.DEFAULT) {
                    resetState();
                }
            }
        }
    }

    /**
     * online mode, unity playback pause
     */
    public void pauseUnity() {
        if (mReadType == MXRConstant.READ_TYPE.ONLINE && mOnLineReadFragment != null && mOnLineReadFragment.getUnityPlayer() != null) {
            mOnLineReadFragment.getUnityPlayer().pause();
        }
    }

    /**
     * unity play resume
     */
    public void resumeUnity() {
        if (mReadType == MXRConstant.READ_TYPE.ONLINE && mOnLineReadFragment != null && mOnLineReadFragment.getUnityPlayer() != null) {
            mOnLineReadFragment.getUnityPlayer().resume();
        }
    }

    /**
     * Auto focus
     *
     * @param enable turn on auto focus
     */

    public void enableCameraAutoFocus(boolean enable) {
        if (enable) {
            mAutoFocusCameraTask = new AutoFocusCameraTask();
            mAutoFocusCameraTask.execute();
        } else if (mAutoFocusCameraTask != null && mAutoFocusCameraTask.isAutoFocus()) {
            mAutoFocusCameraTask.stopAutoFocus();
        }
    }

    public void setScaleFactor(float scaleFactor) {
        mScaleFactor = scaleFactor;
    }

    /**
     * click card's 3d model
     *
     * @param button3D 3D model
     */
    public void clickCustomButton3D(Button3D button3D, View view) {
        if (button3D == null || view == null)
            return;
        if (button3D.getAnimationTypes() != 0) { //buttons with animation do not respond
            return;
        }

        statisticsType = 0;

        switch (button3D.getActionType()) {
            case DE_ACTION_2D_IMAGE:// image
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), statisticsType, 4);
                showImage(button3D.getUrl());
                break;
            case DE_ACTION_2D_VIDEO:// video
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), statisticsType, 3);
                showVideo(button3D.getUrl());
                break;
            case DE_ACTION_AUDIO:// audio
                // The previous audio view goes back to its idle custom icon before this view
                // becomes the current one.
                if (mCurrentAudioView != null) {
                    ARUtil.getInstance().stopAnimDrawable(mCurrentAudioView);
                    mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
                }
                setCurrentAudioView((ImageView) view);
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), statisticsType, 2);
                if (button3D.isDiyDefault() && !DIYUtils.isMyDiyBook(this,mBook)) {//DIY audio
                    setAudioType(MXRConstant.AUDIO_TYPE.DIY_DEFAULT);
                } else {
                    setAudioType(MXRConstant.AUDIO_TYPE.CUSTOM);
                }
                playAudio(button3D.getUrl(), button3D.getID());
                break;
            case DE_ACTION_WEBSITE:// website
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), statisticsType, 5);
                showWebsite(button3D.getUrl());
                break;
            case DE_ACTION_FACE_RECORD:// face record
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), statisticsType, 6);
                playFaceRecordVideo(view, button3D.getUrl());
                break;
            case DE_ACTION_COMMENT:// comment
                mOffLineReadFragment.showCommentContentView(view, button3D.getUrl());
                break;
            default:

                break;
        }
    }


	/**
	 * Handles a default hotspot: cancels other running events, then either opens a model or game
	 * offline or fires the touch event. Zone buttons use the zone event prefix, so their event
	 * names differ from plain buttons with the same ID.
	 */
	public void clickDefaultButton3D(Button3D button, View iv) {

		// 假如当前动画已经显示，就不能重复点击了
		if (button.getAnimationTypes() != 0) {
			return;
		}

		// A custom audio's animation is stopped when a default button is pressed while an audio
		// object is set.
		if (mCurrentAudio != null) {
			if (MXRConstant.AUDIO_TYPE.CUSTOM == mAudioType) {
				// 停止自定义音频的动画
				ARUtil.getInstance().stopAnimDrawable(mCurrentAudioView);
				mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
			}
		}

		if (button != null && iv != null) {
			statisticsType = 2;
			//发送热区点击事件统计
			if (button.getButtonType() == Button3D.BUTTON_TYPE_XIAO_MENG) {
				statisticsHotPointClick("xmkh30f-" + switchTypeByTypeId(button.getType()));
			}

			String name;
			if (button instanceof Button3DZone) {
				// 区分热区按钮和普通按钮的事件名
				name = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_ZONE_BUTTON + "+" + button.getID();
			} else {
				name = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON + "+" + button.getID();
			}

			// 取消当前仍在执行的事件
			ArrayList<String> events = popEvents(name);
			if (events != null && events.size() > 0) {
				for (String eventName : events) {
					noResponseEvent(eventName);
				}
			}
			this.mCurrentUgcView = iv;

			// Offline, a model or game action leaves the event unfired and opens the model
			// instead, possibly after the one-time smooth-mode notice.
			if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
				canShakeActionInvoke = true;
				//检测是否存在模型和游戏action
				BaseAction action = ARUtil.getInstance().hasModel3DAction(mEvents, button);
				if (action != null) {
					if (getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).getBoolean("first_smooth_mode_dialog", false)) {
						//平滑模式的提示已显示过，直接进入3d界面
						handleBaseAction(action);
					} else {
						boolean isSmoothModeSet = PreferenceKit.getBoolean(this, "is_smooth_mode_set", false);
						boolean isSmoothMode = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).getBoolean("is_smooth_mode", false);
						if (!isSmoothModeSet && isSmoothMode) {
							showSmoothDialog(action);
						} else {
							handleBaseAction(action);
						}
					}
					return;
				} else {
					// 没有其他动作时播放默认答案音频
					if (ARUtil.getInstance().hasAction(mEvents, button.getID()) == false) {
						playAnswerAudio(button, iv);
					}
				}
			}
			// If the button has an audio action it becomes the current audio view, so the player
			// animates it.
			BaseAction baseAction = ARUtil.getInstance().hasAudioAction(mEvents, button);
			if (baseAction != null) {
				setCurrentAudioView((ImageView) iv);
				setAudioType(MXRConstant.AUDIO_TYPE.DEFAULT);
			} else {
				setAudioType(MXRConstant.AUDIO_TYPE.UN_KNOW);
			}

			responseEvent(name, mEvents);
		}
	}

	/**
	 * 修改模式后的弹窗
	 */
	public void showSmoothDialog(final BaseAction action) {
		getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).edit().putBoolean("first_smooth_mode_dialog", true).commit();
		dismissCurrentDialog();
		mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
		((MaterialDialog) mCurrentDialog)
				.getBuilder()
				.cancelable(false)
				.content(getResources().getString(R.string.smooth_mode_remind))
				.positiveText(getResources().getString(R.string.dialog_button_ok)).cancelable(false)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						//加载3D模型
						handleBaseAction(action);
						dialog.dismiss();
					}
				}).show();
	}
	/**
	 * 修改模式后的弹窗
	 */
	public void showSmoothDialog() {
		getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).edit().putBoolean("first_smooth_mode_dialog", true).commit();
		dismissCurrentDialog();
		mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
		((MaterialDialog) mCurrentDialog)
				.getBuilder()
				.cancelable(false)
				.content(getResources().getString(R.string.smooth_mode_remind))
				.positiveText(getResources().getString(R.string.dialog_button_ok)).cancelable(false)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
						goOnlineFragment();
					}
				}).show();
	}
	/**
	 * 提示需要开启相机的弹窗
	 */
	public void showCameraDialog() {
		dismissCurrentDialog();
		mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
		((MaterialDialog) mCurrentDialog)
				.getBuilder()
				.cancelable(false)
				.content(getResources().getString(R.string.camera_open_remind))
				.positiveText(getResources().getString(R.string.dialog_button_ok)).cancelable(false)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				}).show();
	}
	/**
	 * Resolves a model or game action into mModelType, mModelPath and modelType: "" for plain
	 * models and games, "0" or "1" for common models by exhibition style, "1" for cml Model3D, "2"
	 * for custom models. A common model path is cut after its ID, others from the book GUID on.
	 */
	public void handleBaseAction(BaseAction baseAction){
		if (baseAction != null) {
			String id = "";
			// 统计模型点击事件
			statisticsHotPointClick("model");
			if (baseAction instanceof Game) {
				Game game = (Game) baseAction;
				id = game.getGameID();
				mModelType = MXRConstant.MODEL_TYPE.GAME;
				mLinkedResources = game.getLinkedResources();
				mShowStyle = game.getShowStyle();
			} else {
				id = ((BaseModel) baseAction).getModelID();
				mModelType = MXRConstant.MODEL_TYPE.MODEL;
			}
			if (!TextUtils.isEmpty(id) && mResources != null) {
				mActionID = baseAction.getID();
				String path = mResources.get(id);
				if (!TextUtils.isEmpty(path)) {
					//进入4D打开模式
					mReturnType = MXRConstant.RETURN_TYPE.OFFLINE_4D_CLICK;
					boolean isRealModelCML = false;
					if (!(baseAction instanceof Model3D) && !(baseAction instanceof Game)) {
						if (baseAction instanceof CommonModel3D) {
							//区别IP或主题模型
							isCommonModelType = true;
							mCommonModelPath = mResources.get("common_label_" + id);
							// For ".../G/x/M7/model.bundle" and ID "M7" the path becomes
							// ".../G/x/M7".
							int modelPathindex = path.indexOf(id);
							if (modelPathindex >= 0) {
								//模型id对应的路径
								mModelPath = path.substring(0, modelPathindex) + id;
							}
							CommonModel3D commonModel = (CommonModel3D) baseAction;
							mCaption = commonModel.getCaption();
							if ("1".equals(commonModel.getExhibitionStyle())){
								modelType = "1";
							}else{
								modelType = "0";
							}
							// Common-store models ignore the mapped path and use COMMON_PATH plus
							// the store path plus "_2".
							if (commonModel.getResStoreType() == 2)
								mModelPath = MXRConstant.COMMON_PATH + commonModel.getResStorePath() + "_2";
						}else if(baseAction instanceof CustomModel3D){
							//自定义模型
							isCommonModelType = false;
							modelType = "2";
							mCaption = "";
							int modelPathindex = path.indexOf(mBook.getGUID());
							if (modelPathindex >= 0) {
								mModelPath = path.substring(modelPathindex);
							}
							CustomModel3D commonModel = (CustomModel3D) baseAction;
							if (commonModel.getResStoreType() == 2) {
								if ("2".equals(commonModel.getCustomModelIsChange())) {
									// Changed custom models read resources from the "_5" edit
									// folder next to the mapped file; others read them from the
									// common "_4" folder.
									mResourcePath = path.substring(0, path.lastIndexOf("/"))
											+ File.separator + baseAction.getResStorePath() + "_5" + MXRConstant.RESOURCES_EDIT;
									mModelPath = MXRConstant.COMMON_PATH + baseAction.getResStorePath() + "_4" + MXRConstant.RESOURCES_EDIT;
								} else {
									mResourcePath = MXRConstant.COMMON_PATH + baseAction.getResStorePath() + "_4" + MXRConstant.RESOURCES_EDIT;
									mModelPath = MXRConstant.COMMON_PATH + baseAction.getResStorePath() + "_4" + MXRConstant.RESOURCES_EDIT;
								}
								new File(path).exists();
							}
						}
					} else {
						//3D模型和游戏的处理
						isCommonModelType = false;
						modelType = "";
						mCaption = "";
						if (baseAction instanceof Model3D) {
							mCameraBackground = ((Model3D) baseAction).getCameraBackground();
						}
						// Plain models use the part from the book GUID on, for example
						// "/sd/DreamBook/G/p1/m.bundle" gives "G/p1/m.bundle"; a common-store path
						// without the GUID is used whole.
						int modelPathindex = path.indexOf(mBook.getGUID());
						if (modelPathindex >= 0) {
							mModelPath = path.substring(modelPathindex);
						}else if(baseAction.getResStoreType() == 2){
							mModelPath = path;
						}
						if (baseAction instanceof Model3D) {
							isRealModelCML = "cml".equals(((Model3D) baseAction).getCommonModelType());
							if (isRealModelCML) {
								//区别是否是主题模型
								isCommonModelType = true;
								mCommonModelPath = mResources.get("common_label_" + id);
								int commonPathindex = path.indexOf(id);
								if (commonPathindex >= 0) {
									//模型id对应的路径
									mModelPath = path.substring(0, commonPathindex) + id;
								}
								modelType = "1";
								mCaption = ((Model3D) baseAction).getCaption();
								if (((Model3D) baseAction).getResStoreType() == 2) {
									mModelPath = MXRConstant.COMMON_PATH + ((Model3D) baseAction).getResStorePath() + "_2";
								}
							} else {
								mCameraBackground = ((Model3D) baseAction).getCameraBackground();
								if (((Model3D) baseAction).getResStoreType() == 2) {
									mModelPath = MXRConstant.COMMON_PATH + ((Model3D) baseAction).getResStorePath() + "_0";
								}
							}
						}
					}
				}
			}
			// Actions with an ISLI code first query the server; either way the model opens
			// afterwards.
			String codeISLI = baseAction.getCodeISLI();
			if (StringKit.isNotEmpty(codeISLI)) {
				check3DIsli(baseAction, codeISLI, mModelPath);
			} else {
				enterModel(baseAction);
			}
		}
	}
	/**
	 * Tells Unity to show the model, switches to online reading through responseExploreClick, and
	 * adds the read count after 2 s.
	 */
	public void enterModel(BaseAction baseAction){
		MsgShow4DModelDetailEvent(baseAction);
		//白天晚上模式的区分
		if (baseAction instanceof Model3D) {
			mDayAndNight = ((Model3D) baseAction).getDayAndNight();
		}
		if (baseAction instanceof CustomModel3D) {
			mCustomModelType = ((CustomModel3D) baseAction).getCustomModelType();
		}
		dismissCurrentDialog();
		// 在线阅读的提示栏设置成选中状态
		if (mOnLineReadFragment != null)
			setStarState();
		responseExploreClick();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//延迟记录阅读时长
				addReadTime();
			}
		}, 2000);
	}

	/**
	 * Both the response and the error listener open the model, so the request only delays entry.
	 * The socket timeout is 3 s with one retry.
	 */
	private void check3DIsli(final BaseAction baseAction, final String codeISLI, final String path) {
		XmlRequest request = new XmlRequest(Request.Method.POST, URLS.CHECK_ISLI_URL + codeISLI, null,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						enterModel(baseAction);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						//请求失败也进入模型
						enterModel(baseAction);
					}
				}
		) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<>();
				map.put("isliCode", codeISLI);
				return map;
			}
		};
		request.setIsliCode(codeISLI);
		//设置超时时间
		int socketTimeout = 3000;//3s
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
		request.setRetryPolicy(policy);
		VolleyManager.getInstance().addRequest(request);
	}

	/**
	 * False for a null button or an empty ID.
	 */
	public boolean isSingleAudioAction(Button3D button) {
		if (button != null && !TextUtils.isEmpty(button.getID())) {
			return ARUtil.getInstance().isSingleAudioAction(mEvents, button.getID());
		}
		return false;
	}

	/**
	 * Online hotspot from Unity. Type codes are 0 video, 1 audio, 3 website and 4 image;
	 * statistics are sent even when the ID is empty and nothing else happens.
	 */
	private void clickDefaultButton3DOnline(String id, int type) {

		//在响应事件之前做统计
		statisticsType = 1;
		String typeString = "UN_KNOW";
		switch (type) {
			case 0:
				typeString = "video";
				MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 1, 3);
				break;
			case 1:
				typeString = "audio";
				MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 1, 2);
				break;
			case 3:
				typeString = "website";
				MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 1, 5);
				break;
			case 4:
				typeString = "image";
				MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 1, 4);
				break;
			default:
				break;
		}

		//发送热区点击事件统计
		statisticsHotPointClick(typeString);
		if (TextUtils.isEmpty(id)) {
			return;
		}
		// 取消当前仍在执行的事件
		String name = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON + "+" + id;
		ArrayList<String> events = popEvents(name);
		if (events != null && events.size() > 0) {
			for (String eventName : events) {
				noResponseEvent(eventName);
			}
		}
		responseEvent(name, mEvents);
	}

	/**
	 * 在线阅读中点击3D模型
	 */
	private void clickModel3DOnline(String modelId, String id) {
		statisticsHotPointClick("model");
		if (TextUtils.isEmpty(modelId) || TextUtils.isEmpty(id)) {
			return;
		}

		// 取消当前仍在执行的事件
		String name = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_MODEL + "+" + modelId + "+" + id;
		ArrayList<String> events = popEvents(name);
		if (events != null && events.size() > 0) {
			for (String eventName : events) {
				noResponseEvent(eventName);
			}
		}
		responseEvent(name, mEvents);
	}

	public HashMap<String, BaseEvent> getEvents() {
		return mEvents;
	}

	/**
	 * 记录热点击事件
	 * @param modelName
	 */
	public void statisticsHotPointClick(String modelName) {
		DataStatistics.getInstance(this).statisticsHotPointClick(
				mBook.getGUID(),
				getMarkerPageIndexByMarkerIndex(mCurrentMarkerIndex) + "",
				modelName,
				mReadType == MXRConstant.READ_TYPE.ONLINE ? true : false,
				getUserID()
		);
	}

	public boolean isEcnuBook() {
		return mBookType == MXRConstant.BOOK_TYPE.ECNU_BOOK ? true : false;
	}

	/**
	 * 是否为未激活的书
	 */
	public boolean isBookInactive() {
		if (mBookType == MXRConstant.BOOK_TYPE.HAND_DRAW_INACTIVE_BOOK && isBookNeedInactive()) {
			return true;
		}
		return false;
	}

	/**
	 * 是否需要激活
	 */
	public boolean isBookNeedInactive() {
		if (null == mMxrFileListManager) {
			mMxrFileListManager = new MXRFileListManager();
			mIsNeedInactive = mMxrFileListManager.isNeedActivate(this, getGUID());
		}
		mIsNeedInactive = mMxrFileListManager.isNeedActivate(this, getGUID());
		return mIsNeedInactive;
	}

	/**
	 * 是不是在线阅读
	 */
	public boolean isOnlineRead() {
		return mReadType != MXRConstant.READ_TYPE.OFFLINE;
	}

	/**
	 * 显示激活框
	 *
	 * @param guid 激活guid
	 */
	public void showBookActivationDialog(String guid) {
		// 关闭当前弹窗
		dismissCurrentDialog();

		mCurrentDialog = MaterialDialogUtil.getBookActivationDialog(this, guid);
		mCurrentDialog.show();
	}

	/**
	 * 激活成功后，显示
	 *
	 * @param date
	 * @param type
	 */
	public void showActivationSucceedDialog(String date, int type) {
		dismissCurrentDialog();
		mCurrentDialog = new ActiviteSucceedDialog(this, date, type);
		mCurrentDialog.show();
	}

	/**
	 * Records microphone audio as 3GPP with AAC at a 44100 bit rate. Failure in prepare or start
	 * releases the recorder and returns false.
	 */
	public boolean startUGCRecord(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}

		// 开始录音
		mMediaRecord = new MediaRecorder();
		mMediaRecord.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecord.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mMediaRecord.setAudioEncodingBitRate(44100);
		mMediaRecord.setOutputFile(path);
		mMediaRecord.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		try {
			mMediaRecord.prepare();
			mMediaRecord.start();
		} catch (Exception e) {
			mMediaRecord.release();
			mMediaRecord = null;
			return false;
		}
		return true;
	}

	/**
	 * Returns true whenever a recorder existed, even if stop threw because nothing had been
	 * recorded yet.
	 */
	public boolean stopUGCRecord() {
		boolean retValue = false;
		if (mMediaRecord != null) {
			try {
				mMediaRecord.stop();
				mMediaRecord.release();
			} catch (RuntimeException stopException) {
			} finally {
				mMediaRecord = null;
			}
			retValue = true;
		}
		return retValue;
	}

	/**
	 * Same as stopUGCRecord without the return value; used during teardown.
	 */
	public void releaseUGCRecord() {
		if (mMediaRecord != null) {
			try {
				mMediaRecord.stop();
				mMediaRecord.release();
			} catch (RuntimeException stopException) {
			} finally {
				mMediaRecord = null;
			}
		}
	}

	/**
	 * 重置状态并销毁3d模型后退出
	 */
	public void exitByCameraFialed() {
		resetState();
		MsgDestroy4DModel();
		finish();
		System.exit(0);
	}

	//点击Button3D 进入到这个方法
	public void clickDefaultButton3D(int position) {
		Marker marker = getMarkerByIndex(position);
		boolean isCardRocket = isCardRocket();

		if (marker == null) {
			return;
		}
		Button3D btn = ARUtil.getInstance().getFirstButton3D(mEvents,
				"DE_EVENT_TRACKED+" + marker.getMarkerID());
		if (btn == null) {
			return;
		}
		BaseAction baseAction = ARUtil.getInstance().hasModel3DAction(mEvents,
				btn);
		if (baseAction != null) {
			boolean isGame = (baseAction instanceof Game);

			String actionModelId;
			if (isGame) {
				actionModelId = ((Game) baseAction).getGameID();
				mModelType = MXRConstant.MODEL_TYPE.GAME;
				mLinkedResources = ((Game) baseAction).getLinkedResources();
				mShowStyle = ((Game)baseAction).getShowStyle();
			} else {
				actionModelId = ((BaseModel) baseAction).getModelID();
				mModelType = MXRConstant.MODEL_TYPE.MODEL;
			}

			if (!TextUtils.isEmpty(actionModelId) && mResources != null) {// 说明该动作或激励配置了Action，那么首先更新加载的Action
				mActionID = baseAction.getID();
				String actionPath = mResources.get(actionModelId);// 根据Model的ID找到
																	// 动画的存储路径
				boolean isModel = (baseAction instanceof Model3D);
				if (!(isModel || isGame)) {// 共通模型或自定义模型
					if (baseAction instanceof CommonModel3D) {// 是 共通模型类型
						isCommonModelType = true;
						mCommonModelPath = mResources.get("common_label_"
								+ actionModelId);
						mCaption = ((CommonModel3D) baseAction).getCaption();
						String style = ((CommonModel3D) baseAction)
								.getExhibitionStyle();
						if ("1".equals(style)) {
							modelType = "1";
						} else {
							modelType = "0";
						}

						if (!TextUtils.isEmpty(actionPath)) { // 加载的时候只需要Model包。

							int index = actionPath.indexOf(actionModelId);
							if (index >= 0) {// 截取包名
								mModelPath = actionPath.substring(0, index)
										+ actionModelId;
							}
							if(((CommonModel3D) baseAction).getResStoreType() == 2){//存在在Common下
								mModelPath = MXRConstant.COMMON_PATH
										+ ((CommonModel3D) baseAction)
												.getResStorePath() + "_2";//_2 是 类型
							}
						}
					}

					else if (baseAction instanceof CustomModel3D){

						isCommonModelType = false;
						modelType = "";
						mCaption = ""; // 自定义模型caption为空
						int index = actionPath.indexOf(mBook.getGUID());
						if (index >= 0) {// 截取包名
							mModelPath = actionPath.substring(index);
						}
						if(((CustomModel3D) baseAction).getResStoreType() == 2){//存在在Common下
							mModelPath = MXRConstant.COMMON_PATH
									+ ((CustomModel3D) baseAction)
									.getResStorePath() + "_4";//_4 是 自定义模型类型

							if(!(new File(actionPath)).exists()){

							}
						}

					}
				} else { // 2. 普通类型的
					modelType = "";
					mCaption = ""; // Model3D的caption为空
					isCommonModelType = false;
					if (isModel) {
						mCameraBackground = ((Model3D) baseAction).getCameraBackground();
					}
					if (!TextUtils.isEmpty(actionPath)) {

						int index = actionPath.indexOf(mBook.getGUID());
						if (index >= 0) {// 截取包名
							mModelPath = actionPath.substring(index);
						}
						if(isModel){ // 根据commonModelType判断类型
							String commonModelType = ((Model3D)baseAction).getCommonModelType();
							if("cml".equals(commonModelType)){
								isCommonModelType = true;
								mCommonModelPath = mResources.get("common_label_"
										+ actionModelId);
								int i = actionPath.indexOf(actionModelId);
								if(i >= 0){
									mModelPath = actionPath.substring(0,i) + actionModelId;
								}
								modelType = "1";

								mCaption = ((Model3D) baseAction).getCaption();
								if(((Model3D)baseAction).getResStoreType() == 2){
									mModelPath =  MXRConstant.COMMON_PATH
											+ ((Model3D)baseAction).getResStorePath() + "_2";
								}
							}else{
								mCameraBackground = ((Model3D)baseAction).getCameraBackground();
								if(((Model3D)baseAction).getResStoreType() == 2){
									mModelPath =  MXRConstant.COMMON_PATH
											+ ((Model3D)baseAction).getResStorePath() + "_0";
								}

							}
						}


					}

				}

			}

			if(isCardRocket){
				MsgBaiKeBookModelMarkerChanged(position);
			}else{
				MsgShow4DModelDetailEvent(baseAction);
			}

		} else {// 如果当前的Marker没有配置Model 那么 并且是百科的阅读过程中。通知Unity.
			if(isCardRocket){
				MsgBaiKeBookOtherMarkerChanged(position);
			}


		}
	}

	/**
	 * True online for rocket card and curriculum schedule fragments.
	 */
	private boolean isCardRocket(){
		return mReadType != MXRConstant.READ_TYPE.OFFLINE && mOnLineReadFragment != null &&
				(mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment || mOnLineReadFragment instanceof CurriculumScheduleReadFragment);
	}

	/**
	 * Lighter path resolution: common-store entries get COMMON_PATH with "_2" for common or cml
	 * models, "_0" for plain models and "_4" for custom models. Everything else uses the mapped
	 * path from the book GUID on.
	 */
	public void setModelPath(int position) {

		Marker marker = getMarkerByIndex(position);
		if (marker == null)
			return;
		Button3D btn = ARUtil.getInstance().getFirstButton3D(mEvents,
				"DE_EVENT_TRACKED+" + marker.getMarkerID());
		if (btn == null) {
			return;
		}
		BaseAction baseAction = ARUtil.getInstance().hasModel3DAction(mEvents,
				btn);

		// 说明该动作或激励配置了Action，那么首先更新加载的Action
		if (baseAction != null) {

			String actionModelId = null;
			int storeType = 1; // 存储类型

			boolean isGame = false;
			boolean isModel = false;
			boolean isCommonModel = false;
			boolean isCustomModel = false;

			if (baseAction instanceof Model3D) {
				isModel = true;
				Model3D model3D = (Model3D) baseAction;
				String moveMode = model3D.getMovemode();
				if("1".equals(moveMode)){//移动模型
					mSuperColorEgg = true;
				}
				actionModelId = model3D.getModelID();
				storeType = model3D.getResStoreType();
				mModelType = MXRConstant.MODEL_TYPE.MODEL;

				if("cml".equals(model3D.getCommonModelType())) {
					// 说明存储在common文件中
					if (storeType == 2) {
						// _2代表共通模型，_0 代表模型
						mModelPath = MXRConstant.COMMON_PATH
								+ model3D.getResStorePath() + "_2";
					}
				}else{
					if (storeType == 2) {
						// _2代表共通模型，_0 代表模型
						mModelPath = MXRConstant.COMMON_PATH
								+ model3D.getResStorePath() + "_0";
					}
				}

				if(baseAction.getOperatingMode() == 1){//AB按钮游戏
					isABBtnGame = true;
				}

			} else if (baseAction instanceof Game) {
				isGame = true;
				Game game = (Game) baseAction;
				actionModelId = game.getGameID();
				mModelType = MXRConstant.MODEL_TYPE.GAME;
				mLinkedResources = game.getLinkedResources();
				mShowStyle = game.getShowStyle();
			} else {
				if (baseAction instanceof CommonModel3D) {
					isCommonModel = true;
					CommonModel3D commonModel3d = (CommonModel3D) baseAction;
					actionModelId = commonModel3d.getModelID();
					storeType = commonModel3d.getResStoreType();
					mModelType = MXRConstant.MODEL_TYPE.MODEL;

					if (storeType == 2) {
						// _2代表共通模型，_0 代表模型
						mModelPath = MXRConstant.COMMON_PATH
								+ commonModel3d.getResStorePath() + "_2";
					}
				}

				else if (baseAction instanceof CustomModel3D){

					isCustomModel = true;
					CustomModel3D customModel3d = (CustomModel3D) baseAction;
					actionModelId = customModel3d.getModelID();
					storeType = customModel3d.getResStoreType();
					mModelType = MXRConstant.MODEL_TYPE.MODEL;

					if (storeType == 2) {
						// _4代表自定义模型类型
						mModelPath = MXRConstant.COMMON_PATH
								+ customModel3d.getResStorePath() + "_4";
					}
				}


			}

			// 不在Common下存储的，从资源表里找存储路径
			if ((isGame || isModel || isCommonModel || isCustomModel) && storeType != 2
					&& mResources != null) {
				if (!TextUtils.isEmpty(actionModelId)) {
					//从存放路径map里面找该模型id对应的路径
					String actionPath = mResources.get(actionModelId);// 根据Model/Game的ID找到动画的存储路径

					if (!TextUtils.isEmpty(actionPath)) {
						//根据bookID在模型/游戏path里找到bookID截替后面的,即："7667903f-5712-4632-97e5-2fee38ad585f/...."
						int index = actionPath.indexOf(mBook.getGUID());
						if (index >= 0) {// 截取包名
							mModelPath = actionPath.substring(index);
						}
					}
				}
			}

		}

	}

	public MXRConstant.READ_TYPE getReadType() {
		return mReadType;
	}

	public void setReadType(MXRConstant.READ_TYPE type) {
		mReadType = type;
	}

	/**
	 * Offline mode and a missing online fragment are ignored.
	 */
	public void setOnLineHeadVisible(boolean shouldShow) {
		// 如果是离线  则直接返回
		if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
			return;
		}
		if (mOnLineReadFragment == null) {
			return;
		}

		if (shouldShow) {
			mOnLineReadFragment.setARHeadViewVisible(true, false);
		} else {
			mOnLineReadFragment.setARHeadViewVisible(false, false);
		}
	}

	/** Unity加载完成后的回调 */
	public void MsgRemoveGameLoadingView() {
		if (getApplication() instanceof MainApplication) {
			if (!(((MainApplication) getApplication()).getIsUnityInit()))
				((MainApplication) getApplication()).setIsUnityInit();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mOnLineReadFragment == null) {
					return;
				}
				if (mCurrentDialog != null) {
					if (mCurrentDialog instanceof ProgressLoadingDialog) {
						((ProgressLoadingDialog) mCurrentDialog).setMax();
					}
				}
				if (!mOnLineReadFragment.isUnityCallSucceed()) {
					int imageNo = 0;

					// After an offline model click Unity starts on the offline gallery's current
					// image, whose order matches the book's marker order.
					if (isClickModel4D() && mOffLineReadFragment != null) {
						// 说明是点击模型了，那么问题来了，要获取当前Marker 是第几个图片。这个。图片顺序是和Book.xml里面的顺序一致
						imageNo = mOffLineReadFragment.getCurrentImageIndex();
					}

					// 执行到这一句， Unity 就框架已经加载完毕了。
					mOnLineReadFragment.initUnitySucceed(isClickModel4D(),
							imageNo);
					// 去加载本地配置的 unity
				} else {
					dismissCurrentDialog();

					if (mIsLoadMarkerFromTrain) {
						// 直接进入扫描
						showARHintView(true, true);

						MsgShowGuideUITip();
						mIsLoadMarkerFromTrain = false;
					}else if(isHandDrawBook() && mReadType == MXRConstant.READ_TYPE.ONLINE && !mHasMarkerWithLogo)
					 // false 标识没有logo图片
					{
						showARHintView(true, false);
						MsgShowGuideUITip();
					}

				}
			}
		});

	}

	/**
	 * Width over height of the parsed marker size; 1024x768 gives about 1.333.
	 */
	public float MsgGetMarkerSizeRatio() {
		return (mMarkerSize.getWidth() * 1.0f / (mMarkerSize.getHeight() * 1.0f));
	}

	public void MsgShowModelLoadingView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showModelLoadingDialog();
			}
		});
	}

	/**
	 * The model finished loading: the model flag is set for hand-draw, normal and color-egg
	 * fragments, games hide the header, other models show the controls. Share is enabled, the
	 * model type reset and dialogs and popup closed.
	 */
	public void MsgRemoveModelLoadingView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment){
					mHasModel = true;
					((HandDrawBookOnLineReadFragment)mOnLineReadFragment).resetScanAndResetView(true);
				}

				if(mOnLineReadFragment instanceof NormalBookOnLineReadFragment || mOnLineReadFragment instanceof ColorEggBookOnLineReadFragment){
					mHasModel = true;
				}
				if(mModelType == MXRConstant.MODEL_TYPE.GAME || isABBtnGame){//AB按钮游戏
					MsgHideHeadViews();
				}else{
					mOnLineReadFragment.showOperatinView();//显示操作界面
				}

				mOnLineReadFragment.setShareViewEnabled(true);  // 释放了模型后，显示Share
				resetModelType();
				dismissCurrentDialog();
				dismisOperaPopup();
			}
		});
	}

	public void MsgSetLandscapeScanUIVisible() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mHasModel = true;
				addSwitchAction();
			}
		});
	}

	public void MsgRemoveCWModelLoadingView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissCurrentDialog();
			}
		});
	}

	public void MsgShowOperatinView(final boolean isShow) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOnLineReadFragment != null) {
					if (isShow) {
						mOnLineReadFragment.showOperatinView();
					} else {
						mOnLineReadFragment.hideOperatinView();
					}
				}

			}
		});
	}

	/**
	 * Shows the no-resources dialog.
	 */
	public void MsgIsNoData() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ARNoResDialog noResDialog = new ARNoResDialog(BaseARActivity.this);
				noResDialog.show();
			}
		});
	}

	/**
	 * True when the marker's ID is listed in the book's deleted page numbers.
	 */
	public boolean MsgIsMarkerNotExist(int markerIndex) {

		String noScanIDs = MXRDBManager.getInstance(this).getBook(getBookGuid())
				.getDeletedPageNos();

		return isContainPressID(noScanIDs, getMarkerIDByIndex(markerIndex));

	}

	/**
	 * Both branches pass the same arguments; the flag decides header visibility in the fragment.
	 */
	public void MsgSetHeadFooterVisibility(
			final boolean isVisible) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOnLineReadFragment != null) {

					if (isVisible) {

						Log.i("Test", "MsgSetHeadFooterVisibility" + isVisible);
						mOnLineReadFragment.setOnlineHeadVisibility(isCommonModelType, isVisible);

					} else {
						Log.i("Test", "MsgSetHeadFooterVisibility" + isVisible);
						mOnLineReadFragment.setOnlineHeadVisibility(isCommonModelType, isVisible);
					}
				}
			}
		});
	}

	public void MsgSetJumpToOffineBtnVisible(final boolean isVisible) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOnLineReadFragment != null
						&& mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
					((NormalBookOnLineReadFragment) mOnLineReadFragment)
							.setBackOfflineView(isVisible);
				}
			}
		});

	}

	/**
	 * Unity asks to play a video by path; the dialog has no replay button.
	 */
	public void MsgShowVideo(final String path) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(path)) {
					return;
				}
				ARUtil.getInstance().sendPressVideoStatistics(
						BaseARActivity.this, mReadType, true);
				pauseUnity();
				resetState();
				dismissCurrentDialog();
				mCurrentDialog = new VideoViewDialog(BaseARActivity.this, path, false);
				mCurrentDialog.show();
			}
		});
	}

	public boolean MsgIsSuperColorEggs(){
		return mSuperColorEgg;
	}

	/**
	 * Unity reports a detected marker; a negative index means tracking was lost. Special books
	 * count every report. A different marker, or the first one, clears the model flag and popup
	 * and calls the page-navigation hook, which is empty here.
	 */
	public void MsgSetCurMarkerIndex(final int index) {

		if (index >= 0) {
			if(isSpcBook){
				mCustomBookScanList ++;
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setViewInTracked();
					if (mCurrentMarkerIndex != index || mIsFirstAudio) {
						mIsFirstAudio = false;
						mHasModel = false;

						mIsSetCurMarkerFromUnity = true;
						dismisOperaPopup();
						setPageNavByMarkerIndex(index);
					}
				}
			});

		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setViewInUnTracked();
				}
			});

		}
	}

	/**
	 * A path wins over an ID. Paths are relative to the book folder, and images, audio and video
	 * need the file to exist; websites use the path as the link. With only an ID the touch event
	 * for that button is fired.
	 */
	public void MsgBtnClick(final int type, final String id, final String path,
			float posx, float posy) {
		if ((TextUtils.isEmpty(id)) && TextUtils.isEmpty(path)) {
			return;
		}

		if (!TextUtils.isEmpty(path)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					statisticsType = 0;
					switch (type) {
					case 4: {// 图片
						String pathTemp = mBookPath + path;
						if (!FileOperator.isFileExist(pathTemp)) {
							return;
						}
						showImage(pathTemp);
					}
						break;
					case 1: {// 音频
						String pathTemp = mBookPath + path;
						if (!FileOperator.isFileExist(pathTemp)) {
							return;
						}
						playAudio(pathTemp, id);
					}
						break;
					case 0: {// 视频
						String pathTemp = mBookPath + path;

						if (!FileOperator.isFileExist(pathTemp)) {
							return;
						}
						showVideo(pathTemp);
					}
						break;
					case 3: {// 网址
						showWebsite(path);
					}
						break;
					default:
						break;
					}

				}
			});

		} else if (!TextUtils.isEmpty(id)) {// 直接是 ModelID id 是 ModelID。
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					clickDefaultButton3DOnline(id, type);
				}
			});

		}

	}

	/**
	 * Ignores calls missing either ID.
	 */
	public void MsgModelColliderTouchEvent(final String modelID,
			final String colliderID) {
		if (TextUtils.isEmpty(modelID) || TextUtils.isEmpty(colliderID)) {
			return;
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				clickModel3DOnline(modelID, colliderID);
			}
		});
	}

	/**
	 * Sends the page JSON and portrait orientation to Unity; any failure is ignored.
	 */
	public void MsgOnLineAndLoadBookMarker() {
		try {
			// 把页面数据发给Unity
			UnityPlayer.UnitySendMessage("Game", "LoadBookMarker",
					genPageJsonObject().toString());
			UnityPlayer.UnitySendMessage("Game", "MsgGetOfflineOritation",
					"Portrait");

		} catch (Exception e) {
		}

	}


    /**
     * Marks that the markers came from training so the hint shows once Unity reports loading done.
     */
    @Override
    public void MsgTrainAndLoadBookMarker() {
        mIsLoadMarkerFromTrain = true;
        UnityPlayer.UnitySendMessage("Game", "LoadBookMarker", genPageJsonObject().toString());
    }

    @Override
    public void MsgChangeToPortrait() {
        UnityPlayer.UnitySendMessage("Game", "MsgChangeToPortrait", "");
    }

    @Override
    public void MsgChangeToLandScape() {
        UnityPlayer.UnitySendMessage("Game", "MsgChangeToLandScape", "");
    }

    @Override
    public void MsgResetYaoyiyao() {
        UnityPlayer.UnitySendMessage("Game", "resetYaoyiyao", "");
    }

    @Override
    public void MsgShowOrCloseUI(String is_true) {
        UnityPlayer.UnitySendMessage("NewCourseWareBook", "ShowOrCloseUI", is_true);
    }

    /**
     * Unity tells whether the course ware is a common model, which changes screenshot and header
     * handling.
     */
    @Override
    public void MsgIsNewCwScreenShotMode(boolean isCommonType) {
        this.isCommonModelType = isCommonType;
        Log.i("Test","isCommonModelType:"+isCommonModelType);
    }

    /**
     * Captures SHARED_PICTURE and asks the course ware UI to show again.
     */
    @Override
    public void MsgCanDoScreenShot() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "PickerImage", MXRConstant.SHARED_PICTURE);
            mOnLineReadFragment.getUnityPlayer().takeScreenshot(MXRConstant.SHARED_PICTURE);
            MsgShowOrCloseUI("1");
        }
    }

    @Override
    public void MsgShowWaterMark() {
        UnityPlayer.UnitySendMessage("Game", "ShowWaterMark", "");
    }

    @Override
    public void MsgStopUnityAnimation() {
        UnityPlayer.UnitySendMessage("Game", "MsgStopUnityAnimation", "");
    }

    @Override
    public void MsgHideWaterMark() {
        UnityPlayer.UnitySendMessage("Game", "HideWaterMark", "");
    }

    /**
     * Closes the dialog and the hint view.
     */
    @Override
    public void MsgHideGuideTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCurrentDialog();
                if (mOnLineReadFragment != null) {
                    mOnLineReadFragment.hideARHintView();
                }
            }
        });
    }

    public void closeGrounds() {
        UnityPlayer.UnitySendMessage("Game", "CloseGrounds", "");
    }

    @Override
    public void MsgUnityHideGroudShow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOperaPopup != null && !mOperaPopup.isActionExist(R.drawable.icon_close_ground)) {
                            mOperaPopup.addAction(new OperaItem(getResources().getString(R.string.close_ground), R.drawable.icon_close_ground));
                            mOperaPopup.notifyData();
                            mClickedOperaItem = true;
                        } else if (mOperaPopup == null) {
                            initOperaPopup();
                            mOperaPopup.addAction(new OperaItem(getResources().getString(R.string.close_ground), R.drawable.icon_close_ground));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void MsgUnityHideGroudHide() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOperaPopup != null && mOperaPopup.isActionExist(R.drawable.icon_close_ground)) {
                    mOperaPopup.removeAction(R.drawable.icon_close_ground);
                    mOperaPopup.notifyData();
                }
            }
        });
    }

    @Override
    public void MsgResetLandScapeScanUI() {
        UnityPlayer.UnitySendMessage("Game", "resetLandScapeScanUI", "");
    }

    @Override
    public void MsgResetParameterWhenBack() {
        Log.d("unity test", "MsgResetParameterWhenBack");
        UnityPlayer.UnitySendMessage("Game", "ResetParameterWhenBack", "");
        canShakeActionInvoke = false;
        mHasModel = false;
        dismisOperaPopup();
    }

    /**
     * Closes the options popup if it is showing.
     */
    private void dismisOperaPopup() {
        if (mOperaPopup != null && mOperaPopup.isShowing()) {
            mOperaPopup.dismiss();
        }
    }

    @Override
    public void MsgLeaveOnLineGame() {
        UnityPlayer.UnitySendMessage("Game", "LeaveOnLineGame", "");
    }

    @Override
    public void MsgStopAllAudioAnimation() {
        UnityPlayer.UnitySendMessage("Game", "StopAllAudioAnimation", "");
    }

    @Override
    public void MsgShowAndHideOnLineButtons(int isVisible) {
        UnityPlayer.UnitySendMessage("Game", "ShowAndHideOnLineButtons", String.valueOf(isVisible));
    }

    @Override
    public void MsgShowAndHideCustomButtons(int isCustom) {
        UnityPlayer.UnitySendMessage("Game", "ShowAndHideCustomButtons", String.valueOf(isCustom));
    }

    @Override
    public void MsgWhenSwitchOnLineToOffline() {
        UnityPlayer.UnitySendMessage("Game", "WhenSwitchOnLineToOffline", "");
    }

    @Override
    public void MsgWhenSwitchOfflineToOnLine() {
        UnityPlayer.UnitySendMessage("Game", "WhenSwitchOfflineToOnLine", "");
    }

    @Override
    public void MsgStopAllAudio() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetState();
            }
        });
    }

    /**
     * Baike and curriculum books use the model loading dialog; others use the training one.
     */
    @Override
    public void MsgShowTrainMarkerLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mReturnType = MXRConstant.RETURN_TYPE.SHOW_TRAIN_MARKER;

                if (mBookType == MXRConstant.BOOK_TYPE.CARD_DABAIKE || mBookType == MXRConstant.BOOK_TYPE.CURRICULUM_SCHEDULE) {
                    showModelLoadingDialog();
                } else {
                    showTrainLoadingDialog();
                }
            }
        });
    }

    @Override
    public void MsgRemoveTrainMarkerLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment){
                    mHasModel = true;
                    ((HandDrawBookOnLineReadFragment)mOnLineReadFragment).resetScanAndResetView(true);
                }
                if(mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment
                        || mOnLineReadFragment instanceof CurriculumScheduleReadFragment ){
                    mHasModel = true;
                }
                mOnLineReadFragment.showOperatinView();
                mOnLineReadFragment.setShareViewEnabled(true);
                dismissCurrentDialog();
            }
        });
    }


    @Override
    public void MsgClickScreenEvent() {
        if (mReadType != MXRConstant.READ_TYPE.OFFLINE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnLineReadFragment != null) {
                        if (!has360SceneAction && isCommonModelType==false) {
                            mOnLineReadFragment.setARHeadView();
                        }
                        if(mRootView.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE){
                            mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void MsgShow4DModelDetailEvent(BaseAction action) {
        if (action != null && !TextUtils.isEmpty(action.getID())) {
            MsgChangeReadPercent(action.getID());
        }

        if (mOnLineReadFragment != null) {
            if ("".equals(modelType)) {
                Map<String, String> customModelInfo = XMLParse.getInstance().getCustomModelUnityInfo();
                String type = customModelInfo.get("eggActionType");
                String id = customModelInfo.get("customModelId");
                String resPath = customModelInfo.get("resStorePath");
                String markId = customModelInfo.get("markerId");
                String commonModelType = customModelInfo.get("commonModelTypy");
                mOnLineReadFragment.hideGuidView();
                // Custom egg actions use the edit resource folder under the book's marker folder
                // on external storage.
                if (type != null && type.equals("DE_ACTION_CUSTOMMODEL")) {
                    mModelPath = mModelPath + MXRConstant.RESOURCES_EDIT;
                    mResourcePath = "/storage/emulated/0/DreamBook/" + mBook.getGUID()
                            + File.separator + markId + File.separator + id + File.separator + resPath + "_5" + MXRConstant.RESOURCES_EDIT;
                    mCustomModelType = "0";
                    mOnLineReadFragment.hideARHintView();

                    MsgShowCustomModelTemplates(mModelPath, mResourcePath);
                    MsgHideHeadViews();
                    MsgSetJumpToOffineBtnVisible(false);
                } else {
                    ARUtil.getInstance().sendPressModelStatistics(this, mReadType);
                    if (mModelType == MXRConstant.MODEL_TYPE.GAME) {
                        UnityPlayer.UnitySendMessage("Game", "IsGameTypeModel", "");
                        if(StringKit.isNotEmpty(mLinkedResources))
                            UnityPlayer.UnitySendMessage("Game", "SetGameLinkModelID", mLinkedResources);
                        if (StringKit.isNotEmpty(mShowStyle))
                            UnityPlayer.UnitySendMessage("Game", "SetGameShowType", mShowStyle);
                    }
                    if(isABBtnGame ==true){
                        mOnLineReadFragment.hideGuidView();
                        UnityPlayer.UnitySendMessage("Game", "IsABBtnGameTypeModel", "");
                    }
                    UnityPlayer.UnitySendMessage("Game", "MsgGetBookGUID", genPageJsonObject().toString());

                    UnityPlayer.UnitySendMessage("Game", "MsgIsNewBook", XMLParse.getInstance().getEnvironment().getCard4DType());

                    UnityPlayer.UnitySendMessage("Game", "MsgReturnShowTipType", XMLParse.getInstance().getEnvironment().getExistModel());


                    // Day and night defaults to "0" when the model did not set it.
                    if (TextUtils.isEmpty(mDayAndNight)) {
                        mDayAndNight = "0";
                    }
                    UnityPlayer.UnitySendMessage("Game", "IsDayAndNight", mDayAndNight);
                    Log.e("wz", "mModelPath = " + mModelPath);
                    if (commonModelType != null && "cml".equals(commonModelType)) {
                        MsgShow4DCourseWareTemplates(mModelPath);
                    } else {
                        UnityPlayer.UnitySendMessage("Game", "ShowFourDModelDetailEvent", mModelPath);
                    }
                    UnityPlayer.UnitySendMessage("Game", "MsgGetOfflineOritation", "Portrait");
                    if (mCameraBackground.equals("0")) {
                        UnityPlayer.UnitySendMessage("Game", "MsgOpenCamBg", "");
                    } else {
                        UnityPlayer.UnitySendMessage("Game", "MsgCloseCamBg", "");
                    }
                }
            } else if ("1".equals(modelType)) {
                MsgShow4DCourseWareTemplates(mModelPath);
            } else if ("0".equals(modelType)) {
                this.MsgShowNewEggsTemplates(mModelPath);
            } else if ("2".equals(modelType)) {
                mCustomModelType = "0";
                this.MsgShowCustomModelTemplates(mModelPath, mResourcePath);
            }
        } else {
            // Without an online fragment only the AB-button game flag is noted for later.
            if (mModelType == MXRConstant.MODEL_TYPE.MODEL && action.getOperatingMode() == 1) {
                isABBtnGame = true;
            }
        }
    }

    @Override
    public void MsgHideHeadViews() {
        if(mOnLineReadFragment!=null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                        ((NormalBookOnLineReadFragment) mOnLineReadFragment).setHeadViewsGone();
                    } else if (mOnLineReadFragment instanceof ColorEggBookOnLineReadFragment) {
                        ((ColorEggBookOnLineReadFragment) mOnLineReadFragment).setHeadViewsGone();
                    }
                }
            });
        }
    }

    @Override
    public void MsgShowHeadViews() {
        if(mOnLineReadFragment!=null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                        ((NormalBookOnLineReadFragment) mOnLineReadFragment).setHeadViewsShow();
                    } else if (mOnLineReadFragment instanceof ColorEggBookOnLineReadFragment) {
                        ((ColorEggBookOnLineReadFragment) mOnLineReadFragment).setHeadViewsShow();
                    }
                }
            });
        }
    }
    /**
     * Full common path for common models, otherwise an empty string.
     */
    @Override
    public String MsgGetCommonPath() {
        if (isCommonModelType && !TextUtils.isEmpty(mCommonModelPath)) {
            return MXRConstant.COMMON_PATH + mCommonModelPath;
        } else {
            return "";
        }
    }

    /**
     * Switching only applies online; the back-camera flag tracks each switch.
     */
    @Override
    public void MsgSwitchCamera() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "MsgFrontCameraSwitch", "");
            mIsBackCamera = !mIsBackCamera;
        }
    }


    @Override
    public void MsgSwitchCamera1() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "MsgWake_Book", "");
        }
    }

    /**
     * Unity-reported action IDs count toward read percent without the star.
     */
    @Override
    public void MsgChangeReadPercent(String readPercent) {
        if (!TextUtils.isEmpty(readPercent)) {
            changeReadPercent(readPercent, false);
        }
    }

    @Override
    public void MsgDestroy4DModel() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "DestroyFourDModel", "");
        }
    }

    @Override
    public void MsgShow360Secne() {
        UnityPlayer.UnitySendMessage("Main Camera", "changeToLandscape", "");
        UnityPlayer.UnitySendMessage("Game", "ShowPanoramaEvent", getPanoramaPath());
    }

    @Override
    public void MsgBaiKeBookModelMarkerChanged(int nModelMarkerID) {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "BaiKeBookModelMarkerChanged", String.valueOf(nModelMarkerID));
        }
    }

    @Override
    public void MsgBaiKeBookOtherMarkerChanged(int nModelMarkerID) {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "BaiKeBookOtherMarkerChanged", String.valueOf(nModelMarkerID));
        }
    }

    @Override
    public void MsgActiveStartPage() {
        if(mOnLineReadFragment!=null){
            UnityPlayer.UnitySendMessage("Game", "SetBookLockIndex", String.valueOf(mLockedPageIndex));
        }
    }

    @Override
    public void MsgActiveSucceed() {
        if(mOnLineReadFragment!=null){
            UnityPlayer.UnitySendMessage("Game", "SetBookLockIndex", String.valueOf(-1));
        }
    }

    /**
     * Plain models get the model reset through UnityLayer; common models, custom models (modelType
     * "2") and custom reset mode get the knowledge-point reset.
     */
    @Override
    public void MsgResetModelPosAndScale() {
        if (mOnLineReadFragment != null) {
            if(modelType !="2" && mIsCustomModelReset == false){
                if (isCommonModelType==false) {
                    UnityLayer.UnitySendMessage("Game", "ResetModelPosAndScale", "");
                }else{
                    UnityPlayer.UnitySendMessage("NewCourseWareBook", "KnowledgePointReset", "");
                }
            }else{
                UnityPlayer.UnitySendMessage("NewCourseWareBook", "KnowledgePointReset", "");
            }
        }
    }

    @Override
    public void MsgSetResetType(int resetType) {
        if (resetType == 0) {
            mIsCustomModelReset = false;
        } else {
            mIsCustomModelReset = true;
        }
    }

    @Override
    public void MsgShowGuideUITip() {
        if(mOnLineReadFragment!=null){
            UnityPlayer.UnitySendMessage("Game", "ShowGuideUITip", "");
        }
    }

    // vertical acceleration expressed in multiples of standard gravity
    @Override
    public double MsgGetUserAcceleration() {
        // For example a z reading of 9.80665 gives -1.0; before any sensor event the default 2.0
        // gives about -0.204.
        return mZvertical / -9.80665;
    }

    /**
     * Returns 1 for active or single-marker books and 0 otherwise.
     */
    @Override
    public int MsgIfActiveThisBook() {
        if (mMarkers != null && mMarkers.size() == 1) {
            return 1;
        } else if (!isBookInactive()) {
            return 1;
        }
        return 0;
    }

    /**
     * Online only.
     */
    @Override
    public void MsgGoToActiveView() {
            if(mReadType == MXRConstant.READ_TYPE.ONLINE){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBookActivationDialog(getString(R.string.need_activate_message));
                    }
                });
            }
    }

    @Override
    public void MsgEnableTrackWhenGame() {
        if (mOnLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.ONLINE) {
            UnityPlayer.UnitySendMessage("Game", "EnableTrackWhenGame", "");
        }
    }

    @Override
    public void MsgBaiKeBookEnableTrack() {
        if (mOnLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.ONLINE) {
            UnityPlayer.UnitySendMessage("Game", "BaiKeBookEnableTrack", "");
        }
    }

    /**
     * Normal book fragments handle back themselves; other fragments finish the activity.
     */
    @Override
    public void MsgClickBackBtnWhenCustomBooksMode() {
        if (mOnLineReadFragment != null) {
            if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((NormalBookOnLineReadFragment) mOnLineReadFragment).pressBackBtn();
                    }
                });
            } else {
                finish();
            }
        }
    }

    @Override
    public void MsgResetDrawBookWhenClickButton() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "ResetDrawBookWhenClickButton", "");
        }
    }

    /**
     * Unity reports extra views; the count includes the main view, so 2 extra views give 3, and
     * the label starts at 1.
     */
    public void MsgShowMultiViewButton(final int count) {
        if (count > 0 && mOnLineReadFragment != null) {
            mMultiViewCount = count + 1;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mOnLineReadFragment.setMultiViewVisible(true);
                    mCurrentViewIndex = 1;
                    mOnLineReadFragment.setMultiViewText(mCurrentViewIndex);
                }
            });
        }
    }

    /**
     * Sends the wrapped index, then advances it for the next switch and refreshes the label.
     */
    public void MsgMultiViewSwitchEvent() {
        if (mOnLineReadFragment != null && mReadType != MXRConstant.READ_TYPE.OFFLINE && mMultiViewCount > 0) {
            addMultiViewIndex();
            UnityPlayer.UnitySendMessage("Game",
                    "MultiViewSwitchEvent",
                    String.valueOf(mCurrentViewIndex));
            mCurrentViewIndex++;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mOnLineReadFragment.setMultiViewText(mCurrentViewIndex);
                }
            });
        }
    }

    /**
     * Hand-draw only: type 0 means no logo marker.
     */
    public void MsgTellDrawBooksModeMarker(int type) {
        if (isHandDrawBook()) {
            if (type == 0) {
                mHasMarkerWithLogo = false;
            } else {
                mHasMarkerWithLogo = true;
            }
        }

    }

    public void MsgShowWordRecognitionTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showModelLoadingDialog();
            }
        });
    }

    public void MsgRemoveWordRecognitionTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCurrentDialog();
            }
        });
    }

    /**
     * Model switching "1" picks by time over the marker count; "2" uses the curriculum scan index;
     * otherwise the stored one-based index is made zero-based.
     */
    public int MsgGetRandomModelPathIndex() {
        com.syviria.oldapp.dreambook.model.Environment environment = XMLParse.getInstance().getEnvironment();
        ArrayList<Marker> markers = XMLParse.getInstance().getMarkers();

        if (environment.getModelSwitching().equals("1")) {
            return MethodUtil.getInstance().getRandomModelByTime(mBook.getGUID(), markers.size());
        } else if (environment.getModelSwitching().equals("2")) {
            return CurriculumUtil.getInstance().getScanIndex(this, getGUID());
        } else {
            int dbIndex = MethodUtil.getInstance().getRandomModelPathIndex(mBook.getGUID());
            return dbIndex - 1;
        }
    }

    /**
     * 是否需要解锁
     *
     * @return true 需要， false 不需要
     */
    public boolean MsgNeedUnLockBook() {
        int scanIndex = CurriculumUtil.getInstance().getScanIndex(this, getGUID());
        if (mLockedPageIndex != -1 && scanIndex >= mLockedPageIndex - 1) {
            showUnlockDialog();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Price and unlock type come from the database, or else the local book info. A price of 0
     * needs no unlock. A successful or failed unlock of this book restarts scanning, and success
     * also clears the lock.
     */
    public void showUnlockDialog() {
        if (mUnlockBookDialog == null || (mUnlockBookDialog != null && !mUnlockBookDialog.isVisible())) {
            // 阅读页面解锁页面判断有无数据库解锁数据
            MXRDBManager mxrdbManager = MXRDBManager.getInstance(this);
            Book DBTypeAndPrice = mxrdbManager.getUnlockTypeAndPrice(mBook.getGUID());

            double bookPrice = 0;
            int unlockType = 0;
            if (DBTypeAndPrice != null) {
                bookPrice = DBTypeAndPrice.getBookPrice();
                unlockType = DBTypeAndPrice.getUnlockType();
            } else {
                MXRFileListManager mxrFileListManager = new MXRFileListManager();
                ResBookInfo bookInfo = mxrFileListManager.getBookInfo(this, mBook.getGUID(), false);
                if (bookInfo != null) {
                    bookPrice = bookInfo.getBookPrice();
                    unlockType = bookInfo.getUnlockType();
                }
            }
            // 价格为0 不需要解锁
            if (bookPrice == 0) {
                return;
            }

            Book book = getBook();
            book.setUnlockType(unlockType);
            book.setBookPrice(bookPrice);

            // 显示解锁页面
            UnlockBook unlockBook = new UnlockBook(this, book);
            unlockBook.setExternalUnlock(false);
            unlockBook.unlockBook(0);
            unlockBook.setIUnlocked(new BookUnlockManager.IUnlocked() {
                @Override
                public boolean unlockSuccess(BookInfo bookInfo) {
                    if (bookInfo == null || TextUtils.equals(bookInfo.getGUID(), getBookGuid())) {
                        MsgRestartScan();
                        mLockedPageIndex = -1;
                        if (mOnLineReadFragment != null) {
                            if (mOnLineReadFragment instanceof CurriculumScheduleReadFragment) {
                                ((CurriculumScheduleReadFragment) mOnLineReadFragment).setMarkBackgroundGone(mMarkers.size());
                            }
                        }
                    }
                    return true;
                }

                @Override
                public void unlockFail(BookInfo bookInfo) {
                    if (bookInfo == null || TextUtils.equals(bookInfo.getGUID(), getBookGuid())) {
                        MsgRestartScan();
                    }
                }

                @Override
                public void unlockCancel(BookInfo bookInfo) {

                }

            });
        }
    }

    /**
     * Tells Unity to continue scanning after unlock.
     */
    public void MsgRestartScan() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "unlockCollBack", "");
        }
    }

    /**
     * Switches to offline reading at the given marker.
     */
    public void MsgWordRecognitionToOffline(final int index) {
        if (index >= 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCurrentMarkerIndex = index;
                    mReadType = MXRConstant.READ_TYPE.OFFLINE;

                    setTabSelection();
                }
            });
        }
    }

    public void MsgEnableWordRecognitionEvent() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "EnableWordRecognitionEvent", "");
        }
    }

    public void Msg4DVideoResumeEvent() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "ReEnableRecognitionTrackedForVideo", "");
        }
    }

    /**
     * The caption is sent before the template so Unity can title it.
     */
    public void MsgShow4DCourseWareTemplates(String message) {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game",
                    "GetCWTitleName", mCaption == null ? "" : mCaption);
            UnityPlayer.UnitySendMessage("Game",
                    "Show4DCourseWareTemplates", message);
        }
    }

    public void MsgShowNewEggsTemplates(String message) {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game",
                    "GetCWTitleName", mCaption == null ? "" : mCaption);
            UnityPlayer.UnitySendMessage("Game",
                    "ShowNewEggsTemplates", message);
        }
    }

    /**
     * Sends model type, model path and resource path before asking Unity to build the custom
     * model.
     */
    public void MsgShowCustomModelTemplates(String cwModelPath, String cwResPath) {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game",
                    "getCustomModelType", mCustomModelType);
            UnityPlayer.UnitySendMessage("Game",
                    "getNewCourseWareModelPath", cwModelPath);
            UnityPlayer.UnitySendMessage("Game",
                    "getNewCourseWareResPath", cwResPath);
            UnityPlayer.UnitySendMessage("Game",
                    "getCustomModel", "");
        }
    }

    /**
     * Assumes the online fragment is a rocket card fragment.
     */
    public void MsgPlayBaiKeAudio(final int index) {
        if (index >= 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Card4DRocketOnlineReadFragment) mOnLineReadFragment).playCard4DRocketAudio(false);
                }
            });
        }
    }

    public void MsgResetBaikeIndex() {
        UnityPlayer.UnitySendMessage("Game", "ResetBaikeIndex", "");
    }

    /**
     * Forwards capture completion to the Unity player when online.
     */
    public void MsgOnFinishCapture() {
        if (mReadType != MXRConstant.READ_TYPE.OFFLINE && mOnLineReadFragment != null && mOnLineReadFragment.getUnityPlayer() != null) {
            mOnLineReadFragment.getUnityPlayer().onFinishCapture();
        }
    }

    /**
     * 百科类 快拼图返回取消
     */
    public void showBaikeBackCtrlViewDialog() {
        int not_finished = R.string.not_finished;
        int cancel_message = R.string.cancel_message;
        int confirm_message = R.string.confirm_message;

        dismissCurrentDialog();
        mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
        ((MaterialDialog) mCurrentDialog).setContent(not_finished);
        ((MaterialDialog) mCurrentDialog).setActionButton(DialogAction.POSITIVE, getResources().getString(confirm_message));
        ((MaterialDialog) mCurrentDialog).getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                mCurrentDialog.dismiss();
            }
        });
        ((MaterialDialog) mCurrentDialog).setActionButton(DialogAction.NEGATIVE, getResources().getString(cancel_message));
        ((MaterialDialog) mCurrentDialog).getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentDialog.dismiss();
            }
        });
        mCurrentDialog.show();
    }

    /**
     * Confirm exits the whole process; a failure while building the dialog is ignored.
     */
    public void showCameraOpenFailedDialog() {
        try {
            dismissCurrentDialog();
            mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
            ((MaterialDialog) mCurrentDialog).getBuilder()
                    .cancelable(false)
                    .content(getResources().getString(R.string.camera_open_failed))
                    .positiveText(getResources().getString(R.string.confirm_message))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            exitByCameraFialed();
                            dialog.dismiss();
                        }
                    })
                    .show();
        } catch (Exception ignored) {

        }
    }

    public void MsgShowAnserView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null) {
                    if (mOnLineReadFragment instanceof CurriculumScheduleReadFragment) {
                        ((CurriculumScheduleReadFragment) mOnLineReadFragment).setAnswerViewVisible();
                    }
                }
            }
        });
    }

    /**
     * Only one polling timer runs; ticks arrive on the timer thread and are posted to the main
     * handler.
     */
    private void startTimer() {
        stopTimer();

        mTimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(ASSIGN_SEEKBAR);
            }

        };

        // 延时100毫秒，每隔100毫秒
        mTimer.schedule(task, 100, 100);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public boolean isARMv7CPU() {
        return mIsARMv7CPU;
    }

    /**
     * Saves read progress for the hotspot; when a hot point is newly saved the stars refresh on
     * the UI thread.
     */
    protected void changeReadPercent(final String guid, boolean clickStar) {
        if (TextUtils.isEmpty(guid)) {
            return;
        }
        hasClickHot = true;
        ARUtil.getInstance().changeReadPercent(this, mBook.getGUID(), guid);
        boolean flag = ARUtil.getInstance().saveHotPoint(BaseARActivity.this, mBook.getGUID(), guid, clickStar);
        if (flag) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStarState();
                }
            });
        }
    }

    /**
     * Only the normal offline fragment tracks continuous reading.
     */
    private void setIsContinueReading(boolean isContinue) {
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null) {
            if (mOffLineReadFragment instanceof NormalBookOffLineReadFragment) {
                ((NormalBookOffLineReadFragment) mOffLineReadFragment).setContinueReadState(isContinue);
            }
        }
    }

    public boolean isContinueReading() {
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null) {
            return mOffLineReadFragment.isContinueReading();
        }
        return false;

    }

    /**
     * Returns whether continuous reading was running and stopped it.
     */
    public boolean stopContinueReadIfNeeded() {
        if (isContinueReading()) {
            mOffLineReadFragment.resetContinueRead();
            return true;
        } else {
            return false;
        }
    }

    public int getCurrentMaxOfflineLength() {
        return mCurrentMaxOfflineLength;
    }

    public void playContinueReadAudioIfNeeded() {
        if (isContinueReading()) {
            mOffLineReadFragment.playContinueReadAudio();
        }
    }

    public void playNextContinueReadAudioIfNeeded() {
        if (isContinueReading()) {
            mOffLineReadFragment.playNextContinueReadAudio();
        }
    }

    public void playNextPageContinueRead() {
        if (isContinueReading()) {
            mOffLineReadFragment.playNextPageContinueRead();
        }
    }

    public void setIsLocked() {
        mIsLocked = true;
    }

    /**
     * Queries activation until it is found true, then keeps the cached value.
     */
    public boolean getIsLocked() {
        if (!mIsLocked) {
            // 本书是否解锁
            mIsLocked = DBActivationManager.getInstance().isBookActivated(this, getGUID());
        }
        return mIsLocked;
    }

    /**
     * 跳转至视频拍摄页面
     *
     * @param isNeedReTake 是否重拍
     * @param videoPath    需要重拍的视频路径
     */
    public void goTakeVedio(boolean isNeedReTake, String videoPath) {
        if (mOffLineReadFragment != null) {
            if (mclCamera.isCameraWorking()) {
                mclCamera.getInstance(this).Release();
            }

            String currentMarkerPath = getMarkerPathByIndex(mOffLineReadFragment.getCurrentImageIndex());
            if (!TextUtils.isEmpty(currentMarkerPath)) {
                FileOperator.newFolder(currentMarkerPath);
                Intent intent = new Intent();
                intent.setClass(this, VideoCaptureActivity.class);
                intent.putExtra("path", currentMarkerPath);

                if (isNeedReTake) {
                    intent.putExtra("vedioRetakePath", videoPath);
                }

                mOffLineReadFragment.startActivityForResult(intent, 2);
            }
        }
        hideAddVideoAnim();
    }

    /**
     * 跳转至拍照页面
     *
     * @param isNeedReTake 是否重拍
     * @param imagePath    需要重拍的图片路径
     */
    public void goTakePicture(boolean isNeedReTake, String imagePath) {
        if (mOffLineReadFragment != null) {
            if (mclCamera.isCameraWorking()) {
                mclCamera.getInstance(this).Release();
            }

            String DIYMarkerPath = "";
            if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY) { // 可写的跳转
                DIYMarkerPath = mBookPath + MXRConstant.MARKERS_NAME + File.separator;
            } else if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE) {
                DIYMarkerPath = getMarkerPathByIndex(mOffLineReadFragment.getCurrentImageIndex());
            } else { // 找图跳转
                DIYMarkerPath = ARUtil.getInstance().getCustomMarkerJsonPath(mBookPath);
            }

            if (!TextUtils.isEmpty(DIYMarkerPath)) {
                FileOperator.newFolder(DIYMarkerPath);
                Intent intent = new Intent();
                intent.setClass(this, ImageCaptureActivity.class);
                intent.putExtra("path", DIYMarkerPath);
                if (isNeedReTake) {
                    intent.putExtra("imageRetakePath", imagePath);
                }
                mOffLineReadFragment.startActivityForResult(intent, 1);
            }
        }
        hideAddImageAnim();
    }

    /**
     * Tags 1 to 4 select the help image; others leave it unchanged.
     */
    public void intentTagToActivity(int tag) {
        switch (tag) {
            case 1:
                mShowUgcHelp = 0x001;
                break;
            case 2:
                mShowUgcHelp = 0x002;
                break;
            case 3:
                mShowUgcHelp = 0x003;
                break;
            case 4:
                mShowUgcHelp = 0x004;
                break;
            default:
                break;
        }
    }

    /**
     * Builds the Unity page message, for example
     * {"page":{"1":"M1","2":"M2"},"is_full":1,"book_id":"G",...,"book_mode":"1"}. Pages include
     * non-electronic markers. is_full is 1 when any marker region starts at x 0; book_mode is "1"
     * only for new-format books.
     */
    public JSONStringer genPageJsonObject() {
        com.syviria.oldapp.dreambook.model.Environment environment = XMLParse.getInstance().getEnvironment();

        // 拼接所有marker的page id
        List<Marker> allMarkers = new ArrayList<Marker>();
        ArrayList<Marker> nonElectronicMarkers = XMLParse.getInstance().getNonElectronicMarkers();
        if (mMarkers != null) {
            allMarkers.addAll(mMarkers);
        }
        if (nonElectronicMarkers != null) {
            allMarkers.addAll(nonElectronicMarkers);
        }

        JSONStringer page = new JSONStringer();
        try {
            page.object();
            page.key("page");
            page.object();

            boolean isOpenBook = false;

            for (Marker marker : allMarkers) {
                Page markerPage = marker.getPage();
                if (markerPage != null) {
                    page.key(String.valueOf(markerPage.getPageIndex())).value(markerPage.getMarkerID());
                    if (!isOpenBook && marker.getRegion() != null && marker.getRegion().getX() == 0) {
                        isOpenBook = true;
                    }
                }
            }
            page.endObject();
            page.key("is_full").value(isOpenBook ? 1L : 0L);
            page.key("book_id").value(mBook.getGUID());
            page.key("template_id").value(environment.getTemplateID());
            page.key("track_mode").value(environment.getTrackMode());
            page.key("prompt_type").value(environment.getPromptType());
            page.key("recognition_type").value(environment.getRecognitionType());
            page.key("new_book").value(environment.getCard4DType());
            page.key("exist_model").value(environment.getExistModel());
            page.key("continuous_scan").value(environment.getContinuousScan());
            page.key("progressbar").value(environment.getProgressBar());
            page.key("book_mode");
            switch (environment.getBookModeType()) {
                case NEW_BOOK:
                    page.value("1");
                    break;
                default:
                    page.value("0");
                    break;
            }
            page.endObject();

        } catch (JSONException e1) {
            // On a JSON error the partly built stringer is still returned.
            e1.printStackTrace();
        }

        allMarkers.clear();

        return page;
    }

    public void MsgShowPanoLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPanoLoadingDialog();
            }
        });
    }

    /**
     * Unity is told to close anti-aliasing on Intel CPUs.
     */
    public boolean MsgNeedCloseAntiAliasing() {
        return mIsIntelCPU;
    }

    public void showPanoLoadingDialog() {
        dismissCurrentDialog();
        mCurrentDialog = new PanoLoadingDialog(this);
        mCurrentDialog.show();
    }

    /**
     * Refreshes the album thumbnail from the book's screenshot folder.
     */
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

        if (!TextUtils.isEmpty(url)) {
            // 统计打开网址的台标的值
            new WebsiteViewDialog(context, url, statisticsType).show();
        }

    }

    /**
     * Resets the "notTip" preference to false.
     */
    private void saveSharedPreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences("ecnu",
                android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor == null) {
            return;
        }
        editor.putBoolean("notTip", false);
        editor.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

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

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                MsgChangeToLandScape();
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                MsgChangeToPortrait();
            }

        } else if (item.mDrawableId == R.drawable.icon_close_ground) {

            closeGrounds();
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

    /**
     * Closes the popup if one was created.
     */
    public void closePopup() {
        if (mOperaPopup != null) {
            mOperaPopup.dismiss();
        }
    }

    /**
     * Hook called on marker change; empty here.
     */
    public void setPageNavByMarkerIndex(int index) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        this.getMenuInflater().inflate(R.menu.meun_speed, menu);
        menu.setGroupCheckable(0, true,
                true);
    }

    /**
     * Shows the online header in scan mode.
     */
    public void MsgIsScanMode() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (BaseARActivity.this.mOnLineReadFragment != null) {
                    BaseARActivity.this.mOnLineReadFragment.setOnlineHeadVisibility(false, true);
                }
            }
        });
    }

    /**
     * Shows the online or offline fragment according to mReadType.
     */
    protected abstract void setTabSelection();

    public abstract void hideFragments(FragmentTransaction transaction);

    protected abstract void showOffLineReadFragment(FragmentTransaction transaction);

    protected abstract void showOnLineReadFragment(FragmentTransaction transaction);

    /**
     * Hook after a bundled sound ends; receives the raw resource ID.
     */
    protected void responseAnswerAudio(int cardIndex) {
    }

    /**
     * Hook deciding whether default buttons animate; true here.
     */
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

    /**
     * Tells Unity to drop the scanned marker data.
     */
    public void MsgResetScanMarkerData() {
        UnityPlayer.UnitySendMessage("Game", "MsgResetScanMarkerData", "");
    }

    /**
     * Locked pages like "P05" parse to 5, so index 3 (page 4) is free and index 4 (page 5) is
     * locked. Books in the activation database, empty locks and unparseable values are never
     * locked.
     */
    public boolean MsgGetMarkerIsLocked(final int index) {

        if (mBook.getLockedPage() == null || "".equals(mBook.getLockedPage()) || DBActivationManager.getInstance().isBookExist(this, mBook.getGUID())) {
            return false;
        }

        int lockedPage = 0;
        try {
            lockedPage = Integer.parseInt(mBook.getLockedPage().contains("P") ? mBook.getLockedPage().split("P")[1] : mBook.getLockedPage());
        } catch (Exception e) {
            return false;
        }

        int page = index + 1;
        Log.d("unity test", "index == " + index + " ，第 " + page + " 页,lockedPage == " + lockedPage);

        if (page >= lockedPage) {
            mOriginalReadType = MXRConstant.READ_TYPE.OFFLINE;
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

    /**
     * Confirm calls the navigation hook and runs back handling; cancel and close reset scanning
     * and close the loading view.
     */
    public void showBookLockDialog(final int index) {
        final BookNeedUnlockDialog bookNeedUnlockDialog = new BookNeedUnlockDialog(this);
        bookNeedUnlockDialog.show();
        bookNeedUnlockDialog.setClicklistener(new BookNeedUnlockDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                bookNeedUnlockDialog.dismiss();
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

    /**
     * Books that started online leave; others stop recording, reset Unity except for template 12
     * with track mode 5, drop the ground item, and exit for read type 4.
     */
    private void clickConfirmBack() {
        com.syviria.oldapp.dreambook.model.Environment environment = XMLParse.getInstance().getEnvironment();
        if (mOriginalReadType == MXRConstant.READ_TYPE.ONLINE) {
            responseBackClick();
        } else {
            //停止录像
            stopRecordVideo();
            if (environment.getTemplateID().equals("12") && environment.getTrackMode().equals("5")) {

            } else {
                MsgResetParameterWhenBack();
            }
            removeActionCloseGround();

            if (getBook().getBookReadType() == 4) {
                exitByCameraFialed();
            }
        }
    }

    public void MsgChangeNavBarClickIndex(final int index) {
    }

    /**
     * DIY books skip config parsing and only load pages. Other books parse config.xml, sync the
     * hot-point count, and choose orientation: a marker ratio above 1.3, such as 1024x768 (1.33),
     * is landscape, while 1000x800 (1.25) is portrait.
     */
    private class LoadingDataThread extends Thread {
        @Override
        public void run() {
            if (MXRConstant.BOOK_TYPE.DIY_BOOK.equals(mBookType)) {
                clearArrays();
                loadPhotos();
                return;
            }
            ARUtil.getInstance().saveIsReading(BaseARActivity.this, true);
            XMLParse.getInstance().setContext(BaseARActivity.this);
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
            // Without markers the book is treated as a failed download.
            if (mMarkers == null || mMarkers.size() == 0) {// 没有配置文件，则显示提示
                sendMessage(2);
                return;
            }
            if (mMarkerSize != null && mMarkerSize.getHeight() != 0) {
                if ((mMarkerSize.getWidth() * 1.0f / mMarkerSize.getHeight()) > 1.3f) {
                    mIsOrientation = true;
                } else {
                    mIsOrientation = false;
                }
            }
            com.syviria.oldapp.dreambook.model.Environment environment = XMLParse.getInstance().getEnvironment();
            if (environment != null) {
                mBookModeType = environment.getBookModeType();
            }
            mResources = XMLParse.getInstance().getResources();
            mCardCourses = XMLParse.getInstance().getCardCourses();
            loadPhotos();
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

    /**
     * Normal book fragments load the page resource at that index.
     */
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
     * Returns 1 when the page folder exists and is marked downloaded, else 0.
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

    /**
     * The camera is on unless the preference turned it off.
     */
    public boolean MsgGetIsARCamereOn() {

        return getSharedPreferences("ecnu", MODE_MULTI_PROCESS).getBoolean("is_camera_open", true);
    }

    public boolean MsgGetIsSmoothStyle() {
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
     * 0 clears the model-shown flag; anything else sets it.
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

    /**
     * Reports start and then progress every 50 ms on a timer thread while the player is playing.
     */
    public void startIAudio() {
        if (audioListener != null) {
            audioListener.onMediaStart();
            if (audioTimer == null) {
                audioTimer = new Timer();
            }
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

    /**
     * Replaces the progress timer, cancelling the previous one.
     */
    public void getCurrentMedia(MediaPlayer mp, float startTime, float endTime) {
        if (audioListener != null) {
            audioListener.getCurrentMediaPlayer(mp, startTime, endTime);
            if (audioTimer != null) {
                audioTimer.cancel();
            }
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

    /**
     * Stops progress reports and drops the timer.
     */
    private void stopIAudio() {
        if (audioListener != null) {
            audioListener.onMediaStop();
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

    /**
     * Takes the numbers between the first "[" and "]": "[3,7,12]" gives 3, 7 and 12. A space
     * inside the list makes parsing fail.
     */
    public void MsgShowSimilarMarker(String result) {
        Log.d("unity test", " MsgShowSimilarMarker str = " + result);

        String numbers[] = result.split("]")[0].split("\\[")[1].split(",");

        final int selectPageNum[] = new int[numbers.length];

        for (int i = 0; i < numbers.length; i++) {
            selectPageNum[i] = Integer.parseInt(numbers[i]);
        }

        Log.d("unity test", " MsgShowSimilarMarker str = " + result);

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
