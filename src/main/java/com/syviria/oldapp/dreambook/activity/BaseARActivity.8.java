package com.syviria.oldapp.dreambook.activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.syviria.collection.MXRDataCollect;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.Audio;
import com.syviria.oldapp.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.BaseModel;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.Button3DZone;
import com.syviria.oldapp.dreambook.model.CommonModel3D;
import com.syviria.oldapp.dreambook.model.CustomModel3D;
import com.syviria.oldapp.dreambook.model.Game;
import com.syviria.oldapp.dreambook.model.Model3D;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.XmlRequest;
import com.syviria.oldapp.dreambook.view.dialog.ActiviteSucceedDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;

/**
 * 在线阅读，线下阅读的的3D拍照页面的基类
 */
public abstract class BaseARActivity extends AppCompatActivity implements OperaPopupWindow.OnItemOnClickListener, View.OnClickListener, ARInterface {

	protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;

	protected OnLineReadFragment mOnLineReadFragment = null;

	protected Book mBook = null;
	protected HashMap<String, BaseEvent> mEvents = null;
	private HashMap<String, String> mResources = null;

	protected int mCurrentMarkerIndex = 0;

	// 3D相关的 手绘模型/老版游戏 的类型分别时model game
	protected MXRConstant.MODEL_TYPE mModelType;
	// 3D相关的 手绘模型/自定义模型 的Caption
	private String mCaption;
	// 3D相关的 手绘模型/自定义模型 的类型
	private String modelType;
	private String mCustomModelType;
	// 自定义游戏业务逻辑方面的参数
	private String mLinkedResources;
	private String mShowStyle;
	// 是否是手绘本白天模式还是晚上模式
	private String mDayAndNight;
	// 用来标识一下当前触发event的动作行为
	private String mActionID;
	//判断是否摇一摇4D出生动画是否可以播放
	private boolean canShakeActionInvoke;
	// 是否是主题模型
	private boolean isCommonModelType;
	private MXRConstant.RETURN_TYPE mReturnType;

	private Dialog mCurrentDialog = null;

	private Handler mHandler;
	// 统计AR点读次数和热点次数
	private int statisticsType;

	private View mCurrentUgcView;
	private ImageView mCurrentAudioView;
	private Audio mCurrentAudio;
	private MXRConstant.AUDIO_TYPE mAudioType;

	private MediaRecorder mMediaRecord;
	// 识别当前书本的类型
	protected MXRConstant.BOOK_TYPE mBookType;

	// 3D相关的路径
	private String mModelPath;
	private String mCommonModelPath;
	private String mResourcePath;
	private String mCameraBackground;
	private MXRFileListManager mMxrFileListManager;
	private boolean mIsNeedInactive;


