/*
 * Drives the combined search tab. Before a query it shows the stored search history and the
 * recommended keywords; after a submit it requests one page of mixed results and fills three
 * sections for books, courses and zones. onQueryTextSubmit resets paging and calls
 * SearchManager.searchAll. The reply comes back through loadALL, which passes the raw JSON string
 * and the parsed GsSearchAll to loadBooks, loadCourss and loadZone, or to the matching no* method
 * when a part is missing. Further book pages come from the list's load-more callback, which raises
 * currentPage first; loadFailue lowers it again. Between onAttach and onDetach the fragment also
 * listens to MXRDownloadManager, writing progress and load states into the same mbookList the book
 * adapter draws, and repaints through mHandler or runOnUiThread.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.syviria.collection.MXRDataCollect;
import com.syviria.collection.server.ResponseHelper;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BookSearchActivity;
import com.syviria.oldapp.dreambook.activity.BooksActivity;
import com.syviria.oldapp.dreambook.adapter.SearchAdapter;
import com.syviria.oldapp.dreambook.adapter.SearchClassAdapter;
import com.syviria.oldapp.dreambook.adapter.SearchSuggestionAdapter;
import com.syviria.oldapp.dreambook.adapter.SpecialTopicAdapter;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.SearchManager;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.LoadInfor;
import com.syviria.oldapp.dreambook.model.SearchSuggestionModule;
import com.syviria.oldapp.dreambook.model.SpecialTopic;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.model.gson.GsSearchAll;
import com.syviria.oldapp.dreambook.model.gson.GsSearchClass;
import com.syviria.oldapp.dreambook.service.UpdateService;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.oldapp.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ServerSearchManager;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.CollectBookDialog;
import com.syviria.oldapp.dreambook.view.widget.AutoHeightRecyclerView;
import com.syviria.oldapp.dreambook.view.widget.MyScrollView;
import com.syviria.oldapp.dreambook.view.widget.WrapTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用：全部
 */
