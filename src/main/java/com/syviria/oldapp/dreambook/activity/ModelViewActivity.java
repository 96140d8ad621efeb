/*
 * Shows one model in a Unity player view, using the model path, file type, book name, model type
 * and caption taken from the launching intent. onCreate shows a loading dialog that cannot be
 * cancelled, builds the UnityLayer into the content container and starts accelerometer readings.
 * It then sends the model path and type to the Unity object "Game". The public Msg* methods,
 * grouped under the Unity callback banner, show or hide dialogs and the back button through
 * runOnUiThread and answer queries from stored fields. Only one dialog at a time is held in
 * mCurrentDialog, and every show or dismiss goes through that field.
 */
package com.syviria.oldapp.dreambook.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.view.dialog.ARDialog;
import com.syviria.oldapp.dreambook.view.dialog.ModelLoadingDialog;
import com.syviria.oldapp.dreambook.view.widget.UnityLayer;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;

/***
 *显示模型
 * 
 */
public class ModelViewActivity extends Activity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate for the model type and the caption.
     */
    public static final String MODELTYPE = "modeltype";
    public static final String CAPTION = "caption";
    /**
     * 阅读页布局
     */
    private ViewGroup mContentView;
    /**
     * 显示ar资源的层
     */
    private UnityLayer mUnityPlayer;
    /**
     * 模型地址
     */
    private String mModelPath;
    /**
     * 模型类型
     */
    private int mModelFileType = 1;

    /** 头部返回按钮 **/
    private ImageView mBackView;
    private int mCurrentViewIndex = 0;
    private int mMultiViewCount = 0;
    /**
     * 添加防频繁触发
     */
    private long mClickTime = 0;
    /**
     * 书名
     */
    private String mBookName;
    /**
     * 当前显示的对话框
     */
    private Dialog mCurrentDialog;

    private boolean mIsUnityCallSucceed = false;

    private Timer mNavTimer;

    /* 传感器 */
    private SensorManager mSensorManager;
    /**
     * Last Z-axis accelerometer reading. It stays 2 until the first sensor event arrives, so
     * MsgGetUserAcceleration starts at 2 / -9.80665 ≈ -0.204.
     */
    private double mZvertical = 2;

    /**
     * Negated standard gravity (-9.80665). Dividing by it gives MsgGetUserAcceleration its sign
     * and scale.
     */
    private final double mGravity = -SensorManager.GRAVITY_EARTH;
    /**
     * 模型的类型--用于显示模型logo
     */
    private String mModelType = "";

    /**
     * //CW显示用
     */
    private boolean mSuperColorEgg;
    /**
     * Replaced in onCreate by the CAPTION extra, which is null when the intent lacks it. That
     * value is then passed to Unity as the title.
     */
    private String mCaption = "";
    /**
     * 是否是intelCPU为了解决i86带不起开抗锯齿
     */
    private boolean mIsIntelCPU = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_view_layout);

        // Runs before the extras are read, so the activity is already in place when the dialog and
        // Unity layer are built.
        MethodUtil.getInstance().removeWatermark(this, null, true);
        Intent intent = getIntent();
        if (intent != null) {
            mModelPath = intent.getStringExtra("modelPath");
            // Defaults to 0 when the extra is absent, which overrides the field's initial value of
            // 1.
            mModelFileType = intent.getIntExtra("modelFileType", 0);
            mBookName = intent.getStringExtra("bookName");
            mModelType = intent.getStringExtra(MODELTYPE);//模型的类型--用于显示模型logo
            mCaption = intent.getStringExtra(CAPTION);////CW显示用
        }

        // Cached once here and returned to Unity by MsgNeedCloseAntiAliasing.
        mIsIntelCPU = ARUtil.getInstance().isIntelCpu();

        // The loading dialog stays up until a Unity callback such as MsgRemoveGameLoadingView
        // dismisses it.
        showLoadingDialog();
        // 初始化
        initView();
        initUserAcceleration();
        initARView();
        ARUtil.getInstance().saveIsReading(this, true);
        // Sent after the Unity layer is initialised, so the path and type reach a running player.
        MsgShow4DModelDetailEventNew();
    }

    private void initView() {
        mContentView = (ViewGroup) findViewById(R.id.fl_content_view);
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mBackView.setOnClickListener(this);

        if (!TextUtils.isEmpty(mBookName)) {
            ((TextView) findViewById(R.id.tv_book_name)).setText(mBookName);
        }

    }

    /**
     * 初始化ARView
     */
    private void initARView() {
        mUnityPlayer = new UnityLayer(this);

        // Goes fullscreen unless the UnityLayer settings hold hide_status_bar = false. A missing
        // key counts as true.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        }

        // Reads the GLES mode from the layer's settings, or 1 if none is stored, and passes it
        // with 8-bit true colour turned off.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        boolean trueColor8Bit = false;
        mUnityPlayer.init(glesMode, trueColor8Bit);

        // Adds the player view, gives it focus and reports window focus, so the layer starts out
        // focused.
        View playerView = mUnityPlayer.getView();
        mContentView.addView(playerView);
        playerView.requestFocus();
        mUnityPlayer.windowFocusChanged(true);
    }

    /**
     * 初始化User Acceleration的值，根据Z轴的值来判断手机是否发生转动
     * 
     */
    private void initUserAcceleration() {

        // 获得传感器管理器
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // 获得加速度传感器
        Sensor aSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 注册事件监听器
        mSensorManager.registerListener(mAccelerometerListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 获取变量Z轴的值
     */
    final SensorEventListener mAccelerometerListener = new SensorEventListener() {

        // Stores only values[2], the Z axis; other sensor types fall through and are ignored.
        public void onSensorChanged(SensorEvent event) {
            // 获得触发的传感器的类型
            int sensorType = event.sensor.getType();
            // values[0]:X轴，values[1]：Y轴，values[2]：Z轴
            switch (sensorType) {
                case Sensor.TYPE_ACCELEROMETER:
                    mZvertical = event.values[2];// z轴有值变化
                    break;
                default:
                    break;
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onResume() {
        // Paired with the unregister in onPause, so no readings arrive while the activity is
        // paused.
        mSensorManager.registerListener(mAccelerometerListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        if (mUnityPlayer != null){
            mUnityPlayer.resume();
        }

        MobclickAgent.onResume(this); // 统计时长
        super.onResume();
    }

    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(mAccelerometerListener);
        if (mUnityPlayer != null){
            mUnityPlayer.pause();
        }

        MobclickAgent.onPause(this); // 统计时长
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity window. The reading flag
        // set true in onCreate is cleared before the Unity layer quits.
        super.onDestroy();
        dismissCurrentDialog();
        ARUtil.getInstance().saveIsReading(this, false);
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
        }
    }

    /**
     * Always replaces whatever dialog is current with a new ModelLoadingDialog.
     */
    private void showModelLoadingDialog() {
        dismissCurrentDialog();
        mCurrentDialog = new ModelLoadingDialog(this);
        mCurrentDialog.show();
    }

    @SuppressLint("InflateParams")
    public void showLoadingDialog() {
        // Builds the animated ARDialog only when no dialog is held. If a held dialog is already
        // showing, it returns without change. Otherwise the held dialog, which may be a
        // ModelLoadingDialog, is made non-cancelable and shown again.
        if (mCurrentDialog == null) {
            mCurrentDialog = new ARDialog(this);
            View logoView = LayoutInflater.from(this).inflate(R.layout.dialog_book_loading_layout, null);
            View iv = logoView.findViewById(R.id.iv_loading);
            ARUtil.getInstance().startAnimDrawable(iv);
            mCurrentDialog.setContentView(logoView);
        } else if (mCurrentDialog.isShowing()) {
            return;
        }

        mCurrentDialog.setCancelable(false);
        mCurrentDialog.setCanceledOnTouchOutside(false);
        mCurrentDialog.show();
    }

    private void dismissCurrentDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showLoadingDialog builds a
        // fresh ARDialog.
        mCurrentDialog = null;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // 防止重复点击操作
        if (System.currentTimeMillis() - mClickTime >= 800) {
            mClickTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.iv_back:
                    // Back tells Unity to destroy the model, swaps in a fresh loading dialog and
                    // finishes. onDestroy later dismisses that dialog.
                    MsgDestroy4DModel();
                    dismissCurrentDialog();
                    showLoadingDialog();
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    private void addMultiViewIndex() {
        if (mMultiViewCount > 0)
            mCurrentViewIndex %= mMultiViewCount;
    }

    /* ********************************************************************************** */
    /* ******************** unity回调 ******************** */
    /* ********************************************************************************** */

    /**
     * 进入模型详情页面
     */
    public void MsgShow4DModelDetailEventNew() {
        // Path first, then file type, both to the "Game" object.
        UnityPlayer.UnitySendMessage("Game", "ShowQrCodeScanningPreviewModel", mModelPath);
        UnityPlayer.UnitySendMessage("Game", "ShowQrCodeScanningPreviewModelType", String.valueOf(mModelFileType));
    }

    public void MsgSetHeadFooterVisibility(final boolean isShow) {
        // Posted to the UI thread because it changes view visibility.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mBackView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * 移除游戏loading
     */
    public void MsgRemoveGameLoadingView() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissCurrentDialog();
            }
        });
    }

    /**
     * 模型loading
     */
    public void MsgShowModelLoadingView() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showModelLoadingDialog();
            }
        });
    }

    /**
     * 模型loading隐藏
     */
    public void MsgRemoveModelLoadingView() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissCurrentDialog();
            }
        });
    }

    /**
     * 模型点击动作回调
     * 
     * @param type
     *            --子模型类型
     * @param index
     *            --子模型的index
     */
    public void MsgModelColliderTouchEvent(String type, String index) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(index))
            return;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

            }
        });
    }

    /**
     * 去除“正在加载标记”
     */
    public void MsgRemoveTrainMarkerLoading() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissCurrentDialog();
            }
        });
    }

    /**
     * 获得当前是下载的还是内置的模型
     * 
     * @return
     */
    public String MsgGetCommonPath() {
        if ("1".equals(mModelType) || "0".equals(mModelType)) {
            // Returns COMMON_PATH only when the model type is "1" or "0" and the path lies outside
            // APP_ROOT_PATH. Every other case returns "".
            if (!mModelPath.startsWith(MXRConstant.APP_ROOT_PATH)) {
                return MXRConstant.COMMON_PATH;
            }
        }
        return "";
    }

    /**
     * //CW搜重进入unity
     * 
     * @param path
     */
    public void MsgShow4DCourseWareTemplates(String path) {
        // Sends the caption, then the template path, then the model file type as a decimal string.
        UnityPlayer.UnitySendMessage("Game", "GetCWTitleName", mCaption);
        UnityPlayer.UnitySendMessage("Game", "Show4DCourseWareTemplates", path);
        UnityPlayer.UnitySendMessage("Game", "ShowPreviewFourDModelDetailEventType", String.valueOf(mModelFileType));
    }

    /**
     * 增强现实开启蛋图关
     * 
     * @param path
     */
    public void MsgShowNewEggsTemplates(String path) {
        // Same three-message order as MsgShow4DCourseWareTemplates, but the path goes to
        // ShowNewEggsTemplates.
        UnityPlayer.UnitySendMessage("Game", "GetCWTitleName", mCaption);
        UnityPlayer.UnitySendMessage("Game", "ShowNewEggsTemplates", path);
        UnityPlayer.UnitySendMessage("Game", "ShowPreviewFourDModelDetailEventType", String.valueOf(mModelFileType));
    }

    /**
     * 模型弹出框隐藏 remove CWSceneModelLoadingView
     */
    public void MsgRemoveCWModelLoadingView() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissCurrentDialog();
            }
        });
    }

    /**
     * 是否截屏搜重
     */
    public void MsgIsNewCwScreenShotMode(boolean nVal) {
        // Only logs the flag; no state changes.
        Log.i("Test", "isCommonModelType:" + nVal);
    }

    /**
     * CW点击返回
     */
    public void MsgClickBackBtnWhenCustomBooksMode() {
        // Finishes directly, without the DestroyFourDModel message or loading dialog that the back
        // button uses.
        finish();
    }

    /**
     * 将模型清除掉
     */
    public void MsgDestroy4DModel() {
        UnityPlayer.UnitySendMessage("Game", "DestroyFourDModel", "");
    }

    /***** 加速度 ******/
    public double MsgGetUserAcceleration() {
        // Z reading divided by -9.80665. A device lying face up reads about 9.8 on Z, so the
        // result is about -1.0.
        return (mZvertical / mGravity);
    }

    /**
     * 是否需要关闭抗锯齿
     * 
     * @return
     */
    public boolean MsgNeedCloseAntiAliasing() {
        return mIsIntelCPU;
    }

    /***** 以下unity回调无需处理 ******/
    public void MsgBtnClick(int type, String id, String path, float posx, float posy) {
    }

    public void MsgEnableTrackWhenGame() {
    }

    public void MsgResetDrawBookWhenClickButton() {
    }

    public void MsgSetJumpToOffineBtnVisible(boolean isVisible) {
    }

    public void MsgSetCurMarkerIndex(int trackIndex) {
    }

    public void MsgUnityHideGroudHide() {
    }

    public void MsgActiveResetButton() {
    }

    public void MsgClickScreenEvent() {
    }

    public void MsgShowOperatinView(boolean show) {
    }

    public void MsgGoToActiveView() {
    }

    public int MsgIfActiveThisBook() {
        // Always answers 0.
        return 0;
    }

    public void MsgShowScanView() {
    }

    public void MsgRemoveScanView() {
    }

    public void MsgStopAllAudio() {
    }

    public void MsgShowTrainMarkerLoading() {
    }

    public boolean MsgIsSuperColorEggs() {
        // Nothing in this class sets mSuperColorEgg, so this returns false.
        return mSuperColorEgg;
    }

}
