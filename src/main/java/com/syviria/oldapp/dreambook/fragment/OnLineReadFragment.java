/*
 * Hosts the Unity engine for AR reading, with overlay views drawn above it. onCreateView stacks
 * the engine view at the bottom, the multi-view label at the top centre, and the hint picture with
 * guide text in the middle. It then lets the IOnLineListener add book-specific controls, so
 * setIOnLineListener must be called before the view is created. The BaseARActivity captured in
 * onAttach drives the rest: it reports engine start, tracking, multi-view index and screenshots,
 * and several calls go on unchanged to the listener.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.model.IOnLineListener;
import com.syviria.oldapp.dreambook.view.dialog.ImageViewDialog;
import com.syviria.oldapp.dreambook.view.widget.UnityLayer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

/**
 * The AR mode's screen: the Unity player's view fills it; over it a head (the multi-view switch)
 * and a bottom (the hint: the page to aim at), and the controls that the book type's subclass
 * adds (initOnLineView of its IOnLineListener). The activity tells it the engine's state.
 */
public abstract class OnLineReadFragment extends Fragment implements View.OnClickListener {

    protected BaseARActivity mContext;
    protected ViewGroup mRootView;
    protected View mARHeadView;
    protected View mARBottomView;
    protected View mCameraView;
    protected View mShareView;
    /**
     * These optional controls are assigned only outside this class. While they are null, the show
     * and hide helpers skip them and onClick never matches them.
     */
    protected View mFuWeiView;
    protected View mLockView;
    protected ImageView mAlbumView;
    protected ImageView mHasAlbumView;
    /**
     * stopTimer cancels and clears this timer, and onDestroyView calls stopTimer.
     */
    protected Timer mNavTimer;
    /** a colour egg book with more eggs after it */
    public boolean needNextShow = false;

    private IOnLineListener mIOnLineListener;
    private UnityLayer mUnityPlayer;
    /**
     * True from initUnitySucceed until resetUnityCallSucceed, so callers can tell that the engine
     * has reported its start.
     */
    private boolean mIsUnityCallSucceed = false;
    private TextView mMultiView;
    private ImageView mARHintView;
    private TextView mGuideView;
    /**
     * Holds the decoded newest screenshot, or null when there is none; the album button opens it
     * only while it is non-null.
     */
    private Bitmap mNewestBitmap;

