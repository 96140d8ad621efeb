/*
 * Runs the offline reading screen of a book. It inflates one of two layouts by book type, restores
 * the last read page and wires the toolbar buttons: back, scan, show or hide default and custom
 * content, continue reading, practice, page delete and the course catalog. Left and right
 * navigation walks through the original pages and through the user-added pages hung on each one (a
 * CustomMarker), keeping mCurrentImageIndex, mCurrentCustomMarker and the thumbnail strip in step.
 * Entry to pages is gated by a lock index unless both the book and the user carry a VIP flag of 1,
 * and by course tests whose results come back through onActivityResult. Page downloads report
 * through pageLoad to a progress bar.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.collection.MXRDataCollect;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.activity.FlashCardsActivity;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.oldapp.dreambook.activity.TestTipActivity;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.BookUnlockManager;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookInfo;
import com.syviria.oldapp.dreambook.model.CardCourse;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.CustomMarker;
import com.syviria.oldapp.dreambook.model.CustomMarkers;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.Page;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.oldapp.dreambook.model.ResBookInfo;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookReadingLogUtil;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.MxrLoadPageManager;
import com.syviria.oldapp.dreambook.util.knowledgetree.UnlockTestUtil;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.widget.CatalogPopupWindow;
import com.syviria.oldapp.dreambook.view.widget.FaceRecordView;
import com.syviria.oldapp.dreambook.view.widget.MattingView;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for its own buttons, as the catalog popup's item listener, and as
 * the download listener that initView registers with MxrLoadPageManager and onDestroyView clears.
 */
