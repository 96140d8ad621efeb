/*
 * Shows one shelf list of books (recently read, downloaded or liked, chosen by the type argument)
 * in a three-column grid and keeps it in step with the database and with download, upload and
 * update progress. loadBooks queries the database on an io thread and hands the result to the main
 * thread, which refills mShelfItems in place; that list and mEditItems are the same objects the
 * adapter draws from, so each mutation is followed by an adapter refresh. In the liked list, egg
 * books are collapsed into one entry before display. The adapter reports selection and clicks back
 * through the EditListener methods, and deletion goes through a confirmation dialog, the database,
 * then a BusShelfChange post that makes every registered shelf page reload. Listeners are
 * registered in onAttach/onViewCreated and removed in onDetach/onDestroyView, and manager
 * callbacks return early once the view is gone.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.adapter.ShelfAdapter;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BusLoadShelfBooks;
import com.syviria.oldapp.dreambook.model.BusShelfChange;
import com.syviria.oldapp.dreambook.model.BusShelfUpdatePoint;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.LoadInfor;
import com.syviria.oldapp.dreambook.model.UploadInfo;
import com.syviria.oldapp.dreambook.util.CollectUtils;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.db.DBBookShelfManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.oldapp.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.shelf.ShelfBookStatusCheckHelper;
import com.syviria.oldapp.dreambook.util.upload.IUploadListener;
import com.syviria.oldapp.dreambook.util.upload.MxrUploadManger;
import com.syviria.oldapp.dreambook.view.touchhelper.OnStartDragListener;
import com.syviria.oldapp.dreambook.view.touchhelper.SimpleItemTouchHelperCallback;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ShelfFragment extends Fragment
		implements View.OnClickListener, ShelfAdapter.EditListener, MXRBookUpdateManager.IBookUpdateListener, IDownloadListener, IUploadListener, OnStartDragListener {
	private static final String TAG = "ShelfFragment";
	/**
	 * Bundle key for the list type; the three values below are also passed straight to
	 * getShelfItem and currentPageShow.
	 */
	private static final String TYPE = "type";
	public static final int TYPE_READED = 0;
	public static final int TYPE_DOWNLOADED = 1;
	public static final int TYPE_LIKE = 2;
	private RecyclerView mShelfRecyclerView;
	private ShelfAdapter mShelfAdapter;
	/**
	 * Handed to the adapter by setEditItems, so the adapter's selections land here;
	 * deleteSelectBooks empties it.
	 */
	private HashMap<String, Book> mEditItems = new HashMap<String, Book>();
	/**
	 * The same instance is given to the adapter constructor, so it is only ever cleared and
	 * refilled, never reassigned, or the adapter would keep drawing the old list.
	 */
	private ArrayList<Book> mShelfItems = new ArrayList<Book>();
	private ArrayList<Book> mTempItems = new ArrayList<Book>();
	private View mEmptyView;
	private View mGoStore;  /* 前往书城按钮 */
	private MainManageActivity mContext;
	private ViewGroup mDeleteView;
	private ImageView mImageDelete;
	private List<Book> mCheckedStatusBooks;

	private int mType;
	private ShelfPageFragment mShelfPageFragment;
	/**
	 * Static, so one edit flag is shared by every shelf page; cleared in editChange(false) and
	 * onDestroyView.
	 */
	public static boolean sIsEdit;
	/**
	 * True only between onViewCreated and onDestroyView; download, upload and update callbacks
	 * check it because the download listener outlives the view.
	 */
	private boolean mIsExist = false;
	private long startTime = 0;
	private ReloadBroadcastReceiver receiver;
	//彩蛋引导层
	private View firstShow;

	private PageEventModel pageEventModel;
	private ArrayList<ClickEventModel> clickarray;


	private ItemTouchHelper mItemTouchHelper;

	/**
	 * Holds the delayed reload posted when the page becomes visible, so it can be dropped when the
	 * page is hidden.
	 */
	Handler mHandler = new Handler();

	/**
	 * Any type other than the three constants leaves loadBooks with a null list, which its
	 * subscriber ignores, so the page stays empty.
	 */
	public static ShelfFragment newInstance(int type) {
		Bundle bundle = new Bundle();
		bundle.putInt(TYPE, type);
		ShelfFragment shelfFragment = new ShelfFragment();
		shelfFragment.setArguments(bundle);
		return shelfFragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be MainManageActivity or this cast throws.
		mContext = (MainManageActivity) context;
		mShelfPageFragment = (ShelfPageFragment) mContext.getSupportFragmentManager().findFragmentByTag("ShelfPageFragment");

		// Registered for the whole attachment, not just the view's life, so the callbacks below
		// guard with mIsExist.
		MXRDownloadManager.getInstance(mContext).registerDownloadListener(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		MXRDownloadManager.getInstance(mContext).unregisterDownloadListner(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shelf, container, false);
		// A new receiver is registered on the activity for each created view and unregistered in
		// onDestroyView.
		receiver = new ReloadBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// 进度更新
		filter.addAction(".change_percent");
		// Maximum priority so this receiver is among the first to get an ordered broadcast of this
		// action.
		filter.setPriority(Integer.MAX_VALUE);
		getActivity().registerReceiver(receiver, filter);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mIsExist = true;
		// Read before initEmptyView and initView, which both branch on mType.
		mType = getArguments().getInt(TYPE);
		initEmptyView(view);
		initView(view);
		registerListener();
		// Passing true skips the visibility checks, so the first load happens even when this page
		// is not the one on screen.
		loadBooks(true);

	}

	@Override
	public void onDestroyView() {
		mIsExist = false;
		sIsEdit = false;
		unregisterListener();
		try {
			// Exceptions are swallowed so an unregistration of a receiver that is not registered
			// cannot crash teardown.
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		super.onDestroyView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Can run before the view exists; checkItem returns early while mDeleteView is null.
			checkItem(mEditItems);
			// Reload is delayed 80 ms; loadBooks() keeps its visibility checks, so a page hidden
			// again before the query ends drops the result.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadBooks();
				}
			}, 80);
		} else {
			// Cancels a pending delayed reload so a page swiped away does not reload.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	private void initEmptyView(View view) {
		mEmptyView = view.findViewById(R.id.empty_view);
		mGoStore = view.findViewById(R.id.empty_button);
		ImageView imageView = (ImageView) view.findViewById(R.id.empty_image);
		TextView textView = (TextView) view.findViewById(R.id.empty_text);
		mGoStore.setOnClickListener(this);
		// The read list hides the go-to-store button, the liked list swaps image and text, and the
		// downloaded list keeps the layout defaults.
		switch (mType) {
			case TYPE_READED:
				textView.setText(getResources().getString(R.string.no_recent_read));
				mGoStore.setVisibility(View.GONE);
				break;
			case TYPE_DOWNLOADED:
				break;
			case TYPE_LIKE:
				imageView.setImageResource(R.drawable.icon_not_like);
				textView.setText(getResources().getString(R.string.not_like_book));
				break;
		}
	}

	private void initView(View view) {
		mDeleteView = (ViewGroup) view.findViewById(R.id.shelf_delete);
		mImageDelete = (ImageView) view.findViewById(R.id.tv_delete);
		mShelfRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		firstShow = view.findViewById(R.id.rl_firstShow);
		// This fragment also serves as the adapter's drag starter (onStartDrag) and edit listener.
		mShelfAdapter = new ShelfAdapter(mContext, mShelfItems, this);
		mShelfAdapter.setEditItems(mEditItems);
		mShelfAdapter.setType(mType);
		mShelfAdapter.setEditListener(this);
		GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
		mShelfRecyclerView.setLayoutManager(layoutManager);
		setAdapter(mShelfRecyclerView, mShelfAdapter);
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mShelfAdapter, false);
		// Drag reordering is turned off only for the recently read list.
		if (mType == TYPE_READED) {
			((SimpleItemTouchHelperCallback) callback).setMoveEnable(false);
		}
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(mShelfRecyclerView);
		getResources().getDimensionPixelSize(R.dimen.login_register_10);
		mImageDelete.setOnClickListener(this);
	}

	@Subscribe
	public void updateShelf(BusShelfChange busShelfChange) {
		loadBooks(true);
	}

	private void registerListener() {
		// Otto delivers the @Subscribe methods below only after this register call;
		// unregisterListener undoes it.
		OttoBus.getInstance().register(this);
		MxrUploadManger.getInstance().registerUploadListener(this);
		MXRBookUpdateManager.getInstance().registerListener(this);
	}

	private void unregisterListener() {
		OttoBus.getInstance().unregister(this);
		MxrUploadManger.getInstance().unregisterUploadListener(this);
		MXRDownloadManager.getInstance(mContext).unregisterDownloadListener(this.toString());
		MXRBookUpdateManager.getInstance().unregisterListener(this.toString());
	}

	public void loadBooks() {
		loadBooks(false);
	}

	/**
	 * Visibility is tested before the query, after it, and again on the main thread, so a page
	 * hidden at any point drops the result; mastShow true bypasses all three. An early return
	 * skips onNext, so the subscriber simply never runs.
	 */
	public void loadBooks(final boolean mastShow) {
		Observable.create(new Observable.OnSubscribe<ArrayList<Book>>() {
			@Override
			public void call(Subscriber<? super ArrayList<Book>> subscriber) {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				if (!mastShow && !getUserVisibleHint()) return;
				ArrayList<Book> items = null;
				switch (mType) {
					case TYPE_READED:
						// getReadBooks returns a List, so it is copied into an ArrayList to match
						// the stream type.
						List<Book> books = DBBookShelfManager.getInstance().getReadBooks(mContext);
						items = new ArrayList<Book>();
						items.addAll(books);
						break;
					case TYPE_DOWNLOADED:
					case TYPE_LIKE:
						items = DBBookShelfManager.getInstance().getShelfItem(mContext, mType);
						break;
				}
				if (!mastShow && !getUserVisibleHint()) return;
				subscriber.onNext(items);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<Book>>() {
			@Override
			public void call(ArrayList<Book> books) {
				if (books == null) return;
				if (!mastShow && !getUserVisibleHint()) return;
				mShelfItems.clear();
				if (mType == TYPE_LIKE) {
					// Runs before addAll because filterColorEggItems removes and reinserts items
					// in books itself.
					ArrayList<Book> bookArrayList = filterColorEggItems(books);
					mShelfAdapter.setEggItems(bookArrayList);
				}
				mShelfItems.addAll(books);
				if (mShelfAdapter != null) {
					mShelfAdapter.notifyDataSetChanged();
					// Runs after the refill so cached status values are laid over the freshly
					// loaded Book objects.
					refreshCheckedBookData();
				}
				if (mShelfItems.isEmpty()) {
					// Edit mode is left only if this page is the one shown, so a hidden empty page
					// cannot change the shared edit UI.
					if (mShelfPageFragment.currentPageShow(mType)) {
						editChange(false);
					}
				}
				checkItem(mEditItems);
			}
		});
	}

	//过滤出彩蛋，合并为一项放回首个彩蛋的位置（首次显示时置顶）
	public ArrayList<Book> filterColorEggItems(ArrayList<Book> books) {
		// Example: books [A, E1, B, E2] with E1 and E2 of type "4" gives index 1, books [A, B] and
		// eggs [E1, E2]; E1 is then reinserted at 0 on the first show, else at 1, giving [A, E1,
		// B]. The returned list still contains E1, so that same object is in both lists.
		ArrayList<Book> bookArrayList = new ArrayList<>();
		int index = -1;
		for (Iterator<Book> iterator = books.iterator(); iterator.hasNext(); ) {
			Book item = iterator.next();
			if (item.getBookType().equals("4")) {
				if (index == -1) {
					// Taken at the first egg, before any egg was removed, so it is that egg's
					// original position; all items before it stay, so the later add at this index
					// is in range.
					index = books.indexOf(item);
				}
				bookArrayList.add(item);
				iterator.remove();
			}
		}
		MXRDebug.print("filterColorEggItems index: " + index);
		if (!bookArrayList.isEmpty()) {
			if (index < 0) {
				index = 0;
			}
			//强制使用Egg书籍 shelf页面使用彩蛋封面
			bookArrayList.get(0).setBookName("我的彩蛋");
			bookArrayList.get(0).setBookCategory(6666);
			bookArrayList.get(0).setCoverImagePath("");
			// On the first show the merged egg goes to the top and the guide layer is shown; after
			// the guide is dismissed it returns to its original slot.
			if (PreferenceKit.getBoolean(mContext, "shelf_first", true)) {
				books.add(0, bookArrayList.get(0));
				showEggGuid();
			} else {
				books.add(index, bookArrayList.get(0));
			}
		}
		return bookArrayList;
	}

	/**
	 * The overlay consumes touches until the first one, which hides it and stores the flag that
	 * stops filterColorEggItems from pinning the egg to the top.
	 */
	public void showEggGuid() {
		firstShow.setVisibility(View.VISIBLE);
		firstShow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				firstShow.setVisibility(View.GONE);
				PreferenceKit.putBoolean(mContext, "shelf_first", false);
				return true;
			}
		});
	}

	private void setAdapter(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
		recyclerView.setAdapter(adapter);
		// From now on every adapter change re-runs checkEmpty; the call below runs before any
		// load, so the empty view shows until the first result arrives.
		adapter.registerAdapterDataObserver(mObserver);
		checkEmpty();
	}

	@Override
	public void onResume() {
		initStartTimeData();
		super.onResume();
	}

	@Override
	public void onPause() {
		saveOneMinuteUserData();
		super.onPause();
	}

	public void clearEditItems() {
		mEditItems.clear();
	}

	public boolean isEmpty() {
		return mShelfItems.isEmpty();
	}

	/**
	 * Covers full changes, inserts and removals, the notifications in this file that can change
	 * whether the list is empty.
	 */
	private RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			checkEmpty();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			super.onItemRangeInserted(positionStart, itemCount);
			checkEmpty();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			super.onItemRangeRemoved(positionStart, itemCount);
			checkEmpty();
		}
	};

	private void checkEmpty() {
		if (mShelfItems.isEmpty()) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.empty_button) {
			mContext.showBookStoreTab();
		} else if (id == R.id.tv_delete) {
			// The press itself is logged per list type; the deletion only happens if the dialog's
			// positive button is chosen.
			switch (mType) {
				case TYPE_READED:
					DataStatistics.getInstance(mContext).pressDeleteButtonnInBookshelfLastestReading();
					break;
				case TYPE_DOWNLOADED:
					DataStatistics.getInstance(mContext).pressDeleteButtonnInBookshelfDownloaded();
					break;
				case TYPE_LIKE:
					DataStatistics.getInstance(mContext).pressDeleteButtonnInBookshelfLike();
					break;
			}
			showDialog(R.string.tip_delete_book, new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
					switch (mType) {
						case TYPE_READED:
							DataStatistics.getInstance(mContext).pressDeleteOKButtonInBookshelfLastestReading();
							break;
						case TYPE_DOWNLOADED:
							DataStatistics.getInstance(mContext).pressDeleteOKButtonInBookshelfDownloaded();
							break;
						case TYPE_LIKE:
							DataStatistics.getInstance(mContext).pressNoLike_DeleteButtonnInBookshelfLike();
							break;
					}
					deleteSelectBooks();
					// Reaches updateShelf in every registered shelf page, this one included, so
					// all lists reload after deletion.
					OttoBus.getInstance().post(new BusShelfChange());
					materialDialog.dismiss();
				}
			});
		}
	}

	private void showDialog(@StringRes int message, MaterialDialog.SingleButtonCallback callback) {
		// Not cancelable by back or outside touch, so the dialog closes only through its two
		// buttons.
		MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
				.cancelable(false)
				.canceledOnTouchOutside(false)
				.content(this.getResources().getString(message))
				.contentColor(mContext.getResources().getColor(R.color.text_normal_color))
				.positiveText(mContext.getResources().getString(R.string.delete_book))
				.positiveColor(mContext.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.onPositive(callback)
				.negativeText(mContext.getResources().getString(R.string.cancel))
				.negativeColor(mContext.getResources().getColor(R.color.text_assistant_color))
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
						materialDialog.dismiss();
					}
				});
		MaterialDialog dialog = builder.build();
		dialog.show();
	}

	private void deleteSelectBooks() {
		// Must run first: it reads the GUIDs from mEditItems, which the loop below empties.
		collectCancel();
		Iterator<Map.Entry<String, Book>> iterator = mEditItems.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Book> item = iterator.next();
			Book book = item.getValue();
			DBBookShelfManager.getInstance().deleteBookAndData(mContext, book.getGUID());
			// Removing through the iterator avoids ConcurrentModificationException; the map is
			// empty when the loop ends.
			iterator.remove();
		}
	}

	private void collectCancel() {
		// Gathers the GUIDs of every selected book and passes them in one collectCancel call.
		ArrayList<String> guids = new ArrayList<>(mEditItems.size());
		for (Map.Entry<String, Book> item : mEditItems.entrySet()) {
			guids.add(item.getValue().getGUID());
		}
		CollectUtils.collectCancel(mContext, guids.toArray(new String[guids.size()]), null, null);
	}

	@Override
	public void editChange(boolean edit) {
		// Falls back to getActivity when onAttach has not set mContext, and does nothing if
		// neither is available.
		if (mContext == null) {
			if (getActivity() != null) {
				mContext = (MainManageActivity) getActivity();
			} else {
				return;
			}
		}
		if (edit) {
			sIsEdit = true;
			mContext.fullScreen();
			// On entering edit mode the delete bar appears only if something is already selected;
			// checkItem shows it later otherwise.
			if (!mEditItems.isEmpty()) {
				mDeleteView.setVisibility(View.VISIBLE);
			}
			mShelfAdapter.updataUI();
			if (mShelfPageFragment != null) {
				mShelfPageFragment.showFinish();
			}
		} else {
			sIsEdit = false;
			mContext.exitFullScreen();
			mDeleteView.setVisibility(View.GONE);
			mShelfAdapter.updataUI();
			if (mShelfPageFragment != null) {
				mShelfPageFragment.showMenu();
			}
		}

		// Swiping between shelf pages is locked while editing and unlocked when editing ends.
		mShelfPageFragment.setViewPageScrollEnable(!edit);
		mShelfPageFragment.isEditSetTabLayout(edit);
	}

	@Override
	public void checkItem(HashMap<String, Book> items) {
		if (mDeleteView == null){
			return;
		}
		if (items.isEmpty()) {
			mDeleteView.setVisibility(View.GONE);
		} else {
			mDeleteView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void clickBook(Book book) {
		// Moves the clicked book to the front, removing its earlier entry first so it is not
		// listed twice.
		if (mShelfItems.contains(book)) {
			mShelfItems.remove(book);
		}
		mShelfItems.add(0, book);
		if (mType == TYPE_LIKE) {
			//更新排序
			List<Book> eggItems = mShelfAdapter.getEggItems();
			if (eggItems != null && !eggItems.isEmpty()) {
				// Example: mShelfItems [E1, A, B] and a click on B gives [B, E1, A]; E1 sits at
				// index 1, so the saved order is [B, A] with [E1, E2] inserted at 1, giving [B,
				// E1, E2, A], which stores every egg book rather than only the merged entry.
				int index = mShelfItems.indexOf(eggItems.get(0));
				MXRDebug.print("filter: click to" + index);
				ArrayList<Book> books = new ArrayList<>();
				books.addAll(mShelfItems);
				books.remove(eggItems.get(0));
				books.addAll(index, eggItems);
				DBBookShelfManager.getInstance().updateOrderIndex(mContext, books);
			} else {
				DBBookShelfManager.getInstance().updateOrderIndex(mContext, mShelfItems);
			}
		}
		mShelfAdapter.updataUI();
		loadBooks();
	}

	public boolean onTouch(MotionEvent motionEvent) {
		return true;
	}

	@Override
	public void onDeleteBook(Book book) {
		// Dropped from the status cache before deletion so refreshCheckedBookData cannot reapply a
		// status for it.
		ShelfBookStatusCheckHelper.getInstance(mContext).removeBookFromCheckedStatusBooks(book.getGUID());
		DBBookShelfManager.getInstance().deleteBookAndData(mContext, book.getGUID());
		OttoBus.getInstance().post(new BusShelfChange());
	}

	@Override
	public void onUpdateQueueView() {
		if (!mIsExist) {
			return;
		}
		loadBooks();
	}

	@Override
	public void onDownLoading(LoadInfor loadInfor) {
		if (!mIsExist) {
			return;
		}
		if (loadInfor != null) {
			// Example: 5000 cached bytes for a 4000-byte book is clamped to 4000, giving 100
			// percent, then capped at 99.9, leaving 100 for onDownloadSuccessful.
			long cacheSize = DownloadHelper.getInstance().getCachedProgressData(loadInfor.getBookGUID());
			if (cacheSize > loadInfor.getBookSize()) {
				cacheSize = loadInfor.getBookSize();
			}
			float percent = ((float) (cacheSize) * 100 / loadInfor.getBookSize());
			if (percent > 99.9F) {
				percent = 99.9F;
			}
			changePercent(mShelfItems.iterator(), loadInfor.getBookGUID(), percent);
		}
	}

	/**
	 * Matches by GUID; sets load state 2 and fills an empty cover path from MXRDBManager.
	 */
	private void changePercent(Iterator<Book> iterator, String guid, float percent) {
		while (iterator.hasNext()) {
			Book book = iterator.next();
			if (book.getGUID().equals(guid)) {
				book.setDownloadPercent(percent);
				book.setLoadState(2);
				if (TextUtils.isEmpty(book.getCoverImagePath())) {
					Book tempBook = MXRDBManager.getInstance(mContext).getBook(book.getGUID());
					if (tempBook != null) {
						book.setCoverImagePath(tempBook.getCoverImagePath());
					}
				}
				// The redraw goes through runOnUiThread, which runs it at once on the UI thread
				// and posts it otherwise; one redraw per matching book.
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mShelfAdapter.updataUI();
					}
				});
			}
		}
	}

	@Override
	public void onDownloadSuccessful(LoadInfor loadInfor) {
		if (!mIsExist) {
			return;
		}
		if (loadInfor != null) {
			Iterator<Book> iterator = mShelfItems.iterator();
			while (iterator.hasNext()) {
				Book book = iterator.next();
				// Books whose GUID differs are skipped; a match gets percent 100 and load state 3,
				// then one redraw runs after the loop.
				if (book != null && !book.getGUID().equals(loadInfor.getBookGUID())) {
					continue;
				}
				book.setDownloadPercent(100);
				book.setLoadState(3);
			}
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mShelfAdapter.updataUI();
				}
			});
		}
	}

	@Override
	public void onUploadProgress(String path, long sum, long total, boolean success) {
		if (!mIsExist) {
			return;
		}
		// The upload path is used as the GUID to match, and the percent is sum divided by total,
		// times 100.
		changePercent(mShelfItems.iterator(), path, (float) sum / (float) total * 100);
	}

	@Override
	public void onUploadStateChange(List<UploadInfo> list) {
		if (!mIsExist) {
			return;
		}
		loadBooks();
	}

	private void refreshCheckedBookData() {
		// Nothing is redrawn when the cache is empty.
		mCheckedStatusBooks = ShelfBookStatusCheckHelper.getInstance(mContext).getCheckedStatusBooks();
		if (mCheckedStatusBooks.size() == 0) {
			return;
		}
		for (Book checkedStatusBook : mCheckedStatusBooks) {
			for (Book book : mShelfItems) {
				if (checkedStatusBook.getGUID().equals(book.getGUID())) {
					int bookStatus = checkedStatusBook.getBookStatus();
					// A cached status of 1 is never copied onto the shelf book; any other status
					// is copied along with extStr2.
					if (bookStatus == 1) {
						if (book.isNeedUpdate()) {
							continue;
						}
					} else {
						book.setBookStatus(bookStatus);
						book.setExtStr2(checkedStatusBook.getExtStr2());
					}
				}
			}
		}
		mShelfAdapter.updataUI();
	}

	@Override
	public void onBookHasUpdate(final List<String> list) {
		if (!mIsExist) {
			return;
		}
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Books are marked as needing an update only when checkNetwork passes; otherwise
				// the list is left unchanged.
				if (MethodUtil.getInstance().checkNetwork(mContext)) {
					for (String item : list) {
						for (Book book : mShelfItems) {
							if (book.getGUID().equals(item)) {
								book.setIsNeedUpdate(true);
							}
						}
					}
					mShelfAdapter.updataUI();
				}
			}
		});
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		// Called by the adapter to start a drag through the ItemTouchHelper set up in initView.
		mItemTouchHelper.startDrag(viewHolder);
	}

	@Subscribe
	public void refreshShelfBooks(BusLoadShelfBooks refreshShelfBooks) {
		loadBooks();
	}

	@Subscribe
	public void refreshUpdateRedPoint(BusShelfUpdatePoint busShelfUpdatePoint) {
		// Passes the GUID carried by the event to the page fragment's resetUpdateState.
		mShelfPageFragment.resetUpdateState(busShelfUpdatePoint.getGuid());
	}


	private class ReloadBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reloads through loadBooks(), so a hidden page ignores the broadcast.
			if (".change_percent".equals(action)) {
				loadBooks();
			}
		}
	}

	public interface MenuCallback {
		void edit();

		void makeBook();

		void updateBook();
		void purchasHistroy();
	}

	/**
	 * 初始化一分钟统计方法使用在onResume
	 */
	private void initStartTimeData() {
		// Starts a fresh timing window and click list on each resume; saveOneMinuteUserData in
		// onPause relies on these having been created here.
		startTime = System.currentTimeMillis();
		pageEventModel = new PageEventModel();
		clickarray = new ArrayList<>();
	}

	/**
	 * 保存一分钟统计方法 使用在onPause中
	 */
	private void saveOneMinuteUserData() {
		// Hands the start time, page model and clicks gathered since onResume to
		// OneMinuteBehaviorManager.
		pageEventModel.setName("ShelfFragment");
		OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime, pageEventModel, clickarray);
	}
}
