/*
 * Shows the book city floor list in a RecyclerView and loads it through the presenter for a
 * template id read from ARUtil, where 0 is treated as 1. The id is re-read and the list reloaded
 * each time the fragment resumes or becomes visible again. While resumed, a handler fires every
 * five seconds and calls setTimeRefresh on the adapter; onPause cancels it. initData must run
 * before onResume and onPause, since it creates the adapter and handler they use.
 */
package com.syviria.bookhome.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.bookhome.R;
import com.syviria.bookhome.R2;
import com.syviria.bookhome.itemview.adapter.BookCityPageAdapter;
import com.syviria.bookhome.present.AllBookPagePresenter;
import com.syviria.common.base.BaseFragment;
import com.syviria.oldapp.dreambook.util.ARUtil;

import java.lang.ref.WeakReference;

@Route(path = "/bookCity/AllBookPageFragment")
public class AllBookPageFragment extends BaseFragment<AllBookPagePresenter> {
    @BindView(R2.id.floorList)
    RecyclerView floorList;

    private BookCityPageAdapter adapter;

    /**
     * Template id last used to load the list; starts at 1 and is never left at 0.
     */
    int tempId = 1;
    private TimeHandler timeHandler;
    /**
     * Message code for the repeating refresh; onPause and refreshTime remove pending messages by
     * this code.
     */
    private static final int REFRESH_TIME = 17;
    /**
     * Refresh period in milliseconds: 5 * 1000 = 5000.
     */
    private static final int DELAY_TIME = 5 * 1000;


    @Override
    public int initView() {
        return R.layout.fragment_all_book_page;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        floorList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BookCityPageAdapter(context, true);
        floorList.setAdapter(adapter);
        // The first load uses the default id 1; later template changes are picked up in onResume
        // and onHiddenChanged.
        mPresenter.initInterface(tempId, true);
        mPresenter.onInitData(adapter);
        timeHandler = new TimeHandler(this);

    }

    @Nullable
    @Override
    public AllBookPagePresenter obtainPresenter() {
        return new AllBookPagePresenter(context);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only on becoming visible: re-read the stored id, map 0 to 1, and reload.
        if (!hidden) {
            tempId = ARUtil.getInstance().getTempId(context);
            if (tempId == 0) {
                tempId = 1;
            }
            mPresenter.initInterface(tempId, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read only when the stored id differs; e.g. stored 0 against current 1 differs, the
        // re-read gives 0, which is mapped back to 1. The list is reloaded either way.
        if (tempId != ARUtil.getInstance().getTempId(context)) {
            tempId = ARUtil.getInstance().getTempId(context);
            if (tempId == 0) {
                tempId = 1;
            }
        }
        mPresenter.initInterface(tempId, true);

        // Starts the five-second cycle, which refreshTime keeps going until onPause removes the
        // pending message.
        timeHandler.sendEmptyMessageDelayed(REFRESH_TIME, DELAY_TIME);

    }

    @Override
    public void onPause() {
        super.onPause();
        timeHandler.removeMessages(REFRESH_TIME);
    }

    /**
     * Holds the fragment weakly and calls refreshTime for any message received while the fragment
     * is still reachable.
     */
    private class TimeHandler extends Handler {
        private WeakReference<AllBookPageFragment> weakReference;

        public TimeHandler(AllBookPageFragment fragment){
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(weakReference != null && weakReference.get() != null){
                weakReference.get().refreshTime();
            }

        }
    }
    public void refreshTime(){
        // Clearing pending messages first leaves exactly one refresh queued after this call, so
        // cycles started from several places do not pile up.
        timeHandler.removeMessages(REFRESH_TIME);
        adapter.setTimeRefresh();
        timeHandler.sendEmptyMessageDelayed(REFRESH_TIME, DELAY_TIME);
    }
}
