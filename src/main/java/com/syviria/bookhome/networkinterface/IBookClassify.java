package com.syviria.bookhome.networkinterface;

import com.syviria.bookhome.networkinterface.response.ClassifyModel;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * The categories of the catalogue, each with its tags.
 */
public interface IBookClassify {

    @GET("/core/bookcity/classify")
    Observable<List<ClassifyModel>> response();
}
