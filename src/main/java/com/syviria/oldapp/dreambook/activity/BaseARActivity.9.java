package com.syviria.oldapp.dreambook.activity;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.Card4DRocketOnlineReadFragment;
import com.syviria.oldapp.dreambook.fragment.ColorEggBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.CurriculumScheduleReadFragment;
import com.syviria.oldapp.dreambook.fragment.HandDrawBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.BaseModel;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.CommonModel3D;
import com.syviria.oldapp.dreambook.model.CustomModel3D;
import com.syviria.oldapp.dreambook.model.Game;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.Model3D;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.dialog.ARNoResDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.dialog.ProgressLoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.VideoViewDialog;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.HashMap;

/**
 * Base activity for AR reading. Most Msg* methods push their UI work through runOnUiThread, so
 * they can be invoked from a non-UI thread; fields they change are then read on the UI thread.
 */
public abstract class BaseARActivity extends AppCompatActivity implements
		OperaPopupWindow.OnItemOnClickListener, View.OnClickListener, ARInterface {

	protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
	protected OnLineReadFragment mOnLineReadFragment = null;
	protected OffLineReadFragment mOffLineReadFragment = null;
	protected String mBookPath = null;

	//当前扫到的Marker索引（也是E的索引）
	protected int mCurrentMarkerIndex = 0;

	/** 当前弹出的对话框 */
	private Dialog mCurrentDialog = null;

	protected MXRConstant.MODEL_TYPE mModelType;
	//当前加载的动画的包名
	private String mModelPath;
	private boolean isCommonModelType;
	private String mCommonModelPath;
	private String mCaption;
	private String modelType;
	private boolean mIsFirstAudio;
	// 当前Marker是否带logo图片
	private boolean mHasMarkerWithLogo;
	private int statisticsType;
	private boolean isABBtnGame;

	private String mCameraBackground;

	public int mCustomBookScanList; //扫描清单

	public boolean mIsSetCurMarkerFromUnity;
	private boolean mSuperColorEgg;

	//点击Button3D 进入到这个方法
	public void clickDefaultButton3D(int position) {
		Marker marker = getMarkerByIndex(position);
		boolean isbool = isCardRocket();

		if (marker == null) {
			return;
		}
		// The event key is "DE_EVENT_TRACKED+" followed by the marker ID, e.g. marker ID "12"
		// gives "DE_EVENT_TRACKED+12". A missing marker or button returns before any model state
		// changes.
		Button3D btn = ARUtil.getInstance().getFirstButton3D(mEvents,
				"DE_EVENT_TRACKED+" + marker.getMarkerID());
		if (btn == null) {
			return;
		}
		BaseAction baseAction = ARUtil.getInstance().hasModel3DAction(mEvents,
				btn);
		if (baseAction != null) {
			boolean isGame = (baseAction instanceof Game);

			String actionModelId;
			if (isGame) {
				actionModelId = ((Game) baseAction).getGameID();
				mModelType = MXRConstant.MODEL_TYPE.GAME;
				mLinkedResources = ((Game) baseAction).getLinkedResources();
				mShowStyle = ((Game)baseAction).getShowStyle();
			} else {
				actionModelId = ((BaseModel) baseAction).getModelID();
				mModelType = MXRConstant.MODEL_TYPE.MODEL;
			}

			// Path fields change only when the action has a non-empty model ID and the resource
			// map is loaded. Otherwise mModelPath and the caption keep their values from the
			// previous call, but Unity is still notified below.
			if (!TextUtils.isEmpty(actionModelId) && mResources != null) {// 说明该动作或激励配置了Action，那么首先更新加载的Action
				mActionID = baseAction.getID();
				String actionPath = mResources.get(actionModelId);// 根据Model的ID找到
																	// 动画的存储路径
				boolean isModel = (baseAction instanceof Model3D);
				if (!(isModel || isGame)) {// 共通模型或自定义模型
					if (baseAction instanceof CommonModel3D) {// 是 共通模型类型
						isCommonModelType = true;
						mCommonModelPath = mResources.get("common_label_"
								+ actionModelId);
						mCaption = ((CommonModel3D) baseAction).getCaption();
						String style = ((CommonModel3D) baseAction)
								.getExhibitionStyle();
						// Exhibition style "1" maps to "1"; any other value, null included, maps
						// to "0".
						if ("1".equals(style)) {
							modelType = "1";
						} else {
							modelType = "0";
						}

						if (!TextUtils.isEmpty(actionPath)) { // 加载的时候只需要Model包。

							// This keeps the prefix up to and including the model ID: path
							// "a/b/M1/x.bundle" with ID "M1" gives "a/b/M1".
							int index = actionPath.indexOf(actionModelId);
							if (index >= 0) {// 截取包名
								mModelPath = actionPath.substring(0, index)
										+ actionModelId;
							}
							// Store type 2 overrides the prefix derived above, so this check must
							// stay after it.
							if(((CommonModel3D) baseAction).getResStoreType() == 2){//存在在Common下
								mModelPath = MXRConstant.COMMON_PATH
										+ ((CommonModel3D) baseAction)
												.getResStorePath() + "_2";//_2 是 类型
							}
						}
					}

					else if (baseAction instanceof CustomModel3D){

						isCommonModelType = false;
						modelType = "";
						mCaption = ""; // 自定义模型caption为空
						// This keeps the suffix from the book GUID onward: "/sd/books/G1/m/x" with
						// GUID "G1" gives "G1/m/x".
						int index = actionPath.indexOf(mBook.getGUID());
						if (index >= 0) {// 截取包名
							mModelPath = actionPath.substring(index);
						}
						if(((CustomModel3D) baseAction).getResStoreType() == 2){//存在在Common下
							mModelPath = MXRConstant.COMMON_PATH
									+ ((CustomModel3D) baseAction)
									.getResStorePath() + "_4";//_4 是 自定义模型类型

							if(!(new File(actionPath)).exists()){

							}
						}

					}
				} else { // 2. 普通类型的
					// Clear the values a previous common model may have set, so they do not carry
					// over to a plain model or game.
					modelType = "";
					mCaption = ""; // Model3D的caption为空
					isCommonModelType = false;
					if (isModel) {
						mCameraBackground = ((Model3D) baseAction).getCameraBackground();
					}
					if (!TextUtils.isEmpty(actionPath)) {

						int index = actionPath.indexOf(mBook.getGUID());
						if (index >= 0) {// 截取包名
							mModelPath = actionPath.substring(index);
						}
						if(isModel){ // 根据commonModelType判断类型
							String commonModelType = ((Model3D)baseAction).getCommonModelType();
							// A "cml" Model3D is handled like a common model. Its path is cut at
							// the model ID and replaces the GUID-based value set just above.
							if("cml".equals(commonModelType)){
								isCommonModelType = true;
								mCommonModelPath = mResources.get("common_label_"
										+ actionModelId);
								int i = actionPath.indexOf(actionModelId);
								if(i >= 0){
									mModelPath = actionPath.substring(0,i) + actionModelId;
								}
								modelType = "1";

								mCaption = ((Model3D) baseAction).getCaption();
								if(((Model3D)baseAction).getResStoreType() == 2){
									mModelPath =  MXRConstant.COMMON_PATH
											+ ((Model3D)baseAction).getResStorePath() + "_2";
								}
							}else{
								mCameraBackground = ((Model3D)baseAction).getCameraBackground();
								if(((Model3D)baseAction).getResStoreType() == 2){
									mModelPath =  MXRConstant.COMMON_PATH
											+ ((Model3D)baseAction).getResStorePath() + "_0";
								}

							}
						}


					}

				}

			}

			// The notification is sent whether or not the path was updated. Card-rocket and
			// curriculum reading get the marker position; other modes get the action.
			if(isbool){
				MsgBaiKeBookModelMarkerChanged(position);
			}else{
				MsgShow4DModelDetailEvent(baseAction);
			}

		} else {// 如果当前的Marker没有配置Model 那么 并且是百科的阅读过程中。通知Unity.
			// A marker without a model action is reported only in card-rocket or curriculum
			// reading.
			if(isbool){
				MsgBaiKeBookOtherMarkerChanged(position);
			}


		}
	}

	/**
	 * True only when the read type is not offline and the online fragment is a card-rocket or
	 * curriculum fragment.
	 */
	private boolean isCardRocket(){
		return mReadType != MXRConstant.READ_TYPE.OFFLINE && mOnLineReadFragment != null &&
				(mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment || mOnLineReadFragment instanceof CurriculumScheduleReadFragment);
	}

	/**
	 * This resolves the same path as clickDefaultButton3D but sends nothing. storeType defaults to
	 * 1, so only an explicit 2 skips the resource-map lookup.
	 */
	public void setModelPath(int position) {

		Marker marker = getMarkerByIndex(position);
		if (marker == null)
			return;
		Button3D btn = ARUtil.getInstance().getFirstButton3D(mEvents,
				"DE_EVENT_TRACKED+" + marker.getMarkerID());
		if (btn == null) {
			return;
		}
		BaseAction baseAction = ARUtil.getInstance().hasModel3DAction(mEvents,
				btn);

		// 说明该动作或激励配置了Action，那么首先更新加载的Action
		if (baseAction != null) {

			String actionModelId = null;
			int storeType = 1; // 存储类型

			boolean isGame = false;
			boolean isModel = false;
			boolean isCommonModel = false;
			boolean isCustomModel = false;

			if (baseAction instanceof Model3D) {
				isModel = true;
				Model3D model3D = (Model3D) baseAction;
				String movemoden = model3D.getMovemode();
				// mSuperColorEgg and isABBtnGame are only ever set to true in this method, never
				// cleared.
				if("1".equals(movemoden)){//移动模型
					mSuperColorEgg = true;
				}
				actionModelId = model3D.getModelID();
				storeType = model3D.getResStoreType();
				mModelType = MXRConstant.MODEL_TYPE.MODEL;

				if("cml".equals(model3D.getCommonModelType())) {
					// 说明存储在common文件中
					if (storeType == 2) {
						// _2代表共通模型，_0 代表模型
						mModelPath = MXRConstant.COMMON_PATH
								+ model3D.getResStorePath() + "_2";
					}
				}else{
					if (storeType == 2) {
						// _2代表共通模型，_0 代表模型
						mModelPath = MXRConstant.COMMON_PATH
								+ model3D.getResStorePath() + "_0";
					}
				}

				if(baseAction.getOperatingMode() == 1){//AB按钮游戏
					isABBtnGame = true;
				}

			} else if (baseAction instanceof Game) {
				isGame = true;
				Game game = (Game) baseAction;
				actionModelId = game.getGameID();
				mModelType = MXRConstant.MODEL_TYPE.GAME;
				mLinkedResources = game.getLinkedResources();
				mShowStyle = game.getShowStyle();
			} else {
				if (baseAction instanceof CommonModel3D) {
					isCommonModel = true;
					CommonModel3D commonModel3d = (CommonModel3D) baseAction;
					actionModelId = commonModel3d.getModelID();
					storeType = commonModel3d.getResStoreType();
					mModelType = MXRConstant.MODEL_TYPE.MODEL;

					if (storeType == 2) {
						// _2代表共通模型，_0 代表模型
						mModelPath = MXRConstant.COMMON_PATH
								+ commonModel3d.getResStorePath() + "_2";
					}
				}

				else if (baseAction instanceof CustomModel3D){

					isCustomModel = true;
					CustomModel3D customModel3d = (CustomModel3D) baseAction;
					actionModelId = customModel3d.getModelID();
					storeType = customModel3d.getResStoreType();
					mModelType = MXRConstant.MODEL_TYPE.MODEL;

					if (storeType == 2) {
						// _4代表自定义模型类型
						mModelPath = MXRConstant.COMMON_PATH
								+ customModel3d.getResStorePath() + "_4";
					}
				}


			}

			// 不在Common下存储的，从资源表里找存储路径
			if ((isGame || isModel || isCommonModel || isCustomModel) && storeType != 2
					&& mResources != null) {
				// Store-type-2 paths were already built from COMMON_PATH above. A Game always
				// reaches this lookup because its storeType stays 1.
				if (!TextUtils.isEmpty(actionModelId)) {
					//从存放路径map里面找该模型id对应的路径
					String actionPath = mResources.get(actionModelId);// 根据Model/Game的ID找到动画的存储路径

					if (!TextUtils.isEmpty(actionPath)) {
						//根据bookID在模型/游戏path里找到bookID截替后面的,即："7667903f-5712-4632-97e5-2fee38ad585f/...."
						int index = actionPath.indexOf(mBook.getGUID());
						if (index >= 0) {// 截取包名
							// The path is cut at the book GUID, e.g. ".../books/G1/models/m" gives
							// "G1/models/m".
							mModelPath = actionPath.substring(index);
						}
					}
				}
			}

		}

	}

	public MXRConstant.READ_TYPE getReadType() {
		return mReadType;
	}

	public void setReadType(MXRConstant.READ_TYPE type) {
		mReadType = type;
	}

	/**
	 * This does nothing offline or when no online fragment exists.
	 */
	public void setOnLineHeadVisible(boolean shouldShow) {
		// 如果是离线  则直接返回
		if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
			return;
		}
		if (mOnLineReadFragment == null) {
			return;
		}

		if (shouldShow) {
			mOnLineReadFragment.setARHeadViewVisible(true, false);
		} else {
			mOnLineReadFragment.setARHeadViewVisible(false, false);
		}
	}

	/** Unity加载完成后的回调 */
	public void MsgRemoveGameLoadingView() {
		// The app-wide Unity-initialised flag is set only when the application is a
		// MainApplication, and only once.
		if (getApplication() instanceof MainApplication) {
			if (!(((MainApplication) getApplication()).getIsUnityInit()))
				((MainApplication) getApplication()).setIsUnityInit();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mOnLineReadFragment == null) {
					return;
				}
				if (mCurrentDialog != null) {
					// The progress bar is filled before the dialog is dismissed.
					if (mCurrentDialog instanceof ProgressLoadingDialog) {
						((ProgressLoadingDialog) mCurrentDialog).setMax();
					}
				}
				// On the first successful load, imageNo stays 0 unless a 4D model was clicked
				// while an offline fragment exists.
				if (!mOnLineReadFragment.isUnityCallSucceed()) {
					int imageNo = 0;

					if (isClickModel4D() && mOffLineReadFragment != null) {
						// 说明是点击模型了，那么问题来了，要获取当前Marker 是第几个图片。这个。图片顺序是和Book.xml里面的顺序一致
						imageNo = mOffLineReadFragment.getCurrentImageIndex();
					}

					// 执行到这一句， Unity 就框架已经加载完毕了。
					mOnLineReadFragment.initUnitySucceed(isClickModel4D(),
							imageNo);
					// 去加载本地配置的 unity
				} else {
					dismissCurrentDialog();

					if (mIsLoadMarkerFromTrain) {
						// 直接进入扫描
						showARHintView(true, true);

						MsgShowGuideUITip();
						// The flag is cleared after one use, so a later load does not reopen the
						// scan hint.
						mIsLoadMarkerFromTrain = false;
					}else if(isHandDrawBook() && mReadType == MXRConstant.READ_TYPE.ONLINE && !mHasMarkerWithLogo)
					 // false 标识没有logo图片
					{
						showARHintView(true, false);
						MsgShowGuideUITip();
					}

				}
			}
		});

	}

	public float MsgGetMarkerSizeRatio() {
		// Both sides are multiplied by 1.0f to avoid integer division: 800x600 gives 1.333 rather
		// than 1. A height of 0 yields Infinity, or NaN when width is also 0.
		return (mMarkerSize.getWidth() * 1.0f / (mMarkerSize.getHeight() * 1.0f));
	}

	public void MsgShowModelLoadingView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showModelLoadingDialog();
			}
		});
	}

	private boolean mHasModel;  //记录是否有模型

	private String mActionID;
	private boolean isSpcBook;

	public void MsgRemoveModelLoadingView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// mHasModel is set only for hand-draw, normal and color-egg fragments.
				if(mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment){
					mHasModel = true;
					((HandDrawBookOnLineReadFragment)mOnLineReadFragment).resetScanAndResetView(true);
				}

				if(mOnLineReadFragment instanceof NormalBookOnLineReadFragment || mOnLineReadFragment instanceof ColorEggBookOnLineReadFragment){
					mHasModel = true;
				}
				// Games and AB-button games hide the head views instead of showing the operation
				// view.
				if(mModelType == MXRConstant.MODEL_TYPE.GAME || isABBtnGame){//AB按钮游戏
					MsgHideHeadViews();
				}else{
					mOnLineReadFragment.showOperatinView();//显示操作界面
				}

				mOnLineReadFragment.setShareViewEnabled(true);  // 释放了模型后，显示Share
				// mModelType must be read above before it is reset here.
				resetModelType();
				dismissCurrentDialog();
				dismisOperaPopup();
			}
		});
	}

	public void MsgSetLandscapeScanUIVisible() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mHasModel = true;
				addSwitchAction();
			}
		});
	}

	public void MsgRemoveCWModelLoadingView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissCurrentDialog();
			}
		});
	}

	public void MsgShowOperatinView(final boolean isShow) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOnLineReadFragment != null) {
					if (isShow) {
						mOnLineReadFragment.showOperatinView();
					} else {
						mOnLineReadFragment.hideOperatinView();
					}
				}

			}
		});
	}

	public void MsgIsNoData() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ARNoResDialog nodate = new ARNoResDialog(BaseARActivity.this);
				nodate.show();
			}
		});
	}

	public boolean MsgIsMarkerNotExist(int markerIndex) {

		// A marker counts as missing when its ID appears in the book's deleted page numbers stored
		// in the database.
		String noScanIDs = MXRDBManager.getInstance(this).getBook(getBookGuid())
				.getDeletedPageNos();

		return isContainPressID(noScanIDs, getMarkerIDByIndex(markerIndex));

	}

	public void MsgSetHeadFooterVisibility(
			final boolean isVisible) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOnLineReadFragment != null) {

					if (isVisible) {

						Log.i("Test", "MsgSetHeadFooterVisibility" + isVisible);
						mOnLineReadFragment.setOnlineHeadVisibility(isCommonModelType, isVisible);

					} else {
						Log.i("Test", "MsgSetHeadFooterVisibility" + isVisible);
						mOnLineReadFragment.setOnlineHeadVisibility(isCommonModelType, isVisible);
					}
				}
			}
		});
	}

	public void MsgSetJumpToOffineBtnVisible(final boolean isVisible) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOnLineReadFragment != null
						&& mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
					((NormalBookOnLineReadFragment) mOnLineReadFragment)
							.setBackOfflineView(isVisible);
				}
			}
		});

	}

	protected HashMap<String, BaseEvent> mEvents = null;
	// 保存动画名字 和动画路径的。
	// 比如 key = fdsfadfafagfadashfgdfasfgdas / modelcollidar_22ddfs001dfa /
	// 对应的value 是 "E:/dfadfafadfsdfadfa"
	private HashMap<String, String> mResources = null;
	protected Book mBook = null;
	/** Marker 的尺寸 */
	private Size mMarkerSize;
	private boolean mIsLoadMarkerFromTrain;

	public void MsgShowVideo(final String path) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An empty path returns before any statistics are sent.
				if (TextUtils.isEmpty(path)) {
					return;
				}
				ARUtil.getInstance().sendPressVideoStatistics(
						BaseARActivity.this, mReadType, true);
				// Unity is paused and the old dialog dismissed before mCurrentDialog is replaced,
				// so only one tracked dialog is shown.
				pauseUnity();
				resetState();
				dismissCurrentDialog();
				mCurrentDialog = new VideoViewDialog(BaseARActivity.this, path, false);
				mCurrentDialog.show();
			}
		});
	}

	public boolean MsgIsSuperColorEggs(){
		return mSuperColorEgg;
	}

	public void MsgSetCurMarkerIndex(final int index) {

		// A negative index means tracking was lost.
		if (index >= 0) {
			if(isSpcBook){
				// The scan count is updated on the calling thread, on every non-negative call,
				// repeats of the same marker included.
				mCustomBookScanList ++;
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setViewInTracked();
					// Page navigation runs only when the marker changes or mIsFirstAudio is set.
					// Repeated calls for the same marker only refresh the tracked view.
					if (mCurrentMarkerIndex != index || mIsFirstAudio) {
						mIsFirstAudio = false;
						mHasModel = false;

						mIsSetCurMarkerFromUnity = true;
						dismisOperaPopup();
						setPageNavByMarkerIndex(index);
					}
				}
			});

		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setViewInUnTracked();
				}
			});

		}
	}

	private String mShowStyle;//游戏字段
	private String mLinkedResources;//游戏字段

	public void MsgBtnClick(final int type, final String id, final String path,
			float posx, float posy) {
		// A path takes precedence over an ID. The ID is used only when the path is empty.
		if ((TextUtils.isEmpty(id)) && TextUtils.isEmpty(path)) {
			return;
		}

		if (!TextUtils.isEmpty(path)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					statisticsType = 0;
					// Type codes are 4 image, 1 audio, 0 video and 3 website. Files are resolved
					// under mBookPath, and a missing file is ignored. Website paths are passed
					// through unprefixed.
					switch (type) {
					case 4: {// 图片
						String pathTemp = mBookPath + path;
						if (!FileOperator.isFileExist(pathTemp)) {
							return;
						}
						showImage(pathTemp);
					}
						break;
					case 1: {// 音频
						String pathTemp = mBookPath + path;
						if (!FileOperator.isFileExist(pathTemp)) {
							return;
						}
						playAudio(pathTemp, id);
					}
						break;
					case 0: {// 视频
						String pathTemp = mBookPath + path;

						if (!FileOperator.isFileExist(pathTemp)) {
							return;
						}
						showVideo(pathTemp);
					}
						break;
					case 3: {// 网址
						showWebsite(path);
					}
						break;
					default:
						break;
					}

				}
			});

		} else if (!TextUtils.isEmpty(id)) {// 直接是 ModelID id 是 ModelID。
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					clickDefaultButton3DOnline(id, type);
				}
			});

		}

	}

	public void MsgModelColliderTouchEvent(final String modelID,
			final String colliderID) {
		if (TextUtils.isEmpty(modelID) || TextUtils.isEmpty(colliderID)) {
			return;
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				clickModel3DOnline(modelID, colliderID);
			}
		});
	}

	public void MsgOnLineAndLoadBookMarker() {
		// The page JSON is sent before the orientation message.
		try {
			// 把页面数据发给Unity
			UnityPlayer.UnitySendMessage("Game", "LoadBookMarker",
					genPageJsonObject().toString());
			UnityPlayer.UnitySendMessage("Game", "MsgGetOfflineOritation",
					"Portrait");

		} catch (Exception e) {
		}

	}
}
