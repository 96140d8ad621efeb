/*
 * Retrofit interface in which each method issues a GET to its path and returns an RxJava
 * Observable of the parsed response. The zone and book lists are paged through pageNo and pageSize
 * query parameters. The recharge list and the gift claim take no parameters, and the claim's body
 * comes back as a String.
 */
package com.syviria.user.api;

import com.syviria.user.model.entity.UserInfo;
import com.syviria.user.model.entity.VipBook;
import com.syviria.user.model.entity.VipLink;
import com.syviria.user.model.entity.VipZone;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UserApiService {

  /**
   * 获取我的信息
   */
  @GET("/user/info") Observable<UserInfo> getUserInfo();

  /**
   * 获取会员分区信息
   */
  @GET("/core/vip/zone/list")
  Observable<List<VipZone>> getVipZones(
    @Query("pageNo") int pageNo,
    @Query("pageSize") int pageSize
  );

  /**
   * 获取会员专栏书籍
   */
  @GET("/core/vip/book/list")
  Observable<List<VipBook>> getVipBooks(
    @Query("pageNo") int pageNo,
    @Query("pageSize") int pageSize
  );

  /**
   * 获取会员价格列表
   */
  @GET("/coin/vip/recharge/list")
  Observable<List<VipLink>> getVipRechageList();

  /**
   * 领取会员礼包
   */
  @GET("/coin/vip/present/get")
  Observable<String> getReceiveVip();

}
