package com.syviria.bookhome.networkinterface;

import com.syviria.bookhome.networkinterface.response.HomeWordLinkModel;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * The word links of the book city's ticker.
 */
public interface IHomeWordLinkList {

    @GET("/core/bookcity/links")
    Observable<List<HomeWordLinkModel>> response();
}
