/*
 * Runs a search page for topic zones. On open it shows recommended keyword chips cached in the
 * application and the search history stored under the key "zone", then pops up the soft keyboard
 * after a delay. A keyword from the search box, a chip, a history entry or a lead suggestion is
 * copied into mClickKeyWord and passed to startSearch. startSearch resets paging and runs a
 * SearchTask, which builds a GET URL from mClickKeyWord, mPageSize and mPageCount.
 * startSearchFromServer decrypts the response body and then appends zones to specialTopicList for
 * the XRecyclerView, fills the suggestion list for a not-found result, or shows the no-result
 * view. Load-more requests reuse the same keyword with the page count advanced, and tapping a zone
 * opens BooksActivity for it.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.collection.MXRDataCollect;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BookSearchActivity;
import com.syviria.oldapp.dreambook.activity.BooksActivity;
import com.syviria.oldapp.dreambook.adapter.SearchHistoryAdapter;
import com.syviria.oldapp.dreambook.adapter.SearchLeadAdapter;
import com.syviria.oldapp.dreambook.adapter.SearchSuggestionAdapter;
import com.syviria.oldapp.dreambook.adapter.SpecialTopicAdapter;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.HttpCallbackInterface;
import com.syviria.oldapp.dreambook.model.IMessageListener;
import com.syviria.oldapp.dreambook.model.SearchSuggestionModule;
import com.syviria.oldapp.dreambook.model.SpecialTopic;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRCaiDanManager;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.server.ServerSearchManager;
import com.syviria.oldapp.dreambook.view.widget.MyScrollView;
import com.syviria.oldapp.dreambook.view.widget.WrapTextView;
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
 * One instance receives view clicks, scroll-view touches, keyword download callbacks, history and
 * lead suggestion clicks, load-more events and zone clicks, so all of them share the fields below;
 * several of the interface callbacks are left empty.
 */
