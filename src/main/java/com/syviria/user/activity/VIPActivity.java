/*
 * Hosts the VIP page: a toolbar stretched under a translucent status bar, above one vertical list.
 * The list's adapter and the presenter's load calls share a single VipHomePage. initData wires the
 * views, hands the adapter to the presenter and asks for either recharge data or the home page,
 * depending on a launch extra. Load-more requests further zone pages. Results from the login and
 * recharge screens, and a payment event on the Otto bus, trigger refreshes. Each visit between
 * onResume and onStop is reported as one page event.
 */
package com.syviria.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.oldapp.dreambook.manager.MyOttoBus;
import com.syviria.oldapp.dreambook.model.VipPayCallbackEvent;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.syviria.user.R;
import com.syviria.user.adapter.VipAdapter;
import com.syviria.user.model.entity.VipHomePage;
import com.syviria.user.presenter.VipPresenter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

@Route(path = "/user_module/VIPActivity")
public class VIPActivity extends BaseActivity<VipPresenter> implements XRecyclerView.LoadingListener {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_vip)
    XRecyclerView rvVip;
    /**
     * One instance, shared by the adapter and the presenter's load calls; the adapter reads it on
     * every count and bind.
     */
    VipHomePage homePage = new VipHomePage();
    VipAdapter vipAdapter;
    /**
     * Zone page counter starting at 1; onLoadMore increments it before each request, so the first
     * load-more asks for page 2.
     */
    int pageNo = 1;
    /**
     * Set in onResume and reported with the page event in onStop.
     */
    private long startTime = 0;
    /**
     * Recreated empty on every onResume, so each reported page event carries only the clicks of
     * that visit.
     */
    private ArrayList<ClickEventModel> clickarray;
    private PageEventModel pageEventModel;

    @Override
    public int initView(Bundle bundle) {
        return R.layout.user_activity_vip;
    }

    @Override
    public void initData(@Nullable Bundle bundle) {
        // Registered here and unregistered in onDestroy, so refreshInfo receives payment events
        // for the whole life of the activity.
        MyOttoBus.getInstance().register(this);

        // With a translucent status bar the window content draws under it, so the toolbar is made
        // taller by the status bar height to keep its contents below it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height = toolbar.getLayoutParams().height + getStatusBarHeight();
        toolbar.setLayoutParams(layoutParams);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        title.setText(R.string.vip_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The title is shown in the custom title TextView instead of the action bar's own title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvVip.setLayoutManager(linearLayoutManager);
        rvVip.setLoadingMoreEnabled(true);
        // Only the load-more footer drives paging; pull refresh stays off.
        rvVip.setPullRefreshEnabled(false);
        rvVip.setLoadingListener(this);
        // The header's receive button calls back here, and the presenter handles the claim.
        vipAdapter = new VipAdapter(this, homePage, new VipAdapter.ClickListenerInterface() {
            @Override
            public void receviveVip() {
                mPresenter.getReveiveVip();
            }
        });
        rvVip.setAdapter(vipAdapter);
        mPresenter.setVipAdapter(vipAdapter);
        // When opened with formSign true, the page loads recharge data instead of the home page
        // and marks the list as having no more pages.
        if (Boolean.valueOf(getIntent().getBooleanExtra("formSign", false))) {
            mPresenter.getVipRechages(homePage);
            rvVip.setNoMore(true);
        } else {
            mPresenter.getVipHomepage(homePage);
        }
    }

    @Nullable
    @Override
    public VipPresenter obtainPresenter() {
        return new VipPresenter(this);
    }

    @Override
    public void onRefresh() {


    }

    @Override
    public void onLoadMore() {
        // Four rows means header, link and book rows plus at least one zone, because zones count
        // only when books exist. With fewer rows there is nothing to page, so the footer is closed
        // at once.
        if (vipAdapter.getItemCount() >= 4) {
            pageNo++;
            // The callback reports whether more pages remain; loadMoreComplete runs in both cases
            // to end the footer's loading state.
            mPresenter.getVipZones(pageNo, new VipPresenter.IView() {
                @Override
                public void onLoadMoreComplete(boolean hasMore) {
                    if (hasMore == false) {
                        rvVip.setNoMore(true);
                    }
                    rvVip.loadMoreComplete();
                }
            });
        } else {
            rvVip.setNoMore(true);
            rvVip.loadMoreComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the login screen opened from the header's dialog, and the list is rebound
        // so the header shows the new login state. Request 101 is the recharge screen, and -1 is
        // RESULT_OK, so user info is reloaded only after a completed recharge.
        if (requestCode == 100) {
            vipAdapter.notifyDataSetChanged();
        } else if (requestCode == 101 && resultCode == -1) {
            mPresenter.getUserInfo();
        }

    }

    /**
     * Reads the system status_bar_height dimension in pixels; returns 0 when the platform defines
     * none, which leaves the toolbar height unchanged.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a new visit with a fresh timestamp, page model and click list.
        initStartTimeData();
    }

    /**
     * Appends a named click with its formatted time to the current visit's list; the list exists
     * only once onResume has run.
     */
    private void saveClickEvent(String name) {
        ClickEventModel clickEventModel = new ClickEventModel();
        clickEventModel.setName(name);
        clickEventModel.setStartTime(OneMinuteBehaviorManager.timeFormat(System.currentTimeMillis()));
        clickarray.add(clickEventModel);
    }

    private void initStartTimeData() {
        //用户停留的时间
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray = new ArrayList<ClickEventModel>();
    }

    /**
     * Sends the visit's start time and clicks under the page name; because it runs in onStop, each
     * onResume/onStop pair yields one report.
     */
    private void saveOneMinuteUserData() {
        pageEventModel.setName("VIPActivity");
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime, pageEventModel, clickarray);
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveOneMinuteUserData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyOttoBus.getInstance().unregister(this);
    }

    @Subscribe
    public void refreshInfo(VipPayCallbackEvent vipPayCallbackEvent) {
        if (vipPayCallbackEvent.isPaySucceed()) {
            mPresenter.getUserInfo();
        }
    }
}
