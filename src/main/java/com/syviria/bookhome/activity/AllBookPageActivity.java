/*
 * Shows the book floors of one template chosen by the caller. The Intent supplies the title text
 * and a template id, and the presenter fills a BookCityPageAdapter on a vertical RecyclerView.
 * Page statistics are kept for each visible span: onResume records a start time and fresh models,
 * and onStop hands them to OneMinuteBehaviorManager. The left title button goes back, and the
 * right one opens a search screen through ARouter.
 */
package com.syviria.bookhome.activity;

import android.content.Intent;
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
import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.bookhome.R;
import com.syviria.bookhome.R2;
import com.syviria.bookhome.itemview.adapter.BookCityPageAdapter;
import com.syviria.bookhome.present.AllBookPagePresenter;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;

import java.util.ArrayList;

/**
 * Reached through ARouter by this path; callers pass the "tempName" and "tempId" extras read in
 * initData.
 */
@Route(path = "/bookCity/AllBookPageActivity")
public class AllBookPageActivity extends BaseActivity<AllBookPagePresenter> {


    @BindView(R2.id.title_left)
    TextView titleLeft;
    @BindView(R2.id.title_text)
    TextView titleText;
    @BindView(R2.id.title_right)
    ImageButton titleRight;
    @BindView(R2.id.bookFloorList)
    RecyclerView bookFloorList;
    @BindView(R2.id.themeBanner)
    View themeBanner;
    private BookCityPageAdapter adapter;

    /**
     * Wall-clock millis of the latest onResume; it stays 0 only until the first resume.
     */
    private long startTime = 0;

    private PageEventModel pageEventModel;
    /**
     * Clicks recorded in the current visible span; onResume replaces it with an empty list each
     * time.
     */
    private ArrayList<ClickEventModel> clickarray;

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_all_book_page;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // API level 20 and up shows the banner; API 19 or lower hides it with GONE, so it takes no
        // space.
        if (Build.VERSION.SDK_INT > 19) {
            themeBanner.setVisibility(View.VISIBLE);
        } else {
            themeBanner.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        // A missing "tempName" extra gives null, which TextView shows as an empty title.
        String title = intent.getStringExtra("tempName");
        titleText.setText(title);
        bookFloorList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BookCityPageAdapter(context, false);
        bookFloorList.setAdapter(adapter);
        /*此处读template_id*/
        mPresenter.initInterface(getIntent().getIntExtra("tempId", 1), false);
        // initInterface has already received the template id (1 when "tempId" is absent), so the
        // presenter loads that template's data into this adapter.
        mPresenter.onInitData(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground starts a new statistics span, dropping the clicks of the
        // previous one.
        initStartTimeData();
    }

    /**
     * Adds a click stamped with the current formatted time; clickarray exists only after onResume,
     * so this must not run before it.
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
        pageEventModel.setName("AllBookPageActivity");


        // Sends the span that began at startTime, with the clicks collected since the last
        // onResume; a page shown and hidden twice gives two reports.
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime, pageEventModel, clickarray);
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveOneMinuteUserData();
    }

    @Override
    @Nullable
    public AllBookPagePresenter obtainPresenter() {
        return new AllBookPagePresenter(context);
    }

    @OnClick({R2.id.title_left, R2.id.title_right})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.title_left) {
            onBackPressed();
        } else if (id == R.id.title_right) {
            // Routes to the search screen with pressID set to "-1" instead of returning here.
            ARouter.getInstance().build("/oldApp/BookSearchActivity").withString("pressID", "-1").navigation();
        }
    }
}
