/*
 * Declares one Retrofit GET, sending its int as the templateId query parameter and emitting the
 * banner list as one Observable.
 */
package com.syviria.bookhome.networkinterface;

import com.syviria.bookhome.networkinterface.response.PageBannerModel;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The banners of a template page.
 */
public interface IHomePageBanner {

    @GET("/core/bookcity/banner")
    Observable<List<PageBannerModel>> response(@Query("templateId") int tempId);
}
