/*
 * Runs a search screen with three parts: a SearchView in the toolbar, a ViewPager of result
 * fragments under a TabLayout, and a RecyclerView of keyword suggestions laid over them. Typed and
 * submitted text goes through ISearchChanged to the fragment of the selected page. Non-empty text
 * also goes to the suggestion endpoint, unless the zone or class page is current, and the
 * encrypted reply fills the list. Picking a suggestion hides the list and submits that word. The
 * isLoadSearchLead flag is shared by the query callbacks, page changes and the network reply, and
 * decides whether suggestions are fetched and shown. onCreate must run initView before initData,
 * because initData moves the pager that initView builds.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.SearchLeadAdapter;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.fragment.SearchAllFragment;
import com.syviria.oldapp.dreambook.fragment.SearchBookFragment;
import com.syviria.oldapp.dreambook.fragment.SearchClassFragment;
import com.syviria.oldapp.dreambook.fragment.SearchZhuanquFragment;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with ARouter under this path, so it can be opened by route string.
 */
@Route(path = "/oldApp/BookSearchActivity")
public class BookSearchActivity extends ToolbarActivity implements View.OnClickListener, SearchView.OnQueryTextListener, ViewPager.OnPageChangeListener, SearchLeadAdapter.onSearchLeadItemClickListener {

    private Toolbar mToolbar;
    /**
     * Page fragments in pager order. Each one must implement ISearchChanged, because
     * onPageSelected casts the entry at the selected index.
     */
    private List<Fragment> containerFragments;
    public SearchView mSearchView;//搜索框
    private TabLayout mTabLayout;
    private ViewPager mViewPage;
    private ImageView mImgBtnClose;

    /**
     * Taken from intent extras. mBookName holds a preset query that onWindowFocusChanged submits
     * once and then clears.
     */
    private String mPressID, mBookName;
    private String mSearchFromWhere;//看哪个跳转过来的
    private String mSearchTip;
    public static final boolean isNS = false;
    public static final String SEARCH_RANGE = "search_range";
    /**
     * Read from the SEARCH_ID extra, with -1 when the extra is absent.
     */
    private int mSearchID = 0;
    public static final String SEARCH_ID = "SEARCH_ID";

    private View mFlSearchHeader;
    private int skipFrom;
    private RecyclerView rvLead;

    public static final int CALLBACK_DATA = 5;
    public static final int BOOK_CATEGORY_CALLBACK_DATA = 6;
    private final int TYPE_DEFAULT = 0;//常态
    private final int TYPE_BOOK_CATEGORY = 1;

    private final int LOAD_BOOKDATA = 1;
    private final int HANDLER_LOOK_COLOR_EGG = 10;


    public static final String KEY_FROM = "from";
    /**
     * Page indices read from the KEY_FROM extra to choose the starting page.
     */
    public static final int FROM_ALL = 0;//全部
    public static final int FROM_BOOK = 1;//绘本
    public static final int FROM_ZHUANQU = 2;//专区
    public static final int FROM_CLASS = 3;//课堂


    /**
     * Gates suggestions: while this is false, typed text starts no request and any reply that
     * arrives is dropped.
     */
    public boolean isLoadSearchLead = true;
    private SearchView.SearchAutoComplete mSearchAutoComplete;
    /**
     * Set to 0 when no FROM_WHERE extra is given and to 1 otherwise.
     */
    private int mCurSearchType = 0;

    private InputMethodManager mImm;//搜索框输入管理器
    private LinearLayoutManager layoutManager;
    private SearchLeadAdapter mSearchLeadAdapter;
    /**
     * Trimmed keyword last typed or picked. It is what is sent to the suggestion service and the
     * key looked up in its reply.
     */
    private String mClickKeyWord;
    /**
     * Raw current query text. It is re-submitted to a fragment when its page is selected, and it
     * filters the suggestion terms.
     */
    private String currentQueryWords = "";

