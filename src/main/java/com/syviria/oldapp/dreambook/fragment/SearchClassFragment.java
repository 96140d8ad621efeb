/*
 * Drives the course tab of the book search screen. It shows the saved course search history until
 * a query is submitted, then pages course results from SearchManager into an XRecyclerView.
 * onQueryTextSubmit resets paging, shows a searching placeholder, requests page 1 and records the
 * keyword; onLoadMore and onRefresh reuse the stored queryStr. Results return through
 * loadClassData, which converts each item to GsSearchAll.CourseBean and appends it to dataList,
 * the list the adapter displays. History is kept in MainApplication under the "course" key and
 * drawn as clickable TextViews whose clicks resubmit the word.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BookSearchActivity;
import com.syviria.oldapp.dreambook.adapter.SearchClassAdapter;
import com.syviria.oldapp.dreambook.manager.SearchManager;
import com.syviria.oldapp.dreambook.model.SpecialTopic;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.gson.GsSearchAll;
import com.syviria.oldapp.dreambook.model.gson.GsSearchClass;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.view.widget.WrapTextView;

import java.util.ArrayList;
import java.util.List;

public class SearchClassFragment extends Fragment implements BookSearchActivity.ISearchChanged, SearchManager.ILoadData, XRecyclerView.LoadingListener, View.OnClickListener {
    private View rlHistory;
    private View ivClear;
    private View view;
    private WrapTextView wtvHistory;
    private TextView tvNoHistory;
    private XRecyclerView mRvClass;
    private SearchClassAdapter searchAdapter;
    /**
     * One-based page number sent to searchAll; resetPage sets it back to 1.
     */
    private int currentPage = 1;
    /**
     * The adapter holds this same list, so it must be changed in place (clear/addAll) rather than
     * replaced.
     */
    private List<GsSearchAll.CourseBean> dataList = new ArrayList<>();
    /**
     * Last submitted query, reused by onRefresh and onLoadMore.
     */
    private String queryStr;
    /**
     * Local copy of the stored history, reloaded each time showHistory runs.
     */
    private ArrayList<String> mSearchHistoryList = new ArrayList<>();
    private LinearLayout searchingLayout;
    private ImageView ivSearching;
    private TextView tvSearching;
    private SearchManager searchManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_search_class, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because initData attaches the adapter to mRvClass.
        initView(view);
        initData();
    }

    @SuppressLint("NewApi")
    private void initView(View view) {
        tvNoHistory = view.findViewById(R.id.tvNoHistory);
        rlHistory = view.findViewById(R.id.rlHistory);
        wtvHistory = (WrapTextView) view.findViewById(R.id.wtvHistory);
        // History TextViews are added to this widget later, and their clicks arrive in this
        // fragment's onClick.
        wtvHistory.setOnItemClickListener(this);
        mRvClass = (XRecyclerView) view.findViewById(R.id.rvClass);
        // Pull-to-refresh is off, so only scrolling to the end triggers a new request, through
        // onLoadMore.
        mRvClass.setPullRefreshEnabled(false);
        mRvClass.setLoadingMoreProgressStyle(2);
        mRvClass.setLoadingListener(this);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRvClass.setLayoutManager(llm);
        ivClear = view.findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(this);
        searchingLayout = view.findViewById(R.id.no_rslt_view);
        ivSearching = (ImageView) view.findViewById(R.id.img_search_icon);
        tvSearching = (TextView) view.findViewById(R.id.txt_no_search_rslt);
    }

    private void initData() {
        searchManager = new SearchManager();
        searchAdapter = new SearchClassAdapter(getActivity(), dataList);
        mRvClass.setAdapter(searchAdapter);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        hideHistory();
        // Clearing dataList before the request keeps page-1 results from being appended after the
        // previous query's items.
        resetPage();
        searching();
        queryStr = query;
        searchManager.searchAll(currentPage, query, "course", this);
        addKeyWordToList(query);
        // Returning false leaves the search view's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Any edit hides the result placeholder and brings the history back if it was hidden.
        beforeQuery();
        return false;
    }

    @Override
    public boolean haveData() {
        return !dataList.isEmpty() ? true : false;
    }

    private void beforeQuery() {
        searchingLayout.setVisibility(View.GONE);
        if (rlHistory.getVisibility() == View.GONE) {
            showHistory();
        }
    }

    private void showHistory() {
        rlHistory.setVisibility(View.VISIBLE);
        ivClear.setVisibility(View.VISIBLE);
        searchingLayout.setVisibility(View.GONE);
        // Read from MainApplication on every call; the result may be null, which the check below
        // handles.
        mSearchHistoryList = (ArrayList<String>) ((MainApplication) getActivity().getApplication()).getHistoryByKey("course");
        wtvHistory.removeAllViews();
        // A null or empty history shows only the no-history text.
        if (mSearchHistoryList == null || mSearchHistoryList.size() == 0) {
            tvNoHistory.setVisibility(View.VISIBLE);
        } else {
            tvNoHistory.setVisibility(View.GONE);
            ivClear.setVisibility(View.VISIBLE);
            wtvHistory.setVisibility(View.VISIBLE);
            TextView tv;
            for (String str : mSearchHistoryList) {
                tv = new TextView(getActivity());
                tv.setText(str);
                // getDimension already returns pixels, so COMPLEX_UNIT_PX prevents the size from
                // being scaled a second time.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.login_register_13));
                tv.setTextColor(getResources().getColor(R.color.primary));
                wtvHistory.addView(tv);
            }

        }
    }

    private void hideHistory() {
        ivClear.setVisibility(View.GONE);
        rlHistory.setVisibility(View.GONE);
    }

    @Override
    public void loadZoneData(ArrayList<SpecialTopic> results) {
    }

    @Override
    public void loadClassData(GsSearchClass results, boolean more) {
        // A false more is taken to mean there are no further pages, so load-more is switched
        // off.
        if (!more) {
            mRvClass.setNoMore(true);
        }
        // Page 1 ends the refresh state and later pages end the load-more state, matching
        // whichever request produced this response.
        if (currentPage == 1) {
            mRvClass.refreshComplete();
        } else {
            mRvClass.loadMoreComplete();
        }
        searchingLayout.setVisibility(View.GONE);
        // A null result is shown as "no data" and leaves the list as it is.
        if (results == null) {
            noCourse();
            return;
        }
        // getCourse() is dereferenced without a null check.
        List<GsSearchClass.CourseBean.ListBean> list = results.getCourse().getList();
        if (list == null || list.isEmpty()) {
            noCourse();
        } else {
            loadCourss(list);
        }
    }

    @Override
    public void loadBookData(List<StoreBook> results) {
    }

    @Override
    public void loadALL(String courseId, GsSearchAll simpleResult) {
    }

    @Override
    public void loadFailue() {
    }

    private void loadCourss(List<GsSearchClass.CourseBean.ListBean> list) {
        searchingLayout.setVisibility(View.GONE);
        // New items are appended, so page 2 follows page 1; only resetPage empties the list.
        dataList.addAll(castCourse(list));
        try {
            searchAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each search item into the constructor's positional slots; course id, name, image URL
     * and unit count each fill two slots.
     */
    private List<? extends GsSearchAll.CourseBean> castCourse(List<GsSearchClass.CourseBean.ListBean> list) {
        List<GsSearchAll.CourseBean> beanList = new ArrayList<>();
        for (GsSearchClass.CourseBean.ListBean bean: list) {
            beanList.add(new GsSearchAll.CourseBean(bean.getCourseId(), bean.getCourseName(), bean.getCourseImageUrl(), bean.getCoinNum(), bean.getIsBuy(), bean.getBookNum(), bean.getGradeId(),
                    bean.getCourseId(), bean.getCourseImageUrl(), bean.getIsSubscribed(), bean.getCourseName(), bean.getPartNum(), bean.getPersonNum(), bean.getSubjectId(), bean.getUnitNum(),
                    bean.getUnitNum(), bean.getVersionId()));
        }
        return beanList;
    }

    private void noCourse() {
        // Any exception while showing the empty state is only logged.
        try {
            searchNoData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Restarts from page 1 with the last query.
        resetPage();
        searchManager.searchAll(currentPage, queryStr, "course", this);
    }

    private void resetPage() {
        currentPage = 1;
        dataList.clear();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, so after page 1 the next call asks for page 2.
        currentPage++;
        searchManager.searchAll(currentPage, queryStr, "course", this);
    }

    /**
     * Example: history [a, b] plus new key c gives [c, a, b]. The first pass of the outer loop
     * adds c, and later passes find c and add nothing. At ten entries the last one is removed
     * before insertion, so the size stays ten. A key already present leaves the order unchanged.
     */
    private void addKeyWordToList(String newKey) {
        // A null or empty history starts a new list holding only the key.
        if (mSearchHistoryList == null || mSearchHistoryList.size() == 0) {
            mSearchHistoryList = new ArrayList<>();
            mSearchHistoryList.add(0, newKey);
        } else {
            for (int i = 0; i < mSearchHistoryList.size(); i++) {
                boolean exist = false;
                for (String item : mSearchHistoryList) {
                    if (item.equals(newKey)) {
                        //已经存在该项
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    // keep at most ten entries, dropping the oldest
                    if (mSearchHistoryList.size() > 9) {
                        mSearchHistoryList.remove(mSearchHistoryList.size() - 1);
                        mSearchHistoryList.add(0, newKey);
                    } else {
                        mSearchHistoryList.add(0, newKey);
                    }
                }
            }
        }
        ((MainApplication) getActivity().getApplication()).setHistoryByKey("course", mSearchHistoryList);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_clear) {// 点击了清空历史记录
            deleteHistory();
        } else if (v instanceof TextView && (id != R.id.iv_clear)
                && (id != R.id.btn_cancel) && (R.id.search_src_text != id)
                && (R.id.tv_category_search != id)) {// 点击了历史项
            DataStatistics.getInstance(getActivity()).BookStore_Recommend_Click();
            String queryStr = ((TextView) v).getText().toString();
            if (!TextUtils.isEmpty(queryStr)) {
                ((BookSearchActivity) getActivity()).mSearchView.setQuery(queryStr, false);
                onQueryTextSubmit(queryStr);
            }
        }
    }

    private void deleteHistory() {
        ((MainApplication) getActivity().getApplication()).setHistoryByKey("course", null);
        showHistory();
    }

    private void searching() {
        // The searching state reuses the same layout as the no-result view, with a different icon
        // and text.
        searchingLayout.setVisibility(View.VISIBLE);
        ivSearching.setBackgroundResource(R.drawable.icon_search_special_loading);
        tvSearching.setText(getResources().getString(R.string.searching));
    }

    private void searchNoData(){
        // 无搜索结果界面显示
        if (dataList.isEmpty()) {
            searchingLayout.setVisibility(View.VISIBLE);
            ivSearching.setBackgroundResource(R.drawable.no_book_icon);
            tvSearching.setText(getResources().getString(R.string.search_no_data));
        }
    }
}
