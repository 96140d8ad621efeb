/*
 * Runs the app's main screen: a bottom tab bar whose four tabs (shelf, store, classify, me) swap
 * fragments in one container through setTabSelection, driven by mFragmentType. onCreate starts a
 * long chain of startup work: a permission request, several encrypted Volley requests (version,
 * config, collected books, login log, coins, city), queuing stored downloads on an IO thread, and
 * books handed in by file or by the application. Once DialogOrderManager reports the invite
 * outcome, the give-book, advertisement and sign-in dialogs follow in that order. Worker and
 * network results reach the UI through mHandler and handleMyMessage, which drop messages while
 * mIsStop is set between onStop and onResume. Push messages, deep links, color-egg broadcasts and
 * bus events also land here, and onDestroy unregisters the receivers and buses and shuts down the
 * executor.
 */
package com.syviria.oldapp.dreambook.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syviria.collection.DataCollectService;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.dreammoments.activity.TopicPageActivity;
import com.syviria.dreammoments.fragment.DreamGroupFragment;
import com.syviria.dreammoments.model.Dynamic;
import com.syviria.dreammoments.util.DreamGroupCacheDataUtilOperate;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.dreammoments.util.OperateJsonObject;
import com.syviria.jpush.MyReceiver;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.fragment.BookMyFragment;
import com.syviria.oldapp.dreambook.fragment.PrivacyDialog;
import com.syviria.oldapp.dreambook.fragment.ShelfPageFragment;
import com.syviria.oldapp.dreambook.manager.CouponManager;
import com.syviria.oldapp.dreambook.manager.DialogOrderManager;
import com.syviria.oldapp.dreambook.manager.MyOttoBus;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.manager.TagListManager;
import com.syviria.oldapp.dreambook.manager.UserVipManager;
import com.syviria.oldapp.dreambook.model.AdvertisementModel;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookActivation;
import com.syviria.oldapp.dreambook.model.BusLogin;
import com.syviria.oldapp.dreambook.model.BusShelfZoneChange;
import com.syviria.oldapp.dreambook.model.ConfigModel;
import com.syviria.oldapp.dreambook.model.GiveMXB;
import com.syviria.oldapp.dreambook.model.HttpCallbackInterface;
import com.syviria.oldapp.dreambook.model.IBookDeleteListener;
import com.syviria.oldapp.dreambook.model.IMessageListener;
import com.syviria.oldapp.dreambook.model.InviteState;
import com.syviria.oldapp.dreambook.model.LoadInfor;
import com.syviria.oldapp.dreambook.model.MemoryNotEnoughCallback;
import com.syviria.oldapp.dreambook.model.MyOttoEvent;
import com.syviria.oldapp.dreambook.model.NewVersionInfo;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.service.UpdateService;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.AppWork;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DataCollection;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.DateUtil;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.IPUtil;
import com.syviria.oldapp.dreambook.util.ImageCache;
import com.syviria.oldapp.dreambook.util.IntentUtils;
import com.syviria.oldapp.dreambook.util.InviteUtil;
import com.syviria.oldapp.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.JsonParser;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRCaiDanManager;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MagicglassUtils;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.Md5Encode;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PermissionResultHelper;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.ReceiveNewLetter;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.api.notice.NoticeApi;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.DBBookShelfManager;
import com.syviria.oldapp.dreambook.util.db.DBSerialManager;
import com.syviria.oldapp.dreambook.util.db.DBUserCoinManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.oldapp.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.server.ServerSearchManager;
import com.syviria.oldapp.dreambook.util.server.UrlHelper;
import com.syviria.oldapp.dreambook.util.shelf.ShelfBookStatusCheckHelper;
import com.syviria.oldapp.dreambook.util.upload.MxrUploadManger;
import com.syviria.oldapp.dreambook.view.dialog.AdDialog;
import com.syviria.oldapp.dreambook.view.dialog.ClearCacheDialog;
import com.syviria.oldapp.dreambook.view.dialog.GatherGoldDialog;
import com.syviria.oldapp.dreambook.view.dialog.GiveBooksDialog;
import com.syviria.oldapp.dreambook.view.dialog.SignInNewDialog;
import com.syviria.oldapp.dreambook.view.dialog.VersionUpdateDialog;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.syviria.snap.ComingSoonFragment;
import com.syviria.snap.ComingSoonMeFragment;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

 /**
  * Implements these listener interfaces so the push receiver, keyword search, color-egg manager,
  * book-detail lookup, letter receiver and invite dialog manager can call back into the screen;
  * several of those callbacks have empty bodies.
  */
 public class MainManageActivity extends AppCompatActivity implements View.OnClickListener,
        IMessageListener, ServerSearchManager.IServerKeywordsListener,
        MXRCaiDanManager.IColorEggListener, HttpCallbackInterface, BookDetailUtils.BookDetail,
        ReceiveNewLetter.NewLetterListener, DialogOrderManager.IInvite {
	/**
	 * Tab that setTabSelection shows. Every tab switch sets this first and then calls
	 * setTabSelection; the store default decides what onCreate opens, unless onNewIntent or
	 * onStart later redirect to the shelf.
	 */
	private MXRConstant.FRAGMENT_TYPE mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSTORE;
	/**
	 * Request codes read in onActivityResult; SWITCH_ACCOUNT and LOGIN_OR_REGISTER_CODE fall
	 * through to one branch that refreshes the message count, store login state and invite money,
	 * while INVITE_REFRESH_BOOKMYFRAGMENT only refreshes the me tab's name and avatar.
	 */
	public static final int SWITCH_ACCOUNT = 2;
	public static final int LOGIN_OR_REGISTER_CODE = 1;
	public static final int INVITE_REFRESH_BOOKMYFRAGMENT = 9;
	/**
	 * Extra key read by getWebViewInfo; its value is joined with the device IP to build the unique
	 * code sent by getExternalActivateBook.
	 */
	public static final String WEBVIEW_INFO = "webView_info";
	private static final String TAG = "MainManageActivity";
	/* 下载书籍的来源类型 */
	private final int DOWNLOAD_EXTERNAL_BOOK = 1;
	/**
	 * Source codes for checkDownloadBook and downloadBook: the value above reads one serialized
	 * book from the ".file_external_book" file, this one takes the list held by MainApplication;
	 * downloadBook also branches on them when a book is new or already stored.
	 */
	private final int DOWNLOAD_APP_BOOK = 2;
	/**
	 * Sent to UpdateService as the "startActivity" extra when the user accepts an app update.
	 */
	private final int MAINMANAGE_ACTIVITY = 0;

	/**
	 * Boolean extras read in onNewIntent: this one forces the store tab, and SHELF_PAGE_BOOKLIST
	 * below sets mPageToBookList so an existing shelf fragment is paged to its list view.
	 */
	public static final String CARDS_4D_DABAIKE_TYPE = "cards_4d_dabaike_type";
	/* shelf page 中跳转到书单列表页 */
	public static final String SHELF_PAGE_BOOKLIST = "shelf_page_bookshelf";
	/**
	 * Copied into every type-1 advertisement model parsed in initADData.
	 */
	private int region = MXRConstant.REGION;
	/**
	 * mUserName, mUserID and mUserType are reloaded from the database right before a message URL
	 * is built, in showNewMsgDialog and getExternalLink; mUserID is a separate field from mUserId
	 * and is set only in showNewMsgDialog.
	 */
	private String mUserName = null;
	private int mUserID = 0;
	private int mUserType = 0;
	/**
	 * Logged-in user ID, reloaded from the database in onCreate, setMessagCount, setJpushTag and
	 * getExternalLink, and replaced by BusLogin events; it keys the unread-count preference, the
	 * sign-in date preference, the dream-group cache file and several request bodies.
	 */
	private int mUserId;
	/**
	 * Device ID for mUserId; onCreate only requests the collected-book list and the login log when
	 * it is not empty.
	 */
	private String mDeviceId;
	/**
	 * Written on the executor thread by getWebViewInfo before GET_UNIQUE_CODE is posted, then read
	 * on the main thread in handleMyMessage.
	 */
	private String mIp;
	private String mWebViewInfo;
	/**
	 * Created at the end of initData, so initInviteCheck, which runs later in onCreate, can use
	 * it; onDestroy clears its context.
	 */
	private InviteUtil mInviteUtil;
	/**
	 * This and mCodeLastTimes hold the counts read from the last element of the
	 * external-activation response.
	 */
	private int mCodeUsedTimes;
	private int mCodeLastTimes;
	private long mCurTime;
	private long mLastTime;
	/* 底部 Tab 的 View */
	private ImageView mBookShelfView;
	/**
	 * Tab icons; mCurrentFocusView points at whichever one is highlighted.
	 */
	private ImageView mBookStoreView;
	private ImageView mFoundView;
	private ImageView mBookMyView;
	/**
	 * Color-egg banner, shown with a slide-in animation by the color reward receiver and hidden
	 * when it or its image is tapped.
	 */
	private FrameLayout mParentColorEggView;

	private TextView mGetColorEggMsgView;
	/* 底部 Tab 的文字 */
	private TextView mBookShelfText;
	/**
	 * Tab labels, switched between green and gray in step with the icons.
	 */
	private TextView mBookStoreText;
	private TextView mFoundText;
	private TextView mBookMyText;
	/**
	 * Coupon hint whose state CouponManager sets on every onResume; tapping it opens
	 * MyCouponActivity.
	 */
	private TextView mTipCoupon;
	// 购买记录引导蒙层
	private ImageView mGuideBuyHistory;
	/**
	 * Me tab, created on first selection or restored by tag; several callbacks test it for null
	 * because it may not exist yet.
	 */
	private BookMyFragment mBookMyFragment;
	/* 第四个Fragment */
	private DreamGroupFragment mFoundFragment;

	/* 第一个Fragment 代表书架 */
	private ShelfPageFragment mBookShelfFragment;
	/**
	 * Assigned in onCreate before the first setTabSelection, which begins every transaction from
	 * it.
	 */
	private FragmentManager mFragmentManager;
	/**
	 * Icon of the highlighted tab; each set...FragmentView method returns that icon and its label
	 * to the normal look before highlighting its own tab.
	 */
	private ImageView mCurrentFocusView;
	/**
	 * Created by ARouter path lookup, so only the Fragment type is known here; the tag it is added
	 * under is the one onCreate uses to find it after recreation.
	 */
	private Fragment mBookCityFragment;

	/**
	 * Classify tab, also created by ARouter path and restored by the "BookClassifyFragment" tag.
	 */
	private Fragment mClassifyFragment;

	/**
	 * Unread-message badge; displayNewMsg shows it for a positive count and the text view below
	 * holds the number.
	 */
	private FrameLayout mNewMsgLayout;
	private ImageView mNewMsgIcon;
	/**
	 * Red dot raised when a RESEARCH push command arrives while a different tab is selected.
	 */
	private ImageView mNewFoundMsgIcon;

	/* 控制通知消息的个数的View */
	private TextView mNewMsgTv;
	/**
	 * Kept apart from mCurrentDialog so showToastDialog can dismiss the current dialog and still
	 * hold its own toast; onDestroy dismisses both.
	 */
	private Dialog mToastDialog;
	/**
	 * Only one dialog is tracked; every show method calls dismissDialog first, so a new dialog
	 * replaces the one showing.
	 */
	private Dialog mCurrentDialog; // 当前显示的对话框
	/**
	 * Replaced by GetCacheDataTask.onPostExecute; initView creates it before getDynamicDataFromSD
	 * runs in onCreate, so the first task can clear it.
	 */
	private ArrayList<Dynamic> mLocalDynamicData;
	PrivacyDialog privacyDialog;
	/**
	 * Values of the deep-link "type" query parameter compared in getExternalLink; RESEARCH is the
	 * push command handled in onReceiveInfo.
	 */
	private static final String QA = "qa";
	private static final String RESEARCH = "research";
	private static final String TOPIC = "topic";
	private static final String BOOKDETAIL = "bookdetail";
	private static final String NOTIFICATION = "notification";
	private static final String STRING_0 = "0";
	private static final int SINGLE_PRESS = 2;
	/**
	 * displayNewMsg shows a "99+" string resource for counts above this.
	 */
	private static final int MAX_SHOWN_MESSAGE_COUNT = 99;
	private static final int NUMBER_100 = 100;
	/** 刷新书城 */
	private static final int REFRESH_BOOKSTORE = 6;
	/**
	 * Request codes from onActivityResult: REFRESH_BOOKSTORE reloads the tag list,
	 * REFRESH_MESSAGE_COUNT redraws the badge.
	 */
	private static final int REFRESH_MESSAGE_COUNT = 7;

	/**
	 * Handler message codes; handleMyMessage also handles the literal codes 2, 3 and 1002, and
	 * REGION_AND_ISP is accepted with no action.
	 */
	private static final int GET_UNIQUE_CODE = 8;
	private static final int HANDLE_CHECK_VERSION = 1;
	private static final int REGION_AND_ISP = 12;
	/**
	 * Compared with a book's float download percent; 100 means the download is complete.
	 */
	private static final float FULL_DOWNLOAD_PERCENT = 100f;
	/**
	 * Request code used for the permission request in onCreate and its retry in the permission
	 * listener.
	 */
	private final static int REQUEST_CODE_PERMISSION_MULTI = 1000;
	private final static int REQUEST_CODE_PERMISSION_SYSTEM_ALERT_WINDOW = 1003;
	/**
	 * Storage, camera and audio permissions requested together at startup and again after each
	 * denial that is not permanent.
	 */
	private static final String[] PERMISSION = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
	};
	/**
	 * Invite outcome callback; it and inviteNotSuccess run the same chain whatever the outcome:
	 * while ".has_get_give_book" is false, show the stored give-book list or fetch one, otherwise
	 * go straight to the advertisement step.
	 */
	@Override
	public void inviteSuccess(InviteState inviteState) {
		// Unregisters first so DialogOrderManager does not deliver a second outcome to this
		// screen.
		DialogOrderManager.getInstance().removeInvite(this);
		if(!PreferenceKit.getBoolean(this,".has_get_give_book",false)){

			// The list initGiveBook saved on an earlier run; reusing it shows the dialog without
			// another request as long as the flag stays false.
			List<Book> give_book= (List<Book>) FileKit.getObject(this, ".give_book_list");
			if(give_book!=null&&give_book.size()>0){
				new GiveBooksDialog(this,give_book).show();
			}else{
				initGiveBook();
			}
		}else{
			initADData();
		}
	}

	@Override
	public void inviteNotSuccess(InviteState inviteState) {
		DialogOrderManager.getInstance().removeInvite(this);
		if(!PreferenceKit.getBoolean(this,".has_get_give_book",false)){

			List<Book> give_book= (List<Book>) FileKit.getObject(this, ".give_book_list");
			if(give_book!=null&&give_book.size()>0){
				new GiveBooksDialog(this,give_book).show();
			}else{
				initGiveBook();
			}
		}else{
			initADData();
		}

	}

	@Override
	public void notifyLetterNotice(int notice) {

	}

	@Override
	public void onReceiveInfo() {

	}
	/**
	 * Static nested handler holding only a weak reference, so queued messages do not keep a
	 * destroyed activity alive; messages that arrive after the activity is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<MainManageActivity> weakReference;

		private MyHandler(MainManageActivity activity) {
			// The no-argument constructor binds to the looper of the creating thread; mHandler is
			// a field initialised while the activity is constructed on the main thread, so
			// messages are handled there.
			super();
			weakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (weakReference.get() == null) {
				return;
			}
			if (msg == null) {
				return;
			}
			weakReference.get().handleMyMessage(msg);
		}
	}

	/**
	 * Shared by the version check, the unique-code worker, updateBook's delayed re-download and
	 * the color-egg toast.
	 */
	private final Handler mHandler = new MyHandler(this);

	/**
	 * Requests the give-book list for the logged-in age. An error response, empty body, a list of
	 * at most one entry or a parse failure sets ".has_get_give_book" to true and moves on to
	 * advertisements, so the request is not repeated; a network error moves on without setting the
	 * flag, so the next invite callback asks again.
	 */
	private void initGiveBook(){
		// With no network nothing further runs, including the advertisement and sign-in steps, for
		// this launch.
		if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
			return;
		}
		String ages = MXRDBManager.getInstance(MainManageActivity.this).getLoginAge();
		MxrRequest request=new MxrRequest(Request.Method.GET, URLS.GIVE_BOOKS_URL+"?age="+ages, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (ResponseHelper.isErrorResponse(response)) {
					PreferenceKit.putBoolean(MainManageActivity.this,".has_get_give_book",true);
					initADData();
				} else {
					String Body=JSONObjectHelper.optString(response,"Body");
					if(StringKit.isEmpty(Body)){
						PreferenceKit.putBoolean(MainManageActivity.this,".has_get_give_book",true);
						initADData();
						return;
					}
					// Every body in this class is decrypted with Cryption.decryption before it is
					// parsed as JSON.
					String data=Cryption.decryption(Body);
                    List<Book> list = new ArrayList<Book>();
					try {
						JSONObject jObject = new JSONObject(data);
						JSONArray array = jObject.optJSONArray("list");
						// A list with a single entry is treated like an empty one: for example,
						// length 1 sets the flag and goes to advertisements instead of showing the
						// dialog.
						if(array == null || array.length() <= 1)
                        {
							PreferenceKit.putBoolean(MainManageActivity.this,".has_get_give_book",true);
                            initADData();
                            return;
						}

                        for (int i = 0; i < array.length(); i++)
                        {
                            JSONObject object = array.optJSONObject(i);
                            Book book = new Book();
                            // The response carries only GUID, name, icon and unlock data, so type
                            // "0", an empty file-list URL and date, and size 0 fill the other
                            // fields.
                            book.setGUID(object.optString("bookGuid"));
                            book.setBookName(JSONObjectHelper.optString(object, "bookName"));
                            book.setCoverImagePath(JSONObjectHelper.optString(object, "bookIconUrl"));

                            book.setUnlockType(object.optInt("bookUnlockType"));
                            book.setLockedPage(object.optString("bookLockedPage"));
                            book.setBookType("0");
                            book.setFileListURL("");
                            book.setCreateDate("");
                            book.setBookSize(0L);
                            list.add(book);
                        }    FileKit.save(MainManageActivity.this, list, ".give_book_list");

                        new GiveBooksDialog(MainManageActivity.this,list).show();
					} catch (Exception e) {
						e.printStackTrace();
						PreferenceKit.putBoolean(MainManageActivity.this,".has_get_give_book",true);
						initADData();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Goes on to advertisements without setting the flag.
				initADData();
			}
		});
		VolleyManager.getInstance().addRequest(request);

	}
	/**
	 * Requests advertisements, parses each into an AdvertisementModel according to typeKey, merges
	 * them with the stored list via getAdvData and shows AdDialog when there is new data or no ad
	 * has been clicked; then asks for sign-in days if logged in. A JSONException anywhere skips
	 * both the dialog and the sign-in step.
	 */
	private void initADData(){
		if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
			return;
		}
		MxrRequest request=new MxrRequest(Request.Method.GET, URLS.ADVERT_URL, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Error responses and network errors still go on to the sign-in step for logged-in
				// users.
				if (ResponseHelper.isErrorResponse(response)) {
					if (MethodUtil.getInstance().isUserLogin(MainManageActivity.this)) {
						getSignDaysFromServer();
					}
				} else {

					// The decrypted body must be a JSON array of ads.
					String data=Cryption.decryption(JSONObjectHelper.optString(response,"Body"));
					List<AdvertisementModel> list=new ArrayList<>();
					try {
						List<Integer> listId = new ArrayList<>();
						JSONArray array=new JSONArray(data);
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject=array.optJSONObject(i);
							AdvertisementModel advertisementModel = new AdvertisementModel();
							// getInt throws for a missing id or typeKey, which aborts the whole
							// loop and reaches the catch at the end.
							advertisementModel.setAdId(jsonObject.getInt("id"));
							advertisementModel.setName(JSONObjectHelper.optString(jsonObject,"name"));
							advertisementModel.setBannerUrl(JSONObjectHelper.optString(jsonObject,"bannerUrl"));
							advertisementModel.setTypeKey(jsonObject.getInt("typeKey"));
							advertisementModel.setTypeValue(JSONObjectHelper.optString(jsonObject,"typeValue"));
							listId.add(advertisementModel.getAdId());
							// typeValue is itself a JSON string; when it is empty only id, name,
							// banner and typeKey are kept.
							if (!TextUtils.isEmpty(advertisementModel.getTypeValue())) {
							JSONObject value = new JSONObject(advertisementModel.getTypeValue());
							// typeKey picks which fields of typeValue are read: 1 book, 2 template
							// and module channel, 3 up to three class levels, 4 url, 5 topic, 6
							// home page, 8 zone, 9 qa; any other key keeps only the base fields.
							if(advertisementModel.getTypeKey()==1){
								advertisementModel.setBookGuid(JSONObjectHelper.optString(value,"id"));
								advertisementModel.setBookName(JSONObjectHelper.optString(value,"name"));
								advertisementModel.setBookAuthor(JSONObjectHelper.optString(value,"author"));
								advertisementModel.setBookType(value.getInt("type"));
								advertisementModel.setRegion(region);
							}else if(advertisementModel.getTypeKey()==2){
								advertisementModel.setTempId(value.getInt("tempId"));
								advertisementModel.setTempName(JSONObjectHelper.optString(value,"tempName"));
								advertisementModel.setModuleId(value.getInt("moduleId"));
								advertisementModel.setModuleName(JSONObjectHelper.optString(value,"moduleName"));
								advertisementModel.setChannelType(value.getInt("type"));
								advertisementModel.setChannelSearch(JSONObjectHelper.optString(value,"search"));
								advertisementModel.setChannelParam(value.getInt("param"));
							}else if(advertisementModel.getTypeKey()==3){
								advertisementModel.setClass1Id(value.getInt("class1Id"));
								advertisementModel.setClass1Name(JSONObjectHelper.optString(value,"class1Name"));
								// A missing or JSON-null second or third class level is stored as
								// id -1 with an empty name.
								if(!value.isNull("class2Id")) {
									advertisementModel.setClass2Id(value.getInt("class2Id"));
									advertisementModel.setClass2Name(JSONObjectHelper.optString(value,"class2Name"));
								}else{
									advertisementModel.setClass2Id(-1);
									advertisementModel.setClass2Name("");
								}
								if(!value.isNull("class3Id")){
									advertisementModel.setClass3Id(value.getInt("class3Id"));
									advertisementModel.setClass3Name(JSONObjectHelper.optString(value,"class3Name"));
								}else{
									advertisementModel.setClass3Id(-1);
									advertisementModel.setClass3Name("");
								}
							}else if(advertisementModel.getTypeKey()==4){
								advertisementModel.setUrl(JSONObjectHelper.optString(value,"url"));
							}else if(advertisementModel.getTypeKey()==5){
								advertisementModel.setTopicId(value.getInt("topicId"));
								advertisementModel.setTopicName(JSONObjectHelper.optString(value,"topicName"));
							}else if(advertisementModel.getTypeKey()==6){
								advertisementModel.setSearch(value.optString("search"));
								advertisementModel.setId(value.getInt("id"));
								advertisementModel.setHomePageTempId(value.getInt("tempId"));
								// A missing or null publishId is stored as 0.
								advertisementModel.setPublishId(!value.isNull("publishId") ? value.getInt("publishId") : 0);
								advertisementModel.setHomePageName(JSONObjectHelper.optString(value,"name"));
							}else if(advertisementModel.getTypeKey()==8){
								int zoneId=value.getInt("zoneId");
								String zoneName=value.optString("zoneName");
								advertisementModel.setZoneId(zoneId);
								advertisementModel.setZoneName(zoneName);
							}else if(advertisementModel.getTypeKey()==9){
							  advertisementModel.setQaId(value.optInt("qaId"));
							  advertisementModel.setQaName(JSONObjectHelper.optString(value,"qaName"));
							}
						 }
						list.add(advertisementModel);
						}
						// Ads saved on an earlier run, including their click flags.
						List<AdvertisementModel> fileList = (List<AdvertisementModel>) FileKit.getObject(MainManageActivity.this, ".file_advert");
						fileList=getAdvData(list,fileList);

						boolean has_new_data=PreferenceKit.getBoolean(MainManageActivity.this,"has_new_data",false);
						boolean adv_click=PreferenceKit.getBoolean(MainManageActivity.this,"adv_click",false);


						// Shows the dialog when the merge found new ads or no click has been
						// recorded. For example, has_new_data false and adv_click true skips the
						// dialog, while either flag the other way shows it when the merged list is
						// not empty.
						if(((has_new_data)||(!adv_click))&&fileList!=null&&fileList.size()>0){

							// Saved before a clicked ad is removed, so the file keeps every ad and
							// only the in-memory list drops it.
							FileKit.save(MainManageActivity.this, fileList, ".file_advert");
							// Removes only the first clicked ad; the break is required because
							// removing from the list inside a for-each loop would make the next
							// iteration throw ConcurrentModificationException.
							for(AdvertisementModel advertisementModel:fileList){
								if(advertisementModel.isClick()){
										fileList.remove(advertisementModel);
									break;
								}
							}
							if (fileList.size() != 0) {
								 AdDialog newInstance=AdDialog.newInstance();
								 FragmentTransaction fragmentTransaction= getSupportFragmentManager().beginTransaction();
								 fragmentTransaction.add(newInstance,"AdDialog");
								 // commitAllowingStateLoss lets the dialog be added even when the
								 // response arrives after the activity saved its state, where
								 // commit would throw.
								 fragmentTransaction.commitAllowingStateLoss();
                                fragmentTransaction.show(newInstance);
							}
						}

						if (MethodUtil.getInstance().isUserLogin(MainManageActivity.this)) {
							getSignDaysFromServer();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (MethodUtil.getInstance().isUserLogin(MainManageActivity.this)) {
					getSignDaysFromServer();
				}
			}
		});
		VolleyManager.getInstance().addRequest(request);
	}

	/**
	 * Merges the stored list with the fresh one: stored entries come first with their click flags,
	 * then fresh ads whose id is not stored. Example: stored [1, 2] and fresh [2, 3] gives [1, 2,
	 * 3] and has_new_data true; fresh [1, 2] gives [1, 2] and false. The fresh list passed in is
	 * modified, and both lists null give an empty result without touching the flag.
	 */
	private List<AdvertisementModel> getAdvData(List<AdvertisementModel> list,List<AdvertisementModel> fileList) {
		List<AdvertisementModel> mList=new ArrayList<>();

		if(fileList!=null&&list!=null){
			for(AdvertisementModel fileAd:fileList){
				for(AdvertisementModel clickAd:list){
					// Remove and break together stop the inner loop before its iterator is used
					// again after the removal.
					if(clickAd.getAdId()==fileAd.getAdId()){
						list.remove(clickAd);
						break;
					}
				}
			}
			mList.addAll(fileList);
			mList.addAll(list);
			// Measured after duplicates were removed, so only ids not seen before count as new
			// data.
			if(list.size()==0){
				PreferenceKit.putBoolean(MainManageActivity.this,"has_new_data",false);

			}else{
				PreferenceKit.putBoolean(MainManageActivity.this,"has_new_data",true);

			}


		}else if(fileList!=null&&list==null){
			PreferenceKit.putBoolean(MainManageActivity.this,"has_new_data",false);

			mList.addAll(fileList);
		}else if(fileList==null&&list!=null){
			// No stored list yet, so every fresh ad counts as new.
			PreferenceKit.putBoolean(MainManageActivity.this,"has_new_data",true);
			mList.addAll(list);
		}

		return mList;
	}


	/**
	 * Shows SignInNewDialog at most once per calendar day per user, and only when the server says
	 * today's sign-in is not done. The date shown last is stored under "isShowSignDay" plus
	 * mUserId as a yyyy-MM-dd string.
	 */
	public void getSignDaysFromServer() {
		MxrRequest request = new MxrRequest(Request.Method.GET, URLS.NEW_SING_IN, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (ResponseHelper.isErrorResponse(response)) {
				} else {
					String Body=response.optString("Body");
					Log.d("addCoin/SignIn",response.toString());
					String data = Cryption.decryption(Body);
					try {
					JSONObject object = new JSONObject(data);
					boolean hasSigned = object.optBoolean("hasSigned");
					int coinNum = object.optInt("coinNum");
					int signDayNum = object.optInt("signDayNum");
					String signRules = object.optString("signRules");
					Bundle bundle=new Bundle();
					bundle.putBoolean("hasSign", hasSigned);
					bundle.putInt("coinNum",coinNum );
					bundle.putInt("signDayNum",signDayNum );
					bundle.putString("signRules",signRules);
					// The dialog receives the sign-in status, coin amount, day count, rules text
					// and the cached VIP flag through its arguments.
					bundle.putInt("vipFlag", UserCacheManage.get().getVipFlag());
                    if(!hasSigned) {

						String day = PreferenceKit.getString(MainManageActivity.this, "isShowSignDay"+mUserId, "");

						String dateEnd = DateUtil.formatDate(new Date(), "yyyy-MM-dd");

						 // When the stored day equals today's formatted date the dialog was
						 // already shown today and is skipped.
						 if(!day.equals(dateEnd)) {
                             SignInNewDialog newInstance = SignInNewDialog.newInstance();
                             newInstance.setArguments(bundle);
                             FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                             fragmentTransaction.add(newInstance, "AdSignDialog");
                             fragmentTransaction.commitAllowingStateLoss();
                             fragmentTransaction.show(newInstance);
                             // Written after the transaction is committed, so a later call on the
                             // same day finds today's date.
                             PreferenceKit.putString(MainManageActivity.this, "isShowSignDay"+mUserId, dateEnd);
                         }
					}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MXRDebug.print("error");
			}
		});
		VolleyManager.getInstance().addRequest(request);

	}
    /**
     * Runs every mHandler message on the main thread; while mIsStop is true messages are dropped,
     * not deferred, so for example a version result arriving after onStop never shows its dialog.
     */
    private void handleMyMessage(Message msg){
    	if (mIsStop) {
			return;
		}
		if (msg == null) {
			return;
		}
		switch (msg.what) {
    	case HANDLE_CHECK_VERSION:
			// Only a non-empty download path makes the update dialog appear.
			if (msg.obj != null) {
				NewVersionInfo info = (NewVersionInfo) msg.obj;
				if (!TextUtils.isEmpty(info.getAppDownloadPath())) {
					new VersionUpdateDialog(this,info).show();
				}
			}
		break;
    	// Codes 2 and 3 are not sent anywhere in this class; 3 also refreshes the dream-group
    	// fragment after scrolling it to the top.
    	case 2:
	    	mFoundFragment.scrollToFirstPosition();
	    	break;
    	case 3:
    		mFoundFragment.scrollToFirstPosition();
    		mFoundFragment.refreshData();
    		break;
    	case REGION_AND_ISP:
			break;
    	// Posted by updateBook 300 ms after it removed the book from the download manager, to
    	// queue it again.
    	case 1002:
				if(msg.obj instanceof Book){
					Book book=(Book) msg.obj;
					MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book, false, 1);
				}
				break;
		case GET_UNIQUE_CODE:
			// 用IP与WebView信息生成设备唯一码
			String userAgent = mIp + mWebViewInfo;
			// Joins IP and WebView info, removes the "U;", "en-us;", "zh-cn;", "zh-CN;" and ";wv"
			// tokens, then hashes the result with MD5; replace is case-sensitive, hence both
			// spellings of zh-cn.
			userAgent = userAgent.replace("U;", "");
			userAgent = userAgent.replace("en-us;", "");
			userAgent = userAgent.replace("zh-cn;", "");
			userAgent = userAgent.replace("zh-CN;", "");
			userAgent = userAgent.replace(";wv", "");
			String uniqueCode = Md5Encode.getsInstance().stringToMD5(userAgent);
			getExternalActivateBook(uniqueCode);
			break;
    	default:
			break;
    	}
    }
    /**
     * Time of the last accepted click, for the 200 ms debounce in onClick.
     */
    private long mCurrentTime = 0;
    /* Activity 开始的时间 */
    private long mStartTime = System.currentTimeMillis();
	private long startTime = System.currentTimeMillis();

	/**
	 * True between onStop and onResume; the handler, the version check and the color-egg callbacks
	 * check it.
	 */
	private boolean mIsStop = false;
	/* 阅读书币请求状态 */
	private MXRConstant.HTTP_STATE_TYPE mHttpStateType = MXRConstant.HTTP_STATE_TYPE.UN_KNOW;
	/* 是否跳转到书单列表 */
	private boolean mPageToBookList = false;

    /**
     * Startup order matters: the executor must exist before getWebViewInfo and getCollectList,
     * mUserId and mDeviceId are read before initData and the JPush setup, mShares is assigned
     * before getFirstOpen, initData creates mInviteUtil before initInviteCheck, and initView finds
     * the tab views before setTabSelection uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_layout);
		AndPermission.with(this)
				.requestCode(REQUEST_CODE_PERMISSION_MULTI)
				.permission(PERMISSION)
				.callback(mPermissionListener)
				.send();
		// A single worker thread serialises the IP lookup, the collected-book save and the
		// statistics job in onDestroy; it is shut down and nulled in onDestroy.
		if (mExecutor == null) {
			mExecutor = Executors.newSingleThreadExecutor();
		}

		// Read before initData and setJpushTag, which also depend on the logged-in user.
		mUserId = MXRDBManager.getInstance(MainManageActivity.this).getLoginUserID();
		mDeviceId = DBUserManager.getInstance().getDeviceId(MainManageActivity.this, String.valueOf(mUserId));
		MyOttoBus.getInstance().register(this);
		mShares = getSharedPreferences("first_open", MODE_PRIVATE);
		mMagicLampPref = getSharedPreferences("magic_lamp_data", MODE_MULTI_PROCESS);
		// Writes 1 only when nothing is stored yet, the default -1.
		if (getFirstOpen() == -1 && getFirstOpen() != 2) {
			saveFirstOpen();
		}
		ShelfBookStatusCheckHelper.getInstance(MainManageActivity.this).refreshDataFromServer(MainManageActivity.this);
		mFragmentManager = getSupportFragmentManager();
		// After recreation the FragmentManager restores the fragments itself; finding them by the
		// tags setTabSelection added them under lets hideFragments hide them and avoids adding
		// duplicates.
		if (savedInstanceState != null) {
			mBookShelfFragment = (ShelfPageFragment) mFragmentManager.findFragmentByTag("ShelfPageFragment");
			mBookCityFragment = mFragmentManager.findFragmentByTag("BookCityFragment");
			mClassifyFragment = mFragmentManager.findFragmentByTag("BookClassifyFragment");
			mFoundFragment = (DreamGroupFragment) mFragmentManager.findFragmentByTag("DreamGroupFragment");
			mBookMyFragment = (BookMyFragment) mFragmentManager.findFragmentByTag("BookMyFragment");
			mComingSoonFragment = (ComingSoonFragment) mFragmentManager.findFragmentByTag("ComingSoonFragment");
			mComingSoonMeFragment = (ComingSoonMeFragment) mFragmentManager.findFragmentByTag("ComingSoonMeFragment");
		}
		((MainApplication) getApplicationContext()).setUUID(this);
		MXRCaiDanManager.getInstance().registerColorEggListener(this);
		TagListManager.getInstance(this).getTagList();
		// Subscribed to both buses so the @Subscribe methods further down receive events posted on
		// either.
		OttoBus.getInstance().register(this);// 注册订阅事件
		regirestHomeKeyEventReceiver(); //注册重要事件的广播接受者
		initData();
		initJpush();
		initView();
		checkDownloadBook(DOWNLOAD_EXTERNAL_BOOK);
		checkDownloadBook(DOWNLOAD_APP_BOOK);
		checkNewVersion();
		MethodUtil.getInstance().setFirstIn(this, false);
		setTabSelection();
		setMessagCount();
		ServerSearchManager.getInstance().getKeywords(this); // 获取搜索关键字
		getExternalLink();//获取外部链接
		getConfigInfo();
		getDynamicDataFromSD();// 获取SD卡内梦圈缓存的静态内容
		loadDownloadInfo();

		// The collected-book list and the login log both send the device ID, so they only run when
		// one is known.
		if(!TextUtils.isEmpty(mDeviceId)){
			getCollectList();
			statisticLoginLog();// 登录日志统计
		}

		getWebViewInfo();
		getRegionBySohu();
		getGiveMXB();
		DialogOrderManager.getInstance().setIInvite(this);
		initInviteCheck();
		showClearDialog();
		showPrivacyDialog();
		// Only when the user has not chosen smooth mode: if MainApplication reports too little
		// memory, smooth mode is switched on in the "ecnu" preferences, opened with mode 4,
		// MODE_MULTI_PROCESS.
		if(!PreferenceKit.getBoolean(this,"is_smooth_mode_set",false)){

			if(!((MainApplication)getApplication()).hasEnoughMemory()){

				getSharedPreferences("ecnu", 4).edit().putBoolean("is_smooth_mode", true).commit();
			}
		}
	}

private void showPrivacyDialog(){
	if (privacyDialog != null) {
		privacyDialog.dismiss();
	}
	// Shown while the "privacy" preference is still at its default 0; any earlier instance is
	// dismissed first.
	if (PreferenceKit.getInt(this, "privacy", 0) == 0) {
		privacyDialog = new PrivacyDialog();
		privacyDialog.show(getSupportFragmentManager(), "PrivacyDialog");
	}
}
	/**
	 * Uses mInviteUtil, which initData creates earlier in onCreate.
	 */
	private void initInviteCheck() {
		mInviteUtil.inviteCheckMoney();
	}

	private void showClearDialog() {
		// Shown when "is_clear_cache" is true, its default, and FileOperator reports the disk out
		// of space.
		if(PreferenceKit.getBoolean(this,"is_clear_cache",true)&&FileOperator.isOutOfSpace()){
		ClearCacheDialog newInstance = ClearCacheDialog.newInstance(true);
		newInstance.show(getSupportFragmentManager(), "ClearCacheDialog");}
	}

	/**
	 * Looks up the city name from a public city service and stores it through MethodUtil; on a
	 * network error nothing is stored.
	 */
	private void getRegionBySohu() {
		StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://pv.sohu.com/cityjson?ie=utf-8", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				String city = "";
				if (s != null) {
					// 从返回的 cname 字段中截取省份之后的城市名
					try {
						// Cuts from 9 characters past "cname" to 3 before the end. For a reply
						// like {"cname": "XsYc"}; the 9 characters are cname plus the quote,
						// colon, space and quote, and the last 3 are the quote, brace and
						// semicolon, leaving XsYc.
						s = s.substring(s.indexOf("cname") + 9, s.length() - 3);
						// Keeps the text after the first province character from the string
						// resource; if the character is absent indexOf gives -1, so the whole name
						// is kept.
						city = s.substring(s.indexOf(MainManageActivity.this.getString(R.string.sheng_text)) + 1, s.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Any parsing exception leaves city empty, and the empty value is stored as well.
				MethodUtil.getInstance().setCurrentRegion(MainManageActivity.this, city);

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {

			}
		});
		VolleyManager.getInstance().addRequest(stringRequest);
	}

	private void getWebViewInfo() {
		mWebViewInfo = getIntent().getStringExtra(WEBVIEW_INFO);
		// Runs only when the launching intent carried WebView info; the IP lookup goes to the
		// executor because it works on the network.
		if (!TextUtils.isEmpty(mWebViewInfo)) {
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// An empty IP stops the chain, so no unique code is built and no activation
					// request is sent.
					mIp = IPUtil.getInstance().getIP();
					if (!TextUtils.isEmpty(mIp)) {
						mHandler.sendEmptyMessage(GET_UNIQUE_CODE);
					}
				}
			});
		}
	}

	private void getDynamicDataFromSD() {
		new GetCacheDataTask().execute();
	}

	/**
	 * Requests the user's collected books with the user ID and device ID each encrypted and
	 * Base64-encoded into the URL; the decrypted body is handed to SaveCollectBook on the
	 * executor.
	 */
	private void getCollectList() {
		// 加密用户ID和设备ID
		byte[] userIdByte = Cryption.encryption(String.valueOf(mUserId), true);
		String userIdStr = userIdByte != null ? Base64.encode(userIdByte) : null;
		byte[] deviceIdByte = Cryption.encryption(mDeviceId, true);
		String deviceId = deviceIdByte != null ? Base64.encode(deviceIdByte) : null;
		String url = String.format(URLS.COLLECT_LIST, userIdStr, deviceId);
		MxrRequest request=new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				if (ResponseHelper.isErrorResponse(response)) {

				} else {
					String data=Cryption.decryption(response.optString("Body"));
					// After onDestroy mExecutor is null, so a late response is dropped instead of
					// scheduling work.
					if (!TextUtils.isEmpty(data) && mExecutor != null) {
						SaveCollectBook saveCollectBook = new SaveCollectBook(data);
						mExecutor.execute(saveCollectBook);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MXRDebug.print("error");
			}
		});
		VolleyManager.getInstance().addRequest(request);
	}

	private void getGiveMXB() {

		MxrRequest request=new MxrRequest(Request.Method.GET, URLS.GIVE_MXB, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				if (ResponseHelper.isErrorResponse(response)) {

				} else {
					String data=Cryption.decryption(response.optString("Body"));
					try {
						// Builds one GatherGoldDialog per entry, with the coin amount parsed from
						// mxbNum and formatted into the give_mxb string.
						List<GiveMXB> list=GiveMXB.parseList(new JSONArray(data));
						for (GiveMXB giveMXB : list) {
							new GatherGoldDialog(MainManageActivity.this,getString(R.string.give_mxb,Integer.parseInt(giveMXB.mxbNum)));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MXRDebug.print("error");
			}
		});
		VolleyManager.getInstance().addRequest(request);

	}

	private void loadDownloadInfo() {
		// On an IO thread, queues stored downloads again. The subscriber has no callbacks because
		// the work only has side effects.
		Observable.create(new Observable.OnSubscribe<List<LoadInfor>>() {
			@Override
			public void call(Subscriber<? super List<LoadInfor>> subscriber) {
				List<LoadInfor> localHostInfos = MXRDBManager.getInstance(MainManageActivity.this)
						.getDownloadInfo();
				List<LoadInfor> infos = MXRDBManager.getInstance(MainManageActivity.this)
						.getAllPartTwoInfo();
				for (LoadInfor o1 : localHostInfos) {
					for (LoadInfor o2 : infos) {
						// A main entry whose part-two GUID appears among the part-two records is
						// marked with part number 1; the nested loop breaks at the first match.
						if (o2.getBookGUID().equals(DownloadHelper.getPart2Guid(o1.getBookGUID()))) {
							o1.setPartNum(1);
							break;
						}
					}
				}
				// The flow is closed and recreated before adding, so it starts from exactly the
				// stored entries.
				MXRDownloadManager.getInstance(MainManageActivity.this).closeAndCreateNewDownloadFlow();
				MXRDownloadManager.getInstance(MainManageActivity.this).ctrlAddItemsToFlow(localHostInfos);
				NetworkInfo networkInfo = ConnectServerFacade.getInstance().checkNetwork(MainManageActivity.this);
				if (networkInfo != null) {
					// Part-two downloads are queued only on WiFi; on other networks or with none
					// only the main entries are queued.
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						MXRDownloadManager.getInstance(MainManageActivity.this).ctrlAddPart2ItemsToFlow(infos);
					}
				}
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe();
	}

	/* 登录日志统计 */
	private void statisticLoginLog() {
		// Posts a login log with user and device IDs for logged-in users; the response is ignored
		// and the body is encrypted by encryptionBody.
		boolean isUserLogin = MethodUtil.getInstance().isUserLogin(this);
		if (!isUserLogin) {
			return;
		}
		MxrRequest request=new MxrRequest(Request.Method.POST, URLS.LOGIN_LOG, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MXRDebug.print("error");
			}
		}) {
			@Override
			public byte[] getBody() {
				HashMap<String, Object> params = new HashMap<String, Object>(16);
				params.put("userId", String.valueOf(mUserId));
				params.put("deviceId", mDeviceId);
				return encryptionBody(params);
			}
		};
		VolleyManager.getInstance().addRequest(request);
	}

	/**
	 * Handles VIEW intents carrying a URI: the "type" query parameter picks a message page, a
	 * topic, a book detail lookup or a QA page; other types and a missing URI do nothing.
	 */
	private void getExternalLink(){
		Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {

			Uri uri = intent.getData();
			if (uri != null) {
				String cmd = uri.getQueryParameter("type");
				Intent detailIntent = new Intent();

				if (NOTIFICATION.equals(cmd)) {
					//消息中心
					detailIntent.setClass(this, MessagePushContentActivity.class);
					// The page opens only when notificationUrl's host equals the host of
					// BASIC_URL; a missing URL, a different host, or a URL with no host at all
					// returns before any user data is added.
					String notificationUrl = uri.getQueryParameter("notificationUrl");
					//只打开本应用服务器上的消息页，用户信息不发往别处
					if (notificationUrl == null || !Uri.parse(URLS.BASIC_URL).getHost().equals(Uri.parse(notificationUrl).getHost())) {
						return;
					}
					String query = uri.getQuery();
					// Takes the text after "para=" up to the next "&" or the end. Example: a query
					// "type=notification&para=abc&cancomment=1" gives para "abc".
					query = query.substring(query.indexOf("para=") + 5);
					String index = "&";
					int endIndex = query.indexOf(index);
					String para = query.substring(0, endIndex == -1 ? query.length() : endIndex);
					String para_decrypt = Cryption.decryption(para);

					MXRDBManager instance = MXRDBManager.getInstance(this);
					mUserId = instance.getLoginUserID();
					mUserName = instance.getLoginUserName();
					mUserType = instance.getLoginAccountType();
					mDeviceId = DBUserManager.getInstance().getDeviceId(this, String.valueOf(mUserId));
					// The still-encrypted para is appended to the page URL, while its decrypted
					// form is passed separately as mMsgId.
					String extendUrl = notificationUrl + "&para=" + para;
					// getFinalUrl adds the user's identity to the URL, so the host check above
					// must stay before this call.
					String finalUrl= ConnectServerFacade.getInstance().getFinalUrl(extendUrl, mUserId, mDeviceId, mUserType, mUserName);
					finalUrl+="&user_id="+mUserId;
					String messageUrl= UrlHelper.addVersionAndType(this,finalUrl);

					detailIntent.putExtra("MessageUrl",messageUrl);
					String canComment = uri.getQueryParameter("cancomment");
					if (canComment != null) {
						detailIntent.putExtra("cancomment",Integer.parseInt(canComment));
					}
					detailIntent.putExtra("mMsgId", para_decrypt);
					detailIntent.putExtra("mCurrentPage", 4);
					startActivity(detailIntent);
				} else if (TOPIC.equals(cmd)) {
					//话题
					detailIntent.setClass(this, TopicPageActivity.class);
					detailIntent.putExtra("topicName", uri.getQueryParameter("topicName"));
					startActivity(detailIntent);
				} else if (BOOKDETAIL.equals(cmd)) {
					String bookGUID = uri.getQueryParameter("guid");
					BookDetailUtils.getBookDetail(bookGUID, this, false);
				} else if (QA.equals(cmd)) {
					String qaId = uri.getQueryParameter("qaId");
					// qaId "0" opens the QA list, any other value opens that exam, and a missing
					// qaId opens nothing.
					if ("0".equals(qaId)) {
						detailIntent.setClass(this, QAActivity.class);
						startActivity(detailIntent);
					} else if (qaId != null) {
						detailIntent.setClass(this, ExamActivity.class);
						detailIntent.putExtra("qaId", Integer.parseInt(qaId));
						startActivity(detailIntent);
					}
				}
			}
		}
	}

	/**
	 * On the shelf tab the shelf fragment sees each touch first; when its onTouch returns false
	 * the event is not dispatched to any view of the activity.
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 书架页由书架 fragment 决定是否拦截触摸事件
        if (mFragmentType == MXRConstant.FRAGMENT_TYPE.BOOKSHELF && !mBookShelfFragment.onTouch(ev)) {
            return false;
        }
		return super.dispatchTouchEvent(ev);
	}

	/* 检查新版本更新 */
	private void checkNewVersion() {
		// Asks the server for the current version and, when its version string does not equal the
		// installed version name, hands the info to the handler; the comparison is string
		// equality.
		if (MethodUtil.getInstance().checkNetwork(this)) {
			 String url = URLS.BASIC_URL + "/core/app/version/check";
			MxrRequest request=new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (ResponseHelper.isErrorResponse(response)) {

					} else {
						String data=Cryption.decryption(response.optString("Body"));
						final NewVersionInfo info = new NewVersionInfo();
						try {
							JSONObject object=new JSONObject(data);
							info.setNewVersionDesc(JsonParser.parseString(object, "desc"));
							info.setAppDownloadPath(JsonParser.parseString(object, "path"));
							info.setForce(JsonParser.parseBoolean(object, "isForce"));
							String versionNumber = JsonParser.parseString(object, "version");
							String current = MethodUtil.getInstance().getVersionName(MainManageActivity.this);
							if (!versionNumber.equals(current)) {
								// Skipped while stopped, since the handler would drop the message
								// anyway.
								if(mIsStop){
									return;
								}
								Message message = new Message();
								message.what = HANDLE_CHECK_VERSION;
								message.obj = info;
								mHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			VolleyManager.getInstance().addRequest(request);
		}
	}

	/**
	 * GUIDs returned with request code 10, exposed through getBookGrade.
	 */
	private final ArrayList<String> mBookGrade = new ArrayList<String>(); // 评级的BookGUID

	/**
	 * Re-runs the external and app-book downloads, then replaces the intent before
	 * getExternalLink, which reads getIntent() and would otherwise see the old intent. A dabaike
	 * intent opens the store; any intent without the "Message" flag opens the shelf, optionally
	 * paged to the book list.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if(ARUtil.getInstance().getEcunTecherOpen(this)){
			((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
			((MainApplication) getApplication()).setIsBindEcunAccount(true);
		}
		checkDownloadBook(DOWNLOAD_EXTERNAL_BOOK);
		checkDownloadBook(DOWNLOAD_APP_BOOK);
		setIntent(intent);
		getExternalLink();
		boolean isDabaike = intent.getBooleanExtra(CARDS_4D_DABAIKE_TYPE, false);
		boolean isMessageCenter = intent.getBooleanExtra("Message", false);
		if (isDabaike) {
			mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSTORE;
			setTabSelection();
		} else if (!isMessageCenter) {
			/* 指定要跳到书单列表 */
			mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSHELF;
			mPageToBookList = intent.getBooleanExtra(SHELF_PAGE_BOOKLIST, false);
			setTabSelection();
		}
	}

	/* 权限申请回调 */
	private final PermissionListener mPermissionListener = new PermissionListener() {
		// Success needs no action; on failure of the startup request, a denial that is not
		// permanent asks again, and a permanent one shows a dialog that cannot be dismissed any
		// other way and whose two buttons both finish the activity, the positive one after opening
		// the app's settings page.
		@Override
		public void onSucceed(int requestCode, List<String> grantPermissions) {

		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			if (requestCode == REQUEST_CODE_PERMISSION_MULTI) {
				if (!AndPermission.hasAlwaysDeniedPermission(MainManageActivity.this, deniedPermissions)) {
					AndPermission.with(MainManageActivity.this)
							.requestCode(REQUEST_CODE_PERMISSION_MULTI)
							.permission(PERMISSION)
							.callback(mPermissionListener)
							.send();
				}
				if (AndPermission.hasAlwaysDeniedPermission(MainManageActivity.this, deniedPermissions)) {
					MaterialDialogUtil.getDialogCtrlView(MainManageActivity.this).getBuilder().cancelable(false).canceledOnTouchOutside(false)
							.positiveText(getResources().getString(R.string.edit_confirm))
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction
									which) {
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package", getPackageName(), null);
									intent.setData(uri);
									startActivityForResult(intent, 999);
									dialog.dismiss();
									finish();
								}
							})
							.negativeText(getResources().getString(R.string.str_cancel))
							.onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
									finish();
								}
							})
							.show();
				}
			}
		}
	};
	/**
	 * The JPush tag and alias result is ignored.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
		}
	};
	/**
	 * Tag set from MainApplication, changed in place: setJpushTag and resetJpushTag only add to it
	 * before it is sent with the "dds" alias.
	 */
	private Set<String> mTags;
	/**
	 * Finds the tab bar, badge, color-egg and status bar views and wires their clicks to onClick;
	 * the classify tab has its own listener that selects CLASSIFY. Must run before
	 * setTabSelection, which recolours these views.
	 */
	private void initView() {
		mLocalDynamicData = new ArrayList<>();
		/* 底部 Tab 的 View */
		mBookStoreView = (ImageView) findViewById(R.id.iv_bookstore);
	    mFoundView = (ImageView) findViewById(R.id.iv_found);
		mBookShelfView = (ImageView) findViewById(R.id.iv_bookshelf);
		mBookMyView = (ImageView) findViewById(R.id.iv_bookmy);
		mBookStoreText = (TextView) findViewById(R.id.tv_bookstore);
		mFoundText = (TextView) findViewById(R.id.tv_found);
		mBookShelfText = (TextView) findViewById(R.id.tv_bookshelf);
		mBookMyText = (TextView) findViewById(R.id.tv_bookmy);
		mTipCoupon = (TextView) findViewById(R.id.tv_coupon_tips);
		LinearLayout bookStore = (LinearLayout) findViewById(R.id.linear_bookstore);
        LinearLayout found=(LinearLayout) findViewById(R.id.linear_found);
		LinearLayout bookShelf = (LinearLayout) findViewById(R.id.linear_bookshelf);
		LinearLayout bookMy = (LinearLayout) findViewById(R.id.linear_bookmy);
		ImageView scanIv = (ImageView) findViewById(R.id.iv_scan);
        mGuideBuyHistory = (ImageView) findViewById(R.id.iv_guide_buy_history);
		// From Lollipop on the regular guide image is used, on older versions the _4 variant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mGuideBuyHistory.setImageResource(R.drawable.guide_buy_history);
		} else {
			mGuideBuyHistory.setImageResource(R.drawable.guide_buy_history_4);
		}
		scanIv.setOnClickListener(this);
		bookShelf.setOnClickListener(this);
		bookStore.setOnClickListener(this);
		bookMy.setOnClickListener(this);
		mTipCoupon.setOnClickListener(this);
		mNewMsgIcon = (ImageView) findViewById(R.id.iv_tab_news);
		mNewMsgLayout = (FrameLayout) findViewById(R.id.fl_tab_news);
		mNewMsgTv = (TextView) findViewById(R.id.tv_tab_news);
		mNewFoundMsgIcon = (ImageView) findViewById(R.id.iv_found_news);
		mParentColorEggView = (FrameLayout) findViewById(R.id.color_egg_container);
        ImageView colorEggView = (ImageView) findViewById(R.id.iv_color_egg);
        mGetColorEggMsgView = (TextView) findViewById(R.id.tv_get_color_egg_msg);
		mStatusBar = findViewById(R.id.status_bar);
        // The status bar placeholder is sized to the real status bar height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ARUtil.getInstance().getStatusBarHeight(this));
        mStatusBar.setLayoutParams(layoutParams);
		colorEggView.setOnClickListener(this);
		mParentColorEggView.setOnClickListener(this);
		mGuideBuyHistory.setOnClickListener(this);
		found.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mFragmentType!=MXRConstant.FRAGMENT_TYPE.CLASSIFY) {
					mFragmentType = MXRConstant.FRAGMENT_TYPE.CLASSIFY;
					setTabSelection();
				}
			}
		});
	}

	private void initJpush() {
		mTags = ((MainApplication) getApplication()).getJpushTags();
		// Registered under the class name, the same key onDestroy uses to unregister.
		MyReceiver.registerMsgListener(MainManageActivity.class.getName(), this); // 注册msg接收方
		registerColorRewardReceiver();
		setJpushTag();//设置Jpush Tag
		// mTags must already hold the tags added by setJpushTag when they are sent here.
		JPushInterface.setAliasAndTags(getApplicationContext(), "dds", mTags, mAliasCallback);
	}
	/* 初始化账户类型与DIY书籍审核消息 */
	private void initData() {
        // Loads account data for MainApplication, warns on a small heap, shows a pending DIY-book
        // review message once, and finally creates mInviteUtil. mDeviceID is a separate field from
        // mDeviceId.
        mDeviceID = DBUserManager.getInstance().getDeviceId(this, String.valueOf(mUserId));
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		if (am != null) {
			int memClass = am.getMemoryClass();
			// getMemoryClass reports megabytes; a 48 MB class, for example, shows the heap warning
			// for 8000 ms.
			if (memClass < 60) {
				mCurrentDialog = MethodUtil.getInstance().showToast(this, getString(R.string.heap_size_error), 8000L);
			}
		}
		final MXRDBManager mxrdb = MXRDBManager.getInstance(this);
		int userId = mxrdb.getLoginUserID();
		int accountType = mxrdb.getLoginAccountType();
		boolean isUserAuthoritied = MXRDBManager.getInstance(this).isUserAuthorized(userId, 1);
		// Account type 1 or the teacher-open flag sets ECNU_ACCOUNT and marks the account bound;
		// otherwise an authorised user gets ECNU_RELATE_ACCOUNT, and everyone else UN_KNOW.
		if (accountType == 1 || ARUtil.getInstance().getEcunTecherOpen(this)) {
			((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
			((MainApplication) getApplication()).setIsBindEcunAccount(true);
		} else if (isUserAuthoritied) {
			((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
		} else {
			((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);
		}
		// 判断DIY书籍是否有消息未看
		String[] msg = ARUtil.getInstance().getDIYBookCheckMsg(this, String.valueOf(userId));
		// The stored message is an array of status, url, message URL and message ID; an empty url
		// means nothing is pending.
		final String status = msg[0];
		final String url = msg[1];
		final String messageUrl = msg[2];
		final String messageId = msg[3];
		if (!TextUtils.isEmpty(url)) {
			ArrayList<com.syviria.oldapp.dreambook.model.Message> msgs = mxrdb.selectMessages(
					MXRDBManager.Tables.TABLE_INBOX, userId);
			if (msgs != null && msgs.size() != 0) {
				for (final com.syviria.oldapp.dreambook.model.Message message : msgs) {
					// Only a stored inbox message with the same ID that is still unread (hasRead
					// not 1) shows the dialog, and the loop stops after the first match.
					if (messageId.equals(message.getMessageID())) {
						if (1 != message.getHasRead()) {
							/*
							 * 如果能找到这条未读的消息，向用户发出新消息对话框 并清空Sp文件中记录的信息内容
							 */
							final int userId2 = mxrdb.getLoginUserID();
							final int accountType2 = mxrdb.getLoginAccountType();
							final String userName = mxrdb.getLoginUserName();

							// Status "0" to "3" map to fixed string resources; any other status
							// keeps the url text as the dialog content.
							String dialogContent = url;
							if (!TextUtils.isEmpty(status)&&!TextUtils.isEmpty(url)) {
								if ("0".equals(status)) {
									dialogContent = getString(R.string.check_pass_message);
								} else if ("1".equals(status)) {
									dialogContent = getString(R.string.check_not_pass_message);
								} else if ("2".equals(status)) {
									dialogContent = getString(R.string.book_up_shelf);
								} else if ("3".equals(status)) {
									dialogContent = getString(R.string.book_down_shelf);
								}
							} else {
								dialogContent = "";
							}

							MaterialDialogUtil.getDialogCtrlView(MainManageActivity.this).getBuilder()
									.title(getResources().getString(R.string.check_message))
									.titleGravity(GravityEnum.CENTER)
									.content(dialogContent)
									.positiveText(R.string.look_detail)
									.onPositive(new MaterialDialog.SingleButtonCallback() {
										@Override
										public void onClick(MaterialDialog dialog, DialogAction which) {
											// Marks the message read in the database before
											// opening it, so it will not match again.
											message.setHasread(1);
											mxrdb.updateHasRead(message);
											Intent intent = new Intent(MainManageActivity.this, MessagePushContentActivity.class);
											// Built with the UUID from MethodUtil in place of the
											// device ID.
											String realMessageUrl = ConnectServerFacade.getInstance().getFinalUrl(message.getMessageUrl(), userId2, MethodUtil.getInstance().getUUID(MainManageActivity.this), accountType2, userName);
											intent.putExtra("MessageUrl", realMessageUrl);
											startActivity(intent);
										}
									})
									.negativeText(R.string.look_after)
									.onNegative(new MaterialDialog.SingleButtonCallback() {
										@Override
										public void onClick(MaterialDialog dialog, DialogAction which) {
											dialog.dismiss();
										}
									})
									.show();
							// Saves the record with an empty url, so the next initData finds
							// nothing pending and the dialog is not shown twice.
							ARUtil.getInstance().saveDIYBookCheckMsg(this, String.valueOf(userId), status, "", messageUrl, messageId);
							break;
						}
					}
				}
			}
		}

		//初始化邀请用户对象
		mInviteUtil = new InviteUtil(this);
	}

	/**
	 * Hides the tab bar and drops the content's bottom margin.
	 */
	public void fullScreen() {
		findViewById(R.id.tab_view).setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.content).getLayoutParams();
		params.setMargins(0, 0, 0, 0);
	}

	/**
	 * Shows the tab bar and restores the content's bottom margin. setTabSelection calls this
	 * first, then exitFull for shelf, store and classify, so those end with zero margin and only
	 * the me tab keeps the margin.
	 */
	public void exitFullScreen() {
		findViewById(R.id.tab_view).setVisibility(View.VISIBLE);
		View view = findViewById(R.id.content);
		int marginBottom = (int) getResources().getDimension(R.dimen.login_register_55);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.setMargins(0, 0, 0, marginBottom);
	}

	public void exitFull() {
		findViewById(R.id.tab_view).setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.content)
				.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
	}

	/**
	 * Changes the tab type only; callers must call setTabSelection for the screen to follow.
	 */
	public void setFragmentType(MXRConstant.FRAGMENT_TYPE fragmentType) {
		this.mFragmentType = fragmentType;
	}

	@Override
	public void onClick(View v) {
		// Taps within 200 ms of the last accepted one are ignored; abs also covers a clock set
		// back. Example: taps at 0 and 150 ms, the second is dropped.
		if (Math.abs(System.currentTimeMillis() - mCurrentTime) < 200) {
			return;
		}
		mCurrentTime = System.currentTimeMillis();
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.linear_bookshelf) {
			if (mFragmentType != MXRConstant.FRAGMENT_TYPE.BOOKSHELF) {
				mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSHELF;
				setTabSelection();
			}
		} else if (id == R.id.linear_bookstore) {
			if (mFragmentType != MXRConstant.FRAGMENT_TYPE.BOOKSTORE) {
				mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSTORE;
				setTabSelection();
			}
		} else if (id == R.id.iv_scan || id == R.id.rl_magic_lamp) {
			DataStatistics.getInstance(this).pressQRcodeScanButton();
			// The scanner opens only when MainApplication reports the camera reset, with a
			// snapshot of the content view attached to the intent.
			if (((MainApplication) getApplication()).getIsResetCamera()) {
				DataStatistics.getInstance(this).goToScan();
				Intent intent = new Intent(this, ScanActivity.class);
				intent.putExtra("fromwhere", "bookStore");
				IntentUtils.getInstance().putBitmapToIntent(intent,this.findViewById(android.R.id.content));
				startActivity(intent);
			}
		} else if (id == R.id.linear_bookmy) {
			if (mFragmentType != MXRConstant.FRAGMENT_TYPE.BOOKMY) {
				mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKMY;
				setTabSelection();
			}
		} else if (id == R.id.color_egg_container || id == R.id.iv_color_egg) {
			showColorEggDisappearAni();
		} else if (id == R.id.iv_guide_buy_history) {
			mGuideBuyHistory.setVisibility(View.GONE);
		} else if (id == R.id.tv_coupon_tips) {
			Intent intent = new Intent(this, MyCouponActivity.class);
			startActivity(intent);
		}
	}

	public void showBookStoreTab(){
		if (mFragmentType != MXRConstant.FRAGMENT_TYPE.BOOKSTORE) {
			mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSTORE;
			setTabSelection();
		}
	}
	/**
	 * 设置哪个Tab页为当前项
	 */
	public void setTabSelection() {
		// Builds one transaction: hide every known fragment, unregister the Magicglass download
		// listener (only the shelf registers it again), reset full screen, then add the selected
		// fragment under its tag the first time or show it later. Existing shelf visits also
		// refresh data, post BusShelfZoneChange and recheck book status. commitAllowingStateLoss
		// allows calls from network callbacks after state is saved.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
		// Unregistered on every switch and registered again only for the shelf, so download
		// updates reach it only while it is selected.
		MagicglassUtils.getInstance().unregisterDownloadListener();
		exitFullScreen();
		switch (mFragmentType) {
		case BOOKSHELF: // 书架
			DataStatistics.getInstance(this).Bookshelf_Click();
			setShelfFragmentView();
			exitFull();
			if (mBookShelfFragment == null) {
				mBookShelfFragment = ShelfPageFragment.newInstance();
				transaction.add(R.id.content, mBookShelfFragment, "ShelfPageFragment");
			} else {
				/* 需要时跳转到书单页 */
				if (mPageToBookList) {
					// Page 2 is opened only on an existing shelf fragment; a fresh one ignores
					// mPageToBookList.
					mBookShelfFragment.pageTo(2);
				}
				// Revisiting the shelf reloads its data even though the fragment was only hidden.
				mBookShelfFragment.refreshDataAndView(true);
				transaction.show(mBookShelfFragment);
				try {
					mBookShelfFragment.showMain();
				} catch (Exception e) {
					e.printStackTrace();
				}
				OttoBus.getInstance().post(new BusShelfZoneChange());
				ShelfBookStatusCheckHelper.getInstance(this).refreshDataFromServer(this);
			}
			mBookShelfFragment.resetState();
			MagicglassUtils.getInstance().registerDownloadListener();
			break;
		case BOOKSTORE: // 书城
		{
			DataStatistics.getInstance(this).goToBookStore();
			setStoreFragmentView();
			exitFull();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				showOrHideStatusBar(false);
			}
			if (mBookCityFragment == null) {
				// Created by ARouter path; added and shown in the same transaction.
				mBookCityFragment = (Fragment) ARouter.getInstance().build("/bookCity/BookCityFragment").navigation();
				transaction.add(R.id.content, mBookCityFragment, "BookCityFragment");
				transaction.show(mBookCityFragment);
			} else {
				transaction.show(mBookCityFragment);
			}
		}
		break;
			case CLASSIFY:
			{
				setFoundFragmentView();
				exitFull();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					showOrHideStatusBar(false);
				}
				// A newly added fragment is visible by default, so only later visits call show.
				if (mClassifyFragment == null) {
					//标签分类
					mClassifyFragment = (Fragment) ARouter.getInstance().build("/bookCity/BookClassifyFragment").navigation();
					transaction.add(R.id.content, mClassifyFragment, "BookClassifyFragment");
				} else {
					transaction.show(mClassifyFragment);
				}
			}
		break;
		case BOOKMY: //me
			DataStatistics.getInstance(this).goToBookMy();
			setMyFragmentView();
			if (mBookMyFragment == null) {
				mBookMyFragment = new BookMyFragment();
				transaction.add(R.id.content, mBookMyFragment, "BookMyFragment");
			} else {
				transaction.show(mBookMyFragment);
			}
			// Every visit to the me tab runs the bind-phone check and refreshes the unread count.
			MaterialDialogUtil.showBindPhoneDialog(this);
			setMessagCount();
			break;
		default:
			break;
		}
		// Committing once after every hide and show keeps the tab switch in a single transaction.
		transaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (mBookShelfFragment != null) {
			transaction.hide(mBookShelfFragment);
		}
		if (mBookCityFragment != null) {
			transaction.hide(mBookCityFragment);
		}
		if (mBookMyFragment != null) {
			transaction.hide(mBookMyFragment);
		}
		if (mFoundFragment != null) {
			transaction.hide(mFoundFragment);
		}
		if (mComingSoonFragment != null) {
			transaction.hide(mComingSoonFragment);
		}
		if(mClassifyFragment!=null){
			transaction.hide(mClassifyFragment);
		}
	}

	/**
	 * 提示用户下载最新版本的应用
	 * 
	 * @param url 安装包下载地址
	 */
	public void showDownloadAppDialog(final String url, String content, boolean isForce) {
		// A non-forced update shows the generic download text, a forced one shows the server's
		// description; the dialog cannot be cancelled and accepting starts UpdateService with the
		// package URL.
		dismissDialog();
		if (!TextUtils.isEmpty(url)) {
			mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
			String dialogContent = !isForce ? getResources().getString(R.string.download_app_content) : content;
			((MaterialDialog)mCurrentDialog).getBuilder().cancelable(false).title(getResources().getString(R.string.update_message)).titleGravity(GravityEnum.CENTER)
 .content(dialogContent).positiveText(getResources()
							.getString(R.string.update_now)).onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
					dialog.dismiss();
					Intent serviceIntent = new Intent(MainManageActivity.this, UpdateService.class);
					serviceIntent.putExtra("url", url);
					serviceIntent.putExtra("startActivity",MAINMANAGE_ACTIVITY);
					startService(serviceIntent);
				}
			}).negativeText(getResources().getString(R.string.update_later))
							.onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * Offers updating just this book or all checked books; the content shows the number of checked
	 * books, which are loaded from local data first when none are checked yet.
	 */
	public void showNeedUpdateBookDialog(final Book book) {
		dismissDialog();
		if (book != null) {
			//没有已检测的更新书籍时从本地加载
			List<Book> books = ShelfBookStatusCheckHelper.getInstance(this).getCheckedStatusBooks();
			if (books.isEmpty()) {
				ShelfBookStatusCheckHelper.getInstance(this).loadLocalUpdate(this);
				books = ShelfBookStatusCheckHelper.getInstance(this).getCheckedStatusBooks();
			}
			mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
			((MaterialDialog)mCurrentDialog).setContent(getResources().getString(R.string.shelf_book_update, books.size()));
			((MaterialDialog)mCurrentDialog).setActionButton(DialogAction.NEGATIVE, getResources().getString(R.string
					.only_this_book));
			((MaterialDialog)mCurrentDialog).getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateBook(book);
					mCurrentDialog.dismiss();
				}
			});
			((MaterialDialog)mCurrentDialog).setActionButton(DialogAction.POSITIVE, getResources().getString(R.string.all));
			((MaterialDialog)mCurrentDialog).getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateAllBook();
					mCurrentDialog.dismiss();
				}
			});
			mCurrentDialog.show();
		}
	}

	/**
	 * Works on a copy because updateBook removes each book from the helper's checked list while
	 * the loop runs.
	 */
	private void updateAllBook() {
		List<Book> books = new ArrayList<Book>();
		books.addAll(ShelfBookStatusCheckHelper.getInstance(this).getCheckedStatusBooks());
		for (Book book : books) {
			updateBook(book);
		}
	}

	/**
	 * Shows the update-all dialog only when books are checked for update; an empty list shows
	 * nothing.
	 */
	public void showUpdateAllBookDialog() {
		dismissDialog();
		List<Book> books = ShelfBookStatusCheckHelper.getInstance(this).getCheckedStatusBooks();
		if (!books.isEmpty()) {
			mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
			((MaterialDialog)mCurrentDialog).setContent(getResources().getString(R.string.shelf_book_update, books.size()));
			((MaterialDialog)mCurrentDialog).setActionButton(DialogAction.NEGATIVE, getResources().getString(R.string.cancel));
			((MaterialDialog)mCurrentDialog).getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrentDialog.dismiss();
				}
			});
			((MaterialDialog)mCurrentDialog).setActionButton(DialogAction.POSITIVE, getResources().getString(R.string.all_update));
			((MaterialDialog)mCurrentDialog).getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateAllBook();
					mCurrentDialog.dismiss();
				}
			});
			mCurrentDialog.show();
		}
	}

	/**
	 * Reloads the logged-in user before the dialog so its message URL carries the current
	 * identity.
	 */
	private void showNewMsgDialog(String title, String content, final String messageUrl) {
		dismissDialog();
		MXRDBManager mxrdb = MXRDBManager.getInstance(this);
		mUserID = mxrdb.getLoginUserID();
		mUserType = mxrdb.getLoginAccountType();
		mUserName = mxrdb.getLoginUserName();
		mCurrentDialog = MaterialDialogUtil.getNewMessageDialog(this);
		View view = ((MaterialDialog)mCurrentDialog).getCustomView();
		if (view != null) {
			((TextView) view.findViewById(R.id.tv_msg_title)).setText(title);
			((TextView) view.findViewById(R.id.tv_content)).setText(content);

		}
		((MaterialDialog)mCurrentDialog).getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
				Intent intent = new Intent();
				intent.setClass(MainManageActivity.this, MessagePushContentActivity.class);
				intent.putExtra("MessageUrl", ConnectServerFacade.getInstance().getFinalUrl(messageUrl, mUserID, MethodUtil.getInstance().getUUID(MainManageActivity.this), mUserType, mUserName));
				startActivity(intent);
			}
		}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
					dialog.dismiss();
				}
		});
		mCurrentDialog.show();
	}

	/**
	 * Carries the stored creation date over to the incoming book, removes it from the checked list
	 * and clears its update flag. Only on the shelf tab is it re-downloaded: removed from the
	 * download manager, with true passed when it had finished (state 3 or 100 percent), then
	 * queued again through message 1002 after 300 ms.
	 */
	private void updateBook(final Book book) {
		if (book != null) {
			Book bookExist = MXRDBManager.getInstance(MainManageActivity.this).getBook(book.getGUID());
			if (bookExist != null) {
				book.setCreateDate(bookExist.getCreateDate());
			}
			ShelfBookStatusCheckHelper.getInstance(this).removeBookFromCheckedStatusBooks(book.getGUID());
			book.setIsNeedUpdate(false);
			if (mFragmentType == MXRConstant.FRAGMENT_TYPE.BOOKSHELF && mBookShelfFragment != null) {
				if (mFragmentType == MXRConstant.FRAGMENT_TYPE.BOOKSHELF && mBookShelfFragment != null) {
					mBookShelfFragment.resetUpdateState(book.getGUID());
				}
				if (book.getLoadState() != 3 && book.getDownloadPercent() < FULL_DOWNLOAD_PERCENT) {
					MXRDownloadManager.getInstance(MainManageActivity.this).ctrlRemoveItem(book.getGUID(), false);
				} else {
					MXRDownloadManager.getInstance(MainManageActivity.this).ctrlRemoveItem(book.getGUID(), true);
				}
				// Posted on a view with a delay, and then through mHandler, which drops the
				// message while mIsStop is true.
				mBookStoreView.postDelayed(new Runnable() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 1002;
						message.obj = book;
						mHandler.sendMessage(message);
					}
				}, 300);
			}
		}
	}

	/* 用户选择删除图书时执行 */
	public void deleteBookByPosition(String path) {
		// The Magicglass deletion always runs; the download and upload removal, the shelf update
		// and the delete listeners only run when the shelf tab is showing.
		if (!TextUtils.isEmpty(path)){
			MagicglassUtils.getInstance().deleteDownloadBook(path);
			if (mFragmentType == MXRConstant.FRAGMENT_TYPE.BOOKSHELF && mBookShelfFragment != null) {
				MXRDownloadManager.getInstance(MainManageActivity.this).ctrlRemoveItem(path, false);
				MxrUploadManger.getInstance().ctrlRemoveItem(path);
				mBookShelfFragment.deleteBookByPosition(path);
				HashMap<String, IBookDeleteListener> listenerHashMap = MXRDownloadManager.getInstance(MainManageActivity.this).getBookDeleteListeners();
				if (listenerHashMap != null) {
					for (IBookDeleteListener listener : listenerHashMap.values()) {
						listener.onDeleteCompleted(path);
					}
			}
		}
	}
	}

	/**
	 * Each of these four methods resets whichever tab icon was highlighted to its normal drawable
	 * and gray label, then highlights its own tab in green and records it as mCurrentFocusView.
	 */
	private void setShelfFragmentView() {
		if (mCurrentFocusView != null) {
			if (mCurrentFocusView == mBookStoreView) {
				mCurrentFocusView.setImageResource(R.drawable.icon_tab_bookstore_nor);
				mBookStoreText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
			}else if(mCurrentFocusView == mBookMyView) {
				mCurrentFocusView.setImageResource(R.drawable.icon_tab_mine_nor);
				mBookMyText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
			}else if(mCurrentFocusView == mFoundView) {
				mCurrentFocusView.setImageResource(R.drawable.icon_tab_tasteslect_nor);
				mFoundText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
			}
		}
		mCurrentFocusView = mBookShelfView;
		mBookShelfView.setImageResource(R.drawable.icon_tab_bookshelf_sel);
		mBookShelfText.setTextColor(ContextCompat.getColor(this, R.color.green_light));
	}

	private void setStoreFragmentView() {
		if (mCurrentFocusView != null) {
			if (mCurrentFocusView == mBookShelfView) {
				mCurrentFocusView.setImageResource(R.drawable.icon_tab_bookshelf_nor);
				mBookShelfText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
			}else if(mCurrentFocusView == mBookMyView) {
				mCurrentFocusView.setImageResource(R.drawable.icon_tab_mine_nor);
				mBookMyText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
			}else if(mCurrentFocusView == mFoundView) {
				mCurrentFocusView.setImageResource(R.drawable.icon_tab_tasteslect_nor);
				mFoundText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
			}
		}
		mCurrentFocusView = mBookStoreView;
		mBookStoreView.setImageResource(R.drawable.icon_tab_bookstore_sel);
		mBookStoreText.setTextColor(ContextCompat.getColor(this, R.color.green_light));

	}

	private void setFoundFragmentView() {
        if (mCurrentFocusView != null) {
			if (mCurrentFocusView == mBookShelfView) {
				mCurrentFocusView.setImageResource(R.drawable.icon_tab_bookshelf_nor);
				mBookShelfText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
			}else if(mCurrentFocusView == mBookStoreView) {
				mCurrentFocusView.setImageResource(R.drawable.icon_tab_bookstore_nor);
				mBookStoreText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
			}else if(mCurrentFocusView == mBookMyView) {
				mCurrentFocusView.setImageResource(R.drawable.icon_tab_mine_nor);
				mBookMyText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
			}
		}
        mCurrentFocusView = mFoundView;
        mFoundView.setImageResource(R.drawable.icon_tab_tasteslect_sel);
        mFoundText.setTextColor(ContextCompat.getColor(this, R.color.green_light));
	}
	private void setMyFragmentView() {
		if (mCurrentFocusView != null) {
			if (mCurrentFocusView == mBookShelfView) {
				mCurrentFocusView.setImageResource(R.drawable.icon_tab_bookshelf_nor);
				mBookShelfText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
			}else if(mCurrentFocusView == mBookStoreView) {
				mCurrentFocusView.setImageResource(R.drawable.icon_tab_bookstore_nor);
				mBookStoreText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
			}else if(mCurrentFocusView == mFoundView) {
				mCurrentFocusView.setImageResource(R.drawable.icon_tab_tasteslect_nor);
				mFoundText.setTextColor(ContextCompat.getColor(this, R.color.gray_color_999999));
			}
		}
		mCurrentFocusView = mBookMyView;
		mBookMyView.setImageResource(R.drawable.icon_tab_mine_sel);
		mBookMyText.setTextColor(ContextCompat.getColor(this, R.color.green_light));
	}

	/**
	 * Releases the download manager; called from onDestroy.
	 */
	private void saveLoad() {
		MXRDownloadManager.getInstance(MainManageActivity.this).release();

	}

	/* 退出程序 */
	@Override
	public void onBackPressed() {
		// super is never called, so Back opens the exit dialog instead of finishing the activity.
		AppWork.stopRemind(this); // 停止休息提醒
		showExitAppDialog();
	}

	// 首次打开标记
	private SharedPreferences mShares;
	/**
	 * Opened with MODE_MULTI_PROCESS in onCreate and cleared in onDestroy.
	 */
	private SharedPreferences mMagicLampPref;// 神灯相关数据

    @Override
	protected void onStart() {
		super.onStart();
		getCoinByRead();
		resetJpushTag();
		// One-shot: the flag set by onGetColorEgg is cleared before the shelf is selected.
		if (MethodUtil.getInstance().canGo2ShelfDirectly(this)) {
			MethodUtil.getInstance().enableGo2ShelfDirectly(this, false);
			mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSHELF;
			setTabSelection();
			MethodUtil.getInstance().showCustomToast(this, getString(R.string.congratulate_get_color_egg), 1);
		}
		if (MethodUtil.getInstance().isNeedRedownloadBook(this)) {
			final String redownloadBookGUID = MethodUtil.getInstance().getRedownloadBookGUID(this);
			if (!TextUtils.isEmpty(redownloadBookGUID)) {
				Book book = MXRDBManager.getInstance(this).getBook(redownloadBookGUID);
				if (book != null) {
					// The state and percent are reset before the item is removed and queued again,
					// so the download restarts from zero.
					book.setLoadState(0);
					book.setDownloadPercent(0f);
					MXRDownloadManager.getInstance(this).ctrlRemoveItem(redownloadBookGUID, false);
					MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book, false, 0);
				}
			}
			// Cleared even when no GUID or stored book was found.
			MethodUtil.getInstance().disableRedownloadBook(this);
		}
	}

	private void setMessagCount() {
		if (!MethodUtil.getInstance().isUserLogin(this)) {
			return;
		}
		// Reloads the user and device IDs before asking for the unread count.
		mUserId = MXRDBManager.getInstance(this).getLoginUserID();
		mDeviceId = DBUserManager.getInstance().getDeviceId(this, String.valueOf(mUserId));
		getNoticeNumber();
	}

    @Override
	protected void onResume() {
		super.onResume();
		// Cleared here and set in onStop, so handler messages are processed only while the
		// activity is resumed.
		mIsStop = false;
		// 已标记退出时直接结束页面
		if (MXRConstant.exist) {
			// MXRConstant.exist is set to false again in onDestroy.
			finish();
			return;
		}
		UserVipManager.refreshUserInfo(this);
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		// The coupon hint and the unread count are refreshed on every resume.
		CouponManager.showCouPonTips(this,mTipCoupon);
		getNoticeNumber();
	}

    @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

    @Override
	protected void onStop() {
		super.onStop();
		mIsStop = true;
	}

    @Override
    protected void onDestroy() {
        // Clears the magic-lamp preferences, unregisters the push listener and both receivers
        // registered in onCreate, dismisses dialogs and releases managers and buses. The executor
        // is shut down last; shutdown still runs the statistics job submitted above.
        SharedPreferences.Editor editor = mMagicLampPref.edit();
        editor.clear();
        editor.apply();
        MyReceiver.unregisterMsgListener(MainManageActivity.class.getName());
		unregisterReceiver(mHomeKeyEventReceiver);
		unregisterReceiver(mColorRewardReceiver); // 取消注册color egg reward 接收器
		dismissToastDialog();
		dismissDialog();
		if (MethodUtil.getInstance().checkNetwork(this)) {
            mExecutor.execute(new Runnable() {
				@Override
				public void run() {
                    Map<String, String> map = JSONBuild.getInstance().parseDataStatistics();
                    if (map != null) {
						map.size();
                    }
				}
            });
        }
        resetClickBackCount();
		ImageCache.getInstance().clearCache();
        MXRCaiDanManager.getInstance().close();
        MXRBookUpdateManager.getInstance().close();
        ShelfBookStatusCheckHelper.getInstance(this).recyleInstance(this);
        // Resets the exit flag that onResume checks, so a new instance of the screen is not
        // finished at once.
        MXRConstant.exist = false;
        saveLoad();
        OttoBus.getInstance().unregister(this);
        MyOttoBus.getInstance().unregister(this);
		String setting = com.syviria.collection.util.MethodUtil.getInstance().getCollectRegulation(this);
		// Starts the data-collection service only when the collection rule is "0".
		if ("0".equals(setting)) {
			DataCollectService.startDataCollectionService(this, 0);
		}
		mInviteUtil.setContext(null);
        if(mExecutor!=null){
        	mExecutor.shutdown();
        	mExecutor=null;
		}
		super.onDestroy();
	}

	private void resetClickBackCount() {
		ARUtil.getInstance().saveBackClickTimes(this, 0);
	}

	public ArrayList getBookGrade() {
		return mBookGrade;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; every other result goes straight to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case LOGIN_OR_REGISTER_CODE:
			case SWITCH_ACCOUNT: {
				if (mBookMyFragment != null) {
					setMessagCount();
					if (data != null) {
						int type = data.getIntExtra("getCoinType", 0);
						// Type 2 asks for the "tpos" gift coins with an amount of 100.
						if (type == 2) {
							ARUtil.getInstance().getGiftCoinNumByKey(this, "tpos", 100);
						}
					}
				}
				resetBookStoreData();// 重置书城登陆状态
				mInviteUtil.inviteCheckMoney();
			}
			break;
			case REFRESH_BOOKSTORE: {
				TagListManager.getInstance(this).getTagList();
			}
			break;
			case REFRESH_MESSAGE_COUNT: {
				displayNewMsg();
			}
			break;
				case INVITE_REFRESH_BOOKMYFRAGMENT:
					if (mBookMyFragment != null) {
						mBookMyFragment.setUserNameAndAvatar();
					}
					break;

			// Code 10 adds the returned book GUID to mBookGrade and marks the store for reload.
			case 10: {
				String bookGrade = data.getStringExtra("BookGUID");
				mBookGrade.add(bookGrade);
				resetBookStoreData();
			}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void displayNewMsg() {
		boolean isUserLogin = MethodUtil.getInstance().isUserLogin(this);
		if (isUserLogin) {
			// Reads the unread count stored per user. Example: 150 shows "99+", 5 shows "5", 0
			// hides the badge.
			int messageCount = PreferenceKit.getInt(this, ".unread_count_all" + mUserId, 0);
			if (messageCount > 0) {
				mNewMsgLayout.setVisibility(View.VISIBLE);
			} else {
				mNewMsgLayout.setVisibility(View.GONE);
			}
			if (messageCount > MAX_SHOWN_MESSAGE_COUNT) {
				mNewMsgTv.setText(R.string.string_99_plus);
			} else {
				mNewMsgTv.setText("" + messageCount);
			}
		} else {
			mNewMsgLayout.setVisibility(View.GONE);
		}

		// The me tab updates its own indicator even when the user is logged out.
		if (mBookMyFragment != null) {
			mBookMyFragment.displayNewMsgIcon();
		}
	}

	/* ECNU 跳转登录绑定页面 */
	public void goBindEcunAccountActivity(StoreBook storeBook, int hanleType) {
		// Opens the account-binding page with the handle type; a null storeBook is simply not
		// attached.
		Intent intent = new Intent();
		intent.setClass(this, EcnuAccountBindActivity.class);
		if (storeBook != null) {
			intent.putExtra("storeBook", storeBook);
		}
		intent.putExtra("KEY_BIND_DOWNLOAD_TYPE", hanleType);
		startActivity(intent);
	}

	/**
	 * Converts a Book into the StoreBook the binding page expects, copying GUID, name, type,
	 * cover, date and file list URL.
	 */
	private void goBindEcunAccountActivity(int hanleType, Book book) {
		StoreBook storeBook = new StoreBook();
		storeBook.setGUID(book.getGUID());
		storeBook.setBookName(book.getBookName());
		storeBook.setBookType(book.getBookType());
		storeBook.setCoverImagePath(book.getCoverImagePath());
		storeBook.setCreateDate(book.getCreateDate());
		storeBook.setFileListURL(book.getFileListURL());
		Intent intent = new Intent();
		intent.setClass(this, EcnuAccountBindActivity.class);
		intent.putExtra("storeBook", storeBook);
		intent.putExtra("KEY_BIND_DOWNLOAD_TYPE", hanleType);
		startActivity(intent);

	}

	/**
	 * A null book opens nothing.
	 */
	public void goBookDetailActivity(StoreBook storeBook, int hanleType) {
		if (storeBook != null) {
			ARUtil.getInstance().goBookDetailActivity(MainManageActivity.this, storeBook, hanleType);
		}
	}

	private void showExitAppDialog() {
		// Reading durations and one-minute data are collected and uploaded before the question, so
		// they are sent even if the user cancels.
		dismissDialog();
		ConnectServerFacade.getInstance().collectBookDurationData(this);
		OneMinuteBehaviorManager.getInstance().saveAllDataAndUpload();
		mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
		((MaterialDialog)mCurrentDialog).getBuilder()
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.content(getResources().getString(R.string.exit_app_message))
				.positiveText(getResources().getString(R.string.confirm_message))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						AppWork.stopRemind(MainManageActivity.this);
						((MainApplication) getApplication()).exit();
						finish();
					}
				})
				.negativeText(getResources().getString(R.string.cancel_message))
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	/*
	 * 登录或注销后需要重新加载书城
	 */
	private void resetBookStoreData() {
		// Marks MainApplication's first-in flag only when the store fragment already exists.
		if (mBookCityFragment != null) {
			((MainApplication) getApplication()).setFirstIn(true);
		}
	}

	@Override
	public void onReceiveInfo(String cmd) {
		if (RESEARCH.equals(cmd)) {
			if (mFragmentType != MXRConstant.FRAGMENT_TYPE.FOUND) {
				if (mNewFoundMsgIcon.getVisibility() == View.GONE) {
					mNewFoundMsgIcon.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

	/**
	 * 接收到新消息后的处理方法 消息的title是“unshelve”就是下架消息，不弹框 其他消息弹出新消息对话框
	 */
	@Override
	public void onReceiveMsg(String title, String content, String extra) {
		// Messages titled "unshelve" are not shown; every other title opens the new-message
		// dialog.
		if (!UNSHELVE.equals(title)) {
			showNewMsgDialog(title, content, extra);
		}
	}

	@Override
	public void onReceiveMsg(String title, String bookID, String msg, final String bookUrl, String extra) {
		if (mFragmentType == MXRConstant.FRAGMENT_TYPE.BOOKSHELF && mBookShelfFragment != null) {
			mBookShelfFragment.notifyDataSetChanged();
		}
	}

	private void setJpushTag() {
        // Adds the device ID without dashes, the user ID when logged in, and the fixed tags "dds"
        // and "dds_book_update". Example: device ID "ab-cd" becomes tag "abcd".
        mUserId = MXRDBManager.getInstance(this).getLoginUserID();
		String deviceId = DBUserManager.getInstance().getDeviceId(this, String.valueOf(mUserId));
        if (!TextUtils.isEmpty(deviceId)) {
            deviceId = deviceId.replace("-", "");
			mTags.add(deviceId);
        }

		if (MethodUtil.getInstance().isUserLogin(this)) {
			mTags.add(String.valueOf(mUserId));
		}
		mTags.add("dds");
		mTags.add("dds_book_update");

	}

	private void resetJpushTag() {
        User user = MXRDBManager.getInstance(this).getUserIfExist();
        // Only account type 1 gets the six prefixed tags, for example school ID "12" becomes
        // "school_12"; the whole set is sent again for every user.
        if (user != null && user.getAccountType() == 1) {
	        int accountType = user.getAccountType();
	        String schoolId = user.getSchoolID();
	        String classId = user.getClassID();
	        String provinceId = user.getProvinceID();
	        String cityId = user.getCityID();
	        String areaId = user.getAreaID();
	        String tag_accountType = "accountType_" + accountType;
	        String tag_schoolId = "school_" + schoolId;
	        String tag_classId = "class_" + classId;
	        String tag_provinceId = "province_" + provinceId;
	        String tag_cityId = "city_" + cityId;
	        String tag_areaId = "area_" + areaId;
			mTags.add(tag_accountType);
			mTags.add(tag_schoolId);
			mTags.add(tag_classId);
			mTags.add(tag_provinceId);
			mTags.add(tag_cityId);
			mTags.add(tag_areaId);
			if (MethodUtil.getInstance().isUserLogin(this)) {
				mTags.add(String.valueOf(mUserId));
			}
        }
		// Sends the complete current tag set with alias "dds"; tags added earlier stay in the set.
		JPushInterface.setAliasAndTags(getApplicationContext(), "dds", mTags, mAliasCallback);
    }

	/**
	 * Collects the book from the file or the application's list and decides per book whether to
	 * download it, open the binding page or skip it. Example: an external book with file-list
	 * info, unlock type 3, press "2", no ECNU account and no authorisation opens the binding page;
	 * an app book in the same case is skipped.
	 */
	private void checkDownloadBook(int downloadType) {
		ArrayList<Book> downloadBook = null;
		if (downloadType == DOWNLOAD_EXTERNAL_BOOK) {
			Book externalBook = (Book) FileKit.getObject(this, ".file_external_book");
			if (externalBook != null) {
				downloadBook = new ArrayList<Book>();
				// Handle type 1 marks the book as coming from outside; the branch without
				// file-list info below only handles such books.
				externalBook.setHandleType(1);
				downloadBook.add(externalBook);
			}
		} else if (downloadType == DOWNLOAD_APP_BOOK) {
			downloadBook = ((MainApplication) getApplicationContext()).getAppBooks();
			if (downloadBook != null) {//标记这本书是sdk提供书籍
				for (Book book2 : downloadBook) {
					// App books are recorded as books to open and flagged as scan downloads before
					// the checks.
					ARUtil.getInstance().setBookNeedOpen(this, book2.getGUID());
					book2.setFromScanToDownload(true);
				}
			}
		}
		if (downloadBook != null) {
			for (Book book : downloadBook) {
				// With file-list info present and unlock type not -1, type 3 goes through the
				// press checks below and every other type downloads directly.
				if (new MXRFileListManager().getBookInfo(this, book.getGUID(), false) != null
						&& book.getUnlockType() != -1) {
					if (book.getUnlockType() != 3) {
						downloadBook(book, downloadType);
					} else if (Integer.valueOf(book.getPressID()) == 2) { // 仅ECNU出版社书籍需要授权
						if (((MainApplication) getApplication()).getAccountType() == MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT) {
							downloadBook(book, downloadType);
						} else {
							int userId = MXRDBManager.getInstance(this).getLoginUserID();
							boolean isAuthoritied = MXRDBManager.getInstance(this).isUserAuthorized(userId, 1);
							if (isAuthoritied) {
								downloadBook(book, downloadType);
							} else if (downloadType == DOWNLOAD_EXTERNAL_BOOK) {
								goBindEcunAccountActivity(null, DOWNLOAD_EXTERNAL_BOOK);
							}
						}
					} else if (Integer.valueOf(book.getPressID()) == 1) { // 出版社ID为1的书籍无需授权
						// Press 1 downloads without authorisation; any other press downloads only
						// when the GUID is the teacher-open GUID.
						downloadBook(book, downloadType);
					} else if (ARUtil.getInstance().getEcunTecherOpenGuid(this).equals(book.getGUID())) {
						downloadBook(book, downloadType);
					}
				} else if (book != null && book.getHandleType() == 1) {
					int pressId = Integer.valueOf(book.getPressID());
					// Without file-list info, press IDs 0, 888, 3, 4 and 2 or the app's own press
					// name download directly; any other press needs the ECNU account or
					// authorisation.
					if (pressId != 0 && pressId != 888 && pressId != 3 && pressId != 4 && pressId != 2
							&& !book.getPressName().equals(getString(R.string.mxr))) {
						if (((MainApplication) getApplication()).getAccountType() == MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT) {
							downloadBook(book, downloadType);
						} else {
							int userId = MXRDBManager.getInstance(this).getLoginUserID();
							boolean isAuthoritied = MXRDBManager.getInstance(this).isUserAuthorized(userId, 1);
							if (isAuthoritied) {
								downloadBook(book, downloadType);
							} else if (downloadType == DOWNLOAD_EXTERNAL_BOOK) {
								goBindEcunAccountActivity(null, DOWNLOAD_EXTERNAL_BOOK);
							}
						}
					} else {
						downloadBook(book, downloadType);
					}
				}
			}
		}
	}
	private void downloadBook(Book book, int downloadType) {
		// isScan is true for a scan download or when any book GUID is stored to open; copyBook
		// stores such a GUID, so later books in the same checkDownloadBook loop see it.
		boolean isScan = false;
		String bookGuid = book.getGUID();
		Book bookForDownload = MXRDBManager.getInstance(this).getBook(bookGuid);// 下载模型中的书的信息（包含下载进度）
		if (book.isFromScanToDownload()
				|| (!TextUtils.isEmpty(ARUtil.getInstance().getBookNeedOpen(this)))) {
			isScan = true;
		}
		SharedPreferences sharedPreferences = getSharedPreferences("ecnu", MODE_PRIVATE);
		boolean isAppbook = sharedPreferences.getBoolean("APP_BOOk_" + bookGuid, false);
		// An app book seen before through a scan clears the open flags and opens at once when its
		// stored copy is fully downloaded.
		if (isAppbook && isScan) {
			ARUtil.getInstance().setBookNeedOpen(this, null);
			ARUtil.getInstance().setBookFromScanToOpen(this, false);
			if (bookForDownload != null && book != null) {
				if (bookForDownload.getLoadState() == 3 || bookForDownload.getDownloadPercent() == 100) {
					ARUtil.getInstance().openBook(bookForDownload, this);
				}
			}
		}
		// Checked on the database before the copy is made, which decides between adding a new book
		// and resuming a stored one.
		boolean isAdded = MXRDBManager.getInstance(this).isBookExist(bookGuid);
		Book newBook = copyBook(book);
		if (!isAdded) {
			ARUtil.getInstance().setBookFromScanToOpen(this, true);
			if (downloadType == DOWNLOAD_EXTERNAL_BOOK) {
				// A new external book is queued with priority only when it is the teacher-open
				// book; otherwise its detail page opens with source 19.
				if (ARUtil.getInstance().getEcunTecherOpenGuid(this).equals(newBook.getGUID()))
				MXRDownloadManager.getInstance(this).ctrlAddItemToFlowForPriority(newBook, false, 19);
				else
				goBookDetailActivity(ConversionUtils.bookToStoreBook(newBook), 19);
			} else {
				// While the shelf exists the download manager takes the book directly, with
				// priority for scan downloads.
				if (ShelfPageFragment.sIsCreated) {// 书架存在
					if (newBook.isFromScanToDownload()) {
						MXRDownloadManager.getInstance(this).ctrlAddItemToFlowForPriority(newBook, false, 19);// 优先下载
					} else {
						MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(newBook, false, 19);// 非扫码书籍普通下载
					}
				} else {// 书架不存在的进数据库做判断
					// Without a shelf the flow is closed and the book saved to the database with a
					// load state for later. Scan books with a downloading list and
					// DOWNLOAD_INTERNAL_BOOK reset the others to 0 and take 2; without that
					// constant they take 0; with no list they take 2. Other books take 0 with a
					// list, 2 without.
					MXRDownloadManager.getInstance(this).closeDownloadFlow();
					List<Book> books = MXRDBManager.getInstance(this).getDownloadingBooks();
					if (newBook.isFromScanToDownload()) {// newbook走的扫一扫
						if (books != null) {
							if (MXRConstant.DOWNLOAD_INTERNAL_BOOK) {
								for (Book downloadingBook : books) {// 先重置正在下载的书籍状态
                                    MXRDBManager.getInstance(this).updateDownloadStateForBook(downloadingBook.getGUID(), 0);
								}
								newBook.setLoadState(2);
							} else {
								newBook.setLoadState(0);
							}
						} else {
							newBook.setLoadState(2);
						}
					} else {
						if (books != null) {
							newBook.setLoadState(0);
						} else {
							newBook.setLoadState(2);
						}
					}
					MXRDBManager.getInstance(this).saveBook(newBook);
				}
			}
		} else {// 如果书籍已经存在于数据库
			Book externalBook = (Book) FileKit.getObject(this, ".file_external_book");
			// A stored, unfinished book in state 0, 1 or 4 resumes; without a shelf, the other
			// downloads are reset to state 0 and this one set to 2 in the database.
			if (bookForDownload != null && bookForDownload.getDownloadPercent() != FULL_DOWNLOAD_PERCENT) {
				int loadState = bookForDownload.getLoadState();
				if (loadState == 0 || loadState == 1 || loadState == 4) {
					if (ShelfPageFragment.sIsCreated) {
						MXRDownloadManager.getInstance(this).ctrlPauseOrWaitToDownload(bookGuid, false, 19);
					} else {
						MXRDownloadManager.getInstance(this).closeDownloadFlow();
						List<Book> books = MXRDBManager.getInstance(this).getDownloadingBooks();
						if (books != null) {
							for (Book downingBook : books) {// 重置正在下载的书籍状态
	                            MXRDBManager.getInstance(this).updateDownloadStateForBook(downingBook.getGUID(), 0);
							}
						}
						MXRDBManager.getInstance(this).updateDownloadStateForBook(bookGuid, 2);
					}
				}
			} else if (externalBook != null && bookForDownload != null && bookForDownload.getGUID().equals(externalBook.getGUID())) {
				// A finished stored book matching the saved external book is opened; the return
				// skips the toast and leaves the file in place.
				ARUtil.getInstance().openBook(bookForDownload, this);
				return;
			}
			// Any other stored book gets the "already on shelf" toast, and an external source has
			// its saved file removed.
			showToastDialog(getString(R.string.existed_in_bookshelf));
			if (downloadType == DOWNLOAD_EXTERNAL_BOOK) { // 删除本地存入的External_Book
				FileKit.remove(this, ".file_external_book");
			}
		}

		// App books are handled once: the application's list is cleared and the GUID recorded as
		// seen.
		if (downloadType == DOWNLOAD_APP_BOOK) {
			((MainApplication) getApplicationContext()).setAppBooks(null);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("APP_BOOk_" + bookGuid, true);
			editor.apply();
		}
	}

	/**
	 * Copies the listed fields into a new Book; fields not listed, such as handle type and
	 * file-list URL, are not carried over. Every call also stores the GUID as the book to open.
	 */
	private Book copyBook(Book book) {
		Book newBook = new Book();
		newBook.setBookID(book.getBookID());
		newBook.setBookName(book.getBookName());
		newBook.setBookType(book.getBookType());
		newBook.setDescription(book.getDescription());
		newBook.setBookMailURL(book.getBookMailURL());
		newBook.setBookPublisherID(book.getBookPublisherID());
		newBook.setCoverImagePath(book.getCoverImagePath());
		newBook.setDownloadPercent(book.getDownloadPercent());
		newBook.setGUID(book.getGUID());
		newBook.setHotPoints(book.getHotPoints());
		newBook.setID(book.getID());
		newBook.setISBN(book.getISBN());
		newBook.setLastReadIndex(book.getLastReadIndex());
		newBook.setLoadState(book.getLoadState());
		newBook.setPath(book.getPath());
		newBook.setPressID(book.getPressID());
		newBook.setPressName(book.getPressName());
		newBook.setReadedHotPoints(book.getReadedHotPoints());
		newBook.setReadTime(book.getReadTime());
		newBook.setSeries(book.getSeries());
		newBook.setSeriesID(book.getSeriesID());
		newBook.setSplashImagePath(book.getSplashImagePath());
		newBook.setCreateDate(book.getCreateDate());
		newBook.setBookSize(book.getBookSize());
		newBook.setFromScanToDownload(book.isFromScanToDownload());// 书籍是否是扫一扫下载
		newBook.setBookTagList(book.getBookTagList());
		newBook.setBookListID(book.getBookListID());
		newBook.setUnlockType(book.getUnlockType());
		ARUtil.getInstance().setBookNeedOpen(MainManageActivity.this, book.getGUID());// 记录需要打开的书籍

		return newBook;
	}

	public void dismissDialog() {
		// Only a dialog that is still showing is dismissed, so a null or closed dialog is ignored.
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
	}

	private void dismissToastDialog() {
		if (mToastDialog != null && mToastDialog.isShowing()) {
			mToastDialog.dismiss();
		}
	}

	public void showToastDialog(String message) {
		if (TextUtils.isEmpty(message)) {
			return;
		}

		dismissDialog();
		// Dismisses the current dialog and keeps the new toast in mToastDialog.
		mToastDialog = MethodUtil.getInstance().showToast(this, message);
	}

	private void showToastDialog(String message, long showTime) {
		if (TextUtils.isEmpty(message)) {
			return;
		}

		dismissDialog();
		mToastDialog = MethodUtil.getInstance().showToast(this, message, showTime);
	}

	public void showBookNotEnoughMemDialog(final Book book) {
		dismissDialog();
		// Shared with MaterialDialogUtil, which sets whether the positive button dismisses the
		// dialog.
		AtomicBoolean dismissOnPositive = new AtomicBoolean();
		mCurrentDialog = MaterialDialogUtil.getBookNotEnoughMemDialog(this, dismissOnPositive);
		((MaterialDialog)mCurrentDialog).getBuilder().onPositive(new MemoryNotEnoughCallback.SubMemoryNotEnoughCallback(this, dismissOnPositive) {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {
					// The parent callback runs first, then the book opens anyway.
					super.onClick(dialog, which);
					ARUtil.getInstance().openBook(book, MainManageActivity.this);
				}
		});
		mCurrentDialog.show();
	}

	/**
	 * Stores the search keywords in MainApplication for other screens.
	 */
	@Override
	public void onAccessKeywordCompleted(ArrayList<String> keywords) {
		((MainApplication) getApplication()).setKeywords(keywords);
	}

	@Override
	public void onAccessKeywordFailed(String error) {
		MXRDebug.printError(getString(R.string.get_keyword_failed));
	}

	@Override
	public void setHttpState(MXRConstant.HTTP_STATE_TYPE httpStateType) {
		this.mHttpStateType = httpStateType;
	}

	@Override
	public void setTagHttpState(MXRConstant.HTTP_STATE_TYPE httpStateType) {
	}

	/**
	 * 上传阅读获得的书币
	 */
	private void getCoinByRead() {
		// Uploads coins earned by reading. It stops while a request is GETTING, without network,
		// without a stored user, or when the delta is at most 0; each outcome sets SUCCESS so the
		// next onStart can try again.
		if (mHttpStateType == MXRConstant.HTTP_STATE_TYPE.GETTING) {
			return;
		}
		NetworkInfo networkInfo = ConnectServerFacade.getInstance().checkNetwork(this);
		if (networkInfo == null) {
			return;
		}
		final User user = MXRDBManager.getInstance(this).getUserIfExist();
		if (user == null) {
			return;
		}
		if (!MethodUtil.getInstance().isUserLogin(this)) {
			// When not logged in and the flag is 1, the whole coin count becomes the delta on the
			// in-memory user and the flag moves to 2. Example: 30 coins gives a delta of 30, sent
			// as mxb 30.
			if (ARUtil.getInstance().getDeltaHotPointFlag(this) == 1) { // 如果在未登录情况下获取书币,设置添加deltcoin标志为2
				user.setDeltaHotPointCount(user.getHotPointCount());
				ARUtil.getInstance().setDeltaHotPointFlag(this, 2);
			}
		}
		if (user.getDeltaHotPointCount() <= 0) {
			return;
		}
		String uri = URLS.BASIC_URL + "/core/my/coin/read/add";
		MxrRequest request=new MxrRequest(Request.Method.POST, uri, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (ResponseHelper.isErrorResponse(response)) {
					setHttpState(MXRConstant.HTTP_STATE_TYPE.SUCCESS);
				} else {
					//在向服务器添加书币成功后， 将添加书币数量置为0
                    DBUserCoinManager.getInstance().setDeltaHotPointCount(MainManageActivity.this, 0, user.getUserID());
                    // Only a successful response zeroes the stored delta; error responses and
                    // network errors leave it for the next try.
                    setHttpState(MXRConstant.HTTP_STATE_TYPE.SUCCESS);
                }
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setHttpState(MXRConstant.HTTP_STATE_TYPE.SUCCESS);
			}
		}) {
			@Override
			public byte[] getBody() {
				HashMap<String, Object> params = new HashMap<String, Object>(16);
				params.put("mxb", user.getDeltaHotPointCount());
				return encryptionBody(params);
			}
		};
		VolleyManager.getInstance().addRequest(request);
	}

	@Override
	public void onGetColorEgg(int eggType, List<Book> books) {
		if (!mIsStop) {
			if (books != null && books.size() > 0) {
				// Sets the flag onStart reads to jump to the shelf; nothing happens while stopped
				// or when no books came with the egg.
				MethodUtil.getInstance().enableGo2ShelfDirectly(this, true);
			}
		}
	}

	@Override
	public void onOpenColorEgg(Book book) {
		if (!mIsStop) {
			if (book != null) {
				// Posted through mHandler, so the dialog work runs on the main thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						showToastDialog(getString(R.string.getted_egg_later), 5000L);
					}
				});
			}
		}
	}

	/**
	 * 显示彩蛋提示并播放进入动画
	 */
	private void showColorEggAppearAni() {
		// Shows the banner and plays the slide-in animation.
		mParentColorEggView.setVisibility(View.VISIBLE);
		Animation move_down_in = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
		mParentColorEggView.startAnimation(move_down_in);
	}

	/**
	 * 隐藏彩蛋提示
	 */
	private void showColorEggDisappearAni() {
		// The animation is cleared before hiding, so it does not keep running.
		mParentColorEggView.clearAnimation();
		mParentColorEggView.setVisibility(View.GONE);
	}

	/** color egg 注册广播接受器使view显示，点击隐藏view */
	private void registerColorRewardReceiver() {
		// Listens for the color-egg and refresh-banner actions; registered in initJpush and
		// unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_get_color_egg");
		intentFilter.addAction(MainManageActivity.REFRESH_BANNER);
		mColorRewardReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Runs for both actions: the banner appears only on the shelf tab and after the
				// first shelf visit, and the sticky broadcast is removed so it is not delivered
				// again.
				if (mFragmentType == MXRConstant.FRAGMENT_TYPE.BOOKSHELF
						&& !ARUtil.getInstance().isFirstGoBookShelf(MainManageActivity.this)) {
					showColorEggAppearAni();
					removeStickyBroadcast(intent);//移除粘性广播
					String msg = intent.getStringExtra("msg");
					mGetColorEggMsgView.setText(msg);
				}

				// When no store fragment exists yet, one is created from the AllBookPageFragment
				// path and stored in mBookCityFragment.
				if (MainManageActivity.REFRESH_BANNER.equals(action)) {
					if (mBookCityFragment == null) {
						mBookCityFragment = (Fragment) ARouter.getInstance().build("/bookCity/AllBookPageFragment").navigation();
					}
				}
			}
		};
		registerReceiver(mColorRewardReceiver, intentFilter);//注册事件，触发了就会有动画浮现
	}

	private BroadcastReceiver mColorRewardReceiver;

	/**
	 * Refreshes the me tab's name, avatar, balances and sign-in state after a login; nothing
	 * happens before that tab exists.
	 */
	public void loginAndRefreshMoney() {
		if (mBookMyFragment != null) {
			mBookMyFragment.resetUserName();
			mBookMyFragment.initAvatarImage();
			mBookMyFragment.refreshMxzAndMxb();
			mBookMyFragment.getSignDaysFromServer();
		}
	}

	private void saveFirstOpen() {
		// Records that the app has been opened; getFirstOpen returns -1 until this runs.
		SharedPreferences.Editor editor = mShares.edit();
		editor.putInt("first_open", 1);
		editor.apply();
	}

	private int getFirstOpen() {
		return mShares.getInt("first_open", -1);
	}

	/**
	 * Written in initData from the current user's device ID.
	 */
	private String mDeviceID;
	private static final int NUMBER_200 = 200;
	private static final int NUMBER_10 = 10;
	private static final int DOUBLE_PRESS = 3;
	private static final String UNSHELVE = "unshelve"; // 图书下架
	private static final int NUMBER_2 = 2;
	private static final int NUMBER_3 = 3;
	private static final String REFRESH_BANNER = "refresh_banner";
	public void showOrHideStatusBar(boolean isShow) {
		// Passing true hides the placeholder and false shows it; the store and classify tabs pass
		// false from Lollipop on.
		if (isShow) {
			mStatusBar.setVisibility(View.GONE);
		} else {
			mStatusBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Single-thread executor, null after onDestroy; callers test for null before use.
	 */
	private ExecutorService mExecutor;
	private View mStatusBar;
	private static final String LOGIN_FROM_MESSAGE_CENTER = "LOGIN_FROM_MESSAGE_CENTER";
	private ComingSoonFragment mComingSoonFragment;
	private ComingSoonMeFragment mComingSoonMeFragment;


	/**
	 * Both BusLogin subscribers receive each login event; this one takes the new user and device
	 * IDs and requests their collected books.
	 */
	@Subscribe
	public void getBookStoreParam(BusLogin busLogin) {
		mUserId = busLogin.getUserId();
		mDeviceId = busLogin.getDeviceId();
		getCollectList();
	}

	/** 获取未读通知数量 */

	private void getNoticeNumber() {
		// Unread count: success redraws the badge from the stored count; an error posts a
		// MyOttoEvent asking for user info to be fetched; logged out hides the badge.
		if (MethodUtil.getInstance().isUserLogin(this)) {
			NoticeApi.getNoticeUnReadCount(this, mUserId, new NoticeApi.OnNoticeApiCallBack() {
				@Override
				public void onResponse(Object response) {
					displayNewMsg();
				}

				@Override
				public void onErrorResponse() {
					notifyInfo();
				}
			});
		} else {
			mNewMsgLayout.setVisibility(View.GONE);
		}
	}

	private void notifyInfo() {
		MyOttoEvent myOttoEvent = new MyOttoEvent();
		myOttoEvent.setStartGetInfo(true);
		MyOttoBus.getInstance().post(myOttoEvent);
	}

	public void showGuideBuyHistory(boolean isShowGuideBuyHistory) {
		// The guide shows only once: it is recorded as shown at the moment it appears.
		if (isShowGuideBuyHistory && !ARUtil.getInstance().getHasShowGuideBuyHistory(this)) {
			mGuideBuyHistory.setVisibility(View.VISIBLE);
			ARUtil.getInstance().saveHasShowGuideBuyHistory(this, true);
		}
	}

	@Override
	public void onDetailSuccess(Book book) {
		if (book == null) {
			return;
		}
		Intent intent = new Intent(this, BookDetailActivity.class);
		intent.putExtra("bookGUID", book.getGUID());
		intent.putExtra("download_source_type", 19);
		startActivity(intent);
	}

	@Override
	public void onDetailFailed(VolleyError error) {

	}

	/**
	 * Reloads the dream-group cache for the new user ID.
	 */
	@Subscribe
	public void refreshUserLogin(BusLogin userLog) {
		mUserId = userLog.getUserId();
		getDynamicDataFromSD();
	}

	@Subscribe
	public void refreshPersonInfo(MyOttoEvent inforBean) {
		if (inforBean.isSuccess()){
			// Only successful events marked LOGIN_FROM_MESSAGE_CENTER are handled; coin type 1
			// claims the "register" gift and 2 the "tpos" gift, each with 100, and only when the
			// me tab exists.
			if (inforBean.getUpdateOther() != null && LOGIN_FROM_MESSAGE_CENTER.equals(inforBean.getUpdateOther())) {
				if (mBookMyFragment != null) {
					setMessagCount();	
					mBookMyFragment.setUserNameAndAvatar();
					int type = inforBean.getGetCoinType();
					if (type == 1) {
						ARUtil.getInstance().getGiftCoinNumByKey(this, "register", 100);
					} else if (type == 2) {
						ARUtil.getInstance().getGiftCoinNumByKey(this, "tpos", 100);
					}
				}
				resetBookStoreData();// 重置书城登陆状态
			}}
	}

	@Subscribe
	public void refreshRedDot(MyOttoEvent inforBean){
		// Redraws the badge when the event asks for a red-dot refresh.
		if (inforBean.isRefreshRedDot()){
			displayNewMsg();
		}
	}
	/**
	 * Stores an activation record with state 0 for each book, then asks whether to download them.
	 * One book shows its name with the count; more books show how many.
	 */
	private void dealExternalActivate(final List<Book> books,int type,int count){
		saveBookActivateState(books);
		if(books.size() == 1){
			final Book book = books.get(0);
			mCurrentDialog = MaterialDialogUtil.getScanTwoButtonBuilder(this).content(
                            R.string.single_activated_and_no_downloaded, book.getBookName(),count)
					.positiveText(R.string.immediately_download)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							activateBookDownload(books);
							dialog.dismiss();
						}
					})
					.negativeText(R.string.cancel)
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							dialog.dismiss();
						}
					}).build();
			mCurrentDialog.show();

		}else {
			mCurrentDialog = MaterialDialogUtil.getScanTwoButtonBuilder(this).content(R.string.multi_activated_and_no_downloaded,
                            books.size(),count).positiveText(R.string.immediately_download)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							activateBookDownload(books);
							dialog.dismiss();
						}
					}).negativeText(R.string.cancel)
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog,
											@NonNull DialogAction which) {
							dialog.dismiss();
						}
					}).build();
			mCurrentDialog.show();
		}
	}

	/**
	 * Checks network and disk space, asks first when not on WiFi, then queues and records the
	 * downloads. A single serial-locked book whose serial is still locked opens the binding page
	 * with type 2; several books skip the serial check.
	 */
	private void activateBookDownload(List<Book> books){
		NetworkInfo networkInfo = ConnectServerFacade.getInstance().checkNetwork(this);
		if(networkInfo == null){
			showToastDialog(getString(R.string.network_error));
			return;
		}
		if(FileOperator.isOutOfDiskSpace()){
			mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(MainManageActivity.this);
			((MaterialDialog)mCurrentDialog).getBuilder().content(R.string.out_of_disk_space).positiveText(getString(R.string.i_see))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog,
								@NonNull DialogAction which) {
							mCurrentDialog.dismiss();
						}
					}).show();
			return;
		}
		if(networkInfo.getType()!= ConnectivityManager.TYPE_WIFI) {
			showNoWifiDownloadDialog(books);
		}else{
			if(books.size() == 1){
				Book book = books.get(0);
				DataCollection.getInstance().addBookCollection(MainManageActivity.this, book.getGUID());
				if(book.isSerialLock()) {
					if (DBSerialManager.getInstance().isSerialLocked(MainManageActivity.this, book.getSerialNum())) {
						goBindEcunAccountActivity(2, book);
					} else {
						MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book, false, 0);
						DownloadHelper.getInstance().addDownloadRecord(book);
					}
				}else{
					MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book, false, 0);
					DownloadHelper.getInstance().addDownloadRecord(book);
				}
			}else{
				for(Book book : books){
					DataCollection.getInstance().addBookCollection(MainManageActivity.this, book.getGUID());
					MXRDownloadManager.getInstance(MainManageActivity.this).ctrlAddItemToFlow(
							book, false, 0);
					DownloadHelper.getInstance().addDownloadRecord(book);
				}
			}
		}
	}

	/**
	 * Sends the device ID and unique code and reads the last element of the returned array: its
	 * use counts go to mCodeUsedTimes and mCodeLastTimes and its unlocked books into a list.
	 */
	private void getExternalActivateBook(final String uniqueCode){
		String uri = URLS.GET_EXTERNAL_ACTIVATE_BOOK;
		final List<Book> unlockBookList = new ArrayList<>();
		MxrRequest request = new MxrRequest(Request.Method.POST, uri, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (ResponseHelper.isErrorResponse(response)) {

				} else {
					String data = JSONObjectHelper.optString(response,"Body");
					if (!TextUtils.isEmpty(data)) {
						String unCryptStr = Cryption.decryption(data);
						try {
							JSONArray jsonArray = new JSONArray(unCryptStr);
							// An empty array gives index -1, which yields null, so nothing is
							// read.
							JSONObject jsonObject = jsonArray.optJSONObject(jsonArray.length() - 1);
							if (jsonObject != null) {
								mCodeUsedTimes = jsonObject.optInt("codeUsedTimes");
								mCodeLastTimes = jsonObject.optInt("codeLastTimes");
								JSONArray lockedBookArray = jsonObject.optJSONArray("unlockBooksList");
								if (lockedBookArray != null) {
									for (int i = 0; i < lockedBookArray.length(); i++) {
										// 使用Book承载解锁书籍信息
										Book lockedBook = new Book();
										JSONObject object = lockedBookArray.optJSONObject(i);
										if (object != null) {
											lockedBook.setBookName(object.optString("bookName"));
											lockedBook.setGUID(object.optString("bookGuid"));
											unlockBookList.add(lockedBook);
										}
									}
									// A non-empty unlocked list shows a fixed short toast.
									if (!unlockBookList.isEmpty()) {
										Toast.makeText(MainManageActivity.this, "\u4e66\u672c\u5f02\u5e38,1101",
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}, new Response.ErrorListener() {
@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			@Override
			public byte[] getBody() {
				HashMap<String, Object> map = new HashMap<>(16);
                map.put("deviceId", mDeviceId);
                map.put("deviceUnique",uniqueCode);
				return encryptionBody(map);
			}
		};
		VolleyManager.getInstance().addRequest(request);
	}

	/**
	 * The same queueing as the WiFi branch of activateBookDownload, run only after the user agrees
	 * to download without WiFi.
	 */
	private void showNoWifiDownloadDialog(final List<Book> books){
		dismissDialog();
		MaterialDialogUtil.getNoWifiDownloadDialog(MainManageActivity.this, new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				if(books.size() == 1){
					Book book = books.get(0);
					DataCollection.getInstance().addBookCollection(MainManageActivity.this, book.getGUID());
					if(book.isSerialLock()){
						if(DBSerialManager.getInstance().isSerialLocked(MainManageActivity.this, book.getSerialNum())){

							goBindEcunAccountActivity(2, book);
						}else{
							MXRDownloadManager.getInstance(MainManageActivity.this).ctrlAddItemToFlow(book, false, 0);
							DownloadHelper.getInstance().addDownloadRecord(book);
						}
					}else{
						MXRDownloadManager.getInstance(MainManageActivity.this).ctrlAddItemToFlow(book, false, 0);
						DownloadHelper.getInstance().addDownloadRecord(book);
					}
        }else {
					for(Book book : books){
						DataCollection.getInstance().addBookCollection(MainManageActivity.this, book.getGUID());
						MXRDownloadManager.getInstance(MainManageActivity.this).ctrlAddItemToFlow(
								book, false, 0);
						DownloadHelper.getInstance().addDownloadRecord(book);
					}
				}
			}
		});
	}
	/**
	 * Reads the cached dream-group JSON for mUserId in the background and puts its "list" entries
	 * into mLocalDynamicData on the main thread; a missing or invalid cache leaves the list empty.
	 */
	public class GetCacheDataTask extends AsyncTask<Object, Object, JSONArray> {
		@Override
		protected JSONArray doInBackground(Object... arg0) {
			String json = DreamGroupCacheDataUtilOperate.getDataFromCache(String.format(MXRConstant.DYNAMIC_LOCAL_DATA_FILE, mUserId));
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(json);
				JSONArray dynamicArray = jsonObj.optJSONArray("list");
				return dynamicArray;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONArray dynamicArray) {
			mLocalDynamicData.clear();
			if (dynamicArray != null && dynamicArray.length() > 0) {
				for (int i = 0; i < dynamicArray.length(); i++) {
					Dynamic dynamicFromJsonObject = OperateJsonObject.getDynamicFromJsonObject(dynamicArray.optJSONObject(i));
					mLocalDynamicData.add(dynamicFromJsonObject);
			   }
			}
		}
	}
	/**
	 * Passes the permission result to the helper with the same listener as the startup request.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionResultHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, mPermissionListener);
	}

	/**
	 * Saves the server's collected books from the executor thread: each becomes a Book with shelf
	 * type 7 and load type 4 at the end of the shelf order. Unknown books are added as paused
	 * downloads, and a stored book with category 0 takes the server's category.
	 */
	class SaveCollectBook implements Runnable {
		private final String mBookArray;

		public SaveCollectBook(String str) {
			mBookArray = str;
		}

		@Override
		public void run() {

				JSONArray jsonArray = null;
				try {
					jsonArray = new JSONArray(mBookArray);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						Book book = new Book();
						book.setGUID(jsonObj.optString("bookGUID"));
						book.setCoverImagePath(jsonObj.optString("bookCoverURL"));
						book.setBookName(jsonObj.optString("bookName"));
						// getInt throws for a missing or non-integer size, and since the catch
						// wraps the loop, the remaining entries are skipped.
						book.setBookSize(jsonObj.getInt("bookSize"));
						book.setBookType(jsonObj.optString("bookType", "0"));
						book.setFileListURL(jsonObj.optString("bookFileList"));
						book.setCreateDate(jsonObj.optString("createDate"));
						book.setShelfType(7);
						book.setBookCategory(jsonObj.optInt("bookCategory"));
						book.setLoadType(4);
						// The highest order index is queried again for each entry and one is
						// added.
						book.setOrderIndex(DBBookShelfManager.getInstance().getMaxOrderIndex(MainManageActivity.this) + 1);
						Book storeBook = MXRDBManager.getInstance(MainManageActivity.this).getBook(book.getGUID());
						if (storeBook == null) {//本地没有这本书
							MXRDownloadManager.getInstance(MainManageActivity.this).ctrlAddPauseItemToFlow(book, true);
						} else {//本地已有这本书

							if (storeBook.getBookCategory() == 0 && book.getBookCategory() != 0) {
								//同步服务器的书籍分类
								storeBook.setBookCategory(book.getBookCategory());
								MXRDBManager.getInstance(MainManageActivity.this).syncServerBookData(storeBook);
							}
						}
						// Every entry is marked as added to the shelf, whether it was new or
						// already stored.
						ARUtil.getInstance().setIsAddShelf(MainManageActivity.this, true, book.getGUID());
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}


		}
	}

	/**
	 * Stores activation state 0 for each non-null book.
	 */
	private void saveBookActivateState(List<Book> activateBooks){
		for(Book book : activateBooks){
			if(book != null){
				BookActivation bookActivation = new BookActivation();
				bookActivation.setBookGUID(book.getGUID());
				bookActivation.setActivatState(0);
				DBActivationManager.getInstance().saveBookActivation(MainManageActivity.this, bookActivation);
			}
		}
	}
	public InviteUtil getInviteUtil() {
		return mInviteUtil;
	}
	/**
	 * Applies server settings: "book_download_https" "0" turns HTTPS downloads off and any other
	 * value on; "can_mxz_to_mxb" is parsed with 0 on failure; "rest_remind_time" in minutes is
	 * stored times 60, for example 30 becomes 1800, and starts the rest reminder.
	 */
	private void getConfigInfo(){
		MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_ALL_CONFIG, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (ResponseHelper.isErrorResponse(response)) {

				}else{
                    String dataJson = JSONObjectHelper.optString(response, "Body");
                    String data = Cryption.decryption(dataJson);
					Log.d("MainManageActivity", URLS.GET_ALL_CONFIG + "\n onResponse: " + data);
					Log.d("ConfigInfo", URLS.GET_ALL_CONFIG + "\n onResponse: " + data);
                    try {
						List<ConfigModel> configModels = ConfigModel.parseList (new JSONArray (data));
						if(configModels!=null && configModels.size () > 0){
							for (int i = 0; i < configModels.size () ; i++) {
								ConfigModel configModel = configModels.get (i);
								if(configModel!=null &&"book_download_https".equals (configModel.configName)){
									if("0".equals (configModel.configValue)){
										PreferenceKit.putBoolean (MainManageActivity.this,".https_download", false);
									}else{
										PreferenceKit.putBoolean (MainManageActivity.this,".https_download",true);
									}
								}else if(configModel!= null&& "can_mxz_to_mxb".equals (configModel.configName)){
									int canMxzToMxb = 0;
									try {
										canMxzToMxb = Integer.parseInt (configModel.configValue);
									} catch (NumberFormatException e) {
										e.printStackTrace ();
									}
									PreferenceKit.putInt(getApplicationContext(), "can_mxz_to_mxb", canMxzToMxb);
								}else if("rest_remind_time".equals(configModel.configName)){
									SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(MainManageActivity.this);
									int remindTime = share.getInt("alarm_time",-1);
									// alarm_time is written only when the default preferences hold
									// none yet; server_config_time is written every time.
									if(remindTime==-1){
										PreferenceKit.putInt(MainManageActivity.this, "alarm_time", Integer.parseInt(configModel.configValue)*60);
									}
									// A non-numeric value throws NumberFormatException into the
									// outer catch, which ends the loop over the remaining
									// settings.
									PreferenceKit.putInt(MainManageActivity.this, "server_config_time", Integer.parseInt(configModel.configValue)*60);
									AppWork.startRemind(MainManageActivity.this);//开启提醒
								}
							}
						}
					}catch (Exception e){
                        e.printStackTrace ();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {

			}
		});
		VolleyManager.getInstance().addRequest (request);
	}

	public void postGiveBook( List<Book> books){
		try {
			// Only a list of exactly three books is activated and queued: books with unlock type 0
			// skip activation, the list is saved to ".give_book_download_list" and all three are
			// queued together.
			if(books!=null&&books.size()==3){
				for (int i = 0; i < books.size(); i++) {
					Book o = books.get(i);
					if(o.getUnlockType()==0){
						continue;
					}
					DBActivationManager.getInstance().activateBook(this,o);

				}
				Book o = books.get(0);
				Book o1 = books.get(1);
				Book o2 = books.get(2);
				FileKit.save(this, books, ".give_book_download_list");
				MXRDownloadManager.getInstance(this).ctrlAddGiveItemToFlow(o,o1,o2, false, 10,true);
			}
			// The record request and the switch to the shelf run for any list, including null.
			MxrRequest request = new MxrRequest(Request.Method.GET, URLS.RECORD_GIVE_BOOKS_URL, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {

				}
			});
			VolleyManager.getInstance().addRequest (request);
			mFragmentType = MXRConstant.FRAGMENT_TYPE.BOOKSHELF;
			setTabSelection();
		}catch (Exception e){
			e.printStackTrace();
		}


	}
	private void regirestHomeKeyEventReceiver() {
        // Registers the same receiver once for each of the four actions; onDestroy unregisters it.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
	}
	// 监听Home键、亮屏、锁屏、解锁事件
    private final BroadcastReceiver  mHomeKeyEventReceiver = new BroadcastReceiver() {
        // Pressing Home or turning the screen off marks "click_home", stops the rest reminder and
        // clears "is_voice"; turning the screen on or unlocking sets "is_voice" again.
        // Long-pressing Home ("recentapps") does nothing.
        final String SYSTEM_REASON = "reason";
        final String SYSTEM_HOME_KEY = "homekey";    // home key
        final String SYSTEM_HOME_KEY_LONG = "recentapps";    // long home key
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // 表示按了home键,即app切换到后台
					PreferenceKit.putBoolean(getApplicationContext(),"click_home" ,true);
					AppWork.stopRemind(getApplicationContext());
					PreferenceKit.putBoolean(getApplicationContext(),"is_voice" ,false);
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                }
            }
            if (Intent.ACTION_SCREEN_ON.equals(action)){//亮屏
				PreferenceKit.putBoolean(getApplicationContext(),"is_voice" ,true);
			}
            // 锁屏
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				PreferenceKit.putBoolean(getApplicationContext(),"click_home" ,true);
				AppWork.stopRemind(getApplicationContext());
				PreferenceKit.putBoolean(getApplicationContext(),"is_voice" ,false);
            }
            if (Intent.ACTION_USER_PRESENT.equals(action)) {//解锁
				PreferenceKit.putBoolean(getApplicationContext(),"is_voice" ,true);
            }
        }
    };
}
