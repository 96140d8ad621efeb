/*
 * Hosts a two-page bookshelf inside MainManageActivity: a ViewPager of shelf fragments with custom
 * tabs, a top-right menu, an edit "finish" button and a dot that shows when books have updates.
 * onViewCreated builds the pages, adapter, tabs and listeners, then restores the page last shown
 * from SharedPreferences, and onPageSelected saves each new page so the next view creation returns
 * to it. Menu actions, touch events and the finish button are all forwarded to whichever
 * ShelfFragment is the current page. The update dot is driven both by ShelfBookStatusCheckHelper's
 * stored list and by callbacks from MXRBookUpdateManager, which are posted to the UI thread before
 * any view is touched.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.DIYBookActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.PurchaseHistoryActivity;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.model.BusShelfZoneChange;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.shelf.ShelfBookStatusCheckHelper;
import com.syviria.oldapp.dreambook.view.widget.ShelfMenu;
import com.syviria.oldapp.dreambook.view.widget.ShelfViewPager;

import java.util.ArrayList;
import java.util.List;

public class ShelfPageFragment extends Fragment implements View.OnClickListener, ShelfFragment.MenuCallback, MXRBookUpdateManager.IBookUpdateListener, ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {

    /**
     * Set in onAttach by casting the host, so attaching this fragment to any activity other than
     * MainManageActivity throws ClassCastException.
     */
    private MainManageActivity mContext;
    private Adapter mAdapter;

    private ViewGroup mMenuView;
    private LinearLayout mFinishView;
    private ImageView mPonitUpdate;//有书可更新时的提示点

    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ShelfViewPager mViewPager;

    private ShelfMenu mShelfMenu;

    private View mThemeBar;

    private final String SHELF_PREFERENCE_NAME = "share_pre_shelf";
    private final String SHELF_PREFERENCE_PAGE_NUM = "page_num";

    /**
     * Shows only while some book has a pending update; it is set visible on view creation if the
     * helper already holds checked books, and hidden again by resetUpdateState or an empty update
     * callback.
     */
    private final int BOOK_ORDER = 0;


    private final int HIGHLIGHT_FINISH = 0;
    private final int NORMAL_FINISH = 1;
    private final int HIGHLIGHT_TIME = 500;
    private long startTime = 0;//进入书架的时间,用毫秒记录

    /**
     * True from onViewCreated until onDestroyView, letting other code check whether this shelf's
     * views currently exist; being static, it is shared by every instance.
     */
    public static boolean sIsCreated = false;
    private int currentItemPositon;

    /**
     * Holds the page fragments in tab order; the adapter reads pages and count from it, so it must
     * be filled before the adapter is set.
     */
    private ArrayList<Fragment> mShelfFragments = new ArrayList<Fragment>();
    public static ShelfPageFragment newInstance() {
        ShelfPageFragment fragment = new ShelfPageFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (MainManageActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shelf_page, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sIsCreated = true;

        initShelfFragments();
        mShelfMenu = new ShelfMenu(getContext(), this);
        mPonitUpdate = (ImageView) view.findViewById(R.id.point_update);
        mMenuView = (ViewGroup) view.findViewById(R.id.shelf_menu);
        mFinishView = (LinearLayout) view.findViewById(R.id.tv_finish);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mTabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        mViewPager = (ShelfViewPager) view.findViewById(R.id.shelf_page);

        mAdapter = new Adapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);

        mViewPager.setShelfPageFragment(this);
        mViewPager.addOnPageChangeListener(this);
        // With only two pages, a limit of one keeps both pages alive whichever is shown, so
        // switching tabs does not recreate them.
        mViewPager.setOffscreenPageLimit(1);

        mToolbar.setBackgroundColor(getResources().getColor(R.color.color_title_blue));
        mToolbar.setTitle("");

        mThemeBar = view.findViewById(R.id.themeBar);
        // The theme bar is shown from API 21 up only, matching the status bar handling below that
        // is also limited to API 21+.
        if (Build.VERSION.SDK_INT >= 21) {
            mThemeBar.setVisibility(View.VISIBLE);
        } else {
            mThemeBar.setVisibility(View.GONE);
        }
        // setupWithViewPager creates one tab per adapter page, so the loop below can give each of
        // them a custom view; getTabAt may return null, hence the check.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(this);
        for (int i = 0; i < mShelfFragments.size(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(getTabView(i));
            }
        }
        ARUtil.getInstance().getHasShowGuideBuyHistory(mContext);

        mFinishView.setOnClickListener(this);
        mMenuView.setOnClickListener(this);
        MXRBookUpdateManager.getInstance().registerListener(this);
        if (!ShelfBookStatusCheckHelper.getInstance(getContext()).getCheckedStatusBooks().isEmpty()) {
            mPonitUpdate.setVisibility(View.VISIBLE);
        }
        if (mContext != null && Build.VERSION.SDK_INT >= 21) {
            mContext.showOrHideStatusBar(true);
        }

        // The toolbar's child positions are known only after layout, so tab alignment waits for
        // the first global layout pass.
        mToolbar.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        // Must come after the adapter is set, since readPageNum clamps against the adapter's
        // count.
        pageTo(readPageNum());

    }

    /**
     * commit writes synchronously, so the page is stored before this returns; called on every page
     * selection.
     */
    private void savePageNum(int pageNum) {
        SharedPreferences preferences = mContext.getSharedPreferences(SHELF_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SHELF_PREFERENCE_PAGE_NUM, pageNum);
        editor.commit();
    }

    /**
     * Clamps a stale index down to the last page: a saved 5 with two pages gives 1. Without a
     * stored value it returns 0, the first page.
     */
    private int readPageNum() {
        SharedPreferences preferences = mContext.getSharedPreferences(SHELF_PREFERENCE_NAME, Context.MODE_PRIVATE);
        int pageNum = preferences.getInt(SHELF_PREFERENCE_PAGE_NUM, 0);
        if (pageNum >= mViewPager.getAdapter().getCount()) {
            pageNum = mViewPager.getAdapter().getCount() - 1;
        }

        return pageNum;
    }

    /**
     * Out-of-range requests are ignored instead of passed on, and a call before the view exists is
     * a no-op.
     */
    public void pageTo(int pageNum) {
        if (mViewPager == null) {
            return;
        }

        if (pageNum >= mAdapter.getCount()) {
            return;
        }

        mViewPager.setCurrentItem(pageNum);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mContext!=null && Build.VERSION.SDK_INT >= 21) {
            mContext.showOrHideStatusBar(true);
        }
    }

    @Override
    public void onDestroyView() {
        sIsCreated = false;
        // Passes toString() rather than this; removal depends on how MXRBookUpdateManager matches
        // that key.
        MXRBookUpdateManager.getInstance().unregisterListener(toString());
        super.onDestroyView();
    }

    /**
     * On HIGHLIGHT_FINISH it drops any pending NORMAL_FINISH and queues a fresh one HIGHLIGHT_TIME
     * (500) ms later, so repeated highlights within that window leave just one pending message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HIGHLIGHT_FINISH) {
                mHandler.removeMessages(NORMAL_FINISH);
                mHandler.sendEmptyMessageDelayed(NORMAL_FINISH, HIGHLIGHT_TIME);
            }
        }
    };


    public void highLightFinish() {
        mHandler.sendEmptyMessage(HIGHLIGHT_FINISH);
    }


    /**
     * Both methods read mShelfFragments, so the pager's page order and count follow that list
     * exactly.
     */
    private class Adapter extends FragmentPagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            return mShelfFragments.get(position);
        }

        @Override
        public int getCount() {
            return mShelfFragments.size();
        }
    }

    /**
     * Returns early when the list is already filled, so the same fragment instances are reused
     * when the view is recreated instead of being added twice.
     */
    private void initShelfFragments() {
        if (!mShelfFragments.isEmpty()) {
            return;
        }
        // Page 0 is created with argument 2 and page 1 with argument 0; getTitle and the tab
        // styling use the same positions.
        mShelfFragments.add(ShelfFragment.newInstance(2));
        mShelfFragments.add(ShelfFragment.newInstance(0));
    }


    /**
     * Returns true, treating the event as consumed, when there is no current page or it is not a
     * ShelfFragment; otherwise the page's own result is returned.
     */
    public boolean onTouch(MotionEvent event) {
        Fragment fragment = getShelfFragment();
        if (fragment == null) {
            return true;
        }

        if (fragment instanceof ShelfFragment) {
            return ((ShelfFragment) fragment).onTouch(event);
        }

        return true;
    }

    /**
     * Maps the pager's current index straight into the fragment list; it is null only before the
     * view is created.
     */
    private Fragment getShelfFragment() {
        if (mViewPager == null) {
            return null;
        }

        int position = mViewPager.getCurrentItem();
        return mShelfFragments.get(position);
    }

    public boolean currentPageShow(int index) {
        return index == mViewPager.getCurrentItem();
    }

    /**
     * Besides locking pager swipes, disables clicks on each tab view so the page cannot be changed
     * from the tab bar either; the tabs' row is taken as the TabLayout's first child.
     */
    public void setViewPageScrollEnable(boolean enable) {
        mViewPager.setScrollEnable(enable);

        LinearLayout tabStrip = (LinearLayout) mTabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(enable);//enable为false时禁用tab点击
            }

        }
    }

    /**
     * showMenu and showFinish swap the same toolbar slot, so exactly one of the menu button and
     * the finish button is visible after either call.
     */
    public void showMenu() {
        mFinishView.setVisibility(View.GONE);
        mMenuView.setVisibility(View.VISIBLE);
    }

    public void showFinish() {
        mMenuView.setVisibility(View.GONE);
        mFinishView.setVisibility(View.VISIBLE);
    }

    @Override
    public void edit() {
        DataStatistics.getInstance(mContext).pressEditButton();
        Fragment fragment = getShelfFragment();
        if (fragment == null || !(fragment instanceof ShelfFragment)) {
            return;
        }

        ((ShelfFragment)fragment).editChange(true);
    }

    @Override
    public void updateBook() {
        DataStatistics.getInstance(mContext).pressRenewbooks();
        mContext.showUpdateAllBookDialog();
    }

    @Override
    public void purchasHistroy() {
        DataStatistics.getInstance(mContext).myBuyHistroy();
        Intent i = new Intent(mContext, PurchaseHistoryActivity.class);
        // Started from the activity with request code 1, so the result goes to MainManageActivity,
        // not to this fragment.
        mContext.startActivityForResult(i, 1);
    }

    @Override
    public void makeBook() {
        DataStatistics.getInstance(mContext).pressDIYbookButton();
        Intent intent = new Intent(getActivity(), DIYBookActivity.class);
        getActivity().startActivity(intent);
    }
    /**
     * 移除该书的更新状态,没有待更新的书时隐藏更新提示点
     */
    public void resetUpdateState(String id) {
        ShelfBookStatusCheckHelper.getInstance(mContext).removeBookFromCheckedStatusBooks(id);
        if (ShelfBookStatusCheckHelper.getInstance(getContext()).getCheckedStatusBooks().isEmpty()) {
            mPonitUpdate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Finishing leaves edit mode on the current page and clears its selected items in that
        // order.
        if (id == R.id.tv_finish) {
            Fragment fragment = getShelfFragment();
            if (fragment == null || !(fragment instanceof ShelfFragment)) {
                return;
            }

            ShelfFragment shelfFragment = (ShelfFragment) fragment;
            shelfFragment.editChange(false);
            shelfFragment.clearEditItems();
        } else if (id == R.id.shelf_menu) {
            DataStatistics.getInstance(mContext).Bookshelf_TopRightMenu_Click();
            if (!mShelfMenu.isShowing()) {
                // Screens taller than 2000 px get a vertical offset of the status bar height plus
                // twice the 25 dimension; others use the status bar height plus the 30 dimension,
                // placing the popup below the toolbar.
                if (getActivity().getWindowManager().getDefaultDisplay().getHeight() > 2000) {
                    mShelfMenu.showAtLocation(mMenuView, Gravity.TOP | Gravity.RIGHT, getResources().getDimensionPixelSize(R.dimen.login_register_10), ARUtil.getInstance().getStatusBarHeight(this.getContext()) + getResources().getDimensionPixelSize(R.dimen.login_register_25) * 2);
                } else {
                    mShelfMenu.showAtLocation(mMenuView, Gravity.TOP | Gravity.RIGHT, getResources().getDimensionPixelSize(R.dimen.login_register_10), ARUtil.getInstance().getStatusBarHeight(this.getContext()) + getResources().getDimensionPixelSize(R.dimen.login_register_30));
                }
                // Edit is offered only when the current page is a ShelfFragment that holds at
                // least one book.
                Fragment edit = getShelfFragment();
                if (edit != null && (edit instanceof ShelfFragment)) {
                    if (((ShelfFragment) edit).isEmpty()) {
                        mShelfMenu.setEditEnable(false);
                    } else {
                        mShelfMenu.setEditEnable(true);
                    }
                } else {
                    mShelfMenu.setEditEnable(false);
                }
            }
        }
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stores the selection for isEditSetTabLayout and persists it so the next onViewCreated
        // reopens this page.
        currentItemPositon = position;
        savePageNum(position);
        // Position 0 logs a statistics event and position 1 posts a zone-change event on the Otto
        // bus for subscribers; the case for 2 falls outside the adapter's current range of 0 and
        // 1.
        switch (position) {
            case 0:
                //最近阅读
                DataStatistics.getInstance(mContext).pressBookshelfLastestReadingButton();
                break;
            case 1:
                OttoBus.getInstance().post(new BusShelfZoneChange());
                break;
            case 2:
                //喜欢
                DataStatistics.getInstance(mContext).pressBookshelfLikeButton();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        changeTabStatus(tab, true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        changeTabStatus(tab, false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Selected tabs are bold, green and use the 28 size; unselected ones are plain, grey and use
     * the 23 size. Sizes are in raw pixels, so the dimension is not scaled a second time.
     */
    private void changeTabStatus(TabLayout.Tab tab, boolean isSelect) {
        TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tab_title);
        if (isSelect) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.login_register_28));
            tv.setTextColor(getResources().getColor(R.color.green_light));
        } else {
            tv.setTypeface(Typeface.DEFAULT);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.login_register_23));
            tv.setTextColor(getResources().getColor(R.color.gray_color_e5e5e5));
        }
    }

    /**
     * 第二个Tab上的新消息提示显隐控制
     */
    public void setTabNews(boolean isShow) {
        // Tab index 1 is the second page; its custom view must already be set, as done in
        // onViewCreated.
        TextView mTvTabNews = (TextView) mTabLayout.getTabAt(1).getCustomView().findViewById(R.id.tv_tab_news);
        if (isShow) {
            mTvTabNews.setVisibility(View.VISIBLE);
        } else {
            mTvTabNews.setVisibility(View.GONE);
        }
    }

    /**
     * Inflated with no parent because TabLayout adds it as the tab's custom view. Position 0
     * starts styled as selected, matching the pager's default first page before any selection
     * callback runs.
     */
    private View getTabView(int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.shelfpage_tab_item, null);
        TextView tv = (TextView) v.findViewById(R.id.tab_title);
        tv.setText(getTitle(position));
        if (position == 0) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setTextColor(getResources().getColor(R.color.green_light));
        } else {
            tv.setTypeface(Typeface.DEFAULT);
            tv.setTextColor(getResources().getColor(R.color.gray_color_e5e5e5));
        }
        return v;
    }

    public void isEditSetTabLayout(boolean isEdit) {
        TextView tv;
        int size = mTabLayout.getTabCount();
        for (int i = 0; i < size; i++) {
            tv = (TextView) mTabLayout.getTabAt(i).getCustomView().findViewById(R.id.tab_title);
        }
        if (currentItemPositon == 0) {

        } else {

        }
    }

    /**
     * Titles follow page order: index 0 is the shelf and index 1 is last read; any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    private String getTitle(int position) {
        String[] mTitle = new String[]{getResources().getString(R.string.shelf)
                , getResources().getString(R.string.shelf_last_read)
        };
        return mTitle[position];
    }

    @Override
    public void onResume() {
        startTime = System.currentTimeMillis();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void deleteBookByPosition(String id) {

    }

    public void notifyDataSetChanged() {

    }

    public void refreshDataAndView(boolean refresh) {

    }

    public void resetState() {

    }

    @Override
    public void onBookHasUpdate(List<String> updatedBookIds) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (updatedBookIds.isEmpty() || mPonitUpdate == null) {
                    mPonitUpdate.setVisibility(View.GONE);
                } else {
                    mPonitUpdate.setVisibility(View.VISIBLE);
                    Fragment fragment = getShelfFragment();
                    if (fragment == null || !(fragment instanceof ShelfFragment)) {
                        return;
                    }
                    ((ShelfFragment) fragment).loadBooks();
                }
            }
        });
    }

    /**
     * Finds the toolbar's child TextView whose text equals the toolbar title, then sets the
     * TabLayout's left margin to that view's x so the tabs line up with where the title sits. The
     * cast assumes the TabLayout's parent is a LinearLayout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            TextView titleTextView = null;
            int toolbarchildcount = mToolbar.getChildCount();
            for (int q = 0; q < toolbarchildcount; q++) {
                View view = mToolbar.getChildAt(q);
                if (view instanceof TextView) {
                    if (mToolbar.getTitle() != null) {
                        if (mToolbar.getTitle().equals(((TextView) view).getText().toString())) {
                            titleTextView = (TextView) view;
                            break;
                        }
                    }
                }
            }

            if (titleTextView != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLayout.getLayoutParams();
                lp.setMargins((int) titleTextView.getX(), 0, 0, 0);
                mTabLayout.setLayoutParams(lp);
                mTabLayout.invalidate();
            }
            // Removed after its first run so the margin is set once and later layouts do not keep
            // triggering it.
            mToolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    };

    /**
     * Selects the tab as well as the page so both the pager and the tab styling show the first
     * page.
     */
    public void showMain() {
        mViewPager.setCurrentItem(0);
        mTabLayout.getTabAt(0).select();
    }
}
