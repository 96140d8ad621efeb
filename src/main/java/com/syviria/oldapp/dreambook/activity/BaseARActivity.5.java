package com.syviria.oldapp.dreambook.activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import com.syviria.collection.MXRDataCollect;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.Audio;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.Image2D;
import com.syviria.oldapp.dreambook.model.PPT;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.model.Video2D;
import com.syviria.oldapp.dreambook.model.Website;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.VideoWebUtils;
import com.syviria.oldapp.dreambook.view.dialog.ImageViewDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.dialog.VideoViewDialog;
import com.syviria.oldapp.dreambook.view.dialog.WebsiteViewDialog;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 *
 * Activity base class to handle AR events. Cannot be launched directly.
 *
 */
public abstract class BaseARActivity extends AppCompatActivity  implements
        OperaPopupWindow.OnItemOnClickListener, View.OnClickListener,ARInterface {

    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
    protected OnLineReadFragment mOnLineReadFragment = null;
    protected OffLineReadFragment mOffLineReadFragment = null;
    protected List<CustomBitmap> mPhotos = null;
    protected String mBookPath = null;
    /**
     * Maps resource IDs from the book to local file paths or URIs used for audio, images, video
     * and PPT.
     */
    private HashMap<String, String> mResources = null;
    /**
     * The first player is for book audio; the second plays bundled raw sounds independently.
     */
    private MediaPlayer mMediaPlayer = null;
    private MediaPlayer mResourceMediaPlayer = null;
    private boolean mIsPlayingAudio = false;
    private Dialog mCurrentDialog = null;
    private String mActionID; // id of the image, video or website hotspot last opened
    protected View mRootView;
    private ImageView mCurrentAudioView;
    private String mUniqueAudioID;
    /**
     * 0 and -1 mean full-length playback; see isClipAudio.
     */
    private float mStartTime, mEndTime;
    private Audio mCurrentAudio;


    private View mCurrentFaceRecordView;
    private int statisticsType;
    private List<PageMarker> mPageMarkers;
    private boolean canShakeActionInvoke;

    private boolean isBackReturn;




    @Override
    public void playAudio(Audio audio) {
        if (audio == null) {
            return;
        }
        // Only a different audio stops the current one. Tapping the same audio again falls through
        // to the pause/resume toggle below.
        if (!TextUtils.isEmpty(mUniqueAudioID)) {
            if (!mUniqueAudioID.equals(audio.getUniqueAudioID())) {
                stopAudio(false);
            }
        }
        stopFaceRecrodVideoIfNeeded(false);
        boolean isTrackEvent = false;
        if (!audio.isFromTrackEvent()) {
            statisticsHotPointClick("audio");
            ARUtil.getInstance().sendPressAudioStatistics(this,
                    mReadType, false);
        } else {
            if (this instanceof FlashCardsActivity) {
                ((FlashCardsActivity) this).setTrackEventAudio(audio);
                isTrackEvent = true;
            }

        }
        // A null player means nothing is loaded, because stopAudio always nulls it. A fresh player
        // is built here; otherwise the existing one is toggled.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The listener captures this call's audio, so completion handling always
                    // refers to the audio the player was created for.
                    mediaComplement(audio);
                }
            });
            try {

                // missing file: skip to the next continue-read audio
                if (playNextContinueReadAudio(mResources.get(audio.getAudioID()))) {
                    return;
                }

                goPlayAudio(audio, isTrackEvent);
            } catch (Exception e) {
                stopAudio(true);
                playNextContinueReadAudioIfNeeded();

            }
        } else {
            if (mMediaPlayer.isPlaying()) {

                // The back-return flag is consumed once, so only the first tap after returning is
                // ignored while audio plays.
                if (isBackReturn){

                    // returning from back: keep playing
                    isBackReturn = false;
                    return;
                }

                pauseAudio();
                mIsPlayingAudio = false;

                stopAllAudioAnimation();


            } else {
                // resume
                mMediaPlayer.start();
                getCurrentMedia(mMediaPlayer, audio.getStartTime(),
                        audio.getEndTime());

                startIAudio();

                if (!isTrackEvent) {
                    playCurrentViewAnim();
                }
                mIsPlayingAudio = true;
            }
        }
    }

    @Override
    public void showPPT(PPT ppt) {
        Intent intent = new Intent(BaseARActivity.this, ShowPPTActivity.class);
        String path = mResources.get(ppt.getmPPTID());
        intent.putExtra("url", path);
        startActivity(intent);
    }

    private void mediaComplement(Audio audio) {

        if (!TextUtils.isEmpty(audio.getID())) {

        }

        // A track-event audio that is handled here ends completion processing. No read time, read
        // percent or stop is applied to it.
        if (playTrackEventAudio(audio)) return;

        if (!isContinueReading() && isNormalBook() && !isFlashCard()) {


            addReadTime();
            if (isOnlineRead()) {
                MsgEnableWordRecognitionEvent();

            }
        }

        //card_baike play audio show first card
        if (isCardBaiKe()) {

            MsgResetBaikeIndex();
        }

        if (!audio.isCustom() && isNormalBook() && !isContinueReading() &&
                !audio.isFromTrackEvent()) {


            changeReadPercent(audio.getID(), mReadType == MXRConstant.READ_TYPE.OFFLINE);
        }

        // stopAudio nulls the player before the next continue-read audio is requested, so a
        // following playAudio call loads a new player instead of toggling the finished one.
        stopAudio(true);
        playContinueReadAudioIfNeeded();

    }

    private void goPlayAudio(final Audio audio, boolean isTrackEvent) throws IOException {
        float startTime = audio.getStartTime();

        mMediaPlayer.setDataSource(this, Uri.parse(mResources.get(audio
                .getAudioID())));

        try{

            throw new NullPointerException("goPlayAudio::");
        }catch (NullPointerException e){
            e.printStackTrace();
        }


        Log.d("play audio","goPlayAudio: " + audio.getAudioID());
        if (audio.isLoop()) {
            mMediaPlayer.setLooping(true);
        } else {
            mMediaPlayer.setLooping(false);
        }
        mMediaPlayer.setVolume((float) 0.8, (float) 0.8);
        mMediaPlayer.prepare();

        // The bounds are stored before the playability check so that isClipAudio, which startTimer
        // depends on, reads this audio's values and not the previous one's.
        mStartTime = audio.getStartTime();
        mEndTime = audio.getEndTime();

        // getDuration is read only after the synchronous prepare() above, because the player has
        // no duration before that.
        float duration = mMediaPlayer.getDuration();
        boolean canPlay = ARUtil.getInstance().canMediaPlay(this,
                audio.getStartTime(), audio.getEndTime(), duration, mMediaPlayer, 1);

        Log.d("play audio","canPlay: " + canPlay + " " + mStartTime + "  " + mEndTime);
        if (canPlay) {
            if(isClipAudio()){
                startTimer();
            }
            mIsPlayingAudio = true;

            // The unique ID and the current audio are recorded only when playback is accepted. A
            // rejected audio goes through stopAudio, which clears the ID, so the next tap loads it
            // again instead of toggling it.
            mUniqueAudioID = audio.getUniqueAudioID();
            mCurrentAudio = audio;

            if (!isTrackEvent) {
                playCurrentViewAnim();
            }
        } else {

            stopAudio(true);
        }
    }


    public void playAudio(String url, String audioID) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(audioID)) {
            return;
        }

        if (!TextUtils.isEmpty(mUniqueAudioID)) {
            if (!mUniqueAudioID.equals(audioID)) {
                stopAudio(false);
            }
        }

        stopFaceRecrodVideoIfNeeded(false);
        ARUtil.getInstance().sendPressAudioStatistics(this, mReadType, true);
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (statisticsType == 0) {
                        MXRDataCollect.getInstance().readHotStop(0, 2);
                    } else if (statisticsType == 1) {
                        MXRDataCollect.getInstance().readHotStop(1, 2);
                    } else if (statisticsType == 2) {
                        MXRDataCollect.getInstance().readHotStop(0, 2);
                    }
                    stopAudio(true);
                    playContinueReadAudioIfNeeded();
                }
            });
            try {

                // missing file: skip to the next continue-read audio
                if (playNextContinueReadAudio(url)) {
                    return;
                }

                mMediaPlayer.setDataSource(url);
                mMediaPlayer.setLooping(false);
                mMediaPlayer.setVolume((float) 0.8, (float) 0.8);
                mMediaPlayer.prepare();
                mMediaPlayer.start();

                mIsPlayingAudio = true;
                mUniqueAudioID = audioID;
                playCurrentViewAnim();
            } catch (Exception e) {
                stopAudio(true);
                playNextContinueReadAudioIfNeeded();

            }
        } else {
            if (mMediaPlayer.isPlaying()) {
                // Statistics types 0 and 2 both report readHotStop(0, 2); type 1 reports
                // readHotStop(1, 2).
                if (statisticsType == 0) {
                    MXRDataCollect.getInstance().readHotStop(0, 2);
                } else if (statisticsType == 1) {
                    MXRDataCollect.getInstance().readHotStop(1, 2);
                } else if (statisticsType == 2) {
                    MXRDataCollect.getInstance().readHotStop(0, 2);
                }
                mMediaPlayer.pause();
                pauseIAudio();
                mIsPlayingAudio = false;
                ARUtil.getInstance().stopAnimDrawable(mCurrentAudioView);
                mCurrentAudioView
                        .setBackgroundResource(R.drawable.select_btn_custom_audio);

                stopAllAudioAnimation();
            } else {
                mMediaPlayer.start();

                playCurrentViewAnim();
                mIsPlayingAudio = true;
            }
        }
    }

    private boolean isClipAudio(){
        // Start 0 and end -1 mean the whole file. Any other pair is a clip, e.g. start 2.5 and end
        // -1 still counts as a clip and starts the timer.
        return mStartTime != 0 || mEndTime != -1;
    }

    private boolean playNextContinueReadAudio(String filePath){

        // Returns true when the path is empty or the file is absent, after advancing to the next
        // continue-read audio. Callers must then return without touching the player.
        if (TextUtils.isEmpty(filePath) || !FileOperator.isFileExist(filePath)) {
            playNextContinueReadAudioIfNeeded();

            return true;
        }

        return false;
    }

    private void stopAllAudioAnimation() {

        if (mReadType == MXRConstant.READ_TYPE.ONLINE
                && mOnLineReadFragment != null) {
            // Only online reading with a fragment stops the animations, and it does so 300 ms
            // later on the root view's queue.
            mRootView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    MsgStopAllAudioAnimation();
                }
            }, 300);
        }
    }


    public void playAudio(final int resID) {

        // stopResourceAudio leaves the player null, so the branch below always runs and each call
        // plays the sound from the start.
        stopResourceAudio();

        if (mResourceMediaPlayer == null) {

            if (this instanceof FlashCardsActivity) {

                // Only the wrong and correct sounds show the answer background, and only on flash
                // cards.
                if (resID == R.raw.wrong || resID == R.raw.correct) {
                    ((FlashCardsActivity) this).showAnswerBG();
                }
            }
            mResourceMediaPlayer = MediaPlayer.create(this, resID);
            mResourceMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {

                    // The player is released before responseAnswerAudio, so any sound that the
                    // response plays gets a new player.
                    stopResourceAudio();

                    responseAnswerAudio(resID);

                }
            });

            try {
                mResourceMediaPlayer.setLooping(false);
                mResourceMediaPlayer.setVolume((float) 0.8, (float) 0.8);
                mResourceMediaPlayer.start();

            } catch (Exception e) {
                stopResourceAudio();
            }
        }
    }

    @Override
    public void stopAudio(boolean isComplate) {
        // The flags are cleared first, so isPlayingAudio reports false even when no player exists.
        // Offline, the audio view is reset only when playback completed.
        mIsPlayingAudio = false;
        mUniqueAudioID = null;
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            if (isComplate) {
                resetCurrentAudioView();
            }
        } else {
            if (mOnLineReadFragment != null) {
                MsgStopAllAudioAnimation();
            }
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            // 停止播放

            mMediaPlayer.stop();

            // 释放占用的资源
            mMediaPlayer.release();

            // Nulling the player makes the next playAudio call load fresh data instead of
            // resuming.
            mMediaPlayer = null;

            stopIAudio();
        }

        // Stopping also ends any bundled sound and the clip timer, so one call silences both
        // players.
        stopResourceAudio();

        stopTimer();
    }

    public void stopResourceAudio(){
        if(mResourceMediaPlayer != null){
            mResourceMediaPlayer.pause();
            mResourceMediaPlayer.stop();
            mResourceMediaPlayer.release();
            mResourceMediaPlayer = null;
        }
    }

    public boolean isPlayingAudio() {
        return mIsPlayingAudio;
    }

    @Override
    public void showImage(Image2D image) {
        statisticsHotPointClick("image");
        dismissCurrentDialog();
        ARUtil.getInstance().sendPressImageStatistics(this,
                mReadType, false);
        stopFaceRecrodVideoIfNeeded(false);
        pauseUnity();

        mActionID = image.getID();

        // Store type 2 with a source other than 2 resolves to a local file under COMMON_PATH. The
        // name is taken after the last '/', e.g. "a/b/pic.png" gives COMMON_PATH + "pic.png". A
        // value with no '/' is used whole, since lastIndexOf returns -1 and the substring starts
        // at 0.
        if(image.getResStoreType() == 2){
            if(image.getResStoreSource() != 2){
                String resUrl = image.getResStoreResNameUrl();
                String resourceName = resUrl;
                if(StringKit.isNotEmpty(resUrl)){
                    resourceName = resUrl.substring(resUrl.lastIndexOf("/") + 1);
                }

                String url = MXRConstant.COMMON_PATH + resourceName;
                mCurrentDialog = new ImageViewDialog(this, url, statisticsType);
            }else{
                // Source 2 passes the stored URL to the dialog as it is.
                mCurrentDialog = new ImageViewDialog(this,
                        image.getResStoreResNameUrl(), 0, 0);
            }

        }else{
            mCurrentDialog = new ImageViewDialog(this, mResources.get(image
                    .getImageID()), statisticsType);
        }

        mCurrentDialog.show();

    }

    private void showImage(String url) {

        if(!FileOperator.isFileExist(url)){
            return;
        }

        if (!TextUtils.isEmpty(url)) {
            ARUtil.getInstance().sendPressImageStatistics(this,
                    mReadType, true);
            dismissCurrentDialog();

            pauseUnity();
            resetState();

            mCurrentDialog = new ImageViewDialog(this, url, statisticsType);
            mCurrentDialog.show();
        }
    }

    private void playFaceRecordVideo(View view, String path) {
        if (!TextUtils.isEmpty(path)) {
            DataStatistics.getInstance(this).pressOfflineFaceRecord();
            resetState();
            dismissCurrentDialog();

            if (mOffLineReadFragment != null
                    && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
                mCurrentFaceRecordView = view;
                // The hotspot view is hidden while its video plays at the parent's position.
                // stopFaceRecrodVideoIfNeeded makes it visible again.
                view.setVisibility(View.INVISIBLE);
                mOffLineReadFragment.playFaceRecordVideo(
                        ((ViewGroup) view.getParent()).getX(),
                        ((ViewGroup) view.getParent()).getY(), path);
            }
        }
    }

    public void stopFaceRecrodVideoIfNeeded(boolean isComplete) {
        if (mOffLineReadFragment != null
                && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
            if (mCurrentFaceRecordView != null) {
                mCurrentFaceRecordView.setVisibility(View.VISIBLE);
            }
            mOffLineReadFragment.stopFaceRecrodVideoIfNeeded(isComplete);
        }
    }

    @Override
    public void showVideo(Video2D video) {

        Log.d("XMLParse Test","showVideo = " + video.getShowType() + "  ,showVideo Button = " + video.toString());
        String videoUrl = mResources.get(video.getVideoID());

        // Show type "1" opens no dialog at all.
        if("1".equals(video.getShowType())          ){
            return;
        }


        // The local file for the video ID must exist even when the video is later opened from the
        // resource store.
        if(!FileOperator.isFileExist(videoUrl)){
            return;
        }

        statisticsHotPointClick("video");
        dismissCurrentDialog();
        ARUtil.getInstance().sendPressVideoStatistics(this, mReadType,
                false);
        stopFaceRecrodVideoIfNeeded(false);
        pauseUnity();

        mActionID = video.getID();

        if(video.getResStoreType() == 2){
            if(video.getResStoreSource() != 2){
                String resUrl = video.getResStoreResNameUrl();
                String resourceName = resUrl;
                if(StringKit.isNotEmpty(resUrl)){
                    resourceName = resUrl.substring(resUrl.lastIndexOf("/") + 1);
                }

                String url = MXRConstant.COMMON_PATH + resourceName;
                mCurrentDialog = new VideoViewDialog(this, url, statisticsType);
            }else{
                // Source 2 video is opened in a website dialog, not a video player.
                mCurrentDialog = new WebsiteViewDialog(this, video.getResStoreResNameUrl(),statisticsType);
            }
        }else{
            mCurrentDialog = new VideoViewDialog(this, mResources.get(video
                    .getVideoID()), video.getStartTime(), video.getEndTime(), statisticsType);
        }

        mCurrentDialog.show();

    }

    public void showVideo(String path) {
        if (!TextUtils.isEmpty(path)) {
            ARUtil.getInstance().sendPressVideoStatistics(this,
                    mReadType, true);
            pauseUnity();
            resetState();
            dismissCurrentDialog();

            mCurrentDialog = new VideoViewDialog(this, path, statisticsType);
            mCurrentDialog.show();
        }
    }

    public void showVideo(int resourceId, boolean isShowReplayButton) {
        resetState();
        dismissCurrentDialog();
        mCurrentDialog = new VideoViewDialog(this, resourceId,
                isShowReplayButton);
        mCurrentDialog.show();
    }

    @Override
    public void showWebsite(Website website) {
        statisticsHotPointClick("website");
        String url = VideoWebUtils.convertUrl(getBookGuid(),
                website.getLink());
        if (!TextUtils.isEmpty(url)) {
            ARUtil.getInstance().sendPressWebsiteStatistics(this,
                    mReadType, false);
            stopFaceRecrodVideoIfNeeded(false);
            pauseUnity();
            // A URL without a '.' gets an error toast instead. The toast dialog is kept as the
            // current dialog so that a later dismiss closes it.
            if (url.indexOf(".") != -1) {
                if (!TextUtils.isEmpty(website.getLinkSource())) {
                    Toast.makeText(
                            this,
                            getResources().getString(R.string.source_from,
                                    website.getLinkSource()),
                            Toast.LENGTH_SHORT).show();
                }
                dismissCurrentDialog();

                if(!website.isCustom()){
                    mActionID = website.getID(); // custom websites set no action id
                }

                mCurrentDialog = new WebsiteViewDialog(this, url, statisticsType);
                mCurrentDialog.show();
            } else {
                mCurrentDialog = MethodUtil.getInstance().showToast(BaseARActivity.this,
                                this.getString(R.string.url_error));
            }
        }
    }

    public void showWebsite(String url) {
        if (!TextUtils.isEmpty(url)) {
            ARUtil.getInstance().sendPressWebsiteStatistics(this,
                    mReadType, true);

            pauseUnity();
            resetState();
            if (url.indexOf(".") != -1) {
                dismissCurrentDialog();

                mCurrentDialog = new WebsiteViewDialog(this, url, statisticsType);
                mCurrentDialog.show();
            } else {
                mCurrentDialog = MethodUtil.getInstance().showToast(BaseARActivity.this,
                                this.getString(R.string.url_error));
                // No dialog takes over here, so Unity is resumed right away.
                resumeUnity();
            }
        }
    }

    @Override
    public void pauseAudio() {
        // Pausing keeps the player loaded, so restartAudio or a second tap resumes from the same
        // position.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            // 暂停播放
            mMediaPlayer.pause();
            pauseIAudio();
            resetCurrentAudioView();
            mIsPlayingAudio = false;
        }
    }

    @Override
    public void restartAudio() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();

            playCurrentViewAnim();
        }
    }

    public void closeMultimedia() {
        DataStatistics.getInstance(this).BookStore_returnScan_shake();
        // Audio is paused here, not released, so it can be resumed after the overlay closes.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            pauseIAudio();
        }
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
        // The back reset is sent only while MsgActiveResetButton has enabled it.
        if (mOnLineReadFragment != null && canShakeActionInvoke) {
            MsgResetParameterWhenBack();
        }
    }

    public void MsgActiveResetButton() {
        canShakeActionInvoke = true;
    }

    public void MsgDisActiveResetButton() {
        canShakeActionInvoke = false;
    }


    public List<CustomBitmap> getPhotos() {
        return mPhotos;
    }

    public void setPageMarkers() {
        // The list is rebuilt from the book's marker config on every call, so repeated calls do
        // not add duplicates.
        mPageMarkers.clear();
        mPageMarkers.addAll(JSONBuild.getInstance().getDIYMarkers(
                mBookPath + MXRConstant.MARKER_CONFIG_PATH));

    }

    public int getPageIndexByCurrentImageIndex(int currentIndex) {
        // Maps an image index to its page number; an index outside the marker list throws.
        return mPageMarkers.get(currentIndex).getNum();
    }

    protected String getDiyBookCoverPath() {
        setPageMarkers();
        if (mPageMarkers != null && mPageMarkers.size() > 0) {
            // The first marker is treated as the cover. Null means the book has no markers.
            return mPageMarkers.get(0).getURL(getGUID());
        }
        return null;
    }

    public Size getDiyBookCoverSize() {
        Size size = new Size(0, 0);
        size.setWidth(MethodUtil.getInstance().getScreenPixelW(this));
        // Cover height is the screen height minus a fixed dimension; width is the full screen
        // width.
        size.setHeight(MethodUtil.getInstance().getScreenPixelH(this) - this.getResources().getDimensionPixelSize(R.dimen.login_register_180));
        return size;
    }


}