    public static final String FROM_WHERE = "FROM_WHERE";
    /**
     * Fragment of the selected page. It is null until onPageSelected first runs, and while null
     * the query callbacks only update local state.
     */
    ISearchChanged currentFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first, because initData moves the pager and calls onPageSelected,
        // which reads containerFragments and rvLead.
        setContentView(R.layout.activity_search_book);
        initView();
        initData();
    }

    private void initData() {
        if (getIntent() != null) {
            mPressID = getIntent().getStringExtra("pressID");
            mBookName = getIntent().getStringExtra("searchKey");
            mSearchFromWhere = getIntent().getStringExtra(FROM_WHERE);
            mSearchTip = getIntent().getStringExtra(SEARCH_RANGE);
            mSearchID = getIntent().getIntExtra(SEARCH_ID, -1);
            // A missing or empty FROM_WHERE extra gives type 0, and any other value gives 1.
            if (TextUtils.isEmpty(mSearchFromWhere)) {
                mCurSearchType = 0;
            } else {
                mCurSearchType = 1;
            }

            //根据来源定位viewpager
            int from = getIntent().getIntExtra(KEY_FROM, FROM_ALL);
            // ViewPager clamps an index past the end to the last page, so with the single page
            // built in initView any from value lands on page 0. onPageSelected is called directly
            // because setting the page already shown does not notify listeners, which would leave
            // currentFragment null.
            mViewPage.setCurrentItem(from);
            onPageSelected(mViewPage.getCurrentItem());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // A preset searchKey is submitted on the first focus gain only and then cleared.
        if (hasFocus && !TextUtils.isEmpty(mBookName)) {
            // Cleared so that the text change fired by setQuery starts no suggestion request. The
            // submit below then leaves the flag false again.
            isLoadSearchLead = false;

            mSearchView.setQuery(mBookName, false);
            onQueryTextSubmit(mBookName);
            mBookName = null;

            // Hides the keyboard after a 500 ms delay, run from a Timer task.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    hideSoftKeyBoard();
                }
            }, 500);
        }
    }

    private void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPage = (ViewPager) findViewById(R.id.viewPage);
        mImgBtnClose = (ImageView) findViewById(R.id.imgBtnClose);
        mImgBtnClose.setOnClickListener(this);
        mSearchView = (SearchView) findViewById(R.id.search_view);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        //加载fragment
        containerFragments = getContainerFragments();
        //提示 recyclerView
        rvLead = (RecyclerView) this.findViewById(R.id.lead_recyclerView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvLead.setLayoutManager(layoutManager);

        // getCount returns this array's length, so the pager shows one page (the first fragment)
        // and one tab, although three fragments are built.
        String[] tabTitle = new String[]{"全部"};
        mViewPage.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), containerFragments, tabTitle));
        mTabLayout.setupWithViewPager(mViewPage);
        mFlSearchHeader = findViewById(R.id.fl_search_header);
        mTabLayout.setOnClickListener(this);
        mViewPage.setOnClickListener(this);
        mViewPage.addOnPageChangeListener(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Binds the SearchView to this activity's searchable configuration through SearchManager.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        //搜索框内边距
        int width = getResources().getDimensionPixelSize(R.dimen.login_register_6);
        ImageView mSearchViewIconMag = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
        // The same params are reused for the close button, so both icons are vertically centred.
        LinearLayout.LayoutParams mSearchViewIconMagParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mSearchViewIconMagParams.gravity = Gravity.CENTER_VERTICAL;
        mSearchViewIconMag.setLayoutParams(mSearchViewIconMagParams);
        mSearchViewIconMag.setImageResource(R.drawable.search_icon_new);
        ImageView imageView = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
        imageView.setLayoutParams(mSearchViewIconMagParams);
        imageView.setImageResource(R.drawable.delete_pic);
        // Keeps the SearchView shown as an open text field instead of a collapsed icon.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.onActionViewExpanded();
        mSearchView.setOnQueryTextListener(this);

        //设置输入框样式和光标
        mSearchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        mSearchAutoComplete.setOnClickListener(this);
        mSearchAutoComplete.setPadding(width, 0, width, 0);
        // Swaps the cursor drawable by reflection through TextView's private mCursorDrawableRes
        // field. If the field is missing or inaccessible, the exception is ignored and the default
        // cursor remains.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(mSearchAutoComplete, R.drawable.color_cursor);
        } catch (Exception e) {

        }
        mSearchAutoComplete.setHintTextColor(getResources().getColor(R.color.gray_color_999999));

        mSearchAutoComplete.setTextColor(getResources().getColor(R.color.gray_color_333333));
        mSearchAutoComplete.setHint(getResources().getString(R.string.at_message));
        mSearchAutoComplete.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.login_register_14));

    }

    /**
     * 获取搜索展示的Fragment
     *
     * @return
     */
    private List<Fragment> getContainerFragments() {
        // This order fixes the page indices: 0 all, 1 picture book, 2 zone, matching FROM_ALL,
        // FROM_BOOK and FROM_ZHUANQU.
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        SearchAllFragment fragment = new SearchAllFragment();
        fragmentList.add(fragment);
        SearchBookFragment bookFragment = new SearchBookFragment();
        // Only the book fragment receives the launching intent's extras as arguments.
        bookFragment.setArguments(getIntent().getExtras());
        fragmentList.add(bookFragment);
        SearchZhuanquFragment zhuanquFragment = new SearchZhuanquFragment();
        fragmentList.add(zhuanquFragment);
        return fragmentList;
    }

    /**
     * 设置viewpager 适配器
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;
        private String[] titleList;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, String[] titleList) {
            super(fm);
            this.fragmentList = fragmentList;
            this.titleList = titleList;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragmentList.get(position);
        }


        @Override
        public int getCount() {
            return titleList.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList[position];
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button acts, by hiding the keyboard and finishing. Taps on the pager and
        // tabs fall through with no effect.
        switch (v.getId()) {
            case R.id.viewPage:
                break;
            case R.id.tabLayout:
                break;
            case R.id.imgBtnClose:
                hideSoftKeyBoard();
                finish();
                break;
        }
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting turns suggestions off and hides the list. With a current fragment, its result
        // is returned and the flag stays off until a later non-empty text change or page change.
        // Without a fragment, the flag comes back after 500 ms.
        isLoadSearchLead = false;
        currentQueryWords = query;
        rvLead.setVisibility(View.GONE);
        if (currentFragment != null) {
            return currentFragment.onQueryTextSubmit(query);
        } else {
            //0.5s 之后搜索提示生效
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    isLoadSearchLead = true;
                }
            };
            handler.postDelayed(runnable, 500);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        currentQueryWords = newText;
        // Clearing the text hides the suggestion list after 500 ms and disables suggestions.
        if (TextUtils.isEmpty(newText)) {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    rvLead.setVisibility(View.GONE);
                }
            };
            handler.postDelayed(runnable, 500);
            isLoadSearchLead = false;
        } else {
            mClickKeyWord = newText.trim();//保存热词查询条件
            // The flag is read before it is set to true, so the first change after it was cleared
            // fetches nothing. For example, after clearing the field, typing 'a' fetches nothing
            // and typing 'ab' fetches suggestions for 'ab'.
            if (!(currentFragment instanceof SearchZhuanquFragment) && !(currentFragment instanceof SearchClassFragment)) {
                if (isLoadSearchLead) {
                    getSearchLeadKeyWords();//获取搜索提示数据
                }
            }
            isLoadSearchLead = true;
        }
        if (currentFragment != null) {
            return currentFragment.onQueryTextChange(newText);
        }
        return false;
    }

    /**
     * Changes page from outside. onPageSelected is called directly for the same reason as in
     * initData.
     */
    public void switchTab(int tabIndex) {
        mViewPage.setCurrentItem(tabIndex);
        onPageSelected(mViewPage.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each page change re-enables suggestions, hides the list and hands the current query to
        // the new page's fragment, so it shows results for the same words.
        isLoadSearchLead = true;
        rvLead.setVisibility(View.GONE);
        currentFragment = (ISearchChanged) containerFragments.get(position);
        if (!TextUtils.isEmpty(currentQueryWords)) {
            currentFragment.onQueryTextSubmit(currentQueryWords);
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onSearchLeadItemClick(View view) {
        // The suggestion word is carried in the clicked view's tag. A null view or an empty tag is
        // ignored.
        if (view == null) return;
        Object object = view.getTag();
        String s = (String) object;
        if (TextUtils.isEmpty(s)) return;
        // Cleared first so that the text change from setQuery does not fetch suggestions for the
        // picked word.
        isLoadSearchLead = false;
        mClickKeyWord = s;//保存点击的热词查询条件
        rvLead.setVisibility(View.GONE);
        mSearchView.setQuery(s, false);
        mSearchView.setQuery(s, false);
        onQueryTextSubmit(s);
    }

    /**
     * 搜索提示
     */
    private void getSearchLeadKeyWords() {
        String openUrl = null;
        try {
            // The trimmed keyword is URL-encoded as UTF-8 into the q parameter. The reply goes to
            // response_queryLead or error_queryLead.
            openUrl = URLS.GET_SEARCH_LEAD + "?q=" + URLEncoder.encode(mClickKeyWord, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MxrRequest request = new MxrRequest(Request.Method.GET, openUrl, null, response_queryLead, error_queryLead);
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * After the shared error check, a reply that arrives while suggestions are off is dropped. The
     * Body field is decrypted and parsed as JSON, and a responseHeader status of 0 counts as
     * success.
     */
    private Response.Listener<JSONObject> response_queryLead = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject object) {
            if (ResponseHelper.isErrorResponse(object, BookSearchActivity.this)) {
                return;
            }
            if (!isLoadSearchLead) return;
            String body = object.optString("Body");
            String decrypt = Cryption.decryption(body);
            try {
                JSONObject json = new JSONObject(decrypt);
                JSONObject jsonObject = json.optJSONObject("responseHeader");
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    List<String> arrBooks = new ArrayList<String>();
                    JSONObject suggest = json.optJSONObject("suggest");
                    JSONObject bookNameSuggester = suggest.optJSONObject("bookNameSuggester");
                    // Only the key equal to the current keyword supplies suggestions, and any
                    // other key hides the list.
                    Iterator<String> iterator = bookNameSuggester.keys();
                    rvLead.setVisibility(View.VISIBLE);
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (mClickKeyWord.equals(key) && !TextUtils.isEmpty(mClickKeyWord)) {
                            JSONObject dataJson = bookNameSuggester.optJSONObject(key);
                            JSONArray array = dataJson.optJSONArray("suggestions");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object1 = array.optJSONObject(i);
                                    String term = object1.optString("term");
                                    // A term is kept only if it contains the raw query. For
                                    // example, query 'cat' keeps 'cat story' and drops 'dog'.
                                    if (term.contains(currentQueryWords)) {
                                        arrBooks.add(term);
                                    }
                                }
                                if (arrBooks.isEmpty()) {
                                    rvLead.setVisibility(View.GONE);
                                } else {
                                    rvLead.setVisibility(View.VISIBLE);
                                }
                            }
                            // The adapter is created on the first reply and refreshed through
                            // setList on later ones.
                            if (mSearchLeadAdapter == null) {
                                mSearchLeadAdapter = new SearchLeadAdapter(BookSearchActivity.this, arrBooks);
                                mSearchLeadAdapter.setOnSearchLeadItemClickListener(BookSearchActivity.this);
                                rvLead.setAdapter(mSearchLeadAdapter);
                            } else {
                                mSearchLeadAdapter.setList(arrBooks);
                                mSearchLeadAdapter.notifyDataSetChanged();
                            }
                        } else {
                            rvLead.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed reply is only logged, and the list keeps whatever visibility was
                // already set.
                e.printStackTrace();
            }
        }
    };

    private Response.ErrorListener error_queryLead = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            // Any network error hides the suggestion list.
            rvLead.setVisibility(View.GONE);
        }
    };

    /**
     * 隐藏键盘
     */
    public void hideSoftKeyBoard() {
        // The InputMethodManager is fetched on first use and cached.
        if (mImm == null) {
            mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        try {
            // When no view has focus, getCurrentFocus returns null. The resulting exception is
            // caught and logged, and the keyboard is left as it is.
            mImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        hideSoftKeyBoard();
        super.onDestroy();
    }

    /**
     * Contract the page fragments must implement, since onPageSelected casts them to it. Their
     * submit and change results are returned to the SearchView as this activity's listener
     * results.
     */
    public interface ISearchChanged {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);

        boolean haveData();
    }
}