public class NormalBookOffLineReadFragment extends OffLineReadFragment
		implements View.OnClickListener, CatalogPopupWindow.ItemClick,
		MxrLoadPageManager.LoadPageListener {


	/**
	 * Created and registered in onCreateView and unregistered in onDestroyView; on the scan-unlock
	 * broadcast it marks the book as unlocked.
	 */
	private ScanUnlockBroadcastReceiver receiver;

	/**
	 * Request code for the login screen opened by showLoginDialog; onActivityResult uses it to
	 * start the test held in mTempCardCourse. It must stay distinct from KNOWLEDGE_REQUEST (3).
	 */
	private final static int LOGIN = 4;

	/**
	 * 绘本读的键值对文件名。
	 */
	private final String READING_LOG_NAME = "/reading_log.json";

	/**
	 * Appended to the book path to name the JSON file holding the last read page index:
	 * onCreateView reads it and onDestroyView writes it. It is protected and not final, so a
	 * subclass can point it at another file.
	 */
	protected String reading_log_name = READING_LOG_NAME;

	/**
	 * 绘本布局
	 */
	protected View mMxbLayout = null;

	/**
	 * 隐藏删除页
	 */
	protected View mHideDeleteLayout = null;
	protected ImageView mHideDeleteArrow = null;

	/**
	 * Time of the last accepted click; onClick drops any click that comes less than 800 ms after
	 * it.
	 */
	private long mCurrentClickTime;

	// 默认
	protected View mDefaultOperationView = null;

	private View mDefaultView = null;

	private TextView mDefaultTextView = null;

	protected View mCustomOperationView = null;

	private View mCustomView = null;

	private TextView mCustomTextView = null;

	protected View mLookView = null;

	// 金币数
	private LinearLayout mGoldNumView = null;


	/**
	 * Courses parsed by XMLParse, in list order. Each course lists its page indexes, and the list
	 * position is what the unlock order in setPageNav and getCurrentAndUnlockPosition compares.
	 */
	ArrayList<CardCourse> mCardCourses;

	/**
	 * Course of the page on screen, set by setCardCourseOnScrollAddPage and setPageNav. It decides
	 * whether the practice button shows and which test the practice button opens.
	 */
	private CardCourse mCardCourse;


	/**
	 * Click records for the behaviour report, recreated with pageEventModel in onResume and handed
	 * over in onStop.
	 */
	private ArrayList<ClickEventModel> clickarray;
	private PageEventModel pageEventModel;

	protected ImageView mContinueReadView = null;

	protected ImageView mContinueRead1View = null;

	// 通读按钮
	private ImageView mReadThrough = null;

    /**
     * VIP flag of this book from the book detail response; it stays 0 until that response arrives.
     * Lock checks are skipped only while both this value and the cached user's VIP flag equal 1.
     */
    int vipFlag;

	// 是否继续阅读
	private boolean mIsContinueReading = false;

	/**
	 * Position in mOrderViews of the next button to play during continue reading; set back to 0 at
	 * every page start and whenever reading stops.
	 */
	private int mAudioIndex = 0;

	/**
	 * Request code for TestTipActivity; onActivityResult jumps to the next course when the test
	 * reports a first unlock.
	 */
	private static final int KNOWLEDGE_REQUEST = 3;

	private FrameLayout mFaceRecordParentView = null;

	private FaceRecordView mFaceRecordView = null;

	protected View mCardAnswerParentView = null;

	/**
	 * Added pages hung on the current original page, or null when it has none. Its current add
	 * index 0 means the original page itself is shown; 1 and up select an added page.
	 */
	private CustomMarker mCurrentCustomMarker = null;

	/**
	 * Lock overlay; shown while the purchase flow is open and hidden on success, cancel, or
	 * failure past the first page.
	 */
	private View mLockPageView = null;

	/**
	 * Kind of button continue reading is playing. Hiding default or custom content stops continue
	 * reading only when the kind being hidden matches.
	 */
	private enum PLAY_TYPE {
		DEFAULT, UGC, STOP
	}

	private CatalogPopupWindow mCatalogPopupWindow;

	private View mPracticeView;

	private PLAY_TYPE mPlayType = PLAY_TYPE.STOP;

	private View mDeletePageView;

	/**
	 * Highest download progress reported so far per file path. pageLoad uses it so that the bar
	 * never moves backwards.
	 */
	private ArrayMap<String, Float> mPageLoadProgress = new ArrayMap<>();

	private MaterialProgressBar mLoadProgress;

	/**
	 * Start of the current visible period, set in onResume and passed with the page event in
	 * onStop.
	 */
	private long startTime = 0;

	/**
	 * Course whose test was requested before login; the LOGIN result opens its test.
	 */
	private CardCourse mTempCardCourse;

	/**
	 * Set when setPageNav refuses a locked page and opens the purchase flow; onResume reopens that
	 * flow once and clears the flag again.
	 */
	private boolean isLocked = false;

	/**
	 * Inflates the layout, builds the views, restores the last page for normal books and starts
	 * the read-through and book-detail loads.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {



		// Registered at the highest priority so this screen gets the scan-unlock broadcast; the
		// matching unregister is in onDestroyView.
		receiver =new ScanUnlockBroadcastReceiver();
		IntentFilter scanFilter=new IntentFilter();
		scanFilter.addAction(".scan_unlock_book");
		scanFilter.setPriority(Integer.MAX_VALUE);
		getActivity().registerReceiver(receiver, scanFilter);

		// -1 matches no real page number, so the first numbered page that setAddPageNav sees
		// always gets recorded.
		mCurrentCardIndex = -1;

		if (container == null) {
			return null;
		}

		mIsContinueReading = false;
		// ECNU books use their own layout and every other type uses the normal one; mRootView must
		// be set before initView looks up its children.
		if(mContext.getBookType() == MXRConstant.BOOK_TYPE.ECNU_BOOK){
			mRootView = inflater.inflate(
					R.layout.fragment_ecnu_book_offline_layout, container,
					false);
		}else{
			mRootView = inflater.inflate(
					R.layout.fragment_normal_book_offline_layout, container,
					false);
		}

		super.onCreateView(inflater, container, savedInstanceState);
		initView(mRootView);

		mContext.setStarState();

		showSuperAccountDelete();
		// Only normal books resume where the reader left off. The 100 ms delay lets the view
		// settle before changePage runs with the index that onDestroyView saved.
		if (mContext.getBookType() == MXRConstant.BOOK_TYPE.NORMAL_BOOK) {
			mRootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					changePage(BookReadingLogUtil
							.getReadIndex(mContext.getBookPath()
									+ reading_log_name));
				}
			}, 100);
		}

		// Both run on every view creation: one decides whether read-through is usable now, the
		// other fetches vipFlag in the background.
		loadReadThrough();
        getBookDetail();
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();


		// Each return to the foreground opens a new tracking period with fresh click records.
		initStartTimeData();

		if (mDefaultParentView instanceof MattingView) {
			((MattingView) mDefaultParentView).onResume();
		}

        // A VIP book opened by a VIP user never reopens the purchase flow. Otherwise a lock
        // refusal left by setPageNav reopens it once, and the toggle sets isLocked back to false
        // because this branch runs only when it was true.
        if(vipFlag == 1 && UserCacheManage.get().getVipFlag() == 1){
            return;
        }else{
            if(isLocked){
                showPayCoinView();
                isLocked =! isLocked;
            }
        }


	}



	@Override
	public void onPause() {
		super.onPause();

		// The default content view pauses and resumes with the fragment only when it is a
		// MattingView.
		if (mDefaultParentView instanceof MattingView) {
			((MattingView) mDefaultParentView).onPause();
		}


	}


	@Override
	public void onDestroyView() {
		mIsContinueReading = false;
		// Saves the page index for the next opening, then detaches the download listener so later
		// progress reports do not touch this destroyed view.
		BookReadingLogUtil.saveReadIndex(mContext.getBookPath()
				+ reading_log_name, mCurrentImageIndex);
		MxrLoadPageManager.getInstance().setLoadPageListener(null);

		// Unregistering a receiver that is not registered throws IllegalArgumentException; the
		// catch swallows any such exception.
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {

		}

		super.onDestroyView();
	}

    /**
     * Sends a GET for this book's details by GUID. The response's Body field is passed through
     * Cryption.decryption, parsed as JSON, and only vipFlag is kept; a missing key gives 0 through
     * optInt. Error responses, an empty body or bad JSON leave vipFlag unchanged.
     */
    private void getBookDetail(){
        MxrRequest request = new MxrRequest(
                Request.Method.GET,
                URLS.GET_BOOK_DETAIL + mContext.getGUID(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper
                                .isErrorResponse(response, mContext)) {
                            return;
                        }

                        String body = response.optString("Body");
                        if (TextUtils.isEmpty(body)) {
                            return;
                        }
                        body = Cryption.decryption(body);
                        try{
                            JSONObject jsonObject = new JSONObject(body);
                            vipFlag = jsonObject.optInt("vipFlag");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
						// Request failures are only logged; vipFlag keeps its earlier value.
						MXRDebug.print("error");
                    }
                });
        VolleyManager.getInstance().addRequest(request);
    }

    @Override
    public void onStop() {
        // Hands the visible period to the behaviour manager before the fragment stops.
        saveOneMinuteUserData();
        super.onStop();
    }

    /**
     * Called from onResume, so startTime marks the latest return to the foreground.
     */
    private void initStartTimeData() {
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray=new ArrayList<ClickEventModel>();
    }

    /**
     * Records the period under a fixed page name together with the clicks collected since
     * onResume.
     */
    private void saveOneMinuteUserData() {

        pageEventModel.setName("NormalBookOffLineReadFragment");
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime,pageEventModel,clickarray);

    }
	/**
	 * 加载绘本通读点读添加xml
	 */
	private void loadReadThrough() {
		// With the read-through zip missing from the book folder, a download starts and
		// read-through stays off until pageLoad reports the zip complete. With it present,
		// read-through is on at once.
		if (!FileOperator.isFileExist(mContext.getBookPath() + File.separator
				+ MxrLoadPageManager.READ_THROUGH_ZIP) && mContext != null) {
			MxrLoadPageManager.getInstance().startLoadReadThrough(
					mContext.getGUID());
			mIsReadThroughEnabled = false;
		} else {
			mIsReadThroughEnabled = true;
		}
	}

	/**
	 * Handles download progress from MxrLoadPageManager. Empty paths are ignored, and the
	 * read-through zip only switches read-through on when it completes. Any other path is reduced
	 * to its file name without ".zip" and acted on only when it equals the current marker's folder
	 * name.
	 */
	@Override
	public void pageLoad(final String path, final float progress,
			final boolean complete) {
		if (TextUtils.isEmpty(path)) {
			return;
		}

		if (MxrLoadPageManager.READ_THROUGH_ZIP.equals(path) && complete) {
			mIsReadThroughEnabled = true;
			return;
		}

		String markerName = FileOperator.getFileNameByPath(path);
		if (markerName.endsWith(".zip")) {
			markerName = markerName.substring(0,
					markerName.length() - ".zip".length());
		}
		if (mCurrentMarker == null || !mCurrentMarker.getFolderName().equals(markerName)) {
			return;
		}

		// Progress only moves forward: with 60 stored and a report of 40, the bar goes back to 60
		// and the report is dropped. This check runs before the completion check, so a completion
		// report below the stored value also takes this branch.
		Float p = mPageLoadProgress.get(path);
		if (p != null) {
			if (p > progress) {
				mLoadProgress.setProgress(p.intValue());
				return;
			}
		}

		// On completion the bar hides and the page buttons are rebuilt, so the downloaded content
		// appears.
		if (complete) {
			stopLoad();
			resetButtonViews();
		} else {
			mPageLoadProgress.put(path, progress);
			mLoadProgress.setProgress((int) progress);
		}
	}

	/**
	 * Shows the bar from zero; does nothing when the layout has no progress bar.
	 */
	private void startLoad() {
		if (mLoadProgress == null) {
			return;
		}
		mLoadProgress.setProgress(0);
		mLoadProgress.setVisibility(View.VISIBLE);
	}

	private void stopLoad() {
		if (mLoadProgress == null) {
			return;
		}
		mLoadProgress.setVisibility(View.GONE);
	}

	/**
	 * Marks custom content as shown after the base class adds the button. The custom toggle is
	 * re-enabled only when it is dimmed to 0.3, the value the disable path sets, so the exact
	 * float comparison matches.
	 */
	@SuppressLint("InflateParams")
	@Override
	public void addCustomButton(String path, int mark) {
		super.addCustomButton(path, mark);
		mCustomFlag = true;

		if (mCustomOperationView.getAlpha() == 0.3f) {
			setCustomOperationViewEnable(true);
		}
	}

	/**
	 * Looks up and wires every toolbar view in the inflated tree, builds the face-record view and
	 * the course catalog, and registers for download progress.
	 */
	protected void initView(View root) {

		mMxbLayout = root.findViewById(R.id.ll_offline_mxb);

		mHideDeleteLayout = root.findViewById(R.id.ll_delete_hide);
		mHideDeleteArrow = (ImageView)root.findViewById(R.id.arrow_delete_hide);
		// The hide-delete arrow may be absent from the inflated layout, hence the null check.
		if (mHideDeleteArrow!=null) {
			mHideDeleteArrow.setOnClickListener(this);
		}

		mDefaultView = root.findViewById(R.id.iv_default);
		mCustomView = root.findViewById(R.id.iv_custom);
		mDefaultTextView = (TextView)root.findViewById(R.id.tv_default);
		mCustomTextView = (TextView)root.findViewById(R.id.tv_custom);

		mDefaultOperationView = root.findViewById(R.id.ll_default);
		mCustomOperationView = root.findViewById(R.id.ll_custom);

		root.findViewById(R.id.iv_back).setOnClickListener(this);
		mExploreView = root.findViewById(R.id.iv_explore);
		mExploreView.setOnClickListener(this);

		mGoldNumView = (LinearLayout) root.findViewById(R.id.ll_number_container);

		mDefaultOperationView.setOnClickListener(this);
		mCustomOperationView.setOnClickListener(this);


		mFaceRecordParentView = (FrameLayout) root
				.findViewById(R.id.fl_face_record_parent);
		// The face-record view lives inside its parent frame and is limited by mMaxDragSize.
		mFaceRecordView = new FaceRecordView(mContext, mFaceRecordParentView,
				mMaxDragSize);
		mCardAnswerParentView = root.findViewById(R.id.fl_card_answer_parent);


		mDeletePageView = root.findViewById(R.id.iv_emergency_delete);
		mDeletePageView.setOnClickListener(this);

		// 添加页锁
		mLockPageView = root.findViewById(R.id.iv_lock_page);

		// The catalog popup exists only for normal books with more than two courses. The title
		// then reads as the catalog label and, with the arrow, toggles the popup.
		mCardCourses = XMLParse.getInstance().getCardCourses();

		if (mCardCourses.size() > 2 && mContext.isNormalBook()) {
			mCatalogPopupWindow = new CatalogPopupWindow(mContext);
			mCatalogPopupWindow.setOnItemClickListener(this);
			mCatalogPopupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Green arrows are used when isOrientation is true and plain ones
							// otherwise; the click handler picks images the same way.
							if (mContext.isOrientation()) {
								mArrawView
										.setImageResource(R.drawable.arrow_green_down);
							} else {
								mArrawView
										.setImageResource(R.drawable.arrow_down);
							}
						}
					});
			mArrawView.setVisibility(View.VISIBLE);
			mBookNameView.setOnClickListener(this);
			mArrawView.setOnClickListener(this);
			mBookNameView.setText(R.string.mulu);
		}
		mContinueReadView = (ImageView) root.findViewById(R.id.iv_continue_read);
		mContinueRead1View = (ImageView) root.findViewById(R.id.iv_continue_read_1);
		mReadThrough = (ImageView) root.findViewById(R.id.iv_read_through);
		mReadThrough.setOnClickListener(this);
		mLoadProgress = (MaterialProgressBar) root.findViewById(R.id.load_progress);

		// The card subclass uses one continue-read button and every other screen the second one;
		// either shows only when the book has audio.
		boolean hasAudio = XMLParse.getInstance().hasAudio();
		if(this instanceof CardOffLineReadFragment){
			if (hasAudio) {
				mContinueReadView.setOnClickListener(this);
				mContinueReadView.setVisibility(View.VISIBLE);
			}
		}else{
			if(hasAudio){
				mContinueRead1View.setOnClickListener(this);
				mContinueRead1View.setVisibility(View.VISIBLE);
			}
		}

		// DIY books hide scan, read-through and continue reading.
		if(!mContext.isDiyBook()){
			mExploreView.setVisibility(View.VISIBLE);
		}else{
			mReadThrough.setVisibility(View.GONE);
			mExploreView.setVisibility(View.GONE);
			mContinueRead1View.setVisibility(View.GONE);
		}

        mPracticeView =root.findViewById(R.id.btn_practice);
        mPracticeView.setOnClickListener(this);
		MxrLoadPageManager.getInstance().setLoadPageListener(NormalBookOffLineReadFragment.this);
		// initExplore reads the book's read type, so it runs 200 ms later instead of during view
		// creation.
		new Handler().postDelayed(new Runnable() {
			@Override public void run() {
				initExplore();
			}
		}, 200);
	}

	/**
	 * Acts on the book read type: type 3 disables the scan button and shows it pressed, type 4
	 * starts scanning at once as a scan click would, and other types change nothing.
	 */
	public void initExplore() {
		int markerType = mContext.getBook().getBookReadType();
		if (markerType == 3) {
			mExploreView.setEnabled(false);
			mExploreView.setBackgroundResource(R.drawable.btn_explore_press);
			return;
		}
		if(markerType == 4) {
			if(mContext == null){
				return ;
			}
			// Scanning needs the "is_camera_open" setting, which defaults to true; when it is off,
			// the activity shows its camera dialog instead.
			SharedPreferences sp = mContext.getSharedPreferences("ecnu",
					android.content.Context.MODE_MULTI_PROCESS);
			boolean isCameraOpen = sp.getBoolean("is_camera_open", true);
			if (!isCameraOpen) {
				mContext.showCameraDialog();
				return;
			}
			DataStatistics.getInstance(mContext).BookStore_ReadScan_Click();
			stopFaceRecrodVideoIfNeeded(false);

			mContext.resetModelType();
			mContext.responseExploreClick();
			return;
		}
	}

	/**
	 * Sets the delete-page button and returns false only when the current page is in the book's
	 * deleted list. It returns true when no user or book record exists. Users with authority 1
	 * whose press IDs contain the book's press ID, or whose press IDs are "all", may delete pages;
	 * everyone else has the button hidden.
	 */
	public boolean showSuperAccountDelete() {
		User user = MXRDBManager.getInstance(mContext).getUserIfExist();
		Book mBook = null;

		if (mContext != null) {
			mBook = MXRDBManager.getInstance(mContext).getBook(
					mContext.getGUID());
		}
		if (user == null || mBook == null) {
			return true;
		}
		String book_PressID = user.getUserPressIds();
		String pressID = mBook.getPressID();
		String markerID = mContext.getMarkerIDByIndex(mCurrentImageIndex);

		// Copies the deleted page list from the stored book into the activity on every call;
		// deletePage appends IDs to it, separated by commas.
		mContext.mDeleteMarkerIds = mBook.getDeletedPageNos();

		if ((user.getUserAuthority() == 1 && mContext.isContainPressID(
				book_PressID, pressID))
				|| "all".equals(book_PressID)) {
			// For an allowed user the button follows updateDeletePageButton unless this page is
			// already deleted, in which case it hides and the method returns false.
			if (!TextUtils.isEmpty(mContext.mDeleteMarkerIds)) {
                if (!mContext.isContainPressID(mContext.mDeleteMarkerIds,
                        markerID)) {
                    updateDeletePageButton(mContext.getEvents(), markerID);
                    return true;
                } else {
                    if (mDeletePageView != null) {
                        mDeletePageView.setVisibility(View.GONE);
                    }
                    return false;
                }
            } else {
                updateDeletePageButton(mContext.getEvents(), markerID);
                return true;
			}
		} else {
			if (mDeletePageView != null) {
				mDeletePageView.setVisibility(View.GONE);
			}
			// For other users only the result is worked out: false when the current marker ID is
			// in the deleted list.
			if (!TextUtils.isEmpty(mContext.mDeleteMarkerIds)) {
                if (!mContext.isContainPressID(mContext.mDeleteMarkerIds,
                        markerID)) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		}
	}

	/**
	 * Looks up the event stored under "DE_EVENT_TRACKED+" plus the marker ID. The button hides
	 * only when such an event exists and has no actions; with no event it shows.
	 */
	private void updateDeletePageButton(HashMap<String, BaseEvent> events, String markerId) {
		String key = "DE_EVENT_TRACKED+" + markerId;
		BaseEvent event = events.get(key);
		if (event != null
				&& event.getInstanceGroup().getActions().size() == 0) {
			mDeletePageView.setVisibility(View.GONE);
		}else{
			mDeletePageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The scan and second continue-read buttons stop taking clicks and dim to 0.3 together, and
	 * come back to full opacity together.
	 */
	public void setExploreViewEnabled(boolean isEnabled) {
		mExploreView.setClickable(isEnabled);
		mContinueRead1View.setClickable(isEnabled);
		if (isEnabled) {
			mExploreView.setAlpha(1.0f);
			mContinueRead1View.setAlpha(1.0f);
		} else {
			mExploreView.setAlpha(0.3f);
			mContinueRead1View.setAlpha(0.3f);
		}
	}

	/**
	 * Enabled means clickable at full opacity; disabled means not clickable at 0.3, the value
	 * addCustomButton looks for.
	 */
	protected void setCustomOperationViewEnable(boolean enable) {
		if (enable) {
			mCustomOperationView.setEnabled(true);
			mCustomOperationView.setAlpha(1.0f);
		} else {
			mCustomOperationView.setEnabled(false);
			mCustomOperationView.setAlpha(0.3f);
		}
	}

	/**
	 * 切换到当前添加页
	 */
	private boolean setAddPageNav() {
		// Card page indexes of original pages are plain numbers, and those of added pages have the
		// form "page-num" built in addPage. When the number changes, reading of the book is
		// reported as stopped and the new number is kept.
		String pageIndex = mPhotos.get(mCurrentImageIndex).getCardPageIndex();
		if (!pageIndex.contains("-")) {
			if (mCurrentCardIndex != Integer.parseInt(pageIndex)
					&& mContext != null) {
				String guid = mContext.getGUID();
				MXRDataCollect.getInstance().readBookStop(guid);
				mCurrentCardIndex = Integer.parseInt(pageIndex);
			}
		}

		// Without a custom marker nothing is loaded and the result is true. At the left margin
		// (add index 0) the original page is shown through setPageNav and its result is returned.
		if (mCurrentCustomMarker != null) {
			boolean isScrollLeftMargin = mCurrentCustomMarker
					.isScrollLeftMargin();
			// 已到添加页最左边，显示原书页
			if (isScrollLeftMargin) {
				return setPageNav();
			} else {
				setCardCourseOnScrollAddPage();

				PageMarker pageMarker = mCurrentCustomMarker
						.getPageMarkerByIndex();
				// No page marker at the current add index means nothing to show; callers then drop
				// the page animation.
				if (pageMarker == null) {
					return false;
				}
				clearOrderView();
				resetDeleteAddedPage(true);

				setCustomOperationViewVisible();

				// Moves the highlight: the old photo label and thumbnail lose their colours, then
				// the thumbnail from getPhotoView gets the selected colours.
				ViewGroup thumbnailView = getPhotoView();
				if (thumbnailView == null) {
					return false;
				}

				if (mCurrentPhotoView != null) {
					mCurrentPhotoView
							.setBackgroundResource(R.color.book_percent_bg);
				}
				if (mCurrentThumbnailView != null) {
					mCurrentThumbnailView
							.setBackgroundResource(R.color.transparent);
				}
				if (thumbnailView != null && thumbnailView.getChildCount() > 0) {
					mCurrentPhotoView = (TextView) thumbnailView
							.findViewById(R.id.tv_photo_selected);
					mCurrentPhotoView.setBackgroundResource(R.color.blue);
					mCurrentThumbnailView = thumbnailView;
					mCurrentThumbnailView
							.setBackgroundResource(R.color.diy_select_color);
				}
				resetLookView();
				// 加载添加页
				if (mContext != null) {
					// Shows the added page image from its URL for this book.
					setImageSwitch(
							pageMarker.getURL(mContext.getGUID()), false);
				}
				setCurrentPageButtonVisible();// 设置添加页时的一些按钮的显示
				if (this instanceof CardOffLineReadFragment) {
					((CardOffLineReadFragment) this)
							.setMarkerChangeViewInAddedPage();
				}

			}
		}

		return true;
	}

	/**
	 * Picks the first course whose page list holds the custom marker's page index, and shows the
	 * practice button only when that course has tests. Outside any course mCardCourse becomes null
	 * and the button hides.
	 */
	private void setCardCourseOnScrollAddPage() {
		if (mCurrentCustomMarker != null) {
			int index = mCurrentCustomMarker.getPageIndex();
			mCardCourse = null;
			for (int i = 0; i < mCardCourses.size(); i++) {
				CardCourse cardCourse = mCardCourses.get(i);
				List<Integer> indexs = cardCourse.getPageIndexs();
				if (indexs.contains(index)) {
					mCardCourse = cardCourse;
					break;
				}
			}
			if (mCardCourse != null && mCardCourse.getTestPaperCount() > 0) {
				mPracticeView.setVisibility(View.VISIBLE);
			} else {
				mPracticeView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Moves back one step. Inside added pages that are not at the left margin, the add index
	 * simply goes down by one. At the left margin, or on a page without added pages, it moves to
	 * the previous image, which may land on that image's last added page.
	 */
	@Override
	public void toLeftScroll() {

		if (mCurrentCustomMarker != null) {
			boolean isScrollLeftMargin = mCurrentCustomMarker
					.isScrollLeftMargin();
			// 已到添加页最左边，切换到前一页
			if (isScrollLeftMargin) {
				if (!setCurrentLeftCustomMarker()) {
					return;
				}
				setCardCourseOnScrollAddPage();
			} else {

				mCurrentCustomMarker.decCurrentAddPageIndex();
			}

		} else {
			if (!setCurrentLeftCustomMarker()) {
				return;
			}
			setCardCourseOnScrollAddPage();
		}

		// The step from setCurrentLeftCustomMarker decides the path: with no added pages the base
		// class moves to the previous original page, otherwise the added page animation runs.
		if (mCurrentCustomMarker == null) {
			super.toLeftScroll();
		} else {
			toAddPageLeftScroll();
		}
	}

	/**
	 * Returns false only on the first image. Otherwise it loads the previous image's custom
	 * marker; when one exists, it steps the index back and selects its last added page. Example:
	 * from image 3, with image 2 holding two added pages, the index becomes 2 and add index 2.
	 * With no marker the index stays for the base class to move.
	 */
	private boolean setCurrentLeftCustomMarker() {
		if (mCurrentImageIndex == 0) {
			return false;
		} else {
			setCurrentCustomMarker(mCurrentImageIndex - 1);
			if (mCurrentCustomMarker != null) {
				mCurrentImageIndex--;
				mCurrentCustomMarker
						.setCurrentAddPageIndex(mCurrentCustomMarker
								.getCurTotalNum());
			}
		}

		return true;
	}

	/**
	 * Slides the content to the right. The flip sound plays, the moving flag is set and buttons
	 * are removed at animation start; at the end the matching buttons are rebuilt and the strip is
	 * scrolled to the new position.
	 */
	private void toAddPageLeftScroll() {
		mContext.resetState();
		Animation in = AnimationUtils.loadAnimation(mContext,
				R.anim.push_right_in);
		Animation out = AnimationUtils.loadAnimation(mContext,
				R.anim.push_right_out);
		mContentView.setInAnimation(in);
		mContentView.setOutAnimation(out);
		in.setAnimationListener(new Animation.AnimationListener() {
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
				if (mCurrentCustomMarker != null && !mCurrentCustomMarker.isScrollLeftMargin()) {
					resetAddPageButtonViews();
				} else {
					resetButtonViews();
				}
				mPhotosHSV.scrollTo(mPhotosHSVPerWidth * getRealImageIndex(), 0);

				mIsContentMoving = false;
			}

		});

		// A false result means no page was loaded, so the animations are dropped to avoid sliding
		// the same content.
		boolean nextButtonVisible = setAddPageNav();
		if (!nextButtonVisible) {
			mContentView.setInAnimation(null);
			mContentView.setOutAnimation(null);
			mContentView.clearAnimation();
		}
	}

	/**
	 * Moves forward one step, the mirror of toLeftScroll. Added pages are walked first, then the
	 * next image is entered. At the end of the book, scrollToLastPage may offer the last course's
	 * test, and the card subclass shows a toast.
	 */
	@Override
	public void toRightScroll() {

		if (mCurrentCustomMarker != null) {
			boolean isScrollRightMargin = mCurrentCustomMarker
					.isScrollRightMargin();
			// 已到添加页最右边，切换到下一页
			if (isScrollRightMargin) {
				if (!setCurrentRightCustomMarker()) {
					scrollToLastPage();
					if(this instanceof CardOffLineReadFragment){
						MethodUtil.getInstance()
								.showCustomToast(mContext,mContext.getString(R.string.is_scroll_right)
										,100);
					}
					return;
				}
			} else {
				mCurrentCustomMarker.incCurrentAddPageIndex();
			}

		} else {
			if (!setCurrentRightCustomMarker()) {
				scrollToLastPage();

				if(this instanceof CardOffLineReadFragment){
					MethodUtil.getInstance()
							.showCustomToast(mContext, mContext.getString(R.string.is_scroll_right)
									,100);
				}

				return;
			}
		}

		if (mCurrentCustomMarker == null) {
			super.toRightScroll();
		} else {
			toAddPageRightScroll();
		}
	}

	/**
	 * On the last image it stops continue reading and returns false. Otherwise the next image's
	 * custom marker is loaded, with add index 0 (its original page), and the index moves forward
	 * only when that marker exists.
	 */
	private boolean setCurrentRightCustomMarker() {
		if (mCurrentImageIndex == mPhotos.size() - 1) {
			mContext.stopContinueReadIfNeeded();
			return false;
		}

		setCurrentCustomMarker(mCurrentImageIndex + 1);
		if (mCurrentCustomMarker != null) {
			mCurrentImageIndex++;
		}

		return true;
	}

	/**
	 * Slides the content to the left. Unlike the left scroll, buttons and strip position are reset
	 * right away in playNextAudio instead of at animation end.
	 */
	private void toAddPageRightScroll() {
		mContext.resetState();
		Animation in = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
		Animation out = AnimationUtils
				.loadAnimation(mContext, R.anim.push_left_out);
		mContentView.setInAnimation(in);
		mContentView.setOutAnimation(out);
		in.setAnimationListener(new Animation.AnimationListener() {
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
				mIsContentMoving = false;
			}
		});

		boolean nextButtonVisible = setAddPageNav();
		if (!nextButtonVisible) {
			mContentView.setInAnimation(null);
			mContentView.setOutAnimation(null);
			mContentView.clearAnimation();
		}
		playNextAudio();
	}

	/**
	 * Rebuilds the buttons for the page now shown and scrolls the strip. While continue reading is
	 * on, after 150 ms it clears the moving flag and asks the activity to play the next page;
	 * otherwise the flag clears at once.
	 */
	private void playNextAudio() {

		if (mCurrentCustomMarker != null && !mCurrentCustomMarker.isScrollLeftMargin()) {
			resetAddPageButtonViews();
		} else {
			resetButtonViews();
		}
		mPhotosHSV.scrollTo(mPhotosHSVPerWidth * getRealImageIndex(), 0);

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
	}

	private void resetAddPageButtonViews() {
		removeButtonViews();
		addCustomViews();
	}

	/**
	 * Position in the thumbnail strip: added pages before the current original page, plus the
	 * current add index, plus the image index. Example: 3 added pages before, add index 1, image
	 * index 4 gives 8.
	 */
	@Override
	protected int getRealImageIndex() {
		int realIndex = (mCurrentCustomMarker != null) ? mCurrentCustomMarker
				.getCurrentAddPageIndex() : 0;
		return getFrontAddTotalIndex() + realIndex + mCurrentImageIndex;
	}

	/**
	 * True for every view except the continue-read buttons, the two content toggles and the
	 * catalog title and arrow; clicking those does not stop continue reading.
	 */
	private boolean isStopViewID(int id) {
		return id != R.id.iv_continue_read && id != R.id.iv_continue_read_1
				&& id != R.id.ll_default && id != R.id.ll_custom
				&& id != R.id.title_arrow && id != R.id.tv_book_name;
	}

	/**
	 * Turns the face-record view by the same angle as the rest of the screen.
	 */
	protected void rotateView() {
		super.rotateView();
		if (mFaceRecordView != null) {
			mFaceRecordView.rotateView(mAngle);
		}
	}

	/**
	 * Drops null views and clicks within 800 ms of the last accepted one. It stops continue
	 * reading for unrelated buttons and lets the base class handle the click first. The practice
	 * button checks the page lock, then login, before opening the test.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		long clickTime = System.currentTimeMillis();
		if (clickTime - mCurrentClickTime < 800) {
			return;
		}
		mCurrentClickTime = clickTime;

		if (isStopViewID(v.getId()) && isContinueReading()) {
			resetContinueRead();
		}

		super.onClick(v);
		int id = v.getId();
		if (id == R.id.iv_back) {
			// The card subclass closes its fragments; other screens stop any face video and go
			// back.
			if(this instanceof CardOffLineReadFragment){
				mContext.hideFragments(null);
			}else{
				stopFaceRecrodVideoIfNeeded(false);
				mContext.responseBackClick();
			}
		} else if (id == R.id.iv_explore) {
			if (mContext != null) {
				SharedPreferences sp = mContext.getSharedPreferences("ecnu",
						android.content.Context.MODE_MULTI_PROCESS);
				boolean isCameraOpen = sp.getBoolean("is_camera_open", true);
				if (!isCameraOpen) {
					mContext.showCameraDialog();
					return;
				}

				DataStatistics.getInstance(mContext).BookStore_ReadScan_Click();
				stopFaceRecrodVideoIfNeeded(false);
				mContext.resetModelType();
				mContext.responseExploreClick();
			}
		} else if (id == R.id.ll_default) {
			clickDefaultView();
		} else if (id == R.id.ll_custom) {
			clickCustomView();
		} else if (id == R.id.iv_look) {
			this.stopFaceRecrodVideoIfNeeded(false);
			mContext.dismissCurrentDialog();
			mContext.resetModelType();
			mContext.responseExploreClick();
		} else if (id == R.id.iv_continue_read_1 || id == R.id.iv_continue_read) {
			// A continue-read press is ignored while audio is playing; otherwise it toggles
			// continue reading.
			if(mContext.isPlayingAudio()){
				return;
			}
			DataStatistics.getInstance(mContext).pressContinueRead();
			if (mIsContinueReading) {
				setContinueReadState(false);
			} else {
				setContinueReadState(true);
			}
		} else if (id == R.id.btn_practice) {
            // Mirrors the gate in setPageNav: with the book not unlocked, the lock index reached
            // and not both VIP flags at 1, the purchase flow opens instead of the test.
            if (!mContext.getIsLocked() && mLockMarkerIndex >= 0
                    && mLockMarkerIndex <= mCurrentImageIndex
                    && (vipFlag != 1 || UserCacheManage.get().getVipFlag() != 1)) {
                showPayCoinView();
            }else{
                MXRDBManager.getInstance(mContext).getLoginUserID();

                if (MethodUtil.getInstance().isUserLogin(mContext)) {
                    if (mCardCourse!=null) {
                        goTestTipActivity(mCardCourse);
                    }
                } else {
                    // Remembers the course so the LOGIN result in onActivityResult can open its
                    // test.
                    mTempCardCourse = mCardCourse;
                    showLoginDialog();
                }
            }
		} else if (id == R.id.iv_emergency_delete) {
			showPageDeleteDialog();
		} else if (id == R.id.arrow_delete_hide) {
			// The arrow image always points the way the next tap will move the panel.
			if (mHideDeleteLayout.getVisibility()==View.VISIBLE) {
				mHideDeleteArrow.setImageResource(R.drawable.hide_arrow_left);
				mHideDeleteLayout.setVisibility(View.GONE);
			}else {
				mHideDeleteArrow.setImageResource(R.drawable.hide_arrow_right);
				mHideDeleteLayout.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.tv_book_name || id == R.id.title_arrow) {
			if (mCatalogPopupWindow != null) {
				if (mCatalogPopupWindow.isShowing()) {
					mCatalogPopupWindow.dismiss();
					if (mContext.isOrientation()) {
						mArrawView.setImageResource(R.drawable.arrow_green_down);
					} else {
						mArrawView.setImageResource(R.drawable.arrow_down);
					}
				} else {
					mCatalogPopupWindow.notifyDataSetChanged();

					// Drops the catalog below the title by two thirds of the nav bar height; the
					// float dimension is cast to int first, so a 50 px bar gives 100 / 3 = 33 px.
					mCatalogPopupWindow.showAtLocation(mBookNameView,
							Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
							(int) getResources().getDimension(
									R.dimen.nav_bar_bg_height)
									* 2
									/ 3);
					if (mContext.isOrientation()) {
						mArrawView.setImageResource(R.drawable.arrow_green_up);
					} else {
						mArrawView.setImageResource(R.drawable.arrow_up);
					}
				}
			}
		}
	}

	/**
	 * Asks before deleting the current page. The delete runs only when the context is a
	 * BaseARActivity, using the marker ID of the current image.
	 */
	public void showPageDeleteDialog() {
		new MaterialDialog.Builder(mContext)
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.content(R.string.delete_add_page)
				.contentColor(
						mContext.getResources().getColor(
								R.color.text_normal_color))
				.positiveText(
						mContext.getResources().getString(R.string.delete))
				.positiveColor(
						mContext.getResources().getColorStateList(
								R.color.dialog_button_color_selector))
				.onPositive(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(MaterialDialog dialog,
							DialogAction which) {
						if (mContext instanceof BaseARActivity) {
							String markerID = mContext
									.getMarkerIDByIndex(mCurrentImageIndex);
							deletePage(markerID);
						}

					}
				})
				.negativeText(
						mContext.getResources().getString(
								R.string.cancel_message))
				.negativeColor(
						mContext.getResources().getColor(
								R.color.text_assistant_color))
				.onNegative(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(MaterialDialog dialog,
							DialogAction which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Offers login before a test; the login screen slides up and its result returns under the
	 * LOGIN code.
	 */
	private void showLoginDialog() {
		MaterialDialogUtil.getDialogCtrlView(mContext).getBuilder()
				.cancelable(true)
				.content(getResources().getString(R.string.go_login_before_dotest))
				.positiveText(getResources().getString(R.string.go_to_login))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
							DialogAction which) {
						Intent intent = new Intent(mContext,
								MobileQuickLoginActivity.class);
						startActivityForResult(intent, LOGIN);
						mContext.overridePendingTransition(
								R.anim.anim_login_up, 0);
					}
				})
				.negativeText(
						getResources().getString(R.string.cancel))
				.show();
	}

	/**
	 * Jumps to the first listed page of the chosen course and scrolls the strip by the image
	 * index, then closes the popup. A course without pages only closes the popup.
	 */
	@Override
	public void onItemClick(CardCourse course) {
		List<Integer> indexs = course.getPageIndexs();
		if (indexs != null && indexs.size() > 0) {
			changePage(getPageIndex(indexs.get(0)));
			mPhotosHSV.scrollTo(mPhotosHSVPerWidth * mCurrentImageIndex, 0);
		}
		mCatalogPopupWindow.dismiss();
	}

	/**
	 * Keeps the continue-read buttons enabled while at least one of default or custom content is
	 * shown. Enabling does nothing when both flags are already on, and disabling acts only once
	 * both are off.
	 */
	private void setContinueReadEnable(boolean enable) {
		if (mContinueReadView == null) {
			return;
		}
		if (enable) {
			if (mDefaultFlag && mCustomFlag) {

			} else {
				mContinueReadView.setBackgroundResource(R.drawable.select_btn_continue_read);
				mContinueReadView.setEnabled(true);

				if(mContinueRead1View !=null){
					mContinueRead1View.setBackgroundResource(R.drawable.select_btn_continue_read);
					mContinueRead1View.setEnabled(true);
				}
			}
		} else {
			if (mDefaultFlag || mCustomFlag) {

			} else {
				mContinueReadView.setBackgroundResource(R.drawable.continue_read_disabled);
				mContinueReadView.setEnabled(false);

				if (mContinueRead1View != null) {
					mContinueRead1View.setBackgroundResource(R.drawable.continue_read_disabled);
					mContinueRead1View.setEnabled(false);

				}

			}
		}
	}

	@Override
	public void resetContinueRead() {
		setContinueReadState(false);
	}

	/**
	 * Does nothing when the layout has no first continue-read button. Starting leaves UGC edit
	 * mode first, marks the buttons as reading and plays from the first button. Stopping goes
	 * through stopContinueRead.
	 */
	public void setContinueReadState(boolean isContinueReading) {
		if (mContinueReadView == null) {
			return;
		}
		mIsContinueReading = isContinueReading;
		if (mIsContinueReading) {
			if (mEditType == MXRConstant.EDIT_TYPE.EDIT) {
				clickOpenCloseUGCButton();
			}
			mContinueReadView.setBackgroundResource(R.drawable.select_btn_continue_reading);
			if(mContinueRead1View !=null){
				mContinueRead1View.setBackgroundResource(R.drawable.select_btn_continue_reading);
			}

			playContinueRead();
		} else {
			stopContinueRead();
		}
	}

	private void playContinueRead() {
		mAudioIndex = 0;
		playContinueReadAudio();
	}

	public boolean isContinueReading() {
		return mIsContinueReading;
	}

	/**
	 * Plays mOrderViews in order during continue reading. Buttons whose content kind is hidden are
	 * skipped by recursing with the next index. After a button starts, mAudioIndex moves past it.
	 * Past the last button, or with no order views, the index resets and toRightScroll moves on.
	 */
	public void playContinueReadAudio() {
		if (mAudioIndex >= 0 && mIsContinueReading) {
			if (mOrderViews != null) {
				if (mOrderViews.size() > mAudioIndex) {
					OrderView orderView = mOrderViews.get(mAudioIndex);
					// With no button at this position nothing plays, but the index still advances.
					if (orderView != null && orderView.mButton3D != null) {
						ARUtil.getInstance()
								.saveButtonClickCount(mContext,
										MXRConstant.READ_TYPE.OFFLINE);

						if (orderView.mButton3D.isCustom()) {
							if (!mCustomFlag) {
								mPlayType = PLAY_TYPE.STOP;
								mAudioIndex++;
								playContinueReadAudio();
								return;
							}
							mPlayType = PLAY_TYPE.UGC;
							mContext.clickCustomButton3D(orderView.mButton3D,
									orderView.mImageView);
						} else {
							if (!mDefaultFlag) {
								mPlayType = PLAY_TYPE.STOP;
								mAudioIndex++;
								playContinueReadAudio();
								return;
							}
							mPlayType = PLAY_TYPE.DEFAULT;
							mContext.clickDefaultButton3D(orderView.mButton3D,
									orderView.mImageView);
						}
					}
					mAudioIndex++;
				} else {
					mPlayType = PLAY_TYPE.STOP;
					mAudioIndex = 0;
					toRightScroll();
				}
			} else {
				mPlayType = PLAY_TYPE.STOP;
				mAudioIndex = 0;
				toRightScroll();
			}
		}
	}

	/**
	 * Adds one to mAudioIndex and resumes the walk there.
	 */
	public void playNextContinueReadAudio() {
		mAudioIndex += 1;
		playContinueReadAudio();
	}

	/**
	 * Starts the new page from its first button.
	 */
	public void playNextPageContinueRead() {
		playContinueRead();
	}

	/**
	 * Shows the face-record frame and plays the video at the given point; without a face-record
	 * view nothing happens.
	 */
	@Override
	public void playFaceRecordVideo(float x, float y, String filePath) {
		if (mFaceRecordView != null) {
			mFaceRecordParentView.setVisibility(View.VISIBLE);
			mFaceRecordView.setPosition(x, y);
			mFaceRecordView.playVideo(filePath);
		}

	}

	@Override
	public void stopFaceRecrodVideoIfNeeded(boolean needRemoveView) {
		if (mFaceRecordView != null) {
			mFaceRecordView.stopVideo(needRemoveView);
		}
	}

	/**
	 * The delete-added-page button and the default toggle swap places: one shows while the other
	 * hides. In the card subclass with LISTEN, LOOK or COGNITION cards, the default toggle is left
	 * as it is.
	 */
	@Override
	protected void resetDeleteAddedPage(boolean enable) {
		boolean isShowOrder = true;
		if (this instanceof CardOffLineReadFragment) {
			switch (((FlashCardsActivity) mContext).getCardType()) {
			case LISTEN:
			case LOOK:
			case COGNITION:
				isShowOrder = false;
				break;
			default:
				break;
			}
		}

		if (mDeleteAddedPage != null) {
			if (enable) {
				mDeleteAddedPage.setVisibility(View.VISIBLE);
				if (isShowOrder && mDefaultOperationView != null) {
					mDefaultOperationView.setVisibility(View.GONE);
				}
			} else {
				mDeleteAddedPage.setVisibility(View.GONE);
				if (isShowOrder && mDefaultOperationView != null) {
					mDefaultOperationView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Clears the play kind, resets both button images, pauses the activity's audio and sends the
	 * walk back to the first button.
	 */
	private void stopContinueRead() {
		if (mContinueReadView == null) {
			return;
		}
		mPlayType = PLAY_TYPE.STOP;
		mContinueReadView.setBackgroundResource(R.drawable.select_btn_continue_read);
		if(mContinueRead1View != null){
			mContinueRead1View.setBackgroundResource(R.drawable.select_btn_continue_read);
		}
		mContext.pauseAudio();
		mAudioIndex = 0;
	}

	/**
	 * Draws the number as one digit image per character; for example, 305 gives images for 3, 0
	 * and 5. A negative number has a minus sign, fails the digits check and leaves the old images
	 * in place.
	 */
	@Override
	public void setStarState(int num) {

		String gold = String.valueOf(num);
		if (TextUtils.isDigitsOnly(gold)) {
			mGoldNumView.removeAllViews();
			for (int i = 0; i < gold.length(); i++) {
				char digitChar = gold.charAt(i);
				int digit = Integer.parseInt("" + digitChar);
				ImageView imageView = showNumber(digit);
				mGoldNumView.addView(imageView);
			}
		}
	}

	/**
	 * Toggles default content. Hiding stops continue reading only when it is playing default
	 * buttons, and uses INVISIBLE so the layout keeps its space. The label then offers the
	 * opposite action.
	 */
	private void clickDefaultView() {
		if (mDefaultFlag) {
			if (isContinueReading() && mPlayType == PLAY_TYPE.DEFAULT) {
				resetContinueRead();
			}
			mDefaultFlag = false;
			mDefaultParentView.setVisibility(View.INVISIBLE);
			mDefaultView.setBackgroundResource(R.drawable.select_btn_default1);
			mDefaultTextView.setText(getString(R.string.display_message));
			setContinueReadEnable(false);
		} else {
			mDefaultFlag = true;
			mDefaultParentView.setVisibility(View.VISIBLE);
			mDefaultView.setBackgroundResource(R.drawable.select_btn_default2);
			mDefaultTextView.setText(getString(R.string.hide_message));
			setContinueReadEnable(true);
		}
	}

	/**
	 * Same toggle for custom content; hiding also calls responseClick(true) on the activity.
	 */
	protected void clickCustomView() {

		if (mCustomFlag) {
			if (isContinueReading() && mPlayType == PLAY_TYPE.UGC) {
				resetContinueRead();
			}
			mCustomFlag = false;
			mCustomParentView.setVisibility(View.INVISIBLE);
			mCustomView.setBackgroundResource(R.drawable.select_btn_custom1);
			mCustomTextView.setText(getString(R.string.display_message));

			mContext.responseClick(true);
			setContinueReadEnable(false);
		} else {
			mCustomFlag = true;
			mCustomParentView.setVisibility(View.VISIBLE);
			mCustomView.setBackgroundResource(R.drawable.select_btn_custom2);
			mCustomTextView.setText(getString(R.string.hide_message));
			setContinueReadEnable(true);
		}
	}

	/**
	 * Same enable and dim rule as setCustomOperationViewEnable.
	 */
	@Override
	public void setCustomOperationViewVisible(boolean isCustomMode) {
		if (isCustomMode) {
			mCustomOperationView.setEnabled(true);
			mCustomOperationView.setAlpha(1.0f);
		} else {
			mCustomOperationView.setEnabled(false);
			mCustomOperationView.setAlpha(0.3f);
		}
	}

	/**
	 * Both overlays take the same layout so the face video and card answers line up.
	 */
	@Override
	public void setFaceRecordParentView(FrameLayout.LayoutParams params) {
		if (mFaceRecordParentView != null) {
			mFaceRecordParentView.setLayoutParams(params);
		}
		if (mCardAnswerParentView != null) {
			mCardAnswerParentView.setLayoutParams(params);

		}
	}

	/**
	 * 往添加页列表中添加页
	 * 
	 * @param url
	 */
	public void addPage(String url) {

		// Adds an added page after the current original page. The custom marker is created on its
		// first added page and inserted by order, and the page number is the total added so far
		// plus one (two existing pages give 3). The marker is then moved onto the new page so it
		// shows at once.
		if (TextUtils.isEmpty(url)) {
			return;
		}

		int index = getMarkerPageIndexByMarkerIndex();

		if (mCurrentCustomMarker == null) {
			mCurrentCustomMarker = new CustomMarker();
			mCurrentCustomMarker.setPageIndex(index);
			if (mCustomMarkers == null) {
				mCustomMarkers = new CustomMarkers();
			}
			mCurrentCustomMarker.setUGCJsonFolder(mUgcManager.getCustomPath());
			mCustomMarkers.addCustomMarkerByOrder(mCurrentCustomMarker);
		}
		// The JSON config file is created before the page marker is written into it.
		JSONBuild.getInstance().createCustomMarkerJSONFile(mConfigJson);

		PageMarker marker = new PageMarker();
		marker.setURL(url);
		marker.setNum(mCurrentCustomMarker.getTotalAddedNum() + 1);

		mCurrentCustomMarker.addPageMarker(marker, true);
		JSONBuild.getInstance().addPageMarker(mConfigJson,
				mCurrentCustomMarker);
		mCurrentCustomMarker.setCurrentAddPageIndex(mCurrentCustomMarker
				.getCurTotalNum());

		// The thumbnail is tagged "page-num" (page 7, num 3 gives "7-3"), the same form
		// responseDeleteAddPage builds to find it.
		Bitmap bitmap = ARUtil.getInstance().createMarkerImage(url);
		if (bitmap != null) {
			int pageIndex = mCurrentCustomMarker.getPageIndex();
			CustomBitmap bm = new CustomBitmap(mCurrentImageIndex, pageIndex
					+ "" + "-" + marker.getNum(), bitmap);
			if (this instanceof CardOffLineReadFragment) {
				// In the card subclass, pages at or after mDeltaMarkerIndex get a card index
				// shifted down: with delta 3, page 5 and num 2, it reads "3-2".
				if (pageIndex >= (mDeltaMarkerIndex)) {
					String cardIndex = "";
					cardIndex = (pageIndex - (mDeltaMarkerIndex - 1)) + "-"
							+ marker.getNum();
					bm.setCardPageIndex(cardIndex);
				}
			}
			View view = createImageView(bm);
			if (view != null) {
				// The thumbnail goes in at the strip position of the new page. Near the end of the
				// strip (within two children), the scroll to the far right is posted so it runs
				// after layout.
				int position = getRealImageIndex();
				mPhotosLL.addView(view, position);

				if (mContext.isDiyBook()) {
					setPageIndex();
				}

				if (position + 2 >= mPhotosLL.getChildCount()) {
					mPhotosLL.post(new Runnable() {
						@Override
						public void run() {
							mPhotosHSV.fullScroll(View.FOCUS_RIGHT);
						}
					});
				} else {
					mPhotosHSV.scrollTo(mPhotosHSVPerWidth * position, 0);
				}

			}

		}
		// Shows the new page without animation and rebuilds the added page buttons when it loaded.
		clearAnimation();
		boolean ret = setAddPageNav();
		if (ret) {
			resetAddPageButtonViews();
		}
	}

	/**
	 * Refreshes mCurrentMarker and hides the bar when num is 0 or less. With a network result from
	 * checkNetwork, a page whose folder is missing or not marked downloaded starts downloading and
	 * shows the bar. Three seconds later it checks again and hides the bar and rebuilds buttons if
	 * the page is now there.
	 */
	@Override
	protected void setLoadViewState(final int num) {
		mCurrentMarker = mContext.getMarkerByIndex(mCurrentImageIndex);
		if (num <= 0) {
			stopLoad();
			return;
		}

		if (ConnectServerFacade.getInstance().checkNetwork(mContext) != null) {
			if (mCurrentMarker != null && mContext != null) {
				String bookGUID = mContext.getGUID();
				ArrayList<Marker> markers = mContext.getMarkers();

				String markerPath = mContext.getBookPath() + File.separator
						+ mCurrentMarker.getFolderName();
				MXRFileListManager fileListManager = new MXRFileListManager();
				if (!FileOperator.isFileExist(markerPath)
						|| !fileListManager.pageIsDownloaded(
								mContext.getGUID(),
								mCurrentMarker.getFolderName())) {
					MxrLoadPageManager.getInstance().startLoadPage(bookGUID,
							mCurrentMarker.getFolderName(), markers);
					startLoad();

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mCurrentMarker != null && mContext != null) {
								String _markerPath = mContext.getBookPath()
										+ File.separator
										+ mCurrentMarker.getFolderName();
								MXRFileListManager _fileListManager = new MXRFileListManager();
								if (FileOperator.isFileExist(_markerPath)
										&& _fileListManager.pageIsDownloaded(
												mContext.getGUID(),
												mCurrentMarker.getFolderName())) {
									stopLoad();
									resetButtonViews();
								}
							}
						}
					}, 3000);

				} else {
					stopLoad();
				}
			}
		}
	}

	/**
	 * Keeps the catalog's selection on the course of the page being shown.
	 */
	@Override
	protected void setReadThroughViewIsEnabled(Marker marker) {
		super.setReadThroughViewIsEnabled(marker);
		if (mCatalogPopupWindow != null && marker != null) {
			Page page = marker.getPage();
			if (page != null) {
				mCatalogPopupWindow.setSelectedPos(page.getCourseID());
			}
		}
	}

	/**
	 * Gives "page-num" while an added page is shown (add index 1 or more) and defers to the base
	 * class otherwise.
	 */
	@Override
	protected String getAddedPageIndex() {
		if (mCurrentCustomMarker != null
				&& mCurrentCustomMarker.getCurrentAddPageIndex() >= 1) {
			PageMarker pageMarker = mCurrentCustomMarker.getPageMarkerByIndex();
			if (pageMarker != null) {
				return mCurrentCustomMarker.getPageIndex() + "-"
						+ pageMarker.getNum();
			}
		}
		return super.getAddedPageIndex();
	}

	/**
	 * Handles a tap on a thumbnail. A different original page is found by its page index (image 0
	 * if none matches), and its custom marker is loaded with the tapped added page selected. On
	 * the same page the view changes only when the add index differs, and index 0 returns to the
	 * original page. Both paths stop continue reading and skip animation.
	 */
	@Override
	protected void clickAddPageImage(Pair pair) {

		if (pair != null) {
			if (mCurrentCustomMarker == null
					|| (mCurrentCustomMarker.getPageIndex() != pair.mPageIndex)) {
				int index = 0;
				mCurrentImageIndex = 0;
				for (final CustomBitmap customBitmap : mPhotos) {
					if (customBitmap.getPageIndex().equals(
							String.valueOf(pair.mPageIndex))) {
						mCurrentImageIndex = index;
						break;
					}
					index++;
				}
				setCurrentCustomMarker(mCurrentImageIndex);
				if (mCurrentCustomMarker != null) {
					int addIndex = mCurrentCustomMarker
							.getRealTotalAddedNum(pair.mAddedPageIndex);
					mCurrentCustomMarker.setCurrentAddPageIndex(addIndex);

					// 添加页
					mContext.resetState();
					mContext.stopContinueReadIfNeeded();
					mContentView.setInAnimation(null);
					mContentView.setOutAnimation(null);

					boolean ret = setAddPageNav();
					if (ret) {
						resetAddPageButtonViews();
					}
				} else {
					return;
				}
			} else {
				CustomMarker cm = mCurrentCustomMarker;
				int currentAddPageIndex = cm.getCurrentAddPageIndex();
				int addIndex = cm.getRealTotalAddedNum(pair.mAddedPageIndex);
				if (currentAddPageIndex != addIndex) {
					cm.setCurrentAddPageIndex(addIndex);

					// 添加页
					mContext.resetState();
					mContext.stopContinueReadIfNeeded();
					mContentView.setInAnimation(null);
					mContentView.setOutAnimation(null);
					if (addIndex == 0) {
						boolean ret = setPageNav();
						if (ret) {
							resetButtonViews();
						}
					} else {
						boolean ret = setAddPageNav();
						if (ret) {
							resetAddPageButtonViews();
						}
					}
				}
			}
		}
	}

	/**
	 * Empty here; setAddPageNav calls it so a subclass can refresh its own view.
	 */
	public void resetLookView() {

	}

	/**
	 * Removes the first thumbnail whose tag text equals the given "page-num" index; an empty index
	 * or missing strip does nothing.
	 */
	private void removePhotoByPageIndex(String pageIndex) {
		if (TextUtils.isEmpty(pageIndex) || mPhotosLL == null) {
			return;
		}
		for (int i = 0; i < mPhotosLL.getChildCount(); i++) {
			View childView = mPhotosLL.getChildAt(i);
			String tag = childView.getTag().toString();
			if (pageIndex.equals(tag)) {
				mPhotosLL.removeViewAt(i);
				break;
			}
		}
	}

	/**
	 * Deletes the added page on screen: its thumbnail goes, DIY books renumber, and the marker
	 * drops the page. Landing on the original page shows it; if no added pages remain, the marker
	 * leaves the JSON and the list. Otherwise the JSON is rewritten and the page now at the same
	 * add index is shown.
	 */
	@Override
	public void responseDeleteAddPage() {
		if (mCurrentCustomMarker != null) {
			PageMarker pageMarker = mCurrentCustomMarker.getPageMarkerByIndex();
			if (pageMarker == null) {
				return;
			}

			String pageIndex = mCurrentCustomMarker.getPageIndex() + "" + "-"
					+ pageMarker.getNum();
			removePhotoByPageIndex(pageIndex);
			if (mContext.isDiyBook()) {
				setPageIndex();
			}
			mCurrentCustomMarker.removePageMarkerByIndex();
			// 添加页
			mContext.resetState();
			mContext.stopContinueReadIfNeeded();
			mContentView.setInAnimation(null);
			mContentView.setOutAnimation(null);

			if (mCurrentCustomMarker.isScrollLeftMargin()) {
				boolean ret = setPageNav();
				if (ret) {
					resetButtonViews();
				}
				if (mCurrentCustomMarker.isEmpty()) {
					JSONBuild.getInstance().removeCustomMarker(mConfigJson,
							mCurrentCustomMarker.getPageIndex());
					mCustomMarkers.remove(mCurrentCustomMarker);
					mCurrentCustomMarker = null;
				} else {
					JSONBuild.getInstance().addPageMarker(mConfigJson,
							mCurrentCustomMarker);
				}
			} else {
				JSONBuild.getInstance().addPageMarker(mConfigJson,
						mCurrentCustomMarker);
				boolean ret = setAddPageNav();
				if (ret) {
					resetAddPageButtonViews();
				}
			}
		}
	}

	/**
	 * Always false here; public so a subclass can decide otherwise.
	 */
	public boolean isNeedShowLookView(int index) {
		return false;
	}

	/**
	 * Opens the purchase flow unless the unlock dialog is already showing, stopping continue
	 * reading first. Price and unlock type come from the database and fall back to the downloaded
	 * book info; a price of 0 means nothing to buy and the method returns.
	 */
	private void showPayCoinView() {

        if (getFragmentManager().findFragmentByTag("BookUnlockDialog") != null) {
            return;
        }
        resetContinueRead();

        String guid = mContext.getBookGuid();
        Book unlockTypeAndPrice = MXRDBManager.getInstance(mContext).getUnlockTypeAndPrice(guid);

        double bookPrice = 0;
        int unlockType = 0;
        if (unlockTypeAndPrice != null) {
            bookPrice = unlockTypeAndPrice.getBookPrice();
            unlockType = unlockTypeAndPrice.getUnlockType();
        } else {
            MXRFileListManager manager = new MXRFileListManager();
            ResBookInfo info = manager.getBookInfo(mContext, guid, false);
            if (info != null) {
                bookPrice = info.getBookPrice();
                unlockType = info.getUnlockType();
            }
        }
        if (bookPrice == 0) {
            return;
        }

        if (mLockPageView != null && !mContext.getIsLocked()) {
            mLockPageView.setVisibility(View.VISIBLE);
        }

        Book book = mContext.getBook();
        book.setUnlockType(unlockType);
        book.setBookPrice(bookPrice);
        UnlockBook unlockBook = new UnlockBook(mContext, book);
        unlockBook.setExternalUnlock(false);
        unlockBook.unlockBook(0);
        // Success counts only for this book's GUID; failure and cancel both clear the lock
        // overlay, and failure may leave the book.
        unlockBook.setIUnlocked(new BookUnlockManager.IUnlocked() {
            @Override
            public boolean unlockSuccess(BookInfo bookInfo) {
                if (TextUtils.equals(bookInfo.getGUID(), mContext.getBookGuid())) {
                    responsePurchaseCompleted(bookInfo.getGUID());
                }
				return true;
            }

            @Override
            public void unlockFail(BookInfo bookInfo) {
                responsePurchaseFailed();
            }

            @Override
            public void unlockCancel(BookInfo bookInfo) {
                if (mLockPageView != null) {
                    mLockPageView.setVisibility(View.GONE);
                }
            }
        });

    }

	/**
	 * A lock on the first page leaves nothing readable, so the screen closes (fragments hidden for
	 * cards, back otherwise); any later lock only hides the overlay.
	 */
	private void responsePurchaseFailed() {
		if (mLockMarkerIndex == 0) {
			if(this instanceof CardOffLineReadFragment){
				mContext.hideFragments(null);
			}else{
				mContext.responseBackClick();
			}
		} else {
			if (mLockPageView != null) {
				mLockPageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Treats the scan-unlock broadcast as a completed purchase for the GUID in its extra and shows
	 * a success toast.
	 */
	private class ScanUnlockBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (".scan_unlock_book".equals(intent.getAction())) {
				String guid = intent.getStringExtra("guid");
				responsePurchaseCompleted(guid);
				Toast.makeText(mContext,getString(R.string.activate_suc), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Ignores an empty GUID; otherwise marks the book unlocked in the activity, hides the overlay
	 * and refreshes the star count.
	 */
	private void responsePurchaseCompleted(String guid) {
		if (TextUtils.isEmpty(guid))
			return;

		mContext.setIsLocked();
		if (mLockPageView != null) {
			mLockPageView.setVisibility(View.GONE);
		}
		mContext.setStarState();

	}

	/**
	 * Sums the added page counts of custom markers whose page index is below the current marker's.
	 * It stops at the first one that is not below, which relies on the list being kept in page
	 * order.
	 */
	private int getFrontAddTotalIndex() {
		int index = 0;
		if (mCustomMarkers != null && mCustomMarkers.size() > 0) {
			for (CustomMarker cm : mCustomMarkers.getCustomMarkers()) {
				if (cm != null) {
					if (cm.getPageIndex() < getMarkerPageIndexByMarkerIndex()) {
						index += cm.getCurTotalNum();
					} else {
						break;
					}
				}
			}
		}
		return index;
	}

	/**
	 * Finds the custom marker for the given image's page index, resets it to its original page
	 * (add index 0), and points it at the current UGC folder. With no match mCurrentCustomMarker
	 * stays null.
	 */
	@Override
	protected void setCurrentCustomMarker(int currentImageIndex) {
		mCurrentCustomMarker = null;
		if (mCustomMarkers != null && mCustomMarkers.size() > 0) {
			for (CustomMarker cm : mCustomMarkers.getCustomMarkers()) {
				if (cm != null) {
					if (cm.getPageIndex() == getMarkerPageIndexByMarkerIndex(currentImageIndex)) {
						cm.setCurrentAddPageIndex(0);
						mCurrentCustomMarker = cm;
						mCurrentCustomMarker.setUGCJsonFolder(mUgcManager
								.getCustomPath());
						break;
					}
				}
			}
		}
	}

	@Override
	protected void removeCurrentCustomMarker() {
		mCurrentCustomMarker = null;
	}

	/**
	 * Two gates run before the base class shows an original page. The lock gate, skipped only when
	 * both VIP flags are 1, refuses any page at or after the lock index while the book is locked:
	 * with lock index 4, page 5 is refused and page 3 shown. The course gate then checks the
	 * courses in between.
	 */
	protected boolean setPageNav() {

        if((vipFlag != 1 || UserCacheManage.get().getVipFlag() != 1)){
            if (!mContext.getIsLocked()) {
                if (mLockMarkerIndex >= 0 && mLockMarkerIndex <= mCurrentImageIndex) {
                    showPayCoinView();
					isLocked=true;
                    return false;
                }
            }
        }

		Log.e("wz","mCardCourses = "+mCurrentImageIndex);

		if(mCardCourses.size() > 0){
			Marker marker = mContext.getMarkerByIndex(mCurrentImageIndex);
			if(marker != null){
				Page page = marker.getPage();
				if(page != null){
					String courseID = page.getCourseID();
					if (!TextUtils.isEmpty(courseID)) {
						// indexs[0] is the position of the last unlocked course and indexs[1] that
						// of this page's course. Any locked course strictly between them opens the
						// test prompt and refuses the page: unlocked at 1 and page course at 4
						// checks courses 2 and 3.
						int[] indexs = getCurrentAndUnlockPosition(courseID);
						int current = indexs[0];
						int unlock = indexs[1];
						if (unlock > (current + 1)) {
							CardCourse cardCourse = null;
							for (int k = current + 1; k < unlock; k++) {
								CardCourse cardCourse1 = mCardCourses.get(k);
								if (cardCourse1.islocked()) {
									cardCourse = cardCourse1;
									break;
								}
							}
							if (cardCourse != null) {
								showTestTipDialog(cardCourse);
								return false;
							}
						}
						mCardCourse = mCardCourses.get(unlock);
						if (mCardCourse != null
								&& mCardCourse.getTestPaperCount() > 0) {
							mPracticeView.setVisibility(View.VISIBLE);
						} else {
							mPracticeView.setVisibility(View.GONE);
						}
					}
				}
			}
		}

		// Once the gates pass, the lock overlay hides before the base class loads the page.
		if (mLockPageView != null) {
			mLockPageView.setVisibility(View.GONE);
		}
		return super.setPageNav();
	}

	/**
	 * Returns the list positions of the stored unlocked course and of the given course, matched by
	 * card name, with defaults -1 and 0. The loop stops early once a match lands while the other
	 * slot has already left its default.
	 */
	private int[] getCurrentAndUnlockPosition(String courseID) {
		int[] indexs = new int[] { -1, 0 };
		String unlockCourseID = UnlockTestUtil.getUnlockCourseID(mContext,
				mContext.getBookGuid());
		for (int i = 0; i < mCardCourses.size(); i++) {
			CardCourse cc = mCardCourses.get(i);
			if (unlockCourseID.equals(cc.getCardName())) {
				indexs[0] = i;
				if (indexs[1] != 0) {
					break;
				}
			}
			if (courseID.equals(cc.getCardName())) {
				indexs[1] = i;
				if (indexs[0] != -1) {
					break;
				}
			}
		}
		return indexs;
	}

	/**
	 * At the end of the book, when UnlockTestUtil.getCurrentUnlockCourseID returns false for the
	 * page's course and there are at least two courses, the last course's test is offered if it
	 * has any.
	 */
	private void scrollToLastPage() {
		Marker markerByIndex = mContext.getMarkerByIndex(mCurrentImageIndex);
		if (markerByIndex != null) {
			Page page = markerByIndex.getPage();
			if (page != null) {
				String courseID = page.getCourseID();
				if (!UnlockTestUtil.getCurrentUnlockCourseID(mContext, mContext.getBookGuid(), courseID)) {
					if(mCardCourses.size()<=1){
						return;
					}
					CardCourse cardCourse1 = mCardCourses.get(mCardCourses.size() - 1);
					if(cardCourse1!=null&&cardCourse1.getTestPaperCount()>0){
						showTestTipDialog(cardCourse1);
					}
				}
			}
		}
	}

	/**
	 * The prompt cannot be dismissed by back or outside taps. Going on opens the test when logged
	 * in; otherwise the course is remembered and login is asked for first.
	 */
	private void showTestTipDialog(final CardCourse cardCourse) {
		MaterialDialogUtil.getDialogCtrlView(mContext).getBuilder()
				.cancelable(false)
				.content(getResources().getString(R.string.do_test_tip))
				.positiveText(getResources().getString(R.string.go_right_now))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog1,
							DialogAction which) {
						MXRDBManager.getInstance(mContext)
								.getLoginUserID();

						if (MethodUtil.getInstance().isUserLogin(mContext)) {
							goTestTipActivity(cardCourse);
						} else {
							dialog1.dismiss();
							mTempCardCourse = cardCourse;
							showLoginDialog();
						}
					}
				}).negativeText("").show();

	}

	/**
	 * Passes the course's score threshold, test count, chapter IDs, book GUID and card name to the
	 * test screen, whose result returns under KNOWLEDGE_REQUEST.
	 */
	private void goTestTipActivity(CardCourse cardCourse) {
		Intent intent = new Intent(mContext, TestTipActivity.class);
		intent.putExtra("unlockScore", cardCourse.getLockScore());
		intent.putExtra("testCount", cardCourse.getTestPaperCount());
		intent.putExtra("chapterID", cardCourse.getChapterID());
		intent.putExtra("pertain_chapterID", cardCourse.getParentChapterID());
		intent.putExtra("bookGuid", mContext.getBookGuid());
		intent.putExtra("courseID", cardCourse.getCardName());
		intent.putExtra("parentChapterID", cardCourse.getParentChapterID());

		startActivityForResult(intent, KNOWLEDGE_REQUEST);
	}

	/**
	 * Acts only on RESULT_OK. A first unlock from a test jumps to the lowest page of the course
	 * after mCardCourse; for pages [8, 6, 7] that is 6. Nothing happens after the last course. A
	 * login result opens the remembered test.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case KNOWLEDGE_REQUEST:
				if (data != null
						&& data.getBooleanExtra("firstUnlock", false)
						&& mCardCourse != null) {
					int currentCourseIndex = mCardCourses.indexOf(mCardCourse);
					if (currentCourseIndex == mCardCourses.size() - 1) {
						return;
					}
					List<Integer> indexs = mCardCourses.get(currentCourseIndex + 1).getPageIndexs();
					if (indexs != null && indexs.size() > 0) {
						int pageIndex = indexs.get(0);
						for (Integer i : indexs) {
							if (i < pageIndex) {
								pageIndex = i;
							}
						}
						changePage(getPageIndex(pageIndex));
						mPhotosHSV.scrollTo(mPhotosHSVPerWidth * mCurrentImageIndex, 0);
					}
				}
				break;

			case LOGIN:
				if (mTempCardCourse != null) {
					goTestTipActivity(mTempCardCourse);
				}
				break;
			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Sends a DELETE for this book's marker. On success the marker ID is appended to the comma
     * list, the default content is cleared, the list is stored on the book record, and
     * showSuperAccountDelete runs again so the delete button reflects the change. Failed responses
     * and request errors change nothing.
     */
    private void deletePage(final String markerID) {
        String bookGUID = "";
        if (mContext != null) {
            bookGUID = mContext.getGUID();
        }
        MxrRequest request = new MxrRequest(
                Request.Method.DELETE,
                URLS.BOOK_DELETE_PAGE_URL + bookGUID + "/" + markerID,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (ResponseHelper.isErrorResponse(response)) {
                            return;
                        }

                        if (TextUtils.isEmpty(mContext.mDeleteMarkerIds)) {
                            mContext.mDeleteMarkerIds = markerID;
                        } else {
                            mContext.mDeleteMarkerIds += "," + markerID;
                        }
                        mDefaultParentView.removeAllViews();
                        Book book = MXRDBManager.getInstance(mContext)
                                .getBook(mContext.getGUID());
                        book.setDeletedPageNos(mContext.mDeleteMarkerIds);
                        MXRDBManager.getInstance(mContext).syncServerBookData(
                                book);
                        showSuperAccountDelete();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        VolleyManager.getInstance().addRequest(request);
    }
}
