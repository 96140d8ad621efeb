package com.syviria.oldapp.dreambook.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.collection.MXRDataCollect;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.DIYBookOffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.MemoryNotEnoughCallback;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DIYUtils;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.view.dialog.ARDialog;
import com.syviria.oldapp.dreambook.view.dialog.GatherGoldDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseARActivity extends AppCompatActivity implements OperaPopupWindow.OnItemOnClickListener,View.OnClickListener, ARInterface {

    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;// read model, default offline read mode
    protected OnLineReadFragment mOnLineReadFragment = null;                  // unity online read mode fragment
    protected OffLineReadFragment mOffLineReadFragment = null;                // offline read mode fragment

    protected List<CustomBitmap> mPhotos = null;                              // cache all photos of current book
    protected ArrayList<Marker> mMarkers = null;                              // cache all markers of current book
    protected String mBookPath = null;                                        // current book path
    protected Book mBook = null;                                              // book entity
    private boolean mIsPlayingAudio = false;                                  // indicate current audio playback state, true:playing, false:not played
    private Dialog mCurrentDialog = null;                                     // current dialog which is shown, help dialog or toast dialog
    private String mActionID;                                                 // current model id
    private AutoFocusCameraTask mAutoFocusCameraTask;                         // start auto focus task
    /**help views*/
    private ImageView mContinueReadImageView;                                 // continue read
    private ImageView mContinueReadImageView1;
    private ImageView mReadThroughImageView;                                  // read through

    private ImageView mCurrentAudioView;                                      // view of the audio button currently playing
    private int mShowUgcHelp;                                                 // show ugc help
    private MXRConstant.AUDIO_TYPE mAudioType;                                // audio type
    private float mScaleFactor;                                               // scale factor
    /**
     * book type
     */
    protected MXRConstant.BOOK_TYPE mBookType;                               // book type
    /**
     * image resource parent path
     */
    private String mResourceParentPath;                                       // image resource parent path
    /**
     * double-faced book view num
     */
    protected int mMultiViewCount;                                            // multi view count
    /**
     * double-faced book view current index, from 0 to mViewCount - 1
     */
    private int mCurrentViewIndex;                                            // current view index

    private Size mMarkerSize;
    private MXRConstant.IMAGE_ANIM_TYPE mImageAnimType;                        // image anim type
    /**
     * Is this diy book
     */
    private boolean mIsDiyBook;                                               // is this diy book
    /**
     * Statistics type
     */
    private int statisticsType;                                               // Statistics type
    /** store page of marker and the corresponding page of gallery*/
    private List<PageMarker> mPageMarkers;                                    // store page of marker and the corresponding page of gallery

    /**
     * handles the results of the started activities
     *
     * @param requestCode request code. 1:choose picture. 2:book activation. 3:crop photo
     * @param resultCode  result code. -1:succeed.
     * @param data        result data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result runs the request handlers. A cancelled or failed activation
        // (request 2) is handled in the else branch. Other failed requests only reach super.
        if (resultCode == RESULT_OK) {
            // When adding an image, the target folder is taken again from the page currently
            // shown, so the copy lands under that page's marker rather than a folder left over
            // from earlier.
            if (mOffLineReadFragment != null && mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE){
                mResourceParentPath = getMarkerPathByIndex(mOffLineReadFragment.getCurrentImageIndex());
            }
            // The folder is created before any request is handled, so the later copy in
            // responseFromLocalPicture has a directory to write into. This runs for every
            // successful request code.
            if (!TextUtils.isEmpty(mResourceParentPath)){
                File markerFile = new File(mResourceParentPath);
                if (!markerFile.exists()) {
                    markerFile.mkdirs();
                }
            }

            switch (requestCode) {
                case 1:
                    Uri uri = data.getData();
                    responseFromLocalPicture(uri);
                    break;
                case 2:
                    // Activation is read back from the database by book GUID; the result code
                    // alone does not mark the book as activated.
                    if (DBActivationManager.getInstance().isBookActivated(BaseARActivity.this, mBook.getGUID())) {
                        // Hand-drawn books only switch type. They get no success dialog, no coins
                        // and no activation message.
                        if(isHandDrawBook()) {
                            mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK;
                        }else{
                            int coinNum = MethodUtil.getInstance().getRewardCoinNum(this);
                            showActivationSucceedDialog(MethodUtil.getInstance().getUnlockName(this),coinNum);
                            new GatherGoldDialog(this,getString(R.string.acquire_coins,coinNum));
                            ARUtil.getInstance().addCoinToUser(this,coinNum);
                              MsgActiveSucceed();
                        }
                        // Either fragment may be null depending on the read mode, so each is
                        // updated on its own.
                        if (mOffLineReadFragment != null) {
                            mOffLineReadFragment.setImageIndex4Active();
                        }
                        if (mOnLineReadFragment != null) {
                            mOnLineReadFragment.setImageIndex4Active();
                        }
                    } else {
                        if (mOffLineReadFragment != null) {
                            mOffLineReadFragment.setImageIndex4Inactive();
                        }
                        if (mOnLineReadFragment != null) {
                            mOnLineReadFragment.setImageIndex4Inactive();
                        }
                    }
                    // Tracking is re-enabled whether or not activation succeeded.
                    MsgEnableTrackWhenGame();
                    break;
                case 3:
                    if (data != null) {
                        Bitmap bitmap = data.getParcelableExtra("data");
                        // Only FlashCardsActivity uses the cropped bitmap; for other subclasses
                        // the result is ignored.
                        if (bitmap != null && this instanceof FlashCardsActivity) {
                            ((FlashCardsActivity) this).changeContentView(bitmap);// Replace image
                        }
                    }
                    break;
            }
        } else if (requestCode == 2) {
            if (mOffLineReadFragment != null) {
                mOffLineReadFragment.setImageIndex4Inactive();
            }
            if (mOnLineReadFragment != null) {
                mOnLineReadFragment.setImageIndex4Inactive();
            }
            MsgEnableTrackWhenGame();

            if (mBookType == MXRConstant.BOOK_TYPE.CARD_DABAIKE){
                MsgBaiKeBookEnableTrack();
            }
        }
        // super runs last and for every request code, so FragmentActivity can still forward
        // results of requests made by fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * choose picture from local, set a new picture
     *
     * @param uri picture path
     */
    private void responseFromLocalPicture(Uri uri) {
        // A pick that returns no URI is ignored silently.
        if (uri == null)
            return;

        //get the picture absolute path
        String imagePath = ARUtil.getInstance().getRealPathFromURI(this, uri);
        if (TextUtils.isEmpty(imagePath)) {
            showToastDialog(getString(R.string.resource_path_not_found));//Picture resources don't exist
        } else {
            //check that the picture is jpg, png or jpeg
            if (imagePath.endsWith("jpg") || imagePath.endsWith("png") || imagePath.endsWith("jpeg")) {
                // The name is the current time in milliseconds. Only a "jpg" ending keeps ".jpg";
                // "png" and "jpeg" sources are both saved with ".png".
                String iconName = System.currentTimeMillis() + (imagePath.endsWith("jpg") ? ".jpg" : ".png");
                String destIconPath = null;
                // ADD_DIY writes into the book's markers folder. ADD_IMAGE writes into the folder
                // prepared in onActivityResult, joined without a separator, so that path must
                // already end with one. Any other type writes next to the custom marker JSON.
                if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY) {
                    destIconPath = getBookPath() + MXRConstant.MARKERS_NAME + File.separator + iconName;
                } else if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE) {
                    destIconPath = mResourceParentPath + iconName;
                }else {
                    destIconPath = ARUtil.getInstance().getCustomMarkerJsonPath(mBookPath) + iconName;
                }
                try {
                    // The picked file is copied first, so cropping and clipping only ever rewrite
                    // the copy, never the user's original. If the copy fails, control goes to the
                    // catch, which only logs.
                    FileOperator.copyFile(imagePath, destIconPath);
                    // Only CHANGE_MARKER and ADD_DIY do more than the copy; ADD_IMAGE ends once
                    // the file is in place.
                    switch (mImageAnimType) {
                        case CHANGE_MARKER:
                            if (mOffLineReadFragment != null) {
                                mOffLineReadFragment.setChangeMarkerURL(destIconPath);
                            }
                            // The system crop screen is preferred. If it cannot be started, the
                            // copy is clipped here to 256x256 instead.
                            if (!ARUtil.getInstance().startPhotoZoom(this, Uri.fromFile(new File(destIconPath)))) {
                                clipImage(destIconPath);
                            }
                            break;
                        case ADD_DIY:
                            String jsonPath = getBookPath() + MXRConstant.MARKER_CONFIG_PATH;

                            if (mOffLineReadFragment instanceof DIYBookOffLineReadFragment) {
                                // Replace page: the image is clipped to the marker size before the
                                // page is replaced, so the new page matches the existing marker
                                // dimensions.
                                if (!((DIYBookOffLineReadFragment) mOffLineReadFragment).isAddPage()) {//replace page
                                    clipImageBySize(destIconPath);
                                    ((DIYBookOffLineReadFragment) mOffLineReadFragment).replacePage(jsonPath, destIconPath, false);
                                } else {//add page
                                    // The new page goes right after the current one, e.g. current
                                    // index 2 gives page 3.
                                    JSONBuild.getInstance().addDIYMarkers(jsonPath, destIconPath, mOffLineReadFragment.getCurrentImageIndex() + 1);
                                    // The max index is read only after addDIYMarkers has written
                                    // the JSON, so it is the new page's id.
                                    int guid = JSONBuild.getInstance().getDIYBookMaxIndex(jsonPath);
                                    clipImageBySize(destIconPath);
                                    CustomBitmap marker = new CustomBitmap(mOffLineReadFragment.getCurrentImageIndex() + 1, String.valueOf(guid), ARUtil.getInstance().createMarkerImage(destIconPath));
                                    // The photo must be in mPhotos before setPageMarkers rebuilds
                                    // the page-to-gallery mapping.
                                    mPhotos.add(marker);
                                    setPageMarkers();
                                    ((DIYBookOffLineReadFragment) mOffLineReadFragment).addMarker(marker);
                                }
                            }
                            break;
                    }

                } catch (Exception e) {
                    Log.e("DreamBook", "onActivityResult Exception3 error.");
                }
            } else {
                showToastDialog(getResources().getString(R.string.choose_picture));//non image type
            }
        }
    }

    /**
     * clip image and show in the layout
     *
     * @param imagePath image path
     */
    public void clipImage(String imagePath) {
        // A missing or empty path does nothing, not even a content refresh.
        if (TextUtils.isEmpty(imagePath) || !FileOperator.isFileExist(imagePath)) {
            return;
        }
        Bitmap sourceBitmap = ARUtil.getInstance().createChangedImage(imagePath);
        if (sourceBitmap != null) {
            int orientation = ARUtil.getInstance().getImageOrientation(imagePath);
            // Fixed 256x256 output, taking the image's orientation into account. The result
            // overwrites the file in place at quality 100.
            Bitmap clippedBitmap = ARUtil.getInstance().clipImage(256, 256, sourceBitmap, orientation);
            ARUtil.getInstance().savePicture(imagePath, clippedBitmap, 100);
            if (clippedBitmap != null) {
                clippedBitmap.recycle();
            }
        }
        // The view is refreshed even when decoding failed, showing whatever the file still holds.
        changeContentView(imagePath);
    }

    public void clipImageBySize(String imagePath) {
        if(TextUtils.isEmpty(imagePath) || !FileOperator.isFileExist(imagePath)){
            return;
        }
        Bitmap sourceBitmap = ARUtil.getInstance().createChangedImage(imagePath);

        // DIY books re-read the marker size from the first page's marker. Other books keep
        // whatever mMarkerSize was set before. If no size is known, the image is left unclipped.
        if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK){
            if(mPageMarkers != null && mPageMarkers.size() > 0) {
                String markerPath = mPageMarkers.get(0).getURL(getGUID());
                if (!TextUtils.isEmpty(markerPath)) {
                    mMarkerSize = ARUtil.getInstance().getMarkerSizeByPath(markerPath);
                }
            }
        }

        if (sourceBitmap != null) {
            if (mMarkerSize != null) {
                int orientation = ARUtil.getInstance().getImageOrientation(imagePath);
                Bitmap clippedBitmap = ARUtil.getInstance().clipImage(mMarkerSize.getWidth(), mMarkerSize.getHeight(), sourceBitmap, orientation);
                ARUtil.getInstance().savePicture(imagePath, clippedBitmap, 100);
                if (clippedBitmap != null) {
                    clippedBitmap.recycle();
                }
            }
        }
    }

    public MXRConstant.BOOK_TYPE getBookType() {
        return mBookType;
    }

    /**
     * add custom button
     *
     * @param guid      customButton guid
     * @param trackCode trackCode
     */
    public void addCustomButton(String guid, int trackCode) {
        if (mOffLineReadFragment != null) {
            mOffLineReadFragment.addCustomButton(guid, trackCode);
        }
    }

    /**
     * Sets the star state.
     */
    public void setStarState() {
        try {
            int coins = ARUtil.getInstance().getHotPoint(this);
            if (mOffLineReadFragment != null) {
                mOffLineReadFragment.setStarState(coins);
            }
        } catch (Exception e) {

        }
    }

    public boolean isDiyBook() {
        return mIsDiyBook;
    }

    /**
     * get current card guid
     *
     * @return return card guid
     */
    public String getGUID() {
        // Returns null while no book is loaded.
        return mBook != null ? mBook.getGUID() : null;
    }

    /**
     * get current card qa_id
     *
     * @return current card qa_id
     */
    public int getQaId() {
        // Returns 0 while no book is loaded.
        return mBook != null ? mBook.getQaId() : 0;
    }

    /**
     * get current card path
     *
     * @return return current card path
     */
    public String getBookPath() {
        return mBookPath;
    }

    /**
     * get all marks of current card
     *
     * @return all markers
     */
    public ArrayList<Marker> getMarkers() {
        return mMarkers;
    }

    /**
     * get current card name
     *
     * @return return current card name
     */
    public String getBookName() {
        return mBook != null ? mBook.getBookName() : null;
    }

    /**
     * get current card guid
     *
     * @return current card guid
     */
    public String getBookGuid() {
        return mBook != null ? mBook.getGUID() : null;
    }

    /**
     * get current card object
     *
     * @return return current card object
     */
    public Book getBook() {
        return mBook;
    }

    /**
     * get current 3d model guid
     *
     * @return current 3d model guid
     */
    public String getCurrentModelID() {
        // Never returns null; an unset id reads as "".
        return mActionID == null ? "" : mActionID;
    }

    /**
     * set card name
     *
     * @param cardname card name
     */
    public void setBookName(String cardname) {
        // Empty names are ignored. mBook must already be set.
        if (!TextUtils.isEmpty(cardname)) {
            mBook.setBookName(cardname);
        }
    }

    /**
     * set author
     *
     * @param author author
     */
    public void setAuthorName(String author) {
        if (!TextUtils.isEmpty(author)) {
            mBook.setBookAuthor(author);
        }
    }

    /**
     * Shows the help dialog.
     *
     * @param helpType the help type
     */
    @SuppressLint("InflateParams")
    public void showHelpDialog(MXRConstant.HELP_TYPE helpType) {

        dismissCurrentDialog();
        // A new dialog is built only when none is left after dismissCurrentDialog. A remaining
        // dialog that is showing is kept as it is. One that is not showing is shown again with its
        // old content, and helpType is then ignored.
        if (mCurrentDialog == null) {
            mCurrentDialog = new ARDialog(BaseARActivity.this);
            View view = null;
            switch (helpType) {
                case HELP_01:
                    view = LayoutInflater.from(BaseARActivity.this).inflate(R.layout.ugc_help1, null);
                    view.findViewById(R.id.fl_ugc_help1).setOnClickListener(this);
                    break;
                case HELP_02:
                    view = LayoutInflater.from(BaseARActivity.this).inflate(R.layout.ugc_help2, null);
                    view.findViewById(R.id.fl_ugc_help2).setOnClickListener(this);
                    break;
                case HELP_03:
                    view = LayoutInflater.from(BaseARActivity.this).inflate(R.layout.ugc_help3, null);
                    view.findViewById(R.id.fl_ugc_help3).setOnClickListener(this);
                    break;
                case HELP_05:
                    view = LayoutInflater.from(BaseARActivity.this).inflate(R.layout.ugc_help5, null);
                    view.findViewById(R.id.fl_ugc_help5).setOnClickListener(this);
                    break;
                case HELP_07:
                    view = LayoutInflater.from(BaseARActivity.this).inflate(R.layout.ugc_help7, null);
                    view.findViewById(R.id.fl_ugc_help7).setOnClickListener(this);
                    initUgcView(view);
                    break;
                case HELP_08:
                    view = LayoutInflater.from(BaseARActivity.this).inflate(R.layout.ugc_help8, null);
                    view.findViewById(R.id.fl_ugc_help8).setOnClickListener(this);
                    break;
            }
            // A help type not listed above leaves view null.
            mCurrentDialog.setContentView(view);
        } else {
            if (mCurrentDialog.isShowing()) {
                return;
            }
        }
        mCurrentDialog.setCancelable(true);
        mCurrentDialog.setCanceledOnTouchOutside(true);
        mCurrentDialog.show();
    }

    private void initUgcView(View view) {
        mContinueReadImageView = (ImageView)view.findViewById(R.id.iv_ugc_read_continue);
        mContinueReadImageView1 = (ImageView)view.findViewById(R.id.iv_ugc_read_continue1);
        mReadThroughImageView = (ImageView)view.findViewById(R.id.iv_ugc_read_through);
        // Values 1, 2 and 3 each reveal one image; 1 maps to the "1" view and 2 to the plain one.
        // Any other value shows none.
        if (mShowUgcHelp == 1) {
            mContinueReadImageView1.setVisibility(View.VISIBLE);
        }else if (mShowUgcHelp == 2){
            mContinueReadImageView.setVisibility(View.VISIBLE);
        }else if (mShowUgcHelp == 3){
            mReadThroughImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * show toast dialog
     *
     * @param message information displayed on the toast
     */
    public void showToastDialog(String message) {
        // An empty message is dropped, and the current dialog stays open.
        if (!TextUtils.isEmpty(message)) {
            dismissCurrentDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, message);
        }
    }

    /**
     * show toast dialog
     *
     * @param message displayed on the toast
     * @param delay   dismiss delay
     */
    public void showToastDialog(String message, long delay) {
        if (!TextUtils.isEmpty(message)) {
            dismissCurrentDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, message, delay);
        }
    }

    /**
     * show book not enough memory dialog
     */
    private void showBookNotEnoughMemDialog() {
        dismissCurrentDialog();
        // The flag is shared between the dialog and its positive callback.
        final AtomicBoolean flag = new AtomicBoolean();
        final MaterialDialog dialog = MaterialDialogUtil.getBookNotEnoughMemDialog(BaseARActivity.this, flag);
        dialog.getBuilder().onPositive(new MemoryNotEnoughCallback.SubMemoryNotEnoughCallback(BaseARActivity.this, flag) {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // The parent callback runs before the switch to the online fragment.
                super.onClick(dialog, which);
                goOnlineFragment();
            }
        });
        dialog.show();
    }

    /**
     * keep the current view index within the multi view count
     */
    private void addMultiViewIndex() {
        // Wraps the index into range; e.g. count 2, index 3 gives 1. With a count of 0 or less the
        // index is left as is, which avoids a division by zero.
        if (mMultiViewCount > 0) {
            mCurrentViewIndex %= mMultiViewCount;
        }
    }

    public void setAudioType(MXRConstant.AUDIO_TYPE type) {
        mAudioType = type;
    }

    public void responseClick(boolean flag) {
        // Only acts while audio is playing. flag true resets custom audio; false resets default
        // audio.
        if (mIsPlayingAudio) {
            if (flag) {
                if (mAudioType == MXRConstant.AUDIO_TYPE.CUSTOM) {
                    resetState();
                }
            } else {
                if (mAudioType == MXRConstant.AUDIO_TYPE.DEFAULT) {
                    resetState();
                }
            }
        }
    }

    /**
     * online mode, unity playback pause
     */
    public void pauseUnity() {
        // Only applies in online mode once the Unity player exists.
        if (mReadType == MXRConstant.READ_TYPE.ONLINE && mOnLineReadFragment != null && mOnLineReadFragment.getUnityPlayer() != null) {
            mOnLineReadFragment.getUnityPlayer().pause();
        }
    }

    /**
     * unity play resume
     */
    public void resumeUnity() {
        if (mReadType == MXRConstant.READ_TYPE.ONLINE && mOnLineReadFragment != null && mOnLineReadFragment.getUnityPlayer() != null) {
            mOnLineReadFragment.getUnityPlayer().resume();
        }
    }

    /**
     * Auto focus
     *
     * @param bool turn on auto focus
     */

    public void enableCameraAutoFocus(boolean bool) {
        // Each true starts a new task and replaces the reference without stopping the previous
        // one. false stops the task only if it is still focusing.
        if (bool) {
            mAutoFocusCameraTask = new AutoFocusCameraTask();
            mAutoFocusCameraTask.execute();
        } else if (mAutoFocusCameraTask != null && mAutoFocusCameraTask.isAutoFocus()) {
            mAutoFocusCameraTask.stopAutoFocus();
        }
    }

    public void setScaleFactor(float scaleFactor) {
        mScaleFactor = scaleFactor;
    }

    /**
     * click card's 3d model
     *
     * @param button3D 3D model
     */
    public void clickCustomButton3D(Button3D button3D, View view) {
        if (button3D == null || view == null)
            return;
        // Buttons with any animation type ignore clicks entirely, including statistics.
        if (button3D.getAnimationTypes() != 0) { //buttons with animation do not respond
            return;
        }

        // Reset on every click. The last readHotStart argument tags the action: image 4, video 3,
        // audio 2, website 5, face record 6. Comments are not counted. These branches need mBook
        // to be set.
        statisticsType = 0;

        switch (button3D.getActionType()) {
            case DE_ACTION_2D_IMAGE:// image
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), statisticsType, 4);
                showImage(button3D.getUrl());
                break;
            case DE_ACTION_2D_VIDEO:// video
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), statisticsType, 3);
                showVideo(button3D.getUrl());
                break;
            case DE_ACTION_AUDIO:// audio
                // The previous audio button's animation is stopped and its icon restored before
                // the clicked view becomes current. For audio actions the view must be an
                // ImageView.
                if (mCurrentAudioView != null) {
                    ARUtil.getInstance().stopAnimDrawable(mCurrentAudioView);
                    mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
                }
                setCurrentAudioView((ImageView) view);
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), statisticsType, 2);
                // DIY default audio applies only to a DIY book that is not the user's own;
                // otherwise the audio counts as custom.
                if (button3D.isDiyDefault() && !DIYUtils.isMyDiyBook(this,mBook)) {//DIY audio
                    setAudioType(MXRConstant.AUDIO_TYPE.DIY_DEFAULT);
                } else {
                    setAudioType(MXRConstant.AUDIO_TYPE.CUSTOM);
                }
                playAudio(button3D.getUrl(), button3D.getID());
                break;
            case DE_ACTION_WEBSITE:// website
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), statisticsType, 5);
                showWebsite(button3D.getUrl());
                break;
            case DE_ACTION_FACE_RECORD:// face record
                MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), statisticsType, 6);
                playFaceRecordVideo(view, button3D.getUrl());
                break;
            case DE_ACTION_COMMENT:// comment
                mOffLineReadFragment.showCommentContentView(view, button3D.getUrl());
                break;
            default:

                break;
        }
    }
}