	public void clickDefaultButton3D(Button3D button, View iv) {

		// 假如当前动画已经显示，就不能重复点击了
		if (button.getAnimationTypes() != 0) {
			return;
		}

		if (mCurrentAudio != null) {
			if (MXRConstant.AUDIO_TYPE.CUSTOM == mAudioType) {
				// 停止自定义音频的动画
				ARUtil.getInstance().stopAnimDrawable(mCurrentAudioView);
				mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
			}
		}

		if (button != null && iv != null) {
			statisticsType = 2;
			//发送热区点击事件统计
			if (button.getButtonType() == Button3D.BUTTON_TYPE_XIAO_MENG) {
				statisticsHotPointClick("xmkh30f-" + switchTypeByTypeId(button.getType()));
			}

			String name;
			if (button instanceof Button3DZone) {
				// 区分热区按钮和普通按钮的事件名
				name = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_ZONE_BUTTON + "+" + button.getID();
			} else {
				name = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON + "+" + button.getID();
			}

			// 取消当前仍在执行的事件
			ArrayList<String> events = popEvents(name);
			if (events != null && events.size() > 0) {
				for (String eventName : events) {
					noResponseEvent(eventName);
				}
			}
			this.mCurrentUgcView = iv;

			if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
				canShakeActionInvoke = true;
				//检测是否存在模型和游戏action
				BaseAction action = ARUtil.getInstance().hasModel3DAction(mEvents, button);
				if (action != null) {
					if (getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).getBoolean("first_smooth_mode_dialog", false)) {
						//平滑模式的提示已显示过，直接进入3d界面
						handleBaseAction(action);
					} else {
						boolean isSmoothModeSet = PreferenceKit.getBoolean(this, "is_smooth_mode_set", false);
						boolean isSmoothMode = getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).getBoolean("is_smooth_mode", false);
						if (!isSmoothModeSet && isSmoothMode) {
							showSmoothDialog(action);
						} else {
							handleBaseAction(action);
						}
					}
					return;
				} else {
					// 没有其他动作时播放默认答案音频
					if (ARUtil.getInstance().hasAction(mEvents, button.getID()) == false) {
						playAnswerAudio(button, iv);
					}
				}
			}
			BaseAction baseAction = ARUtil.getInstance().hasAudioAction(mEvents, button);
			if (baseAction != null) {
				setCurrentAudioView((ImageView) iv);
				setAudioType(MXRConstant.AUDIO_TYPE.DEFAULT);
			} else {
				setAudioType(MXRConstant.AUDIO_TYPE.UN_KNOW);
			}

			responseEvent(name, mEvents);
		}
	}

	/**
	 * 修改模式后的弹窗
	 */
	public void showSmoothDialog(final BaseAction action) {
		getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).edit().putBoolean("first_smooth_mode_dialog", true).commit();
		dismissCurrentDialog();
		mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
		((MaterialDialog) mCurrentDialog)
				.getBuilder()
				.cancelable(false)
				.content(getResources().getString(R.string.smooth_mode_remind))
				.positiveText(getResources().getString(R.string.dialog_button_ok)).cancelable(false)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						//加载3D模型
						handleBaseAction(action);
						dialog.dismiss();
					}
				}).show();
	}
	/**
	 * 修改模式后的弹窗
	 */
	public void showSmoothDialog() {
		getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS).edit().putBoolean("first_smooth_mode_dialog", true).commit();
		dismissCurrentDialog();
		mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
		((MaterialDialog) mCurrentDialog)
				.getBuilder()
				.cancelable(false)
				.content(getResources().getString(R.string.smooth_mode_remind))
				.positiveText(getResources().getString(R.string.dialog_button_ok)).cancelable(false)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
						goOnlineFragment();
					}
				}).show();
	}
	/**
	 * 提示需要开启相机的弹窗
	 */
	public void showCameraDialog() {
		dismissCurrentDialog();
		mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
		((MaterialDialog) mCurrentDialog)
				.getBuilder()
				.cancelable(false)
				.content(getResources().getString(R.string.camera_open_remind))
				.positiveText(getResources().getString(R.string.dialog_button_ok)).cancelable(false)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				}).show();
	}
	public void handleBaseAction(BaseAction baseAction){
		if (baseAction != null) {
			String id = "";
			// 统计模型点击事件
			statisticsHotPointClick("model");
			if (baseAction instanceof Game) {
				Game game = (Game) baseAction;
				id = game.getGameID();
				mModelType = MXRConstant.MODEL_TYPE.GAME;
				mLinkedResources = game.getLinkedResources();
				mShowStyle = game.getShowStyle();
			} else {
				id = ((BaseModel) baseAction).getModelID();
				mModelType = MXRConstant.MODEL_TYPE.MODEL;
			}
			if (!TextUtils.isEmpty(id) && mResources != null) {
				mActionID = baseAction.getID();
				String path = mResources.get(id);
				if (!TextUtils.isEmpty(path)) {
					//进入4D打开模式
					mReturnType = MXRConstant.RETURN_TYPE.OFFLINE_4D_CLICK;
					boolean isRealModelCML = false;
					if (!(baseAction instanceof Model3D) && !(baseAction instanceof Game)) {
						if (baseAction instanceof CommonModel3D) {
							//区别IP或主题模型
							isCommonModelType = true;
							mCommonModelPath = mResources.get("common_label_" + id);
							int modelPathindex = path.indexOf(id);
							if (modelPathindex >= 0) {
								//模型id对应的路径
								mModelPath = path.substring(0, modelPathindex) + id;
							}
							CommonModel3D commonModel = (CommonModel3D) baseAction;
							mCaption = commonModel.getCaption();
							if ("1".equals(commonModel.getExhibitionStyle())){
								modelType = "1";
							}else{
								modelType = "0";
							}
							if (commonModel.getResStoreType() == 2)
								mModelPath = MXRConstant.COMMON_PATH + commonModel.getResStorePath() + "_2";
						}else if(baseAction instanceof CustomModel3D){
							//自定义模型
							isCommonModelType = false;
							modelType = "2";
							mCaption = "";
							int modelPathindex = path.indexOf(mBook.getGUID());
							if (modelPathindex >= 0) {
								mModelPath = path.substring(modelPathindex);
							}
							CustomModel3D commonModel = (CustomModel3D) baseAction;
							if (commonModel.getResStoreType() == 2) {
								if ("2".equals(commonModel.getCustomModelIsChange())) {
									mResourcePath = path.substring(0, path.lastIndexOf("/"))
											+ File.separator + baseAction.getResStorePath() + "_5" + MXRConstant.RESOURCES_EDIT;
									mModelPath = MXRConstant.COMMON_PATH + baseAction.getResStorePath() + "_4" + MXRConstant.RESOURCES_EDIT;
								} else {
									mResourcePath = MXRConstant.COMMON_PATH + baseAction.getResStorePath() + "_4" + MXRConstant.RESOURCES_EDIT;
									mModelPath = MXRConstant.COMMON_PATH + baseAction.getResStorePath() + "_4" + MXRConstant.RESOURCES_EDIT;
								}
								new File(path).exists();
							}
						}
					} else {
						//3D模型和游戏的处理
						isCommonModelType = false;
						modelType = "";
						mCaption = "";
						if (baseAction instanceof Model3D) {
							mCameraBackground = ((Model3D) baseAction).getCameraBackground();
						}
						int modelPathindex = path.indexOf(mBook.getGUID());
						if (modelPathindex >= 0) {
							mModelPath = path.substring(modelPathindex);
						}else if(baseAction.getResStoreType() == 2){
							mModelPath = path;
						}
						if (baseAction instanceof Model3D) {
							isRealModelCML = "cml".equals(((Model3D) baseAction).getCommonModelType());
							if (isRealModelCML) {
								//区别是否是主题模型
								isCommonModelType = true;
								mCommonModelPath = mResources.get("common_label_" + id);
								int commonPathindex = path.indexOf(id);
								if (commonPathindex >= 0) {
									//模型id对应的路径
									mModelPath = path.substring(0, commonPathindex) + id;
								}
								modelType = "1";
								mCaption = ((Model3D) baseAction).getCaption();
								if (((Model3D) baseAction).getResStoreType() == 2) {
									mModelPath = MXRConstant.COMMON_PATH + ((Model3D) baseAction).getResStorePath() + "_2";
								}
							} else {
								mCameraBackground = ((Model3D) baseAction).getCameraBackground();
								if (((Model3D) baseAction).getResStoreType() == 2) {
									mModelPath = MXRConstant.COMMON_PATH + ((Model3D) baseAction).getResStorePath() + "_0";
								}
							}
						}
					}
				}
			}
			String codeISLI = baseAction.getCodeISLI();
			if (StringKit.isNotEmpty(codeISLI)) {
				check3DIsli(baseAction, codeISLI, mModelPath);
			} else {
				enterModel(baseAction);
			}
		}
	}
	public void enterModel(BaseAction baseAction){
		MsgShow4DModelDetailEvent(baseAction);
		//白天晚上模式的区分
		if (baseAction instanceof Model3D) {
			mDayAndNight = ((Model3D) baseAction).getDayAndNight();
		}
		if (baseAction instanceof CustomModel3D) {
			mCustomModelType = ((CustomModel3D) baseAction).getCustomModelType();
		}
		dismissCurrentDialog();
		// 在线阅读的提示栏设置成选中状态
		if (mOnLineReadFragment != null)
			setStarState();
		responseExploreClick();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//延迟记录阅读时长
				addReadTime();
			}
		}, 2000);
	}

	private void check3DIsli(final BaseAction baseAction, final String codeISLI, final String path) {
		XmlRequest request = new XmlRequest(Request.Method.POST, URLS.CHECK_ISLI_URL + codeISLI, null,
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						enterModel(baseAction);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						//请求失败也进入模型
						enterModel(baseAction);
					}
				}
		) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<>();
				map.put("isliCode", codeISLI);
				return map;
			}
		};
		request.setIsliCode(codeISLI);
		//设置超时时间
		int socketTimeout = 3000;//3s
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
		request.setRetryPolicy(policy);
		VolleyManager.getInstance().addRequest(request);
	}

	public boolean isSingleAudioAction(Button3D button) {
		if (button != null && !TextUtils.isEmpty(button.getID())) {
			return ARUtil.getInstance().isSingleAudioAction(mEvents, button.getID());
		}
		return false;
	}

	private void clickDefaultButton3DOnline(String id, int type) {

		//在响应事件之前做统计
		statisticsType = 1;
		String typeString = "UN_KNOW";
		switch (type) {
			case 0:
				typeString = "video";
				MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 1, 3);
				break;
			case 1:
				typeString = "audio";
				MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 1, 2);
				break;
			case 3:
				typeString = "website";
				MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 1, 5);
				break;
			case 4:
				typeString = "image";
				MXRDataCollect.getInstance().readHotStart(mActionID, mBook.getGUID(), 1, 4);
				break;
			default:
				break;
		}

		//发送热区点击事件统计
		statisticsHotPointClick(typeString);
		if (TextUtils.isEmpty(id)) {
			return;
		}
		// 取消当前仍在执行的事件
		String name = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON + "+" + id;
		ArrayList<String> events = popEvents(name);
		if (events != null && events.size() > 0) {
			for (String eventName : events) {
				noResponseEvent(eventName);
			}
		}
		responseEvent(name, mEvents);
	}

	/**
	 * 在线阅读中点击3D模型
	 */
	private void clickModel3DOnline(String modelId, String id) {
		statisticsHotPointClick("model");
		if (TextUtils.isEmpty(modelId) || TextUtils.isEmpty(id)) {
			return;
		}

		// 取消当前仍在执行的事件
		String name = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_MODEL + "+" + modelId + "+" + id;
		ArrayList<String> events = popEvents(name);
		if (events != null && events.size() > 0) {
			for (String eventName : events) {
				noResponseEvent(eventName);
			}
		}
		responseEvent(name, mEvents);
	}

	public HashMap<String, BaseEvent> getEvents() {
		return mEvents;
	}

	/**
	 * 记录热点击事件
	 * @param modelName
	 */
	public void statisticsHotPointClick(String modelName) {
		DataStatistics.getInstance(this).statisticsHotPointClick(
				mBook.getGUID(),
				getMarkerPageIndexByMarkerIndex(mCurrentMarkerIndex) + "",
				modelName,
				mReadType == MXRConstant.READ_TYPE.ONLINE ? true : false,
				getUserID()
		);
	}

	public boolean isEcnuBook() {
		return mBookType == MXRConstant.BOOK_TYPE.ECNU_BOOK ? true : false;
	}

	/**
	 * 是否为未激活的书
	 */
	public boolean isBookInactive() {
		if (mBookType == MXRConstant.BOOK_TYPE.HAND_DRAW_INACTIVE_BOOK && isBookNeedInactive()) {
			return true;
		}
		return false;
	}

	/**
	 * 是否需要激活
	 */
	public boolean isBookNeedInactive() {
		if (null == mMxrFileListManager) {
			mMxrFileListManager = new MXRFileListManager();
			mIsNeedInactive = mMxrFileListManager.isNeedActivate(this, getGUID());
		}
		mIsNeedInactive = mMxrFileListManager.isNeedActivate(this, getGUID());
		return mIsNeedInactive;
	}

	/**
	 * 是不是在线阅读
	 */
	public boolean isOnlineRead() {
		return mReadType != MXRConstant.READ_TYPE.OFFLINE;
	}

	/**
	 * 显示激活框
	 *
	 * @param guid 激活guid
	 */
	public void showBookActivationDialog(String guid) {
		// 关闭当前弹窗
		dismissCurrentDialog();

		mCurrentDialog = MaterialDialogUtil.getBookActivationDialog(this, guid);
		mCurrentDialog.show();
	}

	/**
	 * 激活成功后，显示
	 *
	 * @param date
	 * @param type
	 */
	public void showActivationSucceedDialog(String date, int type) {
		dismissCurrentDialog();
		mCurrentDialog = new ActiviteSucceedDialog(this, date, type);
		mCurrentDialog.show();
	}

	public boolean startUGCRecord(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}

		// 开始录音
		mMediaRecord = new MediaRecorder();
		mMediaRecord.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecord.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mMediaRecord.setAudioEncodingBitRate(44100);
		mMediaRecord.setOutputFile(path);
		mMediaRecord.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		try {
			mMediaRecord.prepare();
			mMediaRecord.start();
		} catch (Exception e) {
		}
		return true;
	}

	public boolean stopUGCRecord() {
		boolean retValue = false;
		if (mMediaRecord != null) {
			try {
				mMediaRecord.stop();
				mMediaRecord.release();
			} catch (RuntimeException stopException) {
			} finally {
				mMediaRecord = null;
			}
			retValue = true;
		}
		return retValue;
	}

	public void releaseUGCRecord() {
		if (mMediaRecord != null) {
			try {
				mMediaRecord.stop();
				mMediaRecord.release();
			} catch (RuntimeException stopException) {
			} finally {
				mMediaRecord = null;
			}
		}
	}

	/**
	 * 重置状态并销毁3d模型后退出
	 */
	public void exitByCameraFialed() {
		resetState();
		MsgDestroy4DModel();
		finish();
		System.exit(0);
	}

}
