/*
 * Runs a book search screen. A query from the search view, a hot-keyword or history chip, or a
 * suggestion row sets mClickKeyWord, and startSearch clears the list and runs SearchTask, which
 * builds a paged GET URL and hands it to startSearchFromServer. The decrypted response body is
 * parsed into StoreBook rows and appended to mListItems, the same list the SearchAdapter draws.
 * The page flag in the response decides whether the XRecyclerView keeps offering load-more.
 * Download, update, delete and shelf callbacks change rows in mListItems and redraw, either
 * through LOAD_BOOKDATA on mHandler or by notifying the adapter directly. Search history is kept
 * in MainApplication under the key "book" and is shown as chips whenever the screen returns to
 * keyword mode.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.collection.server.ResponseHelper;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BookCategoriesActivity;
import com.syviria.oldapp.dreambook.activity.BookSearchActivity;
import com.syviria.oldapp.dreambook.activity.EcnuAccountBindActivity;
import com.syviria.oldapp.dreambook.adapter.SearchAdapter;
import com.syviria.oldapp.dreambook.adapter.SearchHistoryAdapter;
import com.syviria.oldapp.dreambook.adapter.SearchLeadAdapter;
import com.syviria.oldapp.dreambook.adapter.SearchSuggestionAdapter;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.HttpCallbackInterface;
import com.syviria.oldapp.dreambook.model.IBookDeleteListener;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.IMessageListener;
import com.syviria.oldapp.dreambook.model.LoadInfor;
import com.syviria.oldapp.dreambook.model.SearchSuggestionModule;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.service.UpdateService;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRCaiDanManager;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.oldapp.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ServerSearchManager;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.CollectBookDialog;
import com.syviria.oldapp.dreambook.view.widget.MyScrollView;
import com.syviria.oldapp.dreambook.view.widget.WrapTextView;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces of the download, update and colour-egg managers it registers
 * with, so those managers call straight back into this fragment. The adapters reach it through
 * SearchAdapter.IClick and the history and lead click interfaces.
 */
