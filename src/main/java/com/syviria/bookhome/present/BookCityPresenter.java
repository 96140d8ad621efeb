/*
 * Sends one egg-check request for each checkShaking call and turns the reply into a show or
 * dismiss call on the view, which may be absent.
 */
package com.syviria.bookhome.present;

import android.content.Context;

import com.syviria.bookhome.activity.IActivity.IViewBookCity;
import com.syviria.bookhome.networkinterface.IBookCity;
import com.syviria.bookhome.networkinterface.response.SwingEggModel;
import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Checks the status from the egg-check endpoint: the view shows the egg while its activity runs
 * and dismisses it otherwise or on failure.
 */
public class BookCityPresenter extends BasePresenter {

    /**
     * The status value that means the egg should be shown; any other status dismisses it.
     */
    private int ACTIVITY_EGG_ING = 0;

    private IViewBookCity view;

    public BookCityPresenter(Context context, IViewBookCity iViewBookCity) {
        super(context);
        this.view = iViewBookCity;
    }

    /**
     * With no view, replies are still received but are delivered nowhere.
     */
    public BookCityPresenter(Context context) {
        this(context, null);
    }

    public void checkShaking() {
        RetrofitClient.get().create(IBookCity.class)
                .eggCheck()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SwingEggModel>(context) {
                    @Override
                    public void onNext(SwingEggModel model) {
                        if (ACTIVITY_EGG_ING == model.getStatus()) {
                            // The null check is repeated in each branch, so a presenter built
                            // without a view ignores the reply either way.
                            if (view == null) return;
                            view.swingEggShow(model);
                        } else {
                            if (view == null) return;
                            view.swingEggDismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base error handling runs first, and then the egg is hidden, so a
                        // failed check ends with a dismiss call.
                        super.onError(e);
                        if (view == null) return;
                        view.swingEggDismiss();
                    }
                });
    }

}
