/*
 * Declares one Retrofit GET whose int argument is sent as the templateId query parameter, yielding
 * the page as an Observable.
 */
package com.syviria.bookhome.networkinterface;

import com.syviria.bookhome.networkinterface.response.HomepageInfoModel;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * A template page: its name and floors.
 */
public interface IHomePageAllBookGet {

    @GET("/core/bookcity/template")
    Observable<HomepageInfoModel> response(@Query("templateId") int tempId);
}
