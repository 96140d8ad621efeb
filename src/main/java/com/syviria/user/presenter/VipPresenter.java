/*
 * Loads the VIP screen's data through Retrofit and RxJava and feeds it into a VipAdapter. Requests
 * run on the io scheduler and deliver on the main thread through BaseObserver. The homepage call
 * zips recharge links, books and the first zone page into a VipHomePage supplied by the caller.
 * Later zone pages are appended through the adapter. User info results are written into
 * UserCacheManage, including the days left on the VIP term, before the adapter is rebound.
 * setVipAdapter must be called before results arrive, because every callback except the receive
 * flow dereferences the adapter; the receive flow instead shows a dialog whose confirm button
 * refreshes user info.
 */
package com.syviria.user.presenter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.syviria.common.base.BaseIView;
import com.syviria.common.base.BasePresenter;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.user.R;
import com.syviria.user.adapter.VipAdapter;
import com.syviria.user.api.UserApiService;
import com.syviria.user.dialog.VipReceiveOrRechargeDialog;
import com.syviria.user.model.entity.UserInfo;
import com.syviria.user.model.entity.VipBook;
import com.syviria.user.model.entity.VipHomePage;
import com.syviria.user.model.entity.VipLink;
import com.syviria.user.model.entity.VipZone;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VipPresenter extends BasePresenter {

    /**
     * Always the first page, used for the homepage book and zone requests; later zone pages come
     * through getVipZones(int, IView).
     */
    private final int pageNo = 1;
    /**
     * Page size sent with every book and zone request.
     */
    private final int pageSize = 10;

    /**
     * Must be set before any request result arrives.
     */
    private VipAdapter vipAdapter;


    public interface IView extends BaseIView {

        /**
         * hasMore is false when the page just loaded came back empty.
         */
        void onLoadMoreComplete(boolean hasMore);
    }

    public VipPresenter(Context context) {
        super(context);
    }

    /**
     * Refreshes only the recharge links, writing them into the given entity in place and then
     * redrawing the adapter.
     */
    public void getVipRechages(final VipHomePage vipHomePageEntity) {
        final Observable<List<VipLink>> vipRechage = getVipRechageList();
        vipRechage.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<VipLink>>(context) {
                    @Override
                    public void onNext(List<VipLink> linkList) {
                        vipHomePageEntity.setVipLinkList(linkList);
                        vipAdapter.notifyDataSetChanged();
                    }
                });
    }

    public void getUserInfo() {
        RetrofitClient.get().create(UserApiService.class).getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UserInfo>(context) {
                    @Override
                    public void onNext(UserInfo userInfo) {
                        // Dates and remaining days are cached only when vipFlag is 1; any other
                        // value leaves the previously cached dates untouched.
                        int vipFlag = userInfo.getVipFlag();
                        int hasPresent = userInfo.getHasPresent();
                        if (vipFlag == 1){
                            String vipStartDate = userInfo.getStartDate();
                            String vipEndDate = userInfo.getEndDate();
                            UserCacheManage.get().setVipStartDate(vipStartDate);
                            UserCacheManage.get().setVipEndDate(vipEndDate);
                            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date currentDate=new Date(System.currentTimeMillis());
                            Date endDate=null;
                            // A parse failure is only logged, so the cached remaining-days value
                            // keeps its earlier value while the flags below are still written.
                            try {
                                endDate = sdf.parse(vipEndDate);
                                int days = getTimeDistance(currentDate, endDate);
                                UserCacheManage.get().setVipOverDays(days);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        UserCacheManage.get().setVipFlag(vipFlag);
                        UserCacheManage.get().setHasPresent(hasPresent);
                        // Rebinding runs only after every cache write above in this callback.
                        vipAdapter.bindData();
                        vipAdapter.notifyDataSetChanged();
                    }
                });
    }

    public int getTimeDistance(Date beginDate, Date endDate) {
        Calendar beginCalendar = Calendar.getInstance();
        beginCalendar.setTime(beginDate);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endDate);
        long beginTime = beginCalendar.getTime().getTime();
        long endTime = endCalendar.getTime().getTime();
        // Counts whole 24-hour spans, truncated. For example, begin at 10:00 on day 1 and end at
        // 09:00 on day 4 is 71 hours, so diffDays is 2. Moving end back 2 days and then 1 more
        // gives 09:00 on day 1, which matches begin's day of month, so the result is 3. With end
        // at 11:00 on day 4, diffDays is 3, the shifted end lands on the day before begin, and the
        // result stays 3.
        int diffDays = (int) ((endTime - beginTime) / (1000 * 60 * 60 * 24));

        // 不足一天的剩余部分若跨过日界，则再计一天
        endCalendar.add(Calendar.DAY_OF_MONTH, -diffDays);
        endCalendar.add(Calendar.DAY_OF_MONTH, -1);

        int day = 0;
        if (beginCalendar.get(Calendar.DAY_OF_MONTH) == endCalendar.get(Calendar.DAY_OF_MONTH))
            day = day + 1;

        day = diffDays + day;

        return day;
    }

    private Observable<List<VipLink>> getVipRechageList() {
        return RetrofitClient.get().create(UserApiService.class).getVipRechageList()
                .subscribeOn(Schedulers.io());
    }

    private Observable<List<VipBook>> getVipBooks() {
        return RetrofitClient.get().create(UserApiService.class)
                .getVipBooks(pageNo, pageSize)
                .subscribeOn(Schedulers.io());
    }

    private Observable<List<VipZone>> getVipZones(int pageNo) {
        return RetrofitClient.get().create(UserApiService.class)
                .getVipZones(pageNo, pageSize)
                .subscribeOn(Schedulers.io());
    }

    public void getVipHomepage(final VipHomePage vipHomePageEntity) {
        // zip emits once all three requests have each emitted, and an error from any one of them
        // ends the whole stream; each request is subscribed on the io scheduler.
        Observable<VipHomePage> vipHomePage = Observable.zip(getVipRechageList(), getVipBooks(),
                getVipZones(pageNo), new Function3<List<VipLink>, List<VipBook>, List<VipZone>, VipHomePage>() {

                    @Override
                    public VipHomePage apply(List<VipLink> vipRechages, List<VipBook> vipBooks,
                                             List<VipZone> vipZones) throws Exception {
                        // The caller's entity is filled in place, so onNext below only needs to
                        // redraw.
                        vipHomePageEntity.setVipLinkList(vipRechages);
                        vipHomePageEntity.setVipBookList(vipBooks);
                        vipHomePageEntity.setVipZoneList(vipZones);
                        return vipHomePageEntity;
                    }
                });
        vipHomePage.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VipHomePage>(context) {
                    @Override
                    public void onNext(VipHomePage vipHome) {
                        vipAdapter.notifyDataSetChanged();
                    }
                });
    }

    public void setVipAdapter(VipAdapter vipAdapter){
        this.vipAdapter = vipAdapter;
    }

    /**
     * Loads a later zone page and appends it to the adapter rather than replacing the list.
     */
    public void getVipZones(int pageNo, final IView iView) {
        Observable<List<VipZone>> vipZones = getVipZones(pageNo);
        vipZones.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<VipZone>>(context) {

                    @Override
                    public void onNext(List<VipZone> vipZones) {
                        vipAdapter.addMore(vipZones);
                        iView.onLoadMoreComplete(!vipZones.isEmpty());
                    }
                });
    }

    public void getReveiveVip() {
        RetrofitClient.get().create(UserApiService.class).getReceiveVip()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onNext(String date) {
                        // Expects at least three hyphen-separated parts, which are joined as year,
                        // month and day with Chinese date characters.
                        String[] s = date.split("-");
                        if (s != null) {
                            String expiryDate = s[0] + "年" + s[1] + "月" + s[2] + "日";

                            String successTitle = context.getResources().getString(R.string.congratulation_receive_vip);
                            // Double quotes are stripped from the assembled text, so a value that
                            // came back wrapped in quotes is shown without them.
                            String successContent = context.getResources().getString(R.string.expiry_date_to) + expiryDate.replace("\"", "").trim();
                            showVipReceiveSuccessDialog(successTitle, successContent);
                        }
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete: ");
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The toast is shown before the base error handling runs.
                        Toast.makeText(context, R.string.get_mxb_fail, Toast.LENGTH_SHORT).show();
                        super.onError(e);
                    }
                });
    }

    public void showVipReceiveSuccessDialog(String title, String content) {
        VipReceiveOrRechargeDialog vipReceiveOrRechargeDialog = new VipReceiveOrRechargeDialog(context, title, content);
        vipReceiveOrRechargeDialog.show();
        // Confirm dismisses the dialog and reloads user info, which re-caches the VIP state and
        // rebinds the adapter.
        vipReceiveOrRechargeDialog.setClickListener(new VipReceiveOrRechargeDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                vipReceiveOrRechargeDialog.dismiss();
                getUserInfo();
            }
        });
    }
}
