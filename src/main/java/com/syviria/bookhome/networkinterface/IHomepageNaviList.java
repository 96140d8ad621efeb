package com.syviria.bookhome.networkinterface;

import com.syviria.bookhome.networkinterface.response.HomepageNaviModel;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * The shortcut icons of the home template.
 */
public interface IHomepageNaviList {

    @GET("/core/bookcity/navi")
    Observable<List<HomepageNaviModel>> response();
}
