/*
 * Shows one store book, identified by the bookGUID extra: its details, purchase options, tags,
 * recommendations and comments, plus download, collect, share and comment actions. onCreate reads
 * the intent, registers with the Otto bus and the download, update and egg managers, binds views,
 * then calls requestServer. On a single-thread executor, the detail and purchase-mode requests
 * share a CountDownLatch of two; after both replies the UI thread refreshes local state, starts
 * checkFileList and fills views through setDetailData, whose flag releases the file-list worker
 * waiting on mSetDetailDataLock. Extension info and the first ten comments load alongside through
 * Volley. Download and update callbacks change mStoreBook or the recommended list and post
 * MxrHandler messages that redraw the views, while praise, delete and reply operations that cannot
 * reach the server are merged into JSON cache files.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.constant.UrlConstant;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.dreammoments.activity.TopicPageActivity;
import com.syviria.dreammoments.model.Topic;
import com.syviria.dreammoments.util.DreamGroupCacheDataUtilOperate;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.BookLabelAdapter;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookComment;
import com.syviria.oldapp.dreambook.model.BookCommentBind;
import com.syviria.oldapp.dreambook.model.BookLabel;
import com.syviria.oldapp.dreambook.model.BusBookComment;
import com.syviria.oldapp.dreambook.model.BusBookCommentBind;
import com.syviria.oldapp.dreambook.model.BusLogin;
import com.syviria.oldapp.dreambook.model.BusShelfChange;
import com.syviria.oldapp.dreambook.model.CoinPrice;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.LoadInfor;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.model.UserCommentContent;
import com.syviria.oldapp.dreambook.model.VipPayCallbackEvent;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.BookDownloadListUtils;
import com.syviria.oldapp.dreambook.util.CollectUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.ImageUtil;
import com.syviria.oldapp.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRCaiDanManager;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MagicglassUtils;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.ToastUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.DBBookShelfManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.oldapp.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.share.ShareUtil;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.EditCommentFragment;
import com.syviria.oldapp.dreambook.view.dialog.ImageViewDialog;
import com.syviria.oldapp.dreambook.view.dialog.MessageComment;
import com.syviria.oldapp.dreambook.view.dialog.PurchaseLoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.VipRechargeDialog;
import com.syviria.oldapp.dreambook.view.dialog.WebsiteViewPhysicalBookDialog;
import com.syviria.oldapp.dreambook.view.snippet.BookDetailCommentSnippet;
import com.syviria.oldapp.dreambook.view.widget.DownloadProgressBar;
import com.syviria.oldapp.dreambook.view.widget.FullyLinearLayoutManager;
import com.syviria.oldapp.dreambook.view.widget.ObservableScrollView;
import com.syviria.oldapp.dreambook.view.widget.PublishInfoPopupWindow;
import com.syviria.oldapp.dreambook.view.widget.RoundedImageView;
import com.syviria.oldapp.dreambook.view.widget.StarView;
import com.syviria.oldapp.dreambook.view.widget.TextProgressBar;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with ARouter under this path so other modules can open the page by route; callers put
 * the book id under the bookGUID extra, and the optional needActivate, is_from_magic_lamp and
 * download_source_type extras change what happens once details load.
 */
