package com.syviria.report.util.OneMinuteUtil;

import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.network.BaseObserver;
import com.syviria.network.HttpHelper;
import com.syviria.network.RxSchedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The behaviour report of one use of the app: the pages stayed on, with their taps, from the
 * start (setmStartTime) until saveAllDataAndUpload sends them to the backend.
 */
public class OneMinuteBehaviorManager {

    interface IBehaviorReport {
        @POST("/core/report/behavior")
        Observable<String> upload(@Body Report report);
    }

    static class Report {
        String startTime;
        String endTime;
        List<PageEventModel> pages;
    }

    private static OneMinuteBehaviorManager manager;

    private long mStartTime = System.currentTimeMillis();
    private final List<PageEventModel> pages = new ArrayList<>();

    public static synchronized OneMinuteBehaviorManager getInstance() {
        if (manager == null) {
            manager = new OneMinuteBehaviorManager();
        }
        return manager;
    }

    public static String timeFormat(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** the time this use of the app began */
    public void setmStartTime(long startTime) {
        mStartTime = startTime;
    }

    /** records a stay on a page that began at startTime and ends now, with its taps */
    public synchronized void addPageEventModel(long startTime, PageEventModel page, List<ClickEventModel> clicks) {
        page.setStartTime(timeFormat(startTime));
        page.setEndTime(timeFormat(System.currentTimeMillis()));
        page.setClicks(new ArrayList<>(clicks));
        pages.add(page);
    }

    /** sends the pages recorded so far; they are dropped once the backend has them */
    public synchronized void saveAllDataAndUpload() {
        if (pages.isEmpty()) {
            return;
        }
        final List<PageEventModel> sent = new ArrayList<>(pages);
        Report report = new Report();
        report.startTime = timeFormat(mStartTime);
        report.endTime = timeFormat(System.currentTimeMillis());
        report.pages = sent;
        HttpHelper.createApi(IBehaviorReport.class).upload(report)
                .compose(RxSchedulers.<String>ioMain())
                .subscribe(new BaseObserver<String>(null) {
                    @Override
                    public void onNext(String answer) {
                        synchronized (OneMinuteBehaviorManager.this) {
                            pages.removeAll(sent);
                        }
                    }
                });
    }
}
