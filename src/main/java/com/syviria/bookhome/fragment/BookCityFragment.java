/*
 * Book city screen: hosts the all-books page as a child fragment, shows a home button whenever the
 * stored template id is not 1, and opens search or the shake-egg page on click. The presenter
 * receives this fragment as its IViewBookCity view, through which swingEggShow and swingEggDismiss
 * show a rotating shake-egg icon or hide it. The icon's target URL is kept in the shared static
 * UrlConstant.EGG_URL. Each onResume starts a fresh analytics record (start time, page model,
 * click list) that onStop hands to OneMinuteBehaviorManager.
 */
package com.syviria.bookhome.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syviria.bookhome.R;
import com.syviria.bookhome.R2;
import com.syviria.bookhome.activity.IActivity.IViewBookCity;
import com.syviria.bookhome.networkinterface.response.SwingEggModel;
import com.syviria.bookhome.present.BookCityPresenter;
import com.syviria.common.base.BaseFragment;
import com.syviria.common.constant.UrlConstant;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;

import java.util.ArrayList;

/**
 * 书城
 */
@Route(path = "/bookCity/BookCityFragment")
public class BookCityFragment extends BaseFragment<BookCityPresenter> implements IViewBookCity {
    @BindView(R2.id.ibHome)
    ImageButton ibHome;
    @BindView(R2.id.tvSearch)
    TextView tvSearch;
    @BindView(R2.id.fragmentContent)
    FrameLayout fragmentContent;
    @BindView(R2.id.iv_shake_egg)
    ImageView ivShakeEgg;

    /**
     * Template id read from ARUtil on each resume; decides whether the home button shows.
     */
    int tempId = 1;

    /**
     * Kept so the home button can rerun the child's onResume after resetting the template.
     */
    private Fragment allBookPageFragment;

    private PageEventModel pageEventModel;//埋点页面总计
    private ArrayList<ClickEventModel> clickarray;//点击事件集合
    /**
     * Wall-clock milliseconds at the last resume; the start of the stay reported on stop.
     */
    private long startTime=0;

    @Override
    public int initView() {
        return R.layout.fragment_book_city;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // The route lookup returns the child fragment instance, cast to Fragment.
        allBookPageFragment = (Fragment) ARouter.getInstance().build("/bookCity/AllBookPageFragment").navigation(context);
        FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fragmentContent, allBookPageFragment);
        // commitNow attaches the child synchronously, so it is in place before checkShaking runs.
        beginTransaction.commitNow();
        mPresenter.checkShaking();
    }

    @Override
    public BookCityPresenter obtainPresenter() {
        return new BookCityPresenter(context, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        tempId = ARUtil.getInstance().getTempId(context);
        // Any id other than 1, including 0, shows the home button.
        if (tempId != 1) {
            ibHome.setVisibility(View.VISIBLE);
        } else {
            ibHome.setVisibility(View.GONE);
        }
        // Resets analytics for this visit; onStop reports it.
        initStartTimeData();
    }

    @OnClick({R2.id.ibHome, R2.id.tvSearch,R2.id.iv_shake_egg})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.ibHome) {
            // Resets the stored template to 1 and records the home click, with publish ID set to
            // "0".
            ARUtil.getInstance().setTempId(context, 1);
            ibHome.setVisibility(View.GONE);
            ARUtil.getInstance().setClickHomeBtn(context, true);
            ARUtil.getInstance().setPublishID(context, "0");
            // Calling the child's onResume directly makes it read the stored id again (e.g. 5
            // before, now 1), adopt 1 and reload the list.
            allBookPageFragment.onResume();
        } else if (view.getId() == R.id.tvSearch) {
            // Opens search with pressID "-1".
            ARouter.getInstance().build("/oldApp/BookSearchActivity").withString("pressID", "-1").navigation();
        }else if(R.id.iv_shake_egg == view.getId()){
                skipSwingEgg();
        }
    }

    /**
     * 跳转到摇一摇页面
     */
    private void skipSwingEgg(){
        // Nothing to open until swingEggShow has stored a non-empty URL; isEmpty also covers null.
        if(TextUtils.isEmpty(UrlConstant.EGG_URL)) return;
        ARouter.getInstance().build("/oldApp/SwingEggWebViewActivity")
                .withString("url", UrlConstant.EGG_URL).navigation();
    }


    @Override
    public void swingEggShow(SwingEggModel swingEggModel) {
        // Returns when the views are no longer bound.
        if (ivShakeEgg == null) return;
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.shape_bg);
        // Shows the shape_bg placeholder while the icon loads.
        Glide.with(ivShakeEgg)
                .load(swingEggModel.getIcon())
                .apply(requestOptions)
                .into(ivShakeEgg);
        ivShakeEgg.startAnimation(getShackingAnimation());
        // Stored in a static read by skipSwingEgg; a null or empty URL makes a click on the icon
        // do nothing.
        UrlConstant.EGG_URL = swingEggModel.getSwingEggUrl();
        if(TextUtils.isEmpty(UrlConstant.EGG_URL)) return;
    }

    @Override
    public void swingEggDismiss() {
        if(ivShakeEgg != null){
            ivShakeEgg.setVisibility(View.GONE);
        }

    }

    /**
     * Rotates between -5.625 and 5.625 degrees (11.25 degrees in all) at constant speed: 300 ms
     * one way, then reversed, so one back-and-forth takes 600 ms and repeats without end.
     */
    private Animation getShackingAnimation(){
        RotateAnimation rotate = new RotateAnimation(-5.625f, 5.625f,
                Animation.RESTART, 0.5f,
                Animation.RESTART, 0.5f
        );
        rotate.setDuration(300);
         /*
         * 设置该动画的重复次数为无限
         */
        rotate.setRepeatCount(Animation.INFINITE);
        /*
         *  设置REVERSE，每次旋转完以后都倒转回来，方便下次的逆向旋转。
         */
        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }
    /**
     * 保存点击事件
     */
    private void saveClickEvent(String name){
        ClickEventModel clickEventModel = new ClickEventModel();
        clickEventModel.setName(name);
        clickEventModel.setStartTime(OneMinuteBehaviorManager.timeFormat(System.currentTimeMillis()));
        clickarray.add(clickEventModel);

    }
    /**
     * 初始化埋点的数据Model
     */
    private void initStartTimeData(){
        //获取本页开始时间，用于统计改页面停留时间
        startTime=System.currentTimeMillis();
        // New objects per visit, so clicks from an earlier visit are not reported again.
        pageEventModel=new PageEventModel();
        clickarray=new ArrayList<>();
    }
    /**
     * 保存页面和点击事件数据
     */
    private void saveOneMinuteUserData(){
        pageEventModel.setName("BookCityFragment");
        // The report spans startTime up to this call, with the clicks collected since the last
        // resume.
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime,pageEventModel,clickarray);
    }
    @Override
    public void onStop() {
        super.onStop();
        // Pairs with initStartTimeData in onResume: one report per resume and stop.
        saveOneMinuteUserData();
    }

}
