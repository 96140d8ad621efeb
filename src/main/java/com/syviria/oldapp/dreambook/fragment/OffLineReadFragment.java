/*
 * Abstract base fragment for reading a book offline, one page at a time. It shows the current page
 * image in a view switcher, a strip of page thumbnails, and the buttons on each page: built-in 3D
 * buttons and items the user adds (UGC). mCurrentImageIndex is the shared page cursor. Swipes,
 * thumbnail taps, setShowContent and results from the recommend dialog change it; setPageNav then
 * refreshes the page, and resetButtonViews rebuilds its buttons through the host activity. UGC
 * items are created from picker results or input dialogs, stored per page in UgcManager, and can
 * be dragged, re-edited or deleted. The host BaseARActivity is set in onAttach, and nearly every
 * method relies on it.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.collection.MXRDataCollect;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.activity.FlashCardsActivity;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.oldapp.dreambook.activity.RecommendDialogActivity;
import com.syviria.oldapp.dreambook.activity.SuggestionActivity;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.constant.MXRConstant.ACTION_TYPE;
import com.syviria.oldapp.dreambook.constant.MXRConstant.CARD_TYPE;
import com.syviria.oldapp.dreambook.constant.MXRConstant.EDIT_TYPE;
import com.syviria.oldapp.dreambook.constant.MXRConstant.HELP_TYPE;
import com.syviria.oldapp.dreambook.listen.AppRunningStatusCallbacks;
import com.syviria.oldapp.dreambook.listen.IAudioListener;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.CustomMarker;
import com.syviria.oldapp.dreambook.model.CustomMarkers;
import com.syviria.oldapp.dreambook.model.IntegerPair;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.Vector2D;
import com.syviria.oldapp.dreambook.model.Vector3D;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DIYUtils;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.DateUtil;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.GucButtonAnimator;
import com.syviria.oldapp.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.MXRScreenOrientationCtrller;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.ReadTimeUtils;
import com.syviria.oldapp.dreambook.util.UgcManager;
import com.syviria.oldapp.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.view.dialog.CommentInputDialog;
import com.syviria.oldapp.dreambook.view.dialog.LightControlDialog;
import com.syviria.oldapp.dreambook.view.dialog.URLInputDialog;
import com.syviria.oldapp.dreambook.view.widget.CommentContentView;
import com.syviria.oldapp.dreambook.view.widget.CustomViewSwitcher;
import com.syviria.oldapp.dreambook.view.widget.ZoomableViewGroup;

import io.codetail.animation.ViewAnimationUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * Implements listeners for its own views: clicks, touches and long clicks on UGC buttons,
 * orientation changes that rotate buttons, zoom callbacks from ZoomableViewGroup, media callbacks
 * from the host, and seek-bar dragging. Subclasses supply page adding, face-record video and the
 * custom-marker hooks.
 */