public class SearchBookFragment extends Fragment implements IMessageListener,
        View.OnClickListener, View.OnTouchListener,
        ServerSearchManager.IServerKeywordsListener,
        HttpCallbackInterface, IDownloadListener,
        IBookDeleteListener, BookDetailUtils.BookDetail,
        MXRBookUpdateManager.IBookUpdateListener, MXRCaiDanManager.IColorEggListener,
        SearchHistoryAdapter.onSearchHistoryItemClickListener, XRecyclerView.LoadingListener, SearchLeadAdapter.onSearchLeadItemClickListener, BookSearchActivity.ISearchChanged, SearchAdapter.IClick {
    /**
     * Book from the latest downloadPress call. onDetailSuccess reads its load state so that state
     * 4 carries over to the book rebuilt from the detail response.
     */
    private StoreBook mStoreBook;
    /**
     * Comes from the "searchKey" argument. When it is non-empty, onViewCreated skips the keyword
     * panel, and onQueryTextSubmit uses it to set isLoadSearchLead.
     */
    private String mBookName;
    private UnlockBook mUnlockBook;

    /**
     * Search types passed to startSearch; SearchTask adds the region parameter only for
     * TYPE_BOOK_CATEGORY.
     */
    private final int TYPE_DEFAULT = 0;
    private final int TYPE_BOOK_CATEGORY = 1;
    /**
     * Message codes for mHandler: LOAD_BOOKDATA redraws the result list, and
     * HANDLER_LOOK_COLOR_EGG carries a book GUID in msg.obj.
     */
    private final int LOAD_BOOKDATA = 1;
    private final int HANDLER_LOOK_COLOR_EGG = 10;
    /**
     * 0 while results are shown (showRsltView), 1 when the server found no book and suggestions
     * apply, 2 after any error path.
     */
    private int mResultState = 0;
    /**
     * Argument keys read in onViewCreated. A non-empty FROM_WHERE switches the initial search type
     * to 1.
     */
    public static final String FROM_WHERE = "FROM_WHERE";
    public static final String SEARCH_RANGE = "search_range";
    public static final String SEARCH_ID = "SEARCH_ID";
    public static final boolean isNS = false;
    private final int SEARCH_ACTIVITY = 1;

    /**
     * Request code whose OK result adds the returned "BookGUID" extra to mBookGrade.
     */
    public static final int CALLBACK_DATA = 5;
    /**
     * Request code used when opening BookCategoriesActivity; its OK result only hides the
     * keyboard.
     */
    public static final int BOOK_CATEGORY_CALLBACK_DATA = 6;


    private boolean mExitActivity = false;

    /**
     * The same instance is handed to SearchAdapter in initView, so it must be changed in place
     * (clear, addAll, remove), never reassigned, or the adapter would keep drawing the old list.
     */
    private List<StoreBook> mListItems = new ArrayList<>();

    private int mSearchID = 0;
    /**
     * Set from the "last" field of each startSearchFromServer page; when true, load-more is
     * switched off.
     */
    private boolean mIsCompleted = true;
    private boolean isLastPage = false; // 是否为最后一页
    /**
     * Inner-server counterpart of isLastPage, but with the opposite sense: false means load-more
     * is switched off.
     */
    private boolean hasNextPage = false; // 当前页面后是否还有下一页
    /**
     * Makes showKeywordView add the hot-keyword chips only once; after the first fill it stays
     * false, so repeated calls do not duplicate the chips.
     */
    private boolean isLoadData = true;
    private boolean isUpdate = false;
    private boolean isLoadSearchLead = true;

    /**
     * 0 when no FROM_WHERE argument is given, otherwise 1. startSearch overwrites it with its type
     * argument, and onLoadMore reuses it for the next page.
     */
    private int mCurSearchType = 0;
    private SearchAdapter mSearchAdapter;
    private View mClearView;

    /**
     * Guards structural changes and row updates of mListItems made by search responses and by
     * download or update callbacks.
     */
    private Object mListLock = new Object();
    /**
     * True between onStop and onStart; the colour-egg callbacks drop their events during that
     * window.
     */
    private boolean mIsActivityStop = false;
    private View mRsltView;
    private View mNoRsltView;
    private ImageView mIvNoRstView;

    private View mGoSearchView;

    private TextView mTxtNoRslt;
    private TextView mTxtNoRsltClick;//当没有查询结果时，发起反馈书籍请求框
    private LinearLayout mSuggestionLayout;
    private RecyclerView mSuggestRecycler;
    private SearchSuggestionAdapter mSuggestionAdapter;
    private TextView mTxtHotSaerch;
    private TextView mTxtHis;
    private TextView mTxtCategory;
    private View mCloseView;
    private WrapTextView mSearchTextView;
    private TextView mTvNoSearchHistory;
    private InputMethodManager mImm;
    private SearchView.SearchAutoComplete mSearchAutoComplete;
    private Dialog mCurrentDialog;
    private RecyclerView mLeadRecyclerView;
    private SearchLeadAdapter mSearchLeadAdapter;
    private RelativeLayout mRlLoading;
    private View rlHistory;
    private TextView tvNoHistory;
    private WrapTextView wtvHistory;
    private View ivClear;

    /**
     * Page number sent in the next request. It resets to 1 for each new search and grows only when
     * the server says more pages follow. Example: the first search asks page=1, the reply has
     * last=false, so the count becomes 2 and the next onLoadMore asks for page=2.
     */
    private int mPageCount = 1;
    private RelativeLayout mRLKeywordView;
    private XRecyclerView mRecyclerView;
    private RelativeLayout mSearchHeader;
    private int mBookNumForOnePage = 15;
    private MyScrollView mScrollView;

    private RelativeLayout rlSearch;
    private int mSelectItem = 0;
    /**
     * Time of the last accepted click. onClick and onSearchHistoryItemClick share it, so one 800
     * ms debounce covers both.
     */
    private long mCurrentTime = 0;
    /**
     * GUIDs returned by result activities; getBookGrade hands this live list to callers.
     */
    private ArrayList<String> mBookGrade = new ArrayList<String>();
    private String mPressID;
    private String mSearchFromWhere;
    private String mClickKeyWord;//当前点击Item的关键字
    private String mSearchTip;
    /**
     * Cached copy of the history stored in MainApplication under "book". showHistory and
     * isShowDelView reload it, and addKeyWordToList writes it back.
     */
    private List<String> mSearchHistoryList = new ArrayList<>();
    private SearchHistoryAdapter mSearchHistoryAdapter;

    /**
     * Holds the key of each SearchTask started by startSearch or onLoadMore; resetSearch empties
     * it.
     */
    private HashMap<String, Boolean> mThreadSwitch = new HashMap<String, Boolean>();

    @Override
    public void onAttach(Context context) {
        // Registering on attach means download progress arrives even before the view exists.
        // onDetach removes it by instance, and onDestroy also removes it by toString key.
        super.onAttach(context);
        MXRDownloadManager.getInstance(getActivity()).registerDownloadListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MXRDownloadManager.getInstance(getActivity()).unregisterDownloadListner(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_book, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the keyboard closed when the screen opens. showSoftKeyBoard later opens it on
        // purpose, after a 500 ms delay.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Registered before initView, so update or colour-egg callbacks can run before the views
        // are found; the code paths that touch views check mListItems or mHandler first.
        MXRBookUpdateManager.getInstance().registerListener(this);
        MXRCaiDanManager.getInstance().registerColorEggListener(this);
        // initView must run before setListener, because setListener attaches listeners to views
        // that initView looks up.
        initView(view);
        setListener();
        Bundle extras = getArguments();
        if (null != extras) {
            mPressID = extras.getString("pressID");
            mBookName = extras.getString("searchKey");
            mSearchFromWhere = extras.getString(FROM_WHERE);
            mSearchTip = extras.getString(SEARCH_RANGE);
            // Defaults to -1 when the caller gave no search id.
            mSearchID = extras.getInt(SEARCH_ID, -1);
            // Example: with no FROM_WHERE the type is 0 and SearchTask sends only keyWord and
            // page; with any FROM_WHERE text the type is 1 and a region parameter is added.
            if (TextUtils.isEmpty(mSearchFromWhere)) {
                mCurSearchType = 0;
            } else {
                mCurSearchType = 1;
            }

            // A given search key only turns off the lead suggestions here; with no key the screen
            // starts in keyword mode with hot keywords, history and the keyboard.
            if (!TextUtils.isEmpty(mBookName)) {
                isLoadSearchLead = false;
            } else {
                showKeywordView();// 第一次进入要现实关键词界面
                showKeywordSearchHistory();//显示关键字的同时显示历史记录
                showSoftKeyBoard();
            }
        }
        ((MainApplication) this.getActivity().getApplication())
                .setIsBindEcunAccount(false);
    }

    @Override
    public void onStart() {

        // 绑定账号后刷新列表的账号类型
        if (((MainApplication) this.getActivity().getApplication())
                .isBindEcunAccount() && mRecyclerView != null &&mSearchAdapter!=null) {
            mSearchAdapter
                    .resetAccountType(((MainApplication) this.getActivity()
                            .getApplication()).getAccountType());
            mSearchAdapter.notifyDataSetChanged();
        }
        super.onStart();
        mIsActivityStop = false;
    }

    @Override
    public void onStop() {
        // Reports the visit before marking the screen stopped. pageEventModel is created by
        // initStartTimeData in onResume, so this needs onResume to have run first.
        saveOneMinuteUserData();
        mIsActivityStop = true;
        super.onStop();
    }

    /**
     * Start of the current visit window, reset on every onResume.
     */
    private long startTime = 0;

    private void initStartTimeData() {
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray = new ArrayList<>();
    }

    private PageEventModel pageEventModel;
    private ArrayList<ClickEventModel> clickarray;

    /**
     * Sends the page name, start time and collected clicks to the behaviour manager, once per
     * onStop.
     */
    private void saveOneMinuteUserData() {
        pageEventModel.setName("SearchActivity");
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime,
                pageEventModel, clickarray);
    }

    /**
     * 相关事件的初始化
     */
    private void initView(View view) {
        tvNoHistory = (TextView) view.findViewById(R.id.tvNoHistory);

        // 搜索布局
        rlSearch = (RelativeLayout) view.findViewById(R.id.rl_search);

        // The recycler is set up before the adapter is attached, so the layout manager is in place
        // when the adapter is set.
        initRecyclerView(view);

        // Passes this fragment as the adapter's IClick, so row actions such as download presses
        // come back to downloadPress and goBookDetailActivity.
        mSearchAdapter = new SearchAdapter(getActivity(), mListItems, this);
        mRecyclerView.setAdapter(mSearchAdapter);

        mSearchHeader = (RelativeLayout) view
                .findViewById(R.id.fl_search_header);

        mRsltView = view.findViewById(R.id.rslt_view);
        mNoRsltView = view.findViewById(R.id.no_rslt_view);

        mIvNoRstView = (ImageView) view.findViewById(R.id.img_search_icon);

        mGoSearchView = view.findViewById(R.id.tv_category_search);

        mTxtNoRslt = (TextView) view.findViewById(R.id.txt_no_search_rslt);

        mTxtNoRsltClick = (TextView) view.findViewById(R.id.txt_no_search_rslt_oclick);

        mSuggestionLayout = (LinearLayout) view.findViewById(R.id.suggestionLayout);

        mSuggestRecycler = (RecyclerView) view.findViewById(R.id.suggestionList);
        // Suggestion zones from a failed search fill this adapter; startSearchFromServer replaces
        // its module list in place.
        mSuggestionAdapter = new SearchSuggestionAdapter(getActivity());
        mSuggestRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSuggestRecycler.setAdapter(mSuggestionAdapter);

        mTxtHotSaerch = (TextView) view.findViewById(R.id.tv_hot_search);

        mTxtHis = (TextView) view.findViewById(R.id.search_history);

        mTxtCategory = (TextView) view.findViewById(R.id.tv_category);

        mScrollView = (MyScrollView) view.findViewById(R.id.my_scrollView);

        mRLKeywordView = (RelativeLayout) view.findViewById(R.id.rl_keywrod_view);
        mSearchTextView = (WrapTextView) view.findViewById(R.id.tv_wrap);
        mClearView = view.findViewById(R.id.iv_clear);
        mCloseView = view.findViewById(R.id.cancel_view);
        mTvNoSearchHistory = (TextView) view.findViewById(R.id.tv_no_search_history);
        mRlLoading = (RelativeLayout) view.findViewById(R.id.rl_loading);


        rlHistory = view.findViewById(R.id.rlHistory);
        wtvHistory = (WrapTextView) view.findViewById(R.id.wtvHistory);
        wtvHistory.setOnItemClickListener(this);
        // Looks up the same id as mClearView, so both fields point to one view. Its clicks reach
        // the iv_clear case in onClick, which deletes the history.
        ivClear = view.findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(this);

    }

    private void initRecyclerView(View view) {
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.rv);
        // Empty footer text and disabled pull-to-refresh leave load-more as the only paging
        // trigger; it calls onLoadMore.
        mRecyclerView.setLoadingMoreFooterText("");
        mRecyclerView.setLoadingListener(this);

        mRecyclerView.setPullRefreshEnabled(false);// 禁止下拉刷新
        mRecyclerView.setLoadingMoreProgressStyle(2);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Lead suggestions get their own vertical list; its adapter is created lazily by
        // getSearchLeadKeyWords.
        mLeadRecyclerView = (RecyclerView) view.findViewById(R.id.lead_recyclerView);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mLeadRecyclerView.setLayoutManager(linearLayoutManager1);
    }

    private void setListener() {
        // Hot-keyword chips, the no-result area and the clear icon report to this fragment.
        // Touching the scroll view runs onTouch, which closes the keyboard.
        mSearchTextView.setOnItemClickListener(this);
        mNoRsltView.setOnClickListener(this);
        mClearView.setOnClickListener(this);
        mScrollView.setOnTouchListener(this);
    }

    private void resetDownloadPercent(Book book) {
        // Recomputes the percent from cached downloaded bytes for unfinished books; anything at or
        // above 100 is pinned to exactly 100.
        if (book.getDownloadPercent() < 100) {
            long progressNum = DownloadHelper.getInstance().getCachedProgressData(book.getGUID());
            // 如果当前进度大于书籍大小，就设置为书籍大小
            if (progressNum > book.getBookSize()) {
                progressNum = book.getBookSize();
            }
            // A zero size is caught here, so the division below never divides by zero.
            if(progressNum == 0 || book.getBookSize() == 0) {
                book.setDownloadPercent(0);
            } else {
                book.setDownloadPercent(progressNum * 100.0F
                        / book.getBookSize());
            }

        } else {
            book.setDownloadPercent(100);
        }
    }

    /**
     * An empty query returns false and leaves the submit to the search view. Otherwise the view
     * leaves keyword mode, the list is cleared and a new search starts.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        hideHistory();
        if (TextUtils.isEmpty(query)) {
            return false;
        } else {
            if (!TextUtils.isEmpty(mBookName)) {
                isLoadSearchLead = true;
            } else {
                isLoadSearchLead = false;
            }
            // The request URL is built from this trimmed keyword, while the raw query text is what
            // goes into the history.
            mClickKeyWord = query.trim();
            setFocusable(false);
            dismissKeywordView();
            clearSearchList();
            addKeyWordToList(query);
            startSearch(mCurSearchType, query);
        }
        // Counted only for non-empty submissions, because empty queries return before this point.
        DataStatistics.getInstance(getActivity()).pressSearch();
        return true;
    }

    /**
     * Each keystroke stores the text as the current keyword and redraws the history chips from
     * storage; it always consumes the event by returning true.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        mClickKeyWord = newText;
        showHistory();
        return true;
    }

    @Override
    public boolean haveData() {
        return !mListItems.isEmpty();
    }

    /**
     * Takes no action for any menu item, yet returns true, so every item counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Debounce: a click within 800 ms of the last accepted one is ignored. Example: clicks at
        // 1000 and 1500 ms drop the second one; a click at 1900 ms is accepted because 900 ≥ 800.
        if (System.currentTimeMillis() - mCurrentTime < 800) {
            return;
        } else {
            mCurrentTime = System.currentTimeMillis();
        }
        // 通过判断是否为 TextView 来处理点击历史和提示搜索
        if (view instanceof TextView && view.getId() != R.id.iv_clear && view.getId() != R.id.btn_cancel && view.getId() != R.id.search_src_text && view.getId() != R.id.tv_category_search) {
            DataStatistics.getInstance(getActivity()).BookStore_Recommend_Click();
            TextView textView = (TextView) view;
            mClickKeyWord = textView.getText().toString();
            if (!TextUtils.isEmpty(mClickKeyWord)) {
                isLoadSearchLead = false;
                dismissKeywordView();
                setFocusable(false);
                if(!TextUtils.isEmpty(mClickKeyWord)){
                    ((BookSearchActivity)getActivity()).mSearchView.setQuery(mClickKeyWord,false);
                    onQueryTextSubmit(mClickKeyWord);
                }
            }
        }

        switch (view.getId()) {
            case R.id.iv_clear:
                deleteHistory();
                break;
            case R.id.btn_cancel:
            case R.id.cancel_view:
                break;
            // Tapping the search text field goes back to keyword mode: page count back to 1, lead
            // list hidden, hot keywords and history shown again.
            case R.id.search_src_text:
                // 重新显示关键词和历史记录
                mPageCount = 1;
                mLeadRecyclerView.setVisibility(View.GONE);

                setFocusable(true);
                stopLoadingAni();
                showKeywordView();// 第一次进入要现实关键词界面
                showKeywordSearchHistory(); // 显示搜索历史记录
                break;
            case R.id.rl_book_category:
                DataStatistics.getInstance(getActivity()).PressClassificationButton();
                Intent intent = new Intent(getActivity(), BookCategoriesActivity.class);
                intent.putExtra("firstRank", true);
                intent.putExtra("tagName", getString(R.string.total_message));
                // The result arrives in onActivityResult under BOOK_CATEGORY_CALLBACK_DATA.
                startActivityForResult(intent, BOOK_CATEGORY_CALLBACK_DATA);
                break;
            case R.id.tv_category_search:
                // Searches the box text with type 0, so no region parameter is sent, and this
                // keyword is not added to the history.
                mClickKeyWord = mSearchAutoComplete.getText().toString();
                dismissKeywordView();
                isLoadSearchLead = false;
                setFocusable(false);
                startSearch(0, mClickKeyWord);
                break;
            default:
                break;

        }
    }

    @Override
    public void onSearchHistoryItemClick(View view, Object item) {
        // Shares mCurrentTime with onClick, so a history tap right after another click is dropped
        // by the same 800 ms rule.
        if (System.currentTimeMillis() - mCurrentTime < 800) {
            return;
        } else {
            mCurrentTime = System.currentTimeMillis();
        }
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            // The delete icon of an entry removes it through the history adapter; the tv_item case
            // searches the entry with the current type and leaves its history position unchanged.
            case R.id.iv_item:
                if (mSearchHistoryAdapter != null) {
                    mSearchHistoryAdapter.removeData((String) item);
                }
                break;
            case R.id.tv_item:
                mClickKeyWord = (String) item;
                if (!TextUtils.isEmpty(mClickKeyWord)) {
                    dismissKeywordView();
                    isLoadSearchLead = false;
                    setFocusable(false);
                    startSearch(mCurSearchType, mClickKeyWord);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSearchLeadItemClick(View view) {
        if (view == null) {
            return;
        }
        // The suggestion text is stored as the row view's tag; an empty or missing tag does
        // nothing.
        String keyword = (String) view.getTag();
        if (!TextUtils.isEmpty(keyword)) {
            isLoadSearchLead = false;
            mClickKeyWord = keyword;
            mLeadRecyclerView.setVisibility(View.GONE);
            dismissKeywordView();
            addKeyWordToList(keyword);
            setFocusable(false);
            startSearch(mCurSearchType, keyword);
            // Jumps back to the top, because the new results replace the earlier list.
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Returns the screen to keyword mode and forgets the recorded task keys.
     */
    private void resetSearch() {
        stopLoadingAni();
        mThreadSwitch.clear();
        showKeywordView();
        showSoftKeyBoard();
        showKeywordSearchHistory();
    }

    /**
     * 检索前将要点击加入到历史记录中
     *
     * @param bookName
     */
    private void addKeyWordToList(String bookName) {
        // An empty or null history becomes a new list that holds only this keyword.
        if (mSearchHistoryList == null || mSearchHistoryList.size() == 0) {
            mSearchHistoryList = new ArrayList<>();
            mSearchHistoryList.add(0, bookName);
        } else {
            // Only the first pass can insert: once the keyword is added, every later pass finds
            // it. Example: ["x","y"] plus "z" becomes ["z","x","y"], and adding "x" again leaves
            // the order unchanged.
            for (int i = 0; i < mSearchHistoryList.size(); i++) {
                boolean isExist = false;
                for (String itemBookName : mSearchHistoryList) {
                    if (itemBookName.equals(bookName)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    // Caps the history at ten: with ten entries the oldest (last) is dropped
                    // before the new keyword goes to the front.
                    if (mSearchHistoryList.size() > 9) {
                        mSearchHistoryList.remove(mSearchHistoryList.size() - 1);
                        mSearchHistoryList.add(0, bookName);
                    } else {
                        mSearchHistoryList.add(0, bookName);
                    }
                }
            }
        }
        ((MainApplication) getActivity().getApplication())
                .setHistoryByKey("book", mSearchHistoryList);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the keyboard when the view goes, so it does not stay open over the next screen.
        hideSoftKeyBoard();
    }

    public void showSoftKeyBoard() {
        if (mImm == null)
            mImm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
        // The Timer runs the task on its own background thread after 500 ms. Any failure by then,
        // such as no focused view, is caught and printed.
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    // SHOW_FORCED opens the keyboard for whichever view holds focus at that
                    // moment, not a fixed view.
                    mImm.showSoftInput(getActivity().getCurrentFocus(),
                            InputMethodManager.SHOW_FORCED);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 500);
    }

    public void hideSoftKeyBoard() {
        if (mImm == null)
            mImm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);

        try {
            // With no focused view, getCurrentFocus returns null; the resulting exception is
            // caught and printed, and the keyboard stays as it is.
            mImm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void downloadPress(StoreBook storeBook) {
        mStoreBook = storeBook;
        // An app update comes first: if one is needed and a download path exists, the update
        // dialog shows and the book is not handled.
        if (storeBook.isAppNeedUpdate() && !TextUtils.isEmpty(storeBook.getAppDownloadPath())) {
            showDownloadAppDialog(storeBook.getAppDownloadPath(), false);
            return;
        }
        // Load states -1 and 4 first fetch the book details, and the download continues in
        // onDetailSuccess; other states unlock and download straight away.
        if (storeBook.getLoadState() == -1 || storeBook.getLoadState() == 4) {
            BookDetailUtils.getBookDetail(storeBook.getGUID(), this, false);
            DataStatistics.getInstance(getActivity()).Reading_page_pressDownload();
        } else {
            mUnlockBook = new UnlockBook(getActivity(), storeBook);
            mUnlockBook.unLockAndDownload(3);
        }
    }

    @Override
    public void onDetailSuccess(Book book) {
        if (book != null) {
            StoreBook storeBook = ConversionUtils.bookToStoreBook(book);
            // Copies state 4 from the book that started the request onto the freshly converted
            // copy before unlocking.
            if(mStoreBook != null && mStoreBook.getLoadState() == 4){
                storeBook.setLoadState(4);
            }
            mUnlockBook = new UnlockBook(getActivity(), storeBook);
            mUnlockBook.unLockAndDownload(3);
        }
    }

    @Override
    public void onDetailFailed(VolleyError error) {
        Toast.makeText(getActivity(), getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
    }

    public void goBindEcunAccountActivity(StoreBook sotreBook, int downloadType) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), EcnuAccountBindActivity.class);
        // The book extra is added only when a book is given, while the download type is always
        // passed.
        if (sotreBook != null) {
            intent.putExtra("storeBook", sotreBook);
        }
        intent.putExtra("KEY_BIND_DOWNLOAD_TYPE", downloadType);
        startActivity(intent);
    }


    private void clearSearchList() {
        // Does nothing when the list is already empty, so load-more is re-enabled and the footer
        // reset only when an earlier result is being cleared.
        if (mListItems != null && mListItems.size() > 0 && mSearchAdapter != null) {
            synchronized (mListLock) {
                mListItems.clear();
            }
            // Undoes setNoMore and setLoadingMoreEnabled(false) left by a previous last page, so
            // the new search can page again.
            mRecyclerView.setLoadingMoreEnabled(true);
            mRecyclerView.reset();
            mSearchAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onLoadMore() {
        // Does not clear the list or reset the page, so the next page, built from the current
        // keyword, type and mPageCount, is appended to the shown results.
        SearchTask task = new SearchTask(mCurSearchType);
        mThreadSwitch.put(task.getKey(), true);
        task.run();
    }

    @Override
    public void onRefresh() {
        // nothing to do
    }

    /**
     * Returning false leaves the event to the scroll view's own onTouchEvent.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Re-enables scrolling that RecyclerScrollListener may have locked through
        // setViewNoScroll(true).
        hideSoftKeyBoard();
        mScrollView.setViewNoScroll(false);
        return false;
    }

    @Override
    public void onDestroy() {
        // These removals go by toString key, alongside the instance-based removal in onDetach.
        dismissDialog();
        MXRDownloadManager.getInstance(getActivity()).unregisterDownloadListener(toString());
        MXRDownloadManager.getInstance(getActivity()).unregisterBookDeleteListener(toString());
        MXRBookUpdateManager.getInstance().unregisterListener(toString());
        MXRCaiDanManager.getInstance().unregisterColorEggListener(toString());
        // Clearing pending messages and nulling the handler stops later callbacks, which check
        // mHandler for null, from posting redraws after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Starts a fresh visit window on every resume, so each onStop reports only the time since
        // the last onResume.
        initStartTimeData();
        MobclickAgent.onResume(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(getActivity());
        super.onPause();
    }

    /**
     * 显示更新应用的对话框
     */
    @Override
    public void showDownloadAppDialog(final String url, boolean noContent) {
        // Any open dialog is closed first. An empty url returns after that close, so no dialog is
        // left showing.
        dismissDialog();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(getActivity());
        // noContent shows the dialog with an empty body instead of the download text.
        String content = noContent ? "" : getResources().getString(R.string.download_app_content);
        ((MaterialDialog) mCurrentDialog).getBuilder()
                .cancelable(false)
                .title(getResources().getString(R.string.update_message))
                .titleGravity(GravityEnum.CENTER)
                .content(content)
                .positiveText(getResources().getString(R.string.update_now))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // The positive button hands the url to UpdateService together with the
                        // flag "startActivity" = 1.
                        Intent intent = new Intent(getActivity(), UpdateService.class);
                        intent.putExtra("url", url);
                        intent.putExtra("startActivity", 1);
                        getActivity().startService(intent);
                    }
                })
                .negativeText(getResources().getString(R.string.update_later))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void dismissDialog() {
        // Runs on the UI thread; if called from another thread it is posted and runs later. The
        // reference is cleared whether or not the dialog was showing.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
                    mCurrentDialog.dismiss();
                }
                mCurrentDialog = null;
            }
        });
    }

    public void showToastDialog(String msg) {
        // An empty message is ignored and the current dialog stays; otherwise it replaces the
        // current dialog.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        dismissDialog();
        mCurrentDialog = MethodUtil.getInstance().showToast(getActivity(), msg);
    }

    public void showToastDialog(String msg, long time) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        dismissDialog();
        // Same as the one-argument form, but passes time on to MethodUtil's showToast.
        mCurrentDialog = MethodUtil.getInstance().showToast(getActivity(), msg, time);
    }

    /**
     * 跳转详情页面
     *
     * @param storeBook
     * @param loadState
     */
    @Override
    public void goBookDetailActivity(StoreBook storeBook, int loadState) {
        // A null book is ignored; otherwise the book and load state go to ARUtil's detail screen.
        if (null == storeBook)
            return;
        ARUtil.getInstance().goBookDetailActivity(getActivity(), storeBook, loadState);
    }

    /**
     * 显示关键词搜索框
     */
    private void showKeywordView() {
        ArrayList<String> keywordList = ((MainApplication) getActivity().getApplication()).getKeywordList();
        // With no cached hot keywords, a server request is started. Its result is only stored by
        // onAccessKeywordCompleted, so chips appear on a later call. A failed network check
        // returns before the result views are hidden.
        if (keywordList == null || keywordList.size() == 0) {
            ServerSearchManager.getInstance().getKeywords(this);
            if (!checkNetwork()) {
                return;
            }
        } else {
            mRLKeywordView.setVisibility(View.VISIBLE);
            // Chips are added only on the first fill, which keeps repeated calls from adding the
            // same keywords again.
            if (isLoadData) {
                for (int i = 0; i != keywordList.size(); i++) {
                    TextView textView = new TextView(getActivity());
                    textView.setText(keywordList.get(i));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.login_register_13));
                    textView.setTextColor(getResources().getColor(R.color.primary));
                    mSearchTextView.addView(textView);
                }
                isLoadData = false;
            }
        }
        // Keyword mode hides both the result list and the no-result area.
        mRsltView.setVisibility(View.GONE);
        mNoRsltView.setVisibility(View.GONE);
    }

    /**
     * 显示关键字的同时显示历史记录
     */
    public void showKeywordSearchHistory() {
        showHistory();
    }

    /**
     * Reloads the history and, only when it is empty, shows the "no history" label and hides the
     * clear icon; a non-empty history leaves both as they are.
     */
    public void isShowDelView() {
        mSearchHistoryList = ((MainApplication) getActivity().getApplication())
                .getHistoryByKey("book");
        if (mSearchHistoryList == null || mSearchHistoryList.size() == 0) {
            mTvNoSearchHistory.setVisibility(View.VISIBLE);
            mClearView.setVisibility(View.GONE);
        }

    }

    private void dismissKeywordView() {

    }

    private void showRsltView() {
        // Posted to the UI thread because it is called from network callbacks; it also closes the
        // keyboard and the lead list.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                hideSoftKeyBoard();
                mResultState = 0;
                mRsltView.setVisibility(View.VISIBLE);
                mNoRsltView.setVisibility(View.GONE);
                mLeadRecyclerView.setVisibility(View.GONE);
                dismissKeywordView();
            }
        });

    }

    /**
     * resId is the message shown in the no-result area; showSuggestion picks whether the clickable
     * request text is prepared.
     */
    private void showNoRsltView(final int resId, final boolean showSuggestion) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                mNoRsltView.setVisibility(View.VISIBLE);
                mTxtNoRslt.setVisibility(View.VISIBLE);
                mTxtNoRslt.setText(getResources().getString(resId));
                mIvNoRstView.setBackgroundResource(R.drawable.no_book_icon);
                mRsltView.setVisibility(View.GONE);
                // Both branches leave mTxtNoRsltClick and the suggestion layout hidden; the true
                // branch also builds the span text and click handling on that hidden view.
                if (showSuggestion) {
                    mTxtNoRsltClick.setVisibility(View.GONE);
                    mSuggestionLayout.setVisibility(View.GONE);
                    SpannableStringBuilder style = new SpannableStringBuilder(getResources().getText(R.string.no_result_in_suggestion));
                    style.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            //弹出框
                            CollectBookDialog dialog = new CollectBookDialog(getActivity());
                            dialog.setListener(new CollectBookDialog.CollectBookCallback() {
                                @Override
                                public void collectResult(String BookName, String Author) {
                                    uploadBookInfo(BookName,Author);
                                }
                            });
                            dialog.show();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Draws the linked part in the app's blue with no underline, in place
                            // of the default link style.
                            ds.setColor(getResources().getColor(R.color.blue));
                            ds.setUnderlineText(false);
                        }
                    }, 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTxtNoRsltClick.setText(style);
                    // LinkMovementMethod is what sends taps on the TextView to the ClickableSpan;
                    // without it the span would not react.
                    mTxtNoRsltClick.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    mTxtNoRsltClick.setVisibility(View.GONE);
                    mSuggestionLayout.setVisibility(View.GONE);
                }
                mIvNoRstView.setBackgroundResource(R.drawable.no_book_icon);
                mGoSearchView.setVisibility(View.GONE);
                mRsltView.setVisibility(View.GONE);

                mLeadRecyclerView.setVisibility(View.GONE);
                dismissKeywordView();
                hideSoftKeyBoard();
                stopLoadingAni();
            }

        });
    }

    private void uploadBookInfo(String BookName, String Author) {
        final JSONObject obj = new JSONObject();
        try {
            // The feedback holds the stored user's name and the book name and author typed into
            // CollectBookDialog.
            obj.put("userName", MXRDBManager.getInstance(getActivity()).getUserIfExist().getName());
            obj.put("bookName", BookName);
            obj.put("bookAuthor", Author);
        } catch (JSONException e) {
            // A JSONException is only printed, and the request is still sent with whichever fields
            // were set.
            e.printStackTrace();
        }
        // A POST whose body is replaced by getBody with the encrypted JSON text, not sent as plain
        // form data.
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.SEARCH_FEEDBACK, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    ResponseHelper.getResponseHeader(response).getErrCode();
                    Toast.makeText(getActivity(), getString(R.string.get_resource_error), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only a response that ResponseHelper does not flag as an error gets the success
                // toast; network errors reach the error toast below.
                Toast.makeText(getActivity(), "提交成功，小梦姐姐收到啦", Toast.LENGTH_SHORT).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), getString(R.string.get_resource_error), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public byte[] getBody() {
                return encryptionBody(obj.toString());
            }
        };

        VolleyManager.getInstance().addRequest(request);
    }

    private boolean checkNetwork() {
        // A null result from the facade counts as no network. The keyboard closes, any dialog is
        // replaced by the network-error toast, and the method returns false.
        if (ConnectServerFacade.getInstance().checkNetwork(getActivity()) == null) {
            hideSoftKeyBoard();
            dismissDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(getActivity(),
                    getString(R.string.network_error));
            return false;
        }
        return true;
    }

    @Override
    public void onAccessKeywordCompleted(ArrayList<String> keywords) {
        if (getActivity() == null) return;
        ((MainApplication) getActivity().getApplication()).setKeywords(keywords);
    }

    @Override
    public void onAccessKeywordFailed(String message) {
        if (getActivity() == null) return;
        try {
            // Failure is only logged; a missing message resource is caught so the callback cannot
            // throw.
            MXRDebug.printError(getResources().getString(R.string.get_keyword_failed));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void refreshBookState() {
        // Copies local download state into the search rows by GUID and does nothing when either
        // list is empty.
        if (mListItems == null || mListItems.size() == 0) {
            return;
        }
        List<Book> books = MXRDBManager.getInstance(getActivity()).getAllBooks();
        if (books == null || books.size() == 0) {
            return;
        }
        for (Book book : books) {
            if (book.isNeedUpdate()) {
                // Marks the in-memory database book only; the rows below get the same -2 when the
                // book needs an update.
                book.setLoadState(-2);
            }
            // The lock is taken once per database book, so other list users can run between books.
            // Each pass compares every row, so the work grows with books × rows.
            synchronized (mListLock) {
                for (StoreBook item : mListItems) {
                    if (book.getGUID().equals(item.getGUID())) {
                        if (book.isNeedUpdate()) {
                            item.setLoadState(-2);
                        } else if (book.getDownloadPercent() >= 100 || book.getLoadState() == 3) {
                            item.setLoadState(3);
                            item.setDownloadPercent(100);
                        } else {
                            // Unfinished books get a percent recomputed from cached bytes before
                            // the state and percent are copied to the row.
                            resetDownloadPercent(book);
                            item.setLoadState(book.getLoadState());
                            item.setDownloadPercent(book.getDownloadPercent());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBookHasUpdate(List<String> listUpdateBookID) {
        if (mListItems == null || listUpdateBookID == null) {
            return;
        }
        for (String itemBookID : listUpdateBookID) {
            synchronized (mListLock) {
                for (StoreBook item : mListItems) {
                    // A row still downloading (state 2) is paused before it is marked -2; either
                    // way the loop stops at the first row with that GUID.
                    if (item.getGUID().equals(itemBookID) && item.getLoadState() == 2) {
                        MXRDownloadManager.getInstance(getActivity())
                                .ctrlDownloadToPause(item.getGUID(), false);
                        item.setLoadState(-2);
                        break;
                    } else if (item.getGUID().equals(itemBookID)) {
                        item.setLoadState(-2);
                        break;
                    }
                }
            }
        }
        // One redraw is requested after all ids are handled, rather than one per id.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(LOAD_BOOKDATA);
        }
    }

    @Override
    public void onDeleteCompleted(String bookId) {
        if (mListItems == null || TextUtils.isEmpty(bookId)) {
            return;
        }
        synchronized (mListLock) {
            for (StoreBook storeBook : mListItems) {
                if (storeBook.getGUID().equals(bookId)) {
                    // State -1 sends a later download press back through the book-detail request
                    // in downloadPress.
                    storeBook.setLoadState(-1);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(LOAD_BOOKDATA);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onUpdateQueueView() {
        // Rebuilds row states from the database, then redraws through the handler.
        refreshBookState();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(LOAD_BOOKDATA);
        }
    }

    @Override
    public void onDownLoading(LoadInfor loadinfo) {
        if (mListItems == null) {
            return;
        }
        if (loadinfo != null) {
            // Converts cached downloaded bytes into a percent; the bytes are clamped to the book
            // size first, so the value cannot exceed 100 before the cap below.
            long progressNum = DownloadHelper.getInstance().getCachedProgressData(loadinfo.getBookGUID());
            // 如果当前进度大于书籍大小，就设置为书籍大小
            if (progressNum > loadinfo.getBookSize()) {
                progressNum = loadinfo.getBookSize();
            }

            float value = progressNum * 100.0F
                    / loadinfo.getBookSize();
            // Caps at 99.9, so 100 appears only after onDownloadSuccessful. Example: 1000 of 4000
            // bytes gives 25.0; 4000 of 4000 gives 100.0, shown as 99.9.
            if (value > 99.9f) {
                value = 99.9f;
            }
            synchronized (mListLock) {
                for (StoreBook item : mListItems) {
                    if (item.getGUID().equals(loadinfo.getBookGUID())) {
                        item.setDownloadPercent(value);
                        item.setLoadState(2);
                        // Each progress event for a matching row sends its own redraw message.
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(LOAD_BOOKDATA);
                        }
                        break;
                    }
                }
            }
        }

    }

    @Override
    public void onDownloadSuccessful(LoadInfor loadinfo) {
        // Marks the row finished (100 percent, state 3) and notifies the adapter on the UI thread
        // directly, not through mHandler.
        if (loadinfo != null && mListItems != null) {
            for (StoreBook item : mListItems) {
                if (item.getGUID().equals(loadinfo.getBookGUID())) {
                    item.setDownloadPercent(100);
                    item.setLoadState(3);
                    break;
                }
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSearchAdapter != null) {

                        mSearchAdapter.notifyDataSetChanged();
                    }

                }
            });
        }
    }

    /**
     * A Handler made without a Looper binds to the looper of the thread that builds the fragment,
     * so messages are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            // Runs before every message, so the loading state stops on each redraw or colour-egg
            // message.
            stopLoadingAni();
            switch (msg.what) {
                case LOAD_BOOKDATA:
                    // An empty list skips the redraw.
                    if (mListItems != null && mListItems.size() > 0) {
                        mSearchAdapter.notifyDataSetChanged();
                    }
                    break;
                case HANDLER_LOOK_COLOR_EGG:
                    // msg.obj must hold the book GUID; the book is looked up in the local
                    // database, and its load state picks the action.
                    String guid = msg.obj.toString();
                    if (!TextUtils.isEmpty(guid)) {
                        Book book = MXRDBManager.getInstance(getActivity()).getBook(guid);
                        switch (book.getLoadState()) {
                            // States 0 and 1 start or resume the download and show the downloading
                            // toast for 3000; state 2 only shows the toast; state 3 opens the
                            // book.
                            case 0:
                            case 1:
                                MXRDownloadManager.getInstance(getActivity()).ctrlPauseOrWaitToDownload(guid, false);
                                showToastDialog(getString(R.string.color_egg_is_downloading), 3000);
                                break;
                            case 2:
                                showToastDialog(getString(R.string.color_egg_is_downloading), 3000);
                                break;
                            case 3:
                                ARUtil.getInstance().openBook(book, getActivity());
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onGetColorEgg(int eggType, final List<Book> listBook) {
        // Ignored while stopped or for an empty list; otherwise it switches on direct navigation
        // to the shelf through MethodUtil.
        if (mIsActivityStop || listBook == null || listBook.size() <= 0) {
            return;
        }
        MethodUtil.getInstance().enableGo2ShelfDirectly(getActivity(), true);
    }

    @Override
    public void onOpenColorEgg(final Book openBook) {
        if (mIsActivityStop || openBook == null || mHandler == null) {
            return;
        }
        // Posted to mHandler, so the old dialog closes and the 5000 toast shows on the handler's
        // thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                dismissDialog();
                showToastDialog(getString(R.string.getted_egg_later), 5000);
            }
        });

    }

    @Override
    public ArrayList getBookGrade() {
        // Returns the live list, so adapters see GUIDs added in onActivityResult without a copy.
        return mBookGrade;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CALLBACK_DATA:
                    String objectId = data.getStringExtra("BookGUID");
                    mBookGrade.add(objectId);
                    mSearchAdapter.notifyDataSetChanged();
                    break;
                // Request 10 adds the returned GUID and, when the search box has text, starts a
                // new type-0 search. The URL is still built from mClickKeyWord.
                case 10:
                    String Guid = data.getStringExtra("BookGUID");
                    mBookGrade.add(Guid);
                    mSearchAdapter.notifyDataSetChanged();
                    if(!TextUtils.isEmpty(mSearchAutoComplete.getText().toString())){
                        startSearch(TYPE_DEFAULT,mSearchAutoComplete.getText().toString());
                    }
                    break;
                case BOOK_CATEGORY_CALLBACK_DATA:
                    // Posted, so the keyboard is hidden after the current message finishes, not
                    // inside the result callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideSoftKeyBoard();
                        }
                    });
                    break;
            }
        } else if (resultCode != 3) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideSoftKeyBoard();
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startLoadingAni() {
        // Switches the no-result area into its searching look on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searching();
            }
        });

    }

    private void setFocusable(boolean isFocusable) {
    }

    private void stopLoadingAni() {
    }

    @Override
    public void onReceiveInfo() {
    }

    @Override
    public void onReceiveMsg(String action, String BookID, String localPath) {
        //  接收删除书籍的操作 ，检索界面同步更新；
        if ("unshelve".equals(action)) {
            if (mListItems == null || mListItems.size() == 0) {
                return;
            }
            for (StoreBook book : mListItems) {
                if (book.getGUID().equals(BookID)) {
                    // The loop breaks right after removing, so the for-each iterator never calls
                    // next on the changed list and no ConcurrentModificationException is thrown.
                    mListItems.remove(book);
                    break;
                }
            }
            if (mSearchAdapter != null) {
                mSearchAdapter.notifyDataSetChanged();
            }
        } else {
            return;
        }
    }

    @Override
    public void onReceiveMsg(String action, String arg1, String arg2, String arg3, String arg4) {
    }

    @Override
    public void onReceiveInfo(String msg) {
    }

    private void startSearchFromServer(String url) {
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) return; // the page was left while the search ran
                stopLoadingAni();
                // "Body" carries the encrypted payload; it is decrypted only when non-empty. An
                // empty body then fails in new JSONObject and ends in the error view.
                String result = response.optString("Body");
                // Logs the body before decryption.
                Log.e("SOU", result);
                if (result != null && result.length() > 0) {
                    result = Cryption.decryption(result);
                }
                if (!com.syviria.oldapp.dreambook.util.server.ResponseHelper.isErrorResponse(
                        response, getActivity())) {
                    List<StoreBook> items = new ArrayList<>();
                    try {
                        JSONObject sBody = new JSONObject(result);
                        JSONArray jList = sBody.optJSONArray("content");
                        // "last" is true on the final page; it decides below whether load-more
                        // stays on.
                        isLastPage = sBody.optBoolean("last"); // 判断是否为最后一页；
                        if (jList != null) {
                            // An empty page counts as no match. The no-book view shows, and the
                            // suggestion modules are rebuilt from the "zones" of the same
                            // decrypted body.
                            if (jList.length() == 0) {
                                showNoRsltView(R.string.no_book, true);
                                mResultState = 1;
                                mSuggestionAdapter.getSuggestionModules().clear();
                                if (result != null && result.length() > 0) {
                                    // A missing "zones" array or zone field makes
                                    // getSuggestionList throw, and the catches below then switch
                                    // to the error view.
                                    mSuggestionAdapter.getSuggestionModules().addAll(getSuggestionList(new JSONObject(result)));
                                }
                                mSuggestionAdapter.notifyDataSetChanged();

                            } else {
                                for (int i = 0; i < jList.length(); i++) {
                                    JSONObject object = jList.optJSONObject(i);
                                    StoreBook storeBook =
                                            ARUtil.getInstance().parseStoreBook(object);
                                    items.add(storeBook);
                                }
                                // Example: page=1 with last=false completes load-more and raises
                                // mPageCount to 2; the page=2 reply with last=true sets no-more
                                // and leaves the count at 2.
                                if (isLastPage) {
                                    mRecyclerView.setNoMore(true);
                                    mRecyclerView.setLoadingMoreEnabled(false);
                                } else {
                                    mRecyclerView.loadMoreComplete();
                                    mPageCount++;
                                }
                                // Rows are appended under the lock, then merged with local
                                // download states before the list is shown.
                                synchronized (mListLock) {
                                    mListItems.addAll(items);
                                }
                                refreshBookState();
                                showRsltView();
                                mSearchAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A body without a "content" array is treated as a failed request.
                            mResultState = 2;
                            showNoRsltView(R.string.get_resource_error, false);
                        }
                        dismissDialog();
                    } catch (JSONException e) {
                        mResultState = 2;
                        showNoRsltView(R.string.get_resource_error, false);
                        e.printStackTrace();
                    } catch (Exception e) {
                        // Exceptions other than JSON ones also end the footer's loading state
                        // before the error view shows.
                        e.printStackTrace();
                        mRecyclerView.loadMoreComplete();
                        getDataError();
                    }
                } else {
                    try {
                        JSONObject header = response.optJSONObject("Header");
                        if (header != null) {
                            String errKey = header.optString("ErrMsg");
                            // Only the "not found" error message leads to the suggestion view.
                            // Every other error, or a missing Header, shows the error view.
                            if (getString(R.string.not_found_resources).equals(errKey)) {
                                mResultState = 1;
                                mSuggestionAdapter.getSuggestionModules().clear();
                                if (result != null && result.length() > 0) {
                                    mSuggestionAdapter.getSuggestionModules().addAll(getSuggestionList(new JSONObject(result)));
                                }
                                mSuggestionAdapter.notifyDataSetChanged();
                                showNoRsltView(R.string.no_book, true);
                            } else {
                                getDataError();
                            }
                        } else {
                            getDataError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getDataError();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                stopLoadingAni();
                // When a later page fails (mPageCount > 1), only the footer stops and the rows
                // already shown stay. Example: failing while fetching page 2 keeps page 1. A
                // first-page failure shows the error view.
                if (mPageCount > 1) {
                    mRecyclerView.loadMoreComplete();
                } else {
                    mResultState = 2;
                    showNoRsltView(R.string.get_resource_error, false);
                }
                MxrRequest.timeOutError(getActivity(), error);
            }

        });
        VolleyManager.getInstance().addRequest(request);
    }

    private List<SearchSuggestionModule> getSuggestionList(JSONObject sBody) throws Exception {
        // Needs the "zones" array; each element must have zoneId, zoneName, zoneCover and sort, or
        // a JSONException is thrown. The server's order is kept.
        List<SearchSuggestionModule> moduleList = new ArrayList<>();
        JSONArray array = sBody.optJSONArray("zones");
        for (int index = 0; index < array.length(); index++) {
            SearchSuggestionModule module = new SearchSuggestionModule();
            module.setZoneId(array.getJSONObject(index).getInt("zoneId"));
            module.setZoneName(array.getJSONObject(index).getString("zoneName"));
            module.setZoneCover(array.getJSONObject(index).getString("zoneCover"));
            module.setSort(array.getJSONObject(index).getInt("sort"));
            moduleList.add(module);
        }
        return moduleList;
    }

    private void getDataError() {
        // Shared error path: state 2 and the resource-error message with no suggestions.
        mResultState = 2;
        showNoRsltView(R.string.get_resource_error, false);
    }

    /**
     * Same flow as startSearchFromServer, but for a body with "list" and "hasNextPage". When
     * isErrorResponse reports an error, only stopLoadingAni runs.
     */
    private void startSearchFromInnerServer(String url) {
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                stopLoadingAni();
                if (!com.syviria.oldapp.dreambook.util.server.ResponseHelper.isErrorResponse(
                        response, getActivity())) {
                    String result = response.optString("Body");
                    result = Cryption.decryption(result);
                    List<StoreBook> items = new ArrayList<>();
                    try {
                        JSONObject sBody = new JSONObject(result);
                        JSONArray jList = sBody.optJSONArray("list");
                        // Opposite sense to "last": false means this was the final page.
                        hasNextPage = sBody.optBoolean("hasNextPage"); // 判断是否还有下一页；
                        if (jList.length() == 0) {
                            mResultState = 1;
                            showNoRsltView(R.string.no_book, true);

                        } else {
                            for (int i = 0; i < jList.length(); i++) {
                                JSONObject object = jList.optJSONObject(i);
                                StoreBook storeBook =
                                        ARUtil.getInstance().parseStoreBook(object);
                                items.add(storeBook);
                            }
                            if (!hasNextPage) {
                                mRecyclerView.setNoMore(true);
                                mRecyclerView.setLoadingMoreEnabled(false);
                            } else {
                                mRecyclerView.loadMoreComplete();
                                mPageCount++;
                            }
                            synchronized (mListLock) {
                                mListItems.addAll(items);
                            }
                            refreshBookState();
                            showRsltView();
                            mSearchAdapter.notifyDataSetChanged();
                        }
                        dismissDialog();
                    } catch (JSONException e) {
                        mResultState = 2;
                        showNoRsltView(R.string.get_resource_error, false);
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoadingAni();
                mResultState = 2;
                showNoRsltView(R.string.get_resource_error, false);
                MxrRequest.timeOutError(getActivity(), error);
            }

        });
        VolleyManager.getInstance().addRequest(request);
    }

    //获取智能提示的功能
    private void getSearchLeadKeyWords() {
        // UTF-8 is a charset every Java platform must support, so the catch is not expected to
        // run.
        String url = null;
        try {
            url = URLS.GET_SEARCH_LEAD + "?q=" + URLEncoder.encode(mClickKeyWord, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (com.syviria.oldapp.dreambook.util.server.ResponseHelper.isErrorResponse(
                        response, getActivity())) {
                    return;
                }
                String result = response.optString("Body");
                result = Cryption.decryption(result);
                List<String> recommendList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(result);
                    // Reads suggestions only when responseHeader.status is 0; the entries are
                    // under suggest.bookNameSuggester, keyed by the queried text.
                    if (object.optJSONObject("responseHeader").optInt("status") == 0) {
                        JSONObject suggestObject = object.optJSONObject("suggest");
                        JSONObject bookSuggestObject = suggestObject.optJSONObject("bookNameSuggester");
                        Iterator<String> it = bookSuggestObject.keys();
                        while (it.hasNext()) {
                            String str = it.next();
                            // Only the entry keyed by the current keyword is shown. Example: the
                            // reply for "ha" arriving after the text became "har" hides the list
                            // instead of showing old suggestions.
                            if (mClickKeyWord.equals(str) && !TextUtils.isEmpty(mClickKeyWord)) {
                                mLeadRecyclerView.setVisibility(View.VISIBLE);
                                JSONObject singleObject = bookSuggestObject.optJSONObject(str);
                                JSONArray suggestArray = singleObject.optJSONArray("suggestions");
                                if (suggestArray != null) {
                                    for (int i = 0; i < suggestArray.length(); i++) {
                                        JSONObject singleRecommendObject = suggestArray.optJSONObject(i);
                                        // Each suggestion adds its "term"; the list shows them in
                                        // reply order.
                                        recommendList.add(singleRecommendObject.optString("term"));
                                    }
                                }
                                // The adapter is created on the first reply and reused after that,
                                // so the click listener is set only once.
                                if (mSearchLeadAdapter == null) {
                                    mSearchLeadAdapter = new SearchLeadAdapter(getActivity(), recommendList);
                                    mSearchLeadAdapter.setOnSearchLeadItemClickListener(SearchBookFragment.this);
                                    mLeadRecyclerView.setAdapter(mSearchLeadAdapter);
                                } else {
                                    mSearchLeadAdapter.setList(recommendList);
                                    mSearchLeadAdapter.notifyDataSetChanged();
                                }
                            } else {
                                mLeadRecyclerView.setVisibility(View.GONE);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network failure just hides the suggestion list.
                mLeadRecyclerView.setVisibility(View.GONE);
            }

        });
        VolleyManager.getInstance().addRequest(request);

    }

    /**
     * 开始检索
     *
     * @param type 检索类型，为 1 时请求附带地区参数
     */
    private void startSearch(int type, String key) {
        // SearchTask builds the URL from mClickKeyWord and mPageCount, so callers set
        // mClickKeyWord before calling. Order: set type, show searching, reset the page, clear the
        // list, then check the network.
        mCurSearchType = type;
        startLoadingAni();
        mPageCount = 1;
        clearSearchList();
        // Without a network the list is already cleared; the screen goes back to keyword mode and
        // no request is sent.
        if (!checkNetwork()) {
            setFocusable(true);
            stopLoadingAni();
            showKeywordView();// 第一次进入要现实关键词界面
            showKeywordSearchHistory(); // 显示搜索历史记录
            return;
        }
        hideSoftKeyBoard();
        // The task's key is recorded before run, which only queues a network request and returns
        // on the caller's thread.
        SearchTask task = new SearchTask(type);
        mThreadSwitch.put(task.getKey(), true);
        task.run();

    }

    /**
     * Once the history has six or more entries, any scroll locks the outer scroll view; onTouch
     * unlocks it.
     */
    private class RecyclerScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (mSearchHistoryList.size() >= 6) {
                mScrollView.setViewNoScroll(true);
            }
        }
    }

    private class SearchTask {
        /**
         * The key is the creation time in milliseconds as text, so two tasks made in the same
         * millisecond share a key.
         */
        private String mThreadkey = "";

        public SearchTask(int type) {
            mThreadkey = System.currentTimeMillis() + "";
        }

        public String getKey() {
            return mThreadkey;
        }

        public void run() {
            // The URL shape is chosen from mCurSearchType at the time run is called.
            if (mCurSearchType != TYPE_BOOK_CATEGORY) {
                try {
                    // Example: keyword "red fox" on page 1 becomes "?keyWord=red+fox&page=1",
                    // because URLEncoder encodes a space as +.
                    String URL = URLS.NEW_SEARCH_HOME
                            + "?keyWord="
                            + URLEncoder.encode(mClickKeyWord,
                            "UTF-8") + "&page=" + mPageCount;
                    startSearchFromServer(URL);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Type 1 inserts "&region=" with MXRConstant.REGION between the keyword and
                    // the page.
                    String URL = URLS.NEW_SEARCH_HOME
                            + "?keyWord="
                            + URLEncoder.encode(mClickKeyWord,
                            "UTF-8") + "&region="
                            + MXRConstant.REGION + "&page="
                            + mPageCount;
                    startSearchFromServer(URL);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void setHttpState(MXRConstant.HTTP_STATE_TYPE mCurrentState) {

    }

    @Override
    public void setTagHttpState(MXRConstant.HTTP_STATE_TYPE mCurHttpState) {

    }

    /**
     * 显示历史搜索key
     */
    private void showHistory() {
        // Shows the keyword panel, hides the no-result area and shows the clear icon even when
        // there is no history.
        if (mRLKeywordView != null)
            mRLKeywordView.setVisibility(View.VISIBLE);
        mNoRsltView.setVisibility(View.GONE);
        rlHistory.setVisibility(View.VISIBLE);
        ivClear.setVisibility(View.VISIBLE);
        // Reloads the history from the application on each call instead of trusting the cached
        // list.
        mSearchHistoryList = (ArrayList<String>) ((MainApplication) getActivity().getApplication())
                .getHistoryByKey("book");
        // Removes the old chips before adding new ones, so repeated calls never duplicate entries.
        wtvHistory.removeAllViews();
        if (mSearchHistoryList == null || mSearchHistoryList.size() == 0) {
            tvNoHistory.setVisibility(View.VISIBLE);
        } else {
            tvNoHistory.setVisibility(View.GONE);
            ivClear.setVisibility(View.VISIBLE);
            for (String item : mSearchHistoryList) {
                TextView textView = new TextView(getActivity());
                textView.setText(item);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.login_register_13));
                textView.setTextColor(getResources().getColor(R.color.primary));
                wtvHistory.addView(textView);
            }
        }
    }

    private void hideHistory() {
        // Hides only the history block and clear icon; the keyword panel stays as it is.
        ivClear.setVisibility(View.GONE);
        rlHistory.setVisibility(View.GONE);
    }

    /**
     * 删除历史记录
     */
    private void deleteHistory() {
        ((MainApplication) getActivity().getApplication()).setHistoryByKey(
                "book", null);
        showHistory();
    }


    /**
     * 搜索中
     */
    private void searching() {
        // Reuses the no-result area as the loading indicator: keyword panel hidden, suggestion
        // parts hidden, loading icon and "searching" text shown.
        mRLKeywordView.setVisibility(View.GONE);
        mNoRsltView.setVisibility(View.VISIBLE);
        mSuggestionLayout.setVisibility(View.GONE);
        mTxtNoRsltClick.setVisibility(View.GONE);
        mIvNoRstView.setBackgroundResource(R.drawable.icon_search_special_loading);
        mTxtNoRslt.setText(getResources().getString(R.string.searching));
    }
}