public class SearchZhuanquFragment extends Fragment implements IMessageListener, View.OnClickListener, View.OnTouchListener,
        ServerSearchManager.IServerKeywordsListener, HttpCallbackInterface, BookSearchActivity.ISearchChanged,
        SearchHistoryAdapter.onSearchHistoryItemClickListener, XRecyclerView.LoadingListener, SearchLeadAdapter.onSearchLeadItemClickListener,
        SpecialTopicAdapter.SpecialTopicItemClickListener {
    public static final String FROM_WHERE = "FROM_WHERE";
    private View mRsltView;
    private XRecyclerView mRecyclerView;
    private View mNoRsltView;
    private TextView mTxtNoRslt;
    private TextView mTxtNoRsltClick;
    private View mGoSearchView;
    private ImageView mIvNoRstView;
    /**
     * Holds the one toast dialog on screen; each path that shows a new one calls dismissDialog
     * first, and onDestroy dismisses it.
     */
    private Dialog mCurrentDialog;//dialog用于提示用户信息
    private final int TYPE_DEFAULT = 0;//默认的类型
    /**
     * Message codes read by mHandler: LOAD_BOOKDATA only redraws the zone list, while
     * HANDLER_LOOK_COLOR_EGG carries a book guid in msg.obj.
     */
    private final int LOAD_BOOKDATA = 1;//刷新搜索结果列表

    private final int HANDLER_LOOK_COLOR_EGG = 10;//点击彩蛋后

    private RelativeLayout mRLKeywordView;//显示关键字的布局
    private WrapTextView mSearchTextView;//相体换行布局
    private WrapTextView mSearchHistoryTextView;
    private RelativeLayout mSearchHeader;
    private View mClearView;//清除历史记录按钮
    private TextView mTxtHotSaerch;//热词
    private TextView tvNoHistory;//无搜索历史
    private TextView mTxtHis;//历史
    private TextView mTxtCategory;//分类
    private int mResultState = 0;
    private MyScrollView mScrollView;                            //自定义的ScrollView
    private LinearLayout mSuggestionLayout;
    private RecyclerView mSuggestRecycler;
    private SearchSuggestionAdapter mSuggestionAdapter;
    private RecyclerView mLeadRecyclerView;
    private TextView mTvNoSearchHistory;
    private RelativeLayout mRlLoading;

    private List<SpecialTopic> specialTopicList = new ArrayList<>();
    /**
     * Set from the server's hasNextPage on each successful page; a missing flag counts as the last
     * page.
     */
    private boolean isLastPage = false;
    private SpecialTopicAdapter mSpecialTopicAdapter;
    /**
     * True until the recommended chips are first added; only showKeywordView sets it, to false, so
     * chips are added at most once per fragment instance.
     */
    private boolean isLoadData = true;
    /**
     * Set to false whenever a search starts from a clicked chip, history entry or lead suggestion.
     */
    private boolean isLoadSearchLead = true;

    private int mCurSearchType = 0; //当前点击的搜索类型
    /**
     * The term that SearchTask and getSearchLeadKeyWords encode into their URLs, so every search
     * path assigns it before calling startSearch.
     */
    private String mClickKeyWord; //点击进行后台搜索的关键字
    private boolean mIsActivityStop = false; //自定义的记录activity是否是不可见状态的变量

    /**
     * Page to request next. startSearch sets it to 1. Each page that reports a next page advances
     * it, so after page 1 the following load-more asks for page 2.
     */
    private int mPageCount = 1; //分页请求时的页码

    /**
     * Sent as pageSize, so each request asks for up to 10 zones.
     */
    private int mPageSize = 10;

    //点击事件防抖动
    private long mCurrentTime = 0;

    /**
     * Looked up lazily by showSoftKeyBoard or hideSoftKeyBoard, whichever runs first, and reused
     * afterwards.
     */
    private InputMethodManager mImm;

    /**
     * Reloaded from application storage under "zone" by showKeywordSearchHistory. addKeyWordToList
     * edits it and writes it back under the same key.
     */
    private List<String> mSearchHistoryList = new ArrayList<String>();

    /**
     * Maps each SearchTask key to true when the task starts; resetSearch clears it as a whole.
     */
    private HashMap<String, Boolean> mThreadSwitch = new HashMap<String, Boolean>(); //加载线程状态变量集

    /**
     * Created when the first lead response for the current keyword arrives; later responses hand
     * it a new list through setList.
     */
    private SearchLeadAdapter mSearchLeadAdapter; //搜索联想词

    /**
     * Built without an explicit Looper, so it delivers on the Looper of the thread that constructs
     * the fragment; onDestroy drops queued messages and sets the field to null.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            // Every message hides the loading overlay first, whatever its code.
            stopLoadingAni();
            if (msg.what == LOAD_BOOKDATA) {
                // An empty zone list is not redrawn.
                if (specialTopicList != null && specialTopicList.size() > 0) {
                    mSpecialTopicAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == HANDLER_LOOK_COLOR_EGG) {
                // msg.obj must be non-null; its text is the book guid looked up in the local
                // database.
                String bookGuid = msg.obj.toString();
                if (!TextUtils.isEmpty(bookGuid)) {
                    Book book = MXRDBManager.getInstance(getActivity()).getBook(bookGuid);
                    // For load state 0 or 1 the download is resumed through
                    // ctrlPauseOrWaitToDownload with false and a three-second notice is shown.
                    // State 2 only shows the notice, state 3 opens the book, and other states do
                    // nothing. The database must return a book for this switch to run.
                    switch (book.getLoadState()) {
                        case 0:
                        case 1:
                            MXRDownloadManager.getInstance(getActivity()).ctrlPauseOrWaitToDownload(bookGuid, false);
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
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; views are looked up later in onViewCreated.
        return inflater.inflate(R.layout.fragment_search_zhuanqu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run before setListener and the show calls, because they all use the views
        // it looks up.
        initView(view);
        setListener();

        // The recommended chips are laid out first, then the history chips, and last the keyboard
        // is scheduled to appear.
        showKeywordView();
        showKeywordSearchHistory();
        showSoftKeyBoard();

        ((MainApplication) getActivity().getApplication()).setIsBindEcunAccount(false);
    }

    @Override
    public void onStart() {
        // When the application flag is set, the zone rows are redrawn as the page becomes visible
        // again; onViewCreated clears the flag. The null checks cover onStart running before the
        // views exist.
        if (((MainApplication) getActivity().getApplication()).isBindEcunAccount() && mRecyclerView != null && mSpecialTopicAdapter != null) {
            mSpecialTopicAdapter.notifyDataSetChanged();
        }
        super.onStart();
        // False from onStart until onStop sets it to true.
        mIsActivityStop = false;
    }

    @Override
    public void onStop() {
        mIsActivityStop = true;
        super.onStop();
    }

    private void initView(View view) {
        initRecyclerView(view);
        tvNoHistory = (TextView) view.findViewById(R.id.tvNoHistory);
        // The adapter is given the same list object that startSearchFromServer appends to and
        // clearSearchList empties, so notifyDataSetChanged is enough to show changes.
        mSpecialTopicAdapter = new SpecialTopicAdapter(specialTopicList, getActivity());
        mSpecialTopicAdapter.setSpecialTopicClickListener(this);
        mRecyclerView.setAdapter(mSpecialTopicAdapter);
        mSearchHistoryTextView = (WrapTextView) view.findViewById(R.id.rv_history);
        mSearchHeader = (RelativeLayout) view.findViewById(R.id.fl_search_header);
        mRsltView = view.findViewById(R.id.rslt_view);
        mNoRsltView = view.findViewById(R.id.no_rslt_view);
        mIvNoRstView = (ImageView) view.findViewById(R.id.img_search_icon);
        mGoSearchView = view.findViewById(R.id.tv_category_search);
        mTxtNoRslt = (TextView) view.findViewById(R.id.txt_no_search_rslt);
        mTxtNoRsltClick = (TextView) view.findViewById(R.id.txt_no_search_rslt_oclick);

        mSuggestionLayout = (LinearLayout) view.findViewById(R.id.suggestionLayout);
        mSuggestRecycler = (RecyclerView) view.findViewById(R.id.suggestionList);
        // This adapter keeps its own module list, which startSearchFromServer clears and refills
        // through getSuggestionModules.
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
        mTvNoSearchHistory = (TextView) view.findViewById(R.id.tv_no_search_history);

        // Overlay shown by startLoadingAni and hidden by stopLoadingAni.
        mRlLoading = (RelativeLayout) view.findViewById(R.id.rl_loading);
    }

    private void initRecyclerView(View view) {
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.rv);
        /*设置上拉加载*/
        mRecyclerView.setLoadingMoreFooterText("");
        // This fragment's onLoadMore serves the footer. Pull-to-refresh is turned off, so
        // load-more is the only gesture used.
        mRecyclerView.setLoadingListener(this);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreProgressStyle(2);
        //设置布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        // The lead list gets its layout manager here but its adapter only when the first lead
        // response arrives.
        mLeadRecyclerView = (RecyclerView) view.findViewById(R.id.lead_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mLeadRecyclerView.setLayoutManager(linearLayoutManager);
    }

    private void setListener() {
        // Both chip containers report their clicks to this fragment.
        mSearchTextView.setOnItemClickListener(this);
        mSearchHistoryTextView.setOnItemClickListener(this);
        mNoRsltView.setOnClickListener(this);
        mClearView.setOnClickListener(this);
        // Touching the scroll view hides the keyboard through onTouch.
        mScrollView.setOnTouchListener(this);
    }

    /**
     * SearchView操作实现后的回调方法，一般点击搜索键盘后触发
     *
     * @param query
     * @return
     */
    public boolean onQueryTextSubmit(String query) {
        // A null or empty query starts nothing and returns false.
        if (TextUtils.isEmpty(query))
            return false;
        // Only mClickKeyWord is trimmed, and SearchTask sends that value. History gets the
        // untrimmed query, so " cats " is searched as "cats" but saved as " cats ".
        mClickKeyWord = query.trim();
        setFocusable(false);
        dismissKeywordView();
        clearSearchList();
        // History is updated before startSearch checks the network, so an offline submit is still
        // remembered.
        addKeyWordToList(query);
        startSearch(mCurSearchType, query);
        DataStatistics.getInstance(getActivity()).pressSearch();
        return true;
    }

    /**
     * SearchView的文字变化后回调
     *
     * @param newText
     * @return
     */
    public boolean onQueryTextChange(String newText) {
        // The new text itself is ignored; each change only redraws the history chips from storage.
        showKeywordSearchHistory();

        return true;
    }

    /**
     * 是否已有搜索结果
     *
     * @return 是：true； 否：false
     */
    public boolean haveData() {
        // True once at least one zone of the current search is listed.
        return !specialTopicList.isEmpty();
    }

    /**
     * 导航菜单点击事件处理,先预留空处理
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true without acting on the item id.
        item.getItemId();
        return true;
    }

    @Override
    public void onClick(View v) {
        // 800 ms debounce: mCurrentTime is shared with onSearchHistoryItemClick, so a second click
        // of either kind within 800 ms of the last accepted one is dropped.
        if (System.currentTimeMillis() - mCurrentTime < 800) {
            return;
        } else {
            mCurrentTime = System.currentTimeMillis();
        }

        // Any TextView outside the four excluded ids is treated as a keyword chip. Its text
        // becomes mClickKeyWord and a search starts without adding the text to history.
        if (v instanceof TextView) {
            if (v.getId() != R.id.iv_clear && v.getId() != R.id.btn_cancel && v.getId() != R.id.search_src_text && v.getId() != R.id.tv_category_search) {
                DataStatistics.getInstance(getActivity()).BookStore_Recommend_Click();
                String keyWord = ((TextView) v).getText().toString();
                // mClickKeyWord is overwritten even when the text is empty, although no search
                // starts then.
                mClickKeyWord = keyWord;
                if (!TextUtils.isEmpty(keyWord)) {
                    isLoadSearchLead = false;
                    dismissKeywordView();
                    setFocusable(false);
                    startSearch(mCurSearchType, keyWord);
                }
            }
        }

        switch (v.getId()) {
            case R.id.iv_clear:
                ((MainApplication) getActivity().getApplication()).setHistoryByKey("zone", null);
                // After the stored "zone" history is cleared, redrawing shows the empty-history
                // state.
                showKeywordSearchHistory();
                break;

            case R.id.btn_cancel:
            case R.id.cancel_view:
                break;
            case R.id.search_src_text:
                // Tapping the search field returns to keyword mode: page 1, lead list hidden,
                // loading overlay off, chips and history shown again.
                mPageCount = 1;
                mLeadRecyclerView.setVisibility(View.GONE);
                setFocusable(true);
                stopLoadingAni();
                showKeywordView();
                showKeywordSearchHistory();
                break;
            case R.id.rl_book_category:
                break;
        }

    }

    @Override
    public void onSearchHistoryItemClick(View view, Object object) {
        if (System.currentTimeMillis() - mCurrentTime < 800) {
            return;
        } else {
            mCurrentTime = System.currentTimeMillis();
        }

        // A null view ends the handler, but mCurrentTime has already been updated, so it still
        // starts a new debounce window.
        if (view == null) {
            return;
        }

        switch (view.getId()) {
            // Only tv_item views start a search; object must then be the keyword String.
            case R.id.tv_item:
                String keyWord = (String) object;
                mClickKeyWord = keyWord;
                if (!TextUtils.isEmpty(keyWord)) {
                    dismissKeywordView();
                    isLoadSearchLead = false;
                    setFocusable(false);
                    // A history search does not reorder the history.
                    startSearch(mCurSearchType, keyWord);
                }
                break;
        }
    }

    public void isShowDelView() {
        // Reads the application's general search history list, not the "zone" entry. When that
        // list is empty the history widgets are hidden; otherwise nothing changes.
        mSearchHistoryList = ((MainApplication) getActivity().getApplication()).getSearchHistoryList();
        if (mSearchHistoryList == null || mSearchHistoryList.size() == 0) {
            mTvNoSearchHistory.setVisibility(View.GONE);
            mClearView.setVisibility(View.GONE);
            mSearchHistoryTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSearchLeadItemClick(View view) {
        if (view == null) {
            return;
        }
        // The adapter stores each suggestion's text as the view's tag.
        String keyWord = (String) view.getTag();
        if (!TextUtils.isEmpty(keyWord)) {
            isLoadSearchLead = false;
            mClickKeyWord = keyWord;
            mLeadRecyclerView.setVisibility(View.GONE);
            dismissKeywordView();
            // Unlike chip and history clicks, a lead suggestion is saved to history. The result
            // list is scrolled back to the top.
            addKeyWordToList(keyWord);
            setFocusable(false);
            startSearch(mCurSearchType, keyWord);
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * 重置搜索页面状态
     */
    private void resetSearch() {
        // Stops loading and clears all task keys, then shows keyword mode and the keyboard again.
        stopLoadingAni();
        mThreadSwitch.clear();
        showKeywordView();
        showSoftKeyBoard();
        showKeywordSearchHistory();
    }

    /**
     * 用于将将新的关键词存储进搜索关键字历史列表
     *
     * @param keyWord
     */
    private void addKeyWordToList(String keyWord) {
        // A keyword already in the list is left where it is, while a new one goes to the front and
        // the list is capped at 10. For example, with ten entries a..j, a new k removes j and
        // gives [k, a..i]; searching c again leaves the list as it was.
        boolean isHaveRepeat = false;
        if (mSearchHistoryList == null || mSearchHistoryList.size() == 0) {
            isHaveRepeat = false;
            mSearchHistoryList = new ArrayList<String>();
            mSearchHistoryList.add(0, keyWord);
        } else {
            // The duplicate scan is repeated once per entry. After the first insertion every later
            // pass finds the keyword, so it is inserted at most once.
            for (int i = 0; i < mSearchHistoryList.size(); i++) {
                isHaveRepeat = false;
                for (String itemStr : mSearchHistoryList) {
                    if (itemStr.equals(keyWord)) {
                        isHaveRepeat = true;
                        break;
                    }
                }
                if (!isHaveRepeat) {
                    if (mSearchHistoryList.size() > 9) {
                        mSearchHistoryList.remove(mSearchHistoryList.size() - 1);
                        mSearchHistoryList.add(0, keyWord);
                    } else {
                        mSearchHistoryList.add(0, keyWord);
                    }
                }
            }
        }
        // 更新历史记录关键字列表
        ((MainApplication) getActivity().getApplication()).setHistoryByKey("zone", mSearchHistoryList);
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard before the views are torn down, while the activity's focused view can
        // still supply a window token.
        hideSoftKeyBoard();
        super.onDestroyView();
    }

    public void showSoftKeyBoard() {
        if (mImm == null) {
            mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        //延时弹出软键盘
        final Timer timer = new Timer();
        // Runs after 500 ms on a Timer thread, and each call creates its own Timer. The
        // getActivity check skips the call once the fragment is detached. SHOW_FORCED targets
        // whatever view currently has focus.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                mImm.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
            }
        }, 500);

    }

    public void hideSoftKeyBoard() {
        if (mImm == null) {
            mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // With no focused view there is no window token, so the keyboard is left as it is.
        if (getActivity().getCurrentFocus() != null)
            mImm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * 清空搜索页面展现列表
     */
    private void clearSearchList() {

        // Acts only when results exist. The last page disables load-more and marks the footer as
        // finished, so both are reset here before a new search.
        if (specialTopicList != null && specialTopicList.size() > 0 && mSpecialTopicAdapter != null) {
            specialTopicList.clear();
            mRecyclerView.setLoadingMoreEnabled(true);
            mRecyclerView.reset();
            mSpecialTopicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Uses the current mClickKeyWord and the mPageCount already advanced by the previous
        // successful page.
        SearchTask task = new SearchTask();
        mThreadSwitch.put(task.getKey(), true);
        task.run();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the scroll view still receives the touch.
        hideSoftKeyBoard();
        mScrollView.setViewNoScroll(false);
        return false;
    }

    @Override
    public void onDestroy() {
        dismissDialog();
        // Every listener is unregistered with this.toString() as its key.
        MXRDownloadManager.getInstance(getActivity()).unregisterDownloadListener(this.toString());
        MXRDownloadManager.getInstance(getActivity()).unregisterBookDeleteListener(this.toString());
        MXRBookUpdateManager.getInstance().unregisterListener(this.toString());
        MXRCaiDanManager.getInstance().unregisterColorEggListener(this.toString());
        if (mHandler != null) {
            // Queued messages are dropped before the handler is released.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Reports resume and pause to the analytics agent.
        MobclickAgent.onResume(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(getActivity());
        super.onPause();
    }

    /**
     * 开始搜索
     *
     * @param searchType 搜索类型
     * @param keyWord
     */
    private void startSearch(int searchType, String keyWord) {
        // Order matters: the searching view replaces the keyword area, the page resets to 1, and
        // old results are cleared before any request, so a new search never appends to the
        // previous one.
        mRLKeywordView.setVisibility(View.GONE);
        mCurSearchType = searchType;
        showSearchingView();
        mPageCount = 1;
        clearSearchList();
        //检查网络，没有网络就不开startSearchFromServer
        if (!checkNetwork()) {
            setFocusable(true);
            stopLoadingAni();
            showKeywordView();
            showKeywordSearchHistory();
            return;
        }
        hideSoftKeyBoard();
        // The keyWord argument is not used to build the request; SearchTask reads mClickKeyWord.
        SearchTask task = new SearchTask();
        mThreadSwitch.put(task.getKey(), true);
        task.run();
    }

    /**
     * 检查网络是否可用
     */
    private boolean checkNetwork() {
        // A null result from checkNetwork means there is no connection; the toast is then kept in
        // mCurrentDialog.
        if (ConnectServerFacade.getInstance().checkNetwork(getActivity()) == null) {//没有网络就进行提示
            hideSoftKeyBoard();
            dismissDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(getActivity(), getString(R.string.network_error));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 跳转到书本详情页
     */
    public void goBookDetailActivity(StoreBook book, int type) {
        // A null book is ignored.
        if (book != null) {
            ARUtil.getInstance().goBookDetailActivity(getActivity(), book, type);
        }
    }

    /**
     * 消除dialog
     */
    public void dismissDialog() {
        // Posted to the UI thread, where runOnUiThread runs at once; getActivity must be non-null.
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

    /**
     * 显示带默认时间的dialog
     *
     * @param tipStr 提示语
     */
    public void showToastDialog(String tipStr) {
        // Empty tips show nothing; otherwise the previous dialog is dismissed first.
        if (TextUtils.isEmpty(tipStr)) {
            return;
        }
        dismissDialog();
        mCurrentDialog = MethodUtil.getInstance().showToast(getActivity(), tipStr);
    }

    /**
     * 显示带自定义时间的dialog
     *
     * @param tipStr   提示语
     * @param showTime 显示的时间
     */
    public void showToastDialog(String tipStr, long showTime) {
        if (TextUtils.isEmpty(tipStr)) {
            return;
        }
        dismissDialog();
        // Same as the one-argument form, but showTime is passed on as the display duration.
        mCurrentDialog = MethodUtil.getInstance().showToast(getActivity(), tipStr, showTime);
    }

    /**
     * 显示默认推荐词
     */
    private void showKeywordView() {
        ArrayList<String> keywordList = ((MainApplication) getActivity().getApplication()).getKeywordList();
        // With no cached keywords a download starts. onAccessKeywordCompleted only stores the
        // result, so chips appear on a later call.
        if (keywordList == null || keywordList.size() == 0) {
            ServerSearchManager.getInstance().getKeywords(this);
            // Offline, this returns before hiding the result views.
            if (!checkNetwork()) {
                return;
            }
        } else {
            mRLKeywordView.setVisibility(View.VISIBLE);
            if (isLoadData) {//防止内存重启时重复存储默认词
                for (int i = 0; i < keywordList.size(); i++) {
                    TextView tvWrap = new TextView(getActivity());
                    tvWrap.setText(keywordList.get(i));
                    tvWrap.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.login_register_13));
                    tvWrap.setTextColor(getResources().getColor(R.color.primary));
                    mSearchTextView.addView(tvWrap);
                }
                isLoadData = false;
            }
        }
        mRsltView.setVisibility(View.GONE);
        mNoRsltView.setVisibility(View.GONE);
    }

    /**
     * 显示搜索历史词
     */
    public void showKeywordSearchHistory() {
        mRLKeywordView.setVisibility(View.VISIBLE);
        mNoRsltView.setVisibility(View.GONE);
        mNoRsltView.setVisibility(View.GONE);

        mSearchHistoryList = ((MainApplication) getActivity().getApplication()).getHistoryByKey("zone");
        // Old chips are removed first, so repeated calls do not duplicate entries.
        mSearchHistoryTextView.removeAllViews();
        if (mSearchHistoryList == null || mSearchHistoryList.size() == 0) {
            // An empty result is replaced by an empty list, so mSearchHistoryList stays non-null
            // for the size check in RecyclerScrollListener.
            mSearchHistoryList = new ArrayList<>();
            mTvNoSearchHistory.setVisibility(View.GONE);
            mClearView.setVisibility(View.GONE);
            tvNoHistory.setVisibility(View.VISIBLE);
        } else {
            tvNoHistory.setVisibility(View.GONE);
            mTvNoSearchHistory.setVisibility(View.GONE);
            mClearView.setVisibility(View.VISIBLE);
            mSearchHistoryTextView.setVisibility(View.VISIBLE);
            for (int i = 0; i < mSearchHistoryList.size(); i++) {
                TextView tvWrap = new TextView(getActivity());
                tvWrap.setText(mSearchHistoryList.get(i));
                tvWrap.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.login_register_13));
                tvWrap.setTextColor(getResources().getColor(R.color.primary));
                mSearchHistoryTextView.addView(tvWrap);
            }
        }
    }

    /**
     * 显示搜索结果
     */
    private void showRsltView() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Run on the UI thread, since the callers may be off it.
                hideSoftKeyBoard();
                // Showing results resets mResultState to 0.
                mResultState = 0;
                mRsltView.setVisibility(View.VISIBLE);
                mNoRsltView.setVisibility(View.GONE);
                mLeadRecyclerView.setVisibility(View.GONE);
                dismissKeywordView();
            }
        });
    }

    /**
     * 查无搜索结果
     */
    private void showNoRsltView() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the shared no-result area with the no-data text and icon, and hides the
                // results, the lead list and the loading overlay.
                mNoRsltView.setVisibility(View.VISIBLE);
                mTxtNoRslt.setVisibility(View.VISIBLE);
                mTxtNoRslt.setText(getResources().getString(R.string.search_no_data));
                mIvNoRstView.setBackgroundResource(R.drawable.no_book_icon);
                mRsltView.setVisibility(View.GONE);
                mGoSearchView.setVisibility(View.GONE);
                mLeadRecyclerView.setVisibility(View.GONE);
                dismissKeywordView();
                hideSoftKeyBoard();
                stopLoadingAni();
            }
        });
    }

    private void showSearchingView() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same no-result area as a searching indicator, with the refreshing label
                // and a loading icon, until a response arrives.
                mNoRsltView.setVisibility(View.VISIBLE);
                mTxtNoRslt.setVisibility(View.VISIBLE);
                mTxtNoRslt.setText(getResources().getString(R.string.pull_to_refresh_footer_refreshing_label));
                mIvNoRstView.setBackgroundResource(R.drawable.icon_search_special_loading);
                mGoSearchView.setVisibility(View.GONE);
                mRsltView.setVisibility(View.GONE);
                mLeadRecyclerView.setVisibility(View.GONE);
                dismissKeywordView();
                hideSoftKeyBoard();
                stopLoadingAni();
            }
        });
    }

    /**
     * 消除显示关键字界面
     */
    private void dismissKeywordView() {

    }

    /**
     * 设置所有控件是否可获取焦点
     */
    private void setFocusable(boolean flag) {
    }

    /**
     * 在线获取关键字返回后存储数据
     *
     * @Param keywords 搜索词
     */
    @Override
    public void onAccessKeywordCompleted(ArrayList<String> keywords) {
        // The keywords are only stored; showKeywordView uses them on its next call.
        if (getActivity() == null) return;
        ((MainApplication) getActivity().getApplication()).setKeywords(keywords);
    }

    @Override
    public void onAccessKeywordFailed(String msg) {
        if (getActivity() == null) return;
        // A failure is only logged; the resource is looked up only while the fragment is attached.
        MXRDebug.printError(getResources().getString(R.string.get_keyword_failed));
    }

    /**
     * 显示菊花加载过渡
     */
    private void startLoadingAni() {
        // Posted to the UI thread so it can be called from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRlLoading != null) {
                    mRlLoading.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 关闭菊花加载过渡
     */
    private void stopLoadingAni() {
        // Changes the view directly, so callers must already be on the UI thread, as the handler
        // and the Volley callbacks are.
        if (mRlLoading != null) {
            mRlLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceiveMsg(String action, String addr, String name) {
        // A shelf removal only redraws the listed zones, and only when there are any.
        if ("unshelve".equals(action)) {
            if (specialTopicList == null || specialTopicList.size() == 0) {
                return;
            }

            if (mSpecialTopicAdapter != null) {
                mSpecialTopicAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 发起搜索请求，并进行搜索结果展示
     *
     * @param httpUrl
     */
    private void startSearchFromServer(String httpUrl) {
        // Volley delivers both listeners on the main thread, so they update views directly.
        MxrRequest mxrRequest = new MxrRequest(MxrRequest.Method.GET, httpUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) return; // the page was left while the search ran
                stopLoadingAni();
                // The Body field is decrypted before parsing; an empty body is kept as is.
                String body = response.optString("Body");
                Log.e("SOU", body);
                if (body != null && body.length() > 0) {
                    body = Cryption.decryption(body);
                }
                // The error check reads the raw response, not the decrypted body.
                boolean isError = ResponseHelper.isErrorResponse(response, getActivity());
                if (isError) {
                    try {
                        JSONObject object = response.optJSONObject("Header");
                        if (object != null) {
                            String errorStr = object.optString("ErrMsg");
                            // Only an ErrMsg equal to the not-found string leads to suggestions.
                            // Every other error, or an exception here, falls through to
                            // getDataError.
                            if (getString(R.string.not_found_resources).equals(errorStr)) {
                                // mResultState records the last outcome: 0 after results are shown, 1 for
                                // not found with suggestions, 2 for errors or a body without a
                                // list.
                                mResultState = 1;

                                mSuggestionAdapter.getSuggestionModules().clear();
                                if (body != null && body.length() > 0) {
                                    // Suggestions come from the "zones" array of the decrypted
                                    // body.
                                    mSuggestionAdapter.getSuggestionModules().addAll(getSuggestionList(new JSONObject(body)));
                                }

                                mSuggestionAdapter.notifyDataSetChanged();
                                showNoRsltView();
                                return;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getDataError();
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(body);

                    JSONArray jsonArray = jsonObject.optJSONArray("list");

                    isLastPage = !jsonObject.optBoolean("hasNextPage");

                    if (jsonArray != null) {
                        // An empty list is treated like not-found: the no-result view plus
                        // suggestions from the same body.
                        if (jsonArray.length() == 0) {
                            showNoRsltView();
                            mResultState = 1;

                            mSuggestionAdapter.getSuggestionModules().clear();
                            if (body != null && body.length() > 0) {
                                mSuggestionAdapter.getSuggestionModules().addAll(getSuggestionList(new JSONObject(body)));
                            }

                            mSuggestionAdapter.notifyDataSetChanged();

                        } else {
                            // Each item needs int fields zoneId and vipFlag; a missing or
                            // non-numeric one throws JSONException, which leads to state 2 and the
                            // no-result view.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                SpecialTopic entity = new SpecialTopic();
                                entity.setRecommendId(obj.getInt("zoneId"));
                                entity.setSpecialTopicName(JSONObjectHelper.optString(obj, "zoneName"));
                                entity.setSpecialTopicImage(JSONObjectHelper.optString(obj, "zoneCover"));
                                entity.setCouponFlag(JSONObjectHelper.optString(obj, "couponFlag"));
                                entity.setVipFlag(obj.getInt("vipFlag"));
                                specialTopicList.add(entity);
                            }
                            // On the last page the footer shows no more and load-more stays off
                            // until clearSearchList re-enables it. Otherwise the footer is
                            // released and the page advances, so page 1 with hasNextPage true
                            // makes the next request ask for page 2.
                            if (isLastPage) {
                                mRecyclerView.setNoMore(true);
                                mRecyclerView.setLoadingMoreEnabled(false);
                            } else {
                                mRecyclerView.loadMoreComplete();
                                mPageCount++;
                            }
                            showRsltView();
                            mSpecialTopicAdapter.notifyDataSetChanged();

                        }
                    } else {
                        mResultState = 2;
                        showNoRsltView();
                    }
                    dismissDialog();
                } catch (JSONException e) {
                    mResultState = 2;
                    showNoRsltView();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                // A network or timeout failure of the first page shows the no-result view with
                // mResultState 2; one of a later page ends the footer's loading and keeps the
                // results. The page count is left unchanged.
                stopLoadingAni();
                if (mPageCount > 1) {
                    mRecyclerView.loadMoreComplete();
                } else {
                    mResultState = 2;
                    showNoRsltView();
                }
                MxrRequest.timeOutError(getActivity(), error);
            }
        });

        VolleyManager.getInstance().addRequest(mxrRequest);
    }


    @Override
    public void onReceiveInfo() {

    }

    @Override
    public void onReceiveInfo(String msg) {

    }

    @Override
    public void onReceiveMsg(String action, String addr, String name, String extra1, String extra2) {

    }

    @Override
    public void setTagHttpState(MXRConstant.HTTP_STATE_TYPE type) {

    }

    @Override
    public void setHttpState(MXRConstant.HTTP_STATE_TYPE type) {

    }

    @Override
    public void onSpecialTopicItemClick(SpecialTopic specialTopic) {
        // Records the click for statistics and a statistics link with the zone id, the logged-in
        // user id and the current time.
        DataStatistics.getInstance(getActivity()).pressItemButton(specialTopic.getSpecialTopicName());
        String imagePath = specialTopic.getSpecialTopicImage();
        String desc = specialTopic.getSpecialTopicDescription();
        Intent intent = new Intent(getActivity(), BooksActivity.class);
        int recommendId = specialTopic.getRecommendId();
        MXRDataCollect.getInstance().addStatisticsLink(recommendId, 4, 0, MXRDBManager.getInstance(getActivity()).getLoginUserID()
                , "", -1, com.syviria.collection.util.MethodUtil.getInstance().timestamp2Date(System.currentTimeMillis()));

        intent.putExtra("tagId", specialTopic.getRecommendId());
        intent.putExtra("tagName", specialTopic.getSpecialTopicName());
        // A null cover or description is sent as a single space.
        intent.putExtra("special_icon", imagePath == null ? " " : imagePath);
        intent.putExtra("special_desc", desc == null ? " " : desc);
        intent.putExtra("laypertype", "one_layer");
        intent.putExtra("download_source_type", 6);
        startActivity(intent);

    }

    private class RecyclerScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Scrolling locks the outer scroll view once the history holds 6 or more entries.
            if (mSearchHistoryList.size() >= 6) {
                mScrollView.setViewNoScroll(true);
            }
        }
    }

    private class SearchTask {

        private String mThreadkey = "";

        public SearchTask() {
            // The key is the creation time in milliseconds as text.
            mThreadkey = "" + System.currentTimeMillis();
        }

        public String getKey() {
            return mThreadkey;
        }

        public void run() {
            try {
                // The keyword is URL-encoded as UTF-8, so "a b" is sent as "a+b". A second page
                // with size 10 therefore ends in pageSize=10&page=2.
                String url = URLS.SEARCH_TOPIC + "?keyWord=" + URLEncoder.encode(mClickKeyWord, "UTF-8")
                        + "&pageSize=" + mPageSize + "&page=" + mPageCount;
                startSearchFromServer(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private List<SearchSuggestionModule> getSuggestionList(JSONObject jsonObject) throws Exception {
        List<SearchSuggestionModule> suggestionModuleList = new ArrayList<>();
        // Each "zones" entry needs zoneId, zoneName, zoneCover and sort, otherwise a JSONException
        // reaches the caller.
        JSONArray jsonArray = jsonObject.optJSONArray("zones");
        for (int i = 0; i < jsonArray.length(); i++) {
            SearchSuggestionModule suggestionModule = new SearchSuggestionModule();
            suggestionModule.setZoneId(jsonArray.getJSONObject(i).getInt("zoneId"));
            suggestionModule.setZoneName(jsonArray.getJSONObject(i).getString("zoneName"));
            suggestionModule.setZoneCover(jsonArray.getJSONObject(i).getString("zoneCover"));
            suggestionModule.setSort(jsonArray.getJSONObject(i).getInt("sort"));
            suggestionModuleList.add(suggestionModule);
        }
        return suggestionModuleList;
    }

    private void getDataError() {
        // Marks the result as an error (state 2) and shows the no-result view.
        mResultState = 2;
        showNoRsltView();
    }

    private void getSearchLeadKeyWords() {
        String url;
        try {
            // Asks the lead service for completions of mClickKeyWord in the q parameter.
            url = URLS.GET_SEARCH_LEAD + "?q=" + URLEncoder.encode(mClickKeyWord, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On an encoding failure the request is still built, with a null URL.
            url = null;
        }
        MxrRequest mxrRequest = new MxrRequest(MxrRequest.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Error responses leave the lead list as it is.
                if (ResponseHelper.isErrorResponse(response, getActivity()))
                    return;
                String str = response.optString("Body");
                str = Cryption.decryption(str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // Only status 0 in the responseHeader is used; any other status returns
                    // without changes.
                    if (jsonObject.optJSONObject("responseHeader").optInt("status") != 0)
                        return;
                    JSONObject suggestObject = jsonObject.optJSONObject("suggest");
                    JSONObject bookNameSuggester = suggestObject.optJSONObject("bookNameSuggester");
                    List<String> searchLeadList = new ArrayList<>();
                    // Each key equal to the current keyword shows the list and loads its "term"
                    // values; each other key hides the list.
                    Iterator<String> iterator = bookNameSuggester.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (mClickKeyWord.equals(key) && !TextUtils.isEmpty(mClickKeyWord)) {
                            mLeadRecyclerView.setVisibility(View.VISIBLE);
                            JSONObject middlejsonObject = bookNameSuggester.optJSONObject(key);
                            JSONArray suggestionsArray = middlejsonObject.optJSONArray("suggestions");
                            if (suggestionsArray != null) {
                                for (int i = 0; i < suggestionsArray.length(); i++) {
                                    JSONObject object = suggestionsArray.optJSONObject(i);
                                    String searchLead = object.optString("term");
                                    searchLeadList.add(searchLead);
                                }
                            }
                            // The adapter is built once and attached to the lead list; later
                            // responses swap its list.
                            if (mSearchLeadAdapter == null) {
                                mSearchLeadAdapter = new SearchLeadAdapter(getActivity(), searchLeadList);
                                mSearchLeadAdapter.setOnSearchLeadItemClickListener(SearchZhuanquFragment.this);
                                mLeadRecyclerView.setAdapter(mSearchLeadAdapter);
                            } else {
                                mSearchLeadAdapter.setList(searchLeadList);
                                mSearchLeadAdapter.notifyDataSetChanged();
                            }
                        } else
                            mLeadRecyclerView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request hides the lead list.
                mLeadRecyclerView.setVisibility(View.GONE);
            }
        });
        VolleyManager.getInstance().addRequest(mxrRequest);
    }
}
