/*
 * Fetches the category list once per initData call and hands it to the given ClassifyAdapter,
 * which replaces its rows.
 */
package com.syviria.bookhome.present;

import android.content.Context;

import com.syviria.bookhome.itemview.adapter.ClassifyAdapter;
import com.syviria.bookhome.networkinterface.IBookClassify;
import com.syviria.bookhome.networkinterface.response.ClassifyModel;
import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.HttpHelper;
import com.syviria.network.RxSchedulers;

import java.util.List;

/**
 * Loads the catalogue's categories into the classify page's adapter.
 */
public class BookClassifyPresenter extends BasePresenter {

    public BookClassifyPresenter(Context context) {
        super(context);
    }

    public void initData(final ClassifyAdapter adapter) {
        HttpHelper.createApi(IBookClassify.class)
                .response()
                .compose(RxSchedulers.<List<ClassifyModel>>ioMain())
                .subscribe(new BaseObserver<List<ClassifyModel>>(context) {
                    @Override
                    public void onNext(List<ClassifyModel> classifyModels) {
                        adapter.setData(classifyModels);
                    }
                });
    }
}
