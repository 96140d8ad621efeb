package com.syviria.oldapp.dreambook.activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.mcl.mclCamera;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.Card4DRocketOnlineReadFragment;
import com.syviria.oldapp.dreambook.fragment.CurriculumScheduleReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.manager.BookUnlockManager;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookInfo;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.Page;
import com.syviria.oldapp.dreambook.model.ResBookInfo;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.CurriculumUtil;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.BookUnlockDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONStringer;

public abstract class BaseARActivity extends AppCompatActivity implements OperaPopupWindow.OnItemOnClickListener, View.OnClickListener,
        ARInterface {

    private Handler mHandler;

    private boolean hasClickHot;

    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;

    protected OnLineReadFragment mOnLineReadFragment = null;
    protected OffLineReadFragment mOffLineReadFragment = null;

    protected ArrayList<Marker> mMarkers = null;

    protected String mBookPath = null;

    protected Book mBook = null;

    protected int mCurrentMarkerIndex = 0;

    private Dialog mCurrentDialog = null;

    private int mShowUgcHelp;

    private int mCurrentMaxOfflineLength;

    protected int mMultiViewCount;
    private int mCurrentViewIndex;
    private boolean mHasMarkerWithLogo;

    public void MsgShowMultiViewButton(final int count) {
        if (count > 0 && mOnLineReadFragment != null) {
            // Stores one more than the count Unity reports, so a count of 2 gives 3. A count of 0
            // or less, or no online fragment, leaves the button hidden.
            mMultiViewCount = count + 1;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mOnLineReadFragment.setMultiViewVisible(true);
                    // The label restarts at 1 each time the button is shown. The assignment runs
                    // on the UI thread, after this method has returned.
                    mCurrentViewIndex = 1;
                    mOnLineReadFragment.setMultiViewText(mCurrentViewIndex);
                }
            });
        }
    }

    public void MsgMultiViewSwitchEvent() {
        if (mOnLineReadFragment != null && mReadType != MXRConstant.READ_TYPE.OFFLINE && mMultiViewCount > 0) {
            addMultiViewIndex();
            // Unity gets the index as it stands before the increment below, while the label then
            // shows the incremented value. Keep this order if either side is changed.
            UnityPlayer.UnitySendMessage("Game",
                    "MultiViewSwitchEvent",
                    String.valueOf(mCurrentViewIndex));
            mCurrentViewIndex++;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the field when the UI thread runs this, not when it was posted.
                    mOnLineReadFragment.setMultiViewText(mCurrentViewIndex);
                }
            });
        }
    }

    public void MsgTellDrawBooksModeMarker(int type) {
        if (isHandDrawBook()) {
            // Only 0 means no logo; any other value sets the flag. Calls for books that are not
            // hand-drawn are ignored.
            if (type == 0) {
                mHasMarkerWithLogo = false;
            } else {
                mHasMarkerWithLogo = true;
            }
        }

    }

    public void MsgShowWordRecognitionTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showModelLoadingDialog();
            }
        });
    }

    public void MsgRemoveWordRecognitionTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCurrentDialog();
            }
        });
    }

    public int MsgGetRandomModelPathIndex() {
        com.syviria.oldapp.dreambook.model.Environment environment = XMLParse.getInstance().getEnvironment();
        ArrayList<Marker> markers = XMLParse.getInstance().getMarkers();

        // equals is called on the value from getModelSwitching, so a null there throws. "1" picks
        // by time over the marker count, "2" uses the curriculum scan index, and anything else
        // uses the stored index.
        if (environment.getModelSwitching().equals("1")) {
            return MethodUtil.getInstance().getRandomModelByTime(mBook.getGUID(), markers.size());
        } else if (environment.getModelSwitching().equals("2")) {
            return CurriculumUtil.getInstance().getScanIndex(this, getGUID());
        } else {
            int dbIndex = MethodUtil.getInstance().getRandomModelPathIndex(mBook.getGUID());
            // The stored index is one higher than the value returned, so 3 becomes 2.
            return dbIndex - 1;
        }
    }

    protected int mLockedPageIndex;
    private boolean mIsLocked;
    private MXRConstant.IMAGE_ANIM_TYPE mImageAnimType;
    public BookUnlockDialog mUnlockBookDialog;

    /**
     * 是否需要解锁
     *
     * @return true 需要， false 不需要
     */
    public boolean MsgNeedUnLockBook() {
        int scanIndex = CurriculumUtil.getInstance().getScanIndex(this, getGUID());
        // -1 means no locked page. With mLockedPageIndex 5, a scan index of 4 or more asks for
        // unlock. True is returned even when showUnlockDialog returns early because the price is
        // 0.
        if (mLockedPageIndex != -1 && scanIndex >= mLockedPageIndex - 1) {
            showUnlockDialog();
            return true;
        } else {
            return false;
        }
    }

    public void showUnlockDialog() {
        // Prevents a second unlock dialog while one is visible.
        if (mUnlockBookDialog == null || (mUnlockBookDialog != null && !mUnlockBookDialog.isVisible())) {
            // 阅读页面解锁页面判断有无数据库解锁数据
            MXRDBManager mxrdbManager = MXRDBManager.getInstance(this);
            // Database values take precedence. The file list is read only when the database has no
            // row. If both are missing, price stays 0 and no dialog is shown.
            Book DBTypeAndPrice = mxrdbManager.getUnlockTypeAndPrice(mBook.getGUID());

            double bookPrice = 0;
            int unlockType = 0;
            if (DBTypeAndPrice != null) {
                bookPrice = DBTypeAndPrice.getBookPrice();
                unlockType = DBTypeAndPrice.getUnlockType();
            } else {
                MXRFileListManager mxrFileListManager = new MXRFileListManager();
                ResBookInfo bookInfo = mxrFileListManager.getBookInfo(this, mBook.getGUID(), false);
                if (bookInfo != null) {
                    bookPrice = bookInfo.getBookPrice();
                    unlockType = bookInfo.getUnlockType();
                }
            }
            // 价格为0 不需要解锁
            if (bookPrice == 0) {
                return;
            }

            // Type and price are set on the object getBook() returns before it is passed to
            // UnlockBook.
            Book book = getBook();
            book.setUnlockType(unlockType);
            book.setBookPrice(bookPrice);

            // 显示解锁页面
            UnlockBook unlockBook = new UnlockBook(this, book);
            unlockBook.setExternalUnlock(false);
            unlockBook.unlockBook(0);
            unlockBook.setIUnlocked(new BookUnlockManager.IUnlocked() {
                @Override
                public boolean unlockSuccess(BookInfo bookInfo) {
                    // A null bookInfo counts as this book. Unlocks of other books are ignored.
                    if (bookInfo == null || TextUtils.equals(bookInfo.getGUID(), getBookGuid())) {
                        MsgRestartScan();
                        // Setting -1 stops MsgNeedUnLockBook from asking again for this book.
                        mLockedPageIndex = -1;
                        if (mOnLineReadFragment != null) {
                            if (mOnLineReadFragment instanceof CurriculumScheduleReadFragment) {
                                ((CurriculumScheduleReadFragment) mOnLineReadFragment).setMarkBackgroundGone(mMarkers.size());
                            }
                        }
                    }
                    return true;
                }

                @Override
                public void unlockFail(BookInfo bookInfo) {
                    // A failed unlock also restarts scanning so recognition resumes. Cancel does
                    // nothing.
                    if (bookInfo == null || TextUtils.equals(bookInfo.getGUID(), getBookGuid())) {
                        MsgRestartScan();
                    }
                }

                @Override
                public void unlockCancel(BookInfo bookInfo) {

                }

            });
        }
    }

    public void MsgRestartScan() {
        if (mOnLineReadFragment != null) {
            // Sent only while the online (Unity) fragment exists. Offline reading has no scene to
            // restart.
            UnityPlayer.UnitySendMessage("Game", "unlockCollBack", "");
        }
    }

    public void MsgWordRecognitionToOffline(final int index) {
        // Negative indexes are ignored. The switch to offline reading at that marker happens on
        // the UI thread.
        if (index >= 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCurrentMarkerIndex = index;
                    mReadType = MXRConstant.READ_TYPE.OFFLINE;

                    setTabSelection();
                }
            });
        }
    }

    public void MsgEnableWordRecognitionEvent() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "EnableWordRecognitionEvent", "");
        }
    }

    public void Msg4DVideoResumeEvent() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "ReEnableRecognitionTrackedForVideo", "");
        }
    }

    private String mCaption;

    public void MsgShow4DCourseWareTemplates(String message) {
        if (mOnLineReadFragment != null) {
            // The title goes first so it is set before the template is shown. A null caption is
            // sent as an empty string.
            UnityPlayer.UnitySendMessage("Game",
                    "GetCWTitleName", mCaption == null ? "" : mCaption);
            UnityPlayer.UnitySendMessage("Game",
                    "Show4DCourseWareTemplates", message);
        }
    }

    public void MsgShowNewEggsTemplates(String message) {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game",
                    "GetCWTitleName", mCaption == null ? "" : mCaption);
            UnityPlayer.UnitySendMessage("Game",
                    "ShowNewEggsTemplates", message);
        }
    }

    private String mCustomModelType;

    public void MsgShowCustomModelTemplates(String cwModelPath, String cwResPath) {
        if (mOnLineReadFragment != null) {
            // Type and both paths are sent before getCustomModel, which carries no argument of its
            // own.
            UnityPlayer.UnitySendMessage("Game",
                    "getCustomModelType", mCustomModelType);
            UnityPlayer.UnitySendMessage("Game",
                    "getNewCourseWareModelPath", cwModelPath);
            UnityPlayer.UnitySendMessage("Game",
                    "getNewCourseWareResPath", cwResPath);
            UnityPlayer.UnitySendMessage("Game",
                    "getCustomModel", "");
        }
    }

    /**
     * Negative indexes are ignored. The cast throws ClassCastException unless the online fragment
     * is a Card4DRocketOnlineReadFragment.
     */
    public void MsgPlayBaiKeAudio(final int index) {
        if (index >= 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Card4DRocketOnlineReadFragment) mOnLineReadFragment).playCard4DRocketAudio(false);
                }
            });
        }
    }

    public void MsgResetBaikeIndex() {
        UnityPlayer.UnitySendMessage("Game", "ResetBaikeIndex", "");
    }

    public void MsgOnFinishCapture() {
        // Capture completion is forwarded only in online mode with a live Unity player.
        if (mReadType != MXRConstant.READ_TYPE.OFFLINE && mOnLineReadFragment != null && mOnLineReadFragment.getUnityPlayer() != null) {
            mOnLineReadFragment.getUnityPlayer().onFinishCapture();
        }
    }

    /**
     * 百科类 快拼图返回取消
     */
    public void showBaikeBackCtrlViewDialog() {
        int not_finished = R.string.not_finished;
        int cancel_message = R.string.cancel_message;
        int confirm_message = R.string.confirm_message;

        // Any earlier dialog is closed first, so mCurrentDialog only ever refers to the one on
        // screen.
        dismissCurrentDialog();
        mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
        ((MaterialDialog) mCurrentDialog).setContent(not_finished);
        ((MaterialDialog) mCurrentDialog).setActionButton(DialogAction.POSITIVE, getResources().getString(confirm_message));
        ((MaterialDialog) mCurrentDialog).getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                mCurrentDialog.dismiss();
            }
        });
        ((MaterialDialog) mCurrentDialog).setActionButton(DialogAction.NEGATIVE, getResources().getString(cancel_message));
        ((MaterialDialog) mCurrentDialog).getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentDialog.dismiss();
            }
        });
        mCurrentDialog.show();
    }

    public void showCameraOpenFailedDialog() {
        // Any exception while building the dialog is swallowed, so a failed dialog cannot crash
        // the activity.
        try {
            dismissCurrentDialog();
            mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
            ((MaterialDialog) mCurrentDialog).getBuilder()
                    .cancelable(false)
                    .content(getResources().getString(R.string.camera_open_failed))
                    .positiveText(getResources().getString(R.string.confirm_message))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            exitByCameraFialed();
                            dialog.dismiss();
                        }
                    })
                    .show();
        } catch (Exception ignored) {

        }
    }

    public void MsgShowAnserView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnLineReadFragment != null) {
                    if (mOnLineReadFragment instanceof CurriculumScheduleReadFragment) {
                        ((CurriculumScheduleReadFragment) mOnLineReadFragment).setAnswerViewVisible();
                    }
                }
            }
        });
    }

    private Timer mTimer;

    private void startTimer() {
        // Stops any running timer first, so only one timer posts messages at a time.
        stopTimer();

        mTimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread, so work is handed to mHandler. mHandler must be set
                // before startTimer is called.
                mHandler.sendEmptyMessage(4);
            }

        };

        // 延时100毫秒，每隔100毫秒
        mTimer.schedule(task, 100, 100);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private boolean mIsARMv7CPU;

    public boolean isARMv7CPU() {
        return mIsARMv7CPU;
    }

    protected void changeReadPercent(final String guid, boolean clickStar) {
        // An empty hotspot guid is ignored and hasClickHot stays unchanged.
        if (TextUtils.isEmpty(guid)) {
            return;
        }
        hasClickHot = true;
        ARUtil.getInstance().changeReadPercent(this, mBook.getGUID(), guid);
        boolean flag = ARUtil.getInstance().saveHotPoint(BaseARActivity.this, mBook.getGUID(), guid, clickStar);
        // Star state is refreshed on the UI thread only when saveHotPoint returns true.
        if (flag) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStarState();
                }
            });
        }
    }

    private void setIsContinueReading(boolean isContinue) {
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null) {
            // Only normal-book offline fragments take a continue-read state. Other fragments and
            // online mode ignore the call.
            if (mOffLineReadFragment instanceof NormalBookOffLineReadFragment) {
                ((NormalBookOffLineReadFragment) mOffLineReadFragment).setContinueReadState(isContinue);
            }
        }
    }

    public boolean isContinueReading() {
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null) {
            return mOffLineReadFragment.isContinueReading();
        }
        return false;

    }

    public boolean stopContinueReadIfNeeded() {
        // Returns true only when continuous reading was running and has been reset.
        if (isContinueReading()) {
            mOffLineReadFragment.resetContinueRead();
            return true;
        } else {
            return false;
        }
    }

    public int getCurrentMaxOfflineLength() {
        return mCurrentMaxOfflineLength;
    }

    public void playContinueReadAudioIfNeeded() {
        if (isContinueReading()) {
            mOffLineReadFragment.playContinueReadAudio();
        }
    }

    public void playNextContinueReadAudioIfNeeded() {
        if (isContinueReading()) {
            mOffLineReadFragment.playNextContinueReadAudio();
        }
    }

    public void playNextPageContinueRead() {
        if (isContinueReading()) {
            mOffLineReadFragment.playNextPageContinueRead();
        }
    }

    public void setIsLocked() {
        mIsLocked = true;
    }

    public boolean getIsLocked() {
        // Once true, it stays true and the database is not queried again. setIsLocked sets it
        // without a query.
        if (!mIsLocked) {
            // 本书是否解锁
            mIsLocked = DBActivationManager.getInstance().isBookActivated(this, getGUID());
        }
        return mIsLocked;
    }

    /**
     * 跳转至视频拍摄页面
     *
     * @param isNeedReTake 是否重拍
     * @param videoPath    需要重拍的视频路径
     */
    public void goTakeVedio(boolean isNeedReTake, String videoPath) {
        if (mOffLineReadFragment != null) {
            // The camera is released before the capture activity opens. Same in goTakePicture.
            if (mclCamera.isCameraWorking()) {
                mclCamera.getInstance(this).Release();
            }

            String currentMarkerPath = getMarkerPathByIndex(mOffLineReadFragment.getCurrentImageIndex());
            if (!TextUtils.isEmpty(currentMarkerPath)) {
                FileOperator.newFolder(currentMarkerPath);
                Intent intent = new Intent();
                intent.setClass(this, VideoCaptureActivity.class);
                intent.putExtra("path", currentMarkerPath);

                if (isNeedReTake) {
                    intent.putExtra("vedioRetakePath", videoPath);
                }

                // Started from the fragment, so the fragment's onActivityResult gets the result.
                // Request code 2 is video and 1 is image.
                mOffLineReadFragment.startActivityForResult(intent, 2);
            }
        }
        // The animation is hidden even when nothing was launched.
        hideAddVideoAnim();
    }

    /**
     * 跳转至拍照页面
     *
     * @param isNeedReTake 是否重拍
     * @param imagePath    需要重拍的图片路径
     */
    public void goTakePicture(boolean isNeedReTake, String imagePath) {
        if (mOffLineReadFragment != null) {
            if (mclCamera.isCameraWorking()) {
                mclCamera.getInstance(this).Release();
            }

            String DIYMarkerPath = "";
            // The path depends on mImageAnimType. Null or any other type falls to the
            // custom-marker JSON path.
            if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY) { // 可写的跳转
                DIYMarkerPath = mBookPath + MXRConstant.MARKERS_NAME + File.separator;
            } else if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE) {
                DIYMarkerPath = getMarkerPathByIndex(mOffLineReadFragment.getCurrentImageIndex());
            } else { // 找图跳转
                DIYMarkerPath = ARUtil.getInstance().getCustomMarkerJsonPath(mBookPath);
            }

            if (!TextUtils.isEmpty(DIYMarkerPath)) {
                FileOperator.newFolder(DIYMarkerPath);
                Intent intent = new Intent();
                intent.setClass(this, ImageCaptureActivity.class);
                intent.putExtra("path", DIYMarkerPath);
                if (isNeedReTake) {
                    intent.putExtra("imageRetakePath", imagePath);
                }
                mOffLineReadFragment.startActivityForResult(intent, 1);
            }
        }
        hideAddImageAnim();
    }

    public void intentTagToActivity(int tag) {
        switch (tag) {
            case 1:
                // Tags 1 to 4 map to the same values. Any other tag leaves mShowUgcHelp unchanged.
                mShowUgcHelp = 0x001;
                break;
            case 2:
                mShowUgcHelp = 0x002;
                break;
            case 3:
                mShowUgcHelp = 0x003;
                break;
            case 4:
                mShowUgcHelp = 0x004;
                break;
            default:
                break;
        }
    }

    /**
     * Builds {"page":{"<pageIndex>":markerID,...},"is_full":1|0,"book_id":...,...}. After a
     * JSONException it is returned holding only what was written before the failure.
     */
    public JSONStringer genPageJsonObject() {
        com.syviria.oldapp.dreambook.model.Environment environment = XMLParse.getInstance().getEnvironment();

        // 拼接所有marker的page id
        List<Marker> allMarkers = new ArrayList<Marker>();
        ArrayList<Marker> nonElectronicMarkers = XMLParse.getInstance().getNonElectronicMarkers();
        if (mMarkers != null) {
            // Electronic markers come first, then non-electronic ones. A null list is skipped.
            allMarkers.addAll(mMarkers);
        }
        if (nonElectronicMarkers != null) {
            allMarkers.addAll(nonElectronicMarkers);
        }

        JSONStringer page = new JSONStringer();
        try {
            page.object();
            page.key("page");
            page.object();

            boolean isOpenBook = false;

            for (Marker marker : allMarkers) {
                Page markerPage = marker.getPage();
                // Markers without a page are left out of the map and cannot set is_full.
                if (markerPage != null) {
                    page.key(String.valueOf(markerPage.getPageIndex())).value(markerPage.getMarkerID());
                    // One marker with a region whose X is 0 is enough to set is_full to 1.
                    if (!isOpenBook && marker.getRegion() != null && marker.getRegion().getX() == 0) {
                        isOpenBook = true;
                    }
                }
            }
            page.endObject();
            // Written as a long 1 or 0, not as a boolean.
            page.key("is_full").value(isOpenBook ? (long) 1 : (long) 0);
            page.key("book_id").value(mBook.getGUID());
            page.key("template_id").value(environment.getTemplateID());
            page.key("track_mode").value(environment.getTrackMode());
            page.key("prompt_type").value(environment.getPromptType());
            page.key("recognition_type").value(environment.getRecognitionType());
            page.key("new_book").value(environment.getCard4DType());
            page.key("exist_model").value(environment.getExistModel());
            page.key("continuous_scan").value(environment.getContinuousScan());
            page.key("progressbar").value(environment.getProgressBar());
            page.key("book_mode");
            switch (environment.getBookModeType()) {
                case NEW_BOOK:
                    // Only NEW_BOOK gives "1". Every other mode gives "0", both as strings.
                    page.value("1");
                    break;
                default:
                    page.value("0");
                    break;
            }
            page.endObject();

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Clears only the local list. mMarkers and the parser's lists keep their contents.
        allMarkers.clear();

        return page;
    }

    public void MsgShowPanoLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPanoLoadingDialog();
            }
        });
    }
}
