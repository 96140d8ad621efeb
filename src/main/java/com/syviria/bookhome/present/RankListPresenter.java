/*
 * Fetches the hot ranking once per initData call and gives the list to the RankListAdapter, which
 * numbers the rows in the order received.
 */
package com.syviria.bookhome.present;

import android.content.Context;

import com.syviria.bookhome.itemview.adapter.RankListAdapter;
import com.syviria.bookhome.networkinterface.IRankList;
import com.syviria.bookhome.networkinterface.response.RankBookModel;
import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.HttpHelper;
import com.syviria.network.RxSchedulers;

import java.util.List;

/**
 * Loads the hot ranking into the ranking page's adapter.
 */
public class RankListPresenter extends BasePresenter {

    public RankListPresenter(Context context) {
        super(context);
    }

    public void initData(final RankListAdapter adapter) {
        HttpHelper.createApi(IRankList.class)
                .response()
                .compose(RxSchedulers.<List<RankBookModel>>ioMain())
                .subscribe(new BaseObserver<List<RankBookModel>>(context) {
                    // onNext is the one override, so an error leaves the adapter with its previous
                    // ranking.
                    @Override
                    public void onNext(List<RankBookModel> books) {
                        // setData copies the entries, so the adapter does not keep the list object
                        // of the response.
                        adapter.setData(books);
                    }
                });
    }
}
