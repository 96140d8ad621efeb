/*
 * Lets the user pick one coupon from a paged list loaded from the server and returns the choice to
 * the caller as activity result 1. initData reads the intent extras couponId, zoneId,
 * availableType and conditionNum once, and the last three are passed to every CouponManager
 * request. onResume, pull-to-refresh and the retry text reload from page 1, and load-more asks for
 * the next page. The shared couponList is cleared on page 1 and appended to otherwise. The
 * noSelect flag links the item tap handler to onBackPressed, which decides whether backing out
 * still reports a result.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.CouponSelectAdapter;
import com.syviria.oldapp.dreambook.manager.CouponManager;
import com.syviria.oldapp.dreambook.model.CouponModel;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.view.dialog.PurchaseLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectCouponActivity extends AppCompatActivity implements View.OnClickListener,
        XRecyclerView.LoadingListener {

    private Toolbar mToolbar;
    private XRecyclerView mRvCoupon;
    private Button mBtnNoCoupon;
    private CouponSelectAdapter couponAdapter;
    private FrameLayout mFlNoCoupon;
    /**
     * One-based page number sent with each request; reset to 1 before a full reload, raised by
     * load-more and lowered again if that page fails.
     */
    private int currentPageIndex = 1;
    //页面状态栏的高度
    private int mStatusBarHeight;
    private Button mBtnCellCenter;
    private PurchaseLoadingDialog mLoadingDialog;
    private LinearLayout netErrorLayout;
    private TextView tvRefresh;
    /**
     * The same list object is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<CouponModel> couponList;
    /**
     * Id of the coupon the caller already chose, or -1 when the intent has no couponId; used to
     * mark that coupon selected and to tell a re-tap of it from a new choice.
     */
    private int selectCouponId;
    private int zoneId, availableType, conditionNum;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_coupon);
        initView();
        initData();
    }

    private void initData() {
        // initView must have run first, since initToolbar and initRecyclerView use the views it
        // looks up.
        selectCouponId = getIntent().getIntExtra("couponId",-1);
        zoneId = getIntent().getIntExtra("zoneId", -1);
        availableType = getIntent().getIntExtra("availableType", 0);
        conditionNum = getIntent().getIntExtra("conditionNum", -1);
        initToolbar();
        initRecyclerView();
        couponList = new ArrayList<>();
        couponAdapter = new CouponSelectAdapter(this, couponList,
                new CouponSelectAdapter.IItemclick() {
                    @Override
                    public void itemClick(CouponModel coupon) {
                        // Tapping the coupon passed in as couponId returns through onBackPressed
                        // only when that item is not marked selected.
                        if (selectCouponId == coupon.getId()) {
                            noSelect=coupon.getSelected() != 1;
                            if (noSelect) {
                                onBackPressed();
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("coupon", coupon);
                            // A different coupon was tapped: it is added to the launching intent
                            // under "coupon" and returned with result code 1.
                            Intent intent = getIntent().putExtras(bundle);
                            setResult(1, intent);
                            finish();
                        }

                    }
                });
        mRvCoupon.setAdapter(couponAdapter);
        mRvCoupon.setLoadingListener(SelectCouponActivity.this);
        mRvCoupon.setLoadingMoreEnabled(true);
    }


    /**
     * Read by onBackPressed. The back press returns result 1 only while this is true.
     */
    boolean noSelect;

    private void requestData() {


        // The callbacks read currentPageIndex when they run, not when the request was made, so
        // they follow whatever page value is current at that moment.
        CouponManager.requestData(true, 0, 0, currentPageIndex,
                new CouponManager.ILoadData() {
                    @Override
                    public void loadData(List<CouponModel> list) {
                        stopLoadingDialog();
                        netErrorLayout.setVisibility(View.GONE);
                        // Page 1 replaces the list, later pages append to it.
                        if (1 == currentPageIndex) {
                            couponList.clear();
                        }
                        couponList.addAll(list);
                        // An empty result on page 1 shows the no-coupon layout and returns after
                        // loadMoreComplete and refreshComplete are called.
                        if (couponList.isEmpty()) {
                            showNoCouponLayout();
                            mRvCoupon.loadMoreComplete();
                            mRvCoupon.refreshComplete();
                            return;
                        }
                        dismissNoCouponLayout();
                        // The adapter is notified only when the list is idle or not in a layout
                        // pass; otherwise the new items are already in couponList but not redrawn
                        // until a later notification.
                        if ((mRvCoupon.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
                                || !mRvCoupon.isComputingLayout()) {
                            // Only the items of the page just loaded get their selected flag set.
                            if (-1!=selectCouponId) {
                                setSelectState(list, selectCouponId);
                            }
                            couponAdapter.notifyDataSetChanged();
                        }
                        mRvCoupon.loadMoreComplete();
                        mRvCoupon.refreshComplete();
                    }

                    @Override
                    public void netError() {
                        stopLoadingDialog();
                        netErrorLayout.setVisibility(View.VISIBLE);
                        // Steps back so the next load-more asks for the failed page again; the
                        // index is never lowered below 1.
                        if (currentPageIndex > 1) {
                            currentPageIndex--;
                        }
                        mRvCoupon.loadMoreComplete();
                        mRvCoupon.refreshComplete();
                    }
                }, zoneId, availableType, conditionNum);
    }


    /**
     * Sets 1 on the coupon whose id equals couponId and 0 on every other one; with couponId 7 and
     * ids 5, 7, 9 the flags become 0, 1, 0.
     */
    private void setSelectState(List<CouponModel> list, int couponId) {
        for (CouponModel couponModel : list) {
            if (couponId == couponModel.getId()) {
                couponModel.setSelected(1);
            } else {
                couponModel.setSelected(0);
            }
        }
    }


    private void dismissNoCouponLayout() {
        mFlNoCoupon.setVisibility(View.GONE);
    }

    private void showNoCouponLayout() {
        mFlNoCoupon.setVisibility(View.VISIBLE);
    }


    /**
     * 初始化recyclerview;
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);

        mRvCoupon.setLayoutManager(linearLayoutManager);
    }

    /**
     * 设置Toolbar;
     */
    private void initToolbar() {
        mToolbar.setTitle("");
        // Alpha 0 makes the toolbar background fully transparent.
        mToolbar.getBackground().setAlpha(0);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.back_arrow);
        //给左上角图标的左边加上一个返回的图标
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mStatusBarHeight = ARUtil.getInstance().getStatusBarHeight(this);

        // mStatusBarHeight must already be set here, because setToolbarLocation adds it to the
        // toolbar height.
        setToolbarLocation();
    }


    /**
     * 设置标题栏的高度，并根据状态栏高度设置间隙
     */
    private void setToolbarLocation() {
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) mToolbar.getLayoutParams();
        int toolbarHeight;
        // Before the first layout getHeight returns 0, so the R.dimen.login_register_56 resource
        // is used instead.
        if (mToolbar.getHeight() != 0) {
            toolbarHeight = mToolbar.getHeight();
        } else {
            toolbarHeight = (int) getResources().getDimension(R.dimen.login_register_56);
        }
        // From Lollipop on, the toolbar grows by the status bar height and is padded down by the
        // same amount: a 168 px toolbar under a 72 px status bar becomes 240 px with 72 px top
        // padding. Below Lollipop the height is left as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutParams.height = toolbarHeight + mStatusBarHeight;
            mToolbar.setPadding(0, mStatusBarHeight, 0, 0);
        } else {
            layoutParams.height = toolbarHeight;
        }
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mRvCoupon = (XRecyclerView) findViewById(R.id.rvCoupon);


        mBtnNoCoupon = (Button) findViewById(R.id.btnNoCoupon);
        mBtnNoCoupon.setOnClickListener(this);

        mBtnCellCenter=(Button) findViewById(R.id.btnCellCenter);
        mBtnCellCenter.setOnClickListener(this);

        mFlNoCoupon = (FrameLayout) findViewById(R.id.flNoCoupon);
        netErrorLayout = (LinearLayout) findViewById(R.id.load_failed);
        tvRefresh = (TextView) findViewById(R.id.tv_load_failed);
        tvRefresh.setOnClickListener(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        startLoadingDialog();
        // Each return to the screen, including from the coupon center, shows a loading dialog and
        // reloads from the first page.
        currentPageIndex = 1;
        requestData();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.btnNoCoupon) {

            // Reports result 1 with the launching intent; no "coupon" bundle is added here.
            setResult(1, getIntent());
            finish();
        } else if (id == R.id.btnCellCenter) {
            skipCouponCenter();
        } else if (id == R.id.tv_load_failed) {
            // Retry after a network error: shows the dialog and reloads page 1.
            startLoadingDialog();
            initPageIndex();
        }
    }


    private void skipCouponCenter() {
        startActivity(new Intent(this, X5WebCouponCenterActivity.class));
    }


    @Override
    public void onRefresh() {
        initPageIndex();
    }


    private void initPageIndex() {
        currentPageIndex = 1;
        requestData();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; netError undoes it if that page fails.
        currentPageIndex++;
        requestData();
    }




    private void startLoadingDialog() {
        // Each call creates a new dialog and overwrites the reference, so stopLoadingDialog
        // dismisses only the most recent one.
        mLoadingDialog = PurchaseLoadingDialog.newInstance();
        mLoadingDialog.show(getSupportFragmentManager(), "PurchaseLoadingDialog");
    }

    private void stopLoadingDialog() {
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
        }
    }




    @Override
    public void onBackPressed(){
        // noSelect becomes true only when the already chosen coupon is tapped while not marked
        // selected; otherwise back is handled normally and no result is set here.
        if (noSelect) {
            setResult(1, getIntent());
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
