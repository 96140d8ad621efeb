package com.syviria.common.base;

import android.content.Context;

/**
 * A page's presenter: it holds the page's context for its requests and their answers.
 */
public class BasePresenter {

    protected final String TAG = getClass().getSimpleName();

    protected Context context;

    public BasePresenter(Context context) {
        this.context = context;
    }
}
