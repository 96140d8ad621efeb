package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.CouponSelectAdapter;
import com.syviria.oldapp.dreambook.manager.CouponManager;
import com.syviria.oldapp.dreambook.model.CouponModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's usable coupons, opened from the "my" page and the main screen's coupon tip: the
 * backend's coupon list in the checkout's coupon rows (CouponSelectAdapter), a page at a time.
 */
public class MyCouponActivity extends ToolbarActivity implements XRecyclerView.LoadingListener {

    private final List<CouponModel> mCoupons = new ArrayList<>();
    private XRecyclerView mRvCoupon;
    private CouponSelectAdapter mAdapter;
    private int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        setTitle(R.string.my_title_my_coupon);
        mRvCoupon = new XRecyclerView(this);
        mRvCoupon.setLayoutManager(new LinearLayoutManager(this));
        // nothing is chosen here: a tap only marks the row
        mAdapter = new CouponSelectAdapter(this, mCoupons, new CouponSelectAdapter.IItemclick() {
            @Override
            public void itemClick(CouponModel model) {
            }
        });
        mRvCoupon.setAdapter(mAdapter);
        mRvCoupon.setLoadingListener(this);
        ((ViewGroup) mToolbar.getParent()).addView(mRvCoupon,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        requestData();
    }

    /** asks for the page mPage of the usable coupons; page 1 replaces the list, later ones add to it */
    private void requestData() {
        CouponManager.requestData(false, 0, 0, mPage, new CouponManager.ILoadData() {
            @Override
            public void loadData(List<CouponModel> list) {
                if (mPage == 1) {
                    mCoupons.clear();
                }
                mCoupons.addAll(list);
                mAdapter.notifyDataSetChanged();
                mRvCoupon.refreshComplete();
                mRvCoupon.loadMoreComplete();
                mRvCoupon.setNoMore(list.isEmpty());
            }

            @Override
            public void netError() {
                if (mPage > 1) {
                    mPage--;
                }
                mRvCoupon.refreshComplete();
                mRvCoupon.loadMoreComplete();
            }
        }, 0, 0, -1);
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        requestData();
    }

    @Override
    public void onLoadMore() {
        mPage++;
        requestData();
    }
}