    public void setIOnLineListener(IOnLineListener listener) {
        mIOnLineListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseARActivity, otherwise this cast throws ClassCastException at
        // attach time.
        mContext = (BaseARActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated only once and kept in the field, so a later onCreateView reuses it
        // instead of building a new one.
        if (mRootView == null) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_online_content_layout, container, false);
        }
        mUnityPlayer = new UnityLayer(mContext);
        // The engine's stored gles_mode setting picks the graphics mode, with 1 used when none is
        // saved.
        mUnityPlayer.init(mUnityPlayer.getSettings().getInt("gles_mode", 1), false);
        // Index 0 puts the full-size engine view beneath every overlay added afterwards.
        mRootView.addView(mUnityPlayer.getView(), 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mUnityPlayer.windowFocusChanged(true);

        mMultiView = new TextView(mContext);
        mMultiView.setTextColor(0xFFFFFFFF);
        mMultiView.setBackgroundResource(R.color.reader_ui_popup);
        mMultiView.setPadding(24, 12, 24, 12);
        mMultiView.setVisibility(View.GONE);
        mMultiView.setOnClickListener(this);
        // The head view is the multi-view label itself, so setARHeadViewVisible and
        // setMultiViewVisible act on the same view.
        mARHeadView = mMultiView;
        mRootView.addView(mARHeadView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        LinearLayout bottom = new LinearLayout(mContext);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setGravity(Gravity.CENTER_HORIZONTAL);
        mARHintView = new ImageView(mContext);
        // The page picture is drawn at 60% opacity in a 300 by 300 pixel box, above the guide
        // text.
        mARHintView.setAlpha(0.6f);
        mARHintView.setVisibility(View.GONE);
        bottom.addView(mARHintView, new LinearLayout.LayoutParams(300, 300));
        mGuideView = new TextView(mContext);
        mGuideView.setText(R.string.reader_ui_ar_guide);
        mGuideView.setTextColor(0xFFFFFFFF);
        bottom.addView(mGuideView);
        mARBottomView = bottom;
        mRootView.addView(mARBottomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Runs last, after the base overlays exist, so the listener's controls are added above
        // them in mRootView.
        if (mIOnLineListener != null) {
            mIOnLineListener.initOnLineView();
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mUnityPlayer != null) {
            mUnityPlayer.resume();
        }
    }

    @Override
    public void onPause() {
        // The engine is paused before the fragment's own pause handling; onResume resumes it after
        // super, the mirror order.
        if (mUnityPlayer != null) {
            mUnityPlayer.pause();
        }
        super.onPause();
    }

    public UnityLayer getUnityPlayer() {
        return mUnityPlayer;
    }

    /** the model's buttons: reset its place, lock it; the album of the screenshots */
    @Override
    public void onClick(View view) {
        // Views are matched by identity, and an unassigned control is null, so it never equals the
        // clicked view.
        if (view == mFuWeiView) {
            mContext.MsgResetModelPosAndScale();
        } else if (view == mLockView) {
            // The selected state is the lock flag. It is flipped first, then sent as 1 when
            // selected and 0 otherwise.
            mLockView.setSelected(!mLockView.isSelected());
            UnityPlayer.UnitySendMessage("Game", "LockModel", mLockView.isSelected() ? "1" : "0");
        } else if (view == mHasAlbumView && mNewestBitmap != null) {
            new ImageViewDialog(mContext, mNewestBitmap, true).show();
        } else if (view == mMultiView) {
            mContext.MsgMultiViewSwitchEvent();
        }
    }

    /** the engine has started: the book's pages go to it and the screen shows */
    public void initUnitySucceed(boolean isClickModel4D, int imageNo) {
        mIsUnityCallSucceed = true;
        // The activity loads the book's markers into the engine. When a 4D model was clicked, the
        // engine is then told which marker index to use.
        mContext.MsgOnLineAndLoadBookMarker();
        if (isClickModel4D) {
            UnityPlayer.UnitySendMessage("Game", "MsgSetCurMarkerIndex", String.valueOf(imageNo));
        }
        // Any loading dialog is closed, and both the activity's root and this root become visible
        // only once the engine is up.
        mContext.dismissCurrentDialog();
        mContext.getRootView().setVisibility(View.VISIBLE);
        mRootView.setVisibility(View.VISIBLE);
    }

    public boolean isUnityCallSucceed() {
        return mIsUnityCallSucceed;
    }

    public void resetUnityCallSucceed() {
        mIsUnityCallSucceed = false;
    }

    /** back to scanning: no model's buttons, no multi-view */
    public void resetView() {
        hideOperatinView();
        setMultiViewVisible(false);
    }

    public void showOperatinView() {
        setVisible(mFuWeiView, true);
        setVisible(mLockView, true);
    }

    public void hideOperatinView() {
        setVisible(mFuWeiView, false);
        setVisible(mLockView, false);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setShareViewEnabled(boolean enabled) {
        if (mShareView != null) {
            mShareView.setEnabled(enabled);
        }
    }

    /** the page to aim at, as a faint picture */
    public void setARHintView(Bitmap bitmap, boolean isAlineHintIcon, boolean isHideArHintIcon) {
        // The bitmap is set even when isHideArHintIcon hides the picture. isAlineHintIcon alone
        // decides whether the guide text shows.
        mARHintView.setImageBitmap(bitmap);
        mARHintView.setVisibility(isHideArHintIcon ? View.GONE : View.VISIBLE);
        mGuideView.setVisibility(isAlineHintIcon ? View.VISIBLE : View.GONE);
    }

    public void hideARHintView() {
        mARHintView.setVisibility(View.GONE);
    }

    public void hideGuidView() {
        mGuideView.setVisibility(View.GONE);
    }

    public void setARHeadViewVisible(boolean visible, boolean isDelay) {
        // The head shows only when it is requested and the label has text. Before setMultiViewText
        // is first called the text is empty, so the head stays hidden even when visible is true.
        mARHeadView.setVisibility(visible && mMultiView.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setOnlineHeadVisibility(boolean bVisible, boolean bIfDelay) {
        setARHeadViewVisible(bVisible, bIfDelay);
        mARBottomView.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }

    public void setMultiViewVisible(boolean visible) {
        if (mMultiView != null) {
            mMultiView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMultiViewText(int index) {
        // The index is formatted into reader_ui_multi_view; the non-empty text is what lets
        // setARHeadViewVisible show the head.
        mMultiView.setText(getString(R.string.reader_ui_multi_view, index));
    }

    /** the newest screenshot of the folder shows on the album button */
    public void getNewestBitmap(File folder) {
        // Keeps the regular file with the largest modification time, and on a tie the first one
        // listed wins. Example: a at 100 and b at 200 gives b.
        File newest = null;
        File[] files = folder.listFiles();
        // listFiles returns null when the path is not a readable directory, which leaves newest
        // null.
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        // decodeFile returns null for a file it cannot decode, so a newest file that is not an
        // image also hides the album badge.
        mNewestBitmap = newest == null ? null : BitmapFactory.decodeFile(newest.getPath());
        if (mAlbumView != null) {
            mAlbumView.setImageBitmap(mNewestBitmap);
        }
        setVisible(mHasAlbumView, mNewestBitmap != null);
    }

    public void stopTimer() {
        if (mNavTimer != null) {
            mNavTimer.cancel();
            // Clearing the field makes a second call do nothing.
            mNavTimer = null;
        }
    }

    public void setPageNav(int curPageIndex, ArrayList<Integer> arrRecId) {
        if (mIOnLineListener != null) {
            mIOnLineListener.setPageNav(curPageIndex, arrRecId);
        }
    }

    /** while the engine follows a page the hint is not needed */
    public void setTrackState(boolean isTracking) {
        // Only the start of tracking hides the hint; losing the track leaves the hint as it was
        // until setARHintView runs again.
        if (isTracking) {
            hideARHintView();
        }
        if (mIOnLineListener != null) {
            mIOnLineListener.setOnLineTrackState(isTracking);
        }
    }

    public void setARHeadView() {
        if (mIOnLineListener != null) {
            mIOnLineListener.setARHeadView();
        }
    }

    public void stopRecordVideo() {
        if (mIOnLineListener != null) {
            mIOnLineListener.stopRecordVideo();
        }
    }

    /** the book was activated: scanning starts again with every page */
    public void setImageIndex4Active() {
        mContext.MsgRestartScan();
    }

    public void setImageIndex4Inactive() {
        mContext.MsgResetScanMarkerData();
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled first, so no scheduled task keeps running once the view is
        // destroyed.
        stopTimer();
        super.onDestroyView();
    }
}