public abstract class OffLineReadFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener, MXRScreenOrientationCtrller.IScreenOrientationListener, ZoomableViewGroup.ZoomCallable, IAudioListener, SeekBar.OnSeekBarChangeListener{
    /**
     * Gesture listener given to the ZoomableViewGroup. Single taps either stop the UGC button
     * animation or toggle the header and footer. Horizontal flings turn the page.
     */
    protected class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * mIsMarkerClick is set by onTouch only when the touch began on the page content view. A
         * tap on the page while the UGC animator is running only stops the animation and hides the
         * trash icon; otherwise the tap toggles full-screen mode. A tap that did not start on the
         * page just stops the animation.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mIsMarkerClick) {
                if (mGucButtonAnimator.isStart()) {
                    mGucButtonAnimator.stopAll();
                    setRubbishGone();
                    // This early return skips clearing mIsMarkerClick, so the flag stays set for
                    // the next tap.
                    return false;
                } else {
                    responseContentViewClick();
                }
            } else {
                mGucButtonAnimator.stopAll();
                setRubbishGone();
            }
            // Cleared so that the next tap must again start on the content view before it counts
            // as a page tap.
            mIsMarkerClick = false;

            return false;
        }

        /**
         * A fling turns the page only if it uses one finger, the page is at minimum zoom, and no
         * page animation is running. The horizontal distance decides the direction. Example: a
         * start x of 300 and an end x of 100 give -200, which is past -120, so toRightScroll shows
         * the next page. A rightward move over 120 px shows the previous page. Each turn first
         * clears has360SceneAction and stops continuous reading in the host.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Any exception during the page turn is swallowed, and the fling is reported as not
            // handled.
            try {
                if (e1 != null && e2 != null && e1.getPointerCount() == 1
                        && e2.getPointerCount() == 1 && mZoomableViewGroup.isMinScale() &&
                        !mIsContentMoving) {
                    if(e1 != null && e2 != null ) {
                        float x = e2.getX() - e1.getX();
                        if (x > 120) {
                            mContext.has360SceneAction = false;
                            mContext.stopContinueReadIfNeeded();
                            toLeftScroll();
                        } else if (x < -120) {
                            mContext.has360SceneAction = false;
                            mContext.stopContinueReadIfNeeded();
                            toRightScroll();
                        }
                    } else {
                        if (velocityX > 100) {
                            mContext.has360SceneAction = false;
                            mContext.stopContinueReadIfNeeded();
                            toLeftScroll();
                        } else if (velocityX < -100) {
                            mContext.has360SceneAction = false;
                            mContext.stopContinueReadIfNeeded();
                            toRightScroll();
                        }
                        return true;
                    }
                }
            } catch (Exception e) {

            }

            return false;
        }
    }

    private static final String TAG = "OffLineReadFragment";
    /**
     * Request code for RecommendDialogActivity. onActivityResult checks it first and, when it
     * matches, only restores the recommend state and redraws the current page.
     */
    public static final int REQUEST_CODE_OPEN_RECOMMEND = 0x65;
    /**
     * Host activity, set in onAttach or setContext. Almost every method dereferences it, so it
     * must be set before onCreateView runs.
     */
    protected BaseARActivity mContext = null;
    private GestureDetector mGestureDetector = null;
    /**
     * Page thumbnails supplied by the host. mCurrentImageIndex indexes this list. Each entry
     * carries a marker index, a page index string and a card page label.
     */
    protected List<CustomBitmap> mPhotos = null;
    /**
     * Logical size of a page marker. Together with the content view size it gives the scale factor
     * and the on-screen page area; it falls back to 400x400 when nothing is configured.
     */
    private Size mMarkerSize = null;
    /**
     * EDIT while the add-UGC menu is open, UN_EDIT otherwise. Only clickOpenCloseUGCButton
     * switches it.
     */
    protected EDIT_TYPE mEditType = EDIT_TYPE.UN_EDIT;
    /**
     * Delay in ms before the size-dependent setup in onCreateView, so that the content view has
     * been measured first.
     */
    private static final int LOADING_DURATION = 100;
    /**
     * Raw pointer position at the previous move event; each drag step moves the button by the
     * difference from it.
     */
    private int mLastX = 0;
    private int mLastY = 0;
    /**
     * Raw pointer position at ACTION_DOWN. On release it tells a tap or long press apart from a
     * drag.
     */
    private int mTempLastX = 0;
    private int mTempLastY = 0;

    /**
     * On-screen size of the page area: mMarkerSize fitted into the content view with its aspect
     * ratio kept. UGC buttons are clamped into it, and their positions are normalised against it.
     */
    protected Size mMaxDragSize = null;
    protected HorizontalScrollView mPhotosHSV = null;

    protected LinearLayout mPhotosLL = null;
    protected FrameLayout mDefaultParentView = null;
    protected FrameLayout mCustomParentView = null;
    protected CustomViewSwitcher mContentView = null;
    protected TextView mCurrentPhotoView = null;
    protected ViewGroup mCurrentThumbnailView = null;
    protected View mRubbishView = null;
    protected View mRootView = null;
    /**
     * Action type of the most recently added UGC. It is reset to UN_KNOW when the menu opens, when
     * most activity results come back, and when the last-added button is deleted.
     */
    protected ACTION_TYPE mCustomCapture = ACTION_TYPE.UN_KNOW;
    /**
     * Pixel size of one button, used both for placement and for the bounds of a drag.
     */
    private int mDefaultButtonSize = 0;
    /**
     * Visibility of the built-in button layer (mDefaultFlag) and of the UGC layer (mCustomFlag)
     * while not editing; applied by setCurrentPageButtonVisible.
     */
    protected boolean mDefaultFlag = true;
    protected boolean mCustomFlag = true;
    protected View mReadThroughView = null;

    /**
     * Time of the last accepted click. Clicks within 800 ms of it are dropped, and onHiddenChanged
     * moves it forward so taps right after a show or hide are dropped too.
     */
    protected long mClickTime = 0;
    private int mPhotoHeight = 0;
    /**
     * Pixel step per thumbnail; the strip scrolls to this value times the page index.
     */
    protected int mPhotosHSVPerWidth = 0;
    /**
     * List position of the page on screen, the cursor that all navigation methods move.
     */
    protected int mCurrentImageIndex = 0;
    /**
     * Set when a touch starts on the page content view; read and cleared by the single-tap
     * handler.
     */
    private boolean mIsMarkerClick = false;

    /**
     * True once a button has really moved in the current gesture. It makes onTouch consume events
     * and makes onLongClick back off.
     */
    private boolean mIsCustomViewMoving = false;
    /**
     * Whether the touched view may be dragged, as reported by the animator on ACTION_DOWN and on
     * long press.
     */
    private boolean mCanCustomViewMove = false;
    protected boolean mIsContentMoving = false;
    /**
     * Set by onLongClick. A release that follows without movement opens the edit/delete dialog.
     */
    private boolean mIsLongClickPerformed = false;
    /**
     * Picks one of the preset positions in getProperVector3D; a value at or above MAX_UGC_COUNT
     * gives the origin.
     */
    private int mCurrentUGCIndex = 0;
    private int MAX_UGC_COUNT = 7;
    private int mRubbishViewWidth = 0;
    private View mHeadView = null;
    private View mOperationView = null;
    /**
     * Audio-carrying buttons of the current page, kept sorted by comparePosition so they can be
     * played in order. Cleared on every setPageNav.
     */
    protected List<OrderView> mOrderViews = null;
    protected TextView mShareBalloonView = null;
    protected TextView mAddOpenCloseBalloonView = null;
    /**
     * Texts for the hint balloons, by position: 0 is share, 1 is the add/open-close button, 2 is
     * feedback.
     */
    protected List<String> mBalloonData = null;
    /**
     * Hides the hint balloons BALLOON_DURATION ms after the view is created.
     */
    private Timer mBalloonTimer = null;
    private final int BALLOON_DURATION = 5000;
    /**
     * Rotation angles in degrees applied to buttons for each device orientation. mReversePortrait
     * switches between 180 and -180 depending on which landscape orientation came before.
     */
    private int mPortrait = 0;
    private int mReversePortrait = 180;
    private int mLandScapeRight = -90;
    private int mLandScapeLeft = 90;
    /**
     * Rotation currently applied to buttons; addView gives it to every new button unless the host
     * is FlashCardsActivity.
     */
    protected int mAngle = mPortrait;
    protected View mShareView = null;
    protected ImageView mLightView = null;
    protected View mExploreView = null;
    protected TextView mBookNameView = null;
    protected ImageView mArrawView = null;
    protected View mFeedbackView = null;
    protected TextView mFeedbackBalloonView = null;
    /**
     * Size of the digit images built by showNumber; mCoinNumHeight is also used by
     * getUGCRubbishBottomHeight.
     */
    private int mCoinNumWidth = 0;
    private int mCoinNumHeight = 0;

    /**
     * Path of a replacement image for the current page. When set, setImageSwitch passes a rounded
     * copy of it as the second bitmap. setPageNav clears it on every page change.
     */
    protected String mChangeMarkerURL = null;
    protected Marker mCurrentMarker = null;
    protected CustomMarkers mCustomMarkers = null;
    protected String mCustomMarkerPath = null;
    protected String mConfigJson = null;
    /**
     * Separator in labels of custom or added pages, written as page-number, for example 12-2;
     * getPair splits on it.
     */
    protected final String STRIP_STR = "-";
    /**
     * For card fragments: the numeric page index of the first photo that has one, found while the
     * thumbnails load.
     */
    protected int mDeltaMarkerIndex = 0;
    /**
     * Marker index of the lock page, taken from the host after loading.
     */
    protected int mLockMarkerIndex = -1;
    /**
     * -1 means no card index is pending. Otherwise the next recorded page change starts a reading
     * record without stopping one first, and then resets this to -1.
     */
    public int mCurrentCardIndex = -1;

    /**
     * Corner radius in px for the replacement page bitmap.
     */
    protected final float mRoundPx = 15;
    protected View mOfflineFooterParentView = null;
    protected View mOfflineFooterView = null;
    protected View mAddComment = null;
    protected View mAddPageView = null;
    protected View mAddPageButton = null;
    private View mAddRecordView = null;
    private View mAddLinkView = null;
    private View mAddFaceRecordView = null;
    private View mAddPictureView = null;
    private View mAddVideoView = null;
    private LinearLayout mTooltipParent = null;
    private LinearLayout mTooltipParent2 = null;
    private View mOpenCloseView = null;
    protected View mCloseTooltipParentView = null;
    /**
     * Height of the root view, recorded in the delayed setup once layout has happened.
     */
    protected int mScreenHeight = 0;
    private View mUGCRubbishParentView = null;
    private final int DURATION_TIME = 600;
    private final int CIRCLE_VALUE = 360;
    /**
     * Tolerance in px: a release within this distance of the down point counts as a tap, not a
     * drag. onCreate replaces the default with a dimension resource.
     */
    private int mDeltaOffset = 3;
    /**
     * Set in onCreateView for DIY fragments; DIY books skip the reading statistics in setPageNav
     * and startCountNormal.
     */
    private boolean isDiyBook;
    /**
     * Page last reported to the reading statistics; -1 before the first report.
     */
    public int mLastPageIndex = -1;
    protected UgcManager mUgcManager;
    protected View mDeleteAddedPage;
    /**
     * Buttons added in this session. When another one is added, the previous newest view swaps its
     * '_new' icon for the plain one, and the list is cleared.
     */
    private List<Button3D> mNewUgcButtons = new ArrayList<Button3D>();
    private CommentInputDialog commentInputDialog;
    private URLInputDialog urlInputDialog;
    private CommentContentView mCommentContentView;
    public GucButtonAnimator mGucButtonAnimator;
    /**
     * Whether the read-through button currently has audio to play; onClick toasts instead of
     * playing when it is false.
     */
    protected boolean mIsReadThroughEnabled;
    private ImageView mContinueRead1View;
    private ImageView mMarkerChangeView;
    private ZoomableViewGroup mZoomableViewGroup;
    private View mUgcBgView;
    private View mSeekLayout;
    private SeekBar seekBar;
    private TextView tvTimeStart;
    private TextView tvTimeTotal;
    private ReadTimeUtils mReadTimeUtils;
    /**
     * Static, so a segment flag set through one instance is seen by all of them.
     */
    private static boolean isSingleMediaSource;
    /**
     * Player reported by the host. If the clip is a segment of a longer file, isSingleMediaSource
     * is true and lastStartTimeSeconds is the segment start. The seek bar then runs from 0 to the
     * segment length, and positions are shifted by that start.
     */
    private MediaPlayer currentMediaPlay;
    float lastStartTimeSeconds;
    /**
     * True while the user drags the seek bar, so progress reports from the player do not move the
     * thumb under the finger.
     */
    private boolean progressIsFling ;
    private ImageView mReplaceView;
    private static final int DEFAULT_FIRST_WIDTH = 140;
    /**
     * Width of every thumbnail cell, computed in loadImages from the first photo. Because it is
     * static, all instances share it.
     */
    private static int firstPhotoWidth = DEFAULT_FIRST_WIDTH;
    /**
     * Recommend-dialog state returned in onActivityResult and sent back the next time, so the
     * dialog reopens at the same place.
     */
    private int recommendCurrentPos = 0;
    private List<StoreBook> recommendBookList = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires a BaseARActivity host; any other activity throws ClassCastException
        // here.
        mContext = (BaseARActivity) activity;
    }
    /**
     * Counts built-in buttons added since the page's buttons were last rebuilt. Only the first one
     * (count 0) may get the hint animation.
     */
    private int animButton = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pixel sizes are read here because later layout code needs them; mContext is already set,
        // since onAttach runs before onCreate.
        mCoinNumWidth = getResources().getDimensionPixelSize(R.dimen.login_register_8);
        mCoinNumHeight = getResources().getDimensionPixelSize(R.dimen.login_register_14);
        mPhotoHeight = (int) (mContext.getResources().getDimension(R.dimen.hsv_photos_height));
        mRubbishViewWidth = (int) (mContext.getResources().getDimension(R.dimen.btn_rubbish_width));
        mDeltaOffset = (int) mContext.getResources().getDimension(R.dimen.login_register_3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container nothing is bound, and no view is returned.
        if (container == null) {
            return null;
        }

        // isDiyBook is fixed here from the runtime type; DIY fragments skip the reading statistics
        // later.
        if(this instanceof DIYBookOffLineReadFragment){
            isDiyBook = true;
        }

        // UGC data and reading times are both stored under the book path and must exist before any
        // page is shown.
        mUgcManager = new UgcManager(mContext.getBookPath());

        mBalloonData = ARUtil.getInstance().getBalloonData(mContext);
        mReadTimeUtils = new ReadTimeUtils(mContext.getBookPath());
        // Loads saved reading times; release and releaseForRecommend save them back.
        mReadTimeUtils.read();

        // Binds views from mRootView. The method does not inflate anything, so mRootView must
        // already be set before this runs, because it is bound and returned as is.
        initView(mRootView);

        mPhotos = mContext.getPhotos();
        mDefaultButtonSize = (int) mContext.getResources().getDimension(R.dimen.model_3d_normal);
        if (mContext.isDiyBook()) {
            mMarkerSize = mContext.getDiyBookCoverSize();
        } else {
            mMarkerSize = XMLParse.getInstance().getMarkerSize();
        }
        // The 400x400 default keeps the divisions in resetDragSize and addView away from a null
        // marker size.
        if (mMarkerSize == null) {
            mMarkerSize = new Size(400, 400);
        }
        // Placeholder drag area until resetDragSize computes the real one after layout.
        mMaxDragSize = new Size(400, 400);

        //首先创建提示文件存放文件夹
        mCustomMarkerPath = ARUtil.getInstance().getCustomMarkerJsonPath(mContext.getBookPath());
        // Creates the folder that holds custom-marker files, only when a path exists.
        if (!TextUtils.isEmpty(mCustomMarkerPath)) {
            FileOperator.newFolder(mCustomMarkerPath);
        }
        mConfigJson = ARUtil.getInstance().getCustomMarkerConfigPath(mContext.getBookPath());

        // Deferred by LOADING_DURATION because resetDragSize divides by the content view's
        // measured size, which is 0 before layout.
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScreenHeight = mRootView.getHeight();
                // Only normal-book fragments read custom markers from the JSON config; for card
                // fragments, resetCustomMarkersIfNeeded then drops markers outside the host's page
                // range. Marker 0 is made current.
                if (OffLineReadFragment.this instanceof NormalBookOffLineReadFragment) {
                    mCustomMarkers = JSONBuild.getInstance().getCustomMarkers(mConfigJson);
                    resetCustomMarkersIfNeeded();
                    setCurrentCustomMarker(0);
                }
                mLockMarkerIndex = mContext.getMarkerIndexByLockPageIndex();
                mRootView.setVisibility(View.VISIBLE);

                // Thumbnails must exist before setPageNav, which highlights the strip child at the
                // current index. Buttons need the page area computed by resetDragSize, so both run
                // first.
                loadImages();
                resetDragSize();
                if (mPhotos != null && mPhotos.size() > 0) {
                    if (setPageNav()) {
                        resetButtonViews();
                    }
                }

                // Help 02 takes priority over help 07. Both first route the user through
                // intentByView. Help 02 is marked as shown here; help 07 is marked inside
                // intentByView, for three of its four cases.
                if (mContext.isNormalBook() && ARUtil.getInstance().canShowHelp(mContext, HELP_TYPE.HELP_02)) {
                    intentByView();
                    ARUtil.getInstance().saveSharedPreferences(mContext, HELP_TYPE.HELP_02);
                    mContext.showHelpDialog(HELP_TYPE.HELP_02);
                } else if (mContext.isNormalBook() && ARUtil.getInstance().canShowHelp(mContext, HELP_TYPE.HELP_07)) {
                    intentByView();
                    mContext.showHelpDialog(HELP_TYPE.HELP_07);
                }
                else {
                    mContext.dismissCurrentDialog();
                }

                if (OffLineReadFragment.this instanceof NormalBookOffLineReadFragment) {
                    //滑动缩略图到当前页对应的位置
                    mPhotosHSV.post(new Runnable() {
                        public void run() {
                            mPhotosHSV.scrollTo(mPhotosHSVPerWidth * mCurrentImageIndex, 0);
                        }
                    });
                }
            }
        }, LOADING_DURATION);

        // The balloons shown with the first screen are hidden again after BALLOON_DURATION.
        startTimer();
        return mRootView;
    }

    /**
     * Picks a tag from 1 to 4 by which controls are visible and passes it to the host. 1 means the
     * footer and the marker-change view are visible. 2 means continue-read and read-through are
     * visible. 3 means read-through alone. 4 means none of these. Help 07 is recorded as shown
     * only for tags 1 to 3. Any exception is swallowed.
     */
    private void intentByView(){
        try{
            if((mOfflineFooterView.getVisibility() == View.VISIBLE) && (mMarkerChangeView.getVisibility() == View.VISIBLE)){
                mContext.intentTagToActivity(1);
                ARUtil.getInstance().saveSharedPreferences(mContext, HELP_TYPE.HELP_07);
            }else if((mContinueRead1View.getVisibility() == View.VISIBLE) && (mReadThroughView.getVisibility() == View.VISIBLE)){
                mContext.intentTagToActivity(2);
                ARUtil.getInstance().saveSharedPreferences(mContext, HELP_TYPE.HELP_07);
            }else if(mReadThroughView.getVisibility() == View.VISIBLE){
                mContext.intentTagToActivity(3);
                ARUtil.getInstance().saveSharedPreferences(mContext, HELP_TYPE.HELP_07);
            }else{
                mContext.intentTagToActivity(4);
            }
        }catch (Exception e){
        }
    }

    /**
     * For card fragments only: removes custom markers whose page index lies outside the host's
     * min..max range. It walks from the end so each removal does not shift entries not yet
     * visited. Example: range 5..8 with markers on pages 3, 5 and 9 keeps only page 5. Nothing is
     * removed when the range is null or its min is above its max.
     */
    private void resetCustomMarkersIfNeeded() {
        if (this instanceof CardOffLineReadFragment && mCustomMarkers != null && mCustomMarkers.size() > 0) {
            final IntegerPair minMaxValue = mContext.getMinMaxValue();
            if (minMaxValue != null && minMaxValue.getMinValue() <= minMaxValue.getMaxValue()) {
                CustomMarker curCustomMarker = null;
                int index = mCustomMarkers.size()-1;
                while (index >= 0) {
                    curCustomMarker = mCustomMarkers.getCustomMarkerByIndex(index);
                    if (curCustomMarker != null && (curCustomMarker.getPageIndex() < minMaxValue.getMinValue() || curCustomMarker.getPageIndex() > minMaxValue.getMaxValue())) {
                        mCustomMarkers.remove(curCustomMarker);
                    }
                    index--;
                }
            }
        }
    }

    /**
     * Hides each of the three hint balloons that is visible. It is called by the balloon timer and
     * each time the UGC menu is toggled; mFeedbackBalloonView is null until showFeedbackBollon has
     * run.
     */
    public void setBalloonViewVisible() {
        if (mShareBalloonView != null && mShareBalloonView.getVisibility() == View.VISIBLE) {
            mShareBalloonView.setVisibility(View.GONE);
        }
        if (mAddOpenCloseBalloonView != null && mAddOpenCloseBalloonView.getVisibility() == View.VISIBLE) {
            mAddOpenCloseBalloonView.setVisibility(View.GONE);
        }
        if (mFeedbackBalloonView != null && mFeedbackBalloonView.getVisibility() == View.VISIBLE) {
            mFeedbackBalloonView.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels and drops the balloon timer, so a later startTimer begins fresh.
     */
    private void stopTimer() {
        if (mBalloonTimer != null) {
            mBalloonTimer.cancel();
            mBalloonTimer = null;
        }
    }

    /**
     * Any running timer is replaced. The task runs on the Timer's own thread, so the view change
     * is posted to the UI thread.
     */
    private void startTimer() {
        stopTimer();
        mBalloonTimer = new Timer();
        mBalloonTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBalloonViewVisible();
                    }
                });
            }
        }, BALLOON_DURATION);
    }

    /**
     * Fits the marker into the content view while keeping its aspect ratio; the smaller of the two
     * ratios wins and becomes the host's scale factor. Example: content 1080x1500 with a 400x400
     * marker gives h_p 2.7 and v_p 3.75, so the scale is 2.7. The page area is then 1080 by 1080
     * (400*2.7 + 0.5, truncated), and the trash layout gets -1 because the page fills the width.
     */
    private void resetDragSize() {
        if (mMaxDragSize == null) {
            mMaxDragSize = new Size();
        }

        float h_p = (float) mContentView.getWidth() / mMarkerSize.getWidth();
        float v_p = (float) mContentView.getHeight() / mMarkerSize.getHeight();
        if (h_p < v_p) {
            mContext.setScaleFactor(h_p);
            // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
            int t_h = (int) ((mMarkerSize.getHeight() * h_p) + 0.5);
            mMaxDragSize.setWidth(mContentView.getWidth());
            mMaxDragSize.setHeight(t_h);
            setDefaultCustomView(mMaxDragSize);
            setRubbishLayout(-1);
        } else {
            mContext.setScaleFactor(v_p);
            int t_w = (int) ((mMarkerSize.getWidth() * v_p) + 0.5);
            mMaxDragSize.setWidth(t_w);
            mMaxDragSize.setHeight(mContentView.getHeight());
            setDefaultCustomView(mMaxDragSize);
            // The page fills the height, and the leftover width splits evenly into side gaps.
            // Example: content 2000x1000 with a 400x400 marker gives v_p 2.5, a page width of
            // 1000, and a gap of (2000-1000)/2 = 500.
            setRubbishLayout((mContentView.getWidth() - t_w) / 2);
        }
    }

    /**
     * A non-negative value is the side gap beside the page area. The trash icon gets it as a left
     * margin; the tooltip parent and the open/close balloon get it as a right margin, so they line
     * up with the page edge. The footer is then revealed. -1 means the page fills the width: after
     * a post, the rubbish parent's own params are set again and the footer is revealed, only if
     * that parent exists. Other negative values leave the footer INVISIBLE.
     */
    protected void setRubbishLayout(int rightMargin) {
        if (rightMargin >= 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRubbishView.getLayoutParams();
            params.leftMargin = rightMargin;
            mRubbishView.setLayoutParams(params);

            params = (FrameLayout.LayoutParams) mCloseTooltipParentView.getLayoutParams();
            params.rightMargin = rightMargin;
            mCloseTooltipParentView.setLayoutParams(params);

            int tvMarginRight = (int) getResources().getDimension(R.dimen.tv_add_open_close_balloon_margin_right);
            FrameLayout.LayoutParams paramsOpenClose = (FrameLayout.LayoutParams) mAddOpenCloseBalloonView.getLayoutParams();
            // The balloon keeps its own margin from the resources on top of the page gap.
            paramsOpenClose.rightMargin = rightMargin + tvMarginRight;
            mAddOpenCloseBalloonView.setLayoutParams(paramsOpenClose);

            mOfflineFooterParentView.setVisibility(View.VISIBLE);
        } else if (rightMargin == -1) {
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    if (mUGCRubbishParentView != null) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mUGCRubbishParentView.getLayoutParams();
                        mUGCRubbishParentView.setLayoutParams(params);
                        mOfflineFooterParentView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Bottom offset for the UGC trash area. Returns 0 when the host reports isOrientation.
     * Otherwise x becomes the longer screen side, and y becomes the gap beside the page plus 10%
     * of the trash size. Example: long side 1920, page height 1200, trash 100 px and mPhotoHeight
     * 200 with a 200 px margin give base 300 and y 370, so the result is 370 - 200 = 170. A y
     * below base returns half the digit height. Without a default layer the base itself is
     * returned.
     */
    private int getUGCRubbishBottomHeight() {
        if (mContext.isOrientation()) {
            return 0;
        }

        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int x = dm.widthPixels;
        int y = dm.heightPixels;
        x = x < y ? y : x;
        int baseHeight = (int) mContext.getResources().getDimension(R.dimen.btn_ugc_open_close_margin_bottom) / 2 + mPhotoHeight;
        int rubbishHeight = (int) mContext.getResources().getDimension(R.dimen.btn_rubbish_width);
        if (mDefaultParentView != null) {
            y = (x - mDefaultParentView.getHeight()) / 2 + (int) (0.1f * rubbishHeight);
            if (y >= baseHeight) {
                return (y - mPhotoHeight);
            }
            return (mCoinNumHeight / 2);
        }

        return baseHeight;
    }

    /**
     * Both button layers and the face-record parent get one centred LayoutParams the size of the
     * page area. Button margins are therefore measured from the page's top-left corner. A null
     * size leaves the layout unchanged.
     */
    private void setDefaultCustomView(Size size) {
        if (size == null) {
            return;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.getWidth(), size.getHeight());
        params.gravity = Gravity.CENTER;
        mDefaultParentView.setLayoutParams(params);
        mCustomParentView.setLayoutParams(params);
        setFaceRecordParentView(params);
    }

    /**
     * Saves reading times and stops the balloon timer. With mMaxDragSize cleared, addView skips
     * margin placement until resetDragSize runs again.
     */
    public void release() {
        mPhotosHSVPerWidth = 0;
        mMaxDragSize = null;
        mReadTimeUtils.save();
        stopTimer();
    }

    /**
     * Same as release, and also removes the root view from its parent. A View can have only one
     * parent, so this lets the same root be added to another container.
     */
    public void releaseForRecommend() {
        mPhotosHSVPerWidth = 0;
        mMaxDragSize = null;
        mReadTimeUtils.save();
        stopTimer();
        ViewGroup vg = (ViewGroup)mRootView.getParent();
        if (vg != null) {
            vg.removeView(mRootView);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // UGC edits are written to storage every time the fragment stops, not only when it is
        // destroyed.
        saveUgcs();
    }

    @Override
    public void onDestroyView() {
        // Reading times are saved and the timer stopped before the view hierarchy goes away.
        this.release();
        super.onDestroyView();
    }

    public void saveUgcs(){
        mUgcManager.saveUgcs();
    }

    /**
     * Binds every view from the root and sets the listeners. The feedback view is looked up only
     * for books that are not color-egg books, so mFeedbackView may stay null. In portrait, the
     * extra btn_add_* buttons are also bound; in both orientations the iv_add_* items come from
     * the two tooltip rows.
     */
    private void initView(View view) {
        mContentView = (CustomViewSwitcher) view.findViewById(R.id.iv_content);

        mReadThroughView = view.findViewById(R.id.iv_read_through);
        mReadThroughView.setOnClickListener(this);

        mPhotosHSV = (HorizontalScrollView) view.findViewById(R.id.hsv_photos);
        mPhotosLL = (LinearLayout) view.findViewById(R.id.ll_photos);
        mOfflineFooterView = view.findViewById(R.id.ll_offline_footer);
        mGucButtonAnimator = new GucButtonAnimator();

        // The same detector serves the ZoomableViewGroup. Touches on mContentView go through
        // onTouch, which only marks a page touch.
        mGestureDetector = new GestureDetector(mContext, new CustomGestureListener());
        mContentView.setOnTouchListener(this);
        mZoomableViewGroup = (ZoomableViewGroup) view.findViewById(R.id.zv_fullscreen);
        mZoomableViewGroup.setGestureDetector(mGestureDetector);
        mZoomableViewGroup.setZoomCallable(this);
        mZoomableViewGroup.setIsTouchEnabled(true);

        mDefaultParentView = (FrameLayout) view.findViewById(R.id.fl_default_parent);
        mCustomParentView = (FrameLayout) view.findViewById(R.id.fl_custom_parent);

        mHeadView = view.findViewById(R.id.ll_head);
        mHeadView.setVisibility(View.VISIBLE);

        mOperationView = view.findViewById(R.id.rl_operation);

        mBookNameView = (TextView) view.findViewById(R.id.tv_book_name);
        mBookNameView.setText(mContext.getBookName());
        mArrawView = (ImageView) view.findViewById(R.id.title_arrow);
        mShareView = view.findViewById(R.id.iv_share);
        // The activity handles the share click itself.
        mShareView.setOnClickListener(mContext);
        mLightView = (ImageView) view.findViewById(R.id.iv_light_control);
        mLightView.setOnClickListener(this);

        // 带底边白框的父容器
        mOfflineFooterParentView = view.findViewById(R.id.ll_footer_parent);
        // The footer stays invisible until setRubbishLayout shows it, after sizing, so it never
        // appears in the wrong place.
        mOfflineFooterParentView.setVisibility(View.INVISIBLE);

        // Color-egg books have no feedback button, so the balloon code below checks mFeedbackView
        // for null.
        if (mContext.getBookType() != MXRConstant.BOOK_TYPE.COLOR_EGG_BOOK) {
            mFeedbackView = view.findViewById(R.id.ll_feedback);
            mFeedbackView.setVisibility(View.VISIBLE);
            mFeedbackView.setOnClickListener(this);
        }
        if (!(this instanceof DIYBookOffLineReadFragment)) {
            showFeedbackBollon();
        }
        mShareBalloonView = (TextView) view.findViewById(R.id.tv_share_balloon);
        mShareBalloonView.setVisibility(View.GONE);

        mAddOpenCloseBalloonView = (TextView) view.findViewById(R.id.tv_add_open_close_balloon);
        mAddOpenCloseBalloonView.setVisibility(View.GONE);

        mCloseTooltipParentView = view.findViewById(R.id.fl_close_tooltip_parent);

        if (!mContext.isLandscape()) {
            mTooltipParent = (LinearLayout) view.findViewById(R.id.ll_tooltip_parent_vertical);
            mTooltipParent2 = (LinearLayout) view.findViewById(R.id.ll_tooltip_parent_horizontal);

            mAddPageButton = view.findViewById(R.id.btn_add_page);
            mAddPageButton.setOnClickListener(this);
            view.findViewById(R.id.btn_add_video).setOnClickListener(this);
            view.findViewById(R.id.btn_add_picture).setOnClickListener(this);
            view.findViewById(R.id.btn_add_face_record).setOnClickListener(this);
            view.findViewById(R.id.btn_add_comment).setOnClickListener(this);
            view.findViewById(R.id.btn_add_record).setOnClickListener(this);
            view.findViewById(R.id.btn_add_link).setOnClickListener(this);
        } else {
            mTooltipParent = (LinearLayout) view.findViewById(R.id.ll_tooltip_parent_vertical);
            mTooltipParent2 = (LinearLayout) view.findViewById(R.id.ll_tooltip_parent_horizontal);
        }

        mAddPageView = mTooltipParent.findViewById(R.id.iv_add_page);
        mAddVideoView = mTooltipParent.findViewById(R.id.iv_add_video);
        mAddPictureView = mTooltipParent.findViewById(R.id.iv_add_picture);

        mAddComment = mTooltipParent2.findViewById(R.id.iv_add_comment);
        mAddLinkView = mTooltipParent2.findViewById(R.id.iv_add_link);
        mAddRecordView = mTooltipParent2.findViewById(R.id.iv_add_record);
        mAddFaceRecordView = mTooltipParent2.findViewById(R.id.iv_add_face_record);
        mAddFaceRecordView.setOnClickListener(this);

        mAddLinkView.setOnClickListener(this);
        mAddVideoView.setOnClickListener(this);
        mAddPictureView.setOnClickListener(this);
        mAddRecordView.setOnClickListener(this);
        mAddPageView.setOnClickListener(this);
        mAddComment.setOnClickListener(this);

        mUgcBgView = view.findViewById(R.id.ugc_bg);
        mUgcBgView.setOnClickListener(this);
        mUGCRubbishParentView = view.findViewById(R.id.fl_ugc_rubbish_parent);

        mSeekLayout = view.findViewById(R.id.rlSeekLayout);
        mSeekLayout.setVisibility(View.GONE);
        // Keeps the seek bar hidden until onMediaStart; the host reports media progress through
        // the listener registered below.
        mSeekLayout.setBackgroundColor(getResources().getColor(R.color.seek_background));
        tvTimeStart = (TextView) view.findViewById(R.id.tvStart);
        tvTimeTotal = (TextView) view.findViewById(R.id.tvTotal);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        mContext.setAudioListener(this);

        mRubbishView = view.findViewById(R.id.iv_rubbish);
        mOpenCloseView = view.findViewById(R.id.iv_add_open_close);
        mOpenCloseView.setOnClickListener(this);

        // Sets the balloon texts by position; missing entries leave the layout defaults. The
        // feedback balloon does not exist yet at this point, so showFeedbackBollon sets its text
        // later.
        if (mBalloonData != null && mBalloonData.size() > 0) {
            mShareBalloonView.setText(mBalloonData.get(0));
            if (mBalloonData.size() > 1) {
                mAddOpenCloseBalloonView.setText(mBalloonData.get(1));
                if (mBalloonData.size() > 2) {
                    if (mFeedbackBalloonView != null) {
                        mFeedbackBalloonView.setText(mBalloonData.get(2));
                    }
                }
            }
        }

        // The delete-added-page view is optional in the layout, hence the null check.
        mDeleteAddedPage = view.findViewById(R.id.ll_delete_add_page);
        if (mDeleteAddedPage != null) {
            mDeleteAddedPage.setOnClickListener(this);
        }
        mContinueRead1View = (ImageView) view.findViewById(R.id.iv_continue_read_1);
        mMarkerChangeView = (ImageView) view.findViewById(R.id.iv_marker_change);
        mReplaceView = (ImageView) view.findViewById(R.id.iv_replace);

    }

    /**
     * After layout, inflates a balloon into the header, placed under the feedback button. The
     * right margin is the screen width minus the button's x minus a base dimension. The top margin
     * is the button's y plus five sixths of its height. Example: width 1080, x 900, base 55 px
     * give a right margin of 125. Nothing happens when there is no feedback view.
     */
    private void showFeedbackBollon() {
        if (mFeedbackView != null) {
            mFeedbackView.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    mFeedbackView.getLocationInWindow(location);
                    int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                    int baseMarginR = (int) getResources().getDimension(R.dimen.login_register_55);
                    int marginR = width - location[0] - baseMarginR;
                    int marginT = location[1] + 5 * mFeedbackView.getHeight() / 6;

                    mFeedbackBalloonView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.feedback_balloon, (ViewGroup) mHeadView, false);
                    if (mBalloonData.size() > 2) {
                        mFeedbackBalloonView.setText(mBalloonData.get(2));
                    }
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFeedbackBalloonView.getLayoutParams();
                    params.setMargins(0, marginT, marginR, 0);

                    ((ViewGroup) mHeadView).addView(mFeedbackBalloonView);
                    ((ViewGroup) mHeadView).updateViewLayout(mFeedbackBalloonView, params);
                }
            });
        }
    }

    /**
     * 点击右下角的 + 号， 弹出添加UGC的菜单
     */
    protected void clickOpenCloseUGCButton() {
        // Toggles mEditType. Opening records a statistic and resets mCustomCapture; setViewState
        // then animates the menu into the new state.
        setBalloonViewVisible();

        switch (mEditType) {
            case UN_EDIT:
                DataStatistics.getInstance(mContext).pressUGC();
                mCustomCapture = ACTION_TYPE.UN_KNOW;
                mEditType = EDIT_TYPE.EDIT;

                break;
            case EDIT:
                mEditType = EDIT_TYPE.UN_EDIT;

                break;
        }
        setViewState();
    }

    /**
     * Only DIY fragments show help 08, and only while the replace button is visible and the help
     * has not been shown yet. It is marked as shown before it is displayed.
     */
    public void showHelpDialog(BaseARActivity mContext){
        if(this instanceof DIYBookOffLineReadFragment){
            if (ARUtil.getInstance().canShowHelp(mContext, HELP_TYPE.HELP_08) && (mReplaceView.getVisibility() == View.VISIBLE)) {
                ARUtil.getInstance().saveSharedPreferences(mContext, HELP_TYPE.HELP_08);
                mContext.showHelpDialog(HELP_TYPE.HELP_08);
            }
        }
    }

    /**
     * 根据添加UGC菜单的状态，设置相应的viewstate
     */
    private void setViewState() {
        // The open/close button plays a 200 ms scale-in. The state change itself runs in
        // onAnimationStart, so the menu changes at the same moment the button starts to animate.
        ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(200L);
        sa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Closing: the backdrop shrinks by circular reveal from its bottom-right corner,
                // from its full diagonal down to 0, and is made invisible when that ends. Both
                // menu rows hide at once. Operation views are enabled again only if this page has
                // UGC.
                switch (mEditType) {
                    case UN_EDIT:
                        mOpenCloseView.setBackgroundResource(R.drawable.select_btn_ugc_open);

                        Animator anim = null;
                        anim = ViewAnimationUtils.createCircularReveal(mUgcBgView, mUgcBgView.getWidth(), mUgcBgView.getHeight(),
                                (float) Math.sqrt(mUgcBgView.getWidth() * mUgcBgView.getWidth() + mUgcBgView.getHeight() * mUgcBgView.getHeight()), 0);
                        anim.setInterpolator(new AccelerateInterpolator());
                        anim.setDuration(100);
                        anim.start();

                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mUgcBgView.setVisibility(View.INVISIBLE);
                            }
                        });
                        mTooltipParent.setVisibility(View.INVISIBLE);
                        mTooltipParent2.setVisibility(View.INVISIBLE);
                        mTooltipParent.clearAnimation();
                        mTooltipParent2.clearAnimation();
                        HashMap<String, Button3D> map = mUgcManager.getAllUgcByPageIndex(getAddedPageIndex());
                        if(map != null && map.size() > 0){
                            setCustomOperationViewEnable(true);
                        }
                        break;
                    case EDIT:
                        mOpenCloseView.setBackgroundResource(R.drawable.select_btn_ugc_close);

                        // If UGC buttons were hidden, opening the menu shows them again and tells
                        // the subclass.
                        if (!mCustomFlag) {
                            mCustomParentView.setVisibility(View.VISIBLE);
                            clickCustomView();
                        }

                        setCustomOperationViewEnable(false);

                        mUgcBgView.setVisibility(View.VISIBLE);

                        // Opening: the reveal grows from the centre of the + button, starting at
                        // the button's width and ending at the backdrop's diagonal, so it covers
                        // every corner.
                        int[] location =new int[2];
                        mOpenCloseView.getLocationInWindow(location);
                        Animator anim2 = null;
                        anim2 = ViewAnimationUtils.createCircularReveal(mUgcBgView, location[0]+ mOpenCloseView.getWidth()/2, location[1]+ mOpenCloseView.getHeight()/2,
                                mOpenCloseView.getWidth(), (float) Math.sqrt(mUgcBgView.getWidth()*mUgcBgView.getWidth()+ mUgcBgView.getHeight()*mUgcBgView.getHeight()));
                        anim2.setInterpolator(new AccelerateInterpolator());
                        anim2.setDuration(300);
                        anim2.start();

                        mTooltipParent.clearAnimation();
                        mTooltipParent2.clearAnimation();
                        mTooltipParent.setVisibility(View.VISIBLE);
                        mTooltipParent2.setVisibility(View.VISIBLE);
                        // Menu items scale in one by one, last child first, 50 ms apart, and the
                        // offset carries over from the first row to the second. Example: 3 visible
                        // items in the first row and 4 in the second start at 50, 100, 150, then
                        // 200 to 350 ms. Hidden items do not advance the offset.
                        int offset = 50;
                        for (int i = mTooltipParent.getChildCount() - 1; i >= 0; i--) {
                            View childV = mTooltipParent.getChildAt(i);
                            if (childV.getVisibility() == View.VISIBLE) {
                                ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                sa.setDuration(200L);
                                sa.setStartOffset(offset);
                                childV.startAnimation(sa);
                                offset += 50;
                            }
                        }
                        for (int i = mTooltipParent2.getChildCount() - 1; i >= 0; i--) {
                            View childV = mTooltipParent2.getChildAt(i);
                            if (childV.getVisibility() == View.VISIBLE) {
                                ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                sa.setDuration(200L);
                                sa.setStartOffset(offset);
                                childV.startAnimation(sa);
                                offset += 50;
                            }
                        }
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        mOpenCloseView.startAnimation(sa);
    }

    /**
     * 回到第一页
     */
    public void setImageIndex4Inactive() {
        // Also scrolls the strip back to the start. The result of setPageNav is ignored, and the
        // buttons are rebuilt for page 0.
        mCurrentImageIndex = 0;
        mPhotosHSV.scrollTo(mPhotosHSVPerWidth * mCurrentImageIndex, 0);
        setPageNav();
        resetButtonViews();
    }

    /**
     * 进入当前图片对应的 marker index
     */
    public void setImageIndex4Active() {
        // Replaces mCurrentImageIndex with the marker index stored on the photo at that position,
        // then scrolls, highlights and rebuilds the buttons for it.
        if (mPhotos != null && (mPhotos.size() > mCurrentImageIndex)) {
            mCurrentImageIndex = mPhotos.get(mCurrentImageIndex).getMarkerIndex();
            mPhotosHSV.scrollTo(mPhotosHSVPerWidth * getRealImageIndex(), 0);
            setPageNav();
            resetButtonViews();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Three kinds of result. RESULT_OK with the recommend code restores the recommend state
        // and redraws the page. RESULT_OK from a picker turns request 1 (one image) into an image
        // UGC with action 5, request 2 (a video of at most 30 s) into a video UGC with action 1,
        // and request 3 (images) into new pages. RESULT_FIRST_USER with a name extra handles DIY
        // add or replace, or a marker change, for request 1. Any other result clears the button
        // being edited.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == OffLineReadFragment.REQUEST_CODE_OPEN_RECOMMEND) {
                //覆盖原readFragment页面，使其和推荐框的当前页对应
                if (data != null) {
                    Bundle res = data.getExtras();
                    if (res != null) {
                        recommendCurrentPos = res.getInt(".recommend_list_position");
                        recommendBookList = (List<StoreBook>)res.getSerializable(".recommend_book_list");
                    }
                }
                // Scrolls, highlights and rebuilds even if no data came back, so the page under
                // the dialog matches the current index.
                mPhotosHSV.scrollTo(mPhotosHSVPerWidth * mCurrentImageIndex, 0);
                setPageNav();
                resetButtonViews();
                return;
            }

            if (data != null) {
                Bundle res = data.getExtras();
                if (res != null) {
                    ArrayList<String> resultList = res.getStringArrayList("select_result");
                    // Folder for this page's UGC files, created up front. Copied files get a
                    // timestamp name appended directly to this path.
                    String customPath = mContext.getMarkerPathByIndex(getCurrentImageIndex());
                    if (!TextUtils.isEmpty(customPath)) {
                        File file = new File(customPath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }

                    // An empty selection returns without clearing the button being edited.
                    if (resultList == null || resultList.size() == 0) {
                        return;
                    }

                    switch (requestCode) {
                        case 1:
                            String path = resultList.get(0);
                            if (isImagePathInvalid(path)) {
                                // The new name is the current millisecond count plus .jpg when the
                                // source ends in jpg, and .png otherwise, so a .jpeg source is
                                // stored with a .png name.
                                customPath = customPath + System.currentTimeMillis() + (path.endsWith("jpg") ? ".jpg" : ".png");
                                try {
                                    FileOperator.copyFile(path, customPath);
                                    addCustomButton(customPath, 5);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                showToastDialog(getResources().getString(R.string.choose_picture));
                            }

                            break;
                        case 2:
                            path = resultList.get(0);
                            if (isVedioPathInvalid(path)) {
                                try {
                                    // Videos longer than 30 000 ms are refused with a toast.
                                    // getVedioDuration returns 0 when the length cannot be read,
                                    // so such videos pass.
                                    if (getVedioDuration(path) > 30 * 1000) {
                                        showToastDialog(getString(R.string.local_video_too_long), 3000);
                                    } else {
                                        customPath = customPath + System.currentTimeMillis() + ".mp4";
                                        FileOperator.copyFile(path,customPath);
                                        addCustomButton(customPath, 1);
                                    }
                                } catch (Exception e) {
                                    Log.e("DreamBook", "onActivityResult Exception2 error.");
                                }
                            } else {
                                showToastDialog(getResources().getString(R.string.mp4_format));
                            }

                            break;
                        case 3:
                            // Multi-select: each valid image is copied into the book's
                            // custom-marker folder, clipped by the host and passed to the
                            // subclass's addPage. An invalid entry only shows a toast, so one bad
                            // file does not stop the others.
                            Iterator<String> it = resultList.iterator();
                            String allUgcPath = ARUtil.getInstance().getCustomMarkerJsonPath(mContext.getBookPath());
                            while (it.hasNext()) {
                                path = it.next();
                                if (isImagePathInvalid(path)) {
                                    String fileName = System.currentTimeMillis() + (path.endsWith("jpg") ? ".jpg" : ".png");
                                    String destPath = allUgcPath + fileName;
                                    try {
                                        FileOperator.copyFile(path, destPath);
                                        mContext.clipImageBySize(destPath);
                                        addPage(destPath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    showToastDialog(getResources().getString(R.string.choose_picture));
                                }

                            }
                            break;
                    }
                }
            } else {
                mUgcManager.setBeingEditedButton3D(null);
            }
        } else {
            mUgcManager.setBeingEditedButton3D(null);
        }

        // This check runs for every result. Any result other than RESULT_FIRST_USER with data,
        // including a RESULT_OK that got this far, resets mCustomCapture to UN_KNOW.
        if (resultCode == Activity.RESULT_FIRST_USER && data != null) {
            String currentPath = data.getStringExtra("name");
            if (TextUtils.isEmpty(currentPath)) {
                mContext.showToastDialog(getString(R.string.resource_path_not_found));
                return;
            }

            switch (requestCode) {
                case 1:
                    // ADD_DIY in add mode inserts the image as a page after the current one;
                    // otherwise the current page is replaced. CHANGE_MARKER stores the path and
                    // tries the crop screen; if that cannot start, the host clips the image
                    // directly.
                    switch (mContext.getImageAnimType()) {
                        case ADD_DIY:
                            String path = mContext.getBookPath() + MXRConstant.MARKER_CONFIG_PATH;
                            if (this instanceof DIYBookOffLineReadFragment) {
                                DIYBookOffLineReadFragment diyBookFragment = (DIYBookOffLineReadFragment) this;
                                if (diyBookFragment.isAddPage()) {
                                    // The new page goes in at mCurrentImageIndex + 1. Its
                                    // CustomBitmap uses that as the marker index and the config's
                                    // largest index as the page label, and is appended to mPhotos
                                    // before the host rebuilds its page markers.
                                    JSONBuild.getInstance().addDIYMarkers(path, currentPath, mCurrentImageIndex + 1);
                                    int index = JSONBuild.getInstance().getDIYBookMaxIndex(path);
                                    mContext.clipImageBySize(currentPath);
                                    CustomBitmap photo = new CustomBitmap(mCurrentImageIndex + 1,
                                            String.valueOf(index), ARUtil.getInstance().createMarkerImage(currentPath));
                                    mPhotos.add(photo);
                                    mContext.setPageMarkers();
                                    diyBookFragment.addMarker(photo);
                                } else {
                                    diyBookFragment.replacePage(path, currentPath, false);
                                }
                            }
                            break;
                        case CHANGE_MARKER:
                            mChangeMarkerURL = currentPath;
                            if (!ARUtil.getInstance().startPhotoZoom(mContext, Uri.fromFile(new File(currentPath)))) {
                                mContext.clipImage(mChangeMarkerURL);
                            }
                            break;
                    }

                    break;
            }
        } else {
            mCustomCapture = ACTION_TYPE.UN_KNOW;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the duration metadata in ms. Returns 0 when the value is empty or not all digits, or
     * when extraction throws. The retriever is released in finally, so it is freed on every path.
     */
    private long getVedioDuration(String vedioPath) {
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (vedioPath != null) {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                retriever.setDataSource(vedioPath, headers);
            }

            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time)) {
                return duration;
            } else {
                duration = Long.parseLong(time);
            }
        } catch (Exception ex) {
            Log.e("TAG", "MediaMetadataRetriever exception " + ex);
        } finally {
            // release() declares an IOException on this SDK
            try {
                retriever.release();
            } catch (java.io.IOException ex) {
                Log.e("TAG", "MediaMetadataRetriever release " + ex);
            }
        }

        return duration;
    }

    /**
     * Returns true when the path ends in jpg, png or jpeg, meaning the image is acceptable. An
     * empty path shows a toast and returns false. The test is case-sensitive, so a .JPG file is
     * refused.
     */
    private boolean isImagePathInvalid(String path) {
        if (TextUtils.isEmpty(path)) {
            showToastDialog(getString(R.string.resource_path_not_found));
            return false;
        }
        return path.endsWith("jpg") || path.endsWith("png") || path.endsWith("jpeg");
    }

    /**
     * Returns true for paths ending in mp4 or MP4; other casings such as Mp4 are refused. An empty
     * path shows a toast and returns false.
     */
    private boolean isVedioPathInvalid(String path) {
        if (TextUtils.isEmpty(path)) {
            showToastDialog(getString(R.string.resource_path_not_found));
            return false;
        }
        return path.endsWith("mp4") || path.endsWith("MP4");
    }

    private void showToastDialog(String msg){
        mContext.showToastDialog(msg);
    }

    private void showToastDialog(String msg, long delayTime){
        mContext.showToastDialog(msg, delayTime);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Debounce: any click within 800 ms of the last accepted one is dropped; the UGC button
        // listener shares the same timestamp.
        if (System.currentTimeMillis() - mClickTime < 800) {
            return;
        } else {
            mClickTime = System.currentTimeMillis();
        }

        int id = v.getId();
        // Dispatch by id. Each add action resets host state and starts a picker or dialog, using
        // the request code onActivityResult expects (1 image, 2 video, 3 pages), then closes the +
        // menu.
        if (id == R.id.iv_add_open_close) {
            clickOpenCloseUGCButton();
            // Resets the page zoom after the menu is toggled.
            leftScrollEnd();
        } else if (id == R.id.iv_add_record || id == R.id.btn_add_record) {
            DataStatistics.getInstance(mContext).ugcRecording();
            mContext.resetState();
            // Audio UGC is saved under the current page's marker folder. Without a path no dialog
            // opens, but the menu still closes.
            String audioPath = mContext.getMarkerPathByIndex(mCurrentImageIndex);
            if (!TextUtils.isEmpty(audioPath)) {
                FileOperator.newFolder(audioPath);
                mContext.showAudioCaptureDialog(audioPath);
            }
            closeUGCButton();
        } else if (id == R.id.iv_add_picture || id == R.id.btn_add_picture) {
            DataStatistics.getInstance(mContext).ugcImage();
            mContext.resetState();
            MultiImageSelector.create()
                    .showCamera(true)
                    .allowRecording(false)
                    .showDetail(true)
                    .single() // single mode
                    .onlyShowVideo(false)
                    .showVideo(false)
                    .origin(new ArrayList<String>())
                    .start(this, 1);
            closeUGCButton();
        } else if (id == R.id.iv_add_video || id == R.id.btn_add_video) {
            DataStatistics.getInstance(mContext).ugcVideo();
            // Video closes the menu before the picker starts; picture and page do it afterwards.
            mContext.resetState();
            closeUGCButton();
            MultiImageSelector.create()
                    .allowRecording(true)
                    .onlyShowVideo(true)
                    .showDetail(true)
                    .single() // single mode
                    .origin(new ArrayList<String>())
                    .start(this, 2);
        } else if (id == R.id.iv_add_comment || id == R.id.btn_add_comment) {
            DataStatistics.getInstance(mContext).pressUGCAddComment();
            mContext.resetState();
            // A new comment, so any button still marked for re-edit is dropped first. Re-editing a
            // comment goes through showEditUgcDialog instead.
            mUgcManager.setBeingEditedButton3D(null);
            addComment();
            closeUGCButton();
        } else if (id == R.id.iv_add_link || id == R.id.btn_add_link) {
            DataStatistics.getInstance(mContext).ugcWeb();
            mContext.resetState();
            showWebsiteCaptureDialog();
            closeUGCButton();
        } else if (id == R.id.iv_add_page || id == R.id.btn_add_page) {
            DataStatistics.getInstance(mContext).pressUGCAddPage();
            mContext.resetState();
            MultiImageSelector.create()
                    .showCamera(true)
                    .allowRecording(false)
                    .showDetail(true)
                    .multi() // multi mode
                    .onlyShowVideo(false)
                    .selectedStatusByNum()
                    .origin(new ArrayList<String>())
                    .start(this, 3);
            closeUGCButton();
        } else if (id == R.id.iv_read_through) {
            // Without read-through audio for this page, the click only shows a toast.
            if (mIsReadThroughEnabled) {
                mContext.responseReadThroughClick();
            } else {
                MethodUtil.getInstance().showToast(mContext, getString(R.string.no_audio));
            }
        } else if (id == R.id.ll_feedback) {
            mContext.resetState();
            goSuggestionActivity();
        } else if (id == R.id.ll_delete_add_page) {
            mContext.showAddPageDeleteDialog();
        } else if (id == R.id.iv_light_control) {
            showLightControlDialog();
        } else if (id == R.id.ugc_bg) {
            clickOpenCloseUGCButton();
            leftScrollEnd();
        } else if (id == R.id.iv_add_face_record || id == R.id.btn_add_face_record) {
            DataStatistics.getInstance(mContext).pressUGCFaceRecrod();
            mContext.resetState();
            // Face-record output goes to the page's marker folder, like audio. The menu is closed
            // after a short delay.
            String path = mContext.getMarkerPathByIndex(mCurrentImageIndex);
            if (!TextUtils.isEmpty(path)) {
                FileOperator.newFolder(path);
                mContext.showFaceRecordDialog(path);
            }

            //延迟关闭 + 菜单
            mOpenCloseView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    closeUGCButton();
                }
            }, 100);
        }

        // Every accepted click, whatever its target, ends by stopping the button animation and
        // hiding the trash icon.
        mGucButtonAnimator.stopAll();
        setRubbishGone();
    }

    public void showLightControlDialog() {

        // A new dialog is created on every call.
        LightControlDialog lightControlDialog = new LightControlDialog(mContext);
        lightControlDialog.show();
    }

    public void showWebsiteCaptureDialog() {
        // Confirming with text adds a link UGC (action 4), or an in-place edit when a button is
        // marked for re-edit; empty input shows a toast. Cancel drops the re-edit target; close
        // only dismisses.
        urlInputDialog = new URLInputDialog(mContext);
        urlInputDialog.show();
        urlInputDialog.setClicklistener(new URLInputDialog.ClickListenerInterface() {
            @Override
            public void doConfirm(String contect) {
                if (TextUtils.isEmpty(contect)) {
                    MethodUtil.getInstance().showToast(mContext, getResources().getString(R.string.error_link));
                } else
                    addCustomButton(contect, 4);

                urlInputDialog.dismiss();
            }

            @Override
            public void doCancel() {
                mUgcManager.setBeingEditedButton3D(null);
                urlInputDialog.dismiss();
            }

            @Override
            public void doClose() {
                urlInputDialog.dismiss();
            }
        });
    }

    private void addComment() {
        // Confirmed text becomes a comment UGC (action 11). addCustomButton ignores empty text, so
        // an empty confirm just closes the dialog.
        commentInputDialog = new CommentInputDialog(mContext);
        commentInputDialog.show();
        commentInputDialog.setClicklistener(new CommentInputDialog.ClickListenerInterface() {
            @Override
            public void doConfirm(String contect) {
                addCustomButton(contect, 11);
                commentInputDialog.dismiss();
            }

            @Override
            public void doClose() {
                commentInputDialog.dismiss();
            }
        });
    }

    /**
     * 关闭+样式
     */
    protected void closeUGCButton() {
        // Closes the menu only when it is open; calling the toggle from UN_EDIT would open it
        // instead.
        if (mEditType == EDIT_TYPE.EDIT) {
            clickOpenCloseUGCButton();
        }
    }

    private void goSuggestionActivity() {
        // Sends the book name, the GUID, the page index of the current marker, a card-type label
        // for flash-card pages, and bookType diybook for DIY books.
        Intent toSuggestionIntent = new Intent(mContext, SuggestionActivity.class);
        toSuggestionIntent.putExtra("showFeedBackView", true);
        //书名称
        toSuggestionIntent.putExtra("bookName", mContext.getBookName());
        if (this instanceof CardOffLineReadFragment && mContext instanceof FlashCardsActivity) {
            final CARD_TYPE cardType = ((FlashCardsActivity) mContext).getCardType();
            switch (cardType) {
                case BAIKE:
                    toSuggestionIntent.putExtra("cardType", getResources().getString(R.string.baike));
                    break;
                case LOOK:
                    toSuggestionIntent.putExtra("cardType", getResources().getString(R.string.kantu_shitu));
                    break;
                case LISTEN:
                    toSuggestionIntent.putExtra("cardType", getResources().getString(R.string.tingsheng_shitu));
                    break;
                case COGNITION:
                    toSuggestionIntent.putExtra("cardType", getResources().getString(R.string.zhiguan_renzhi));
                    break;
            }
        }
        //diybook单独区分
        if(mContext.isDiyBook()){
            toSuggestionIntent.putExtra("bookType", "diybook");
        }
        toSuggestionIntent.putExtra("currentIndex", getMarkerPageIndexByMarkerIndex(mCurrentImageIndex));
        //书guid
        toSuggestionIntent.putExtra("bookGUID", mContext.getGUID());
        mContext.startActivity(toSuggestionIntent);
    }

    protected void responseContentViewClick() {
        // Toggles full-screen mode. When the footer is not INVISIBLE, the footer, seek layout and
        // trash area play the bottom-in animator; at its end or cancel the footer becomes
        // INVISIBLE and the header GONE. Otherwise the header slides in, and the same three play
        // bottom-out, with the footer made visible as its animation starts.
        if (mOfflineFooterView.getVisibility() != View.INVISIBLE) {
            // One animator is loaded per target because an ObjectAnimator drives a single target.
            ObjectAnimator showSeekBarObjectAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext,
                    R.animator.offline_footer_bottom_in_animator);
            ObjectAnimator animator2 = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext,
                    R.animator.offline_footer_bottom_in_animator);
            //隐藏底部信息
            ObjectAnimator animator3 = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext,
                    R.animator.offline_footer_bottom_in_animator);

            animator3.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (OffLineReadFragment.this instanceof DIYBookOffLineReadFragment) {
                        ((DIYBookOffLineReadFragment) OffLineReadFragment.this).setAddViewParentInvisible();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mOfflineFooterView.setVisibility(View.INVISIBLE);
                    mHeadView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mOfflineFooterView.setVisibility(View.INVISIBLE);
                    mHeadView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animator3.setTarget(mOfflineFooterView);
            showSeekBarObjectAnimator.setTarget(mSeekLayout);
            showSeekBarObjectAnimator.start();

            animator2.setTarget(mUGCRubbishParentView);
            animator2.start();

            animator3.start();
        } else if (mOfflineFooterView.getVisibility() != View.VISIBLE) {
            DataStatistics.getInstance(mContext).pressFullScreen();
            // 显示书名及所有操作按钮
            mHeadView.setVisibility(View.VISIBLE);
            mHeadView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_top_in));

            ObjectAnimator showSeekBarObjectAnimator2 = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext,
                    R.animator.offline_footer_bottom_out_animator);
            ObjectAnimator animator2 = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext,
                    R.animator.offline_footer_bottom_out_animator);
            ObjectAnimator animator3 = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext,
                    R.animator.offline_footer_bottom_out_animator);

            showSeekBarObjectAnimator2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mOfflineFooterView.setVisibility(View.VISIBLE);
                    if (OffLineReadFragment.this instanceof DIYBookOffLineReadFragment) {
                        ((DIYBookOffLineReadFragment) OffLineReadFragment.this).setAddViewParentVisible();
                    }
                }
            });

            showSeekBarObjectAnimator2.setTarget(mOfflineFooterView);
            showSeekBarObjectAnimator2.start();

            animator2.setTarget(mSeekLayout);
            animator2.start();

            animator3.setTarget(mUGCRubbishParentView);
            animator3.start();
        }
    }

    public int addReadTime(String id) {
        // Delegates to ReadTimeUtils and returns its count.
        return mReadTimeUtils.addReadTime(id);
    }

    @SuppressLint("InflateParams")
    public void addCustomButton(String url, int actionType) {
        // Empty urls are ignored, which also covers an empty comment or link.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        //已有按钮编辑成功时，直接return
        if(mUgcManager.editButtonSuccessful(getAddedPageIndex(), url) == true){
            return;
        }

        // New button: the id is the current milliseconds, the position comes from the preset
        // table, and it is flagged new and custom. It is stored under the current page key before
        // its view is built.
        Button3D button = new Button3D();
        button.setID(String.valueOf(System.currentTimeMillis()));
        button.setActionType(actionType);
        button.setPosition(getProperVector3D());
        button.setUrl(url);
        button.setIsNewUGC(true);
        button.setIsCustom(true);

        if (this instanceof DIYBookOffLineReadFragment) {
            button.setSource("diy_default");
        }

        // The switch uses the type the button reports back, so the int codes passed in (5, 1, 4,
        // 11 and so on) reach these enum cases through Button3D.
        mCustomCapture = button.getActionType();
        mUgcManager.addUgc(getAddedPageIndex(), button);

        View parent = LayoutInflater.from(getActivity()).inflate(R.layout.ugc_layout, null);
        View view = parent.findViewById(R.id.ugc_image);
        TextView l_read_time = (TextView) parent.findViewById(R.id.read_time);
        // The tags hold the read-time label, the parent layout and, below, the Button3D. addView,
        // onTouch and the edit dialog read them back.
        view.setTag(R.id.tag_readtime, l_read_time);
        view.setTag(R.id.tag_parent, parent);

        // New buttons get the '_new' icon variant, and each type sends a click statistic with the
        // book GUID, page index and user id. A type without a case keeps the layout's background.
        switch (mCustomCapture) {
            case DE_ACTION_2D_IMAGE:
                view.setBackgroundResource(R.drawable.select_btn_custom_image_new);
                DataStatistics.getInstance(mContext).statisticsUGCClick(mContext.getGUID(),
                        String.valueOf(getMarkerPageIndexByMarkerIndex()), "image", mContext.getUserID());
                break;
            case DE_ACTION_2D_VIDEO:
                view.setBackgroundResource(R.drawable.select_btn_custom_video_new);
                DataStatistics.getInstance(mContext).statisticsUGCClick(mContext.getGUID(),
                        String.valueOf(getMarkerPageIndexByMarkerIndex()), "video", mContext.getUserID());
                break;
            case DE_ACTION_WEBSITE:
                view.setBackgroundResource(R.drawable.select_btn_custom_link_new);
                DataStatistics.getInstance(mContext).statisticsUGCClick(mContext.getGUID(),
                        String.valueOf(getMarkerPageIndexByMarkerIndex()), "website", mContext.getUserID());
                break;
            case DE_ACTION_COMMENT:
                view.setBackgroundResource(R.drawable.select_btn_custom_new_comment);
                DataStatistics.getInstance(mContext).statisticsUGCClick(mContext.getGUID(),
                        String.valueOf(getMarkerPageIndexByMarkerIndex()), "comment", mContext.getUserID());
                break;
            case DE_ACTION_AUDIO:
                view.setBackgroundResource(R.drawable.select_btn_custom_audio_new);
                DataStatistics.getInstance(mContext).statisticsUGCClick(mContext.getGUID(),
                        String.valueOf(getMarkerPageIndexByMarkerIndex()), "audio", mContext.getUserID());
                break;
            case DE_ACTION_FACE_RECORD:
                view.setBackgroundResource(R.drawable.select_btn_custom_face_record_new);
                DataStatistics.getInstance(mContext).statisticsUGCClick(mContext.getGUID(),
                        String.valueOf(getMarkerPageIndexByMarkerIndex()), "faceRecord", mContext.getUserID());
                break;
        }
        view.setTag(button);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the 800 ms debounce with onClick through mClickTime.
                if (System.currentTimeMillis() - mClickTime < 800) {
                    return;
                } else {
                    mClickTime = System.currentTimeMillis();
                }
                mContext.stopContinueReadIfNeeded();
                mContext.clickCustomButton3D(button, view);
            }
        });

        // The view is placed at the preset position. The animator then starts on it, and it is
        // recorded as the newest button.
        addView(button, view, new Size(mDefaultButtonSize, mDefaultButtonSize));
        mGucButtonAnimator.start(view);
        setRubbishVisible();
        mNewUgcButtons.add(button);
    }

    /**
     * Key under which UGC is stored: the current marker's page index as a string.
     */
    protected String getAddedPageIndex() {
        return String.valueOf(getMarkerPageIndexByMarkerIndex());
    }

    public int getMarkerPageIndexByMarkerIndex() {
        // The host maps the current list position to its page index.
        return mContext.getMarkerPageIndexByMarkerIndex(mCurrentImageIndex);
    }

    public int getMarkerPageIndexByMarkerIndex(int index) {
        return mContext.getMarkerPageIndexByMarkerIndex(index);
    }

    /**
     * Installs the switcher's view factory and fills the thumbnail strip. Card fragments number
     * their photos 1, 2, 3 and so on. Normal books add, right after each page, thumbnails for its
     * custom markers labelled page-number (for example 12-1, 12-2), so strip positions can run
     * ahead of mPhotos positions. Any exception stops the loading silently.
     */
    private void loadImages() {
        try {
            mContentView.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.offline_content, null);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    view.setLayoutParams(params);
                    return view;
                }
            });
            if (mPhotos != null && mPhotos.size() > 0) {
                // Every cell gets this width, derived from the first photo with 140 as the
                // default.
                firstPhotoWidth = ARUtil.getInstance().calcTheFirstPhotoWidth(mPhotos.get(0), DEFAULT_FIRST_WIDTH);

                boolean isNormalBook = (this instanceof NormalBookOffLineReadFragment);
                int j = 0;
                for (int i = 0; i < mPhotos.size(); i++) {
                    CustomBitmap photo = mPhotos.get(i);
                    if (this instanceof CardOffLineReadFragment) {
                        photo.setCardPageIndex(String.valueOf(++j));
                        // Only the first numeric page index is kept. Once mDeltaMarkerIndex is
                        // non-zero later photos are skipped, but a first index of 0 keeps the
                        // search going.
                        if (mDeltaMarkerIndex == 0 && TextUtils.isDigitsOnly(photo.getPageIndex())) {
                            try {
                                mDeltaMarkerIndex = Integer.parseInt(photo.getPageIndex());
                            } catch (NumberFormatException e) {
                                Log.e("DreamBook", "loadImages error.");
                            }
                        }
                    }
                    mPhotosLL.addView(createImageView(photo));

                    if (isNormalBook && mCustomMarkers != null) {
                        CustomMarker curCustomMarker = getCustomMarkerByPageIndex(photo.getPageIndex());
                        if (curCustomMarker != null && curCustomMarker.getPageMarkersSize() > 0) {
                            PageMarker pageMarker = null;
                            CustomBitmap customBitmap = null;
                            Bitmap bitmap = null;
                            for (int k = 0; k < curCustomMarker.getPageMarkersSize(); k++) {
                                pageMarker = curCustomMarker.getPageMarkerByIndex(k);
                                if (pageMarker != null) {
                                    bitmap = ARUtil.getInstance().createMarkerImage(pageMarker.getURL(mContext.getGUID()));
                                    if (bitmap != null) {
                                        // A custom-marker thumbnail shares its page's marker
                                        // index, and its page index is the page plus STRIP_STR
                                        // plus the marker number; cards get j-number as their
                                        // label.
                                        customBitmap = new CustomBitmap(photo.getMarkerIndex(),
                                                curCustomMarker.getPageIndex() + STRIP_STR + pageMarker.getNum(), bitmap);
                                        if (this instanceof CardOffLineReadFragment) {
                                            customBitmap.setCardPageIndex(j + STRIP_STR + pageMarker.getNum());
                                        }
                                        View imageView = createImageView(customBitmap);
                                        if (imageView != null) {
                                            mPhotosLL.addView(imageView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // DIY books shown by a normal-book fragment get their labels renumbered.
                if (isNormalBook && mContext.isDiyBook()) {
                    setPageIndex();
                }
            }
        } catch (Exception e) {
        }
    }

    private CustomMarker getCustomMarkerByPageIndex(String pageIndex) {
        // Linear search comparing the text to each marker's page index written as a string.
        // Returns the first match, or null for empty input or when there are no markers.
        if (TextUtils.isEmpty(pageIndex) || mCustomMarkers == null) {
            return null;
        }

        for (CustomMarker customMarker : mCustomMarkers.getCustomMarkers()) {
            if (customMarker != null && pageIndex.equals(String.valueOf(customMarker.getPageIndex()))) {
                return customMarker;
            }
        }

        return null;
    }

    public int getPageIndex(int markerIndex) {
        // Returns the list position of the first photo whose page index equals markerIndex as
        // text, or mPhotos.size() when none matches. Example: page indices ["-1", "1", "2"] with
        // markerIndex 2 give 2.
        int index = 0;
        for (CustomBitmap photo : mPhotos) {
            if (photo.getPageIndex().equals(String.valueOf(markerIndex))) {
                break;
            }
            index++;
        }

        return index;
    }

    @SuppressLint("InflateParams")
    protected View createImageView(CustomBitmap photo) {
        // Builds one thumbnail cell. A page index of "-1" marks the recommend entry: it shows a
        // fixed icon, hides its label and opens RecommendDialogActivity when tapped. A cell
        // without a bitmap is returned at this point. Other cells show their bitmap and route taps
        // by tag.
        View imageLayout = LayoutInflater.from(mContext).inflate(R.layout.offline_photo_item, null);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.iv_photo_content);
        TextView selectView = (TextView) imageLayout.findViewById(R.id.tv_photo_selected);
        selectView.setText(photo.getCardPageIndex());
        selectView.setVisibility(View.VISIBLE);
        Bitmap bitmap = photo.getBitmap();
        if ("-1".equals(photo.getPageIndex())) {
            int height = 0;
            int width = 0;
            if (mContext.isLandscape()) {
                height = (mPhotoHeight * 9) / 5;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                width = firstPhotoWidth;
                imageLayout.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT));
                imageView.setImageResource(R.drawable.read_recommend_icon_heng);
            } else {
                height = (mPhotoHeight * 5) / 7;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                width = firstPhotoWidth;
                imageLayout.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT));
                imageView.setImageResource(R.drawable.read_recommend_icon);
            }
            imageView.setTag(photo.getMarkerIndex());
            imageLayout.setTag(photo.getMarkerIndex());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewGroup thumbnailView = null;
                    // Highlights the last photo position as the selected cell before the dialog
                    // opens, the same as swiping past the last page in toRightScroll.
                    int lastIndex = mPhotos.size() - 1;
                    if (lastIndex < mPhotosLL.getChildCount()) {
                        thumbnailView = (ViewGroup) mPhotosLL.getChildAt(lastIndex);
                    }

                    if (mCurrentPhotoView != null) {
                        mCurrentPhotoView.setBackgroundResource(R.color.book_percent_bg);
                    }
                    if (mCurrentThumbnailView != null) {
                        mCurrentThumbnailView.setBackgroundResource(R.color.transparent);
                    }
                    if (thumbnailView != null && thumbnailView.getChildCount() > 0) {
                        mCurrentPhotoView = (TextView) thumbnailView.findViewById(R.id.tv_photo_selected);
                        mCurrentPhotoView.setBackgroundResource(R.color.blue);
                        mCurrentThumbnailView = thumbnailView;
                        mCurrentThumbnailView.setBackgroundResource(R.color.diy_select_color);
                    }

                    Intent intent = new Intent(getActivity(), RecommendDialogActivity.class);
                    intent.putExtra("guid", mContext.getGUID());
                    intent.putExtra(".qa_id", mContext.getQaId());
                    intent.putExtra(".recommend_list_position", recommendCurrentPos);
                    if(recommendBookList != null) {
                        intent.putExtra(".recommend_book_list", (Serializable) recommendBookList);
                    }
                    // Orientation extra: 0 for landscape, 1 for portrait.
                    intent.putExtra("oriention", mContext.isLandscape() ? 0 : 1);
                    startActivityForResult(intent, REQUEST_CODE_OPEN_RECOMMEND);
                }
            });
            selectView.setVisibility(View.GONE);
        }

        if (bitmap == null) {
            return imageLayout;
        }

        // DIY strips set the step to 5/7 of the strip height on every cell. Other books set it
        // once, from the first cell with a bitmap, scaled to the strip height. Example: strip 140
        // px and a 300x600 bitmap give p = 0.2333 and a step of 70.
        if (mContext.isDiyBook()) {
            mPhotosHSVPerWidth = (mPhotoHeight * 5) / 7;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            float p = (float) mPhotoHeight / bitmap.getHeight();
            int new_width = (int) (bitmap.getWidth() * p);
            if (mPhotosHSVPerWidth == 0) {
                mPhotosHSVPerWidth = new_width;
            }
        }

        int width = firstPhotoWidth;
        imageLayout.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT));
        imageView.setImageBitmap(photo.getBitmap());
        // The tag is the page index when it is not all digits (a custom marker such as 12-1) and
        // the marker index otherwise; the click handler tells the two apart.
        if (!TextUtils.isDigitsOnly(photo.getPageIndex())) {
            imageView.setTag(photo.getPageIndex());
            imageLayout.setTag(photo.getPageIndex());
        } else {
            imageView.setTag(photo.getMarkerIndex());
            imageLayout.setTag(photo.getMarkerIndex());
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = view.getTag().toString();
                if (TextUtils.isEmpty(tag)) {
                    return;
                }
                // Numeric tags are marker indices passed to changePage; tags containing the
                // separator become a Pair for clickAddPageImage.
                if (TextUtils.isDigitsOnly(tag)) {
                    if (mPhotos != null && mPhotos.size() > 0) {
                        int markerIndex = Integer.parseInt(tag);
                        changePage(markerIndex);
                    }
                } else if (tag.contains(STRIP_STR)) {
                    Pair pair = getPair(tag);
                    clickAddPageImage(pair);
                }
            }
        });
        // setPageIndex reads the photo back from the label's tag.
        selectView.setTag(photo);

        return imageLayout;
    }

    protected void changePage(int id) {
        // In FlashCardsActivity the id is a marker index and is first mapped to its list position;
        // if no photo matches, the id is kept as it is. Elsewhere it is already a position. Ids
        // past the end are ignored.
        int index = 0;
        if(mContext instanceof FlashCardsActivity) {
            for (CustomBitmap photo : mPhotos) {
                if (photo.getMarkerIndex() == id) {
                    id = index;
                    break;
                }
                index++;
            }
        }
        if ((id >= mPhotos.size())) {
            return;
        }

        if (mCurrentImageIndex != id) {
            mContext.resetState();
            mContext.stopContinueReadIfNeeded();
            // Null animations make a thumbnail jump instant.
            mContentView.setInAnimation(null);
            mContentView.setOutAnimation(null);

            int tmpIndex = mCurrentImageIndex;
            mCurrentImageIndex = (id);
            removeCurrentCustomMarker();
            if (setPageNav()) {
                setCurrentCustomMarker(mCurrentImageIndex);
                resetButtonViews();
            } else {
                // setPageNav as written in this class returns true on every path, so this restore
                // matters only for overrides.
                mCurrentImageIndex = tmpIndex;
            }
        } else {
            // Tapping the current page passes the page itself (added index 0) to clickAddPageImage
            // and records a reading statistic.
            Pair pair = new Pair();
            pair.mPageIndex = getMarkerPageIndexByMarkerIndex();
            pair.mAddedPageIndex = 0;

            clickAddPageImage(pair);
            startCountNormal();
        }
    }

    /**
     * Subclass hooks; they do nothing here.
     */
    protected void clickAddPageImage(Pair pair) {
    }

    protected void removeCurrentCustomMarker() {
    }

    protected void setCurrentCustomMarker(int mCurrentImageIndex) {
    }

    protected Pair getPair(String customPageIndex) {
        // Parses "a-b" into a page index and an added-page index. Returns null for empty input, a
        // part count other than two, non-digit parts, or a value too large for int. Example:
        // "12-3" gives 12 and 3; "12-3-1" gives null; "-3" splits into an empty part, whose parse
        // fails, so it gives null.
        if (TextUtils.isEmpty(customPageIndex)) {
            return null;
        }
        String[] pageIndexs = customPageIndex.split(STRIP_STR);
        if (pageIndexs != null && pageIndexs.length == 2 && TextUtils.isDigitsOnly(pageIndexs[0]) && TextUtils.isDigitsOnly(pageIndexs[1])) {
            Pair pair = new Pair();
            try {
                pair.mPageIndex = Integer.parseInt(pageIndexs[0]);
                pair.mAddedPageIndex = Integer.parseInt(pageIndexs[1]);
                return pair;
            } catch (NumberFormatException e) {
            }
        }

        return null;
    }

    /**
     * A page index and a position among that page's added pages; 0 means the page itself.
     */
    protected class Pair {
        protected int mPageIndex = 0;
        protected int mAddedPageIndex = 0;
    }

    public void showCommentContentView(View anchor, String content) {
        // One popup is created on first use and reused for all comments.
        if (mCommentContentView == null) {
            mCommentContentView = new CommentContentView(mContext);
        }
        mCommentContentView.setContent(content);
        mCommentContentView.show(anchor);
    }

    public void addView(Button3D button, View view, Size size) {
        // Places a button view in one of two layers. The box is 30 px larger than size each way.
        // The button's x and z map through getDesPosition into page pixels, and the view is
        // centred there, clamped inside the page area, then nudged 10 px left and 15 px up.
        // Without a page area (after release) the margins stay 0. Afterwards it applies rotation,
        // play order and 360-scene state.
        if (button == null || view == null || size == null) {
            return;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.getWidth() + 30, size.getHeight() + 30);
        Vector3D v3d = button.getPosition();
        Vector2D v2d = new Vector2D(v3d.getX(), v3d.getZ());

        if (mMaxDragSize != null) {
            v2d = ARUtil.getInstance().getDesPosition(mMaxDragSize, mMarkerSize, v2d);

            // Example: page area 1000x800, button 100, mapped point (500, 400) give x 450 and y
            // 350, and 440 and 335 after the nudge.
            int x = (int) (v2d.getX() + 0.5) - (size.getWidth() / 2);
            int y = (int) (v2d.getY() + 0.5) - (size.getHeight() / 2);

            if (x < 0) {
                x = 0;
            } else if (x > (mMaxDragSize.getWidth() - size.getWidth())) {
                x = mMaxDragSize.getWidth() - size.getWidth();
            }

            if (y < 0) {
                y = 0;
            } else if (y > (mMaxDragSize.getHeight() - size.getHeight())) {
                y = mMaxDragSize.getHeight() - size.getHeight();
            }
            // The nudge comes after clamping, so final margins can reach -10 and -15.
            x = x -10;
            y = y -15;
            params.setMargins(x, y, 0, 0);
        }

        View parent = (View) view.getTag(R.id.tag_parent);
        TextView l_read_time = (TextView) view.getTag(R.id.tag_readtime);
        // Editable buttons go to the draggable custom layer: custom ones that are not diy_default,
        // or any custom one in the user's own DIY book. Everything else goes to the default layer,
        // which can show a read-time badge.
        if (button.isCustom() && (!button.isDiyDefault() || DIYUtils.isMyDiyBook(mContext, mContext.getBook()))) {
            view.setOnLongClickListener(this);
            view.setOnTouchListener(this);

            if (mCustomParentView != null) {
                // When a UGC was added in this session, the previous newest view, the custom
                // layer's last child, swaps its '_new' icon for the plain one before the new view
                // is appended.
                if(mNewUgcButtons.size()>0) {
                    int childcount = mCustomParentView.getChildCount();
                    if(childcount > 0) {
                        View fl = mCustomParentView.getChildAt(childcount - 1);
                        ImageView iv = (ImageView) fl.findViewById(R.id.ugc_image);
                        Object object = iv.getTag();
                        if(object != null){
                            Button3D button3D =(Button3D)object;
                            switch (button3D.getActionType()) {
                                case DE_ACTION_2D_IMAGE:
                                    iv.setBackgroundResource(R.drawable.select_btn_custom_image);
                                    break;
                                case DE_ACTION_2D_VIDEO:
                                    iv.setBackgroundResource(R.drawable.select_btn_custom_video);
                                    break;
                                case DE_ACTION_WEBSITE:
                                    iv.setBackgroundResource(R.drawable.select_btn_custom_link);
                                    break;
                                case DE_ACTION_COMMENT:
                                    iv.setBackgroundResource(R.drawable.select_btn_custom_comment);
                                    break;
                                case DE_ACTION_AUDIO:
                                    iv.setBackgroundResource(R.drawable.select_btn_custom_audio);
                                    break;
                                case DE_ACTION_FACE_RECORD:
                                    iv.setBackgroundResource(R.drawable.select_btn_custom_face_record);
                                    break;
                            }
                        }
                    }
                    mNewUgcButtons.clear();
                }
                mCustomParentView.addView(parent, params);
                mGucButtonAnimator.addView(view);
            }
        } else {
            if (mDefaultParentView != null) {
                mDefaultParentView.addView(parent, params);
                int readTime = mReadTimeUtils.getReadTimeById(button.getID());
                // The read-time badge appears only for normal books that are not flash cards, and
                // only with a positive count.
                if((mContext.isNormalBook() && !mContext.isFlashCard()) && readTime > 0) {

                    l_read_time.setText(String.valueOf(readTime));
                    l_read_time.setVisibility(View.VISIBLE);
                }
            }

            // Only the first default button after each rebuild gets the hint animation, and only
            // until the first-button preference records a click.
            if(animButton ==0 && mContext != null) {
                SharedPreferences sp = mContext.getSharedPreferences("first_btn_anim", Context.MODE_MULTI_PROCESS);
                boolean has_click_first_btn = sp.getBoolean("has_click_first_btn", false);
                if (!has_click_first_btn) {
                    mGucButtonAnimator.addView(view);
                    mGucButtonAnimator.start(view);
                }
                animButton ++;
            }

        }

        // New buttons take the current rotation so they match buttons rotated earlier, except
        // under FlashCardsActivity.
        if (!(mContext instanceof FlashCardsActivity)) {
            if (mAngle != mPortrait) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", mAngle);
                animator.start();
            }
        }

        // Flash-card BAIKE pages and normal books track buttons for ordered audio playback.
        if(this instanceof CardOffLineReadFragment && mContext instanceof FlashCardsActivity){
            if(((FlashCardsActivity)mContext).getCardType()== CARD_TYPE.BAIKE){
                if(view instanceof ImageView){
                    addOrderView(button, (ImageView) view);
                }
            }
        }
        else if(this instanceof NormalBookOffLineReadFragment){
            if (view instanceof ImageView) {
                addOrderView(button, (ImageView) view);
            }

            //控制全景控件的点击状态
            if(mContext != null) {
                // Once a 360-scene button turns up, has360SceneAction stays true, and later
                // buttons on the page no longer change the explore view. Page turns by fling reset
                // it.
                if(!mContext.has360SceneAction) {
                    if (ARUtil.getInstance().has360SceneAction(mContext.getEvents(), button.getID())) {
                        ((NormalBookOffLineReadFragment) this).setExploreViewEnabled(false);
                        mContext.has360SceneAction = true;
                    } else {
                        ((NormalBookOffLineReadFragment) this).setExploreViewEnabled(true);
                        mContext.has360SceneAction = false;
                    }
                }
            }
        }
    }

    public GestureDetector getGestureDetector() {
        // Created lazily in case it is requested before initView.
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(mContext, new CustomGestureListener());
        }
        return mGestureDetector;
    }

    public void toLeftScroll() {
        // Goes back one page and does nothing on the first page. The in-animation's start plays
        // the flip sound, marks the content as moving and removes the buttons. Its end rebuilds
        // the buttons, scrolls the strip, clears the flag and resets the zoom.
        if (mCurrentImageIndex == 0) {
            return;
        }
        mContext.resetState();
        Animation inAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
        Animation outAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out);
        mContentView.setInAnimation(inAnim);
        mContentView.setOutAnimation(outAnim);
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mContext.playAudio(R.raw.pageflip);
                mIsContentMoving = true;
                removeButtonViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resetButtonViews();
                mPhotosHSV.scrollTo(mPhotosHSVPerWidth * getRealImageIndex(), 0);
                mIsContentMoving = false;
                leftScrollEnd();
            }
        });

        // The index changes before setPageNav, so the switcher shows the previous page with the
        // animations just set. If navigation fails, the animations are cleared and the index is
        // restored.
        int tmpIndex = mCurrentImageIndex;
        mCurrentImageIndex--;
        if (!setPageNav()) {
            clearAnimation();
            mCurrentImageIndex = tmpIndex;
        }
        setRubbishGone();
    }

    protected void clearAnimation() {
        if (mContentView != null) {
            mContentView.setInAnimation(null);
            mContentView.setOutAnimation(null);
            mContentView.clearAnimation();
        }
    }

    public void toRightScroll() {
        // Ordinary books, outside Ecnu books and FlashCardsActivity, stop on the last page: card
        // fragments show a toast, others highlight the last cell and open the recommend dialog,
        // and the method returns.
        if(!mContext.isEcnuBook()&&!(mContext instanceof FlashCardsActivity)) {
            if (mCurrentImageIndex == (mPhotos.size() - 1)) {
                mContext.stopContinueReadIfNeeded();
                if (this instanceof CardOffLineReadFragment) {
                    MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.is_scroll_right), 100);
                } else {
                    ViewGroup thumbnailView = null;
                    int lastIndex = mPhotos.size() - 1;
                    if (lastIndex < mPhotosLL.getChildCount()) {
                        thumbnailView = (ViewGroup) mPhotosLL.getChildAt(lastIndex);
                    }

                    if (mCurrentPhotoView != null) {
                        mCurrentPhotoView.setBackgroundResource(R.color.book_percent_bg);
                    }
                    if (mCurrentThumbnailView != null) {
                        mCurrentThumbnailView.setBackgroundResource(R.color.transparent);
                    }
                    if (thumbnailView != null && thumbnailView.getChildCount() > 0) {
                        mCurrentPhotoView = (TextView) thumbnailView.findViewById(R.id.tv_photo_selected);
                        mCurrentPhotoView.setBackgroundResource(R.color.blue);
                        mCurrentThumbnailView = thumbnailView;
                        mCurrentThumbnailView.setBackgroundResource(R.color.diy_select_color);
                    }

                    Intent intent = new Intent(getActivity(), RecommendDialogActivity.class);
                    intent.putExtra("guid", mContext.getGUID());
                    intent.putExtra(".qa_id", mContext.getQaId());
                    intent.putExtra(".recommend_list_position", recommendCurrentPos);
                    if(recommendBookList != null) {
                        intent.putExtra(".recommend_book_list", (Serializable) recommendBookList);
                    }
                    intent.putExtra("oriention", mContext.isLandscape() ? 0 : 1);
                    startActivityForResult(intent, REQUEST_CODE_OPEN_RECOMMEND);
                    clearAnimation();
                }
                return;
            }
        }else{
            // For Ecnu books and FlashCardsActivity, the last page shows a toast for card
            // fragments and then falls through to the normal page turn.
            if (mCurrentImageIndex == (mPhotos.size() - 1)) {
                mContext.stopContinueReadIfNeeded();
                if(this instanceof CardOffLineReadFragment) {
                    MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.is_scroll_right), 100);
                }
            }
        }

        mContext.resetState();

        // The variable names are the reverse of their roles: outAnim (push_left_in) is the
        // in-animation and carries the listener, and inAnim (push_left_out) is the out-animation.
        Animation outAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
        Animation inAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);

        mContentView.setInAnimation(outAnim);
        mContentView.setOutAnimation(inAnim);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mContext.playAudio(R.raw.pageflip);
                mIsContentMoving = true;
                removeButtonViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playNextAudio();
            }
        });

        int tmpIndex = mCurrentImageIndex;
        mCurrentImageIndex++;
        if (!setPageNav()) {
            clearAnimation();
            mCurrentImageIndex = tmpIndex;
        }
        setRubbishGone();

        // When foregroundCount is zero, playNextAudio runs at once instead of waiting for the
        // animation to end.
        if (AppRunningStatusCallbacks.foregroundCount <= 0) {
            playNextAudio();
        }

    }

    private void playNextAudio() {
        // Work after a forward turn: rebuild the buttons and scroll the strip. With continuous
        // reading on, content stays marked as moving for 150 ms before the host reads the next
        // page; otherwise the flag clears at once. The zoom is then reset.
        resetButtonViews();
        mPhotosHSV.scrollTo(mPhotosHSVPerWidth * getRealImageIndex(), 0);
        // if need to automatically read next page
        if (mContext.isContinueReading()) {
            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsContentMoving = false;
                    mContext.playNextPageContinueRead();
                }
            }, 150);
        } else {
            mIsContentMoving = false;
        }
        rightScrollEnd();
    }

    protected void leftScrollEnd() {
        // Posted so the zoom reset and redraw run after the current layout pass; rightScrollEnd
        // does the same.
        mZoomableViewGroup.post(new Runnable() {
            @Override
            public void run() {
                mZoomableViewGroup.resetZoomableView();
                mContentView.invalidate();
            }

        });
    }

    protected void rightScrollEnd() {
        mZoomableViewGroup.post(new Runnable() {
            @Override
            public void run() {
                mZoomableViewGroup.resetZoomableView();
                mContentView.invalidate();
            }

        });
    }

    /**
     * Continuous-reading hooks for subclasses; they do nothing here.
     */
    public void playContinueReadAudio() {
    }

    public void playNextContinueReadAudio() {
    }

    public void playNextPageContinueRead() {
    }

    public void resetContinueRead() {
    }

    public void setShowContent(int markerIndex) {
        // Jumps to a list position without animation. An empty list or an index at or past the end
        // changes nothing, and callers must pass a non-negative index.
        if (mPhotos == null || mPhotos.size() <= 0 || markerIndex >= mPhotos.size()) {
            return;
        }
        mContentView.setInAnimation(null);
        mContentView.setOutAnimation(null);

        mCurrentImageIndex = markerIndex;
        setCurrentCustomMarker(mCurrentImageIndex);
        mPhotosHSV.scrollTo(mPhotosHSVPerWidth * getRealImageIndex(), 0);

        if (setPageNav()) {
            resetButtonViews();
        }
    }

    protected int getRealImageIndex() {
        // Strip position of the current page, used for scrolling and for cell lookup; here it
        // equals the list position.
        return mCurrentImageIndex;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Parent layout from the tag set in addCustomButton. It is read only in the drag branches,
        // which the content view never reaches.
        View parent = (View) view.getTag(R.id.tag_parent);

        // All touches are swallowed while a page animation runs.
        if (mIsContentMoving) {
            return true;
        }

        // On the content view it only marks a page touch and returns false, so the gesture
        // detector still sees the events.
        if (view.getId() == R.id.iv_content) {
            mIsMarkerClick = true;
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // canMove is asked on every press; the trash icon is hidden unless the animator is
                // already running.
                mCanCustomViewMove = mGucButtonAnimator.canMove(view);
                if (!mGucButtonAnimator.isStart())
                    setRubbishGone();
                mIsCustomViewMoving = false;
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();

                mTempLastX = mLastX;
                mTempLastY = mLastY;
                break;
            case MotionEvent.ACTION_MOVE:
                // A button moves when the animator allows it or while the + menu is open.
                if (mCanCustomViewMove || mEditType != EDIT_TYPE.UN_EDIT) {

                    int dx = (int) event.getRawX() - mLastX;
                    int dy = (int) event.getRawY() - mLastY;
                    if ((Math.abs(dx) > 0) || (Math.abs(dy) > 0)) {
                        mIsCustomViewMoving = true;
                        mGucButtonAnimator.pauseAll();
                        // Each move shifts the box by the change since the previous event, clamped
                        // to the page area and to getMinTop. Example: width 1000, button 100 and a
                        // proposed left of 950 give right 1050, so right becomes 1000 and left
                        // 900.
                        int left = parent.getLeft() + dx;
                        int top = parent.getTop() + dy;
                        int right = parent.getRight() + dx;
                        int bottom = parent.getBottom() + dy;

                        if (left < 0) {
                            left = 0;
                            right = left + mDefaultButtonSize;
                        }
                        if (right > mMaxDragSize.getWidth()) {
                            right = mMaxDragSize.getWidth();
                            left = right - mDefaultButtonSize;
                        }
                        if (top < getMinTop()) {
                            top = getMinTop();
                            bottom = top + mDefaultButtonSize;
                        }
                        if (bottom > mMaxDragSize.getHeight()) {
                            bottom = mMaxDragSize.getHeight();
                            top = bottom - mDefaultButtonSize;
                        }
                        // The new params are a square of the button size, without the 30 px
                        // padding addView used.
                        FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(mDefaultButtonSize, mDefaultButtonSize);
                        newParams.setMargins(left, top, 0, 0);
                        parent.setLayoutParams(newParams);
                    }
                    mLastX = (int) event.getRawX();
                    mLastY = (int) event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parent.getLayoutParams();
                if (view.getTag() instanceof Button3D) {
                    Button3D btnTag = (Button3D) view.getTag();
                    // Turns the box centre back into normalised -1..1 coordinates. Example:
                    // leftMargin 450, button 100 and width 1000 give (2*500)/1000 - 1 = 0. Y and Z
                    // both get the vertical value, because addView reads z for vertical placement.
                    float x = (2 * (params.leftMargin + mDefaultButtonSize / 2)) / (float) mMaxDragSize.getWidth() - 1;
                    float y = (2 * (params.topMargin + mDefaultButtonSize / 2)) / (float) mMaxDragSize.getHeight() - 1;
                    btnTag.getPosition().setX(x);
                    btnTag.getPosition().setY(y);
                    btnTag.getPosition().setZ(y);
                    editButton3D((Button3D) view.getTag(), view);
                }

                int dx = (int) event.getRawX() - mTempLastX;
                int dy = (int) event.getRawY() - mTempLastY;
                // A release within mDeltaOffset of the down point counts as a tap; after a long
                // press it opens the edit/delete dialog. A longer travel clears the press and the
                // long-press flag.
                if ((Math.abs(dx) <= mDeltaOffset) && (Math.abs(dy) <= mDeltaOffset)) {
                    mIsCustomViewMoving = false;
                    if (mIsLongClickPerformed) {
                        showEditUgcDialog(view, parent);

                        mIsLongClickPerformed = false;
                    }
                } else {
                    view.setPressed(false);
                    mIsLongClickPerformed = false;
                }
                // The trash icon is hidden when there is no UGC or the animator has stopped. After
                // a real drag of a movable button, the animation restarts instead.
                if (!(mCustomParentView.getChildCount() != 0 && mGucButtonAnimator.isStart())) {
                    setRubbishGone();
                } else if (mIsCustomViewMoving && mCanCustomViewMove) {
                    mGucButtonAnimator.restartAll();
                    setRubbishVisible();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mGucButtonAnimator.restartAll();
                setRubbishVisible();
                break;
        }
        // Returns true only after a real move, so a press that does not move still produces click
        // and long-click.
        if (mIsCustomViewMoving) {
            return true;
        }
        return false;

    }

    @Override
    public boolean onLongClick(View view) {
        // Resets the zoom first, so the page is back at rest before editing.
        leftScrollEnd();
        // Returns false while a drag is under way. Otherwise it marks the long press for the
        // release in onTouch and, when UGC buttons exist, starts all their animations and asks the
        // animator again whether this view may move. Returning true stops a click from following.
        if (mIsCustomViewMoving) {
            return false;
        }

        mIsLongClickPerformed = true;
        if (mCustomParentView.getChildCount() > 0) {
            mGucButtonAnimator.startAll();
            mCanCustomViewMove = mGucButtonAnimator.canMove(view);
            setRubbishVisible();
        }

        return true;
    }

    private void showEditUgcDialog(final View view, final View parent) {
        // Two items. Re-edit marks the button as being edited and runs the matching add flow,
        // whose result then changes it in place through addCustomButton. Delete stops its audio if
        // it is the one playing, removes its data and file, and removes its view from the layer
        // and the animator.
        String[] lists = { getResources().getString(R.string.re_edit), getResources().getString(R.string.delete) };
        MaterialDialogUtil.getDialogCtrlView(mContext).getBuilder().cancelable(true).canceledOnTouchOutside(true).items(lists)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        Button3D button = (Button3D) view.getTag();
                        if (which == 0) {
                            mUgcManager.setBeingEditedButton3D(button);
                            switch (button.getActionType()) {
                                case DE_ACTION_2D_IMAGE:
                                    mAddPictureView.performClick();
                                    break;
                                case DE_ACTION_2D_VIDEO:
                                    mAddVideoView.performClick();
                                    break;
                                case DE_ACTION_WEBSITE:
                                    mAddLinkView.performClick();
                                    break;
                                case DE_ACTION_COMMENT:
                                    mContext.resetState();
                                    addComment();
                                    break;
                                case DE_ACTION_AUDIO:
                                    mAddRecordView.performClick();
                                    break;
                                case DE_ACTION_FACE_RECORD:
                                    mAddFaceRecordView.performClick();
                                    break;
                            }
                        } else if (which == 1) {
                            if (view == mContext.getCurrentAudioView()) {
                                mContext.stopAudio(true);
                            }
                            removeButton3D(button);
                            // Deleting the most recently added view resets mCustomCapture.
                            if (parent == mCustomParentView.getChildAt(mCustomParentView.getChildCount() - 1)) {
                                mCustomCapture = ACTION_TYPE.UN_KNOW;
                            }
                            mCustomParentView.removeView(parent);
                            mGucButtonAnimator.remove(view);
                        }
                    }
                }).show();
    }

    private void editButton3D(Button3D button, View button3DView) {
        // Saves the new normalised position under the current page. For audio buttons, the play
        // order is updated, on flash-card BAIKE pages.
        mUgcManager.updateUgcPosition(getAddedPageIndex(), button.getID(), button.getPosition());

        if (button.getActionType() == ACTION_TYPE.DE_ACTION_AUDIO) {
            if (button3DView instanceof ImageView) {
                reorderOrderViewIfNeeded(button, (ImageView) button3DView);
            }
        }
    }

    private void removeButton3D(Button3D button) {
        // Removes the stored entry and, for audio, its place in the play order. Files are deleted
        // on a background thread for every type except website, whose url is a link and not a
        // file.
        mUgcManager.removeUgc(getAddedPageIndex(), button);
        if (button.getActionType() == ACTION_TYPE.DE_ACTION_AUDIO) {
            removeOrderViewIfNeeded(button);
        }

        if (button.getActionType() != ACTION_TYPE.DE_ACTION_WEBSITE && !TextUtils.isEmpty(button.getUrl())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileOperator.delFile(button.getUrl());
                }
            }).start();
        }
    }

    private boolean isViewInTrashBin(View view) {
        // Hit test in screen coordinates; rubbishWidth and rubbishHeight hold the trash icon's
        // screen x and y. The view's left edge must be left of the trash's right edge, and its
        // vertical middle must lie within a square of mRubbishViewWidth below the trash top.
        // Returns false while the trash is not visible.
        if (mRubbishView == null || mRubbishView.getVisibility() != View.VISIBLE) {
            return false;
        }
        int xy[] = new int[2];
        mRubbishView.getLocationOnScreen(xy);
        int rubbishWidth = xy[0];
        int rubbishHeight = xy[1];

        int xy2[] = new int[2];
        view.getLocationOnScreen(xy2);
        int x = xy2[0];
        int y = xy2[1] + mDefaultButtonSize / 2;

        if ((x < rubbishWidth + mRubbishViewWidth) && (y > rubbishHeight) && (y < rubbishHeight + mRubbishViewWidth)) {
            return true;
        }
        return false;
    }

    /**
     * Adds a page from an image that onActivityResult has already copied and clipped.
     */
    public abstract void addPage(String imagePath);

    protected int getMinTop() {
        // Lowest top margin a dragged button may reach; 0 here, and subclasses may reserve space.
        return 0;
    }

    // only for DIYBook
    protected void setPageIndex() {
        // Renumbers the strip labels. The first all-digit page hides its label, and later ones
        // count 1, 2 and so on. Other cells in between get the last count plus a number,
        // restarting after each all-digit page. Example: pages 1, 2, two custom cells and 3 give
        // hidden, 1, 1-1, 1-2, 2.
        ViewGroup thumbnailView = null;
        TextView tvSelected = null;
        int realIndex = -1;
        int addIndex = 0;
        for (int i = 0; i < mPhotosLL.getChildCount(); i++) {
            thumbnailView = (ViewGroup) mPhotosLL.getChildAt(i);
            tvSelected = (TextView) thumbnailView.findViewById(R.id.tv_photo_selected);
            Object object = tvSelected.getTag();
            if (object != null) {
                CustomBitmap photo = (CustomBitmap) object;
                if (TextUtils.isDigitsOnly(photo.getPageIndex())) {
                    realIndex++;
                    if (realIndex == 0) {
                        tvSelected.setVisibility(View.GONE);
                    } else {
                        tvSelected.setText(String.valueOf(realIndex));
                    }
                    addIndex = 0;
                } else {
                    addIndex++;
                    tvSelected.setText(realIndex + STRIP_STR + addIndex);
                }
            }
        }
    }

    public void responseDeleteAddPage() {
    }

    public boolean isContinueReading() {
        return false;
    }

    protected void stopAllUGCAnimator() {
        // Stops the animation and hides the trash icon only when the animator is running.
        if (mGucButtonAnimator.isStart()) {
            mGucButtonAnimator.stopAll();
            setRubbishGone();
        }
    }

    protected void setChangeMarkerURL() {
        // Clears the replacement image; setPageNav calls it so a replacement never carries over to
        // another page.
        mChangeMarkerURL = null;
    }

    public void setChangeMarkerURL(String mChangeMarkerURL) {
        this.mChangeMarkerURL = mChangeMarkerURL;
    }

    /**
     * Subclass shows or hides the delete-added-page control; setPageNav passes false on every page
     * change.
     */
    protected abstract void resetDeleteAddedPage(boolean isAddPage);

    /**
     * Receives the state the host returned for the page's tracked event; does nothing here.
     */
    protected void setLoadViewState(int state) {
    }

    public String getChangeMarerURL() {
        return mChangeMarkerURL;
    }

    /**
     * Face-record playback and the operation-view hooks are supplied by subclasses.
     */
    public abstract void playFaceRecordVideo(float mediaPlayerStartSecond, float mediaPlayerEndSeconds,String videoPath);
    public abstract void stopFaceRecrodVideoIfNeeded(boolean isAddButton);
    public abstract void setCustomOperationViewVisible(boolean isAddButton);
    /**
     * Receives the same page-area params as both button layers, so face-record video lines up with
     * the page.
     */
    public abstract void setFaceRecordParentView(FrameLayout.LayoutParams layoutParams);
    protected void setCustomOperationViewVisible(){
        // Operation views are shown only when not editing and the page has at least one stored
        // UGC.
        HashMap<String, Button3D> map = mUgcManager.getAllUgcByPageIndex(getAddedPageIndex());
        if((mEditType == EDIT_TYPE.UN_EDIT) && (map != null && map.size() > 0)){
            setCustomOperationViewVisible(true);
        }else{
            setCustomOperationViewVisible(false);
        }
    }

    /**
     * 设置通读按钮是否可用
     *
     * @param marker
     */
    protected void setReadThroughViewIsEnabled(Marker marker) {
        // A missing or GONE button is left alone. Otherwise it is enabled at alpha 0.9 or dimmed
        // to 0.3 according to the host; a click on the dimmed button only shows a toast.
        if (mReadThroughView == null || mReadThroughView.getVisibility() == View.GONE) {
            return;
        }

        if (mContext.canCallReadThrough(marker)) {
            mIsReadThroughEnabled = true;
            mReadThroughView.setAlpha(0.9f);
            mReadThroughView.setBackgroundResource(R.drawable.select_btn_read_through);
        } else {
            mIsReadThroughEnabled = false;
            mReadThroughView.setAlpha(0.3f);
        }
    }

    protected void setCustomOperationViewEnable(boolean isEnable) {

    }

    protected void setCurrentPageButtonVisible() {
        // Applies the visibility flags. The custom layer follows mCustomFlag only while not
        // editing, and the trash icon is always hidden.
        if (mDefaultFlag) {
            mDefaultParentView.setVisibility(View.VISIBLE);
        } else {
            mDefaultParentView.setVisibility(View.INVISIBLE);
        }

        mRubbishView.setVisibility(View.GONE);
        switch (mEditType) {
            case UN_EDIT:
                if (mCustomFlag) {
                    mCustomParentView.setVisibility(View.VISIBLE);
                } else {
                    mCustomParentView.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    protected boolean setPageNav() {
        // Refreshes everything that depends on mCurrentImageIndex except the buttons. It clears
        // the play order, added-page state and replacement image, and updates the operation views.
        // With no strip cell at the index it stops there. Otherwise it moves the highlight, shows
        // the marker image and read-through state, records reading statistics for non-DIY books,
        // and informs the host. Every path returns true.
        clearOrderView();
        resetDeleteAddedPage(false);
        setChangeMarkerURL();

        //根据是否允许编辑状态下，配置 + 状态
        setCustomOperationViewVisible();

        ViewGroup thumbnailView = getPhotoView();
        if (thumbnailView == null) {
            return true;
        }

        if (mCurrentPhotoView != null) {
            mCurrentPhotoView.setBackgroundResource(R.color.book_percent_bg);
        }
        if (mCurrentThumbnailView != null) {
            mCurrentThumbnailView.setBackgroundResource(R.color.transparent);
        }

        if (thumbnailView != null && thumbnailView.getChildCount() > 0) {
            mCurrentPhotoView = (TextView) thumbnailView.findViewById(R.id.tv_photo_selected);
            mCurrentPhotoView.setBackgroundResource(R.color.blue);

            mCurrentThumbnailView = thumbnailView;
            mCurrentThumbnailView.setBackgroundResource(R.color.diy_select_color);
        }

        Marker marker = mContext.getMarkerByIndex(mCurrentImageIndex);
        if(marker != null) {
            if (!isDiyBook) {
                if (mPhotos != null && mPhotos.size() > 0) {
                    // The first call in a book session only clears the session flag. Later calls
                    // with a changed page stop the previous record (unless a card index is
                    // pending) and start one for this page, whose card label must parse as an int.
                    // Example: last 2, now 3 and card -1 give a stop and then a start with page
                    // 3's label.
                    if (!MethodUtil.getInstance().getFirstInBookSession(mContext)) {
                        if ((mLastPageIndex != mCurrentImageIndex) && (mLastPageIndex != -1)) {
                            if (mCurrentCardIndex == -1) {
                                MXRDataCollect.getInstance().readBookStop(mContext.getBook().getGUID());
                                MXRDataCollect.getInstance().readBookStart(mContext.getBook().getGUID(), Integer.parseInt(mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                            } else {
                                MXRDataCollect.getInstance().readBookStart(mContext.getBook().getGUID(), Integer.parseInt(mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                                mCurrentCardIndex = -1;
                            }
                        } else if (mLastPageIndex == -1) {
                            MXRDataCollect.getInstance().readBookStart(mContext.getBook().getGUID(), Integer.parseInt(mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                        }

                        mLastPageIndex = mCurrentImageIndex;
                    } else {
                        MethodUtil.getInstance().setFirstInBookSession(mContext, false);
                    }
                }
            }
            // The page image and read-through state change only when the host has a marker at this
            // index.
            setImageSwitch(marker.getPath(), true);
            setReadThroughViewIsEnabled(marker);
        }

        setCurrentPageButtonVisible();
        // The host is told about the new page even when no marker exists.
        mContext.setPageNavByMarkerIndex(mCurrentImageIndex);
        return true;
    }

    protected void startCountNormal(){
        // Same statistics step as in setPageNav, used when the current page is tapped again.
        if (!isDiyBook) {
            if(mPhotos != null && mPhotos.size() > 0) {
                if (!MethodUtil.getInstance().getFirstInBookSession(mContext)) {
                    if ((mLastPageIndex != mCurrentImageIndex) && (mLastPageIndex != -1)) {
                        if (mCurrentCardIndex == -1) {
                            MXRDataCollect.getInstance().readBookStop(mContext.getBook().getGUID());
                            MXRDataCollect.getInstance().readBookStart(mContext.getBook().getGUID(), Integer.parseInt(mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                        } else {
                            MXRDataCollect.getInstance().readBookStart(mContext.getBook().getGUID(), Integer.parseInt(mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                            mCurrentCardIndex = -1;
                        }
                    } else if (mLastPageIndex == -1) {
                        MXRDataCollect.getInstance().readBookStart(mContext.getBook().getGUID(), Integer.parseInt(mPhotos.get(mCurrentImageIndex).getCardPageIndex()));
                    }

                    mLastPageIndex = mCurrentImageIndex;
                } else {
                    MethodUtil.getInstance().setFirstInBookSession(mContext, false);
                }
            }
        }
    }

    protected void setImageSwitch(String offlinePath, boolean isShowSwitch) {
        // Loads the page bitmap; an empty path or a failed load leaves the switcher unchanged.
        // With a replacement url set, a rounded-corner copy of it is passed as the second bitmap;
        // a failed load there passes null.
        if (TextUtils.isEmpty(offlinePath)) {
            return;
        }

        Bitmap srcBitmap = ARUtil.getInstance().createChangedImage(offlinePath);
        if (srcBitmap == null) {
            return;
        }

        Bitmap destBitmap = null;
        if (isShowSwitch) {
            if (!TextUtils.isEmpty(mChangeMarkerURL)) {
                destBitmap = ARUtil.getInstance().createChangedImage(mChangeMarkerURL);
                if (destBitmap != null) {
                    destBitmap = MethodUtil.getInstance().getRoundedCornerBitmap(destBitmap, mRoundPx);
                }
            }
        }

        mContentView.setBitmap(srcBitmap, destBitmap);
        mContentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    protected ViewGroup getPhotoView() {
        // Strip cell at getRealImageIndex, or null past the end; getChildAt also returns null for
        // a negative index.
        int realIndex = getRealImageIndex();
        if (realIndex < mPhotosLL.getChildCount()) {
            ViewGroup thumbnailView = (ViewGroup) mPhotosLL.getChildAt(realIndex);
            return thumbnailView;
        }
        return null;
    }

    private void setRubbishVisible() {
        if (mRubbishView.getVisibility() == View.GONE) {
            mRubbishView.setVisibility(View.GONE);
        }
    }

    private void setRubbishGone() {
        // Hides the trash icon if it is visible.
        if (mRubbishView.getVisibility() == View.VISIBLE) {
            mRubbishView.setVisibility(View.GONE);
        }
    }

    public void resetButtonViews() {
        // Removes every button first. Then, except on the last Ecnu page, the host handles this
        // page's tracked events, the resulting state goes to the subclass, and the stored UGC is
        // added again.
        removeButtonViews();
        if (mContext.isEcnuBook() && mCurrentImageIndex == (mContext.getCurrentMaxOfflineLength()-1)) {
            return;
        }
        if (mContext != null) {
            int state = mContext.responseTrackedEventByIndex(mCurrentImageIndex);
            setLoadViewState(state);
            addCustomViews();
        }
    }

    protected void removeButtonViews() {
        // Also drops the animator's views so it stops driving removed buttons.
        if (mDefaultParentView != null) {
            mDefaultParentView.removeAllViews();
        }
        if (mCustomParentView != null) {
            mCustomParentView.removeAllViews();
            mGucButtonAnimator.removeAll();
        }
    }

    // (-0.25,0.0,0.0)
    // (-0.125,-0.2165,-0.2165)
    // (0.125,-0.2165,-0.2165)
    // (0.25,0.0,0.0)
    // (0.125,0.2165,0.2165)
    // (-0.125,0.2165,0.2165)
    private Vector3D getProperVector3D() {
        // Index 0, or anything at or above MAX_UGC_COUNT, gives the origin. Cases 1 to 6 pick one
        // of the six preset offsets listed above; Y and Z are always equal, and coordinates that
        // are not set stay 0.
        Vector3D properV3d = new Vector3D(0f, 0f, 0f);
        if (mCurrentUGCIndex < MAX_UGC_COUNT) {
            switch (mCurrentUGCIndex) {
                case 1:
                    properV3d.setX(-0.25f);
                    break;
                case 2:
                    properV3d.setX(-0.125f);
                    properV3d.setY(-0.2165f);
                    properV3d.setZ(-0.2165f);
                    break;
                case 3:
                    properV3d.setX(0.125f);
                    properV3d.setY(-0.2165f);
                    properV3d.setZ(-0.2165f);
                    break;
                case 4:
                    properV3d.setX(0.25f);
                    break;
                case 5:
                    properV3d.setX(0.125f);
                    properV3d.setY(0.2165f);
                    properV3d.setZ(0.2165f);
                    break;
                case 6:
                    properV3d.setX(-0.125f);
                    properV3d.setY(0.2165f);
                    properV3d.setZ(0.2165f);
                    break;
            }
        }

        return properV3d;
    }

    /**
     * Subclass hook run when the + menu shows the hidden UGC layer again.
     */
    protected void clickCustomView() {

    }

    protected void addCustomViews() {
        // Resets animButton so the first default button may animate again, then hands each stored
        // UGC of this page to the host's addView. HashMap iteration order decides the add order.
        // Any exception stops it silently.
        animButton =0;
        try {
            // add custom views
            HashMap<String, Button3D> list = mUgcManager.getAllUgcByPageIndex(getAddedPageIndex());
            if (list != null && list.size() > 0) {
                Iterator<Map.Entry<String, Button3D>> it = list.entrySet()
                        .iterator();
                Map.Entry<String, Button3D> entry = null;
                if (it != null) {
                    while (it.hasNext()) {
                        entry = it.next();
                        if (entry != null && entry.getValue() instanceof Button3D) {
                            mContext.addView(entry.getValue());
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Moving the click time forward makes taps within 800 ms of showing or hiding get dropped.
        mClickTime = System.currentTimeMillis();
    }

    @Override
    public void getCurrentMediaPlayer(MediaPlayer mp, float mediaPlayerStartSecond, float endMediaPlayerSecond) {
        // Called by the host with the player and the segment bounds in seconds. A positive end
        // marks a segment, and the bar's max becomes its length in ms. Example: start 2.5 and end
        // 10 give 7500. Otherwise the player's full duration is used.
        currentMediaPlay = mp;
        lastStartTimeSeconds = mediaPlayerStartSecond;
        int totalTime = mp.getDuration();
        if (endMediaPlayerSecond > 0) {
            isSingleMediaSource = true;
            totalTime = (int) ((endMediaPlayerSecond - mediaPlayerStartSecond) * 1000);
        } else
            isSingleMediaSource = false;
        seekBar.setMax(totalTime);
        refreshTV(tvTimeTotal, DateUtil.calculate(totalTime));
    }

    @Override
    public void onMediaStart() {
        seekLayoutGone(false);
    }

    @Override
    public void onMediaPause() {
        seekLayoutGone(true);
    }

    private void seekLayoutGone(final boolean isGone) {
        // Posted to the main looper so the visibility change always happens on the UI thread,
        // whichever thread calls it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mSeekLayout.setVisibility(isGone ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onMediaStop() {
        seekLayoutGone(true);
    }

    @Override
    public void onMediaProgress(int progress) {
        // Ignored while the user drags the bar. For segments the start is subtracted: progress
        // 5000 ms with a start of 2.5 s shows 2500.
        if (progressIsFling) {
            return;
        }
        Log.d(TAG, "onMediaProgress: " + isSingleMediaSource);
        if (isSingleMediaSource) {
            progress = (int) (progress - lastStartTimeSeconds * 1000);
        }
        seekBar.setProgress(progress);
        refreshTV(tvTimeStart, DateUtil.calculate(progress));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Updates the elapsed label for both user and programmatic changes, so dragging shows the
        // target time.
        refreshTV(tvTimeStart, DateUtil.calculate(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        progressIsFling = true;
    }

    //  拖动
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Ends the drag and seeks. For segments the start is added back: bar position 2500 with a
        // start of 2.5 s seeks to 5000. An IllegalStateException from the player is logged.
        // Nothing happens before a player has been reported.
        progressIsFling = false;
        if (currentMediaPlay == null) {
            return;
        }
        int progress = seekBar.getProgress();
        try {
            if (isSingleMediaSource) {
                currentMediaPlay.seekTo((int) (progress + lastStartTimeSeconds * 1000));
            } else {
                currentMediaPlay.seekTo(progress);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void refreshTV(final TextView textView, final String text) {
        // Posted to the main looper because media callbacks may arrive off the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });
    }

    @Override
    public void onScreenOrientationListener(int orientation) {
        // Maps codes 1 to 4 to angles: 1 portrait 0, 2 reverse portrait, 3 landscape-left 90, 4
        // landscape-right -90. For reverse portrait the sign follows the previous landscape: from
        // -90 it goes to -180, from 90 to 180, and otherwise the last value is kept. The rotation
        // animator therefore turns 90 degrees instead of 270.
        switch (orientation) {
            case 1:
                mAngle = mPortrait;
                rotateView();
                break;
            case 2:
                if (mAngle == mLandScapeRight) {
                    mReversePortrait = -180;
                } else if (mAngle == mLandScapeLeft) {
                    mReversePortrait = 180;
                }
                mAngle = mReversePortrait;
                rotateView();
                break;
            case 3:
                mAngle = mLandScapeLeft;
                rotateView();
                break;
            case 4:
                mAngle = mLandScapeRight;
                rotateView();
                break;
        }
    }


    protected void rotateView() {

        // Only for MXRARActivity hosts. When isOrientation is true, 90 is subtracted and stored in
        // mAngle, which addView then gives to later buttons. Every child in both layers animates
        // to that angle.
        if (mContext instanceof MXRARActivity) {

            ObjectAnimator animator;
            if (mContext.isOrientation()) {
                mAngle = mAngle - 90;
            }
            if (mDefaultParentView != null) {
                for (int i = 0; i < mDefaultParentView.getChildCount(); i++) {
                    animator = ObjectAnimator.ofFloat(mDefaultParentView.getChildAt(i), "rotation", mAngle);
                    animator.start();
                }
            }
            if (mCustomParentView != null) {
                for (int i = 0; i < mCustomParentView.getChildCount(); i++) {
                    animator = ObjectAnimator.ofFloat(mCustomParentView.getChildAt(i), "rotation", mAngle);
                    animator.start();
                }
            }

        }
    }

    public int getCurrentImageIndex() {
        // List position of the page on screen; setCurrentImageIndex changes it without refreshing
        // anything.
        return mCurrentImageIndex;
    }

    public void setCurrentImageIndex(int currentImageIndex) {
        mCurrentImageIndex = currentImageIndex;
    }

    /**
     * Pairs a button with its view so the page's audio buttons can be kept in play order.
     */
    protected class OrderView {

        protected Button3D mButton3D = null;
        protected ImageView mImageView = null;

        public OrderView(Button3D button, ImageView imageView) {
            mButton3D = button;
            mImageView = imageView;
        }

    }

    private void addOrderView(Button3D button, ImageView imageView) {
        // Audio UGC is always tracked. 3D buttons are tracked only when the host says they carry a
        // single audio action. Other types are ignored.
        if (button == null || imageView == null) {
            return;
        }
        if (mOrderViews == null) {
            mOrderViews = new ArrayList<OrderView>();
        }
        OrderView orderView = null;
        switch (button.getActionType()) {
            case DE_ACTION_AUDIO:
                orderView = new OrderView(button, imageView);
                break;
             case DE_ACTION_3D_BUTTON:
                if (mContext != null && mContext.isSingleAudioAction(button)) {
                    orderView = new OrderView(button, imageView);
                }
                break;
        }
        if (orderView != null) {
            addOrderViewByPosition(orderView);
        }
    }

    private void removeOrderViewIfNeeded(Button3D button) {
        // Only for normal and Ecnu books. Removes every entry with the same id, scanning backwards
        // so removals do not skip entries.
        if (button == null || TextUtils.isEmpty(button.getID())) {
            return;
        }
        if ((mContext.getBookType() == MXRConstant.BOOK_TYPE.NORMAL_BOOK || mContext.getBookType() == MXRConstant.BOOK_TYPE.ECNU_BOOK) && mOrderViews != null && mOrderViews.size() > 0) {
            OrderView orderView = null;
            for (int i = mOrderViews.size() - 1; i >= 0; i--) {
                orderView = mOrderViews.get(i);
                if (orderView != null && orderView.mButton3D != null && button.getID().equals(orderView.mButton3D.getID())) {
                    mOrderViews.remove(i);
                }
            }
        }
    }

    private void reorderOrderViewIfNeeded(Button3D button, ImageView imageView) {
        // Re-sorts after a drag, only for flash-card BAIKE pages: the button is removed and
        // inserted again at its new position.
        if (this instanceof CardOffLineReadFragment && mContext instanceof FlashCardsActivity) {
            CARD_TYPE type = ((FlashCardsActivity) mContext).getCardType();
            if (type == CARD_TYPE.BAIKE) {
                removeOrderViewIfNeeded(button);
                addOrderView(button, imageView);
            }
        }
    }

    protected void clearOrderView() {
        // Called on every page change so the order never mixes buttons from two pages.
        if (mOrderViews != null) {
            mOrderViews.clear();
        }
    }

    private void addOrderViewByPosition(OrderView orderView) {
        // Inserts before the first entry that comparePosition ranks after the new one, keeping
        // ascending order by z and then x. Equal positions go after existing entries. Example:
        // existing z values [-0.2, 0.2] and a new z of 0 put it at index 1.
        if (orderView == null || mOrderViews == null) {
            return;
        }

        if (mOrderViews.size() > 0) {
            int pos = mOrderViews.size();
            OrderView other = null;
            for (int i = 0; i < mOrderViews.size(); i++) {
                other = mOrderViews.get(i);
                if (other != null && other.mButton3D != null && comparePosition(other.mButton3D.getPosition(), orderView.mButton3D.getPosition())) {
                    pos = i;
                    break;
                }
            }
            mOrderViews.add(pos, orderView);
        } else {
            mOrderViews.add(orderView);
        }
    }

    private boolean comparePosition(Vector3D v3d, Vector3D v3d2) {
        // True when the first vector comes later: a larger z, or an equal z and a larger x. Equal
        // vectors give false.
        if (v3d.getZ() > v3d2.getZ()) {
            return true;
        } else if (v3d.getZ() < v3d2.getZ()) {
            return false;
        } else if (v3d.getX() > v3d2.getX()) {
            return true;
        } else if (v3d.getX() < v3d2.getX()) {
            return false;
        } else {
            return false;
        }
    }

    protected ImageView showNumber(int num) {
        // Image view for a single digit, sized mCoinNumWidth by mCoinNumHeight; values outside 0
        // to 9 get no background.
        ImageView numView = new ImageView(mContext);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(mCoinNumWidth, mCoinNumHeight);

        numView.setLayoutParams(ll);
        switch (num) {
            case 0:
                numView.setBackgroundResource(R.drawable.no_0);
                break;
            case 1:
                numView.setBackgroundResource(R.drawable.no_1);
                break;
            case 2:
                numView.setBackgroundResource(R.drawable.no_2);
                break;
            case 3:
                numView.setBackgroundResource(R.drawable.no_3);
                break;
            case 4:
                numView.setBackgroundResource(R.drawable.no_4);
                break;
            case 5:
                numView.setBackgroundResource(R.drawable.no_5);
                break;
            case 6:
                numView.setBackgroundResource(R.drawable.no_6);
                break;
            case 7:
                numView.setBackgroundResource(R.drawable.no_7);
                break;
            case 8:
                numView.setBackgroundResource(R.drawable.no_8);
                break;
            case 9:
                numView.setBackgroundResource(R.drawable.no_9);
                break;
        }
        return numView;
    }

    public void setContext(Context activity) {
        // Same cast as onAttach, for hosts that set the context directly.
        mContext = (BaseARActivity) activity;
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    public void setStarState(int progress) {

    }
    @Override
    public void onScale(float scale) {
        // Zooming in past 1 stops the UGC animations. Any zoom closes the + menu.
        if(scale>1){
            stopAllUGCAnimator();
        }
        closeUGCButton();
    }
}
