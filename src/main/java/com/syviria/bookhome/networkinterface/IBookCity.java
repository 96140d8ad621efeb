package com.syviria.bookhome.networkinterface;

import com.syviria.bookhome.networkinterface.response.SwingEggModel;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * The shake-egg activity of the book city: its state, icon and page.
 */
public interface IBookCity {

    @GET("/core/bookcity/egg")
    Observable<SwingEggModel> eggCheck();
}