@Route(path = "/oldApp/BookDetailActivity")
public class BookDetailActivity extends AppCompatActivity implements View.OnClickListener,
		IDownloadListener, MXRBookUpdateManager.IBookUpdateListener,
		MXRCaiDanManager.IColorEggListener, BookLabelAdapter.LabelItemClickListener,
		BookDetailUtils.BookDetail, BookDetailCommentSnippet.BookCommentOperateListener {

	/**
	 * Handler message code: the download button is redrawn and, if shelf bit 1 of mBook is set,
	 * the book is marked collected. onUpdateQueueView and onDownloadSuccessful send it, the first
	 * only after removing any pending copy.
	 */
	private static final int HANDLE_UPDATA_STATUS = 9;

	/**
	 * Request code used when the VIP recharge dialog starts SelectRechargeActivity for a result.
	 */
	private static final int REFRESH_VIP_RECHARGE = 6;

	/**
	 * Request code for UserCommentActivity. RESULT_OK brings a callback_type of 1 (comment
	 * deleted), 2 (reply added), 3 (reply deleted) or 6 (VIP changed); RESULT_FIRST_USER brings
	 * the comment with its new praise state.
	 */
	private static final int REFRESH_COMMENT = 12;

	/**
	 * Request code for BookCommentActivity, which returns isGrade and gradeStar so this page knows
	 * whether the user has already rated the book.
	 */
	private static final int REFRESH_GRADE_STATUS = 13;

	/**
	 * Header ErrCode in an error reply to the purchase-mode request; when it matches, the page
	 * toasts that the book is missing and closes.
	 */
	private static final String ERR_CODE_BOOK_MISSING = "404";

	/**
	 * Shelf and download model built from mStoreBook after the detail reply, with the shelf type
	 * copied from the local database record (0 if there is none). Null until that reply parses, so
	 * each use checks for null.
	 */
	private Book mBook;

	/**
	 * Book id from the intent. The detail reply overwrites it with the server's bookGUID, and it
	 * keys every request, database lookup, download callback filter and cache entry in this class.
	 */
	private String mBookGUID;

	/**
	 * Comment total shown on the comments tab. It starts from the list reply's total, then moves
	 * with local adds, deletes and bus refreshes; setCommentNum clamps it at zero.
	 */
	private int mCount;

	private MxrHandler mHandler = null;

	/**
	 * Toolbar background alpha from 0 to 255, recomputed from the scroll offset on each scroll
	 * change.
	 */
	private int mAlpha;

	/**
	 * Status bar height in pixels, added to the toolbar height and to the floating bar's offset on
	 * Lollipop and later.
	 */
	private int mStatusBarHeight;

	private TextView mTvBookName;

	private TextView mTvPublisher;

	private TextView mTvDownloadedCount;

	private TextView mTvReadCount;

	private TextView mTvComment;

	private TextView mTvDetail;

	private LinearLayout mLlDetail;

	private LinearLayout mLlComment;

	private ImageView mIvBookCover;

	private ImageView mIvCollect;

	private ImageView mIvBuy;

	private ImageView mIvActivity;

	private StarView mRbZan;

	/**
	 * mBlurBitmap backs the header background, mShareBitmap caches the cover found in
	 * FinalBitmap's cache for the zoom dialog, and mBitmap is recycled in onDestroy.
	 */
	private Bitmap mBlurBitmap, mBitmap, mShareBitmap;

	private FinalBitmap mFinalBitmap;

	/**
	 * Server view of this book. initData creates it empty so getters work before details arrive.
	 * Its load state uses the codes refreshBook maps from the database: 3 downloaded, 2
	 * downloading, 1 paused, 0 waiting, -2 needs update, 4 collected, and -1 for nothing local.
	 */
	private StoreBook mStoreBook;

	private TextView mTvNeedBook;

	private TextView mTvBookContents;

	/**
	 * Unlock helper for the most recent recommended-book download; replaced on each recommendation
	 * tap or detail success.
	 */
	private UnlockBook mUnlockBook;

	/**
	 * Unlock helper for this page's own book; onDestroy clears its context so it does not keep
	 * using this activity after destruction.
	 */
	private UnlockBook mUnlockStoreBook;

	private DownloadProgressBar mPbDownload;

	private ImageView mIvVideo;

	private ImageView mIvIsli;

	/**
	 * True when the next tap on rl_layout_check should expand the declaration text to full length;
	 * it flips on each tap.
	 */
	private boolean isShowDeclare = true;

	private ImageView mIvGuide;

	private LinearLayout mLlBookInfo;

	/**
	 * Tags from the extension reply; stays null when the reply has no tags, which hides the tag
	 * row.
	 */
	private List<BookLabel> mBookLabelList;

	private RecyclerView mRvBookTag;

	private TextView mTvJoinTalk;

	private LinearLayout mLlOutsideFloat;

	private LinearLayout mLlInsideFloat;

	private LinearLayout mLlReadRecommendContent;

	/**
	 * Recommended books shown three at a time starting at currentPos. The list is accepted only
	 * when its length is a positive multiple of three, and entries are swapped or changed under
	 * mListLock.
	 */
	private List<StoreBook> mRecommendBooksList;

	/**
	 * Topic parsed from topicInfo; tv_join_talk opens TopicPageActivity with its name and id.
	 */
	private Topic mBookTopicInfo;

	private TextView mTvRecommendChangeList;

	private ImageView mIvRecommendBookIcon1;

	private TextView mTvRecommendBookTitle1;

	private TextProgressBar mCpDownloadState1;

	private ImageView mIvRecommendVip1;

	private ImageView mIvRecommendBookIcon2;

	private TextView mTvRecommendBookTitle2;

	private TextProgressBar mCpDownloadState2;

	private ImageView mIvRecommendVip2;

	private ImageView mIvRecommendBookIcon3;

	private TextView mTvRecommendBookTitle3;

	private TextProgressBar mCpDownloadState3;

	private ImageView mIvRecommendVip3;

	/**
	 * Comments currently drawn by addComments. Only entries the list request keeps (status 0, or
	 * status 2 or 3 written by the logged-in user) plus locally added ones are held here.
	 */
	private List<BookComment> mList;

	/**
	 * Comment the user last opened, replied to, deleted or praised; getClickCommentIndex finds its
	 * position in mList by comment id or client uuid.
	 */
	private BookComment mClickBookComment;

	private LinearLayout mLoadFailed;

	private TextView mTvLoadFailed;

	private RelativeLayout mRlLoading;

	private TextView mTvNoComment;

	private TextView mTvLookMore;

	private LinearLayout mLlCommentContainer;

	private BookDetailCommentSnippet mBookDetailCommentSnippet;

	/**
	 * Scratch copy of pending book-comment operations, rebuilt from the cache file each time one
	 * is recorded and then written back whole.
	 */
	private List<BookComment> mUnUploadBookCommentList;

	/**
	 * Scratch copy of pending replies, rebuilt from their cache file on each record and then
	 * written back whole.
	 */
	private List<UserCommentContent> mUnUploadUserCommentList;

	private RelativeLayout mrlCheck;

	private CheckBox mCheckbox;

	private TextView mTvDeclare;

	private Toolbar mToolbar;

	private View mIvShare;

	private ImageView mImgEgg;

	/**
	 * Set by the detail or purchase-mode request on failure; the UI step after the latch shows the
	 * failure panel and resets it to false.
	 */
	private boolean mIsShowLoadFailed;

	/**
	 * Time of the last accepted onClick; taps within 800 ms of it are dropped for every view that
	 * routes to onClick.
	 */
	private long mClickTime;

	/**
	 * Number of retry taps on the load-failed text; beyond six, a dialog suggesting another
	 * network is shown instead of retrying.
	 */
	private int mClickTimes;

	/**
	 * Time of the last accepted tag tap, debounced separately from mClickTime.
	 */
	private long mClickLableTime;

	/**
	 * Reply dialog opened by showCommentDialog; dismissed, its text cleared and the field nulled
	 * when a comment or reply from this screen comes back on the bus.
	 */
	private MessageComment messageComment;

	/**
	 * Loading dialog shown while a collect request is in flight.
	 */
	private DialogFragment mLoadingDialog;

	/**
	 * Handler bound to the looper of the thread that creates it, the UI thread in initData. It
	 * holds the activity through a SoftReference, so once the reference is cleared, queued
	 * messages are dropped instead of reaching onMXRHandler.
	 */
	private static class MxrHandler extends Handler {

		private SoftReference<Activity> contextSoftRef = null;

		public MxrHandler(Activity activity) {

			contextSoftRef = new SoftReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (contextSoftRef.get() != null) {

				((BookDetailActivity) contextSoftRef.get()).onMXRHandler(msg);
			}
		}
	}

	/**
	 * Runs on the handler's thread for messages sent by download callbacks, so view changes made
	 * here are on the UI thread.
	 */
	private void onMXRHandler(Message msg) {

		switch (msg.what) {

			// 当前图书下载进度刷新
			case 1003:
				updateDownloadButtonState();
				// On the first progress tick, if the user did not start this download here, the
				// book is flagged as added to the shelf and shown as collected. Setting
				// isClickDownload makes this branch run only once.
				if (!isClickDownload) {

					try {

						isClickDownload = true;
						ARUtil.getInstance().setIsAddShelf(this, true, mBookGUID);
						setBtnCollectState(STATE_COLLECT);
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				break;

			case HANDLE_UPDATA_STATUS:

				updateDownloadButtonState();
				// Bit 1 of shelfType marks the book as on the shelf; collectCancel clears it and
				// addDownloadItemIfNeeded sets it.
				if (mBook != null && (mBook.getShelfType() & 1) != 0) {

					ARUtil.getInstance().setIsAddShelf(this, true, mBookGUID);
					setBtnCollectState(STATE_COLLECT);
				}
				break;

			// Redraws the recommendation row after its download states changed, if any
			// recommendations exist.
			case LOAD_RECOMMEND_BOOKDATA:

				if (mRecommendBooksList != null && mRecommendBooksList.size() > 0) {

					setData();
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail_new_layout);
		OttoBus.getInstance()
				.register(this);
		// Order matters: initIntent sets mBookGUID, which initData uses for the activation lookup;
		// initData creates mHandler, mStoreBook and the comment snippet that initView and
		// initListener rely on; requestServer comes last because it reads the views.
		initIntent();
		initData();
		initView();
		initListener();
		requestServer();
	}

	/**
	 * Shows the loading overlay and, with network, runs the detail and purchase-mode requests on
	 * mExecutor, waits for both, then fills the page on the UI thread. Without network it shows
	 * the failure panel after 2000 ms. The retry text and a login bus event call this again.
	 */
	private void requestServer() {

		try {

			mRlLoading.setVisibility(View.VISIBLE);
			if (MethodUtil.getInstance()
					.checkNetwork(BookDetailActivity.this)) {

				mExecutor.execute(new Runnable() {

					@Override
					public void run() {

						// Count of two, one per request. getBookDetail and getBookPurchaseMode
						// each count down once, on success before parsing, on an error reply, or
						// on a network error, so await returns after both have answered.
						final CountDownLatch countDownLatch = new CountDownLatch(2);
						getBookDetail(countDownLatch);
						getBookPurchaseMode(countDownLatch);
						try {

							// Waits on the executor's single thread, so the UI thread stays free
							// while both requests complete.
							countDownLatch.await();
						} catch (InterruptedException e) {

							e.printStackTrace();
						}

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// refreshBook overwrites mStoreBook's load state from the
								// database, so it has to run after the detail reply rebuilt
								// mStoreBook and before setDetailData draws the download button.
								refreshBook();
								checkFileList();

								// Book type 105 also listens for MagicglassUtils download events;
								// onDestroy unregisters for the same type.
								if ("105".equals(mStoreBook.getBookType())) {

									MagicglassUtils.getInstance()
											.registerDownloadListener();
								}

								// Shows the failure panel when either request failed and resets
								// the flag so the next reload starts clean.
								if (mIsShowLoadFailed) {

									mLoadFailed.setVisibility(View.VISIBLE);
									mIsShowLoadFailed = false;
								} else {
									mLoadFailed.setVisibility(View.GONE);
								}

								setDetailData();

								mRlLoading.setVisibility(View.GONE);

								// Entry from the magic lamp: unless activation is needed, on Wi-Fi
								// the book is appended to the download flow and otherwise only
								// collected. The flag is then cleared, so refreshBook applies
								// database state on later reloads.
								if (mIsFromMagicLamp) {
									if (!mNeedActivate) {
										NetworkInfo networkInfo = ConnectServerFacade.getInstance()
												.checkNetwork(
														BookDetailActivity.this);

										if (networkInfo != null && networkInfo.getType()
												== (ConnectivityManager.TYPE_WIFI)) {
											//is wifi
											addDownloadItemIfNeeded(true);
										} else {

											collectAdd();
										}
									}

									mIsFromMagicLamp = false;
								}
							}
						});
					}
				});

				// The extension and comment requests run on the UI thread without the latch, so
				// their views can fill before or after the details.
				getBookExtensionInfo();
				getBookCommentList();
			} else {

				// After 2000 ms the overlay is hidden and the failure panel shown; onDestroy
				// removes mHandler's callbacks, so this does not run after destruction.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						mRlLoading.setVisibility(View.GONE);
						mLoadFailed.setVisibility(View.VISIBLE);
					}
				}, 2000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests GET_BOOK_EXTENSION_INFO followed by a slash and the GUID; the decrypted body holds
	 * bookTags, topicInfo, the user's star count and recommendBooks. Failures are only logged,
	 * leaving earlier values in place.
	 */
	private void getBookExtensionInfo() {

		MxrRequest request = new MxrRequest(Request.Method.GET,
				URLS.GET_BOOK_EXTENSION_INFO + "/" + mBookGUID, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						if (ResponseHelper.isErrorResponse(response, BookDetailActivity.this)) {

							return;
						}

						String body = response.optString("Body");
						body = Cryption.decryption(body);
						JSONObject bookDataObject;
						try {

							bookDataObject = new JSONObject(body);
							JSONArray bookLabel = bookDataObject.optJSONArray("bookTags");

							// Tags replace mBookLabelList only when at least one arrives;
							// otherwise the earlier value stays, null on first load, which hides
							// the tag row.
							if (bookLabel != null && bookLabel.length() > 0) {

								mBookLabelList = new ArrayList<BookLabel>();
								for (int i = 0; i < bookLabel.length(); i++) {

									BookLabel mLabel = new BookLabel();
									JSONObject jsonObject = bookLabel.optJSONObject(i);
									mLabel.setBookLabelId(jsonObject.optInt("id"));
									mLabel.setBookLabelName(JSONObjectHelper.optString(jsonObject,
											"name"));
									mBookLabelList.add(mLabel);
								}
							}

							JSONObject topicInfo = bookDataObject.optJSONObject("topicInfo");

							if (topicInfo != null) {

								mBookTopicInfo = new Topic();
								mBookTopicInfo.setId(topicInfo.optInt("id"));
								mBookTopicInfo.setName(JSONObjectHelper.optString(topicInfo, "name"));
								mBookTopicInfo.setParticipateUserNum(topicInfo.optInt("participateUserNum"));
							}

							// A positive count means the user already rated the book;
							// setExtensionData turns it into mHasGrade, which the comment editor
							// receives.
							mUserClickedStarsNum = bookDataObject.optInt("userClickedStarsNum");
							JSONArray recommendBooks = bookDataObject.optJSONArray("recommendBooks");

							// Recommendations are shown three per page, so only a positive
							// multiple of three is accepted: nine books give pages at currentPos
							// 0, 3 and 6, while eight books hide the whole section.
							if (recommendBooks != null && recommendBooks.length() > 0 && recommendBooks.length() % 3 == 0) {

								mRecommendBooksList = new ArrayList<>();
								for (int i = 0; i < recommendBooks.length(); i++) {

									StoreBook book = new StoreBook();
									JSONObject bookJson = recommendBooks.optJSONObject(i);
									book.setBookName(JSONObjectHelper.optString(bookJson, "bookName"));
									book.setStars(bookJson.optInt("bookStar"));
									book.setBookDesc(JSONObjectHelper.optString(bookJson, "bookDESC"));
									book.setCoverImagePath(JSONObjectHelper.optString(bookJson, "bookCoverURL"));
									book.setGUID(JSONObjectHelper.optString(bookJson, "bookGUID"));
									book.setVipFlag(bookJson.optInt("vipFlag"));
									mRecommendBooksList.add(book);
								}

								// Merges local download state and metadata into the new entries
								// before the first draw.
								refreshBookState(false);
								setData();
							} else {

								mLlReadRecommendContent.setVisibility(View.GONE);
							}

							setExtensionData();
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				MXRDebug.print("error");
			}
		});

		VolleyManager.getInstance()
				.addRequest(request);
	}

	/**
	 * Shows the tag row only when tags exist, with label taps going to onLabelItemClick, hides
	 * tv_join_talk, and derives mHasGrade from the star count.
	 */
	private void setExtensionData() {

		if (mBookLabelList != null && mBookLabelList.size() > 0) {

			mRvBookTag.setVisibility(View.VISIBLE);
			BookLabelAdapter adapter = new BookLabelAdapter(this, mBookLabelList);
			adapter.setOnLabelItemClickListener(this);
			mRvBookTag.setAdapter(adapter);
		} else {

			mRvBookTag.setVisibility(View.GONE);
		}

		if (mBookTopicInfo != null) {
			mTvJoinTalk.setVisibility(View.GONE);
		} else {

			mTvJoinTalk.setVisibility(View.GONE);
		}

		mHasGrade = mUserClickedStarsNum > 0;
	}

	/**
	 * Reads the book id and flags from the intent. An empty id toasts and calls finish, which
	 * closes the activity after the current callback, so onCreate still runs the rest of its
	 * setup.
	 */
	private void initIntent() {

		Intent intent = getIntent();
		if (intent != null) {

			mBookGUID = intent.getStringExtra("bookGUID");
			mNeedActivate = intent.getBooleanExtra("needActivate", false);
			mIsFromMagicLamp = intent.getBooleanExtra("is_from_magic_lamp", false);
			// Source type, 0 when absent, is passed on to unLockAndDownload and ctrlAddItemToFlow
			// for this book.
			mDownloadSourceType = intent.getIntExtra("download_source_type", 0);
		}
		if (TextUtils.isEmpty(mBookGUID)) {

			Toast.makeText(this, getString(R.string.book_missing), Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}

	/**
	 * Download percent for this book, 0 before mStoreBook exists.
	 */
	private float getDownloadPercent() {

		if (mStoreBook != null) {

			return mStoreBook.getDownloadPercent();
		}
		return 0;
	}

	private void initView() {

		mToolbar = ((Toolbar) findViewById(R.id.toolbar));
		mLlBookInfo = ((LinearLayout) findViewById(R.id.ll_book_info));
		mTvBookName = ((TextView) findViewById(R.id.tv_book_name));
		mTvNeedBook = ((TextView) findViewById(R.id.tv_need_book));
		mRbZan = ((StarView) findViewById(R.id.rb_aixin));
		mTvReadCount = ((TextView) findViewById(R.id.tv_count_read));
		mTvPublisher = ((TextView) findViewById(R.id.tv_publisher));
		mTvDownloadedCount = ((TextView) findViewById(R.id.tv_count_downloaded));
		mTvDetail = ((TextView) findViewById(R.id.tv_detail));
		mTvComment = ((TextView) findViewById(R.id.tv_comment));
		mIvBookCover = ((ImageView) findViewById(R.id.iv_book_cover));
		mIvCollect = ((ImageView) findViewById(R.id.iv_collect));
		mIvBuy = ((ImageView) findViewById(R.id.iv_buy));
		mPbDownload = ((DownloadProgressBar) findViewById(R.id.pb_download));
		mIvActivity = ((ImageView) findViewById(R.id.iv_activity));
		mIvShare = findViewById(R.id.iv_share);

		mrlCheck = (RelativeLayout) findViewById(R.id.rl_layout_check);
		mIvVideo = ((ImageView) findViewById(R.id.iv_video));
		mIvIsli = ((ImageView) findViewById(R.id.iv_isli));
		mIvGuide = ((ImageView) findViewById(R.id.iv_guide));
		mLlOutsideFloat = (LinearLayout) findViewById(R.id.ll_outside_float);

		mLlDetail = ((LinearLayout) findViewById(R.id.ll_detail));
		mLlComment = ((LinearLayout) findViewById(R.id.ll_comment));
		mTvBookContents = ((TextView) findViewById(R.id.tv_book_contents));
		mTvDeclare = (TextView) findViewById(R.id.tv_declare);
		mRvBookTag = ((RecyclerView) findViewById(R.id.rv_book_tag));
		mTvJoinTalk = ((TextView) findViewById(R.id.tv_join_talk));
		mLlQuestion = ((LinearLayout) findViewById(R.id.ll_question));
		mCheckbox = (CheckBox) findViewById(R.id.checkbox_show_declare);
		mrlCheck.setOnClickListener(this);

		mLlReadRecommendContent = (LinearLayout) findViewById(R.id.ll_read_recommend_content);
		mTvRecommendChangeList = (TextView) findViewById(R.id.tv_recommend_change_list);
		mIvRecommendBookIcon1 = (RoundedImageView) findViewById(R.id.iv_recommend_book_icon1);
		mTvRecommendBookTitle1 = (TextView) findViewById(R.id.tv_recommend_book_title1);
		mCpDownloadState1 = (TextProgressBar) findViewById(R.id.cp_download_state1);
		mIvRecommendVip1 = (ImageView) findViewById(R.id.recommend_vip1);

		mIvRecommendBookIcon2 = (RoundedImageView) findViewById(R.id.iv_recommend_book_icon2);
		mTvRecommendBookTitle2 = (TextView) findViewById(R.id.tv_recommend_book_title2);
		mCpDownloadState2 = (TextProgressBar) findViewById(R.id.cp_download_state2);
		mIvRecommendVip2 = (ImageView) findViewById(R.id.recommend_vip2);

		mIvRecommendBookIcon3 = (RoundedImageView) findViewById(R.id.iv_recommend_book_icon3);
		mTvRecommendBookTitle3 = (TextView) findViewById(R.id.tv_recommend_book_title3);
		mCpDownloadState3 = (TextProgressBar) findViewById(R.id.cp_download_state3);
		mIvRecommendVip3 = (ImageView) findViewById(R.id.recommend_vip3);

		mLoadFailed = ((LinearLayout) findViewById(R.id.load_failed));
		mTvLoadFailed = ((TextView) findViewById(R.id.tv_load_failed));
		mRlLoading = ((RelativeLayout) findViewById(R.id.rl_loading));

		mTvNoComment = ((TextView) findViewById(R.id.tv_no_comment));
		mTvLookMore = ((TextView) findViewById(R.id.tv_look_more));
		ObservableScrollView osvScrollView = (ObservableScrollView) findViewById(R.id.osv_content);

		mLlCommentContainer = ((LinearLayout) findViewById(R.id.ll_comment_container));
		mLlInsideFloat = ((LinearLayout) findViewById(R.id.ll_inside_float));
		mLlQuestionStart = ((LinearLayout) findViewById(R.id.ll_question_start));

		initRecyclerView();

		// Toolbar height is the measured height if layout has already happened, else the
		// login_register_40 dimension. On Lollipop and later the status bar height is added and
		// set as top padding, so the toolbar content sits below the status bar.
		mStatusBarHeight = ARUtil.getInstance()
				.getStatusBarHeight(this);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mToolbar.getLayoutParams();

		int toolBarHeight;
		if (mToolbar.getHeight() != 0) {

			toolBarHeight = mToolbar.getHeight();
		} else {
			toolBarHeight = (int) getResources().getDimension(R.dimen.login_register_40);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			layoutParams.height = mStatusBarHeight + toolBarHeight;
			mToolbar.setPadding(0, mStatusBarHeight, 0, 0);
		} else {

			layoutParams.height = toolBarHeight;
		}

		mToolbar.setTitle("");
		// The toolbar background starts fully transparent; the scroll listener raises its alpha.
		mToolbar.getBackground()
				.setAlpha(0);
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationIcon(R.drawable.back_arrow);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// isGrade is set from outside through isGrade(boolean). When true the caller
				// receives RESULT_OK with the GUID, otherwise result code 1000; finish() is
				// overridden to set the same result.
				if (isGrade) {

					Intent intent = new Intent();
					intent.putExtra("BookGUID", mBookGUID);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					setResult(1000);
					finish();
				}
			}
		});

		// Registers a layout listener so the floating comment bar is positioned before any scroll
		// happens.
		showFloat();
		osvScrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {

			@Override
			public void onScrollChanged(int y) {

				dealFloat();
				// Maps the scroll offset linearly to alpha over the login_register_100 dimension.
				// If that dimension is 200 px, y = 100 gives 100 * 255 / 200 = 127 in integer
				// math, and any offset of 200 px or more clamps to 255.
				mAlpha = y < 0 ? 0 : y;
				mAlpha = mAlpha * 255 / (int) getResources().getDimension(R.dimen.login_register_100);
				if (mAlpha > 255) {
					mAlpha = 255;
				}
				if (mAlpha < 0) {

					mAlpha = 0;
				}

				mToolbar.getBackground()
						.setAlpha(mAlpha);
			}
		});

		mImgEgg = (ImageView) findViewById(R.id.iv_egg);
		mImgEgg.setOnClickListener(this);
		mCheckbox.setOnClickListener(this);
		// Tapping the checkbox itself expands the declaration to full length or back to two lines.
		mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

				if (isChecked) {

					mTvDeclare.setMaxLines(Integer.MAX_VALUE);
					mCheckbox.setChecked(true);
				} else {

					mTvDeclare.setMaxLines(2);
					mCheckbox.setChecked(false);
				}
			}
		});

		bdVipContent = (TextView) findViewById(R.id.bd_vip_content);
		bdVip = (RelativeLayout) findViewById(R.id.bd_vip);
		bdVip.setOnClickListener(this);
		// The VIP strip reads the cached flag: 0 offers to open membership, any other value offers
		// renewal. refreshUserInfo updates this text after login or payment.
		if (UserCacheManage.get().getVipFlag() == 0) {
			bdVipContent.setText(getString(R.string.vip_book_detail_open_up));
		} else {
			bdVipContent.setText(getString(R.string.vip_book_detail_renew));
		}
	}

	/**
	 * Re-evaluates the floating comment bar on every global layout of the inline bar, as well as
	 * on each scroll.
	 */
	private void showFloat() {

		mLlInsideFloat.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						dealFloat();
					}
				});
	}

	/**
	 * Shows a copy of the comment input bar pinned below the toolbar once the inline bar scrolls
	 * under it, and only while the comments tab is visible; otherwise the copy is hidden.
	 */
	private void dealFloat() {

		if (mLlComment.getVisibility() == View.VISIBLE) {

			int[] location = new int[2];
			mLlInsideFloat.getLocationOnScreen(location);

			int height = (int) getResources().getDimension(R.dimen.toolbar_top);
			// location[1] is the inline bar's screen top. With a 72 px status bar, a 112 px
			// toolbar_top and the bar at 150, 150 - 72 = 78 is below 112, so the copy is pinned at
			// 112, or at 184 on Lollipop and later where the status bar height is added.
			if ((location[1] - mStatusBarHeight) < height) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

					height = height + mStatusBarHeight;
				}

				mLlOutsideFloat.setVisibility(View.VISIBLE);
				// layout() places the copy directly at that offset for this pass instead of
				// changing its layout params.
				mLlOutsideFloat.layout(0, height, mLlOutsideFloat.getWidth(),
						mLlOutsideFloat.getHeight() + height);
			} else {

				mLlOutsideFloat.setVisibility(View.GONE);
			}
		} else {

			mLlOutsideFloat.setVisibility(View.GONE);
		}
	}

	/**
	 * Every view here routes to the single onClick. The comment snippet already exists because
	 * onCreate runs initData first.
	 */
	private void initListener() {

		mTvPublisher.setOnClickListener(this);
		mTvDetail.setOnClickListener(this);
		mTvComment.setOnClickListener(this);
		mIvBookCover.setOnClickListener(this);
		mIvCollect.setOnClickListener(this);
		mIvBuy.setOnClickListener(this);
		mPbDownload.setOnClickListener(this);
		mIvShare.setOnClickListener(this);
		mIvVideo.setOnClickListener(this);
		mIvGuide.setOnClickListener(this);
		mTvJoinTalk.setOnClickListener(this);
		mTvRecommendChangeList.setOnClickListener(this);
		mIvRecommendBookIcon1.setOnClickListener(this);
		mCpDownloadState1.setOnClickListener(this);
		mIvRecommendBookIcon2.setOnClickListener(this);
		mCpDownloadState2.setOnClickListener(this);
		mIvRecommendBookIcon3.setOnClickListener(this);
		mCpDownloadState3.setOnClickListener(this);
		mLlInsideFloat.setOnClickListener(this);
		mLlOutsideFloat.setOnClickListener(this);
		mTvLoadFailed.setOnClickListener(this);
		mTvLookMore.setOnClickListener(this);
		mLlQuestionStart.setOnClickListener(this);
		mTvBookContents.setOnClickListener(this);
		mBookDetailCommentSnippet.setBookCommentOperateListener(this);
	}

	/**
	 * Registers this activity with the egg, download and book-update managers, which onDestroy
	 * unregisters. isActivated is read once here and later decides whether unlockExternalBook asks
	 * the user to buy first.
	 */
	private void initData() {

		MXRCaiDanManager.getInstance()
				.registerColorEggListener(this);
		MXRDownloadManager.getInstance(this)
				.registerDownloadListener(this);
		MXRBookUpdateManager.getInstance()
				.registerListener(this);

		mHandler = new MxrHandler(this);
		isActivated = DBActivationManager.getInstance()
				.isBookActivated(this, mBookGUID);

		mFinalBitmap = ((MainApplication) getApplication()).getFinalBitmap();
		mList = new ArrayList<>();
		mUnUploadBookCommentList = new ArrayList<>();
		mUnUploadUserCommentList = new ArrayList<>();
		mStoreBook = new StoreBook();

		mBookDetailCommentSnippet = new BookDetailCommentSnippet(BookDetailActivity.this);
	}

	private void initRecyclerView() {

		// Horizontal layout manager for the tag row.
		LinearLayoutManager layoutManager = new FullyLinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRvBookTag.setLayoutManager(layoutManager);
	}

	/**
	 * Runs after the detail parse. If a Book was saved under .file_external_book, it continues
	 * that flow by tapping the download bar silently. Unlock type 2 books of type 107 or 105 that
	 * are not activated first get a non-cancelable buy dialog, whose positive button taps the bar.
	 * The saved object is removed on every path past the null check, so the continuation runs
	 * once.
	 */
	private void unlockExternalBook() {

		Book book = (Book) FileKit.getObject(this, ".file_external_book");
		if (book == null) {
			return;
		}

		if (mStoreBook.getUnlockType() == 2
				&& ("107".equals(mStoreBook.getBookType())
				|| "105".equals(mStoreBook.getBookType()))) {
			if (!isActivated) {
				MaterialDialogUtil.getDialogCtrlView(BookDetailActivity.this)
						.getBuilder()
						.cancelable(false)
						.content(R.string.need_buy)
						.positiveText(getResources().getString(R.string.buy_now))
						.onPositive(new MaterialDialog.SingleButtonCallback() {

							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {

								// Sound effects are turned off around performClick so the
								// synthetic tap is silent.
								mPbDownload.setSoundEffectsEnabled(false);
								mPbDownload.performClick();
								mPbDownload.setSoundEffectsEnabled(true);
							}
						})
						.negativeText(getResources().getString(R.string.cancel_message))
						.show();
			} else {
				mPbDownload.setSoundEffectsEnabled(false);
				mPbDownload.performClick();
				mPbDownload.setSoundEffectsEnabled(true);
			}
		} else {
			mPbDownload.setSoundEffectsEnabled(false);
			mPbDownload.performClick();
			mPbDownload.setSoundEffectsEnabled(true);
		}
		FileKit.remove(this, ".file_external_book");
	}

	/**
	 * 获取图书详情
	 */
	private void getBookDetail(final CountDownLatch countDownLatch) {
		// Requests GET_BOOK_DETAIL followed by the GUID and copies the decrypted fields into
		// mStoreBook, then rebuilds mBook from it. It counts down the shared latch once on every
		// outcome.
		MxrRequest request = new MxrRequest(Request.Method.GET,
				URLS.GET_BOOK_DETAIL + mBookGUID, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				// An error reply counts down and sets mIsShowLoadFailed, leaving mStoreBook empty
				// so later size checks ignore taps.
				if (ResponseHelper.isErrorResponse(response, BookDetailActivity.this)) {

					if (null != countDownLatch) {

						countDownLatch.countDown();
					}
					mIsShowLoadFailed = true;
					return;
				}

				// Counting down before parsing means requestServer's wait does not depend on the
				// body parsing successfully.
				if (null != countDownLatch) {

					countDownLatch.countDown();
				}
				String body = response.optString("Body");
				// An empty body means the book does not exist: the page toasts and closes.
				if (TextUtils.isEmpty(body)) {

					Toast.makeText(BookDetailActivity.this, getString(R.string.book_missing), Toast.LENGTH_SHORT)
							.show();
					finish();
					return;
				}

				body = Cryption.decryption(body);

				JSONObject bookDataObject;
				try {

					bookDataObject = new JSONObject(body);
					// Comment count from the detail reply, exposed through getCommentCount.
					commentCount = bookDataObject.optInt("bookCommentCount");
					mBookGUID = JSONObjectHelper.optString(bookDataObject, "bookGUID");
					mStoreBook.setGUID(mBookGUID);
					mStoreBook.setBookName(JSONObjectHelper.optString(bookDataObject, "bookName"));
					mStoreBook.setBookDesc(JSONObjectHelper.optString(bookDataObject, "bookDESC"));
					mStoreBook.setBookSize(bookDataObject.optLong("bookSize"));
					mStoreBook.setBookType(JSONObjectHelper.optString(bookDataObject, "bookType"));
					mStoreBook.setFileListURL(JSONObjectHelper.optString(bookDataObject, "bookFileList"));
					mStoreBook.setUnlockType(bookDataObject.optInt("bookUnlockType", 0));
					mStoreBook.setCreateDate(JSONObjectHelper.optString(bookDataObject, "bookCreateTime"));
					mStoreBook.setCoverImagePath(JSONObjectHelper.optString(bookDataObject, "bookCoverURL"));
					// The encoded cover URL plus the create-date string is the image key;
					// setDetailData, setBlurBackground and getShareBitmap build the same string,
					// so FinalBitmap cache lookups match.
					mStoreBook.setBookIconRealPath(MethodUtil.getInstance()
							.encode(mStoreBook.getCoverImagePath()) + ARUtil.getInstance()
							.getDateString(mStoreBook.getCreateDate()));
					mStoreBook.setBookPrice(bookDataObject.optDouble("bookPrice"));
					mStoreBook.setLockedPage(JSONObjectHelper.optString(bookDataObject, "bookLockedPage"));
					mStoreBook.setBookCategory(bookDataObject.optInt("bookCategory"));
					mStoreBook.setPublisher(JSONObjectHelper.optString(bookDataObject, "bookPublisherName"));
					mStoreBook.setIsNeedShowPublisherInfo(bookDataObject.optInt("isNeedShowPublisherInfo"));
					mStoreBook.setDownloadTimes(bookDataObject.optInt("bookDownloadTimes"));
					mStoreBook.setStars(bookDataObject.optInt("bookStar"));
					mStoreBook.setBookReadTimes(bookDataObject.optInt("bookReadTimes"));
					mStoreBook.setBookMailUrl(JSONObjectHelper.optString(bookDataObject, "bookMailURL"));
					mStoreBook.setPraiseTimes(bookDataObject.optInt("bookStarClickNum", 0));
					mStoreBook.setPressID(JSONObjectHelper.optString(bookDataObject, "bookPublisherID"));
					mStoreBook.setBookId(JSONObjectHelper.optString(bookDataObject, "bookId"));
					mStoreBook.setSerialNum(JSONObjectHelper.optString(bookDataObject, "bookSeries"));
					mStoreBook.setQaId(bookDataObject.optInt("qaId"));

					mStoreBook.setVipFlag(bookDataObject.optInt("vipFlag"));

					// The server sends 1 or 0 for these flags; any value other than 1, including a
					// missing key, becomes false.
					if (bookDataObject.optInt("isFreeByScan", 0) == 1) {
						mStoreBook.setFreeByScan(true);
					} else {
						mStoreBook.setFreeByScan(false);
					}
					if (bookDataObject.optInt("isSupportIsli", 0) == 1) {
						mStoreBook.setSupportIsli(true);
					} else {
						mStoreBook.setSupportIsli(false);
					}
					int vipFlag = bookDataObject.optInt("vipFlag");
					mStoreBook.setIsVipBook(vipFlag);

					mBook = ConversionUtils.storeBookToBook(mStoreBook);
					// the shelf state is the device's, kept in the local database as the shelf keeps it
					Book stored = MXRDBManager.getInstance(BookDetailActivity.this).getBook(mBookGUID);
					mBook.setShelfType(stored != null ? stored.getShelfType() : 0);
					// Runs last so the dialog it may show and the download tap it triggers see a
					// fully filled mStoreBook.
					unlockExternalBook();
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				MXRDebug.print("error");
				if (null != countDownLatch) {

					countDownLatch.countDown();
				}
				mIsShowLoadFailed = true;
			}
		});

		VolleyManager.getInstance()
				.addRequest(request);
	}

	/**
	 * On a new thread, makes sure the book's file list is stored. For a loaded, non-preview book
	 * the downloaded list is merged with the stored one through updateFileList; otherwise the
	 * downloaded list is saved as new. If the list ends up stored, the thread notifies mLock and
	 * then waits until setDetailData has run.
	 */
	private void checkFileList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A book flagged for update will download again, so its cached progress data is
				// deleted first.
				if (null != mBook && mBook.isNeedUpdate()) {
					DownloadHelper.getInstance()
							.deleteProgressDataByID(mBookGUID);
				}

				MXRFileListManager fileListManage = new MXRFileListManager();
				boolean isLoaded = fileListManage.isLoaded(BookDetailActivity.this, mBookGUID);
				boolean isFileListReady = true;

				if (isLoaded && !fileListManage.isPreviewBook(BookDetailActivity.this, mBookGUID)) {

					// fileJson is a field the listener writes; the emptiness check right after
					// this call reads whatever value it holds at that moment.
					BookDownloadListUtils.getBookDownloadList(mBookGUID,
							new BookDownloadListUtils.BookDownLoadList() {
								@Override
								public void onListSuccess(String result) {
									if (null != result) {
										fileJson = result;
									}
								}

								@Override
								public void onListFailed(VolleyError error) {
									error.printStackTrace();
								}
							}, true);

					if (!TextUtils.isEmpty(fileJson)) {
						String fileListJson = fileJson;
						String oldJson = fileListManage
								.getFileListContent(BookDetailActivity.this,
										mBookGUID);

						fileListManage.updateFileList(
								BookDetailActivity.this, oldJson, fileListJson,
								mBookGUID);
					} else {
						isFileListReady = false;
					}
				} else {

					BookDownloadListUtils.getBookDownloadList(mBookGUID,
							new BookDownloadListUtils.BookDownLoadList() {
								@Override
								public void onListSuccess(String result) {
									if (null != result) {
										fileJson = result;
									}
								}

								@Override
								public void onListFailed(VolleyError error) {
									error.printStackTrace();
								}
							}, true);

					if (!TextUtils.isEmpty(fileJson)) {

						fileListManage.saveFileList(BookDetailActivity.this,
								mBookGUID, fileJson);
					} else {
						isFileListReady = false;
					}
				}

				// Both conditions must hold: the list is stored on disk and this pass obtained
				// list JSON.
				if (fileListManage.isLoaded(BookDetailActivity.this,
						mBookGUID) && isFileListReady) {

					// Wakes one thread waiting on mLock, then blocks this worker thread on
					// mSetDetailDataLock until setDetailData has run.
					synchronized (mLock) {
						mLock.notify();
					}

					synchronized (mSetDetailDataLock) {

						try {
							// The loop guards against spurious wakeups. mDetailDataSet is set only
							// by setDetailData and never cleared, so once it has run, any later
							// pass skips the wait.
							while (!mDetailDataSet) {
								mSetDetailDataLock.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Single click dispatcher for every registered view, chosen by view id. The whole body is
	 * wrapped in try/catch, so a failing branch only prints its stack trace.
	 */
	@Override
	public void onClick(View v) {

		try {
			// 对于点击事件，若在800ms内连续多次触发，则无视.
			if (System.currentTimeMillis() - mClickTime < 800) {
				return;
			}
			mClickTime = System.currentTimeMillis();

			int id = v.getId();
			if (id == R.id.iv_egg) {

				Intent intent = new Intent(this, SwingEggWebViewActivity.class);
				intent.putExtra("url", UrlConstant.EGG_URL);
				startActivity(intent);
				MobclickAgent.onEvent(this, getString(R.string.mob_Egg_BDetail_click));
			} else if (id == R.id.pb_download) {

				// Marks that the user started a download here. collectCancel then keeps the record
				// instead of deleting it, and progress and success callbacks redraw the button.
				isClickDownload = true;

				// A zero size, as in the empty mStoreBook before details load, makes the tap do
				// nothing.
				if (0 == mStoreBook.getBookSize()) {
					return;
				}

				// UnlockBook decides between purchase, activation and download for this book,
				// using the source type from the intent.
				mUnlockStoreBook = new UnlockBook(this, mStoreBook);
				mUnlockStoreBook.unLockAndDownload(mDownloadSourceType);
			} else if (id == R.id.iv_buy) {

				DataStatistics.getInstance(this)
						.goBuyEntityBook();
				NetworkInfo info = ConnectServerFacade.getInstance()
						.checkNetwork(this);
				// With a mall URL the purchase page opens only when a network is present; without
				// a URL the buy button and its label are hidden.
				if (!TextUtils.isEmpty(mStoreBook.getBookMailUrl())) {
					if (info != null) {
						showWebsiteViewPhysicalBookDialog();
					} else {
						mCurrentDialog = MethodUtil.getInstance()
								.showToast(BookDetailActivity.this,
										getString(R.string.network_poor));
					}
				} else {
					mIvBuy.setVisibility(View.GONE);
					mTvNeedBook.setVisibility(View.GONE);
				}
			} else if (id == R.id.iv_share) {
				Log.e("wz", "goShare");
				goShare();
			} else if (id == R.id.iv_book_cover) {
				//图片放大
				showImageDialog();
			} else if (id == R.id.tv_publisher) {
				DataStatistics.getInstance(this)
						.showPublisherDetailInfo();
				getPublisherDetail(mBookGUID);
			} else if (id == R.id.iv_collect) {

				if (0 == mStoreBook.getBookSize()) {
					return;
				}

				if (ConnectServerFacade.getInstance()
						.checkNetwork(BookDetailActivity.this) == null) {

					showToastDialog(getString(R.string.network_error));
				} else {

					// Toggles collection. Removal is local first (collectCancel); adding waits for
					// the server request before collectAdd marks the book locally.
					if (mCollectState == STATE_COLLECT) {
						collectCancel();
					} else {

						// The loading dialog covers the request and is dismissed on success and on
						// error.
						startLoadingDialog();

						DataStatistics.getInstance(this)
								.collectBook();

						CollectUtils.collectAdd(this, mStoreBook.getGUID(),
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										collectAdd();
										stopLoadingDialog();
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										stopLoadingDialog();
									}
								});
					}
				}
			} else if (id == R.id.ll_inside_float || id == R.id.ll_outside_float) {

				// The inline and pinned comment bars behave the same: two analytics events, then
				// login, then a phone-binding check before the editor opens with comment type 3.
				DataStatistics.getInstance(this)
						.book_comment();
				DataStatistics.getInstance(this)
						.detailCommentBtn();
				saveClickEvent("Detail_commentBtn");
				saveClickEvent("book_comment");

				if (!MethodUtil.getInstance()
						.isUserLogin(this)) {

					MethodUtil.getInstance()
							.goLogin(BookDetailActivity.this);
				} else {

					if (MaterialDialogUtil.showBindPhoneDialog(this)) {

						showCommentFragment(3);
					}
				}
			} else if (id == R.id.tv_load_failed) {

				// After more than six retries a single-button dialog suggests changing network
				// instead of retrying; it stays in mCurrentDialog until its button dismisses it.
				mClickTimes++;
				if (mClickTimes > 6) {

					mCurrentDialog = MaterialDialogUtil.getSingleButton(this);
					((MaterialDialog) mCurrentDialog).getBuilder()
							.content(getResources().getString(R.string.change_net_try))
							.positiveText(getResources().getString(R.string.ok))
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

									mCurrentDialog.dismiss();
								}
							})
							.show();
					return;
				}

				requestServer();
			} else if (id == R.id.tv_look_more) {

				DataStatistics.getInstance(this)
						.book_AllComments();
				if (!MethodUtil.getInstance()
						.isUserLogin(this)) {

					MethodUtil.getInstance()
							.goLogin(BookDetailActivity.this);
				} else {

					Intent i = new Intent(this, BookCommentActivity.class);
					// Passes the loaded first page along with page 1 and size 10 so
					// BookCommentActivity can continue from there; it returns its rating state
					// under REFRESH_GRADE_STATUS.
					i.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) mList);
					i.putExtra("BookGUID", mBookGUID);
					i.putExtra("pageIndex", mPageIndex);
					i.putExtra("pageSize", mPageSize);
					i.putExtra("count", mCount);
					i.putExtra("isGrade", mHasGrade);
					i.putExtra("gradeStar", mUserClickedStarsNum);
					startActivityForResult(i, REFRESH_GRADE_STATUS);
				}
			} else if (id == R.id.tv_join_talk) {
				DataStatistics.getInstance(this)
						.guide_to_topic();
				Intent intent = new Intent(this, TopicPageActivity.class);
				intent.putExtra("topicName", mBookTopicInfo.getName());
				intent.putExtra("topicId", mBookTopicInfo.getId());
				startActivity(intent);
			} else if (id == R.id.ll_question_start) {

				// Starting the quiz needs network and login; it opens ExamActivity with the book's
				// qaId.
				if (ConnectServerFacade.getInstance()
						.checkNetwork(this) == null) {

					showToastDialog(getString(R.string.network_error));
					return;
				}

				if (!MethodUtil.getInstance()
						.isUserLogin(this)) {

					MethodUtil.getInstance()
							.goLogin(BookDetailActivity.this);
					return;
				}

				DataStatistics.getInstance(this)
						.detailQuestionBtn();
				saveClickEvent("Detail_questionBtn");
				Intent intent = new Intent(this, ExamActivity.class);
				intent.putExtra("qaId", mStoreBook.getQaId());
				startActivity(intent);
			} else if (id == R.id.iv_video) {

				DataStatistics.getInstance(this)
						.detailGuideBtn();
				saveClickEvent("Detail_labelBtn");
				// Opens the instruction video for this book type with no transition animation.
				Intent intent = new Intent(this, OnlineVideoActivity.class);
				intent.putExtra("videoUrl", getVideoUrl());
				intent.putExtra("bookModel", mBook);
				startActivity(intent);
				//不使用页面切换动画
				overridePendingTransition(0, 0);
			} else if (id == R.id.iv_guide) {
				mIvGuide.setVisibility(View.GONE);
				ARUtil.getInstance()
						.setBookDetailGuide(this, mStoreBook.getBookType());
			} else if (id == R.id.cp_download_state1) {

				DataStatistics.getInstance(this)
						.detailRBookDownBtn();
				saveClickEvent("Detail_RbookdownBtn");
				// Slot 1 shows mRecommendBooksList[currentPos]; slots 2 and 3 use currentPos + 1
				// and currentPos + 2, each checked against the list size.
				if (mRecommendBooksList != null && mRecommendBooksList.size() > (currentPos)) {

					isRecommend = true;
					int tag = currentPos;
					StoreBook recommendBook = mRecommendBooksList.get(tag);
					if (recommendBook != null) {

						// An entry with load state -1 and no book type only holds the summary
						// fields from the extension reply, so its full details are fetched first;
						// onDetailSuccess then replaces the entry and starts the download.
						if (recommendBook.getLoadState() == -1 && StringKit.isEmpty(recommendBook.getBookType())) {

							BookDetailUtils.getBookDetail(recommendBook.getGUID(), this, false);
							DataStatistics.getInstance(BookDetailActivity.this)
									.book_page_pressDownload();
						} else {

							mUnlockBook = new UnlockBook(this, recommendBook);
							// Source type 3 is passed for downloads started from the
							// recommendation row.
							mUnlockBook.unLockAndDownload(3);
						}
					}
				}
			} else if (id == R.id.cp_download_state2) {

				DataStatistics.getInstance(this)
						.detailRBookDownBtn();
				saveClickEvent("Detail_RbookdownBtn");
				if (mRecommendBooksList != null && mRecommendBooksList.size() > (currentPos + 1)) {

					isRecommend = true;
					StoreBook recommendBook = mRecommendBooksList.get(currentPos + 1);
					if (recommendBook != null) {

						if (recommendBook.getLoadState() == -1 && StringKit.isEmpty(recommendBook.getBookType())) {
							BookDetailUtils.getBookDetail(recommendBook.getGUID(), this, false);
							DataStatistics.getInstance(BookDetailActivity.this)
									.book_page_pressDownload();
						} else {

							mUnlockBook = new UnlockBook(this, recommendBook);
							mUnlockBook.unLockAndDownload(3);
						}
					}
				}
			} else if (id == R.id.cp_download_state3) {

				DataStatistics.getInstance(this)
						.detailRBookDownBtn();
				saveClickEvent("Detail_RbookdownBtn");
				if (mRecommendBooksList != null && mRecommendBooksList.size() > (currentPos + 2)) {

					isRecommend = true;
					StoreBook recommendBook = mRecommendBooksList.get(currentPos + 2);
					if (recommendBook != null) {

						if (recommendBook.getLoadState() == -1 && StringKit.isEmpty(recommendBook.getBookType())) {
							BookDetailUtils.getBookDetail(recommendBook.getGUID(), this, false);
							DataStatistics.getInstance(BookDetailActivity.this)
									.book_page_pressDownload();
						} else {

							mUnlockBook = new UnlockBook(this, recommendBook);
							mUnlockBook.unLockAndDownload(3);
						}
					}
				}
			} else if (id == R.id.tv_recommend_change_list) {
				// Cycles currentPos through 0, 3, 6 and 9 and back to 0, one page of three each;
				// setData draws only when currentPos + 2 is within the list.
				if (currentPos == 0) {

					currentPos = 3;
				} else if (currentPos == 3) {

					currentPos = 6;
				} else if (currentPos == 6) {

					currentPos = 9;
				} else if (currentPos == 9) {

					currentPos = 0;
				}

				setData();

				DataStatistics.getInstance(this)
						.book_page_pressChange();

				DataStatistics.getInstance(this)
						.detailRBookChangeBtn();
				saveClickEvent("Detail_RbookchangeBtn");
			} else if (id == R.id.iv_recommend_book_icon1) {
				DataStatistics.getInstance(this)
						.detailReBookCoverClick();
				// Tapping a recommended cover opens another instance of this activity for that
				// book.
				if (mRecommendBooksList != null && mRecommendBooksList.size() > (currentPos)) {

					StoreBook recommendBook = mRecommendBooksList.get(currentPos);
					if (recommendBook != null) {

						Intent intent = new Intent(BookDetailActivity.this, BookDetailActivity.class);
						intent.putExtra("bookGUID", recommendBook.getGUID());
						startActivity(intent);
						DataStatistics.getInstance(BookDetailActivity.this)
								.book_detail();
					}
				}
			} else if (id == R.id.iv_recommend_book_icon2) {
				DataStatistics.getInstance(this)
						.detailReBookCoverClick();
				if (mRecommendBooksList != null && mRecommendBooksList.size() > (currentPos + 1)) {

					StoreBook recommendBook = mRecommendBooksList.get(currentPos + 1);
					if (recommendBook != null) {

						Intent intent = new Intent(BookDetailActivity.this, BookDetailActivity.class);
						intent.putExtra("bookGUID", recommendBook.getGUID());
						startActivity(intent);
						DataStatistics.getInstance(BookDetailActivity.this)
								.book_detail();
					}
				}
			} else if (id == R.id.iv_recommend_book_icon3) {
				DataStatistics.getInstance(this)
						.detailReBookCoverClick();
				if (mRecommendBooksList != null && mRecommendBooksList.size() > (currentPos + 2)) {

					StoreBook recommendBook = mRecommendBooksList.get(currentPos + 2);
					if (recommendBook != null) {

						Intent intent = new Intent(BookDetailActivity.this, BookDetailActivity.class);
						intent.putExtra("bookGUID", recommendBook.getGUID());
						startActivity(intent);
						DataStatistics.getInstance(BookDetailActivity.this)
								.book_detail();
					}
				}
			} else if (id == R.id.tv_detail) {

				DataStatistics.getInstance(this)
						.detailDetailsBtn();

				saveClickEvent("Detail_detailsBtn");
				// The detail and comment tabs swap visibility and their blue or gray backgrounds;
				// dealFloat only shows the pinned bar while the comment tab is visible.
				mLlComment.setVisibility(View.GONE);
				mLlDetail.setVisibility(View.VISIBLE);
				mTvDetail.setBackgroundResource(R.drawable.shape_detail_left_blue);
				mTvDetail.setTextColor(ContextCompat.getColor(this, R.color.white));
				mTvComment.setBackgroundResource(R.drawable.shape_comment_right_gray);
				mTvComment.setTextColor(ContextCompat.getColor(this, R.color.text_assistant_color));
			} else if (id == R.id.tv_comment) {

				DataStatistics.getInstance(this)
						.detailCommentsBtn();
				saveClickEvent("Detail_commentsBtn");
				mLlDetail.setVisibility(View.GONE);
				mLlComment.setVisibility(View.VISIBLE);
				mTvComment.setBackgroundResource(R.drawable.shape_comment_right_blue);
				mTvComment.setTextColor(ContextCompat.getColor(this, R.color.white));
				mTvDetail.setBackgroundResource(R.drawable.shape_detail_left_gray);
				mTvDetail.setTextColor(ContextCompat.getColor(this, R.color.text_assistant_color));
			} else if (id == R.id.rl_layout_check) {
				// Expands the declaration to full length or collapses it to two lines, keeping the
				// checkbox in step.
				if (isShowDeclare) {

					mTvDeclare.setMaxLines(Integer.MAX_VALUE);
					mCheckbox.setChecked(true);
					isShowDeclare = false;
				} else {

					mTvDeclare.setMaxLines(2);
					mCheckbox.setChecked(false);
					isShowDeclare = true;
				}
			} else if (id == R.id.bd_vip) {

				// Logged-in users get the recharge dialog; others get a login dialog whose result
				// returns under LOGIN_REQUEST and triggers refreshUserInfo.
				if (MethodUtil.getInstance()
						.isUserLogin(this)) {

					showVipRechargeDialog();
				} else {
					MaterialDialogUtil.showLoginDialog(this, LOGIN_REQUEST, getString(R.string.need_login_share));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request code for the login dialog started from the VIP strip.
	 */
	private static final int LOGIN_REQUEST = 0X00001;

	/**
	 * Opens the VIP recharge dialog; choosing an amount starts SelectRechargeActivity for a result
	 * and closes the dialog.
	 */
	public void showVipRechargeDialog() {

		vipRechargeDialog = new VipRechargeDialog(BookDetailActivity.this);
		vipRechargeDialog.show();
		vipRechargeDialog.setClickListener(new VipRechargeDialog.ClickListenerInterface() {

			@Override
			public void doIntent(int money, int vipDays) {

				// The chosen amount travels as a CoinPrice extra together with the number of VIP
				// days.
				CoinPrice coinPrice = new CoinPrice();
				coinPrice.setCoinPrice(money);
				Intent intent = new Intent(BookDetailActivity.this, SelectRechargeActivity.class);

				intent.putExtra("fromVipRecharge", true);
				intent.putExtra("vipDays", vipDays);
				intent.putExtra("CoinPrice", coinPrice);
				startActivityForResult(intent, REFRESH_VIP_RECHARGE);
				vipRechargeDialog.dismiss();
			}

			@Override
			public void doClose() {

				vipRechargeDialog.dismiss();
			}
		});
	}

	/**
	 * Maps mStoreBook's load state onto the download bar: 0, 1 and 2 show the stored percent, 3
	 * forces 100, -2 shows zero, and -1 and 4 rebuild the price or label view. Other values leave
	 * the bar as it is.
	 */
	private void updateDownloadButtonState() {

		int loadState = mStoreBook.getLoadState();
		int vipFlag = mStoreBook.getIsVipBook();
		switch (loadState) {
			case 0:

				mPbDownload.setStateType(0);
				mPbDownload.setProgress(getDownloadPercent(), vipFlag);
				break;

			case 1:

				mPbDownload.setStateType(1);
				mPbDownload.setProgress(getDownloadPercent(), vipFlag);
				break;

			case 2://资源下载中

				mPbDownload.setStateType(2);
				mPbDownload.setProgress(getDownloadPercent(), vipFlag);
				break;

			case 3://下载完成
				mPbDownload.setStateType(3);
				mPbDownload.setProgress(100, vipFlag);
				break;

			case -2:

				mPbDownload.setStateType(-2);
				mPbDownload.setProgress(0, vipFlag);
				break;

			case -1:

			case 4:

				dealNeedDownloadView();
				break;

			default:
				break;
		}
	}

	/**
	 * Builds the label for a book not yet downloaded from unlock type, purchase-mode fields, login
	 * and local activation, and installs it as the bar's initial view in state -1. Unlock type 0,
	 * or a nonzero type without external unlock, gives plain free download. Type 3 with external
	 * unlock depends on the account type; other types follow the purchase mode, split on whether
	 * an activity applies (mActivityID other than 0).
	 */
	private void dealNeedDownloadView() {
		View view = LayoutInflater.from(this)
				.inflate(R.layout.book_detail_download_content_layout,
						(FrameLayout) findViewById(R.id.fl_download), false);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_detail_download);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_detail_download);
		if (mStoreBook.getUnlockType() == 0) {
			imageView.setVisibility(View.GONE);
			tvContent.setText(R.string.free_download);
			mPbDownload.setInitialView(view);
			mPbDownload.setStateType(-1);
			mPbDownload.setProgress(0, mStoreBook.getIsVipBook());
			return;
		} else if (mStoreBook.getUnlockType() != 0 && !mStoreBook.isExternalUnlock()) {
			imageView.setVisibility(View.GONE);
			tvContent.setText(R.string.free_download);
			mPbDownload.setInitialView(view);
			mPbDownload.setStateType(-1);
			mPbDownload.setProgress(0, mStoreBook.getIsVipBook());
			return;
		} else if (mStoreBook.getUnlockType() == 3) {
			MXRConstant.ACCOUNT2_TYPE accountType = ((MainApplication) getApplication()).getAccountType();
			if (accountType == MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT || accountType == MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT) {
				imageView.setVisibility(View.GONE);
				tvContent.setText(R.string.free_download);
			} else {
				imageView.setVisibility(View.GONE);
				if (DBActivationManager.getInstance()
						.isBookActivated(this, mStoreBook.getGUID())) {

					tvContent.setText(R.string.free_download);
				} else {
					tvContent.setText(R.string.authorization_account_buy);
				}
			}
			mPbDownload.setInitialView(view);
			mPbDownload.setStateType(-1);
			mPbDownload.setProgress(0, mStoreBook.getIsVipBook());
			return;
		} else {
			if (mActivityID == 0) {
				//没有活动
				if (mPayMoney && mPayActivationCode) {
					//可买激活码可买钱
					if (!MethodUtil.getInstance()
							.isUserLogin(this)) {
						//未登录
						imageView.setVisibility(View.GONE);
						tvContent.setText(R.string.buy_now);
					} else {
						//已登录
						if (DBActivationManager.getInstance()
								.isBookActivated(this, mStoreBook.getGUID())) {

							imageView.setVisibility(View.GONE);
							tvContent.setText(R.string.free_download);
						} else {
							imageView.setVisibility(View.GONE);
							tvContent.setText(R.string.buy_now);
						}
					}
				} else if (mPayMoney && !mPayActivationCode) {
					//只可买钱
					if (!MethodUtil.getInstance()
							.isUserLogin(this)) {
						//未登录
						if (mNormalPriceType == 1) {
							// Money-only, not logged in: price type 1 shows the
							// detail_download_mxb icon and 2 the detail_download_mxz icon, each
							// with mNormalPrice in the label; a type 2 book that is free by scan
							// shows the buy label without a price.
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.detail_download_mxb);
							tvContent.setText(getString(R.string.detail_download_mxb_buy, mNormalPrice));
						} else if (mNormalPriceType == 2) {
							if (mStoreBook.isFreeByScan()) {
								imageView.setVisibility(View.GONE);
								tvContent.setText(R.string.buy_now);
							} else {
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageResource(R.drawable.detail_download_mxz);
								tvContent.setText(getString(R.string.detail_download_mxz_buy, mNormalPrice));
							}
						}
					} else {
						//已登录
						if (DBActivationManager.getInstance()
								.isBookActivated(this, mStoreBook.getGUID())) {

							imageView.setVisibility(View.GONE);
							tvContent.setText(R.string.free_download);
						} else {
							if (mNormalPriceType == 1) {
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageResource(R.drawable.detail_download_mxb);
								tvContent.setText(getString(R.string.detail_download_mxb_buy, mNormalPrice));
							} else if (mNormalPriceType == 2) {
								if (mStoreBook.isFreeByScan()) {
									imageView.setVisibility(View.GONE);
									tvContent.setText(R.string.buy_now);
								} else {
									imageView.setVisibility(View.VISIBLE);
									imageView.setImageResource(R.drawable.detail_download_mxz);
									tvContent.setText(getString(R.string.detail_download_mxz_buy, mNormalPrice));
								}
							}
						}
					}
				} else if (!mPayMoney && mPayActivationCode) {
					//只可买激活码
					if (mActivationType == 1) {
						//扫码
						if (DBActivationManager.getInstance()
								.isBookActivated(this, mStoreBook.getGUID())) {

							imageView.setVisibility(View.GONE);
							tvContent.setText(R.string.free_download);

							mPbDownload.setInitialView(view);
							mPbDownload.setStateType(-1);
							mPbDownload.setProgress(0, mStoreBook.getIsVipBook());
							return;
						} else if (!MethodUtil.getInstance()
								.isUserLogin(this)) {
							//未登录
							imageView.setVisibility(View.GONE);
							tvContent.setText(R.string.scan_free);
						} else {
							if (DBActivationManager.getInstance()
									.isBookActivated(this, mStoreBook.getGUID())) {

								imageView.setVisibility(View.GONE);
								tvContent.setText(R.string.free_download);
							} else {
								imageView.setVisibility(View.GONE);
								tvContent.setText(R.string.scan_free);
							}
						}
					} else if (mActivationType == 2
							|| mActivationType == 0) {
						//输激活码
						if (!MethodUtil.getInstance()
								.isUserLogin(this)) {
							//未登录
							imageView.setVisibility(View.GONE);
							tvContent.setText(R.string.input_code_buy);
						} else {
							if (DBActivationManager.getInstance()
									.isBookActivated(this, mStoreBook.getGUID())) {

								imageView.setVisibility(View.GONE);
								tvContent.setText(R.string.free_download);
							} else {
								imageView.setVisibility(View.GONE);
								tvContent.setText(R.string.input_code_buy);
							}
						}
					}
				} else {
					//都不可以 ，正常的注册免费
					imageView.setVisibility(View.GONE);
					tvContent.setText(R.string.free_download);
				}
			} else {
				//有活动
				if (mActivityType == 0) {
					//活动为买钱
					if (!MethodUtil.getInstance()
							.isUserLogin(this)) {
						//未登录
						if (mDiscountPriceType == 1) {
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.detail_download_mxb);
							tvContent.setText(getString(R.string.detail_download_mxb_buy,
									mDiscountPrice));
						} else if (mDiscountPriceType == 2) {
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.detail_download_mxz);
							tvContent.setText(getString(R.string.detail_download_mxz_buy,
									mDiscountPrice));
						}
						setRightConer();
					} else {
						//已登录
						if (DBActivationManager.getInstance()
								.isBookActivated(this, mStoreBook.getGUID())) {

							imageView.setVisibility(View.GONE);
							tvContent.setText(R.string.free_download);
						} else {
							if (mDiscountPriceType == 1) {
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageResource(R.drawable.detail_download_mxb);
								tvContent.setText(getString(R.string.detail_download_mxb_buy,
										mDiscountPrice));
							} else if (mDiscountPriceType == 2) {
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageResource(R.drawable.detail_download_mxz);
								tvContent.setText(getString(R.string.detail_download_mxz_buy,
										mDiscountPrice));
							}
							setRightConer();
						}
					}
				} else if (mActivityType == 1) {
					//普通正常的注册免费 (有平台活动)
					mIvActivity.setImageResource(R.drawable.upper_right_conner_detailfree);
					imageView.setVisibility(View.GONE);
					tvContent.setText(R.string.free_download);
				} else if (mActivityType == 3) {
					//买钱免费得(活动)
					if (DBActivationManager.getInstance()
							.isBookActivated(this, mStoreBook.getGUID())) {

						imageView.setVisibility(View.GONE);
						tvContent.setText(R.string.free_download);
					} else {
						if (mNormalPriceType == 1) {
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.detail_download_mxb);
							tvContent.setText(getString(R.string.detail_download_mxb_buy_free_get,
									mNormalPrice));
						} else if (mNormalPriceType == 2) {
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.detail_download_mxz);
							tvContent.setText(getString(R.string.detail_download_mxz_buy_free_get, mNormalPrice));
						}
					}
				} else {
					imageView.setVisibility(View.GONE);
					tvContent.setText(R.string.free_download);
				}
			}
		}

		// VIP books get an extra note appended, except on the branches that returned earlier.
		if (mStoreBook.getIsVipBook() == 1) {
			tvContent.append(getString(R.string.vip_book_free));
		}

		mPbDownload.setInitialView(view);
		mPbDownload.setStateType(-1);
		mPbDownload.setProgress(0, mStoreBook.getIsVipBook());
	}

	/**
	 * Sets the corner badge only while the activity's server time is before its end time.
	 * Different price types get the generic discount badge; with the same type, the
	 * discount/normal ratio is rounded half-up to one decimal and scaled to tenths. For example
	 * 35/50 = 0.7 gives 7, and 33/50 = 0.66 rounds to 0.7, also 7. Ratios that round to 0.0 or 1.0
	 * match no badge.
	 */
	private void setRightConer() {
		if (mActivitySysTime < mActivityEndTime) {
			if (mNormalPriceType != mDiscountPriceType) {
				mIvActivity.setImageResource(R.drawable.upper_right_conner_detaildiscount);
			} else if (mNormalPrice > 0) {
				double discountDouble = (double) mDiscountPrice / (double) mNormalPrice;
				BigDecimal decimal = new BigDecimal(discountDouble).setScale(1, BigDecimal.ROUND_HALF_UP);
				double roundDiscount = decimal.doubleValue();
				int discount = (int) (roundDiscount * 10);

				if (discount == 1) {

					mIvActivity.setImageResource(R.drawable.upper_right_conner_detail1);
				} else if (discount == 2) {

					mIvActivity.setImageResource(R.drawable.upper_right_conner_detail2);
				} else if (discount == 3) {

					mIvActivity.setImageResource(R.drawable.upper_right_conner_detail3);
				} else if (discount == 4) {

					mIvActivity.setImageResource(R.drawable.upper_right_conner_detail4);
				} else if (discount == 5) {

					mIvActivity.setImageResource(R.drawable.upper_right_conner_detail5);
				} else if (discount == 6) {

					mIvActivity.setImageResource(R.drawable.upper_right_conner_detail6);
				} else if (discount == 7) {

					mIvActivity.setImageResource(R.drawable.upper_right_conner_detail7);
				} else if (discount == 8) {

					mIvActivity.setImageResource(R.drawable.upper_right_conner_detail8);
				} else if (discount == 9) {

					mIvActivity.setImageResource(R.drawable.upper_right_conner_detail9);
				}
			}
		}
	}

	/**
	 * Shows not-collected at once, then updates local data. If bits 2 and 4 are both set, the load
	 * type is not 4 and there is progress, or the user started a download here, only shelf bit 1
	 * is cleared; otherwise the book and its data are deleted and the state returns to NO_DATA.
	 * The server removal is sent with no listeners.
	 */
	private void collectCancel() {

		setBtnCollectState(STATE_NOT_COLLECT);
		if (mBook != null) {

			int shelfType = mBook.getShelfType();

			if (((shelfType & 2) != 0 && (shelfType & 4) != 0
					&& mBook.getLoadType() != 4
					&& !(getDownloadPercent() <= 0)) || isClickDownload) {

				// & ~1 clears only the shelf bit, so a shelf type of 7 becomes 6.
				mBook.setShelfType(mBook.getShelfType() & (~1));
				MXRDBManager.getInstance(BookDetailActivity.this)
						.updateBook(mBook);
			} else {
				DBBookShelfManager.getInstance()
						.deleteBookAndData(BookDetailActivity.this, mBook.getGUID());
				mBookStateType = MXRConstant.BOOK_STATE_TYPE.NO_DATA;
			}

			OttoBus.getInstance().post(new BusShelfChange());
		}

		CollectUtils.collectCancel(BookDetailActivity.this, new String[]{mStoreBook.getGUID()},
				null, null);
	}

	/**
	 * Called after the server add succeeds, or directly from the magic-lamp path. Needs network
	 * and disk space; then it queues the book paused, or moves an already downloaded book to the
	 * front of the shelf, marks it collected, toasts and tells shelf listeners.
	 */
	private void collectAdd() {

		if (ConnectServerFacade.getInstance()
				.checkNetwork(this) == null) {
			showToastDialog(getString(R.string.network_error));
			return;
		}

		if (FileOperator.isOutOfDiskSpace()) {

			MaterialDialogUtil.getDialogCtrlView(BookDetailActivity.this)
					.getBuilder()
					.content(R.string.out_of_disk_space)
					.positiveText(getResources().getString(R.string.i_see))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {

							dialog.dismiss();
						}
					})
					.show();
			return;
		}

		addDownloadItemIfNeeded(false);
		setBtnCollectState(STATE_COLLECT);
		ARUtil.getInstance()
				.setIsAddShelf(BookDetailActivity.this, true, mBookGUID);
		ToastUtil.showCollectSuccessToast(getString(R.string.collect_success))
				.show();
		OttoBus.getInstance().post(new BusShelfChange());
	}

	/**
	 * Also keeps mBookStateType in step. Collecting an UN_KNOW book makes it COLLECT with load
	 * state 4; uncollecting a COLLECT book returns it to UN_KNOW with load state -1. Books in
	 * download states keep them.
	 */
	private void setBtnCollectState(int state) {

		switch (state) {
			case STATE_NOT_COLLECT:

				mCollectState = STATE_NOT_COLLECT;
				if (MXRConstant.BOOK_STATE_TYPE.COLLECT == mBookStateType) {
					mBookStateType = MXRConstant.BOOK_STATE_TYPE.UN_KNOW;

					mStoreBook.setLoadState(-1);
				}
				mIvCollect.setImageResource(R.drawable.detail_no_zan);
				break;

			case STATE_COLLECT:

				mCollectState = STATE_COLLECT;
				if (mBookStateType == MXRConstant.BOOK_STATE_TYPE.UN_KNOW) {
					mBookStateType = MXRConstant.BOOK_STATE_TYPE.COLLECT;
					mStoreBook.setLoadState(4);
				}
				mIvCollect.setImageResource(R.drawable.detail_zan);
				break;

			default:
				break;
		}
	}

	/**
	 * Releases the checkFileList worker first, then starts the blurred header and fills every
	 * detail view from mStoreBook.
	 */
	private void setDetailData() {

		synchronized (mSetDetailDataLock) {
			mDetailDataSet = true;
			mSetDetailDataLock.notifyAll();
		}
		setBlurBackground();
		// Counts of 10000 or more are shown in ten-thousands: 123456 reads become 12.3456,
		// formatted by the ten_thousand placeholder string.
		if (mStoreBook.getBookReadTimes() < 10000) {

			mTvReadCount.setText(getResources().getString(R.string.person_placeholder,
					mStoreBook.getBookReadTimes()));
		} else {

			mTvReadCount.setText(getResources().getString(R.string.ten_thousand_person_placeholder,
					(float) mStoreBook.getBookReadTimes() / 10000));
		}

		if (mStoreBook.getDownloadTimes() < 10000) {

			mTvDownloadedCount.setText(getResources().getString(R.string.times_placeholder,
					mStoreBook.getDownloadTimes()));
		} else {

			mTvDownloadedCount.setText(getResources().getString(R.string.ten_thousand_times_placeholder,
					(float) mStoreBook.getDownloadTimes() / 10000));
		}

		if (mStoreBook.getPraiseTimes() < 0) {

			mStoreBook.setPraiseTimes(0);
		}

		// Type 1 books save their mall URL through ARUtil; type 4 books never show the buy button.
		if ("1".equals(mStoreBook.getBookType())) {

			ARUtil.getInstance()
					.saveHandDrawMailURL(this, mBookGUID, mStoreBook.getBookMailUrl());
		} else if ("4".equals(mStoreBook.getBookType())) {

			mIsNeedShowBuy = false;
		}

		// Type 200, a suppressed buy flag, or a missing mall URL hides the buy button and its
		// label.
		if ("200".equals(mStoreBook.getBookType()) || !mIsNeedShowBuy
				|| TextUtils.isEmpty(mStoreBook.getBookMailUrl())) {

			mIvBuy.setVisibility(View.GONE);
			mTvNeedBook.setVisibility(View.GONE);
		}

		mFinalBitmap.display(mIvBookCover, MethodUtil.getInstance()
				.encode(mStoreBook.getCoverImagePath()) + ARUtil.getInstance()
				.getDateString(mStoreBook.getCreateDate()));

		// Shown as collected only when the book is in the database, ARUtil's add-to-shelf flag is
		// set and shelf bit 1 is on; a book missing from the database is shown as not collected.
		if (MXRDBManager.getInstance(this)
				.isBookExist(mBookGUID)) {

			if (mBook != null
					&& ARUtil.getInstance()
					.getIsAddShelf(this, mBookGUID) && (mBook.getShelfType() & 1) != 0) {

				setBtnCollectState(STATE_COLLECT);
			}
		} else {

			setBtnCollectState(STATE_NOT_COLLECT);
		}

		if (!TextUtils.isEmpty(mStoreBook.getBookName())) {

			mTvBookName.setText(mStoreBook.getBookName());
		}

		if (!TextUtils.isEmpty(mStoreBook.getPublisher())) {

			// Publisher names longer than five characters keep only the first five: a
			// seven-character name is cut after its fifth character.
			if (mStoreBook.getPublisher()
					.length() > 5) {

				mTvPublisher.setText(getResources().getString(R.string.publisher_placeholder,
						mStoreBook.getPublisher()
								.substring(0, 5)));
			} else {
				mTvPublisher.setText(getResources().getString(R.string.publisher_placeholder,
						mStoreBook.getPublisher()));
			}
		}

		if (mStoreBook.isNeedShowPublisherInfo() == 1) {

			mTvDeclare.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(mStoreBook.getBookDesc())) {

			// The #r#n markers in the description are removed before display.
			mTvBookContents.setText(mStoreBook.getBookDesc()
					.replace("#r#n", ""));
		}

		// The star count is halved before display, so a value of 7 fills 3.5 stars.
		mRbZan.setStarFillCount(this, mStoreBook.getStars() / 2f);
		updateDownloadButtonState();

		if (0 == mStoreBook.getQaId()) {
			mLlQuestion.setVisibility(View.GONE);
		} else {
			mLlQuestion.setVisibility(View.VISIBLE);
		}

		if (mIvIsli != null) {
			if (mStoreBook.isSupportIsli()) {
				mIvIsli.setVisibility(View.VISIBLE);
			} else {
				mIvIsli.setVisibility(View.GONE);
			}
		}

		// The egg icon is hidden for every book type except 4.
		if (!"4".equals(mStoreBook.getBookType())) {
			mImgEgg.setVisibility(View.GONE);
		}
	}

	/**
	 * On a new thread, downloads the cover directly from its URL, blurs it with radius 25 and sets
	 * it as the header background on the UI thread. Any exception only prints a stack trace and
	 * leaves the background unchanged.
	 */
	private void setBlurBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					URL url = new URL(MethodUtil.getInstance()
							.encode(mStoreBook.getCoverImagePath()) + ARUtil.getInstance()
							.getDateString(mStoreBook.getCreateDate()));
					URLConnection connection = url.openConnection();
					connection.connect();
					InputStream inputStream = connection.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();

					if (null != bitmap) {

						mBlurBitmap = ImageUtil.blur(BookDetailActivity.this, bitmap, 25f);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								BitmapDrawable blurDrawable = new BitmapDrawable(mBlurBitmap);
								mLlBookInfo.setBackground(blurDrawable);
							}
						});
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Replaces any open dialog with a preview of the physical book's mall page.
	 */
	private void showWebsiteViewPhysicalBookDialog() {

		dismissCurrentDialog();
		mCurrentDialog = new WebsiteViewPhysicalBookDialog(BookDetailActivity.this,
				mStoreBook.getBookMailUrl(), false);
		mCurrentDialog.show();
	}

	/**
	 * The zoom dialog receives getShareBitmap, which is null when the cover is not in
	 * FinalBitmap's cache.
	 */
	private void showImageDialog() {
		//图片放大
		dismissCurrentDialog();
		mCurrentDialog = new ImageViewDialog(BookDetailActivity.this, getShareBitmap(), false);
		mCurrentDialog.show();
	}

	/**
	 * Replaces any open dialog with a toast-style one; nothing is shown while finishing or for an
	 * empty message.
	 */
	private void showToastDialog(String message) {

		if (!isFinishing() && !TextUtils.isEmpty(message)) {

			dismissCurrentDialog();
			mCurrentDialog = MethodUtil.getInstance()
					.showToast(this, message);
		}
	}

	private void showToastDialog(String message, int duration) {

		if (!isFinishing() && !TextUtils.isEmpty(message)) {

			dismissCurrentDialog();
			mCurrentDialog = MethodUtil.getInstance()
					.showToast(this, message, duration);
		}
	}

	/**
	 * mCurrentDialog holds one dialog at a time; every show helper calls this first so the
	 * previous one is closed.
	 */
	private void dismissCurrentDialog() {

		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {

			mCurrentDialog.dismiss();
		}
		mCurrentDialog = null;
	}

	/**
	 * Looks up the cover in FinalBitmap's cache under the same key setDetailData displayed it
	 * with. If that misses, the last double slash in the raw path is collapsed to one and the
	 * lookup repeated, turning a/b//c.png into a/b/c.png. A found bitmap is kept for later calls.
	 */
	private Bitmap getShareBitmap() {
		if (null == mShareBitmap) {

			try {
				if (!TextUtils.isEmpty(mStoreBook.getCoverImagePath())) {

					String imagePath =
							MethodUtil.getInstance().encode(mStoreBook.getCoverImagePath())
									+ ARUtil.getInstance().getDateString(mStoreBook.getCreateDate());

					mShareBitmap = mFinalBitmap.getBitmapFromCache(imagePath);
					if (null == mShareBitmap) {

						String checkPath = mStoreBook.getCoverImagePath();
						int position = checkPath.lastIndexOf("//");
						if (position > 0 && position < checkPath.length() - 1) {

							checkPath = checkPath.substring(0, position) + checkPath.substring(position + 1);
							imagePath = MethodUtil.getInstance()
									.encode(checkPath)
									+ ARUtil.getInstance()
									.getDateString(mStoreBook.getCreateDate());
							mShareBitmap = mFinalBitmap.getBitmapFromCache(imagePath);
						}
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return mShareBitmap;
	}

	/**
	 * Saves the page's behavior record and sets mIsStop, which makes the egg callbacks ignore
	 * events until onStart.
	 */
	@Override
	protected void onStop() {

		super.onStop();
		saveOneMinuteUserData();
		mIsStop = true;
	}

	/**
	 * Appends a timestamped click to clickarray, which initStartTimeData recreates on each
	 * onResume; onStop hands the batch with the page start time to OneMinuteBehaviorManager.
	 */
	private void saveClickEvent(String mClickKey) {

		ClickEventModel eventModel = new ClickEventModel();
		eventModel.setName(mClickKey);
		eventModel.setStartTime(OneMinuteBehaviorManager.timeFormat(System.currentTimeMillis()));
		clickarray.add(eventModel);
	}

	private void initStartTimeData() {

		startTime = System.currentTimeMillis();

		pageEventModel = new PageEventModel();
		clickarray = new ArrayList<>();
	}

	private void saveOneMinuteUserData() {

		pageEventModel.setName("BookDetailActivity");
		OneMinuteBehaviorManager.getInstance()
				.addPageEventModel(startTime, pageEventModel, clickarray);
	}

	/**
	 * Reverses each registration from onCreate and initData, clears the unlock helper's context,
	 * removes pending handler work and nulls mHandler so late callbacks skip their messages,
	 * recycles mBitmap and shuts down the executor.
	 */
	@Override
	protected void onDestroy() {

		if (mUnlockStoreBook != null) {

			mUnlockStoreBook.setContext(null);
		}
		OttoBus.getInstance()
				.unregister(this);
		MXRDownloadManager.getInstance(this)
				.unregisterDownloadListner(this);
		MXRCaiDanManager.getInstance()
				.unregisterColorEggListener(toString());
		MXRBookUpdateManager.getInstance()
				.unregisterListener(toString());

		if (mStoreBook != null && "105".equals(mStoreBook.getBookType())) {

			MagicglassUtils.getInstance()
					.unregisterDownloadListener();
		}

		if (mHandler != null) {

			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		dismissCurrentDialog();

		if (null != mBitmap) {
			mBitmap.recycle();
			mBitmap = null;
		}

		if (mExecutor != null) {

			mExecutor.shutdown();
			mExecutor = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {

		mIsStop = false;
		super.onStart();
	}

	@Override
	protected void onResume() {

		initStartTimeData();
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {

		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * The download queue changed: this book's state is re-read from the database; its button is
	 * redrawn if the user downloaded here, and the recommendation row is redrawn once a
	 * recommendation download has been started.
	 */
	@Override
	public void onUpdateQueueView() {
		refreshBook();
		if (mHandler != null && isClickDownload) {
			// Removing before sending keeps at most one pending redraw in the queue.
			mHandler.removeMessages(HANDLE_UPDATA_STATUS);
			mHandler.sendEmptyMessage(HANDLE_UPDATA_STATUS);
		}

		if (isRecommend) {

			refreshBookState(true);

			if (mHandler != null) {
				mHandler.sendEmptyMessage(LOAD_RECOMMEND_BOOKDATA);
			}
		}
	}

	/**
	 * Copies the database record's state into mBookStateType and mStoreBook. Skipped for
	 * magic-lamp entry, where requestServer's flow decides, and for books with no record, whose
	 * state stays as it was.
	 */
	private void refreshBook() {

		if (TextUtils.isEmpty(mBookGUID)) {
			return;
		}
		if (!mIsFromMagicLamp) {
			Book book = MXRDBManager.getInstance(this)
					.getBook(mBookGUID);
			if (book != null) {
				if ((book.isNeedUpdate())) {
					mBookStateType = MXRConstant.BOOK_STATE_TYPE.UPDATE;
					book.setLoadState(-2);
					mStoreBook.setLoadState(-2);
				} else {
					// Reaching 100 percent counts as downloaded even when the stored state says
					// otherwise.
					if (book.getDownloadPercent() >= 100) {
						book.setLoadState(3);
					}
					switch (book.getLoadState()) {
						case 3:
							mBookStateType = MXRConstant.BOOK_STATE_TYPE.DOWNLOADED;
							mStoreBook.setLoadState(3);
							break;

						case 2:
							mBookStateType = MXRConstant.BOOK_STATE_TYPE.DOWNLOADING;
							mStoreBook.setLoadState(2);
							break;

						case 1:
							mBookStateType = MXRConstant.BOOK_STATE_TYPE.PAUSE;
							mStoreBook.setLoadState(1);
							break;

						case 0:
							mBookStateType = MXRConstant.BOOK_STATE_TYPE.WAIT;
							mStoreBook.setLoadState(0);
							break;

						case -2:
							mBookStateType = MXRConstant.BOOK_STATE_TYPE.UPDATE;
							mStoreBook.setLoadState(-2);
							break;

						case 4:
							mBookStateType = MXRConstant.BOOK_STATE_TYPE.COLLECT;
							mStoreBook.setLoadState(4);
							break;

						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Progress for this book comes from DownloadHelper's cached byte count rather than from
	 * loadInfor. It is clamped to the book size and capped at 99.9 so only the success callback
	 * shows 100: 5 MB of 20 MB gives 25.0, and zero bytes sends nothing.
	 */
	@Override
	public void onDownLoading(LoadInfor loadInfor) {
		if (null != loadInfor && mStoreBook != null && !TextUtils.isEmpty(mBookGUID)) {
			if (loadInfor.getBookGUID()
					.equals(mBookGUID)) {

				long currentSize = DownloadHelper.getInstance()
						.getCachedProgressData(mBookGUID);

				if (currentSize > loadInfor.getBookSize()) {
					currentSize = loadInfor.getBookSize();
				}
				if (currentSize != 0) {
					float percent = 100f * currentSize / loadInfor.getBookSize();
					percent = percent > 99.9f ? 99.9f : percent;
					// The percent is also stored in the database so a later refreshBook or reopen
					// shows the same progress.
					MXRDBManager.getInstance(this)
							.updateDownloadPercentForBook(mBookGUID, percent);
					mStoreBook.setDownloadPercent(percent);
					mStoreBook.setLoadState(2);
					if (mHandler != null) {
						// 刷新当前图书下载进度
						mHandler.sendEmptyMessage(1003);
					}
				}
			}
		}

		// Recommended books get the same byte-based percent and the downloading state, then the
		// row is redrawn through the handler.
		if (isRecommend) {

			if (mRecommendBooksList == null) {
				return;
			}

			if (loadInfor != null) {

				long currentSize = DownloadHelper.getInstance()
						.getCachedProgressData(loadInfor.getBookGUID());
				if (currentSize > loadInfor.getBookSize()) {

					currentSize = loadInfor.getBookSize();
				}
				if (currentSize == 0) {

					return;
				}
				float percent = 100f * currentSize / loadInfor.getBookSize();
				percent = percent > 99.9f ? 99.9f : percent;
				for (StoreBook book : mRecommendBooksList) {

					if (book.getGUID()
							.equals(loadInfor.getBookGUID())) {

						book.setDownloadPercent(percent);
						book.setLoadState(2);
						break;
					}
				}

				if (mHandler != null) {

					mHandler.sendEmptyMessage(LOAD_RECOMMEND_BOOKDATA);
				}
			}
		}
	}

	@Override
	public void onDownloadSuccessful(LoadInfor successDownloadInfor) {

		// A null info counts as this book finishing. Info for any other GUID skips this book's
		// update.
		if (null == successDownloadInfor || mStoreBook == null
				|| successDownloadInfor.getBookGUID().equals(mBookGUID)) {
			mBookStateType = MXRConstant.BOOK_STATE_TYPE.DOWNLOADED;
			if (mStoreBook != null) {
				mStoreBook.setLoadState(3);
			}
			// The redraw message is sent only if the user started the download here; otherwise the
			// state changes without an immediate redraw.
			if (mHandler != null && isClickDownload) {
				mHandler.sendEmptyMessage(HANDLE_UPDATA_STATUS);
			}
		}

		// A finished recommendation is set to 100 percent and state 3, then the row is redrawn.
		if (isRecommend && successDownloadInfor != null) {

			if (mRecommendBooksList == null) {
				return;
			}
			for (StoreBook book : mRecommendBooksList) {

				if (book.getGUID()
						.equals(successDownloadInfor.getBookGUID())) {

					book.setDownloadPercent(100f);
					book.setLoadState(3);
					break;
				}
			}

			if (mHandler != null) {

				mHandler.sendEmptyMessage(LOAD_RECOMMEND_BOOKDATA);
			}
		}
	}

	/**
	 * An egg with books makes going straight to the shelf possible; ignored while the activity is
	 * stopped.
	 */
	@Override
	public void onGetColorEgg(int eggType, List<Book> listBooks) {

		if (mIsStop) {
			return;
		}
		if (listBooks != null && listBooks.size() > 0) {

			MethodUtil.getInstance()
					.enableGo2ShelfDirectly(this, true);
		}
	}

	/**
	 * Shows a toast dialog for 5000 ms through mHandler so the dialog work runs on the UI thread;
	 * ignored while stopped.
	 */
	@Override
	public void onOpenColorEgg(final Book book) {

		if (mIsStop) {
			return;
		}
		if (book != null && mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					dismissCurrentDialog();
					showToastDialog(getString(R.string.getted_egg_later), 5000);
				}
			});
		}
	}

	/**
	 * 有图书更新
	 */
	@Override
	public void onBookHasUpdate(List<String> list) {

		// 获取到最新，是否有历史书更新
		if (list == null) {

			return;
		}

		// If this book is among those with updates, a running download is paused first and the
		// state becomes UPDATE; the first match ends the loop.
		for (String bookGUDI : list) {

			if (bookGUDI.equals(mBookGUID) && mStoreBook != null) {

				if (mStoreBook.getLoadState() == 2) {

					MXRDownloadManager.getInstance(this)
							.ctrlDownloadToPause(mBookGUID, false);
				}
				mBookStateType = MXRConstant.BOOK_STATE_TYPE.UPDATE;
				break;
			}
		}

		if (isRecommend) {

			if (mRecommendBooksList == null || list == null) {
				return;
			}
			for (String bookGUDI : list) {

				// Each matching recommended book is marked -2 and paused first if it was
				// downloading. mListLock serializes this with onDetailSuccess and
				// refreshBookState.
				synchronized (mListLock) {

					for (StoreBook book : mRecommendBooksList) {

						if (book.getGUID()
								.equals(bookGUDI) && book.getLoadState() == 2) {

							MXRDownloadManager.getInstance(this)
									.ctrlDownloadToPause(book.getGUID(), false);
							book.setLoadState(-2);
							break;
						} else if (book.getGUID()
								.equals(bookGUDI)) {

							book.setLoadState(-2);
							break;
						}
					}
				}
			}

			if (mHandler != null) {

				mHandler.sendEmptyMessage(LOAD_RECOMMEND_BOOKDATA);
			}
		}
	}

	/**
	 * Builds one line from publisher name, sex (1 is man, any other value woman), teaching age and
	 * subject, and shows it in a popup under the publisher text.
	 */
	private void getPublisherDetail(String bookGUID) {
		MxrRequest request = new MxrRequest(Request.Method.GET,
				URLS.PUBLISHER_INFO_URL + "?bookGuid=" + bookGUID, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (ResponseHelper.isErrorResponse(response, BookDetailActivity.this)) {
							return;
						}
						String body = response.optString("Body");
						body = Cryption.decryption(body);
						try {
							JSONObject object = new JSONObject(body);
							String publisher = JSONObjectHelper.optString(object, "publisher");
							String sex;
							if (object.optInt("publisherSex") == 1) {
								sex = getResources().getString(R.string.man);
							} else {
								sex = getResources().getString(R.string.woman);
							}
							int teachingAge = object.optInt("publisherTeachingAge");
							String subject = JSONObjectHelper.optString(object, "subject");

							StringBuilder builder = new StringBuilder();
							builder.append(getResources().getString(R.string.publish))
									.append(publisher)
									.append(getResources().getString(R.string.sex))
									.append(sex)
									.append(getResources().getString(R.string.working_time))
									.append(teachingAge)
									.append(getResources().getString(R.string.subject))
									.append(subject);

							showPublisherInfo(builder.toString());

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				MXRDebug.print("error");
			}
		});

		VolleyManager.getInstance()
				.addRequest(request);
	}

	/**
	 * The popup sits just below the publisher text, at its right edge minus half of
	 * login_register_182. With the text at x 100, width 200 and that dimension 364 px, x is 100 +
	 * 200 - 182 = 118.
	 */
	private void showPublisherInfo(String info) {
		PublishInfoPopupWindow popupWindow = new PublishInfoPopupWindow(this, info);
		int[] location = new int[2];
		mTvPublisher.getLocationOnScreen(location);

		int xExtraMargin = getResources().getDimensionPixelSize(R.dimen.login_register_182) / 2;

		popupWindow.showAtLocation(mTvPublisher, 0, location[0] + mTvPublisher.getWidth() - xExtraMargin, location[1] + mTvPublisher.getHeight());
	}

	/**
	 * Exposes the current GUID, which the detail reply may have replaced.
	 */
	public String getBookGUID() {

		return mBookGUID;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {

				case REFRESH_COMMENT:
					// callback_type says what changed in the comment screen; each case updates
					// mList in place and redraws through addComments.
					int type = data.getIntExtra("callback_type", 0);
					switch (type) {

						// 删除评论
						case 1:
							// Removes the comment found through mClickBookComment, then recounts
							// from the list and updates the label.
							mList.remove(getClickCommentIndex());
							mCount = mList.size();
							setCommentNum();
							addComments();
							break;

						// 新增回复
						case 2:
							UserCommentContent userCommentContent = data.getParcelableExtra("userComment");

							if (userCommentContent != null && mClickBookComment != null &&
									mClickBookComment.getCommentReplyList() != null) {

								// The new reply is inserted at the front of the clicked comment's
								// reply list when that list exists.
								mClickBookComment.getCommentReplyList()
										.add(0, userCommentContent);
							}

							addComments();
							break;

						// 删除回复
						case 3:
							// Every reply with the returned id is removed from the clicked
							// comment.
							int replyID = data.getIntExtra("replyID", 0);

							if (mClickBookComment != null) {

								Iterator<UserCommentContent> iterator = mClickBookComment.getCommentReplyList()
										.iterator();

								while (iterator.hasNext()) {

									if (replyID == iterator.next()
											.getReplayID()) {
										iterator.remove();
									}
								}
								addComments();
							}
							break;

						// vip状态变化
						case 6:
							refreshUserInfo();
							break;

						default:
							break;
					}
					break;

				case REFRESH_GRADE_STATUS:
					// Keeps the rating state from BookCommentActivity for the next editor launch.
					mHasGrade = data.getBooleanExtra("isGrade", false);
					mUserClickedStarsNum = data.getIntExtra("gradeStar", 0);
					break;

				case LOGIN_REQUEST:
					refreshUserInfo();
					break;

				default:
					break;
			}
		} else if (resultCode == Activity.RESULT_FIRST_USER) {

			// RESULT_FIRST_USER from the comment screen carries only a praise change: its count
			// and flag are copied to the clicked comment.
			if (requestCode == REFRESH_COMMENT) {
				BookComment bookComment = data.getParcelableExtra("bookComment");

				mList.get(getClickCommentIndex())
						.setZanCount(bookComment.getZanCount());
				mList.get(getClickCommentIndex())
						.setZan(bookComment.isZan());
				addComments();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Bus event after a VIP payment; on success, the VIP state and the download label are
	 * reloaded.
	 */
	@Subscribe
	public void refreshInfo(VipPayCallbackEvent event) {

		if (event.isPaySucceed()) {
			refreshUserInfo();
		}
	}

	/**
	 * 更新vip信息
	 */
	public void refreshUserInfo() {
		// Reloads the user's VIP state into UserCacheManage, then updates the VIP strip and
		// rebuilds the download label, which depends on VIP status. Does nothing when not logged
		// in.
		if (!MethodUtil.getInstance()
				.isUserLogin(this)) {
			return;
		}

		String url = URLS.GET_USER_INFO_NEW;
		MxrRequest request = new MxrRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						if (ResponseHelper.isErrorResponse(response)) {
							return;
						}

						String body = response.optString("Body");
						body = Cryption.decryption(body);
						Log.d("GET_USER_INFO_NEW", body);

						try {
							JSONObject o = new JSONObject(body);
							int vipFlag = o.optInt("vipFlag");
							int hasPresent = o.optInt("hasPresent");
							if (vipFlag == 1) {
								String startDateStr = o.optString("startDate");
								String endDateStr = o.optString("endDate");

								//当用户为vip时保存开通vip时间和结束vip时间（格式为yyyy-MM-dd HH:mm:ss）
								UserCacheManage.get()
										.setVipStartDate(startDateStr);
								UserCacheManage.get()
										.setVipEndDate(endDateStr);

								//当用户为vip时保存剩余天数
								SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date date1 = new Date(System.currentTimeMillis());
								try {

									Date date2 = ft.parse(endDateStr);
									int surplusDays = getTimeDistance(date1, date2);
									UserCacheManage.get()
											.setVipOverDays(surplusDays);
								} catch (ParseException e) {

									e.printStackTrace();
								}
							}

							UserCacheManage.get()
									.setVipFlag(vipFlag);
							// Present days are stored only when hasPresent is 1; the hasPresent
							// flag itself is stored in both cases.
							if (hasPresent == 1) {
								int presentDays = o.optInt("presentDays");
								UserCacheManage.get()
										.setPresentDays(presentDays);
							}
							UserCacheManage.get()
									.setHasPresent(hasPresent);

							if (vipFlag == 0) {
								bdVipContent.setText(getString(R.string.vip_book_detail_open_up));
							} else {
								bdVipContent.setText(getString(R.string.vip_book_detail_renew));
							}

							dealNeedDownloadView();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MXRDebug.print(error.getMessage());
			}
		});

		VolleyManager.getInstance()
				.addRequest(request);
	}

	/**
	 * 获取天数差
	 */
	public int getTimeDistance(Date date1, Date date2) {
		// Whole days between the dates by millisecond division, plus one when date2 moved back by
		// days + 1 falls on date1's day of month. From day 1 at 10:00 to day 3 at 09:00 is 47
		// hours, so 1 day; day 3 minus 2 days is day 1, the same day, giving 2.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date1);

		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(date2);

		// 1000 * 3600 * 24 is 86,400,000, which fits in int; the long difference is divided by it
		// and truncated toward zero.
		int days = (int) ((date2.getTime() - date1.getTime()) / (1000 * 3600 * 24));
		calendar2.add(Calendar.DAY_OF_MONTH, -days);
		calendar2.add(Calendar.DAY_OF_MONTH, -1);

		int calendar1Day = calendar.get(Calendar.DAY_OF_MONTH);
		int endDay = calendar2.get(Calendar.DAY_OF_MONTH);
		int surplusDays = 0;
		if (calendar1Day == endDay) {
			surplusDays = days + 1;
		} else {
			surplusDays = days;
		}
		return surplusDays;
	}

	/**
	 * Sets the result on every close path, including the back arrow and the missing-book cases:
	 * RESULT_OK with the GUID when graded, otherwise code 1000.
	 */
	@Override
	public void finish() {

		if (isGrade) {

			Intent intent = new Intent();
			intent.putExtra("BookGUID", mBookGUID);
			setResult(Activity.RESULT_OK, intent);
		} else {
			setResult(1000);
		}
		super.finish();
	}

	/**
	 * Debounced at 800 ms; the tapped view's tag carries the BookLabel whose id and name open
	 * LabelBooksActivity.
	 */
	@Override
	public void onLabelItemClick(View tagView) {

		if (System.currentTimeMillis() - mClickLableTime < 800) {
			return;
		}
		mClickLableTime = System.currentTimeMillis();

		DataStatistics.getInstance(this)
				.detailLabelBtn();
		saveClickEvent("Detail_labelBtn");
		DataStatistics.getInstance(this)
				.book_tag();

		saveClickEvent("book_tag");
		Intent intent1 = new Intent(this, LabelBooksActivity.class);
		intent1.putExtra("tagID", ((BookLabel) tagView.getTag()).getBookLabelId());
		intent1.putExtra("tagName", ((BookLabel) tagView.getTag()).getBookLabelName());
		startActivity(intent1);
	}

	/**
	 * Lets other code mark the book as rated so finish returns RESULT_OK with the GUID.
	 */
	public void isGrade(boolean isGrade) {

		this.isGrade = isGrade;
	}

	public int getCommentCount() {

		return commentCount;
	}

	/**
	 * 获取评论
	 */
	private void getBookCommentList() {
		// Loads page 1 with 10 rows. The total drives the count label, the look-more link (shown
		// at 10 or more) and the empty text. Only comments and replies with status 0, or status 2
		// or 3 written by the logged-in user, are kept.
		MxrRequest request = new MxrRequest(Request.Method.GET,
				URLS.BOOK_COMMENT_LIST + "/" + mBookGUID + "/list?" + "page=" + "1" + "&rows=" + "10", null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// On an error reply the list as it stands is redrawn and the empty text
						// follows the current count.
						if (ResponseHelper.isErrorResponse(response, BookDetailActivity.this)) {
							addComments();
							if (mCount == 0) {
								mTvNoComment.setVisibility(View.VISIBLE);
							} else {
								mTvNoComment.setVisibility(View.GONE);
							}

							return;
						}
						String body = response.optString("Body");
						body = Cryption.decryption(body);

						try {

							JSONObject o = new JSONObject(body);
							mCount = o.optInt("total");
							setCommentNum();
							// The list is cleared before filling, so a reload replaces rather than
							// appends.
							mList.clear();
							JSONArray arr = o.optJSONArray("list");

							if ((arr != null) && (arr.length() > 0)) {

								for (int i = 0; i < arr.length(); i++) {

									BookComment bookComment = new BookComment();

									JSONObject jsonObject = arr.optJSONObject(i);
									int userID = jsonObject.optInt("creatorId");
									bookComment.setUserID(userID);
									bookComment.setNickname(JSONObjectHelper.optString(jsonObject, "creatorName"));
									bookComment.setUserAvatar(JSONObjectHelper.optString(jsonObject, "creatorIcon"));
									bookComment.setStarNum(jsonObject.optInt("starNum"));
									bookComment.setContent(JSONObjectHelper.optString(jsonObject, "commentContent"));
									bookComment.setCommentID(jsonObject.optInt("commentId"));
									// createTime must match yyyy-MM-dd HH:mm:ss.SSS; a
									// ParseException ends the loop, leaving mList partly filled
									// and skipping the visibility updates below.
									bookComment.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
											.parse(JSONObjectHelper.optString(jsonObject, "createTime"))
											.getTime());
									bookComment.setCommentCount(jsonObject.optInt("replyCount"));
									int commentStatus = jsonObject.optInt("commentStatus");
									bookComment.setStatus(commentStatus);
									bookComment.setZan(jsonObject.optBoolean("isPraisedComment"));
									bookComment.setZanCount(jsonObject.optInt("praisedNum"));
									bookComment.setVipFlag(jsonObject.optInt("vipFlag"));

									JSONArray secondProArr = jsonObject.optJSONArray("commentReplyList");

									if ((secondProArr != null) && (secondProArr.length() > 0)) {

										ArrayList<UserCommentContent> subUserCommentList = new ArrayList<>();
										for (int j = 0; j < secondProArr.length(); j++) {

											UserCommentContent comment = new UserCommentContent();

											JSONObject temp = secondProArr.optJSONObject(j);
											comment.setCommentID(temp.optInt("commentId"));
											int replayUserID = temp.optInt("replierId");
											comment.setReplayUserID(replayUserID);
											comment.setOldNickname(JSONObjectHelper.optString(temp, "oldReplierName"));
											comment.setNickname(JSONObjectHelper.optString(temp, "replierName"));
											comment.setContent(JSONObjectHelper.optString(temp, "replyContent"));
											comment.setReplayID(temp.optInt("replyId"));
											comment.setVipFlag(temp.optInt("vipFlag"));
											int replyStatus = temp.optInt("replyStatus");
											comment.setStatus(replyStatus);

											// A reply is kept when its status is 0, or 2 or 3 and
											// it was written by the logged-in user, using the same
											// rule as the comments below.
											if (replyStatus == 0 ||
													(replyStatus == 2 && replayUserID == MXRDBManager.getInstance(BookDetailActivity.this)
															.getLoginUserID()) ||
													(replyStatus == 3 && replayUserID == MXRDBManager.getInstance(BookDetailActivity.this)
															.getLoginUserID())) {

												subUserCommentList.add(comment);
											}
										}
										bookComment.setCommentReplyList(subUserCommentList);
									}

									if (commentStatus == 0 ||
											(commentStatus == 2 && userID == MXRDBManager.getInstance(BookDetailActivity.this)
													.getLoginUserID()) ||
											(commentStatus == 3 && userID == MXRDBManager.getInstance(BookDetailActivity.this)
													.getLoginUserID())) {

										mList.add(bookComment);
									}
								}
							}

							if (mCount >= 10) {

								mTvLookMore.setVisibility(View.VISIBLE);
							} else {
								mTvLookMore.setVisibility(View.GONE);
							}

							if (mCount == 0) {

								mTvNoComment.setVisibility(View.VISIBLE);
							} else {
								mTvNoComment.setVisibility(View.GONE);
							}

							addComments();

						} catch (JSONException e) {

							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				addComments();
				if (mCount == 0) {
					mTvNoComment.setVisibility(View.VISIBLE);
				} else {
					mTvNoComment.setVisibility(View.GONE);
				}
			}
		});
		VolleyManager.getInstance()
				.addRequest(request);
	}

	/**
	 * Rebuilds the comment container from mList using the snippet's item views; called after every
	 * list change.
	 */
	private void addComments() {
		mLlCommentContainer.removeAllViews();
		if (null == mList) {
			return;
		}

		for (int i = 0; i < mList.size(); i++) {

			View v = mBookDetailCommentSnippet.getCommentItemView(mList.get(i));
			mLlCommentContainer.addView(v);
		}
	}

	/**
	 * Full details for a recommended book arrived: its entry is replaced at the same index under
	 * mListLock, then unlock and download start with source type 3.
	 */
	@Override
	public void onDetailSuccess(Book book) {

		if (book != null) {
			StoreBook detailBook = ConversionUtils.bookToStoreBook(book);
			synchronized (mListLock) {
				for (int j = 0; j < mRecommendBooksList.size(); j++) {

					StoreBook storeBook = mRecommendBooksList.get(j);
					if (book.getGUID()
							.equals(storeBook.getGUID())) {

						mRecommendBooksList.remove(j);
						mRecommendBooksList.add(j, detailBook);
						break;
					}
				}
			}
			mUnlockBook = new UnlockBook(this, detailBook);
			mUnlockBook.unLockAndDownload(3);
		}
	}

	@Override
	public void onDetailFailed(VolleyError error) {

		Toast.makeText(this, getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Draws the three slots from currentPos, currentPos + 1 and currentPos + 2 when all three
	 * exist. States -1 and 4 share the not-downloaded look; unknown states keep the previous look
	 * while progress still updates.
	 */
	private void setData() {

		if (mRecommendBooksList != null && mRecommendBooksList.size() > (currentPos + 2)) {

			StoreBook storeBook1 = mRecommendBooksList.get(currentPos);
			PicassoManager.getInstance()
					.displayBookIcon(storeBook1.getCoverImagePath(), mIvRecommendBookIcon1);
			mTvRecommendBookTitle1.setText(ARUtil.getInstance()
					.stringFilter(storeBook1.getBookName()));
			mIvRecommendVip1.setVisibility(storeBook1.isVipFlag() ? View.VISIBLE : View.GONE);
			switch (storeBook1.getLoadState()) {
				case -2:
					mCpDownloadState1.setStateType(-2);
					break;
				case -1:
				case 4:
					mCpDownloadState1.setStateType(-1);
					break;
				case 0:
					mCpDownloadState1.setStateType(0);
					break;
				case 1:
					mCpDownloadState1.setStateType(1);
					break;
				case 2:
					mCpDownloadState1.setStateType(2);
					break;
				case 3:
					mCpDownloadState1.setStateType(3);
					break;
				default:
					break;
			}
			mCpDownloadState1.setProgress(storeBook1.getDownloadPercent());
			mCpDownloadState1.setEnabled(true);

			StoreBook storeBook2 = mRecommendBooksList.get(currentPos + 1);
			PicassoManager.getInstance()
					.displayBookIcon(storeBook2.getCoverImagePath(), mIvRecommendBookIcon2);
			mTvRecommendBookTitle2.setText(ARUtil.getInstance()
					.stringFilter(storeBook2.getBookName()));
			mIvRecommendVip2.setVisibility(storeBook2.isVipFlag() ? View.VISIBLE : View.GONE);
			switch (storeBook2.getLoadState()) {
				case -2:
					mCpDownloadState2.setStateType(-2);
					break;
				case -1:
				case 4:
					mCpDownloadState2.setStateType(-1);
					break;
				case 0:
					mCpDownloadState2.setStateType(0);
					break;
				case 1:
					mCpDownloadState2.setStateType(1);
					break;
				case 2:
					mCpDownloadState2.setStateType(2);
					break;
				case 3:
					mCpDownloadState2.setStateType(3);
					break;
				default:
					break;
			}
			mCpDownloadState2.setProgress(storeBook2.getDownloadPercent());
			mCpDownloadState2.setEnabled(true);

			StoreBook storeBook3 = mRecommendBooksList.get(currentPos + 2);
			PicassoManager.getInstance()
					.displayBookIcon(storeBook3.getCoverImagePath(), mIvRecommendBookIcon3);
			mTvRecommendBookTitle3.setText(ARUtil.getInstance()
					.stringFilter(storeBook3.getBookName()));
			mIvRecommendVip3.setVisibility(storeBook3.isVipFlag() ? View.VISIBLE : View.GONE);
			switch (storeBook3.getLoadState()) {
				case -2:
					mCpDownloadState3.setStateType(-2);
					break;
				case -1:
				case 4:
					mCpDownloadState3.setStateType(-1);
					break;
				case 0:
					mCpDownloadState3.setStateType(0);
					break;
				case 1:
					mCpDownloadState3.setStateType(1);
					break;
				case 2:
					mCpDownloadState3.setStateType(2);
					break;
				case 3:
					mCpDownloadState3.setStateType(3);
					break;
				default:
					break;
			}
			mCpDownloadState3.setProgress(storeBook3.getDownloadPercent());
			mCpDownloadState3.setEnabled(true);
		}
	}

	/**
	 * 用本地数据库中的图书状态刷新推荐图书列表
	 *
	 * @param onlyState 为true时只刷新下载状态和进度
	 */
	private void refreshBookState(boolean onlyState) {

		// For each local book, its matching recommendation gets -2 when an update is needed, a
		// progress percent recomputed from cached bytes when unfinished, or state 3 at 100 percent
		// otherwise. With onlyState false, local metadata such as book type is copied too, which
		// lets a recommendation tap go straight to UnlockBook.
		if (mRecommendBooksList == null || mRecommendBooksList.size() == 0) {
			return;
		}
		List<Book> localBooks = MXRDBManager.getInstance(this)
				.getAllBooks();
		if (localBooks == null || localBooks.size() == 0) {
			return;
		}
		for (Book book : localBooks) {

			if (book == null) {
				continue;
			}
			if (book.isNeedUpdate()) {
				book.setLoadState(-2);
			}
			synchronized (mListLock) {

				for (StoreBook storeBook : mRecommendBooksList) {

					if (book.getGUID()
							.equals(storeBook.getGUID())) {

						if (book.isNeedUpdate()) {

							storeBook.setLoadState(-2);
						} else if (!(book.getDownloadPercent() >= 100f) && book.getLoadState() != 3) {

							resetDownloadPercent(book);
							storeBook.setLoadState(book.getLoadState());
							storeBook.setDownloadPercent(book.getDownloadPercent());
						} else {

							storeBook.setLoadState(3);
							storeBook.setDownloadPercent(100f);
						}

						if (!onlyState) {

							storeBook.setId(book.getID());
							storeBook.setBookId(book.getBookID());
							storeBook.setDownloadTimes((int) book.getDownloadTime());
							storeBook.setBookReadTimes((int) book.getReadTime());
							storeBook.setBookSize(book.getBookSize());
							storeBook.setBookPress(book.getPressID());
							storeBook.setBookType(book.getBookType());
							storeBook.setCreateDate(book.getCreateDate());
							storeBook.setAppDownloadPath(book.getPath());
							storeBook.setFileListURL(book.getFileListURL());
							storeBook.setSerialNum(book.getSerialNum());
							storeBook.setUnlockType(book.getUnlockType());
							storeBook.setBookTagList(book.getBookTagList());
							storeBook.setBookListID(book.getBookListID());
							storeBook.setLockedPage(book.getLockedPage());
						}
					}
				}
			}
		}
	}

	/**
	 * Recomputes the percent from cached bytes, capped by the book size. 3 MB cached of a 12 MB
	 * book gives 25 percent; zero bytes or a zero size gives 0, and 100 or more is stored as 100.
	 */
	private void resetDownloadPercent(Book book) {

		if (book.getDownloadPercent() < 100f) {

			long currentSize = DownloadHelper.getInstance()
					.getCachedProgressData(book.getGUID());
			if (currentSize > book.getBookSize()) {

				currentSize = book.getBookSize();
			}
			if (currentSize != 0 && book.getBookSize() != 0) {

				book.setDownloadPercent(100f * currentSize / book.getBookSize());
			} else {

				book.setDownloadPercent(0f);
			}
		} else {

			book.setDownloadPercent(100f);
		}
	}

	/**
	 * Chooses a guide image by book type unless ARUtil reports the guide as seen for that type;
	 * 105 and 107 share one image, as do 103 and 5.
	 */
	private void showGuide() {

		if (mStoreBook != null) {

			if (ARUtil.getInstance()
					.getBookDetailGuide(this, mStoreBook.getBookType())) {

				mIvGuide.setVisibility(View.GONE);
			} else {

				mIvGuide.setVisibility(View.GONE);
				if (mStoreBook.getBookType() == null) {

					return;
				}
				switch (mStoreBook.getBookType()) {

					case "0":

						mIvGuide.setImageResource(R.drawable.guide_book_detail_normal);
						break;

					case "1":

						mIvGuide.setImageResource(R.drawable.guide_book_detail_hand_draw);
						break;

					case "4":

						mIvGuide.setImageResource(R.drawable.guide_book_detail_color_egg);
						break;

					case "107":
					case "105":

						mIvGuide.setImageResource(R.drawable.guide_book_detail_glasses_safety);
						break;

					case "103":
					case "5":

						mIvGuide.setImageResource(R.drawable.guide_book_detail_rzk);
						break;

					case "106":

						mIvGuide.setImageResource(R.drawable.guide_book_detail_curriculum_schedule);
						break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * Returns a fixed instruction video address for each known book type, with 105 and 107 sharing
	 * one, or an empty string for other types.
	 */
	private String getVideoUrl() {

		String videoUrl = "";
		switch (mStoreBook.getBookType()) {

			case "0":

				videoUrl = "http://video.storybook.example/book/instruction/new/点读书.mp4";
				break;
			case "4":

				videoUrl = "http://video.storybook.example/book/instruction/new/4D彩蛋.mp4";
				break;
			case "1":

				videoUrl = "http://video.storybook.example/book/instruction/new/绘本.mp4";
				break;
			case "103":

				videoUrl = "http://video.storybook.example/book/instruction/new/4D认知卡.mp4";
				break;
			case "5":

				videoUrl = "http://video.storybook.example/book/instruction/new/4D认知卡B.mp4";
				break;
			case "106":

				videoUrl = "http://video.storybook.example/book/instruction/new/4D课程表.mp4";
				break;
			case "107":
			case "105":

				videoUrl = "http://video.storybook.example/book/instruction/new/4D魔镜.mp4";
				break;
			default:
				break;
		}

		return videoUrl;
	}

	/**
	 * Clamps the count at zero and shows the plain label for zero or the numbered label otherwise.
	 */
	private void setCommentNum() {

		if (mCount < 0) {
			mCount = 0;
		}
		if (mCount == 0) {
			mTvComment.setText(R.string.str_comment);
		} else {
			mTvComment.setText(getString(R.string.comment_num, mCount));
		}
	}

	/**
	 * Reads the purchase options into the fields dealNeedDownloadView uses. Missing keys default
	 * to -1, or false for booleans, so a reply without activityId leaves mActivityID at -1, not
	 * the 0 that means no activity. Counts down the shared latch once on every outcome.
	 */
	private void getBookPurchaseMode(final CountDownLatch countDownLatch) {
		MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_BOOK_PURCHASE_MODE + mBookGUID, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						if (ResponseHelper.isErrorResponse(response, BookDetailActivity.this)) {
							if (null != countDownLatch) {
								countDownLatch.countDown();
							}
							try {
								// The error reply's Header is parsed for ErrCode; 404 toasts that
								// the book is missing and closes.
								String headerStr = response.optString("Header");
								JSONObject headerObj = new JSONObject(headerStr);
								String errCode = headerObj.getString("ErrCode");
								if (StringKit.isNotEmpty(errCode) && ERR_CODE_BOOK_MISSING.equals(errCode)) {
									Toast.makeText(BookDetailActivity.this, getString(R.string.book_missing), Toast.LENGTH_SHORT).show();
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mIsShowLoadFailed = true;
							return;
						}

						if (null != countDownLatch) {
							countDownLatch.countDown();
						}
						String body = response.optString("Body");
						body = Cryption.decryption(body);

						JSONObject bookDataObject;
						try {

							bookDataObject = new JSONObject(body);
							mActivityID = bookDataObject.optInt("activityId", -1);
							mActivityType = bookDataObject.optInt("activityType", -1);
							// Server time and end time become timestamps here, so setRightConer
							// compares two server values rather than the device clock.
							mActivitySysTime = MethodUtil.getInstance()
									.date2TimeStamp(JSONObjectHelper.optString(bookDataObject, "sysTime"));
							mActivityEndTime = MethodUtil.getInstance()
									.date2TimeStamp(JSONObjectHelper.optString(bookDataObject, "endTime"));
							mPayMoney = bookDataObject.optBoolean("payMoney", false);
							mPayActivationCode = bookDataObject.optBoolean("payActivationCode", false);
							mNormalPriceType = bookDataObject.optInt("normalPriceType", -1);
							mDiscountPriceType = bookDataObject.optInt("discountPriceType", -1);
							mActivationType = bookDataObject.optInt("activationType", -1);
							mNormalPrice = bookDataObject.optInt("normalPrice", -1);
							mDiscountPrice = bookDataObject.optInt("discountPrice", -1);
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				MXRDebug.print("error");
				if (null != countDownLatch) {
					countDownLatch.countDown();
				}
				mIsShowLoadFailed = true;
			}
		});

		VolleyManager.getInstance()
				.addRequest(request);
	}

	/**
	 * Posts a praise. An error reply, a network error or no network records operation 12 in the
	 * offline cache instead.
	 */
	private void praiseBookComment(final int bookCommentID) {
		if (MethodUtil.getInstance()
				.checkNetwork(this)) {
			MxrRequest request = new MxrRequest(Request.Method.POST, URLS.PRAISE_BOOK_COMMENT, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							if (ResponseHelper.isErrorResponse(response)) {

								uploadBookCommentToCache(12);
							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					MXRDebug.print("error");
					uploadBookCommentToCache(12);
				}
			}) {

				@Override
				public byte[] getBody() {

					HashMap<String, Object> params = new HashMap<>();
					params.put("bcId", bookCommentID);
					params.put("userId", MXRDBManager.getInstance(BookDetailActivity.this)
							.getLoginUserID());
					// The body is the parameter map with comment id and login user id, encrypted
					// by encryptionBody.
					return encryptionBody(params);
				}
			};

			VolleyManager.getInstance()
					.addRequest(request);
		} else {

			uploadBookCommentToCache(12);
		}
	}

	/**
	 * Posts an unpraise. An error reply, a network error or no network records operation 13 in the
	 * offline cache.
	 */
	private void cancelPraiseBookComment(final int commentID) {
		if (MethodUtil.getInstance()
				.checkNetwork(this)) {
			MxrRequest request = new MxrRequest(Request.Method.POST, URLS.CANCEL_PRAISE_BOOK_COMMENT, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							if (ResponseHelper.isErrorResponse(response)) {

								uploadBookCommentToCache(13);
							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					MXRDebug.print("error");
					uploadBookCommentToCache(13);
				}
			}) {

				@Override
				public byte[] getBody() {

					HashMap<String, Object> params = new HashMap<>();
					params.put("bcId", commentID);
					params.put("userId", MXRDBManager.getInstance(BookDetailActivity.this)
							.getLoginUserID());
					return encryptionBody(params);
				}
			};

			VolleyManager.getInstance()
					.addRequest(request);
		} else {

			uploadBookCommentToCache(13);
		}
	}

	/**
	 * Scales the +1 label from 1x to 1.5x about its centre over 500 ms, then hides it and redraws
	 * the list from mList.
	 */
	private void startBookCommentPraiseAnimation(final View view) {
		Animation animation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);

		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				view.setVisibility(View.GONE);
				addComments();
			}
		});
	}

	/**
	 * Lowers the count by one on every path, before the server outcome is known. A failed delete
	 * queues operation 15, whose cache step also removes the comment from mList.
	 */
	private void delComment(final int commentID) {

		if (MethodUtil.getInstance()
				.checkNetwork(this)) {
			MxrRequest request = new MxrRequest(Request.Method.POST, URLS.COMMENT_COMMENT_DELETE, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							// The count, empty text and look-more link are updated before the
							// reply is checked, so they change even when the server rejects the
							// delete.
							mCount = mCount - 1;
							if (mCount < 0) {
								mCount = 0;
							}
							if (mCount == 0) {
								mTvNoComment.setVisibility(View.VISIBLE);
							} else {
								mTvNoComment.setVisibility(View.GONE);
							}
							setCommentNum();

							if (mCount >= 10) {

								mTvLookMore.setVisibility(View.VISIBLE);
							} else {
								mTvLookMore.setVisibility(View.GONE);
							}

							if (ResponseHelper.isErrorResponse(response)) {
								uploadBookCommentToCache(15);
								return;
							}
							if (mList == null || mList.isEmpty()) {
								return;
							}
							mList.remove(getClickCommentIndex());
							addComments();
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					mCount = mCount - 1;
					if (mCount < 0) {
						mCount = 0;
					}
					if (mCount == 0) {
						mTvNoComment.setVisibility(View.VISIBLE);
					} else {
						mTvNoComment.setVisibility(View.GONE);
					}
					setCommentNum();

					if (mCount >= 10) {

						mTvLookMore.setVisibility(View.VISIBLE);
					} else {
						mTvLookMore.setVisibility(View.GONE);
					}
					MXRDebug.print("error");
					uploadBookCommentToCache(15);
				}
			}) {

				@Override
				public byte[] getBody() {

					HashMap<String, Object> params = new HashMap<>();
					params.put("bcId", commentID);
					params.put("userId", MXRDBManager.getInstance(BookDetailActivity.this)
							.getLoginUserID());
					return encryptionBody(params);
				}
			};

			VolleyManager.getInstance()
					.addRequest(request);
		} else {
			mCount = mCount - 1;
			if (mCount < 0) {
				mCount = 0;
			}
			if (mCount == 0) {
				mTvNoComment.setVisibility(View.VISIBLE);
			} else {
				mTvNoComment.setVisibility(View.GONE);
			}
			setCommentNum();

			if (mCount >= 10) {

				mTvLookMore.setVisibility(View.VISIBLE);
			} else {
				mTvLookMore.setVisibility(View.GONE);
			}
			uploadBookCommentToCache(15);
		}
	}

	/**
	 * Stamps the clicked comment with the login user, operation type and book GUID, merges it into
	 * the pending file, and for operation 15 removes it from the view.
	 */
	private void uploadBookCommentToCache(int type) {
		BookComment bookComment = mList.get(getClickCommentIndex());
		User user = MXRDBManager.getInstance(this)
				.getUserIfExist();
		bookComment.setLoginUserId(user.getUserID());
		bookComment.setLoginUserName(user.getName());
		bookComment.setOperateType(type);
		bookComment.setBookGUID(mBookGUID);
		findDataFromFile(bookComment);

		if (type == 15) {

			if (mList == null || mList.isEmpty()) {
				return;
			}
			mList.remove(getClickCommentIndex());
			addComments();
		}
	}

	/**
	 * 接收总线传过来的评论
	 */
	@Subscribe
	public void dealBookCommentContent(BookComment bookComment) {

		// Only comments posted from this screen, whose fromWhere is this class name, are handled;
		// the reply dialog is closed and the comment goes to the top.
		if (BookDetailActivity.class.getSimpleName().equals(bookComment.getFromWhere())) {
			if (null != messageComment && messageComment.isVisible()) {
				messageComment.mEditTextCommentText.setText("");
				messageComment.dismiss();
				messageComment = null;
			}
			mList.add(0, bookComment);
			// A comment with stars also records the user's rating for the next editor launch.
			if (bookComment.getStarNum() > 0) {
				mHasGrade = true;
				mUserClickedStarsNum = bookComment.getStarNum();
			}

			addComments();

			mCount = mCount + 1;
			setCommentNum();

			if (mCount >= 10) {

				mTvLookMore.setVisibility(View.VISIBLE);
			} else {
				mTvLookMore.setVisibility(View.GONE);
			}
			if (mCount == 0) {
				mTvNoComment.setVisibility(View.VISIBLE);
			} else {
				mTvNoComment.setVisibility(View.GONE);
			}
			// A comment the client could not upload is stored as operation 14, waiting for a later
			// upload.
			if (bookComment.isCache()) {
				uploadBookCommentToCache(14);
			}
		}
	}

	/**
	 * Replaces mList with the list sent over the bus and recounts from it; a null event only
	 * clears and redraws.
	 */
	@Subscribe
	public void refreshCommentList(BusBookComment busBookComment) {
		mList.clear();
		if (busBookComment != null) {
			mList.addAll(busBookComment.getBookCommentList());
			mCount = mList.size();
			setCommentNum();
			if (mCount >= 10) {

				mTvLookMore.setVisibility(View.VISIBLE);
			} else {
				mTvLookMore.setVisibility(View.GONE);
			}
			if (mCount == 0) {
				mTvNoComment.setVisibility(View.VISIBLE);
			} else {
				mTvNoComment.setVisibility(View.GONE);
			}
		}
		addComments();
	}

	/**
	 * Reloads pending operations from the cache file, then merges. A praise (12) or unpraise (13)
	 * cancels queued entries for the same comment id instead of being added, so praise then
	 * unpraise offline leaves nothing queued. A delete (15) cancels a queued new comment (14) with
	 * the same client uuid. Anything else is appended, and the merged list is rewritten.
	 */
	private void findDataFromFile(BookComment bookComment) {
		mUnUploadBookCommentList.clear();
		String json = DreamGroupCacheDataUtilOperate.getDataFromCache(MXRConstant.UNUPLOAD_BOOK_COMMENT_DATA_FILE);

		try {

			JSONObject o = new JSONObject(json);
			JSONArray arr = o.optJSONArray("list");
			if ((arr != null) && (arr.length() > 0)) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject temp = arr.optJSONObject(i);
					BookComment bookComment1 = JSONBuild.getInstance()
							.getBookCommentFromJsonObject(temp);
					mUnUploadBookCommentList.add(bookComment1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		boolean hasFind = false;
		if ((bookComment.getOperateType() == 12)
				|| (bookComment.getOperateType() == 13)) {
			Iterator<BookComment> iterator = mUnUploadBookCommentList.iterator();
			while (iterator.hasNext()) {
				BookComment bookComment1 = iterator.next();
				if (bookComment.getCommentID() == bookComment1.getCommentID()) {
					iterator.remove();
					hasFind = true;
				}
			}
			if (!hasFind) {
				mUnUploadBookCommentList.add(bookComment);
			}
		} else if (bookComment.getOperateType() == 15) {
			Iterator<BookComment> iterator = mUnUploadBookCommentList.iterator();
			while (iterator.hasNext()) {
				BookComment bookComment1 = iterator.next();
				if (bookComment1.getClientUuid() != null) {
					if (bookComment1.getClientUuid().equals(bookComment.getClientUuid())
							&& bookComment1.getOperateType() == 14) {
						iterator.remove();
						hasFind = true;
					}
				}
			}
			if (!hasFind) {
				mUnUploadBookCommentList.add(bookComment);
			}
		} else {
			mUnUploadBookCommentList.add(bookComment);
		}
		writerDataToFile();
	}

	/**
	 * Each pending entry's toString output is parsed back into a JSONObject and the array is
	 * written under list.
	 */
	private void writerDataToFile() {
		JSONObject o = new JSONObject();
		JSONArray arr = new JSONArray();
		try {
			for (int i = 0; i < mUnUploadBookCommentList.size(); i++) {
				arr.put(new JSONObject(mUnUploadBookCommentList.get(i)
						.toString()));
			}
			o.put("list", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DreamGroupCacheDataUtilOperate.writerDataToCache(MXRConstant.UNUPLOAD_BOOK_COMMENT_DATA_FILE, o.toString());
	}

	/**
	 * Login changes pricing, activation and comment visibility, so the whole page reloads.
	 */
	@Subscribe
	public void refreshUserLogin(BusLogin busLogin) {
		requestServer();
	}

	/**
	 * After cached comments are uploaded, each gets its server id, matched on client uuid, and
	 * loses its cache flag.
	 */
	@Subscribe
	public void dealBookCommentBind(BusBookCommentBind busBookCommentBind) {
		ArrayList<BookCommentBind> bookCommentBindList = busBookCommentBind.getBookCommentBindList();
		for (BookComment comment : mList) {
			if (comment.isCache()) {
				for (BookCommentBind commentBind : bookCommentBindList) {
					if (commentBind.getBCClientId()
							.equals(comment.getClientUuid())) {
						comment.setCommentID(commentBind.getBCId());
						comment.setCache(false);
						break;
					}
				}
			}
		}
	}

	/**
	 * A reply posted from this screen is added to the front of its comment's replies, the reply
	 * count is raised and the list redrawn; a cached reply is queued as operation 16.
	 */
	@Subscribe
	public void dealUserCommentContent(UserCommentContent messageInfo) {
		if (BookDetailActivity.class.getSimpleName().equals(messageInfo.getFromWhere())) {
			if (null != messageComment && messageComment.isVisible()) {
				messageComment.mEditTextCommentText.setText("");
				messageComment.dismiss();
				messageComment = null;
			}
			for (BookComment comment : mList) {
				if (comment.getCommentID() == messageInfo.getCommentID()) {
					ArrayList<UserCommentContent> commentContentList = comment.getCommentReplyList();
					if (commentContentList != null) {
						commentContentList.add(0, messageInfo);
					} else {
						commentContentList = new ArrayList<>();
						commentContentList.add(messageInfo);
					}
					comment.setCommentCount(comment.getCommentCount() + 1);
					comment.setCommentReplyList(commentContentList);
				}
			}
			addComments();
			if (messageInfo.isCache()) {
				uploadUserCommentToCache(16, messageInfo);
			}
		}
	}

	/**
	 * Unlike book comments, replies are appended to their pending file with no merge.
	 */
	private void uploadUserCommentToCache(int type, UserCommentContent messageInfo) {
		User user = MXRDBManager.getInstance(this)
				.getUserIfExist();
		messageInfo.setLoginUserId(user.getUserID());
		messageInfo.setOperateType(type);
		findUserCommentDataFromFile(messageInfo);
	}

	private void findUserCommentDataFromFile(UserCommentContent messageInfo) {
		mUnUploadUserCommentList.clear();
		String json = DreamGroupCacheDataUtilOperate.getDataFromCache(MXRConstant.UNUPLOAD_USER_COMMENT_DATA_FILE);
		try {
			JSONObject o = new JSONObject(json);
			JSONArray arr = o.optJSONArray("list");
			if ((arr != null) && (arr.length() > 0)) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject temp = arr.optJSONObject(i);
					UserCommentContent commentContent = JSONBuild.getInstance()
							.getUserCommentContentFromJsonObject(temp);
					mUnUploadUserCommentList.add(commentContent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mUnUploadUserCommentList.add(messageInfo);
		writerUserCommentDataToFile();

	}

	private void writerUserCommentDataToFile() {
		JSONObject o = new JSONObject();
		JSONArray arr = new JSONArray();
		try {

			for (int i = 0; i < mUnUploadUserCommentList.size(); i++) {

				arr.put(new JSONObject(mUnUploadUserCommentList.get(i)
						.toString()));
			}

			o.put("list", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		DreamGroupCacheDataUtilOperate.writerDataToCache(MXRConstant.UNUPLOAD_USER_COMMENT_DATA_FILE, o.toString());
	}

	/**
	 * Opens the comment thread for a result under REFRESH_COMMENT, remembering which comment it
	 * was.
	 */
	@Override
	public void onBookCommentContainer(BookComment bookComment) {

		mClickBookComment = bookComment;

		int commentID = mClickBookComment.getCommentID();
		Intent intent = new Intent(this, UserCommentActivity.class);
		intent.putExtra("commentID", commentID);
		startActivityForResult(intent, REFRESH_COMMENT);
	}

	/**
	 * Asks for confirmation in a non-cancelable dialog before delComment runs.
	 */
	@Override
	public void onBookCommentDelete(final BookComment bookComment) {

		mClickBookComment = bookComment;
		mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(BookDetailActivity.this);
		((MaterialDialog) mCurrentDialog).getBuilder()
				.cancelable(false)
				.content(R.string.sure_to_delete_dynamic_comment)
				.positiveText(getResources().getString(R.string.confirm_message))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

						delComment(bookComment.getCommentID());
					}
				})
				.negativeText(getResources().getString(R.string.cancel_message))
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Sends the praise or unpraise (or queues it offline), then updates mList and the row's views
	 * without waiting. Praise plays the +1 animation, which redraws the list when it ends;
	 * unpraise clamps the count at zero and hides it at zero.
	 */
	@Override
	public void onBookCommentPrasie(View view, BookComment bookComment) {
		mClickBookComment = bookComment;


		int position = getClickCommentIndex();

		if (!bookComment.isZan()) {

			//PRAISE_BOOK_COMMENT
			praiseBookComment(bookComment.getCommentID());
			mList.get(position).setZan(true);
			mList.get(position).setZanCount(bookComment.getZanCount() + 1);
			((ImageView) view.findViewById(R.id.iv_zan)).setImageResource(R.drawable.select_comment_zan_green_small);
			view.findViewById(R.id.tv_praise_ani).clearAnimation();
			view.findViewById(R.id.tv_count_zan).setVisibility(View.VISIBLE);

			((TextView) view.findViewById(R.id.tv_count_zan)).setText(String.valueOf(bookComment.getZanCount()));
			startBookCommentPraiseAnimation(view.findViewById(R.id.tv_praise_ani));

		} else {
			//CANCEL_PRAISE_BOOK_COMMENT
			cancelPraiseBookComment(bookComment.getCommentID());
			mList.get(position).setZan(false);
			((ImageView) view.findViewById(R.id.iv_zan)).setImageResource(R.drawable.select_comment_zan_gray_small);

			int zanCount = bookComment.getZanCount() - 1;
			if (zanCount <= 0) {

				view.findViewById(R.id.tv_count_zan).setVisibility(View.GONE);
				zanCount = 0;
			} else {

				view.findViewById(R.id.tv_count_zan).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.tv_count_zan)).setText(String.valueOf(zanCount));
			}

			mList.get(position).setZanCount(zanCount);
			view.findViewById(R.id.tv_praise_ani).clearAnimation();
		}
	}

	/**
	 * Opens the reply dialog as comment type 4 with the comment id and its author's name.
	 */
	@Override
	public void onBookCommentReply(BookComment bookComment) {

		DataStatistics.getInstance(this)
				.detailReplyBtn();
		saveClickEvent("Detail_replyBtn");
		mClickBookComment = bookComment;
		showCommentDialog(4, String.valueOf(bookComment.getCommentID()),
				bookComment.getNickname());
	}

	/**
	 * Shows the loading dialog through the fragment manager under a fixed tag.
	 */
	private void startLoadingDialog() {

		mLoadingDialog = PurchaseLoadingDialog.newInstance();
		mLoadingDialog.show(getSupportFragmentManager(), "PurchaseLoadingDialog");
	}

	private void stopLoadingDialog() {

		if (mLoadingDialog != null) {

			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Matches by comment id, or by client uuid for comments not yet uploaded; with no match the
	 * index is 0.
	 */
	private int getClickCommentIndex() {
		int index = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (mClickBookComment != null &&
					(mClickBookComment.getCommentID() == (mList.get(i)
							.getCommentID())
							|| !TextUtils.isEmpty(mClickBookComment.getClientUuid())
							&& mClickBookComment.getClientUuid()
							.equals(mList.get(i)
									.getClientUuid()))) {

				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Clears fullscreen on the UI thread, then opens the reply dialog with the GUID, type,
	 * optional target id and name, and this class name as fromwhere so bus replies are recognized.
	 */
	public void showCommentDialog(int commentType, final String contentID, final String destName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		});
		messageComment = MessageComment.newInstance();
		Bundle args = new Bundle();
		args.putString("guid", mBookGUID);
		args.putInt("commentType", commentType);
		if (!TextUtils.isEmpty(contentID)) {
			args.putString("conentId", contentID);
		}

		if (!TextUtils.isEmpty(destName)) {
			args.putString("replyedUserName", destName);
		}
		args.putString("fromwhere", getClass().getSimpleName());
		messageComment.setArguments(args);
		messageComment.show(getSupportFragmentManager(), "comment");
	}

	/**
	 * Opens the comment editor; when the user already rated, the previous star count is passed so
	 * the editor can show it.
	 */
	private void showCommentFragment(int commentType) {
		EditCommentFragment editCommentFragment = EditCommentFragment.newInstance();
		Bundle args = new Bundle();
		args.putString("guid", mBookGUID);
		args.putInt("commentType", commentType);
		args.putString("fromwhere", getClass().getSimpleName());
		if (mHasGrade) {
			args.putBoolean("isGrade", mHasGrade);
			args.putInt("gradeStar", mUserClickedStarsNum);
		}
		editCommentFragment.setArguments(args);
		editCommentFragment.show(getSupportFragmentManager(), "editComment");
	}

	/**
	 * Sends share statistics, marks the share type, and shares with the cover path and name;
	 * sharing to the dream circle is turned off for this call.
	 */
	private void goShare() {

		ARUtil.getInstance()
				.sendShareStatistics(this, 3, mBookGUID);
		mStoreBook.setSdkShareType(1);
		String shareUrl = ShareUtil.getInstance()
				.getShareUrlByTagId(mBookGUID);
		ShareUtil.getInstance()
				.supportShareToDreamCircle(false);
		ShareUtil.getInstance()
				.share(BookDetailActivity.this, mStoreBook, mStoreBook.getBookIconRealPath(),
						shareUrl, mStoreBook.getBookName(), "");
	}

	/**
	 * Does nothing until the detail reply has set a book name. true appends the book to the
	 * download flow with the intent's source type. false pins an already downloaded book to the
	 * shelf front at the minimum order index minus one, so a minimum of 3 gives 2; any other book
	 * is queued paused.
	 */
	private void addDownloadItemIfNeeded(boolean isAddToTail) {

		if (TextUtils.isEmpty(mStoreBook.getBookName())) {

			return;
		}
		if (isAddToTail) {

			MXRDownloadManager.getInstance(this)
					.ctrlAddItemToFlow(mBook, false, mDownloadSourceType);
		} else {

			if (mBook != null && mBookStateType == MXRConstant.BOOK_STATE_TYPE.DOWNLOADED) {

				mBook.setShelfType(mBook.getShelfType() | 1);

				int minIndex = DBBookShelfManager.getInstance()
						.getMinOrderIndex(this);
				mBook.setOrderIndex(minIndex - 1);

				DBBookShelfManager.getInstance()
						.updateBookOrderIndex(this, mBook);

				MXRDBManager.getInstance(this)
						.updateShelfTypeToDB(mBook.getGUID(), mBook.getShelfType());
			} else {

				Book bookTemp = mBook;
				if (null == bookTemp) {
					bookTemp = ConversionUtils.storeBookToBook(mStoreBook);
				}
				MXRDownloadManager.getInstance(this)
						.ctrlAddPauseItemToFlow(bookTemp);
			}
		}
	}

	/**
	 * Collect button states used by setBtnCollectState and the iv_collect toggle.
	 */
	private static final int STATE_COLLECT = 1;

	private static final int STATE_NOT_COLLECT = 0;

	/**
	 * Current collect state; starts not collected until setDetailData reads the database.
	 */
	private int mCollectState = STATE_NOT_COLLECT;

	private Dialog mCurrentDialog;

	/**
	 * Local state of this book, set by refreshBook, the download callbacks and the collect logic;
	 * addDownloadItemIfNeeded checks it for DOWNLOADED.
	 */
	private MXRConstant.BOOK_STATE_TYPE mBookStateType = MXRConstant.BOOK_STATE_TYPE.UN_KNOW;

	private boolean mIsStop = false;

	/**
	 * Cleared for type 4 books so the buy button stays hidden.
	 */
	private boolean mIsNeedShowBuy = true;

	private int mActivityID;//活动id，不在任何活动中为0

	private int mActivityType;//0.买钱，1.免费，3.买赠

	/**
	 * Server time and activity end time, as timestamps from the purchase-mode reply.
	 */
	private long mActivitySysTime;

	private long mActivityEndTime;

	/**
	 * Whether the book can be bought with money or with an activation code; together they choose
	 * the no-activity branch in dealNeedDownloadView.
	 */
	private boolean mPayMoney;

	private boolean mPayActivationCode;

	/**
	 * Price type 1 or 2 picks the icon and string in dealNeedDownloadView; -1 when the reply lacks
	 * it.
	 */
	private int mNormalPriceType;

	private int mDiscountPriceType;

	private int mActivationType;//1.扫码，0或2.输入激活码

	/**
	 * Prices shown in the download label and compared in setRightConer.
	 */
	private int mNormalPrice;

	private int mDiscountPrice;

	/**
	 * Notified by the checkFileList thread once the file list is stored.
	 */
	private final Object mLock = new Object();

	/**
	 * Guards mDetailDataSet; setDetailData sets it and wakes all file-list threads waiting on this
	 * lock.
	 */
	private final Object mSetDetailDataLock = new Object();

	private boolean mDetailDataSet = false;

	/**
	 * Single worker thread, so overlapping requestServer calls wait one after the other; onDestroy
	 * shuts it down and nulls it.
	 */
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	private boolean mIsFromMagicLamp;

	private int mDownloadSourceType;

	private boolean mNeedActivate;

	/**
	 * Activation state read once in initData; unlockExternalBook uses it to decide whether to ask
	 * for purchase.
	 */
	private boolean isActivated;

	private RelativeLayout bdVip;//购买vip布局

	private TextView bdVipContent;

	private LinearLayout mLlQuestionStart;

	private LinearLayout mLlQuestion;

	private VipRechargeDialog vipRechargeDialog;

	/**
	 * Whether the user has already rated the book, from the extension reply, a posted comment or
	 * BookCommentActivity.
	 */
	private boolean mHasGrade = false;

	private int mUserClickedStarsNum;

	/**
	 * Set through isGrade(boolean); selects which result finish returns.
	 */
	private boolean isGrade = false;

	private int commentCount = 0;

	/**
	 * Mirror the page and row count in getBookCommentList's URL and are passed to
	 * BookCommentActivity.
	 */
	private final int mPageIndex = 1;

	private final int mPageSize = 10;

	/**
	 * Handler message code that redraws the recommendation row.
	 */
	private final int LOAD_RECOMMEND_BOOKDATA = 10;

	/**
	 * Lock around changes to mRecommendBooksList entries from callbacks and detail replies.
	 */
	private final Object mListLock = new Object();

	/**
	 * Becomes true when a recommendation download starts; from then on the download and update
	 * callbacks also refresh the recommended list.
	 */
	private boolean isRecommend = false;

	/**
	 * True once the user tapped download here or the first progress tick marked the shelf;
	 * controls button redraws and how collectCancel treats local data.
	 */
	private boolean isClickDownload = false;

	/**
	 * Index of the first recommended book on the visible page: 0, 3, 6 or 9.
	 */
	private int currentPos = 0;

	/**
	 * Page behavior record and its click list, reset on each onResume and handed over in onStop.
	 */
	private PageEventModel pageEventModel;

	private long startTime = 0;

	private ArrayList<ClickEventModel> clickarray;

	/**
	 * Written by the file-list listeners and read on the checkFileList thread; it starts empty,
	 * and while empty the list counts as not ready.
	 */
	private String fileJson = "";
}
