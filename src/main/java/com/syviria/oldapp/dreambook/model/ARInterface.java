/*
 * Declares the callbacks a reading screen implements so that book actions and AR-mode messages
 * reach it. The show, play and hide methods take the parsed action objects of this package, while
 * the Msg methods carry requests from the Unity side. A few calls return values to the caller: a
 * common path, the user's acceleration, an activation result, the current 3D model and whether a
 * model is shown. The interface holds no state; the order and thread of the calls are set by the
 * callers.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * What the book's actions do in the reader: ARUtil.responseEvent hands each action of an event
 * to the reading screen through it.
 */
public interface ARInterface {

    /** shows a hot spot's button on the page */
    void addView(Button3D button);

    void playAudio(Audio audio);

    void stopAudio(boolean isComplate);

    void pauseAudio();

    void restartAudio();

    void showImage(Image2D image);

    void showVideo(Video2D video);

    void showWebsite(Website website);

    void showPPT(PPT ppt);

    // ---- the hidden side, and the messages the AR mode (the Unity player) exchanges with the reader ----

    void MsgTrainAndLoadBookMarker();
    void MsgChangeToPortrait();
    void MsgChangeToLandScape();
    void MsgResetYaoyiyao();
    /**
     * The flag comes in as a String, not a boolean, so the implementer has to read its text.
     */
    void MsgShowOrCloseUI(String is_true);
    void MsgIsNewCwScreenShotMode(boolean isCommonType);
    void MsgCanDoScreenShot();
    void MsgShowWaterMark();
    void MsgStopUnityAnimation();
    void MsgHideWaterMark();
    void MsgHideGuideTip();
    void MsgUnityHideGroudShow();
    void MsgUnityHideGroudHide();
    void MsgResetLandScapeScanUI();
    void MsgResetParameterWhenBack();
    void MsgLeaveOnLineGame();
    void MsgStopAllAudioAnimation();
    void MsgShowAndHideOnLineButtons(int isVisible);
    void MsgShowAndHideCustomButtons(int isCustom);
    void MsgWhenSwitchOnLineToOffline();
    void MsgWhenSwitchOfflineToOnLine();
    void MsgStopAllAudio();
    void MsgShowTrainMarkerLoading();
    void MsgRemoveTrainMarkerLoading();
    void MsgClickScreenEvent();
    void MsgShow4DModelDetailEvent(BaseAction action);
    void MsgHideHeadViews();
    void MsgShowHeadViews();
    /**
     * Returns a path to the caller instead of acting on the screen; the implementer decides which
     * directory it is.
     */
    String MsgGetCommonPath();
    void MsgSwitchCamera();
    void MsgSwitchCamera1();
    void MsgChangeReadPercent(String readPercent);
    void MsgDestroy4DModel();
    void MsgShow360Secne();
    void MsgBaiKeBookModelMarkerChanged(int nModelMarkerID);
    void MsgBaiKeBookOtherMarkerChanged(int nModelMarkerID);
    void MsgActiveStartPage();
    void MsgActiveSucceed();
    void MsgResetModelPosAndScale();
    void MsgSetResetType(int resetType);
    void MsgShowGuideUITip();
    /**
     * Returns a double to the caller.
     */
    double MsgGetUserAcceleration();
    /**
     * Returns an int to the caller rather than a boolean.
     */
    int MsgIfActiveThisBook();
    void MsgGoToActiveView();
    void MsgEnableTrackWhenGame();
    void MsgBaiKeBookEnableTrack();
    void MsgClickBackBtnWhenCustomBooksMode();
    void MsgResetDrawBookWhenClickButton();
    Model3D getModel3D();
    boolean isShowModel();
    /**
     * Takes the base model type, so any BaseModel subclass can be passed to showModel and
     * hideModel.
     */
    void showModel(BaseModel model);
    void hideModel(BaseModel model);
    void hideImage(Image2D image);
    void hideVideo(Video2D video);
    void hideWebsite(Website website);
}
