package com.syviria.oldapp.dreambook.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.Button3DZone;
import com.syviria.oldapp.dreambook.model.Group;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.model.Vector3D;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DIYUtils;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base screen for AR reading. It builds the 2D overlay views for Button3D hotspots, routes their
 * taps and swipes, and relays Unity screenshot and share callbacks.
 */
@SuppressLint("ClickableViewAccessibility")
public abstract class BaseARActivity extends AppCompatActivity implements
		OperaPopupWindow.OnItemOnClickListener, View.OnClickListener, ARInterface {
	private boolean isCommonModelType;
	protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
	protected OnLineReadFragment mOnLineReadFragment = null;
	protected OffLineReadFragment mOffLineReadFragment = null;
	protected String mBookPath = null;
	protected Book mBook = null;
	protected HashMap<String, BaseEvent> mEvents = null;
	private HashMap<String, String> mResources = null;
	protected int mCurrentMarkerIndex = 0;
	private long mClickTime = 0;
	private ImageView mCurrentAudioView;
	/*pad页边*/
	private int mImagePadding;
	private int mDefaultButtonSize;
	/**
	 * 比例 与按钮的x z轴比例相乘
	 */
	private float mScaleFactor;

	private MXRConstant.BOOK_MODE_TYPE mBookModeType;

	private int mLastX;
	private int mLastY;
	private int mMoveOffset;

	@SuppressLint("InflateParams")
	@Override
	public void addView(Button3D button) {
		if(button == null){
			return;
		}
		View ugcView = LayoutInflater.from(this).inflate(R.layout.ugc_layout, null);//基本上一个button对应一个ugcView
		ImageView imageView = ugcView.findViewById(R.id.ugc_image);
		TextView readTimeView = ugcView.findViewById(R.id.read_time);
		imageView.setTag(R.id.tag_readtime, readTimeView);//button点击次数的view
		imageView.setTag(R.id.tag_parent, ugcView);
		Size buttonSize = new Size(mDefaultButtonSize, mDefaultButtonSize);

		if (!button.isCustom()) {
			if (mResources != null) {
				// This must run before the associ fields are read below, because it copies them
				// from the button's events onto the button.
				setDefaultButton3DIcon(button);
				String path = mResources.get(button.getImageID());
				String associButtonType = button.getAssociButtonType();
				String associButtonName = button.getAssociButtonName();
				//查找是否有自己录制的资源： 格式 MarkersStackButton_custom/音频绑定的
				if (associButtonType != null && associButtonType.equals("1")) {
					path = Environment.getExternalStorageDirectory()
							+ File.separator
							+ "DreamBook"
							+ File.separator
							+ getGUID()
							+ "/others/MarkersStackButton_custom/"
							+ associButtonName;
				}
				if (!TextUtils.isEmpty(path)) {
					Bitmap buttonIcon = ARUtil.getInstance()
							.createUnchangedImage(path);
					//判断Button图片是否加载成功
					if (buttonIcon != null) {
						imageView.setImageBitmap(buttonIcon);
						// Only new-mode books size the view from the icon. Other modes keep the
						// default square.
						if (mBookModeType == MXRConstant.BOOK_MODE_TYPE.NEW_BOOK) {
							buttonSize = getButtonSizeForNewBook(new Size(
									buttonIcon.getWidth(), buttonIcon
											.getHeight()), button.getScale());
						}
					} else {
						setUnknowImage(imageView, button);
					}
				} else {
					setUnknowImage(imageView, button);
				}
				// For type "1", the bitmap loaded from the recording path is set after the
				// fallback icons above, so it replaces them.
				if (associButtonType != null && associButtonType.equals("1")) {
					String imagePath = Environment.getExternalStorageDirectory()
							+ File.separator
							+ "DreamBook"
							+ File.separator
							+ getGUID()
							+ "/others/MarkersStackButton_custom/"
							+ associButtonName;
					Bitmap imageBitmap = ARUtil.getInstance().createUnchangedImage(imagePath);
					imageView.setImageBitmap(imageBitmap);
				}
				// Padding is applied only when animationTypes is 0. clickImageView likewise
				// ignores buttons with any other animation type.
				if (button.getAnimationTypes() == 0) {
					imageView.setPadding(mImagePadding, mImagePadding,
							mImagePadding, mImagePadding);
				}
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			} else {
				// Without a resource map, non-custom buttons get only the default audio
				// background.
				imageView.setBackgroundResource(R.drawable.select_btn_default_audio);
			}
		} else {
			// Default DIY buttons show default art unless the book is the user's own DIY book.
			// playCurrentViewAnim and resetCurrentAudioView make the same choice.
			if (button.isDiyDefault() && !DIYUtils.isMyDiyBook(this, mBook)) {
				setDIYDefaultImage(button.getActionType(), imageView);
			} else {
				setCustomImage(button.getActionType(), imageView);
			}
		}
		// The button is stored as the untagged view tag. resetCurrentAudioView and
		// playCurrentViewAnim read it back from here.
		imageView.setTag(button);
		//卡片类型为认知、听、看闪卡，不是知识超市
		if (isCardOfflineExceptBaike()) {
			if (button.isCustom()) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickImageView(button, v);
					}
				});
			} else {
				imageView.setOnTouchListener(new View.OnTouchListener() {
					@SuppressWarnings("deprecation")
					@SuppressLint("InlinedApi")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								mLastX = (int) event.getRawX();//x轴
								mLastY = (int) event.getRawY();//y轴
								break;
							case MotionEvent.ACTION_MOVE:
								break;
							case MotionEvent.ACTION_CANCEL:
								break;
							case MotionEvent.ACTION_UP:
								int dx = (int) event.getRawX() - mLastX;
								int dy = (int) event.getRawY() - mLastY;
								// A release within mMoveOffset of the press on both axes is a tap.
								// For example, with an offset of 10, dx=5 and dy=-4 is a tap.
								// dx=30 and dy=2 scrolls left, and dx=-30 and dy=2 scrolls right.
								if (Math.abs(dx) <= mMoveOffset && Math.abs(dy) <= mMoveOffset) {
									clickImageView(button, v);
								} else if (dy > mMoveOffset) {
									if (dx > 0) {
										if(mOffLineReadFragment != null){
											mOffLineReadFragment.toLeftScroll();
										}
									} else {
										if(mOffLineReadFragment != null){
											mOffLineReadFragment.toRightScroll();
										}
									}
								} else if (dx > mMoveOffset) {
									if(mOffLineReadFragment != null){
										mOffLineReadFragment.toLeftScroll();
									}
								} else {
									if(mOffLineReadFragment != null){
										mOffLineReadFragment.toRightScroll();
									}
								}
								break;
						}
						// Returning true consumes ACTION_DOWN, so this view keeps receiving the
						// rest of the gesture, including ACTION_UP.
						return true;
					}
				});
			}
		} else {//知识超市
			Marker marker = getMarkerByIndex(mCurrentMarkerIndex);
			String strFilePath = mBookPath + "/" + marker.getFolderName();
			MXRFileListManager fileManager = new MXRFileListManager();
			// 判断是否离线
			if (mBook.getBookType().equals("0") && button.getActionType() != MXRConstant.ACTION_TYPE.DE_ACTION_COMMENT && button.getActionType() != MXRConstant.ACTION_TYPE.DE_ACTION_WEBSITE) {
				// The button is greyed out and only shows a loading toast when the page folder is
				// missing or not marked downloaded. A custom button whose folder exists is the
				// exception.
				if ((!FileOperator.isFileExist(strFilePath) || !fileManager.pageIsDownloaded(getGUID(), marker.getFolderName())) && !(button.isCustom() && FileOperator.isFileExist(strFilePath))) {
					ColorMatrix cm = new ColorMatrix();
					// Zero saturation renders the icon in grayscale.
					cm.setSaturation(0);
					ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cm);
					imageView.setColorFilter(cmcf);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(BaseARActivity.this, R.string.loading_resource, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clickImageView(button, v);
						}
					});
				}
			} else {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickImageView(button, v);
					}
				});
			}
		}
		// The view is attached only in offline reading with a fragment present. Otherwise it is
		// built but never shown.
		if (mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null) {
			mOffLineReadFragment.addView(button, imageView, buttonSize);
		}
	}

	public void setDefaultButton3DIcon(Button3D button) {
		if(button == null){
			return;
		}
		if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
			// Shake actions are re-enabled whenever an offline button icon is set up.
			canShakeActionInvoke = true;//陀螺仪晃动是否可执行
			BaseAction action = ARUtil.getInstance().hasModel3DAction(mEvents, button);
			if (action != null) {
				button.setAssociButtonName(action.getAssociButtonName());
				button.setAssociButtonType(action.getAssociButtonType());
			}
			if (mEvents == null) {
				return;
			}

			// Events are keyed as "DE_EVENT_TOUCH_BUTTON+" followed by the button ID. Each action
			// overwrites the previous one, so the last action's associ values win.
			BaseEvent event = mEvents.get("DE_EVENT_TOUCH_BUTTON+" + button.getID());
			if(event != null){
				Group instanceGroup = event.getInstanceGroup();
				if (instanceGroup != null) {
					ArrayList<BaseAction> baseActions = instanceGroup.getActions();
					if (baseActions != null && baseActions.size() > 0) {
						for (BaseAction baseAction : baseActions) {
							String associButtonName = baseAction.getAssociButtonName();
							String associButtonType = baseAction.getAssociButtonType();
							button.setAssociButtonName(associButtonName);
							button.setAssociButtonType(associButtonType);
						}

					}
				}
			}
		}
	}

	private void setCustomImage(MXRConstant.ACTION_TYPE type, ImageView imageView) {
		switch (type) {
			case DE_ACTION_2D_IMAGE:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_image);
				break;
			case DE_ACTION_2D_VIDEO:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_video);
				break;
			case DE_ACTION_AUDIO:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_audio);
				break;
			case DE_ACTION_WEBSITE:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_link);
				break;
			case DE_ACTION_COMMENT:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_comment);
				break;
			case DE_ACTION_FACE_RECORD:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_face_record);
				break;
			// Unknown, 3D model and 3D button actions fall back to the audio art.
			case UN_KNOW:
			case DE_ACTION_3D_MODEL:
			case DE_ACTION_3D_BUTTON:
				imageView.setBackgroundResource(R.drawable.select_btn_custom_audio);
				break;
			default:
				break;
		}
	}

	private void setDIYDefaultImage(MXRConstant.ACTION_TYPE type, ImageView imageView) {
		switch (type) {
			case DE_ACTION_2D_IMAGE:
				imageView.setBackgroundResource(R.drawable.select_btn_default_image);
				break;
			case DE_ACTION_2D_VIDEO:
				imageView.setBackgroundResource(R.drawable.select_btn_default_video);
				break;
			case DE_ACTION_AUDIO:
				imageView.setImageResource(R.drawable.select_btn_default_audio);
				break;
			case DE_ACTION_WEBSITE:
				imageView.setBackgroundResource(R.drawable.select_btn_default_link);
				break;
			case DE_ACTION_COMMENT:
				imageView.setBackgroundResource(R.drawable.select_btn_default_comment);
				break;
			case DE_ACTION_FACE_RECORD:
				imageView.setBackgroundResource(R.drawable.select_btn_default_face_record);
				break;
			case UN_KNOW:
			case DE_ACTION_3D_MODEL:
			case DE_ACTION_3D_BUTTON:
				imageView.setBackgroundResource(R.drawable.btn_default_audio);
				break;
			default:
				break;
		}
	}
	private boolean canShakeActionInvoke;

	//按钮点击处理，800毫秒内的重复点击忽略
	private void clickImageView(final Button3D button, View v) {
		if(button.getAnimationTypes() != 0){
			return;
		}
		if (button == null || v == null ) {
			return;
		}
		// Taps within 800 ms of the last accepted tap are dropped. mClickTime moves only on
		// accepted taps: taps at 1000 and 1800 both run, but one at 1500 does not.
		if (System.currentTimeMillis() - mClickTime < 800) {
			return;
		}
		mClickTime = System.currentTimeMillis();

		if (this instanceof FlashCardsActivity) {
			((FlashCardsActivity) this).stopCardBookTimer();
		}
		// Tapping the view that is already playing audio does nothing more when
		// stopContinueReadIfNeeded reports that it stopped continuous reading.
		if (mCurrentAudioView == v && stopContinueReadIfNeeded()) {
			return;
		}
		ARUtil.getInstance().saveButtonClickCount(this, mReadType);
		if (button.isCustom()) {
			clickCustomButton3D(button, v);
		} else {
				// While continuous reading is on, a tap on a default button only switches it off
				// and plays nothing.
				if (isContinueReading()) {
					setIsContinueReading(false);
				} else {
					clickDefaultButton3D(button, v);
				}
		}
		// The first tap stops the button guide animation. It also records once, across processes,
		// that the first button was clicked.
		if (mOffLineReadFragment != null && mOffLineReadFragment.mGucButtonAnimator != null && mOffLineReadFragment.mGucButtonAnimator.isStart()) {
			mOffLineReadFragment.mGucButtonAnimator.stopAll();
			boolean hasClickFirstButton = getSharedPreferences("first_btn_anim", Context.MODE_MULTI_PROCESS).getBoolean("has_click_first_btn", false);
			if (!hasClickFirstButton){
				getSharedPreferences("first_btn_anim", Context.MODE_MULTI_PROCESS).edit().putBoolean("has_click_first_btn",true).commit();
			}
		}
	}

	/**
	 * 是否卡片类型并且非百科类型，即离线播放的资源书
	 *
	 */
	private boolean isCardOfflineExceptBaike() {
		// Only the LISTEN, LOOK and COGNITION card types count. Every other type, and every
		// activity that is not a flash-card activity, returns false.
		if (this instanceof FlashCardsActivity) {
			switch (((FlashCardsActivity) this).getCardType()) {
				case LISTEN:
				case LOOK:
				case COGNITION:
					return true;
				default:
					break;
			}
		}
		return false;
	}

	/**
	 * Message for share SDK Unity 分享SDK
	 *
	 * @param platFormNumber
	 */
	public void responseShareSDK(final int platFormNumber) {
		// The dialog dismissal and activity launch are posted to the UI thread so callers on any
		// thread can use this.
		runOnUiThread(new Runnable() {
			public void run() {
				dismissCurrentDialog();	//截屏加载框
				 goCustomShareSDKActivity(platFormNumber,null);
			}
		});
	}

	/**
	 * 图片保存到相册后提示并刷新相册
	 */
	public void showCustomToast() {
		final String info = getString(R.string.save_photo_sdcard_succeed_message);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissCurrentDialog();
				MethodUtil.getInstance().showCustomToast(BaseARActivity.this,
						info, 1000);
				updateAlbumView();
			}
		});
	}

	public void responseTakePhoto(MXRConstant.UNITY_SHARE_TYPE shareType) {
		// Screenshots work only in online reading with a live Unity player. The loading dialog
		// shown here is dismissed later by responseShareSDK or showCustomToast.
		if (mReadType == MXRConstant.READ_TYPE.OFFLINE || mOnLineReadFragment == null || mOnLineReadFragment.getUnityPlayer() == null) {
			return;
		}
		showModelLoadingDialog();
		mOnLineReadFragment.getUnityPlayer().setTakeScreenshot(MXRConstant.SHARED_PICTURE, 0, shareType);
	}

	public void MsgTakeScreenshot(String path) {
		if (mOnLineReadFragment != null) {
			// For the common model type, this sends "0" to MsgShowOrCloseUI instead of taking the
			// Unity screenshot.
			if (isCommonModelType) {
				MsgShowOrCloseUI("0");
			} else {
				UnityPlayer.UnitySendMessage("Game", "PickerImage", path);
				mOnLineReadFragment.getUnityPlayer().takeScreenshot(path);
			}
		}
	}

	private Size getButtonSizeForNewBook(Size buttonSize,
										 Vector3D buttonVector3d) {
		if (buttonSize == null || buttonVector3d == null) {
			return null;
		}
		// Width scales by the icon width, the button's X scale and mScaleFactor, and height uses
		// Z. A 100x80 icon with x=1.5, z=2 and factor 0.5 gives 75x80. If either side truncates to
		// 0, a default square is used.
		int width = (int) (buttonSize.getWidth() * buttonVector3d.getX() * mScaleFactor);
		int height = (int) (buttonSize.getHeight() * buttonVector3d.getZ() * mScaleFactor);
		Size size = new Size();
		if (width == 0 || height == 0) {
			size.setWidth(mDefaultButtonSize);
			size.setHeight(mDefaultButtonSize);
		} else {
			size.setWidth(width);
			size.setHeight(height);
		}
		return size;
	}

	private void setUnknowImage(ImageView imageView, Button3D button) {
		if (imageView != null && button != null) {
			switch (button.getActionType()) {
				case DE_ACTION_2D_IMAGE:
					imageView
							.setImageResource(R.drawable.select_btn_default_image);
					break;
				case DE_ACTION_2D_VIDEO:
					imageView
							.setImageResource(R.drawable.select_btn_default_video);
					break;
				case DE_ACTION_AUDIO:
					imageView
							.setImageResource(R.drawable.select_btn_default_audio);
					break;
				case DE_ACTION_WEBSITE:
					imageView
							.setImageResource(R.drawable.select_btn_default_link);
					break;
				case DE_ACTION_3D_MODEL:
					imageView
							.setImageResource(R.drawable.select_btn_default_model);
					break;
				case DE_ACTION_COMMENT:
					imageView
							.setBackgroundResource(R.drawable.select_btn_default_comment);
					break;
				default:
					break;
			}
		}
	}

	public void resetCurrentAudioView() {
		if (mCurrentAudioView != null && mCurrentAudioView.getTag() != null && mCurrentAudioView.getTag() instanceof Button3D) {
			Button3D button = (Button3D) mCurrentAudioView.getTag();
			// Custom buttons get back their static audio art and stay the current view. Default
			// buttons are cleared to transparent, re-padded and released.
			if (button.isCustom()) {
				if (button.isDiyDefault() && !DIYUtils.isMyDiyBook(this, mBook)) {
					mCurrentAudioView.setBackgroundResource(R.drawable.btn_default_audio);
				} else {
					mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
				}
			} else {
				mCurrentAudioView.setBackgroundResource(R.drawable.alpha);
				mCurrentAudioView.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
				mCurrentAudioView = null;
			}
		}
		// The card animation is stopped even when no current view is set.
		stopPlayCardAnim(true);
	}

	public void setCurrentAudioView(ImageView currentAudioView) {
		mCurrentAudioView = currentAudioView;
	}

	public View getCurrentAudioView() {
		return mCurrentAudioView;
	}

	public void playCurrentViewAnim() {
		if (mCurrentAudioView != null && mCurrentAudioView.getTag() != null) {
			// Zones are never animated.
			if (mCurrentAudioView.getTag() instanceof Button3DZone)	//点击的是动画
				return;
			if (mCurrentAudioView.getTag() instanceof Button3D) {
				Button3D button = (Button3D) mCurrentAudioView.getTag();
				if (button.isCustom() && (!button.isDiyDefault() || DIYUtils.isMyDiyBook(this, mBook))) {
					mCurrentAudioView.setBackgroundResource(R.drawable.animation_custom_audio);
				} else {
					// Default buttons animate only when isPlayCardAnim allows it.
					if (!isPlayCardAnim(button)) {
						return;
					}
					mCurrentAudioView.setBackgroundResource(R.drawable.animation_default_audio);
				}
				ARUtil.getInstance().startAnimDrawable(mCurrentAudioView);
			}
		}
	}

}