public class SearchAllFragment extends Fragment implements BookSearchActivity.ISearchChanged, SearchManager.ILoadData, ServerSearchManager.IServerKeywordsListener
        , View.OnClickListener, SearchAdapter.IClick, BookDetailUtils.BookDetail, SpecialTopicAdapter.SpecialTopicItemClickListener, IDownloadListener, View.OnTouchListener {
    private View mRsltView, mNoRsltView, mGrayView, ivCLear;
    private TextView mTxtNoRslt, mTxtNoRsltClick, tvNoHistory, mTvHotSearch, mTvClassMore, mTvZhuangMore, mTvBookMore;
    private AutoHeightRecyclerView rv_zhuanqu, rv_class;
    private SearchAdapter bookAdapter;
    private WrapTextView mTvWrap, wtvHistory;
    private ImageView mIvNoRstView;
    private RelativeLayout mRlSearchHistory, mRlrecommend;
    private LinearLayout mLlClass, mLlZhuanqu, mLlBook, mSuggestionLayout;
    private RecyclerView mSuggestRecycler;
    private View rlHistory;
    private NestedScrollView mScrollView;
    private SearchSuggestionAdapter mSuggestionAdapter;
    private RecyclerView mRvHistory;
    private View view;
    /**
     * Book rows for bookAdapter, which receives this list in initRecyclerView. Search pages are
     * appended here, download callbacks rewrite the rows' states, and resetPage clears it before a
     * new query. loadBooks, onDownLoading and refreshBookState synchronize on this list while
     * changing or walking it.
     */
    private List<StoreBook> mbookList = new ArrayList<>();
    /**
     * Zones kept from the latest reply, at most SIZE_ZONE_AND_COURSE of them, drawn by
     * zoneAdapter.
     */
    private List<SpecialTopic> specialTopicList = new ArrayList<>();
    /**
     * Courses kept from the latest reply, at most SIZE_ZONE_AND_COURSE of them, drawn by
     * classAdapter.
     */
    private List<GsSearchAll.CourseBean> mCourseList = new ArrayList<>();

    private MyScrollView ourScrollView;
    /**
     * Keyword loadMore uses for the next page. It is set on every text change and on chip clicks,
     * so it holds the field text, which need not be the last submitted query.
     */
    private String currentKeyWrods = "";

    //默认当前为第一页
    private int currentPage = 1;
    /**
     * Cap on zones and courses kept from one reply. With five courses only the first two are kept;
     * with one course that one is kept.
     */
    private int SIZE_ZONE_AND_COURSE = 2;

    private SpecialTopicAdapter zoneAdapter;
    private SearchClassAdapter classAdapter;
    private XRecyclerView mRvBook;
    private SearchManager searchManager;
    /**
     * History stored under the key "all". showHistory reloads it from MainApplication, and it can
     * become null there after deleteHistory; addKeyWordToList writes it back.
     */
    private List<String> mSearchHistoryList = new ArrayList<>();
    private ArrayList<String> mBookGrade = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_search_all, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregistration in onDetach, so download callbacks stop reaching this
        // fragment once it detaches.
        MXRDownloadManager.getInstance(getActivity()).registerDownloadListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MXRDownloadManager.getInstance(getActivity()).unregisterDownloadListner(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initRecyclerView and initData dereference the views it
        // looks up.
        initView(view);
        searchManager = new SearchManager();
        initRecyclerView();
        initData();
    }

    private void initRecyclerView() {
        LinearLayoutManager book_manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager class_mananger = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager zone_manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRvBook.setLayoutManager(book_manager);
        rv_class.setLayoutManager(class_mananger);
        rv_zhuanqu.setLayoutManager(zone_manager);
        bookAdapter = new SearchAdapter(getActivity(), mbookList, this);
        mRvBook.setAdapter(bookAdapter);
        zoneAdapter = new SpecialTopicAdapter(specialTopicList, getActivity(), this);
        rv_zhuanqu.setAdapter(zoneAdapter);
        classAdapter = new SearchClassAdapter(getActivity(), mCourseList);
        rv_class.setAdapter(classAdapter);
        // With pull-to-refresh disabled, onLoadMore is the only paging path and onRefresh has
        // nothing to do.
        mRvBook.setPullRefreshEnabled(false);
        mRvBook.setLoadingMoreFooterText("没有更多了");
        mRvBook.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

    }

    /**
     * The page number is raised before the request. If that page fails, loadFailue lowers it again
     * so the next scroll asks for the same page. Example: after page 1, reaching the end requests
     * page 2 with currentKeyWrods, and its books are appended in loadBooks.
     */
    private void loadMore() {
        currentPage = currentPage + 1;
        searchManager.searchAll(currentPage, currentKeyWrods, null, this);
    }

    @SuppressLint("NewApi")
    private void initView(View view) {
        mScrollView = (NestedScrollView) view.findViewById(R.id.outScrollView);
        // Touches on the outer scroll view reach onTouch, which hides the soft keyboard.
        mScrollView.setOnTouchListener(this);
        tvNoHistory = (TextView) view.findViewById(R.id.tvNoHistory);
        mIvNoRstView = (ImageView) view.findViewById(R.id.img_search_icon);
        mRsltView = view.findViewById(R.id.rslt_view);
        mNoRsltView = view.findViewById(R.id.no_rslt_view);
        mTxtNoRslt = (TextView) view.findViewById(R.id.txt_no_search_rslt);
        mTxtNoRsltClick = (TextView) view.findViewById(R.id.txt_no_search_rslt_oclick);
        mSuggestionLayout = (LinearLayout) view.findViewById(R.id.suggestionLayout);
        mSuggestRecycler = (RecyclerView) view.findViewById(R.id.suggestionList);
        mSuggestionAdapter = new SearchSuggestionAdapter(getActivity());
        mSuggestRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSuggestRecycler.setAdapter(mSuggestionAdapter);

        ivCLear = view.findViewById(R.id.iv_clear);
        ivCLear.setOnClickListener(this);
        mTvHotSearch = (TextView) view.findViewById(R.id.tv_hot_search);
        mTvWrap = (WrapTextView) view.findViewById(R.id.tv_wrap);
        // Both chip containers get this fragment as their item click listener; the TextView branch
        // of onClick turns a chip's text into a search.
        mTvWrap.setOnItemClickListener(this);
        mRlrecommend = (RelativeLayout) view.findViewById(R.id.rl_search);
        //阴影
        mGrayView = view.findViewById(R.id.gray_view);
        //历史记录
        rlHistory = view.findViewById(R.id.rlHistory);
        wtvHistory = (WrapTextView) view.findViewById(R.id.wtvHistory);
        wtvHistory.setOnItemClickListener(this);
        mRvHistory = (RecyclerView) view.findViewById(R.id.rv_history);
        mRlSearchHistory = (RelativeLayout) view.findViewById(R.id.rl_search_history);
        //分类
        mTvClassMore = (TextView) view.findViewById(R.id.tvClassMore);
        mTvClassMore.setOnClickListener(this);
        rv_class = (AutoHeightRecyclerView) view.findViewById(R.id.rvClass);
        mLlClass = (LinearLayout) view.findViewById(R.id.ll_class);
        //专区
        mTvZhuangMore = (TextView) view.findViewById(R.id.tvZhuangMore);
        mTvZhuangMore.setOnClickListener(this);
        rv_zhuanqu = (AutoHeightRecyclerView) view.findViewById(R.id.rvZhuanqu);
        mLlZhuanqu = (LinearLayout) view.findViewById(R.id.ll_zhuanqu);
        //书籍
        mTvBookMore = (TextView) view.findViewById(R.id.tvBookMore);
        mTvBookMore.setOnClickListener(this);
        mRvBook = (XRecyclerView) view.findViewById(R.id.rvBook);
        mLlBook = (LinearLayout) view.findViewById(R.id.ll_book);
        //默认全部隐藏
        mLlBook.setVisibility(View.GONE);
        mLlZhuanqu.setVisibility(View.GONE);
        mLlClass.setVisibility(View.GONE);
    }


    /**
     * History first, then recommended keywords; onQueryTextChange runs both again on every edit.
     */
    private void initData() {
        showHistory();
        showRecommend();
    }

    /**
     * Puts query at the front of the history unless it is already there, keeps at most ten entries
     * by dropping the last, and saves the list to MainApplication under "all". A repeated query is
     * neither moved nor duplicated.
     */
    private void addKeyWordToList(String query) {
        //添加搜索记录，去重
        if (null != mSearchHistoryList && 0 != mSearchHistoryList.size()) {
            // The membership check repeats once per entry, but after the first insertion the query
            // is found, so at most one insertion happens. Example: ["a","b"] with "c" becomes
            // ["c","a","b"] on the first pass; the later passes find "c" and change nothing.
            for (int i = 0; i < mSearchHistoryList.size(); i++) {
                boolean flag = false;
                for (String keyword : mSearchHistoryList) {
                    if (keyword.equals(query))
                        flag = true;
                }
                if (!flag) {
                    // With ten entries the last one is removed before inserting, so the size stays
                    // at ten and the oldest query drops out.
                    if (mSearchHistoryList.size() > 9) {
                        mSearchHistoryList.remove(mSearchHistoryList.size() - 1);
                        mSearchHistoryList.add(0, query);
                    } else
                        mSearchHistoryList.add(0, query);
                }
            }
        } else {
            // A null list (after deleteHistory) or an empty one is replaced by a new list holding
            // only the query.
            mSearchHistoryList = new ArrayList<>();
            mSearchHistoryList.add(0, query);
        }
        ((MainApplication) getActivity().getApplication()).setHistoryByKey("all", mSearchHistoryList);
    }

    /**
     * The order matters. resetPage empties the three lists and sets currentPage to 1 before the
     * request, so the reply starts a fresh book list. searching shows the loading state, which the
     * reply handlers then update.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        resetPage();
        searching();
        addKeyWordToList(query);
        hideHistory();
        hideRecommend();
        // Searches with the submitted query rather than currentKeyWrods; the reply arrives in
        // loadALL.
        searchManager.searchAll(currentPage, query, null, this);
        return false;
    }

    private void hideRecommend() {
        mRlrecommend.setVisibility(View.GONE);
    }

    private void hideHistory() {
        rlHistory.setVisibility(View.GONE);
    }

    private void resetPage() {
        mbookList.clear();
        specialTopicList.clear();
        mCourseList.clear();
        currentPage = 1;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Any edit returns the page to its pre-search look: the no-result view is hidden, and
        // showHistory hides the three result sections while rebuilding history and keywords.
        currentKeyWrods = newText;
        if (mNoRsltView != null) {
            mNoRsltView.setVisibility(View.GONE);
        }
        showHistory();
        showRecommend();
        return false;
    }

    /**
     * This tab takes its results through loadALL; the per-type callbacks here do nothing.
     */
    @Override
    public void loadBookData(List<StoreBook> booksList) {

    }

    @Override
    public boolean haveData() {
        // True once any page of books has been appended; resetPage makes it false again.
        return !mbookList.isEmpty();
    }


    @Override
    public void loadClassData(GsSearchClass gsClass, boolean more) {

    }

    @Override
    public void loadZoneData(ArrayList<SpecialTopic> specialTopicList) {

    }

    @Override
    public void loadFailue() {
        // Only a failed later page is rolled back. If page 3 fails, currentPage goes back to 2 and
        // the list's load-more state ends, so the next scroll retries page 3. A failure on page 1
        // changes nothing here.
        if (currentPage > 1) {
            currentPage--;
            mRvBook.loadMoreComplete();
        }
    }


    private void showRecommend() {
        showKeywordView();
    }

    /**
     * Re-reads the history from MainApplication on each call, so deletions show up at once. It
     * also hides the three result sections, which is why a text change brings back the pre-search
     * view.
     */
    private void showHistory() {
        rlHistory.setVisibility(View.VISIBLE);
        mLlClass.setVisibility(View.GONE);
        mLlZhuanqu.setVisibility(View.GONE);
        mLlBook.setVisibility(View.GONE);
        mSearchHistoryList = ((MainApplication) getActivity().getApplication())
                .getHistoryByKey("all");
        wtvHistory.removeAllViews();
        // A null or empty history shows only the placeholder text. Otherwise one TextView per
        // entry is added in list order, newest first, because addKeyWordToList inserts at index 0.
        if (null == mSearchHistoryList || 0 == mSearchHistoryList.size()) {
            tvNoHistory.setVisibility(View.VISIBLE);
        } else {
            tvNoHistory.setVisibility(View.GONE);
            ivCLear.setVisibility(View.VISIBLE);
            wtvHistory.setVisibility(View.VISIBLE);
            for (String text : mSearchHistoryList) {
                TextView tvView = new TextView(getActivity());
                tvView.setText(text);
                tvView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.login_register_13));
                tvView.setTextColor(getResources().getColor(R.color.primary));
                wtvHistory.addView(tvView);
            }
        }


    }

    @Override
    public void onAccessKeywordCompleted(ArrayList<String> keywords) {

    }

    @Override
    public void onAccessKeywordFailed(String msg) {

    }

    @Override
    public void loadALL(String result, GsSearchAll gsSearchAll) {
        if (getActivity() == null) return; // the page was left while the search ran
        // A reply without a parsed object hides all three sections. Otherwise each part is handled
        // on its own, so a missing book part does not block courses or zones.
        if (gsSearchAll == null) {
            noBook(result);
            noCourse();
            noZone();
            return;
        }
        GsSearchAll.BookBeanX book = gsSearchAll.getBook();
        if (book == null)
            noBook(result);
        else
            loadBooks(result, book.getContent());
        if (gsSearchAll.getCourse() == null)
            noCourse();
        else
            loadCourss(gsSearchAll.getCourse());
        if (gsSearchAll.getZone() == null)
            noZone();
        else
            loadZone(result, gsSearchAll.getZone());

    }

    private void loadZone(String result, List<GsSearchAll.ZoneBean> zoneBeen) {
        // A JSONException from castZone happens before the clear, so the previous specialTopicList
        // stays as it was; the adapter is notified in either case.
        try {
            List<SpecialTopic> list = castZone(result, zoneBeen);
            if (list.isEmpty()) {
                noZone();
                return;
            }
            mLlZhuanqu.setVisibility(View.GONE);
            specialTopicList.clear();
            if (list.size() >= SIZE_ZONE_AND_COURSE) {
                for (int i = 0; i < SIZE_ZONE_AND_COURSE; i++)
                    specialTopicList.add(list.get(i));
            } else
                specialTopicList.addAll(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        zoneAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the "zone" array from the raw reply, in the server's order. optInt yields 0 for a
     * missing zoneId or vipFlag, and the string fields go through JSONObjectHelper.optString.
     */
    private List<SpecialTopic> castZone(String result, List<GsSearchAll.ZoneBean> zoneBeen) throws JSONException {
        List<SpecialTopic> specialTopicList = new ArrayList<>();
        JSONObject json = new JSONObject(result);
        JSONArray zoneArray = json.optJSONArray("zone");
        JSONObject zoneObject;
        SpecialTopic specialTopic;
        for (int i = 0; i < zoneArray.length(); i++) {
            zoneObject = zoneArray.getJSONObject(i);
            specialTopic = new SpecialTopic();
            specialTopic.setRecommendId(zoneObject.optInt("zoneId"));
            specialTopic.setSpecialTopicName(JSONObjectHelper.optString(zoneObject, "zoneName"));
            specialTopic.setSpecialTopicImage(JSONObjectHelper.optString(zoneObject, "zoneCover"));
            specialTopic.setCouponFlag(JSONObjectHelper.optString(zoneObject, "couponFlag"));
            specialTopic.setVipFlag(zoneObject.optInt("vipFlag"));
            specialTopicList.add(specialTopic);
        }
        return specialTopicList;
    }

    private void noZone() {
        mLlZhuanqu.setVisibility(View.GONE);
    }

    private void loadCourss(List<GsSearchAll.CourseBean> courseBeen) {
        // An empty course list goes to noCourse. Otherwise the first SIZE_ZONE_AND_COURSE beans
        // replace the previous courses before the adapter is told.
        if (courseBeen.isEmpty()) {
            noCourse();
            return;
        }
        mLlClass.setVisibility(View.GONE);
        mCourseList.clear();
        if (courseBeen.size() >= SIZE_ZONE_AND_COURSE) {
            for (int i = 0; i < SIZE_ZONE_AND_COURSE; i++)
                mCourseList.add(courseBeen.get(i));
        } else
            mCourseList.addAll(courseBeen);
        classAdapter.notifyDataSetChanged();
    }

    private void noCourse() {
        mLlClass.setVisibility(View.GONE);
    }

    private void loadBooks(String result, List<GsSearchAll.BookBeanX.ContentBean> books) {
        // Ends the loading state that started this request: page 1 comes from a submit, later
        // pages from load-more.
        if (currentPage == 1) {
            mRvBook.refreshComplete();
        } else {
            mRvBook.loadMoreComplete();
        }
        // castBook can itself call noBook when the content array is empty; that happens before the
        // empty branch below runs.
        List<StoreBook> storeBooks = castBook(result, books);
        // No new books. On page 1 the section is hidden; on a later page the earlier rows stay and
        // the list is marked as having no more pages.
        if (storeBooks.isEmpty()) {
            if (mbookList.isEmpty()) {
                mLlBook.setVisibility(View.GONE);
            } else {
                mRvBook.setNoMore(true);
                bookAdapter.notifyDataSetChanged();
            }
            return;
        }
        mNoRsltView.setVisibility(View.GONE);
        mLlBook.setVisibility(View.VISIBLE);
        // Same lock as onDownLoading and refreshBookState, which walk this list from download
        // callbacks.
        synchronized (mbookList) {
            mbookList.addAll(storeBooks);
        }
        // New rows take their download state from the local database before the adapter draws
        // them.
        refreshBookState();
        try {
            bookAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses books from the raw reply string ("book", then "content") with ARUtil.parseStoreBook,
     * one StoreBook per array entry in order.
     */
    private List<StoreBook> castBook(String result, List<GsSearchAll.BookBeanX.ContentBean> books) {
        List<StoreBook> bookList = new ArrayList<>();
        JSONObject json = null;
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject bookJson = json.optJSONObject("book");
        JSONArray bookArray = bookJson.optJSONArray("content");
        // An empty content array also goes to noBook, which either marks the end of paging or
        // shows the no-result view. The empty list returned then takes loadBooks through its own
        // empty branch.
        if (bookArray.length() == 0) {
            noBook(result);
        }
        for (int i = 0; i < bookArray.length(); i++) {
            bookList.add(ARUtil.getInstance().parseStoreBook(bookArray.optJSONObject(i)));
        }
        return bookList;
    }

    private void noBook(String result) {
        // When rows are already shown, an empty or missing book part means the end of paging, not
        // "no result".
        if (!mbookList.isEmpty()) {
            mRvBook.setNoMore(true);
            bookAdapter.notifyDataSetChanged();
            return;
        }
        mLlBook.setVisibility(View.GONE);
        // With no rows at all, the no-book view is shown with the feedback link, and zone
        // suggestions are taken from the same reply. The catch keeps a suggestion parse failure
        // from affecting the no-result view.
        showNoRsltView(R.string.no_book, true);
        //显示搜索推荐
        try {
            showSuggestView2(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSuggestView2(String result) throws Exception {
        mSuggestionAdapter.getSuggestionModules().addAll(getSuggestionList(new JSONObject(result)));
    }

    //获取搜索推荐
    private List<SearchSuggestionModule> getSuggestionList(JSONObject jObjSearchResult) throws Exception {
        // Reads "book", then "zones", from the reply. getInt and getString throw when a key is
        // missing, so one incomplete zone entry fails the whole call; noBook catches that and adds
        // no suggestions.
        List<SearchSuggestionModule> suggestionModulesList = new ArrayList<>();
        JSONObject book = jObjSearchResult.optJSONObject("book");
        JSONArray zones = book.optJSONArray("zones");

        for (int i = 0; i < zones.length(); i++) {
            SearchSuggestionModule module = new SearchSuggestionModule();
            module.setZoneId(zones.getJSONObject(i).getInt("zoneId"));
            module.setZoneName(zones.getJSONObject(i).getString("zoneName"));
            module.setZoneCover(zones.getJSONObject(i).getString("zoneCover"));
            module.setSort(zones.getJSONObject(i).getInt("sort"));
            suggestionModulesList.add(module);
        }
        return suggestionModulesList;
    }

    /**
     * 显示系统推荐词
     */
    private void showKeywordView() {
        // Keywords come from MainApplication. When none are cached, the block is hidden and a
        // fetch is started with this fragment as listener. With cached keywords the chips are
        // rebuilt from scratch on each call, so repeated calls do not stack duplicates.
        mRlrecommend.setVisibility(View.VISIBLE);
        ArrayList<String> oriList = ((MainApplication) getActivity().getApplication()).getKeywordList();
        if (null == oriList || 0 == oriList.size()) {
            mRlrecommend.setVisibility(View.GONE);
            ServerSearchManager.getInstance().getKeywords(this);
            if (!MethodUtil.getInstance().checkNetwork(getActivity())) {
                return;
            }
        } else {
            mRlrecommend.setVisibility(View.VISIBLE);
            mTvWrap.removeAllViews();
            for (int i = 0; i < oriList.size(); i++) {
                TextView tvView = new TextView(getActivity());
                tvView.setText(oriList.get(i));
                tvView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.login_register_13));
                tvView.setTextColor(getResources().getColor(R.color.primary));
                mTvWrap.addView(tvView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The clear button is handled here. The if chain below also sees iv_clear but matches no
        // branch, because iv_clear is excluded from the TextView case.
        switch (v.getId()) {
            case R.id.iv_clear:
                deleteHistory();
                break;
        }
        // Each More link hands off to another tab of the host activity. Here and in the chip
        // branch, getActivity() must be a BookSearchActivity or the cast throws.
        if (v.getId() == R.id.tvClassMore) {
            ((BookSearchActivity) getActivity()).switchTab(3);
        } else if (v.getId() == R.id.tvZhuangMore) {
            ((BookSearchActivity) getActivity()).switchTab(2);
        } else if (v.getId() == R.id.tvBookMore) {
            ((BookSearchActivity) getActivity()).switchTab(1);
        } else if (v instanceof TextView && v.getId() != R.id.iv_clear && v.getId() != R.id.btn_cancel
                && v.getId() != R.id.search_src_text && v.getId() != R.id.tv_category_search) {
            // Any other TextView, such as a history or recommended chip, counts as a
            // recommended-keyword click and becomes the search term; an empty text starts nothing.
            DataStatistics.getInstance(getActivity()).BookStore_Recommend_Click();
            String text = ((TextView) v).getText().toString();
            currentKeyWrods = text;
            // setQuery is called with submit false and the activity's onQueryTextSubmit is then
            // called directly, so the submit goes through the activity explicitly.
            if (!TextUtils.isEmpty(currentKeyWrods)) {
                // as onSearchLeadItemClick: no suggestion fetch for the text set here
                ((BookSearchActivity) getActivity()).isLoadSearchLead = false;
                ((BookSearchActivity) getActivity()).mSearchView.setQuery(text, false);
                ((BookSearchActivity) getActivity()).onQueryTextSubmit(text);

            }
        }
    }

    /**
     * Stores null as the history and redraws. showHistory reads null back and shows the
     * placeholder, and the next addKeyWordToList starts a new list.
     */
    private void deleteHistory() {
        ((MainApplication) getActivity().getApplication()).setHistoryByKey("all", null);
        showHistory();
    }

    /**
     * Works through runOnUiThread, so callers on any thread can use it while the activity exists.
     * With searchFlag true, the message also gets the clickable feedback link.
     */
    private void showNoRsltView(final int txtRes, final boolean searchFlag) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNoRsltView.setVisibility(View.VISIBLE);
                mTxtNoRslt.setText(txtRes);
                mTxtNoRslt.setVisibility(View.VISIBLE);
                if (searchFlag) {
                    mTxtNoRsltClick.setVisibility(View.GONE);
                    //隐藏搜索推荐
                    mSuggestionLayout.setVisibility(View.GONE);
                    //点击此处提交书籍信息
                    SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getText(R.string.no_result_in_suggestion));
                    // Clicking the link opens CollectBookDialog; the name and author it returns
                    // are sent by uploadBookInfo.
                    ClickableSpan clickSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            CollectBookDialog collectBookDialog = new CollectBookDialog(getActivity());
                            collectBookDialog.setListener(new CollectBookDialog.CollectBookCallback() {
                                @Override
                                public void collectResult(String bookName, String bookAuthor) {
                                    uploadBookInfo(bookName, bookAuthor);
                                }
                            });
                            collectBookDialog.show();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(getResources().getColor(R.color.blue));
                            ds.setUnderlineText(false);
                        }
                    };
                    // The link covers characters 10 to 13 of the no_result_in_suggestion text, so
                    // that string must be at least 14 characters long or setSpan throws.
                    builder.setSpan(clickSpan, 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTxtNoRsltClick.setText(builder);
                    mTxtNoRsltClick.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    mTxtNoRsltClick.setVisibility(View.GONE);
                    //隐藏搜索推荐
                    mSuggestionLayout.setVisibility(View.GONE);
                }
                mIvNoRstView.setBackgroundResource(R.drawable.no_book_icon);
            }
        });
    }

    /**
     * Posts a feedback record with user name, book name and author to URLS.SEARCH_FEEDBACK through
     * the shared Volley queue. The body is the JSON text passed through MxrRequest's
     * encryptionBody.
     */
    private void uploadBookInfo(final String bookName, final String bookAuthor) {
        final JSONObject jsonObject = new JSONObject();
        try {
            User user = MXRDBManager.getInstance(getActivity()).getUserIfExist();
            String userName = user == null ? null : user.getName();
            // With no stored user, userName is null and org.json's put removes the key, so the
            // body carries only the book fields.
            jsonObject.put("userName", userName);
            jsonObject.put("bookName", bookName);
            jsonObject.put("bookAuthor", bookAuthor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    ResponseHelper.getResponseHeader(response).getErrCode();
                }
                Toast.makeText(getActivity(), "提交成功，小梦姐姐收到啦", Toast.LENGTH_SHORT).show();

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };

        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.SEARCH_FEEDBACK, null,
                listener, errorListener) {

            @Override
            public byte[] getBody() {
                // Overriding getBody makes Volley send this encoded payload instead of the null
                // body given to the constructor.
                return encryptionBody(jsonObject.toString());
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Asks the user to update the app before a book that needs a newer version can be downloaded;
     * an empty url only closes the current dialog. cancelable(false) leaves the two buttons as the
     * only way to close it.
     */
    @Override
    public void showDownloadAppDialog(final String url, boolean isFromSetting) {
        dismissDialog();
        if (!TextUtils.isEmpty(url)) {
            mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(getActivity());
            // When opened from settings, the dialog has no body text, only the title and buttons.
            String download_app_content = isFromSetting ? "" : getResources().getString(R.string.download_app_content);
            ((MaterialDialog) mCurrentDialog).getBuilder().cancelable(false).title(getResources()
                    .getString(R.string.update_message)).titleGravity(GravityEnum.CENTER)
                    .content(download_app_content)
                    .positiveText(getResources().getString(R.string.update_now))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            Intent intent = new Intent(getActivity(),
                                    UpdateService.class);
                            intent.putExtra("url", url);
                            intent.putExtra("startActivity", 1);
                            getActivity().startService(intent);
                        }
                    })
                    .negativeText(getResources().getString(R.string.update_later))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public List<String> getBookGrade() {
        return mBookGrade;
    }

    @Override
    public void goBookDetailActivity(StoreBook book, int position) {
        // A null row is ignored; otherwise ARUtil opens the detail page with the row's list
        // position.
        if (book != null) {
            ARUtil.getInstance().goBookDetailActivity(getActivity(), book, position);
        }

    }

    /**
     * Keeps the latest UnlockBook referenced while unLockAndDownload runs; each press replaces it.
     */
    private UnlockBook mUnlockBook;

    /**
     * Download button of a book row. The row is remembered in mStoreBook for onDetailSuccess, and
     * an app that needs updating gets the update dialog first. For load states -1 and 4 the full
     * detail is fetched before unlocking; any other state unlocks and downloads the row as it
     * stands.
     */
    @Override
    public void downloadPress(final StoreBook storeBook) {
        mStoreBook = storeBook;
        if (storeBook.isAppNeedUpdate() && !TextUtils.isEmpty(storeBook.getAppDownloadPath())) {
            showDownloadAppDialog(storeBook.getAppDownloadPath(), false);
            return;
        }

        if (storeBook.getLoadState() != -1
                && storeBook.getLoadState() != 4) {
            mUnlockBook = new UnlockBook(getActivity(), storeBook);
            mUnlockBook.unLockAndDownload(3);
        } else {
            BookDetailUtils.getBookDetail(storeBook.getGUID(), this, false);
            DataStatistics.getInstance(getActivity()).Reading_page_pressDownload();
        }
    }

    /**
     * The runnable runs at once when called on the UI thread, and is posted otherwise. It closes a
     * showing dialog and then clears the reference whether or not one was showing.
     */
    public void dismissDialog() {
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
     * Continues downloadPress for states -1 and 4: the fetched Book is converted and unlocked.
     * State 4 of the pressed row is copied onto the converted book; other states come from the
     * conversion.
     */
    @Override
    public void onDetailSuccess(Book book) {
        if (book != null) {
            StoreBook storeBook = ConversionUtils.bookToStoreBook(book);
            if (mStoreBook != null && mStoreBook.getLoadState() == 4) {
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

    /**
     * Opens BooksActivity for the tapped zone after logging two statistics. A null image or
     * description is sent as a single space.
     */
    @Override
    public void onSpecialTopicItemClick(SpecialTopic specialTopic) {
        DataStatistics.getInstance(getActivity()).pressItemButton(specialTopic.getSpecialTopicName());
        String specialImage = specialTopic.getSpecialTopicImage();
        String specialDesc = specialTopic.getSpecialTopicDescription();
        Intent intent = new Intent(getActivity(), BooksActivity.class);

        int specialTopicId = specialTopic.getRecommendId();
        // The link statistic records the topic id, the logged-in user id and the current time
        // formatted by timestamp2Date.
        MXRDataCollect.getInstance().addStatisticsLink(specialTopicId, 4, 0, MXRDBManager.getInstance(
                getActivity()).getLoginUserID(), "", -1, com.syviria.collection.util.MethodUtil.getInstance().timestamp2Date
                (System.currentTimeMillis()));

        intent.putExtra("tagId", specialTopic.getRecommendId());
        intent.putExtra("tagName", specialTopic.getSpecialTopicName());
        intent.putExtra("special_icon", specialImage == null ? " " : specialImage);
        intent.putExtra("special_desc", specialDesc == null ? " " : specialDesc);
        intent.putExtra("laypertype", "one_layer");
        intent.putExtra("download_source_type", 6);
        startActivity(intent);
    }

    private StoreBook mStoreBook;
    private Dialog mCurrentDialog;

    /**
     * Empty messages are ignored. Otherwise the current dialog is closed and replaced by the one
     * MethodUtil.showToast returns.
     */
    public void showToastDialog(String msg, long delay) {
        if (TextUtils.isEmpty(msg))
            return;
        dismissDialog();
        mCurrentDialog = MethodUtil.getInstance().showToast(getActivity(), msg, delay);
    }

    @Override
    public void onUpdateQueueView() {
        // A queue change resyncs every row from the database, then queues a repaint on mHandler's
        // thread.
        refreshBookState();
        if (mHandler != null)
            mHandler.sendEmptyMessage(LOAD_BOOKDATA);
    }

    @Override
    public void onDownLoading(LoadInfor loadInfo) {
        if (mbookList == null)
            return;
        if (loadInfo != null) {
            // Progress is read from DownloadHelper's cache for this GUID and clamped to the book
            // size.
            long downloadCachedSize = DownloadHelper.getInstance().getCachedProgressData(loadInfo
                    .getBookGUID());
            if (downloadCachedSize > loadInfo.getBookSize()) {
                downloadCachedSize = loadInfo.getBookSize();
            }

            // Example: size 200 with 50 cached gives 25.0; 250 cached is clamped to 200 and gives
            // 100, which is capped to 99.9 below. A size of 0 gives 0 instead of Infinity or NaN.
            float currentPercent = loadInfo.getBookSize() == 0 ? 0 : downloadCachedSize * 100.0f / loadInfo.getBookSize();

            // A row still downloading stays below 100 here; 100 is set on success or taken from
            // the database state.
            if (currentPercent > 99.9f)
                currentPercent = 99.9f;
            // The first row with the matching GUID gets the percent and load state 2, and a
            // repaint is queued on mHandler. Later rows with the same GUID are left as they were.
            synchronized (mbookList) {
                for (StoreBook book : mbookList) {
                    if (book.getGUID().equals(loadInfo.getBookGUID())) {
                        book.setDownloadPercent(currentPercent);
                        book.setLoadState(2);
                        if (mHandler != null)
                            mHandler.sendEmptyMessage(LOAD_BOOKDATA);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDownloadSuccessful(LoadInfor loadInfo) {
        if (loadInfo != null) {
            if (mbookList == null)
                return;
            // The first matching row is marked finished with 100 and state 3; the repaint is then
            // posted to the UI thread.
            for (StoreBook book : mbookList) {
                if (book.getGUID().equals(loadInfo.getBookGUID())) {
                    book.setDownloadPercent(100);
                    book.setLoadState(3);
                    break;
                }
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bookAdapter != null) {
                        bookAdapter.notifyDataSetChanged();
                    }

                }
            });
        }
    }

    /**
     * Message code that makes mHandler repaint the book list.
     */
    private final int LOAD_BOOKDATA = 1;

    /**
     * Merges download state from the local database into the search rows by GUID, comparing every
     * database book with every row. A book needing an update sets -2; one at 100 percent or state
     * 3 sets 3 and 100; otherwise the percent is recomputed from the download cache and copied
     * along with the state.
     */
    private void refreshBookState() {
        if (mbookList == null || mbookList.size() == 0)
            return;
        // An empty row list or an empty database returns early and leaves the rows as parsed.
        List<Book> bookList = MXRDBManager.getInstance(getActivity()).getAllBooks();
        if (bookList == null || bookList.size() == 0)
            return;
        for (Book book : bookList) {
            if (book.isNeedUpdate()) {
                book.setLoadState(-2);
            }
            synchronized (mbookList) {
                for (StoreBook book2 : mbookList) {
                    if (book.getGUID().equals(book2.getGUID())) {
                        if (book.isNeedUpdate()) {
                            book2.setLoadState(-2);
                        } else {
                            if (book.getDownloadPercent() >= 100 || book.getLoadState() == 3) {
                                book2.setLoadState(3);
                                book2.setDownloadPercent(100);
                            } else {
                                // The row receives the percent resetDownloadPercent just
                                // recomputed, not the stored value.
                                resetDownloadPercent(book);
                                book2.setLoadState(book.getLoadState());
                                book2.setDownloadPercent(book.getDownloadPercent());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 非100%的百分比计算
     */
    private void resetDownloadPercent(Book book) {
        // Example: size 400 with 100 cached gives 25.0; 500 cached is clamped to 400 and gives
        // 100.0. A zero cache or zero size gives 0, and a stored percent of 100 or more is set to
        // exactly 100.
        if (book.getDownloadPercent() < 100) {
            long cachedSize = DownloadHelper.getInstance().getCachedProgressData(book.getGUID());
            if (cachedSize > book.getBookSize()) {
                cachedSize = book.getBookSize();
            }
            if (cachedSize == 0 || book.getBookSize() == 0) {
                book.setDownloadPercent(0);
            } else {
                book.setDownloadPercent(cachedSize * 100.0f / book.getBookSize());
            }
        } else {
            book.setDownloadPercent(100);
        }
    }


    /**
     * Loading state between submit and reply: the no-result view is reused with a loading icon and
     * text, and every section and the suggestion block are hidden.
     */
    private void searching() {
        mNoRsltView.setVisibility(View.VISIBLE);
        mLlClass.setVisibility(View.GONE);
        mLlBook.setVisibility(View.GONE);
        mLlZhuanqu.setVisibility(View.GONE);
        mSuggestionLayout.setVisibility(View.GONE);
        mTxtNoRsltClick.setVisibility(View.GONE);
        mIvNoRstView.setBackgroundResource(R.drawable.icon_search_special_loading);
        mTxtNoRslt.setText(getResources().getString(R.string.searching));

    }

    /**
     * Shows the combined no-data message only when books, courses and zones are all empty;
     * otherwise the view is left untouched.
     */
    private void searchNoData() {
        if (mCourseList.isEmpty() && specialTopicList.isEmpty() && mbookList.isEmpty()) {
            mNoRsltView.setVisibility(View.VISIBLE);
            mIvNoRstView.setBackgroundResource(R.drawable.no_book_icon);
            mTxtNoRslt.setText(getResources().getString(R.string.search_no_data_all));
        }
    }

    /**
     * Message code whose obj carries a book GUID; mHandler acts on it according to that book's
     * load state.
     */
    private final int HANDLER_LOOK_COLOR_EGG = 10;

    /**
     * Any touch that reaches the scroll view hides the keyboard; the scroll view still scrolls.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        ((BookSearchActivity) getActivity()).hideSoftKeyBoard();

        return false;
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that created the fragment; download callbacks use it to repaint the list there.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null)
                return;
            switch (msg.what) {
                case LOAD_BOOKDATA:
                    // An empty list is not repainted.
                    if (mbookList == null || mbookList.size() <= 0)
                        return;
                    bookAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_LOOK_COLOR_EGG:
                    // msg.obj is read as a GUID string and the book is looked up in the local
                    // database.
                    String mGuidECPuzzle = msg.obj.toString();
                    if (!TextUtils.isEmpty(mGuidECPuzzle)) {
                        Book book = MXRDBManager.getInstance(getActivity()).getBook(mGuidECPuzzle);
                        // States 0 and 1 call ctrlPauseOrWaitToDownload with false and show the
                        // downloading notice with delay 3000. State 2 only shows the notice, and
                        // state 3 opens the book. Other states do nothing.
                        switch (book.getLoadState()) {
                            case 0:
                            case 1:
                                MXRDownloadManager.getInstance(getActivity())
                                        .ctrlPauseOrWaitToDownload(mGuidECPuzzle, false);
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
            }
        }
    };
}
