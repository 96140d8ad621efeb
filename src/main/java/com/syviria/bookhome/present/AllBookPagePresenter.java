/*
 * Loads the data for one page template and pushes it into a BookCityPageAdapter. initInterface
 * starts independent requests for links, navigation, floors and banners. Each response refills one
 * of this presenter's lists, hands that same list to the adapter and refreshes it, so the
 * responses may arrive in any order. onInitData must run before initInterface, because the
 * callbacks, and the navigation reset for non-home templates, use the adapter field directly.
 */
package com.syviria.bookhome.present;

import android.content.Context;

import com.syviria.bookhome.itemview.adapter.BookCityPageAdapter;
import com.syviria.bookhome.networkinterface.IHomePageAllBookGet;
import com.syviria.bookhome.networkinterface.IHomePageBanner;
import com.syviria.bookhome.networkinterface.IHomeWordLinkList;
import com.syviria.bookhome.networkinterface.IHomepageNaviList;
import com.syviria.bookhome.networkinterface.response.HomeWordLinkModel;
import com.syviria.bookhome.networkinterface.response.HomepageFirstModel;
import com.syviria.bookhome.networkinterface.response.HomepageInfoModel;
import com.syviria.bookhome.networkinterface.response.HomepageNaviModel;
import com.syviria.bookhome.networkinterface.response.PageBannerModel;
import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.HttpHelper;
import com.syviria.network.RetrofitClient;
import com.syviria.network.RxSchedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AllBookPagePresenter extends BasePresenter {
    private BookCityPageAdapter adapter;

    /**
     * Each list is created once and refilled in place, and after the first response the adapter
     * holds these same instances.
     */
    private List<HomeWordLinkModel> linkList = new ArrayList<>();
    private List<PageBannerModel> bannerList = new ArrayList<>();
    private List<HomepageNaviModel> naviList = new ArrayList<>();
    private List<HomepageFirstModel> floorList = new ArrayList<>();

    public AllBookPagePresenter(Context context) {
        super(context);
    }

    /**
     * tempId 1 is treated as the home-page template: only it requests navigation, and it sets the
     * special name to null. With needNavi_link false, both the link and navigation requests are
     * skipped, and those lists stay as they are.
     */
    public void initInterface(int tempId, boolean needNavi_link) {

        if(needNavi_link) {
            //links list
            HttpHelper.createApi(IHomeWordLinkList.class)
                    .response()
                    .compose(RxSchedulers.ioMain())
                    .subscribe(new BaseObserver<List<HomeWordLinkModel>>(context) {
                        @Override
                        public void onNext(List<HomeWordLinkModel> linkModels) {
                            // An empty link response skips the refresh and keeps the links
                            // loaded before, as the adapter shares this list.
                            if (linkModels.size() > 0) {
                                linkList.clear();
                                linkList.addAll(linkModels);
                                adapter.setLinkList(linkList);
                                adapter.notifyDataSetChanged();
                            }
                        }

                        // Failures are swallowed here, so the adapter keeps whatever links it
                        // already had.
                        @Override
                        public void onError(Throwable e) {

                        }
                    });

            //navi list, only on the home page template
            if (tempId == 1) {
                RetrofitClient.get()
                        .create(IHomepageNaviList.class)
                        .response()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<List<HomepageNaviModel>>(context) {
                            @Override
                            public void onNext(List<HomepageNaviModel> items) {
                                // Clearing before adding replaces the old entries rather than
                                // appending to them.
                                naviList.clear();
                                naviList.addAll(items);

                                adapter.setNaviList(naviList);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
            } else {
                // Other templates clear navigation at once, so entries left from a home-page load
                // do not stay in the adapter.
                naviList.clear();
                adapter.setNaviList(naviList);
                adapter.notifyDataSetChanged();
            }
        }

        //templateInfo
        RetrofitClient.get()
                .create(IHomePageAllBookGet.class)
                .response(tempId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<HomepageInfoModel>(context) {
                    @Override
                    public void onNext(HomepageInfoModel infoModel) {
                        floorList.clear();
                        floorList.addAll(infoModel.getList());

                        // The adapter removes floors with no items from this list in place.
                        adapter.setFloorList(floorList);

                        // Only non-home templates pass their template name to the adapter for the
                        // link block; the home page sends null.
                        if (tempId != 1) {
                            adapter.setSpecialName(infoModel.getTemplateName());
                        } else {
                            adapter.setSpecialName(null);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // A failed floor request leaves the previously loaded floors on screen.
                    @Override
                    public void onError(Throwable e) {

                    }
                });

        //banner
        RetrofitClient.get()
                .create(IHomePageBanner.class)
                .response(tempId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<PageBannerModel>>(context) {
                    @Override
                    public void onNext(List<PageBannerModel> bannerModels) {
                        // Banners are requested for every template, including tempId 1.
                        bannerList.clear();
                        bannerList.addAll(bannerModels);

                        adapter.setBannerList(bannerList);

                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    public void onInitData(BookCityPageAdapter adapter) {
        // Stores the adapter that every later callback and the navigation reset write into.
        this.adapter = adapter;

        adapter.notifyDataSetChanged();
    }
}
