package com.syviria.bookhome.networkinterface;

import com.syviria.bookhome.networkinterface.response.RankBookModel;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * The hot ranking: the most read books, first the most read.
 */
public interface IRankList {

    @GET("/core/bookcity/rank/hot")
    Observable<List<RankBookModel>> response();
}
