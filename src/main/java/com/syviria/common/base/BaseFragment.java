/*
 * Runs a fragment page's shared setup in Android's lifecycle order. The context is kept on attach,
 * and the layout from initView is inflated and bound in onCreateView. The presenter and initData
 * follow in onViewCreated, once the bound views exist. The binding is released in onDestroyView,
 * so a fragment whose view is rebuilt (for example on returning from the back stack) binds again
 * and gets a fresh presenter and another initData call.
 */
package com.syviria.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A tab or child page of the modules: its layout from initView, its views bound (ButterKnife),
 * its presenter from obtainPresenter, then initData once the view exists.
 */
public abstract class BaseFragment<P extends BasePresenter> extends Fragment {

    protected Context context;
    protected P mPresenter;
    private Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // false leaves attaching the view to container to the fragment manager.
        View view = inflater.inflate(initView(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter = obtainPresenter();
        initData(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /** @return the page's layout id */
    public abstract int initView();

    public abstract void initData(@Nullable Bundle savedInstanceState);

    @Nullable
    public abstract P obtainPresenter();
}
