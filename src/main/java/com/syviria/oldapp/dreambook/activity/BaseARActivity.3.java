package com.syviria.oldapp.dreambook.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import com.syviria.collection.MXRDataCollect;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.NormalBookOffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.IntegerPair;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.oldapp.dreambook.model.ReadThroughAudio;
import com.syviria.oldapp.dreambook.service.DataCollectionService;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.dialog.OperaTextPopupWindow;
import com.syviria.oldapp.dreambook.view.widget.GoldShowView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class BaseARActivity extends AppCompatActivity implements OperaPopupWindow.OnItemOnClickListener,
        View.OnClickListener, ARInterface {

    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;// 当前阅读模式
    protected OnLineReadFragment mOnLineReadFragment = null;
    protected OffLineReadFragment mOffLineReadFragment = null;
    private ArrayList<String> mCurrentEventIDs = null;
    private ArrayList<Integer> mPageIndexs = null;
    protected ArrayList<Marker> mMarkers = null; // 绘本的所有marker
    protected Book mBook = null;
    protected HashMap<String, BaseEvent> mEvents = null;
    private HashMap<String, String> mResources = null;
    protected int mCurrentMarkerIndex = 0; // 当前扫描的marker的索引
    private boolean mIsPlayingAudio = false;
    private long mClickTime; // 用来判断点击之间的时间
    private int mShowUgcHelp;
    // 绘本类型
    protected MXRConstant.BOOK_TYPE mBookType;
    private OperaTextPopupWindow mSharePopup; // 分享功能的PopupWindow
    private GoldShowView mGoldShowView; // 获得金币显示控件
    protected int mLockedPageIndex; //被锁住的页索引
    protected long mStartReadingTime; //开始阅读的时间
    private List<PageMarker> mPageMarkers; // 触发物
    public int mCustomBookScanList;
    private Handler mHandler;
    private boolean hasClickHot;
    /**
     * 取出当前事件中除已跟踪事件和指定事件以外的事件ID。
     *
     * @param event_id 事件ID
     * @return 事件ID列表；参数为空或没有当前事件时返回null。
     */
    public ArrayList<String> popEvents(String event_id) {
        if (TextUtils.isEmpty(event_id) || mCurrentEventIDs == null) {
            return null;
        }

        ArrayList<String> resultEventIDs = new ArrayList<String>();
        for (String eventID : mCurrentEventIDs) {
            // Tracked events are keyed as "DE_EVENT_TRACKED+" plus a marker ID (see
            // responseTrackedEventByIndex), so any of them is dropped here along with event_id
            // itself. If every current ID is filtered out, the result is an empty list, not null.
            if (!eventID.contains("DE_EVENT_TRACKED") && !event_id.equals(eventID)) {
                resultEventIDs.add(eventID);
            }
        }

        return resultEventIDs;
    }

    /**
     * 响应指定索引marker的跟踪事件
     */
    public int responseTrackedEventByIndex(int markerIndex) {
        Marker marker = getMarkerByIndex(markerIndex);

        // For a NormalBookOffLineReadFragment whose showSuperAccountDelete() is false, no tracked
        // event fires and 0 is returned. Other offline fragment types go on to the marker check.
        if ((mOffLineReadFragment != null)
                && mOffLineReadFragment instanceof NormalBookOffLineReadFragment
                && !((NormalBookOffLineReadFragment) mOffLineReadFragment)
                .showSuperAccountDelete()) {
            return 0;
        }

        if (marker != null) {
            return ARUtil
                    .getInstance()
                    .responseEvent(this,
                            "DE_EVENT_TRACKED+" + marker.getMarkerID(), mEvents);
        }
        return 0;
    }

    /**
     * 通过当前Marker在 队列中的索引 index 获取 当前的Marker
     *
     * @param index Marker在队列中的索引
     * @return 返回Marker对象
     */
    public Marker getMarkerByIndex(int index) {
        // For DIY books a new Marker is built from mPageMarkers on each call, so edits to the
        // returned object are not kept, and mPageMarkers must be non-null in this mode. Other book
        // types return the shared element of mMarkers.
        if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
            Marker marker = new Marker();
            if (index >= mPageMarkers.size() || index < 0) {
                return null;
            } else {
                marker.setPath(mPageMarkers.get(index).getURL(getGUID()));
                marker.setMarkerId(String.valueOf(mPageMarkers.get(index).getNum()));
                return marker;
            }

        } else {
            if (mMarkers == null || index < 0 || index >= mMarkers.size()) {
                return null;
            }
            return mMarkers.get(index);
        }
    }

    public boolean isContainPressID(String bookID, String pressID) {
        if (TextUtils.isEmpty(bookID)) {
            return false;
        }

        // bookID is a comma-separated list matched entry by entry, so "12,34" contains "34" but
        // not "3". pressID must be non-null whenever bookID is non-empty, since equals is called
        // on it.
        String[] transformBookIDs = bookID.split(",");

        for (String transformBookID : transformBookIDs) {
            if (pressID.equals(transformBookID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获得最小和最大的索引值
     */
    public IntegerPair getMinMaxValue() {
        IntegerPair pair = null;
        if (mMarkers != null && mMarkers.size() > 0) {
            pair = new IntegerPair();
            // The min and max are taken from the first and last markers, so they are right only
            // while mMarkers is sorted by page index. The result is null when there are no
            // markers.
            pair.setMinValue(mMarkers.get(0).getPageIndex());
            pair.setMaxValue(mMarkers.get(mMarkers.size() - 1).getPageIndex());
        }
        return pair;
    }

    /**
     * 用当前的 mLockedPageIndex 来获取对应 mMarkers的索引值
     */
    public int getMarkerIndexByLockPageIndex() {
        // -1 means no page is locked and is passed straight through. It is also returned when no
        // marker has the locked page.
        if (mLockedPageIndex == -1) {
            return mLockedPageIndex;
        }
        if (mMarkers != null && mMarkers.size() >= 0) {
            int index = 0;
            for (Marker marker : mMarkers) {
                if (marker != null) {
                    if (marker.getPageIndex() == mLockedPageIndex) {
                        return index;
                    }
                }
                // The index also advances past null entries, so it stays aligned with positions in
                // mMarkers.
                index++;
            }
        }
        return -1;
    }

    /**
     * 响应探索按钮点击
     */
    public void responseExploreClick() {

        boolean isSmoothSet = PreferenceKit.getBoolean(this, "is_smooth_mode_set", false);  // 用户是否设置过网络环境
        boolean isSmooth = getSharedPreferences("ecnu",
                MODE_MULTI_PROCESS).getBoolean("is_smooth_mode", false);

        boolean isFirst = getSharedPreferences("ecnu", MODE_MULTI_PROCESS)
                .getBoolean("first_smooth_mode_dialog", false);

        // The smooth-mode dialog appears only if the user never set the mode, smooth mode is on,
        // and the first-dialog flag is still false. In every other case the online view opens
        // directly.
        if (!isSmoothSet && isSmooth && !isFirst) {
            showSmoothDialog();
        } else {
            // 启动ONLINE活动界面
            goOnlineFragment();
        }
    }

    public void goOnlineFragment() {
        dismissCurrentDialog();

        mReadType = MXRConstant.READ_TYPE.ONLINE;
        // UGCs from the offline view are saved before the tab switches away from it.
        if (mOffLineReadFragment != null) {
            mOffLineReadFragment.saveUgcs();
        }
        setTabSelection();
    }

    /**
     * 点击离线阅读按钮
     */
    public void responseOfflineClick() {
        // 启动OFFLINE活动界面
        MsgDestroy4DModel();
        // The 4D model is destroyed for every book, but the shake state is reset only for normal
        // books.
        if (isNormalBook()) {
            MsgResetYaoyiyao();
        }
        mReadType = MXRConstant.READ_TYPE.OFFLINE;
        setTabSelection();
    }

    public void responseReadThroughClick() {
        DataStatistics.getInstance(this).pressReadThrough();
        Marker marker = getMarkerByIndex(mCurrentMarkerIndex);
        // Nothing happens when there is no marker or page at the current index.
        if (marker == null || marker.getPage() == null) {
            return;
        }
        resetState();

        Intent intent = new Intent();
        intent.setClass(this, ReadThroughActivity.class);
        String courseID = marker.getPage().getCourseID();
        // The activity starts only when a course, its audio and an audio ID are all present.
        // Otherwise it silently does nothing, even though resetState() has already run.
        if (!TextUtils.isEmpty(courseID)) {
            ReadThroughAudio audio = (ReadThroughAudio) XMLParse.getInstance().getCourses().get(courseID);
            if (audio != null) {
                String audioID = audio.getAudioID();
                if (!TextUtils.isEmpty(audioID)) {
                    intent.putExtra("audioPath", (String) XMLParse.getInstance().getResources().get(audioID));
                    intent.putExtra("play_begin", audio.getStartTime());
                    intent.putExtra("play_end", audio.getEndTime());
                    intent.putExtra("read_name", courseID);

                    if (!TextUtils.isEmpty(mBook.getCoverImagePath())) {
                        intent.putExtra("path", mBook.getCoverImagePath());
                    } else {
                        intent.putExtra("path", mBook.getCoverImagePath());
                    }
                    intent.putExtra("createDate", mBook.getCreateDate());
                    intent.putExtra("bookName", mBook.getBookName());
                    intent.putExtra("bookID", mBook.getGUID());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 根据marker，解析同读数据，判断此页是否有同读功能
     */
    public boolean canCallReadThrough(Marker marker) {

        // True only when the audio resource for this page's course exists as a file.
        if (marker == null || marker.getPage() == null) {
            return false;
        }
        String courseID = marker.getPage().getCourseID();
        if (!TextUtils.isEmpty(courseID)) {
            ReadThroughAudio audio = (ReadThroughAudio) XMLParse.getInstance().getCourses().get(courseID);
            if (audio != null) {
                String audioID = audio.getAudioID();
                if (!TextUtils.isEmpty(audioID)) {
                    String resourcePath = (String) XMLParse.getInstance().getResources().get(audioID);
                    return FileOperator.isFileExist(resourcePath);
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {

        if (view == null) {
            return;
        }

        // Clicks closer than 800 ms to the last accepted click are dropped for every button,
        // because mClickTime is shared and only updated when a click gets through. For example,
        // clicks at 1000 ms and 1850 ms are handled, but one at 1500 ms is ignored.
        if (System.currentTimeMillis() - mClickTime < 800) {
            return;
        }
        mClickTime = System.currentTimeMillis();

        int resId = view.getId();
        if (resId == R.id.btn_video_local) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                // Request code 0 marks a picked video and 1 marks a picked image. With no picker
                // installed, the exception is logged and the add panel is still hidden.
                startActivityForResult(intent, 0);

            } catch (ActivityNotFoundException e) {
                Log.e("DreamBook", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
            }
            hideAddVideoAnim();

        } else if (resId == R.id.btn_video_actual) {
            goTakeVedio(false, "");

        } else if (resId == R.id.btn_video_cancel) {
            hideAddVideoAnim();

        } else if (resId == R.id.btn_image_local) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 1);

            } catch (ActivityNotFoundException e) {
                Log.e("DreamBook", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
            }
            hideAddImageAnim();

        } else if (resId == R.id.btn_image_actual) {
            goTakePicture(false, "");

        } else if (resId == R.id.btn_image_cancel) {
            hideAddImageAnim();

        } else if (resId == R.id.iv_screen_bg) {
            hideAddVideoAnim();
            hideAddImageAnim();

        } else if (resId == R.id.ugc_help_snap_sao) {
            dismissCurrentDialog();

        } else if (resId == R.id.fl_ugc_help1) {
            // UGC功能帮助信息第1个对话框
            dismissCurrentDialog();
            if (mOffLineReadFragment != null) {
                mOffLineReadFragment.showHelpDialog(this);
            }

        } else if (resId == R.id.fl_ugc_help2) {
            // UGC功能帮助信息第2个对话框
            dismissCurrentDialog();
            // The HELP_07 dialog is shown and recorded as seen unless mShowUgcHelp is 4.
            if (mShowUgcHelp != 4) {
                showHelpDialog(MXRConstant.HELP_TYPE.HELP_07);
                ARUtil.getInstance().saveSharedPreferences(this,
                        MXRConstant.HELP_TYPE.HELP_07);
            }

        } else if (resId == R.id.fl_ugc_help3) {
            // UGC功能帮助信息第3个对话框
            dismissCurrentDialog();

        } else if (resId == R.id.fl_ugc_help5) {
            // UGC功能帮助信息第5个对话框
            if (mOnLineReadFragment != null) {
                // The fifth help dialog closes only on the normal-book online fragment.
                if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                    dismissCurrentDialog();
                }
            }

        } else if (resId == R.id.fl_ugc_help7) {
            // UGC功能帮助信息第7个对话框
            dismissCurrentDialog();

        } else if (resId == R.id.fl_ugc_help8) {
            // UGC功能帮助信息第8个对话框
            dismissCurrentDialog();

        } else if (resId == R.id.iv_camera) {
            MsgSwitchCamera();

        } else if (resId == R.id.iv_share) {
            // Recording stops before sharing. In offline mode the balloon view is restored and
            // continuous reading stops first.
            stopRecordVideo();
            if (mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null) {
                mOffLineReadFragment.setBalloonViewVisible();
                stopContinueReadIfNeeded();
            }
            resetState();
            // 在线模式下弹出分享菜单，否则直接进入分享页面
            if (mReadType == MXRConstant.READ_TYPE.ONLINE
                    || mReadType == MXRConstant.READ_TYPE.ONLINE_PAINT) {
                if (mSharePopup != null && mSharePopup.isShowing()) {
                    mSharePopup.dismiss();
                } else {
                    operaPopupViewAnim(view);
                }
            } else {
                goCustomShareSDKActivity(0, null);
            }

        } else if (resId == R.id.iv_email) {
            stopRecordVideo();
            goMailSendActivity();

        } else if (resId == R.id.fl_gold_view) {

        }

    }

    /**
     * 停止录制视频
     */
    protected void stopRecordVideo() {
        // Video recording exists only outside offline mode.
        if (mOnLineReadFragment != null && mReadType != MXRConstant.READ_TYPE.OFFLINE) {
            mOnLineReadFragment.stopRecordVideo();
        }
    }

    public void toRightScroll() {
        if (mOffLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            mOffLineReadFragment.toRightScroll();
        }
    }

    public void showGoldView(boolean bool) {

        if (mGoldShowView != null) {
        }
    }

    public void goMailSendActivity() {
        Intent intent2 = new Intent();
        intent2.putExtra("guid", getGUID());
        intent2.setClass(this, MailSendActivity.class);
        startActivity(intent2);

    }

    public void goCustomShareSDKActivity(int type, String path) {
        if (mBook != null) {
            Intent intent = new Intent();
            intent.setClass(this, ShareActivity.class);
            // The "oriention" extra is 0 for landscape and 1 for portrait; the key is spelled as
            // the share page expects.
            intent.putExtra("oriention", (isLandscape() ? 0 : 1));
            intent.putExtra("guid", mBook.getGUID());
            intent.putExtra("bookName", mBook.getBookName());
            intent.putExtra("path", path == null ? mBook.getCoverImagePath() : path);
            intent.putExtra("bookType", mBook.getBookType());
            intent.putExtra("pressID", mBook.getPressID());
            intent.putExtra("createDate", mBook.getCreateDate());
            intent.putExtra("shareType", type);
            // For these four book GUIDs, when the scan count is positive, the description is
            // custom_share_text formatted with mCustomBookScanList and a share title is added.
            // Otherwise the book's own description is used.
            if ("EC58AA3A1ABB412DA05A80519EC092C6".equals(mBook.getGUID())
                    || "FA25155654FA4EEA9C10659270D20E1F".equals(mBook.getGUID())
                    || "D2E85DE63FBD48239A099E9FBEBDCACE".equals(mBook.getGUID())
                    || "0B4273A263984ED8B3728DF9093E6D13".equals(mBook.getGUID())) {
                if (mCustomBookScanList > 0) {
                    intent.putExtra(
                            "bookDesc",
                            getResources().getString(R.string.custom_share_text,
                                    mCustomBookScanList));
                    intent.putExtra("shareTitles", mBook.getBookName());
                } else {
                    intent.putExtra("bookDesc", mBook.getDescription());
                }
            } else {
                intent.putExtra("bookDesc", mBook.getDescription());
            }
            intent.putExtra("book_real_path", mBook.getCoverImagePath());
            startActivity(intent);
        }
    }

    /**
     * Same extras as the two-argument version, plus the video flag and the given cover path.
     */
    public void goCustomShareSDKActivity(int type, String path, String cover) {
        if (mBook != null) {
            Intent intent = new Intent();
            intent.setClass(this, ShareActivity.class);
            intent.putExtra("oriention", (isLandscape() ? 0 : 1));
            intent.putExtra("guid", mBook.getGUID());
            intent.putExtra("bookName", mBook.getBookName());
            intent.putExtra("path", path == null ? mBook.getCoverImagePath() : path);
            intent.putExtra("bookType", mBook.getBookType());
            intent.putExtra("pressID", mBook.getPressID());
            intent.putExtra("createDate", mBook.getCreateDate());
            intent.putExtra("shareType", type);
            if ("EC58AA3A1ABB412DA05A80519EC092C6".equals(mBook.getGUID())
                    || "FA25155654FA4EEA9C10659270D20E1F".equals(mBook.getGUID())
                    || "D2E85DE63FBD48239A099E9FBEBDCACE".equals(mBook.getGUID())
                    || "0B4273A263984ED8B3728DF9093E6D13".equals(mBook.getGUID())) {
                if (mCustomBookScanList > 0) {
                    intent.putExtra(
                            "bookDesc",
                            getResources().getString(R.string.custom_share_text,
                                    mCustomBookScanList));
                    intent.putExtra("shareTitles", mBook.getBookName());
                } else {
                    intent.putExtra("bookDesc", mBook.getDescription());
                }
            } else {
                intent.putExtra("bookDesc", mBook.getDescription());
            }
            intent.putExtra("book_real_path", mBook.getCoverImagePath());
            intent.putExtra("fromShareVideo", true);
            intent.putExtra("coverPath", cover);
            startActivity(intent);
        }
    }

    /**
     * 以默认描述打开分享页面
     */
    public void goCustomShareSDKActivity() {
        if (mBook != null) {
            Intent intent = new Intent();
            intent.setClass(this, ShareActivity.class);
            intent.putExtra("oriention", (isLandscape() ? 0 : 1));
            intent.putExtra("guid", mBook.getGUID());
            intent.putExtra("bookName", mBook.getBookName());
            // An empty path and a fixed share description are sent instead of the book's.
            intent.putExtra("path", "");
            intent.putExtra("bookType", mBook.getBookType());
            intent.putExtra("pressID", mBook.getPressID());
            intent.putExtra("createDate", mBook.getCreateDate());
            intent.putExtra("shareType", 0);
            intent.putExtra("bookDesc", getString(R.string.canbaby_share));
            intent.putExtra("book_real_path", mBook.getCoverImagePath());
            startActivity(intent);
        }
    }

    /**
     * 点击返回按钮
     */
    public void responseBackClick() {
        responseBack();
    }

    public void responseBack() {
        resetState();

        MsgDestroy4DModel();

        // 隐藏所有对话框
        dismissCurrentDialog();

        // 在线状态下显示loading dialog
        if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
            showLoadingDialog();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (hasClickHot) {
            Intent intent = new Intent();
            intent.setAction(".change_percent");
            sendBroadcast(intent);
        }

        MXRDataCollect.getInstance().readBookStop(getGUID());
        // Reading time is sent in rounded whole seconds, for example 12345 ms gives 12 and 12600
        // ms gives 13. mBook must be non-null here.
        long duringTime = System.currentTimeMillis() - mStartReadingTime;
        DataCollectionService.startDataCollectionService(this, 0);
        ConnectServerFacade.getInstance().addBookDurationData(
                this,
                mBook.getGUID(),
                Math.round(duringTime / 1000f));

        ARUtil.getInstance().saveScreenShotsUrl(this, "");
        ARUtil.getInstance().deleteScreenShots();
        ARUtil.getInstance().saveIsReading(this, false);
        // 注销彩蛋监听
        unRegisterColorEggListener();

        // 关闭自动聚焦
        enableCameraAutoFocus(false);

        // 释放定时器
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        if (mOnLineReadFragment != null) {
            mOnLineReadFragment.stopTimer();
        }

        // 对话框
        dismissCurrentDialog();
        // 释放UGC录制
        releaseUGCRecord();
        resetState();
        // 清除图片
        clearPhotos();
        mIsPlayingAudio = false;

        // The offline fragment is released and the Unity player quit only when the online fragment
        // holds a Unity player. The quit comes last, just before super.onDestroy().
        if (mOnLineReadFragment != null && mOnLineReadFragment.getUnityPlayer() != null) {
            if (mOffLineReadFragment != null) {
                mOffLineReadFragment.release();
            }
            mOnLineReadFragment.getUnityPlayer().quit();
        }
        super.onDestroy();

    }

    private void clearArrays() {
        if (mResources != null) {
            mResources.clear();
        }

        if (mEvents != null) {
            mEvents.clear();
        }
        if (mPageIndexs != null) {
            mPageIndexs.clear();
        }
        XMLParse.getInstance().clearAll();
    }

    /**
     * 记录当前显示的事件
     *
     * @param event_id 事件ID
     */
    private void addCurrentEvent(String event_id) {
        if (mCurrentEventIDs == null) {
            mCurrentEventIDs = new ArrayList<String>();
        }
        // The list is created lazily, and each event ID is kept only once.
        if (!mCurrentEventIDs.contains(event_id)) {
            mCurrentEventIDs.add(event_id);
        }
    }

    /**
     * 通过当前页设置翻页功能
     *
     * @param currentPage 当前页的索引值
     */
    protected void setPageNavByPageIndex(int currentPage) {
        // pageIndex starts at -1 and is increased before each comparison, so on a hit it holds the
        // zero-based position of currentPage in mPageIndexs. Null entries still count as
        // positions. For example, [2, 5, 9] with currentPage 5 gives pageIndex 1.
        int pageIndex = -1;
        boolean hit = false;

        // The page index list is taken from XMLParse once and then reused until clearArrays()
        // empties it.
        if (mPageIndexs == null) {
            mPageIndexs = XMLParse.getInstance().getPageIndexs();
        }

        if (mPageIndexs != null && mPageIndexs.size() > 0 && currentPage >= 0) {

            for (Iterator<Integer> localIterator = mPageIndexs.iterator(); localIterator
                    .hasNext(); ) {
                pageIndex++;
                Integer offset = localIterator.next();
                if ((offset == null) || (offset.intValue() != currentPage))
                    continue;
                hit = true;
                break;
            }

            // The page navigation is updated only when the page was found and the online fragment
            // exists; otherwise nothing changes.
            if (hit && mOnLineReadFragment != null) {
                mOnLineReadFragment.setPageNav(pageIndex, mPageIndexs);
            }
        }
    }

    /**
     * 设置为已跟踪状态
     */
    public void setViewInTracked() {
        setView4TrackedRelation(true);
    }

    /**
     * 设置为未跟踪状态
     */
    public void setViewInUnTracked() {
        setView4TrackedRelation(false);
    }

    /**
     * 在线模式下更新跟踪状态
     */
    private void setView4TrackedRelation(boolean isTracking) {
        // Only ONLINE and ONLINE_PAINT forward the tracking state; other modes ignore it.
        switch (mReadType) {
            case ONLINE:
            case ONLINE_PAINT:
                if (mOnLineReadFragment != null) {
                    mOnLineReadFragment.setTrackState(isTracking);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures reach the offline fragment only in OFFLINE mode, and the event is still passed
        // to the default handling.
        if (mOffLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            mOffLineReadFragment.getGestureDetector().onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

}
