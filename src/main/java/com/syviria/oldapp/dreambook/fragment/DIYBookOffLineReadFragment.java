/*
 * Extends the offline reader fragment with page editing for a book the user builds: it adds,
 * deletes and replaces page images, keeps the thumbnail strip's numbering in step, and opens the
 * upload and cover-editing activities. The reading position is read from a reading_log.json file
 * under the book path 100 ms after the view is created, and written back in onDestroyView. onClick
 * lets the base class handle each click first, then handles this fragment's buttons.
 * mCurrentImageIndex, mPhotos and mPhotosLL come from the base class and must stay aligned,
 * because a deletion removes the same position from both lists.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.activity.DIYBookActivity;
import com.syviria.oldapp.dreambook.activity.DIYUploadActivity;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.CustomMarker;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookReadingLogUtil;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.view.widget.FaceRecordView;
import com.syviria.oldapp.dreambook.view.widget.ZoomableViewGroup;

import java.io.File;

public class DIYBookOffLineReadFragment extends OffLineReadFragment implements View.OnClickListener, Animator.AnimatorListener, ZoomableViewGroup.ZoomCallable {

	/**
	 * Appended straight onto getBookPath(), so it carries its own leading slash.
	 */
	private String reading_log_name = "/reading_log.json";

	private View mUploadImageView;

	private View mReplaceImageView;

	protected View mDefaultOperationView = null;

	protected View mCustomOperationView = null;

	protected RelativeLayout mOperationView = null;

	private FrameLayout mFaceRecordParentView = null;

	private FaceRecordView mFaceRecordView = null;

	/**
	 * Set by setCurrentCustomMarker. It stays null when no custom marker matches the page.
	 */
	private CustomMarker mCurrentCustomMarker = null;

	private LinearLayout mAddViewParent = null;

	private FrameLayout mAddPageFrameLayout = null;

	private ImageView mAddPageTextView = null;

	private ImageView mDeleTextView = null;

	/**
	 * True after iv_add and false after a confirmed iv_replace; both then call showAddImageAnim,
	 * and isAddPage lets callers tell which one started it.
	 */
	private boolean mIsAddPage = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a BaseARActivity, or this cast throws ClassCastException.
		mContext = (BaseARActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With no container, no view is built and none of the setup below runs.
		if (container == null) {
			return null;
		}
		mRootView = inflater.inflate(R.layout.fragment_diy_book_offline_layout, container, false);
		// initView runs after super.onCreateView because it uses base-class views such as
		// mOfflineFooterView, mReadThroughView and mShareView.
		super.onCreateView(inflater, container, savedInstanceState);
		initView(mRootView);
		mContext.setStarState();

		// Restores the saved page 100 ms later, then renumbers the thumbnails so their tags and
		// labels match their positions.
		mRootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				int index = BookReadingLogUtil.getReadIndex(mContext.getBookPath() + reading_log_name);
				changePage(index);
				resetPageIndex();

			}
		}, 100);

		// With one page or none there is nothing to upload, so the button is disabled and dimmed
		// to half alpha.
		if (mPhotos.size() <= 1) {
			mUploadImageView.setClickable(false);
			mUploadImageView.setAlpha(0.5f);
		}
		return mRootView;
	}

	@Override
	public void onStop() {
		super.onStop();
		mUgcManager.saveUgcForDiy();
	}

	@Override
	public void onDestroyView() {
		// The current index is saved before super.onDestroyView, while mContext still gives the
		// book path.
		BookReadingLogUtil.saveReadIndex(mContext.getBookPath() + reading_log_name, mCurrentImageIndex);
		super.onDestroyView();
	}

	protected void initView(View v) {

		mDefaultOperationView = v.findViewById(R.id.ll_default);
		mCustomOperationView = v.findViewById(R.id.ll_custom);

		mDefaultOperationView.setOnClickListener(this);
		mCustomOperationView.setOnClickListener(this);

		mOperationView = (RelativeLayout) v.findViewById(R.id.rl_operation);

		if (mFeedbackView != null)
			mFeedbackView.setVisibility(View.GONE);

		v.findViewById(R.id.iv_back).setOnClickListener(this);
		mFaceRecordParentView = (FrameLayout) v.findViewById(R.id.fl_face_record_parent);
		// The face-record player draws inside its own parent frame, limited by mMaxDragSize.
		mFaceRecordView = new FaceRecordView(mContext, mFaceRecordParentView, mMaxDragSize);

		mUploadImageView = v.findViewById(R.id.iv_upload);
		mReplaceImageView = v.findViewById(R.id.iv_replace);
		mExploreView = v.findViewById(R.id.iv_explore);
		mDeleTextView = (ImageView) v.findViewById(R.id.iv_delete);
		mAddPageTextView = (ImageView) v.findViewById(R.id.iv_add);

		mDeleTextView.setOnClickListener(this);
		mAddPageTextView.setOnClickListener(this);
		mUploadImageView.setOnClickListener(this);
		mReplaceImageView.setOnClickListener(this);
		mExploreView.setOnClickListener(this);

		mExploreView.setVisibility(View.GONE);
		mReadThroughView.setVisibility(View.GONE);
		mOperationView.setVisibility(View.GONE);
		mUploadImageView.setVisibility(View.VISIBLE);
		mReplaceImageView.setVisibility(View.VISIBLE);
		mShareView.setVisibility(View.GONE);

		FrameLayout.LayoutParams mOfflineFooterViewLayoutParams = (FrameLayout.LayoutParams) mOfflineFooterView.getLayoutParams();
		mOfflineFooterViewLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.login_register_5), 0, getResources().getDimensionPixelSize(R.dimen.login_register_96), 0);
		mOfflineFooterView.setLayoutParams(mOfflineFooterViewLayoutParams);
		mAddViewParent = (LinearLayout) v.findViewById(R.id.ll_add_del);
		mAddPageFrameLayout = (FrameLayout) v.findViewById(R.id.fl_add_page);
		mAddViewParent.setVisibility(View.VISIBLE);

		mAddPageFrameLayout.setOnClickListener(this);
		// An empty book shows the add-page frame and disables delete and upload. Otherwise the UGC
		// button is toggled 300 ms later.
		if (mPhotos.size() == 0) {
			mAddPageFrameLayout.setVisibility(View.VISIBLE);
			mDeleTextView.setClickable(false);
			mDeleTextView.setAlpha(0.5f);
			mUploadImageView.setClickable(false);
			mUploadImageView.setAlpha(0.5f);
			mCloseTooltipParentView.setVisibility(View.GONE);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					clickOpenCloseUGCButton();
				}
			}, 300);
		}
		if (mAddPageView != null)
			mAddPageView.setVisibility(View.INVISIBLE);
		if (mAddPageButton != null)
			mAddPageButton.setVisibility(View.INVISIBLE);
		mRubbishView.setVisibility(View.GONE);
		mShareBalloonView.setVisibility(View.GONE);
		mAddOpenCloseBalloonView.setVisibility(View.GONE);
	}

	@Override
	public void setCustomOperationViewVisible(boolean isVisible) {

	}

	/**
	 * Plays the bottom-in animator on the add/delete bar. This fragment is the listener, so
	 * onAnimationEnd sets the bar's final visibility.
	 */
	public void setAddViewParentInvisible() {
		if (mAddViewParent != null) {
			ObjectAnimator mObjectAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext, R.animator.offline_footer_bottom_in_animator);
			mObjectAnimator.addListener(this);
			mObjectAnimator.setTarget(mAddViewParent);
			mObjectAnimator.start();
		}

	}

	public void setAddViewParentVisible() {
		if (mAddViewParent != null) {
			ObjectAnimator mObjectAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext, R.animator.offline_footer_bottom_out_animator);
			mObjectAnimator.addListener(this);
			mObjectAnimator.setTarget(mAddViewParent);
			mObjectAnimator.start();
		}

	}

	@Override
	public void onAnimationStart(Animator arg0) {

	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		// INVISIBLE stays INVISIBLE, and any other state, GONE included, ends as VISIBLE.
		if (mAddViewParent.getVisibility() != View.INVISIBLE) {
			mAddViewParent.setVisibility(View.VISIBLE);
		} else {
			mAddViewParent.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onAnimationCancel(Animator arg0) {

	}

	@Override
	public void onAnimationRepeat(Animator arg0) {

	}

	@Override
	public void onScale(float pScale) {

		// Zooming past 1x stops the UGC animations. The UGC button closes at any scale.
		if (pScale > 1) {
			stopAllUGCAnimator();
		}
		closeUGCButton();
	}

	@Override
	public void toLeftScroll() {
		super.toLeftScroll();
	}

	@Override
	public void toRightScroll() {
		super.toRightScroll();
	}

	@Override
	protected int getRealImageIndex() {
		// The image index is returned without translation, so an image index and a real index are
		// the same here.
		return mCurrentImageIndex;
	}

	@Override
	protected void rotateView() {
		super.rotateView();
		if (mFaceRecordView != null) {
			// The face-record view turns by the same mAngle as the page.
			mFaceRecordView.rotateView(mAngle);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		super.onClick(v);

		int id = v.getId();
		if (id == R.id.iv_back) {
			// A face video that is playing is stopped before the screen is left. ECNU books leave
			// through the explore path instead of back.
			stopFaceRecrodVideoIfNeeded(false);
			if (mContext.getBookType() == MXRConstant.BOOK_TYPE.ECNU_BOOK) {
				mContext.responseExploreClick();
			} else {
				mContext.responseBackClick();
			}
		} else if (id == R.id.iv_delete) {
			mContext.showAddPageDeleteDialog();
		} else if (id == R.id.iv_replace) {
			DataStatistics dataStatistics = DataStatistics.getInstance(mContext);
			dataStatistics.pressDIYUnderGraph();
			// Index 0 is the cover. Other pages need a confirm dialog before the image picker
			// opens. The cover opens DIYBookActivity with updateBookCover true, under request code
			// 100 + 1.
			if (mCurrentImageIndex != 0) {
				mIsAddPage = false;
				final MaterialDialog materialDialog = MaterialDialogUtil.getDialogCtrlView(mContext);
				materialDialog.setContent(R.string.replace_tip);
				materialDialog.setActionButton(DialogAction.POSITIVE, getResources().getText(R.string.confirm_message));
				materialDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mContext.showAddImageAnim(MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY);
						materialDialog.dismiss();
					}
				});

				materialDialog.setActionButton(DialogAction.NEGATIVE, getResources().getText(R.string.cancel_message));
				materialDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						materialDialog.dismiss();
					}
				});
				materialDialog.show();
			} else {

				Intent diyInt = new Intent(mContext, DIYBookActivity.class);
				Bundle diyData = new Bundle();
				diyData.putString("bookGUID", mContext.getGUID());
				diyData.putString("bookName", mContext.getBook().getBookName());
				diyData.putString("bookAuthor", mContext.getBook().getBookAuthor());
				diyData.putBoolean("updateBookCover", true);
				diyInt.putExtra("book", diyData);

				mContext.startActivityForResult(diyInt, 101);
			}

		} else if (id == R.id.iv_add) {
			mIsAddPage = true;
			mContext.showAddImageAnim(MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY);
		} else if (id == R.id.fl_add_page) {
			responseContentViewClick();
		} else if (id == R.id.iv_upload) {
			// A null network result means no connection, so only a toast is shown.
			if (ConnectServerFacade.getInstance().checkNetwork(mContext) == null) {
				MethodUtil.getInstance().showToast(mContext, getString(R.string.network_error));
			} else {
				// A book whose stored load state is -4 gets the audit_no_upload toast for 3000 ms
				// and is not uploaded.
				if (MXRDBManager.getInstance(mContext).getBook(mContext.getGUID()).getLoadState() == -4) {
					MethodUtil.getInstance().showToastNoTitle(mContext, getString(R.string.audit_no_upload), 3000);
				} else {
					Intent it = new Intent(mContext, DIYUploadActivity.class);
					it.putExtra("book_data", mContext.getBook());
					mContext.startActivityForResult(it, 100);
					// UGC data is saved after the upload activity (request code 100) is started.
					mUgcManager.saveUgcForDiy();
				}
			}
		}
	}

	@Override
	public void playFaceRecordVideo(float postionChangeX, float postionChangeY, String pResourcePath) {
		if (mFaceRecordView != null) {
			// The parent frame is made visible before the video is positioned and played.
			mFaceRecordParentView.setVisibility(View.VISIBLE);
			mFaceRecordView.setPosition(postionChangeX, postionChangeY);
			mFaceRecordView.playVideo(pResourcePath);
		}
	}

	@Override
	public void stopFaceRecrodVideoIfNeeded(boolean isAction) {
		if (mFaceRecordView != null) {
			mFaceRecordView.stopVideo(isAction);
		}
	}

	@Override
	public void setFaceRecordParentView(FrameLayout.LayoutParams pLayoutParams) {
		if (mFaceRecordParentView != null) {
			mFaceRecordParentView.setLayoutParams(pLayoutParams);
		}
	}

	@Override
	protected String getAddedPageIndex() {
		return super.getAddedPageIndex();
	}

	@Override
	public void responseDeleteAddPage() {

		// The DIY info and the page entry are removed from the marker config for the current
		// index. The files are deleted next, while getAddedPageIndex still refers to this page.
		JSONBuild.getInstance().removeDIYInfoByIndex(mContext, mContext.getBookPath() + MXRConstant.MARKER_CONFIG_PATH, mContext.getPageIndexByCurrentImageIndex(mCurrentImageIndex), mCurrentImageIndex);
		JSONBuild.getInstance().removeDIYPageByIndex(mContext.getBookPath() + MXRConstant.MARKER_CONFIG_PATH, mCurrentImageIndex);
		deletePageRelatedFiles();

		// The same position is removed from the photo list and from the thumbnail strip, so the
		// two stay aligned.
		if (mPhotos != null && mCurrentImageIndex < mPhotos.size()) {
			mPhotos.remove(mCurrentImageIndex);
			mPhotosLL.removeViewAt(mCurrentImageIndex);
			// Only the index is adjusted here. Example: with five pages, deleting index 4 leaves
			// four, so the index moves to 3. Other indices are kept as they are.
			if (mCurrentImageIndex >= mPhotos.size()) {
				mCurrentImageIndex = mPhotos.size() - 1;
			}
		}
		// Markers are reloaded because the marker config file has just changed.
		mContext.setPageMarkers();
		if (mPhotos.size() == 0) {
			mAddPageFrameLayout.setVisibility(View.VISIBLE);
			mDeleTextView.setClickable(false);
			mDeleTextView.setAlpha(0.5f);
			mUploadImageView.setClickable(false);
			mUploadImageView.setAlpha(0.5f);
			mCloseTooltipParentView.setVisibility(View.GONE);
		} else {
			// The remaining thumbnails are renumbered. Button views are reset only when setPageNav
			// reports true.
			resetPageIndex();
			if (setPageNav()) {
				resetButtonViews();
			}
		}
		if (mPhotos.size() <= 1) {
			mUploadImageView.setClickable(false);
			mUploadImageView.setAlpha(0.5f);
		}
	}

	@Override
	protected boolean setPageNav() {
		// The first page, which iv_replace treats as the cover, cannot be deleted, so delete is
		// disabled and dimmed there.
		if (mCurrentImageIndex == 0) {
			mDeleTextView.setClickable(false);
			mDeleTextView.setAlpha(0.5f);
		} else {
			mDeleTextView.setClickable(true);
			mDeleTextView.setAlpha(1.0f);
		}
		return super.setPageNav();
	}

	public boolean isAddPage() {
		return mIsAddPage;
	}

	private void deletePageRelatedFiles() {

		// The custom button JSON and the page folder are both named by getAddedPageIndex, under
		// the book path.
		FileOperator.delFile(ARUtil.getInstance().getCustomBtnJsonPath(mContext.getBookPath()) + getAddedPageIndex() + ".json");

		FileOperator.delFolder(mContext.getBookPath() + File.separator + getAddedPageIndex());
	}

	private void resetPageIndex() {

		// Each thumbnail holds an ImageView at child 0 and a TextView at child 1. Both get the
		// thumbnail's position. Example: after deleting position 2 of 4, the labels read 0, 1, 2.
		// Position 0's label is hidden, and this loop never shows it again.
		int childCount = mPhotosLL.getChildCount();
		for (int i = 0; i < childCount; i++) {
			ViewGroup child = (ViewGroup) mPhotosLL.getChildAt(i);
			ImageView mPhotoImageView = ((ImageView) child.getChildAt(0));
			mPhotoImageView.setTag(i);
			TextView mPhotoTextView = (TextView) child.getChildAt(1);
			mPhotoTextView.setText(String.valueOf(i));

			if (i == 0) {
				mPhotoTextView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void setCurrentCustomMarker(int pIndex) {
		// Cleared first, so a page with no matching marker leaves it null.
		mCurrentCustomMarker = null;

		if (mCustomMarkers != null && mCustomMarkers.size() > 0) {
			for (CustomMarker mTargetCustomMarker : mCustomMarkers.getCustomMarkers()) {
				if (mTargetCustomMarker == null) {
					continue;
				}
				// The first marker whose page index matches the page for pIndex wins. Its add-page
				// index is reset to 0 and it is pointed at the UGC custom path.
				if (mTargetCustomMarker.getPageIndex() == getMarkerPageIndexByMarkerIndex(pIndex)) {
					mTargetCustomMarker.setCurrentAddPageIndex(0);
					mCurrentCustomMarker = mTargetCustomMarker;
					mCurrentCustomMarker.setUGCJsonFolder(mUgcManager.getCustomPath());
					break;
				}
			}
		}
	}

	public void addMarker(CustomBitmap pBitmap) {
		// The index is advanced before the insert, so the new thumbnail goes right after the
		// current one. Example: at index 2, the new view is added at 3 and becomes current.
		mCurrentImageIndex++;

		ViewGroup v = (ViewGroup) createImageView(pBitmap);
		mPhotosLL.addView(v, mCurrentImageIndex);
		// Delete, upload and the close tooltip are enabled only when mPhotos holds more than one
		// entry.
		if (mPhotos.size() > 1) {
			mDeleTextView.setClickable(true);
			mDeleTextView.setAlpha(1.0f);
			mUploadImageView.setClickable(true);
			mUploadImageView.setAlpha(1.0f);
			mCloseTooltipParentView.setVisibility(View.VISIBLE);
		}

		removeButtonViews();

		// The main image switches to the marker at the new index, if there is one.
		Marker mTempMarker = mContext.getMarkerByIndex(mCurrentImageIndex);

		if (mTempMarker != null) {

			setImageSwitch(mTempMarker.getPath(), true);
		}

		// The old selection loses its highlight before the new thumbnail gets it.
		if (mCurrentPhotoView != null) {

			mCurrentPhotoView.setBackgroundResource(R.color.book_percent_bg);
		}

		if (mCurrentThumbnailView != null) {

			mCurrentThumbnailView.setBackgroundResource(R.color.transparent);
		}

		if (v != null && v.getChildCount() > 0) {
			mCurrentPhotoView = (TextView) v.findViewById(R.id.tv_photo_selected);
			mCurrentPhotoView.setBackgroundResource(R.color.blue);
			mCurrentThumbnailView = v;
			mCurrentThumbnailView.setBackgroundResource(R.color.diy_select_color);
		}

		// Posted so the scroll happens after the new child is laid out. The offset is the
		// per-thumbnail width times the index, for example 3 × width at index 3.
		mPhotosHSV.post(new Runnable() {

			@Override
			public void run() {
				mPhotosHSV.scrollTo(mPhotosHSVPerWidth * mCurrentImageIndex, 0);

			}
		});
		resetPageIndex();
	}

	public void replacePage(String pSrcPath, String pDestPath, boolean isFirstPage) {

		ImageView replaceImageVew = null;

		// For the cover, the main image refreshes only when the cover is on screen, but thumbnail
		// 0 is always updated. Other pages first have their marker URL replaced in the config and
		// the markers reloaded.
		if (isFirstPage) {
			if (mCurrentImageIndex == 0) {
				Marker mTempMarker = mContext.getMarkerByIndex(mCurrentImageIndex);
				if (mTempMarker != null) {
					setImageSwitch(mTempMarker.getPath(), true);
				}
			}
			replaceImageVew = (ImageView) ((ViewGroup) mPhotosLL.getChildAt(0)).findViewById(R.id.iv_photo_content);
		} else {
			JSONBuild.getInstance().replaceMarkerUrl(pSrcPath, pDestPath, mCurrentImageIndex);
			mContext.setPageMarkers();
			Marker mTempMarker = mContext.getMarkerByIndex(mCurrentImageIndex);
			if (mTempMarker != null) {
				setImageSwitch(mTempMarker.getPath(), true);
			}
			replaceImageVew = (ImageView) mCurrentThumbnailView.findViewById(R.id.iv_photo_content);
		}
		// The thumbnail shows a bitmap built from the new image at pDestPath.
		Bitmap mTempBitmap = ARUtil.getInstance().createChangedImage(pDestPath);
		replaceImageVew.setImageBitmap(mTempBitmap);

	}

	public void setBookName(String bookName) {
		mBookNameView.setText(bookName);
	}

	@Override
	protected void resetDeleteAddedPage(boolean isSuccess) {

	}

	@Override
	public void addPage(String pCustomPath) {
	}
}
