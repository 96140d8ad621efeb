package com.syviria.oldapp.dreambook.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import com.syviria.mcl.mclCamera;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.Card4DRocketOnlineReadFragment;
import com.syviria.oldapp.dreambook.fragment.HandDrawBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookActivation;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.Button3DZone;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.OperaItem;
import com.syviria.oldapp.dreambook.model.Page;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DIYUtils;
import com.syviria.oldapp.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.dialog.OperaTextPopupWindow;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Base for AR reading screens: loads marker images for the current book, decides which page is
 * locked, and manages the add-video/add-image panels and the share/switch popups.
 */
public abstract class BaseARActivity extends AppCompatActivity implements OperaPopupWindow.OnItemOnClickListener,
		View.OnClickListener, ARInterface {
	/**
	 * read type
	 */
	protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
	protected OnLineReadFragment mOnLineReadFragment = null;
	protected OffLineReadFragment mOffLineReadFragment = null;

	/**
	 * book' markers and photos
	 */
	protected List<CustomBitmap> mPhotos = null;
	protected ArrayList<Marker> mMarkers = null;

	protected String mBookPath = null;
	protected Book mBook = null;

	private View mCurrentUgcView;
	private String mActionID;

	private View mScreenBlack;
	private View mParentVideoView;
	private View mParentImageView;
	private Button mImageLocalView;
	private Button mImageActualView;

	protected View mRootView;
	protected boolean mIsOrientation;
	/** book type */
	protected MXRConstant.BOOK_TYPE mBookType;
	private BookActivation mBookActivation;
	private OperaTextPopupWindow mSharePopup;

	protected List<CustomBitmap> mCardPhotos;
	protected ArrayList<Marker> mCardMarkers;
	protected int mLockedPageIndex;
	private boolean mIsDiyBook;
	private boolean mHasModel;

	private List<PageMarker> mPageMarkers;

	private Handler mHandler;
	public boolean hasShowShareText;
	public int mCustomBookScanList;

	private class FileNameSelector implements FilenameFilter {

		@Override
		public boolean accept(File dir, String filename) {
			// The extension is the text after the last dot; a name with no dot is tested as a
			// whole.
			String[] strs = filename.split("\\.");
			if (strs != null && strs.length > 0) {
				String extension = strs[strs.length - 1];
				if (isPicSupport(extension)) {

					return true;

				}
			}
			return false;
		}

	}

	/**
	 * Stops the card timer first, then blocks events, stops audio and the face-record video.
	 */
	public void resetState() {
		if (this instanceof FlashCardsActivity) {
			((FlashCardsActivity) this).stopCardBookTimer();
		}
		noResponseEvents();
		stopAudio(true);
		stopFaceRecrodVideoIfNeeded(false);
	}

	@SuppressLint("UseValueOf")
	private void loadPhotos() {
		Log.e("wz", "mMarkers = " + mMarkers.size());
		String path = mBookPath + MXRConstant.MARKERS_NAME;
		boolean isCardBook = this instanceof FlashCardsActivity;
		if (isCardBook) {
			if (mCardMarkers == null) {
				mCardMarkers = new ArrayList<>();
			}
			// Appends on every call, so a second load adds the markers again.
			mCardMarkers.addAll(mMarkers);
		}
		if (!TextUtils.isEmpty(path)) {
			File dir = new File(path);
			if (dir != null) {
				File[] files = dir.listFiles(new FileNameSelector());
				if (files != null && files.length > 0) {
					// Hand-drawn books prefer the "color_" images. The marker is looked up by the
					// path without "color_" and then repointed to the color file. With no color
					// file, all images are used.
					if (isHandDrawBook()) {
						File[] colors = filterFile(files);
						if (colors != null && colors.length > 0) {
							for (File file : colors) {
								if (file != null) {
									Bitmap b = ARUtil.getInstance().createMarkerImage(file.getAbsolutePath());
									if (b != null) {
										String[] strs = file.getName().split("\\.");
										if (strs != null && strs.length > 0) {
											int index = this.getMarkerIndexByName(
													file.getAbsolutePath().replace("color_", ""),
													file.getAbsolutePath());
											int pageIndex = getMarkerPageIndexByMarkerIndex(index);
											// A marker without a page falls back to page 1, so
											// every photo carries a page label.
											if (pageIndex == -1) {
												pageIndex = 1;
											}
											mPhotos.add(new CustomBitmap(index, String.valueOf(pageIndex), b));
										}
									}
								}
							}
						} else {
							addPhotos(files);
						}
					} else {
						addPhotos(files);
					}
				} else {
					sendMessage(2);
					return;
				}

				// With no usable image the method reports 2 and returns, skipping setLockPageIndex
				// and message 1.
				if (mPhotos == null || mPhotos.size() == 0) {
					sendMessage(2);
					return;
				}
				try {
					// Sorts ascending by marker index. Nulls and non-CustomBitmap items compare
					// equal, and any exception is swallowed, leaving the list in file order.
					Collections.sort(mPhotos, new Comparator() {
						public int compare(Object arg0, Object arg1) {
							if (arg0 != null && arg1 != null) {
								int id1 = 0;
								int id2 = 0;
								if (arg0 instanceof CustomBitmap) {
									id1 = ((CustomBitmap) arg0).getMarkerIndex();
									id2 = ((CustomBitmap) arg1).getMarkerIndex();

								} else {
									return 0;
								}

								return new Integer(id1).compareTo(new Integer(id2));
							} else {
								return 0;
							}
						}
					});
				} catch (Exception e) {

				}

				if (isCardBook) {
					if (mCardPhotos == null) {
						mCardPhotos = new ArrayList<>();
					}
					mCardPhotos.addAll(mPhotos);

				}
			}
		}
		setLockPageIndex();
		sendMessage(1);
	}

	private void setLockPageIndex() {
		// DIY books, books whose activation state is 0 and active hand-draw books get no lock
		// (-1).
		if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK || (mBookActivation != null && mBookActivation.getActivatState() == 0) || mBookType == MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK) {
			mLockedPageIndex = -1;
			return;
		} else {
			// A lock is taken only for books that are not activated. If no marker ID matches,
			// mLockedPageIndex keeps its previous value.
			String markId = MXRDBManager.getInstance(this).getLockedPage(getGUID());
			if (!TextUtils.isEmpty(markId)) {
				if (this instanceof FlashCardsActivity) {
					// For card books a locked marker of "P01" leaves the index unchanged.
					if ("P01".equals(markId)) {
						return;
					}
				}
				boolean isReader = DBActivationManager.getInstance().isBookActivated(this, getGUID());
				if (!isReader) {
					if (mMarkers != null && mMarkers.size() > 0) {
						for (int i = 0; i < mMarkers.size(); i++) {
							Marker m = mMarkers.get(i);
							if (m != null && markId.equals(m.getMarkerID())) {
								mLockedPageIndex = m.getPageIndex();
								break;
							}
						}

					}

				}

			}
		}
	}

	public int getLockedPageIndex() {
		return mLockedPageIndex;
	}

	private void addPhotos(File[] files) {

		if (mPhotos == null) {
			mPhotos = new ArrayList<CustomBitmap>();
		}
		// DIY books ignore the files and read markers from the config. If the book is not the
		// user's own, it is treated as a normal book and mMarkers is rebuilt with IDs "0", "1", …
		// equal to each list position.
		if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
			mIsDiyBook = true;
			mPageMarkers.addAll(JSONBuild.getInstance().getDIYMarkers(mBookPath + MXRConstant.MARKER_CONFIG_PATH));
			if (!DIYUtils.isMyDiyBook(this, mBook)) {
				mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
				mMarkers = new ArrayList<>();
				for (int i = 0; i < mPageMarkers.size(); i++) {
					mPhotos.add(new CustomBitmap(i, String.valueOf(mPageMarkers.get(i).getNum()),
							ARUtil.getInstance().createMarkerImage(mPageMarkers.get(i).getURL(getGUID()))));
					Marker m = new Marker();
					m.setMarkerId(String.valueOf(i));
					m.setPath(mPageMarkers.get(i).getURL(getGUID()));
					Page page = new Page();
					page.setMarkerID(String.valueOf(i));
					page.setPageIndex(mPageMarkers.get(i).getNum());
					m.setPage(page);
					mMarkers.add(m);
				}
			} else {
				for (int i = 0; i < mPageMarkers.size(); i++) {
					mPhotos.add(new CustomBitmap(i, String.valueOf(mPageMarkers.get(i).getNum()),
							ARUtil.getInstance().createMarkerImage(mPageMarkers.get(i).getURL(getGUID()))));
				}
			}

		} else {
			for (File file : files) {
				if (file != null) {
					Bitmap b = ARUtil.getInstance().createMarkerImage(file.getAbsolutePath());
					if (b != null) {
						String[] strs = file.getName().split("\\.");
						if (strs != null && strs.length > 0) {
							// Files whose base name starts with "markerTemp" are never shown;
							// their bitmap is recycled at once.
							if (strs[0].startsWith("markerTemp")) {
								b.recycle();
							} else {
								// Checked with the one-argument lookup first because the
								// two-argument one reports a miss as index 0; images matching no
								// marker are recycled and dropped.
								if (getMarkerIndexByName(file.getAbsolutePath()) == -1) {
									b.recycle();
								} else {
									int index = this.getMarkerIndexByName(file.getAbsolutePath(), null);
									int pageIndex = getMarkerPageIndexByMarkerIndex(index);
									if (pageIndex == -1) {
										pageIndex = 1;
									}
									mPhotos.add(new CustomBitmap(index, String.valueOf(pageIndex), b));
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null, not an empty array, when no file name starts with "color_".
	 */
	private File[] filterFile(File[] files) {
		if (files != null && files.length > 0) {
			List<File> fileList = new ArrayList<File>();
			for (File file : files) {
				if (file.getName().startsWith("color_")) {
					fileList.add(file);
				}
			}
			if (fileList.size() > 0) {
				File[] fileArray = new File[fileList.size()];
				for (int i = 0; i < fileList.size(); i++) {
					fileArray[i] = fileList.get(i);
				}
				return fileArray;
			}
		}
		return null;
	}

	/**
	 * Returns 0, not -1, when nothing matches, so a miss cannot be told from the first marker. On
	 * a match with a non-empty newName, the marker's path is replaced by newName.
	 */
	private int getMarkerIndexByName(String name, String newName) {
		if (mMarkers == null || TextUtils.isEmpty(name)) {
			return 0;
		}
		if (mMarkers.size() > 0) {
			int i = 0;
			for (Marker marker : mMarkers) {
				if (marker != null) {
					if (name.equals(marker.getPath())) {
						if (!TextUtils.isEmpty(newName)) {
							marker.setPath(newName);
						}
						return i;
					}
				}
				i++;
			}
		}
		return 0;

	}

	/**
	 * Returns -1 when mMarkers is null, the name is empty or no marker path equals it.
	 */
	private int getMarkerIndexByName(String name) {
		if (mMarkers == null || TextUtils.isEmpty(name)) {
			return -1;
		}
		if (mMarkers.size() > 0) {
			int i = 0;
			for (Marker marker : mMarkers) {
				if (marker != null) {
					if (name.equals(marker.getPath())) {
						return i;
					}
				}
				i++;
			}
		}
		return -1;

	}

	/**
	 * judge is the photo you scan support
	 */
	private boolean isPicSupport(String extension) {
		// The extension is lowercased before comparing, so only lowercase entries in
		// EXTENSION_SUFFIX can match.
		if (!TextUtils.isEmpty(extension)) {
			if (EXTENSION_SUFFIX != null && EXTENSION_SUFFIX.length > 0) {
				for (String str : EXTENSION_SUFFIX) {
					if (!TextUtils.isEmpty(str) && extension.toLowerCase(Locale.US).equals(str)) {
						return true;
					}

				}
			}

		}
		return false;
	}



	public int getMarkerPageIndexByMarkerIndex(int markerIndex) {
		int pageIndex = -1;
		// DIY books map the index to mPageMarkers; other books use the marker's page. Returns -1
		// when out of range or when there is no page.
		if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
			if (markerIndex < mPageMarkers.size() && markerIndex >= 0) {
				pageIndex = mPageMarkers.get(markerIndex).getNum();
			}
		} else {
			Marker marker = getMarkerByIndex(markerIndex);
			if (marker != null) {
				Page page = marker.getPage();
				if (page != null) {
					pageIndex = page.getPageIndex();
				}
			}
		}
		return pageIndex;
	}

	public String getPanoramaPath() {
		return panoramaPath;
	}

	public void setPanoramaPath(String panoramaPath) {
		// Stored as "GUID,path", e.g. GUID "G1" and "/p" give "G1,/p"; the getter returns that
		// combined form.
		this.panoramaPath = mBook.getGUID() + "," + panoramaPath;
	}

	private String panoramaPath;

	/**
	 * supported picture extension suffix
	 */
	private String[] EXTENSION_SUFFIX;

	@Override
	protected void onStart() {

		// resume the mclCamera if needed
		if (mIsStop && ((MainApplication) getApplication()).getIsUnityInit()) {
			mclCamera.getInstance(getApplicationContext()).Start();
		}
		mIsStop = false;

		if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
			if (isOrientation()) {
				// Delayed 100 ms. mIsOrientation true asks for landscape; the request is made only
				// when the current orientation differs.
				mRootView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isLandscape() != mIsOrientation) {
							if (mIsOrientation) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							} else {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}
						}
					}
				}, 100);
			}
		}
		super.onStart();
	}

	private boolean mIsStop;

	public MXRConstant.IMAGE_ANIM_TYPE getImageAnimType() {
		return mImageAnimType;
	}

	/**
	 * loadPhotos sends 1 after loading and 2 when no marker image was found.
	 */
	public void sendMessage(int message) {
		Message msg = new Message();
		msg.what = message;
		mHandler.sendMessage(msg);
	}

	public void showAddVideoAnim() {
		if (mParentVideoView.getVisibility() != View.VISIBLE) {
			mParentVideoView.setVisibility(View.VISIBLE);
			mScreenBlack.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
			mParentVideoView.startAnimation(anim);
		}
	}

	private void hideAddVideoAnim() {
		if (mParentVideoView.getVisibility() != View.GONE) {
			mParentVideoView.clearAnimation();
			mParentVideoView.setVisibility(View.GONE);
			mScreenBlack.setVisibility(View.GONE);
		}
	}

	private MXRConstant.IMAGE_ANIM_TYPE mImageAnimType;

	public void showAddImageAnim(MXRConstant.IMAGE_ANIM_TYPE type) {
		mImageAnimType = type;
		if (mParentImageView.getVisibility() != View.VISIBLE) {
			mParentImageView.setVisibility(View.VISIBLE);
			mScreenBlack.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
			mParentImageView.startAnimation(anim);
		}
		if (type == MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY) {
			mImageLocalView.setText(getResources().getString(R.string.add_picture));
			mImageActualView.setText(getResources().getString(R.string.take_a_new_picture));
		}
	}

	private void hideAddImageAnim() {
		if (mParentImageView.getVisibility() != View.GONE) {
			mParentImageView.clearAnimation();
			mParentImageView.setVisibility(View.GONE);
			mScreenBlack.setVisibility(View.GONE);
		}
	}

	private OperaPopupWindow mOperaPopup;

	private void operaPopupViewAnim(View anchor) {
		initOperaPopup();

		mOperaPopup.switchBackground(isLandscape());
		mOperaPopup.show(anchor);
	}

	/**
	 * Built once. Later calls only remove the switch action when there is no model, or re-add it.
	 */
	private void initOperaPopup() {
		if (mOperaPopup == null) {
			mOperaPopup = new OperaPopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			OperaItem share = new OperaItem(getResources().getString(R.string.share_picture), R.drawable.icon_share);
			mOperaPopup.addAction(share);

			addSwitchAction();
			mOperaPopup.setItemOnClickListener(this);
		} else {
			if (!mHasModel) {
				mOperaPopup.removeAction(R.drawable.icon_direction_switch);
			} else {
				addSwitchAction();
			}
		}
	}

	private boolean isSpcBook;

	/**
	 * Reads the GUID from mBook, not the argument. Sets the flag only on a match and never clears
	 * it.
	 */
	public void isSpecialBook(Book book) {
		if ("EC58AA3A1ABB412DA05A80519EC092C6".equals(mBook.getGUID()) || "FA25155654FA4EEA9C10659270D20E1F".equals(mBook.getGUID()) || "D2E85DE63FBD48239A099E9FBEBDCACE".equals(mBook.getGUID()) || "0B4273A263984ED8B3728DF9093E6D13".equals(mBook.getGUID())){
			isSpcBook = true;
	}
		
	}


	public void operaCustomShareAnim(View anchor) {
		initCustomSharePopup();
		mSharePopup.show(anchor);
		hasShowShareText = true;
	}

	public void initCustomSharePopup() {
		if (mSharePopup == null) {
			mSharePopup = new OperaTextPopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The scan count is formatted once, when the popup is created; later changes to
			// mCustomBookScanList are not shown.
			mSharePopup.setText(getResources().getString(R.string.custom_book_share_text, mCustomBookScanList));
		}


	}

	/**
	 * The switch action is added only when reading online with a model, and only for those two
	 * fragment types or press ID "1". isActionExist prevents duplicates.
	 */
	private void addSwitchAction() {
		if (mReadType != MXRConstant.READ_TYPE.OFFLINE) {
			if (mOnLineReadFragment != null && mHasModel) {
				if (mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment
						|| mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment || "1".equals(mBook.getPressID())) {
					if (mOperaPopup != null) {
						if (!mOperaPopup.isActionExist(R.drawable.icon_direction_switch)) {
							OperaItem switchDirection = new OperaItem(
									getResources().getString(R.string.direction_switch),
									R.drawable.icon_direction_switch);
							mOperaPopup.addAction(switchDirection);
							mOperaPopup.notifyData();
						}
					}
				}
			}
		}
	}

	public void removeActionCloseGround() {
		if (mOperaPopup != null) {
			boolean isExist = mOperaPopup.isActionExist(R.drawable.icon_close_ground);
			if (isExist) {
				mOperaPopup.removeAction(R.drawable.icon_close_ground);
				mOperaPopup.notifyData();
				mClickedOperaItem = true;
			}
		}
	}

	private boolean mClickedOperaItem;

	/**
	 * Read progress is saved only for normal books not in continue-reading mode. mActionID is
	 * cleared after any non-empty value, so it is saved once.
	 */
	public void saveHotPointAndReadPercent() {
		if (!TextUtils.isEmpty(mActionID)) {
			if (isNormalBook()) {
				if (!isContinueReading()) {
					changeReadPercent(mActionID, true);
				}
			}
			mActionID = null;
		}
	}

	public String getMarkerPathByIndex(int index) {
		Marker maker = getMarkerByIndex(index);
		if (maker != null) {
			// E.g. book path "/b" and marker "M3" give "/b/M3/".
			return mBookPath + File.separator + maker.getMarkerID() + File.separator;
		}
		return null;
	}

	public String getMarkerPathByIndex() {
		return getMarkerPathByIndex(mOffLineReadFragment.getCurrentImageIndex());
	}

	public String getMarkerIDByIndex(int index) {
		Marker maker = getMarkerByIndex(index);
		if (maker != null) {
			return maker.getMarkerID();
		}
		return null;
	}


	public void addReadTime() {
		if (mCurrentUgcView != null) {
			TextView tvReadTime = (TextView) mCurrentUgcView.getTag(R.id.tag_readtime);
			Button3D button3D = (Button3D) mCurrentUgcView.getTag();
			// Zone buttons do not count reading time. Other buttons show their updated count in
			// the read-time label.
			if (!(button3D instanceof Button3DZone)) {
				int readTime = mOffLineReadFragment.addReadTime(button3D.getID());
				if (tvReadTime.getVisibility() == View.GONE) {
					tvReadTime.setVisibility(View.VISIBLE);
				}
				tvReadTime.setText(String.valueOf(readTime));
			}

		}
	}

}
