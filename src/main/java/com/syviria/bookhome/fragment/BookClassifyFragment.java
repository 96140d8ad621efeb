/*
 * Category screen: sets the title bar to a fixed label with the left title hidden, then attaches a
 * ClassifyAdapter to a vertical list. The adapter is handed to the presenter's initData to fill.
 */
package com.syviria.bookhome.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.bookhome.R;
import com.syviria.bookhome.R2;
import com.syviria.bookhome.itemview.adapter.ClassifyAdapter;
import com.syviria.bookhome.present.BookClassifyPresenter;
import com.syviria.common.base.BaseFragment;

/**
 * 分类
 */
@Route(path = "/bookCity/BookClassifyFragment")
public class BookClassifyFragment extends BaseFragment<BookClassifyPresenter> {
    @BindView(R2.id.bigClassifyList)
    RecyclerView bigClassifyList;
    private ClassifyAdapter adapter;
    @BindView(R2.id.title_left)
    TextView titleLeft;
    @BindView(R2.id.title_text)
    TextView titleText;
    @BindView(R2.id.title_right)
    ImageButton titleRight;
    @BindView(R2.id.themeBanner)
    View themeBanner;

    private View mView;

    @Override
    public int initView() {
        return R.layout.fragment_book_classify;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // An SDK level above 19 shows the banner; 19 and below hide it.
        if(Build.VERSION.SDK_INT > 19){
            themeBanner.setVisibility(View.VISIBLE);
        }else{
            themeBanner.setVisibility(View.GONE);
        }
        // Whatever the branch above chose, the banner ends up hidden.
        themeBanner.setVisibility(View.GONE);
        titleText.setText("分类");
        titleLeft.setVisibility(View.GONE);
        adapter = new ClassifyAdapter(context);
        bigClassifyList.setLayoutManager(new LinearLayoutManager(context));
        bigClassifyList.setAdapter(adapter);
        // The presenter receives the adapter already attached to the list, so whatever it loads
        // into the adapter is shown.
        mPresenter.initData(adapter);
    }

    @Nullable
    @Override
    public BookClassifyPresenter obtainPresenter() {
        // The presenter gets only the context, with no view callback passed in.
        return new BookClassifyPresenter(context);
    }
}
