package com.syviria.oldapp.dreambook.activity;

import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.Card4DRocketOnlineReadFragment;
import com.syviria.oldapp.dreambook.fragment.ColorEggBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.CurriculumScheduleReadFragment;
import com.syviria.oldapp.dreambook.fragment.HandDrawBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.OperaItem;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.widget.UnityLayer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public abstract class BaseARActivity extends AppCompatActivity implements OperaPopupWindow.OnItemOnClickListener, View.OnClickListener, ARInterface {

    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
    protected OnLineReadFragment mOnLineReadFragment = null;
    private OperaPopupWindow mOperaPopup;
    protected View mRootView;
    private boolean canShakeActionInvoke;
    protected ArrayList<Marker> mMarkers = null;
    private boolean mIsCustomModelReset;
    private String mCustomModelType;
    private boolean isABBtnGame;
    private String modelType;
    protected Book mBook = null;
    protected MXRConstant.BOOK_TYPE mBookType;
    protected MXRConstant.MODEL_TYPE mModelType;
    protected int mLockedPageIndex;
    private boolean mHasModel;
    private String mDayAndNight;
    private MXRConstant.RETURN_TYPE mReturnType;
    private boolean mIsLoadMarkerFromTrain;
    public boolean has360SceneAction;
    private boolean mClickedOperaItem;


    @Override
    public void MsgTrainAndLoadBookMarker() {
        mIsLoadMarkerFromTrain = true;
        UnityPlayer.UnitySendMessage("Game", "LoadBookMarker", genPageJsonObject().toString());
    }

    @Override
    public void MsgChangeToPortrait() {
        UnityPlayer.UnitySendMessage("Game", "MsgChangeToPortrait", "");
    }

    @Override
    public void MsgChangeToLandScape() {
        UnityPlayer.UnitySendMessage("Game", "MsgChangeToLandScape", "");
    }

    @Override
    public void MsgResetYaoyiyao() {
        UnityPlayer.UnitySendMessage("Game", "resetYaoyiyao", "");
    }

    @Override
    public void MsgShowOrCloseUI(String is_true) {
        UnityPlayer.UnitySendMessage("NewCourseWareBook", "ShowOrCloseUI", is_true);
    }

    private boolean isCommonModelType;

    @Override
    public void MsgIsNewCwScreenShotMode(boolean isCommonType) {
        this.isCommonModelType = isCommonType;
        Log.i("Test","isCommonModelType:"+isCommonModelType);
    }

    @Override
    public void MsgCanDoScreenShot() {
        // The screenshot comes from the fragment's Unity player, so nothing happens without a
        // fragment. The UI is shown again with "1" once the screenshot is taken.
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "PickerImage", MXRConstant.SHARED_PICTURE);
            mOnLineReadFragment.getUnityPlayer().takeScreenshot(MXRConstant.SHARED_PICTURE);
            MsgShowOrCloseUI("1");
        }
    }

    @Override
    public void MsgShowWaterMark() {
        UnityPlayer.UnitySendMessage("Game", "ShowWaterMark", "");
    }

    @Override
    public void MsgStopUnityAnimation() {
        UnityPlayer.UnitySendMessage("Game", "MsgStopUnityAnimation", "");
    }

    @Override
    public void MsgHideWaterMark() {
        UnityPlayer.UnitySendMessage("Game", "HideWaterMark", "");
    }

    @Override
    public void MsgHideGuideTip() {
        // Dismissing dialogs and hiding the hint view touch views, so this runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCurrentDialog();
                if (mOnLineReadFragment != null) {
                    mOnLineReadFragment.hideARHintView();
                }
            }
        });
    }

    public void closeGrounds() {
        UnityPlayer.UnitySendMessage("Game", "CloseGrounds", "");
    }

    @Override
    public void MsgUnityHideGroudShow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The close-ground item is added at most once, because the existence check
                        // keeps repeated hide messages from adding duplicates.
                        if (mOperaPopup != null && !mOperaPopup.isActionExist(R.drawable.icon_close_ground)) {
                            mOperaPopup.addAction(new OperaItem(getResources().getString(R.string.close_ground), R.drawable.icon_close_ground));
                            mOperaPopup.notifyData();
                            mClickedOperaItem = true;
                        } else if (mOperaPopup == null) {
                            initOperaPopup();
                            mOperaPopup.addAction(new OperaItem(getResources().getString(R.string.close_ground), R.drawable.icon_close_ground));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void MsgUnityHideGroudHide() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The item is removed only if present, so a repeated message changes nothing.
                if (mOperaPopup != null && mOperaPopup.isActionExist(R.drawable.icon_close_ground)) {
                    mOperaPopup.removeAction(R.drawable.icon_close_ground);
                    mOperaPopup.notifyData();
                }
            }
        });
    }

    @Override
    public void MsgResetLandScapeScanUI() {
        UnityPlayer.UnitySendMessage("Game", "resetLandScapeScanUI", "");
    }

    @Override
    public void MsgResetParameterWhenBack() {
        Log.d("unity test", "MsgResetParameterWhenBack");
        UnityPlayer.UnitySendMessage("Game", "ResetParameterWhenBack", "");
        // Going back clears the shake and model flags and closes the operation popup, so the next
        // model starts from a clean state.
        canShakeActionInvoke = false;
        mHasModel = false;
        dismisOperaPopup();
    }

    private void dismisOperaPopup() {
        if (mOperaPopup != null && mOperaPopup.isShowing()) {
            mOperaPopup.dismiss();
        }
    }

    @Override
    public void MsgLeaveOnLineGame() {
        UnityPlayer.UnitySendMessage("Game", "LeaveOnLineGame", "");
    }

    @Override
    public void MsgStopAllAudioAnimation() {
        UnityPlayer.UnitySendMessage("Game", "StopAllAudioAnimation", "");
    }

    @Override
    public void MsgShowAndHideOnLineButtons(int isVisible) {
        UnityPlayer.UnitySendMessage("Game", "ShowAndHideOnLineButtons", String.valueOf(isVisible));
    }

    @Override
    public void MsgShowAndHideCustomButtons(int isCustom) {
        UnityPlayer.UnitySendMessage("Game", "ShowAndHideCustomButtons", String.valueOf(isCustom));
    }

    @Override
    public void MsgWhenSwitchOnLineToOffline() {
        UnityPlayer.UnitySendMessage("Game", "WhenSwitchOnLineToOffline", "");
    }

    @Override
    public void MsgWhenSwitchOfflineToOnLine() {
        UnityPlayer.UnitySendMessage("Game", "WhenSwitchOfflineToOnLine", "");
    }

    @Override
    public void MsgStopAllAudio() {
        // resetState runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetState();
            }
        });
    }

    @Override
    public void MsgShowTrainMarkerLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The return type is set before the dialog appears.
                mReturnType = MXRConstant.RETURN_TYPE.SHOW_TRAIN_MARKER;

                // Encyclopedia cards and curriculum schedules show the model loading dialog. Every
                // other book type shows the training dialog.
                if (mBookType == MXRConstant.BOOK_TYPE.CARD_DABAIKE || mBookType == MXRConstant.BOOK_TYPE.CURRICULUM_SCHEDULE) {
                    showModelLoadingDialog();
                } else {
                    showTrainLoadingDialog();
                }
            }
        });
    }

    private double mZvertical;

    @Override
    public void MsgRemoveTrainMarkerLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hand-draw, 4D rocket card and curriculum fragments mark a model as present. Only
                // hand-draw also resets its scan view.
                if(mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment){
                    mHasModel = true;
                    ((HandDrawBookOnLineReadFragment)mOnLineReadFragment).resetScanAndResetView(true);
                }
                if(mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment
                        || mOnLineReadFragment instanceof CurriculumScheduleReadFragment ){
                    mHasModel = true;
                }
                mOnLineReadFragment.showOperatinView();
                mOnLineReadFragment.setShareViewEnabled(true);
                dismissCurrentDialog();
            }
        });
    }


    @Override
    public void MsgClickScreenEvent() {
        // In offline reads, screen taps are ignored here.
        if (mReadType != MXRConstant.READ_TYPE.OFFLINE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnLineReadFragment != null) {
                        // The head view is toggled only outside 360 scenes and outside common
                        // model mode.
                        if (!has360SceneAction && isCommonModelType==false) {
                            mOnLineReadFragment.setARHeadView();
                        }
                        // Navigation is hidden only when the UI flags are exactly VISIBLE. Any
                        // other flag combination is left as it is.
                        if(mRootView.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE){
                            mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }
                    }
                }
            });
        }
    }

    private String mModelPath;
    private String mResourcePath;
    private String mLinkedResources;
    private String mShowStyle;

    @Override
    public void MsgShow4DModelDetailEvent(BaseAction action) {
        if (action != null && !TextUtils.isEmpty(action.getID())) {
            MsgChangeReadPercent(action.getID());
        }

        if (mOnLineReadFragment != null) {
            // The empty type runs the full setup sequence. "1", "0" and "2" each go straight to
            // one template call. Any other value, null included, sends nothing.
            if ("".equals(modelType)) {
                Map<String, String> customModelInfo = XMLParse.getInstance().getCustomModelUnityInfo();
                String type = customModelInfo.get("eggActionType");
                String id = customModelInfo.get("customModelId");
                String resPath = customModelInfo.get("resStorePath");
                String markId = customModelInfo.get("markerId");
                String commonModelType = customModelInfo.get("commonModelTypy");
                mOnLineReadFragment.hideGuidView();
                // In custom model mode the template opens with the head views hidden and the
                // jump-to-offline button turned off.
                if (type != null && type.equals("DE_ACTION_CUSTOMMODEL")) {
                    // This changes the field itself, so every later read of mModelPath, including
                    // the "2" branch below, sees the suffix.
                    mModelPath = mModelPath + MXRConstant.RESOURCES_EDIT;
                    // Builds the edit resource path from book, marker, model and resource ids. For
                    // example, GUID "abc", markId "m1", id "7" and resPath "r" give
                    // /storage/emulated/0/DreamBook/abc/m1/7/r_5 followed by RESOURCES_EDIT.
                    mResourcePath = "/storage/emulated/0/DreamBook/" + mBook.getGUID()
                            + File.separator + markId + File.separator + id + File.separator + resPath + "_5" + MXRConstant.RESOURCES_EDIT;
                    mCustomModelType = "0";
                    mOnLineReadFragment.hideARHintView();

                    MsgShowCustomModelTemplates(mModelPath, mResourcePath);
                    MsgHideHeadViews();
                    MsgSetJumpToOffineBtnVisible(false);
                } else {
                    ARUtil.getInstance().sendPressModelStatistics(this, mReadType);
                    if (mModelType == MXRConstant.MODEL_TYPE.GAME) {
                        UnityPlayer.UnitySendMessage("Game", "IsGameTypeModel", "");
                        if(StringKit.isNotEmpty(mLinkedResources))
                            UnityPlayer.UnitySendMessage("Game", "SetGameLinkModelID", mLinkedResources);
                        if (StringKit.isNotEmpty(mShowStyle))
                            UnityPlayer.UnitySendMessage("Game", "SetGameShowType", mShowStyle);
                    }
                    if(isABBtnGame ==true){
                        mOnLineReadFragment.hideGuidView();
                        UnityPlayer.UnitySendMessage("Game", "IsABBtnGameTypeModel", "");
                    }
                    // Unity receives the book GUID, the new-book flag and the tip type before the
                    // model is shown.
                    UnityPlayer.UnitySendMessage("Game", "MsgGetBookGUID", genPageJsonObject().toString());

                    UnityPlayer.UnitySendMessage("Game", "MsgIsNewBook", XMLParse.getInstance().getEnvironment().getCard4DType());

                    UnityPlayer.UnitySendMessage("Game", "MsgReturnShowTipType", XMLParse.getInstance().getEnvironment().getExistModel());


                    // An empty setting is sent as "0", so Unity always receives a value.
                    if (TextUtils.isEmpty(mDayAndNight)) {
                        mDayAndNight = "0";
                    }
                    UnityPlayer.UnitySendMessage("Game", "IsDayAndNight", mDayAndNight);
                    Log.e("wz", "mModelPath = " + mModelPath);
                    // "cml" models go to the course-ware template instead of the plain detail
                    // event.
                    if (commonModelType != null && "cml".equals(commonModelType)) {
                        MsgShow4DCourseWareTemplates(mModelPath);
                    } else {
                        UnityPlayer.UnitySendMessage("Game", "ShowFourDModelDetailEvent", mModelPath);
                    }
                    UnityPlayer.UnitySendMessage("Game", "MsgGetOfflineOritation", "Portrait");
                    // "0" opens the camera background. Any other value closes it.
                    if (mCameraBackground.equals("0")) {
                        UnityPlayer.UnitySendMessage("Game", "MsgOpenCamBg", "");
                    } else {
                        UnityPlayer.UnitySendMessage("Game", "MsgCloseCamBg", "");
                    }
                }
            } else if ("1".equals(modelType)) {
                MsgShow4DCourseWareTemplates(mModelPath);
            } else if ("0".equals(modelType)) {
                this.MsgShowNewEggsTemplates(mModelPath);
            } else if ("2".equals(modelType)) {
                mCustomModelType = "0";
                this.MsgShowCustomModelTemplates(mModelPath, mResourcePath);
            }
        } else {
            // With no fragment nothing is sent to Unity. The only effect is to flag this model so
            // that a later call with a fragment sends IsABBtnGameTypeModel.
            if (mModelType == MXRConstant.MODEL_TYPE.MODEL && action.getOperatingMode() == 1) {
                isABBtnGame = true;
            }
        }
    }

    @Override
    public void MsgHideHeadViews() {
        if(mOnLineReadFragment!=null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only normal and color-egg fragments have head views to hide. Other fragment
                    // types are left unchanged.
                    if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                        ((NormalBookOnLineReadFragment) mOnLineReadFragment).setHeadViewsGone();
                    } else if (mOnLineReadFragment instanceof ColorEggBookOnLineReadFragment) {
                        ((ColorEggBookOnLineReadFragment) mOnLineReadFragment).setHeadViewsGone();
                    }
                }
            });
        }
    }

    @Override
    public void MsgShowHeadViews() {
        if(mOnLineReadFragment!=null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only normal and color-egg fragments have head views to show.
                    if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                        ((NormalBookOnLineReadFragment) mOnLineReadFragment).setHeadViewsShow();
                    } else if (mOnLineReadFragment instanceof ColorEggBookOnLineReadFragment) {
                        ((ColorEggBookOnLineReadFragment) mOnLineReadFragment).setHeadViewsShow();
                    }
                }
            });
        }
    }

    private String mCommonModelPath;
    @Override
    public String MsgGetCommonPath() {
        // Both common model mode and a non-empty path are needed. Otherwise callers get an empty
        // string, never null.
        if (isCommonModelType && !TextUtils.isEmpty(mCommonModelPath)) {
            return MXRConstant.COMMON_PATH + mCommonModelPath;
        } else {
            return "";
        }
    }

    private boolean mIsBackCamera;
    private String mCameraBackground;

    @Override
    public void MsgSwitchCamera() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "MsgFrontCameraSwitch", "");
            // The flag flips only when the message is actually sent, so it stays in step with the
            // camera Unity is using.
            mIsBackCamera = !mIsBackCamera;
        }
    }


    @Override
    public void MsgSwitchCamera1() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "MsgWake_Book", "");
        }
    }

    @Override
    public void MsgChangeReadPercent(String readPercent) {
        // A null or empty id is ignored.
        if (!TextUtils.isEmpty(readPercent)) {
            changeReadPercent(readPercent, false);
        }
    }

    @Override
    public void MsgDestroy4DModel() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "DestroyFourDModel", "");
        }
    }

    @Override
    public void MsgShow360Secne() {
        // The camera switches to landscape before the panorama path is sent.
        UnityPlayer.UnitySendMessage("Main Camera", "changeToLandscape", "");
        UnityPlayer.UnitySendMessage("Game", "ShowPanoramaEvent", getPanoramaPath());
    }

    @Override
    public void MsgBaiKeBookModelMarkerChanged(int nModelMarkerID) {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "BaiKeBookModelMarkerChanged", String.valueOf(nModelMarkerID));
        }
    }

    @Override
    public void MsgBaiKeBookOtherMarkerChanged(int nModelMarkerID) {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "BaiKeBookOtherMarkerChanged", String.valueOf(nModelMarkerID));
        }
    }

    @Override
    public void MsgActiveStartPage() {
        if(mOnLineReadFragment!=null){
            UnityPlayer.UnitySendMessage("Game", "SetBookLockIndex", String.valueOf(mLockedPageIndex));
        }
    }

    @Override
    public void MsgActiveSucceed() {
        if(mOnLineReadFragment!=null){
            // Once activation succeeds, -1 is sent in place of mLockedPageIndex.
            UnityPlayer.UnitySendMessage("Game", "SetBookLockIndex", String.valueOf(-1));
        }
    }

    @Override
    public void MsgResetModelPosAndScale() {
        if (mOnLineReadFragment != null) {
            // The "Game" object only gets ResetModelPosAndScale when the type is not "2", no
            // custom reset was requested and common model mode is off. Every other case resets
            // knowledge points on the course-ware object.
            if(modelType !="2" && mIsCustomModelReset == false){
                if (isCommonModelType==false) {
                    UnityLayer.UnitySendMessage("Game", "ResetModelPosAndScale", "");
                }else{
                    UnityPlayer.UnitySendMessage("NewCourseWareBook", "KnowledgePointReset", "");
                }
            }else{
                UnityPlayer.UnitySendMessage("NewCourseWareBook", "KnowledgePointReset", "");
            }
        }
    }

    @Override
    public void MsgSetResetType(int resetType) {
        // Only 0 clears the custom reset flag. Any other value sets it.
        if (resetType == 0) {
            mIsCustomModelReset = false;
        } else {
            mIsCustomModelReset = true;
        }
    }

    @Override
    public void MsgShowGuideUITip() {
        if(mOnLineReadFragment!=null){
            UnityPlayer.UnitySendMessage("Game", "ShowGuideUITip", "");
        }
    }

    // vertical acceleration expressed in multiples of standard gravity
    @Override
    public double MsgGetUserAcceleration() {
        // Dividing by the negative constant flips the sign, so a reading of -19.6133 gives 2.0 and
        // a field never written (0.0) gives 0.0.
        return mZvertical / -9.80665;
    }

    @Override
    public int MsgIfActiveThisBook() {
        // A book with exactly one marker always counts as active (1). Otherwise the answer depends
        // on isBookInactive, and 0 means not active.
        if (mMarkers != null && mMarkers.size() == 1) {
            return 1;
        } else if (!isBookInactive()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void MsgGoToActiveView() {
            // The activation dialog is shown only for online reads. Other read types ignore the
            // request.
            if(mReadType == MXRConstant.READ_TYPE.ONLINE){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBookActivationDialog(getString(R.string.need_activate_message));
                    }
                });
            }
    }

    @Override
    public void MsgEnableTrackWhenGame() {
        // Tracking is enabled only for online reads with a fragment present.
        if (mOnLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.ONLINE) {
            UnityPlayer.UnitySendMessage("Game", "EnableTrackWhenGame", "");
        }
    }

    @Override
    public void MsgBaiKeBookEnableTrack() {
        if (mOnLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.ONLINE) {
            UnityPlayer.UnitySendMessage("Game", "BaiKeBookEnableTrack", "");
        }
    }

    @Override
    public void MsgClickBackBtnWhenCustomBooksMode() {
        if (mOnLineReadFragment != null) {
            // Normal book fragments handle back themselves on the UI thread. Any other fragment
            // closes the activity, and with no fragment nothing happens.
            if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((NormalBookOnLineReadFragment) mOnLineReadFragment).pressBackBtn();
                    }
                });
            } else {
                finish();
            }
        }
    }

    @Override
    public void MsgResetDrawBookWhenClickButton() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "ResetDrawBookWhenClickButton", "");
        }
    }
}
