/*
 * Shows a ranked book list under a fixed title: a RankListAdapter on a vertical RecyclerView is
 * handed to the presenter to fill. The back button finishes the page through onBackPressed. Each
 * visible span is tracked: onResume resets the start time, page model and click list, and onStop
 * passes them to OneMinuteBehaviorManager under this page's name.
 */
package com.syviria.bookhome.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.bookhome.R;
import com.syviria.bookhome.R2;
import com.syviria.bookhome.itemview.adapter.RankListAdapter;
import com.syviria.bookhome.present.RankListPresenter;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;

import java.util.ArrayList;

/**
 * ARouter opens this page by the path; it reads no Intent extras.
 */
@Route(path = "/bookCity/RankListActivity")
public class RankListActivity extends BaseActivity<RankListPresenter> {


    @BindView(R2.id.title_left)
    TextView titleLeft;
    @BindView(R2.id.title_text)
    TextView titleText;
    @BindView(R2.id.title_right)
    ImageButton titleRight;
    @BindView(R2.id.rankList)
    RecyclerView rankList;
    /**
     * Bound from the layout; nothing in this class changes its visibility.
     */
    @BindView(R2.id.tvNoContent)
    TextView tvNoContent;
    @BindView(R2.id.themeBanner)
    View themeBanner;
    private RankListAdapter adapter;

    private long startTime = 0;

    private PageEventModel pageEventModel;
    /**
     * Clicks in the current visible span; replaced by an empty list on each onResume.
     */
    private ArrayList<ClickEventModel> clickarray;

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_rank_list;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {

        // API 20 and above shows the banner; API 19 or lower sets it GONE.
        if (Build.VERSION.SDK_INT > 19) {
            themeBanner.setVisibility(View.VISIBLE);
        } else {
            themeBanner.setVisibility(View.GONE);
        }


        titleText.setText("热门图书榜");

        rankList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RankListAdapter(context);
        rankList.setAdapter(adapter);

        // The adapter is already attached to rankList, so data the presenter puts into it shows up
        // directly.
        mPresenter.initData(adapter);

    }

    @Override
    public RankListPresenter obtainPresenter() {
        return new RankListPresenter(context);
    }

    @OnClick(R2.id.title_left)
    public void onViewClicked() {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a new span on every resume, so a page shown twice reports two separate spans.
        initStartTimeData();
    }

    /**
     * Stamps a click with the current formatted time; clickarray is null until onResume runs.
     */
    private void saveClickEvent(String str) {
        ClickEventModel clickEventModel = new ClickEventModel();
        clickEventModel.setName(str);
        clickEventModel.setStartTime(OneMinuteBehaviorManager.timeFormat(System.currentTimeMillis()));
        clickarray.add(clickEventModel);
    }


    /**
     * 获取统计信息setup data of the time
     */
    private void initStartTimeData() {
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray = new ArrayList<ClickEventModel>();
    }


    /**
     * 保存统计信息
     */
    private void saveOneMinuteUserData() {
        pageEventModel.setName("RankListActivity");


        // Sends the span that began at startTime with the clicks since the last resume; it relies
        // on onResume having created pageEventModel.
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime, pageEventModel, clickarray);
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveOneMinuteUserData();
    }


}
