/*
 * Runs the splash screen at launch: it gets runtime permissions, sets up networking and the local
 * user, reads any external book link, shows an optional cached ad with a countdown, and then opens
 * either the main screen or the quick-login screen. onCreate checks permissions, and both the
 * permission callbacks and the pre-6.0 path end in goToNextStep. goToNextStep fires the startup
 * server requests and starts a Timer whose task posts messages to MXRHandler. onMXRHandler then
 * runs navigation and UI updates on the main thread. Timer ticks, the skip button, server replies
 * and the book-detail callback all race to leave the screen, and mIsTimerStopServerAccess lets the
 * timer path win over the server path.
 */
package com.syviria.oldapp.dreambook.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.syviria.collection.DataCollectService;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.manager.RefreshInviteManager;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.DIYBook;
import com.syviria.oldapp.dreambook.model.ExternalLinkInfo;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.LoadInfor;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.ApklCommentUtils;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.BookDownloadListUtils;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.oldapp.dreambook.util.HandleMessage;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PermissionResultHelper;
import com.syviria.oldapp.dreambook.util.RewardColorEggUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.BaseServer;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.RequestHelper;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.dialog.PermissionDialog;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

/**
 * Implements the device-ID callbacks (onGetCompleted and onGetFailed), which are fed by the
 * getDeviceID call in init, and the book-detail callbacks, which are fed by the
 * BookDetailUtils.getBookDetail call in goToNextStep. The download-listener methods are
 * implemented with empty bodies.
 */
public class LaunchActivity extends InstrumentedActivity implements IDownloadListener,
        BaseServer.IServerGetDeviceListener, BookDetailUtils.BookDetail {

    private static final String TAG = "LaunchActivity";

    /**
     * What codes for MXRHandler. The GO_* pair is ignored once mIsTimerStopServerAccess is set,
     * while the TIMER_* pair always navigates. These values share numbers with the request codes
     * below, but handler what codes and permission or activity request codes are separate
     * namespaces, so they never collide.
     */
    private static final int GO_MAIN = 1000;
    private static final int GO_NAVIGATION = 1001;
    private static final int TIMER_GO_MAIN = 1002;
    private static final int TIMER_GO_NAVIGATION = 1003;
    /**
     * MULTI tags the AndPermission requests and is the only code mPermissionListener acts on.
     * SYSTEM_ALERT_WINDOW is the only activity result that onActivityResult treats as a reason to
     * continue.
     */
    private static final int REQUEST_CODE_PERMISSION_MULTI = 1000;
    private static final int REQUEST_CODE_PERMISSION_SYSTEM_ALERT_WINDOW = 1003;

    /**
     * Stored appType values that init resets to "1" when the internal book key equals "-1".
     */
    private final String TEMPLATEID_RZK = "6";

    private final String TEMPLATEID_ZS = "5";

    private RelativeLayout mRlRoot;

    /**
     * 首次启动应用
     */
    private boolean mIsFirstAccess = false;

    /**
     * Stays empty until initUser replaces it with the string form of the login user ID. There the
     * value "0" means nobody is logged in, and onGetCompleted uses that to skip device binding.
     */
    private String mUserID = "";

    /**
     * Null until goToNextStep creates it and null again after onDestroy, so every sender checks it
     * before posting.
     */
    private MXRHandler mHandler;

    /**
     * 更新购买日志
     */
    private final int UPDATE_PURCHASE_LOGS = 1004;
    /**
     * SHOW_AD and CHANGE_TIME are posted by the timer task, and UPDATE_PURCHASE_LOGS is posted by
     * onGetCompleted. All three are handled in onMXRHandler.
     */
    private final int SHOW_AD = 1005;

    private final int CHANGE_TIME = 1006;
    /**
     * Result codes for mxrHandler, the device-binding handler, and not for MXRHandler. Only
     * LINK_TO_DEVICE causes any change.
     */
    private final int LINK_TO_DEVICE = 1;

    private final int LINK_TO_DEVICE_FAILED = 2;

    /**
     * Set in goToNextStep from the launch intent. It is non-null for any ACTION_VIEW intent that
     * carries data, even when its guid is empty.
     */
    private ExternalLinkInfo mExternalLinkInfo;

    /**
     * ID of the ad most recently reported by the server. save() writes it to preferences once the
     * image is stored, so the next launch can compare against it.
     */
    private int adImageId = 0;

    /**
     * default 3s
     */

    private int mShowSeconds = 3;

    /**
     * Shows the publisher launch icon from initView, and later the cached ad image when SHOW_AD is
     * handled.
     */
    private ImageView ivAds;

    /**
     * Set first thing in onCreate. GO_MAIN and TIMER_GO_MAIN use it to keep the splash visible for
     * at least 2000 ms.
     */
    private long mCurrentTime;

    /**
     * Root view kept so that the 2 s delay can be posted on it and so that goMainActivity can fade
     * it out.
     */
    private View mContentView;

    private AlarmManager mAlarmManager;

    /**
     * 是否已领取过启动彩蛋奖励
     */
    private boolean mHasRewardColorEgg = false;


    /**
     * A cancelled Timer can't schedule again, so stopTimer nulls this field and goToNextStep
     * builds a new Timer when it finds null.
     */
    private Timer mTimer = new Timer();

    /**
     * Set by handleNextPage. Once it is true, server-driven GO_MAIN and GO_NAVIGATION messages are
     * dropped so the activity doesn't navigate twice.
     */
    private boolean mIsTimerStopServerAccess = false;

    private RelativeLayout mRlTimeBackground;

    private TextView mTvTime;
    /**
     * Created anew in each onDetailSuccess call and also used from the worker thread started
     * there.
     */
    private MXRFileListManager fileListManager;
    /**
     * 设备绑定成功后更新标记
     */
    private Handler mxrHandler = new Handler() {
        // LINK_TO_DEVICE_FAILED reaches the default branch and changes nothing, so a failed bind
        // leaves the flag at 1 and the bind is tried again on the next launch that gets a device
        // ID.
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case LINK_TO_DEVICE:
                    // onGetCompleted binds only while this flag is 1, so moving it to 2 after a
                    // successful bind stops repeat binds.
                    ARUtil.getInstance().setDeltaHotPointFlag(LaunchActivity.this, 2);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Runs after BookDetailUtils.getBookDetail for an external link. It saves the book for
     * MainManageActivity and forwards the launch intent there. If the book's file list isn't
     * stored yet, it fetches the list on a worker thread first.
     */
    @Override
    public void onDetailSuccess(final Book book) {
        // 分为已经加载和没有加载书籍两种情况
        if (book == null || TextUtils.isEmpty(book.getFileListURL())) {
            // With no book or no file-list URL nothing is forwarded, and the timer started in
            // goToNextStep still decides where to go.
            return;
        }
        fileListManager = new MXRFileListManager();
        // Both branches end by saving the book and forwarding. The only difference is whether the
        // file list has to be fetched and saved first.
        if (!fileListManager.isLoaded(LaunchActivity.this, book.getGUID())) {

            Log.d("onDetailSuccess", "onDetailSuccess: 请求fileList文件接口");
            // 请求fileList文件接口，并且保存文件
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The listener copies a non-null result into the json field, and the code
                    // below reads that field back after the call returns.
                    BookDownloadListUtils.getBookDownloadList(book.getGUID(), new BookDownloadListUtils.BookDownLoadList() {
                        @Override
                        public void onListSuccess(String result) {
                            if (result != null) {
                                json = result;
                            }
                        }

                        @Override
                        public void onListFailed(VolleyError error) {
                            error.printStackTrace();
                        }
                    }, true);
                    // An empty json field means no list came back, so nothing is saved and the
                    // forward still goes ahead.
                    if (!TextUtils.isEmpty(json)) {
                        fileListManager.saveFileList(LaunchActivity.this, book.getGUID(), json);
                        Log.d("onDetailSuccess", "run: saveFileList到share ");
                    }
                    // Starting the activity and finishing happen on the main thread, after the
                    // worker has done its network and storage work.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (book == null) {
                                MethodUtil.getInstance().showCustomToast(LaunchActivity.this,
                                        getString(R.string.request_failed), Toast.LENGTH_LONG);
                                Log.d("onDetailSuccess", "");
                            } else {
                                // Saved under the same name that onCreate removes, so only the
                                // book from the current link is ever present.
                                FileKit.save(LaunchActivity.this, book, ".file_external_book");
                                Log.d("onDetailSuccess", "onDetailSuccess: 保存文件数据");
                                Intent intent = getIntent();
                                intent.setClass(LaunchActivity.this, MainManageActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            // init still runs for device-ID registration and the install report,
                            // even though the activity has already been asked to finish.
                            init();
                        }
                    });

                }
            }).start();
        } else {
            // File list already stored, so the book is saved and forwarded at once on the calling
            // thread.
            Log.d("onDetailSuccess", "onDetailSuccess: 保存文件数据");
            FileKit.save(this, book, ".file_external_book");
            Intent intent = getIntent();
            intent.setClass(LaunchActivity.this, MainManageActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Written by the download-list listener and read by the worker thread in onDetailSuccess.
     */
    private String json = "";

    /**
     * Empty on purpose: if the detail request fails, the timer still moves the user on.
     */
    @Override
    public void onDetailFailed(VolleyError error) {

    }

    /**
     * Runs every navigation and splash UI change on the main thread, where MXRHandler delivers the
     * messages posted by the timer, the server callbacks and the skip button.
     */
    private void onMXRHandler(Message msg) {
        switch (msg.what) {
            case GO_MAIN:
                try {
                    // The server path only acts while the timer path hasn't fired yet. It stops
                    // the timer so that no TIMER_* message follows.
                    if (!mIsTimerStopServerAccess) {
                        stopTimer();
                        // Keeps the splash up for at least 2 s after onCreate. For example, 1500
                        // ms after launch the jump is posted with a 500 ms delay, and at 2300 ms
                        // it happens at once.
                        if (mContentView == null || System.currentTimeMillis() - mCurrentTime >= 2000) {
                            goMainActivity();
                        } else {
                            mContentView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    goMainActivity();
                                }
                            }, 2000 - (System.currentTimeMillis() - mCurrentTime));
                        }
                    }
                } catch (Exception e) {
                }
                break;
            // Server-path jump to first-run navigation, dropped once the timer path has fired.
            case GO_NAVIGATION:
                if (!mIsTimerStopServerAccess) {
                    stopTimer();
                    goNavigation();
                }
                break;
            // Same 2 s minimum as GO_MAIN but with no flag check, because handleNextPage, which
            // sends this message, is the one that sets the flag.
            case TIMER_GO_MAIN:
                try {
                    if (mContentView == null || System.currentTimeMillis() - mCurrentTime >= 2000) {
                        goMainActivity();
                    } else {
                        mContentView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goMainActivity();
                            }
                        }, 2000 - (System.currentTimeMillis() - mCurrentTime));
                    }
                } catch (Exception e) {
                }
                break;
            case TIMER_GO_NAVIGATION:
                goNavigation();

                break;
            // msg.obj holds the device ID that onGetCompleted received, and it is sent with the
            // current mUserID.
            case UPDATE_PURCHASE_LOGS:
                String deviceId = msg.obj.toString();
                PurchaseLogsManager.getInstance().updateDownLoadLogs(deviceId, mUserID, true, null);
                break;

            // The decoded cached file only serves as a check that a readable image exists. Glide
            // then loads the same path into the ad view and the countdown badge is shown. Setting
            // isLoadADImage starts the CHANGE_TIME updates from the timer task.
            case SHOW_AD:
                if (getLoacalBitmap() != null) {
                    Glide.with(this).load(getLocalBitmapPath()).into(ivAds);
                    mRlTimeBackground.setVisibility(View.VISIBLE);
                    mTvTime.setText(mShowSeconds + getString(R.string.pass_ad_second));
                    isLoadADImage = true;
                }
                break;
            // The timer task packs the remaining seconds under "time" in the message Bundle.
            case CHANGE_TIME:
                Bundle bundle = msg.getData();
                int time = bundle.getInt("time");
                mTvTime.setText(time + getString(R.string.pass_ad_second));
                break;
        }
    }


    /**
     * Records the start time, shows the splash, and clears any book left from an earlier external
     * link. It then either asks for permissions or continues straight to goToNextStep.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentTime = System.currentTimeMillis();

        mContentView = View.inflate(this, R.layout.activity_launch_layout, null);

        setContentView(mContentView);

        // Must run before goToNextStep so that only a book saved by this launch's link can reach
        // MainManageActivity.
        FileKit.remove(this, ".file_external_book");
        initView();

        // On 6.0 and later, the first denied permission shows PermissionDialog and ends the loop.
        // Results from that dialog come back through onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            for (int i = 0; i < PERMISSION.length; i++) {
                if (ContextCompat.checkSelfPermission(this, PERMISSION[i]) ==
                        PackageManager.PERMISSION_DENIED) {
                    PermissionDialog permissionDialog = new PermissionDialog();
                    permissionDialog.setmContext(this);
                    permissionDialog.show(getFragmentManager(), "PermissionDialog");
                    break;
                }
                // Reached only when every permission is already granted. The request still goes
                // through AndPermission so that onSucceed calls goToNextStep on the same path as a
                // fresh grant.
                if (i == PERMISSION.length - 1) {
                    AndPermission.with(this)
                            .permission(PERMISSION)
                            .requestCode(REQUEST_CODE_PERMISSION_MULTI)
                            .callback(mPermissionListener)
                            .send();
                    break;
                }
            }

        } else {
            // Before 6.0, permissions are granted at install, so the startup work begins at once.
            goToNextStep();
        }

        // Runs whatever the permission outcome, so the shared user cache has the login user ID and
        // header key before later requests.
        UserCacheManage.get().setUserId(MXRDBManager.getInstance(
                MainApplication.getApplication()).getLoginUserID());
        UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey());
    }

    /**
     * Binds the views, wires the skip button, and picks the splash background from the publish ID.
     */
    private void initView() {

        mRlRoot = (RelativeLayout) findViewById(R.id.rl_root);

        mRlTimeBackground = (RelativeLayout) findViewById(R.id.relativelayout_launch_background);
        mTvTime = (TextView) findViewById(R.id.textview_launch_time);
        ivAds = (ImageView) findViewById(R.id.ivAds);
        // Skipping uses the timer path, which sets mIsTimerStopServerAccess, and then cancels the
        // timer so that no further ticks arrive.
        mRlTimeBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNextPage();
                stopTimer();
            }
        });
        // Stays hidden unless SHOW_AD finds a cached ad image.
        mRlTimeBackground.setVisibility(View.GONE);

        String osID = ARUtil.getInstance().getPublishID(this);

        // Publish ID "0" gives a plain white background. Any other ID loads that publisher's
        // launch icon into the ad view.
        if ("0".equals(osID)) {
            mRlRoot.setBackgroundColor(Color.WHITE);
        } else {
            String path = MethodUtil.getInstance().getLaunchIconPath(this, osID);
            Glide.with(this)
                    .load(path)
                    .into(ivAds);
        }

    }

    /**
     * Safe to call more than once: after the first call the field is null and later calls do
     * nothing.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Registers the device, or logs downloads for a known device. An internal book key of "-1"
     * instead only resets the app type.
     */
    private void init() {

        SharedPreferences perferences = getSharedPreferences("", MODE_PRIVATE);

        mIsFirstAccess = MethodUtil.getInstance().isFirstIn(this);

        // Key read by ApklCommentUtils.readComment, falling back to MXRConstant.INTERNAL_BOOK_KEY
        // when it is empty. It is also sent as the sourceID of the install report.
        String key = ApklCommentUtils.readComment(LaunchActivity.this);

        if (TextUtils.isEmpty(key)) {
            key = MXRConstant.INTERNAL_BOOK_KEY;
        }

        String internalBookKey = null;

        // When DOWNLOAD_INTERNAL_BOOK is true, internalBookKey stays null, so the device branch
        // below always runs.
        if (!MXRConstant.DOWNLOAD_INTERNAL_BOOK) {

            internalBookKey = perferences.getString("InternalBookKey", Cryption.encryptionToStr
                    (key, true));
        }

        // A stored key of "-1" skips device registration entirely. An appType of "6" or "5" is
        // then put back to "1".
        if (!TextUtils.isEmpty(internalBookKey) && "-1".equals(internalBookKey)) {
            String appType = perferences.getString("appType", "1");

            if (appType.equals(TEMPLATEID_RZK) || appType.equals(TEMPLATEID_ZS)) {
                perferences.edit().putString("appType", "1").commit();
            }
        } else {

            boolean check = MXRConstant.DOWNLOAD_INTERNAL_BOOK;

            if (mExternalLinkInfo != null && !TextUtils.isEmpty(mExternalLinkInfo.getKey())) {
                mExternalLinkInfo.getKey();
            }
            //检验device
            String deviceId = DBUserManager.getInstance().getDeviceId(this, mUserID);
            // With no stored device ID for this user, the install is reported and a new ID is
            // requested. This activity is passed in and gets the result in onGetCompleted or
            // onGetFailed.
            if (TextUtils.isEmpty(deviceId)) {
                statisticInstall(key);
                ConnectServerFacade.getInstance().getDeviceID(LaunchActivity.this,
                        "2", MethodUtil.getInstance().getDeviceMsg());
            } else {
                // A device ID is already known, so download logs are updated straight away without
                // contacting the device endpoint.
                PurchaseLogsManager.getInstance().updateDownLoadLogs(deviceId, mUserID, true,
                        null);
            }
        }

    }

    /**
     * Reports an install with the given key as sourceID and "1" as sourceType, sent as an
     * encrypted POST body. The reply is ignored and errors are only logged.
     */
    private void statisticInstall(final String key) {
        MxrRequest request = new MxrRequest(Request.Method.POST,
                URLS.STATISTIC_INSTALL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                MXRDebug.print("error");
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, Object> map = new HashMap<>();
                map.put("sourceID", key);
                map.put("sourceType", "1");
                return encryptionBody(map);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Server-path counterpart of handleNextPage. It sends GO_MAIN, after asking for the
     * first-start reward unless that was already received, or GO_NAVIGATION on a first run.
     */
    private void goNextPage() {
        if (!mIsFirstAccess) {
            // 获取启动应用红包
            if (!mHasRewardColorEgg) {
                RewardColorEggUtil.getInstance().rewardColorEggsFirstStartApp(this);
            }

            if (mHandler != null) {
                mHandler.sendEmptyMessage(GO_MAIN);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(GO_NAVIGATION);
            }
        }
    }

    /**
     * Chooses how to open MainManageActivity: a user with a valid age gets a fade-out and the
     * launch intent is forwarded, otherwise any stored user is promoted to a real login and a
     * plain intent is used.
     */
    private void goMainActivity() {

        String ageValue = MXRDBManager.getInstance(this).getLoginAge();

        // An age counts as valid when it is non-null and non-empty, has no "-", and isn't "0" or
        // "-1". For example, "7" passes, while "0" and "3-5" fall through to the else branch.
        if (ageValue != null && !ageValue.contains("-") && !ageValue.equals("") && !ageValue.equals
                ("0") && !ageValue.equals("-1")) {
            // 闪屏页渐变式淡出动画
            ObjectAnimator anim =
                    ObjectAnimator.ofFloat(mContentView, "alpha", 1.0f, 0.8F);
            anim.setDuration(200);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                    // The launch intent is re-targeted rather than replaced, so action, data and
                    // extras from an external link reach MainManageActivity. The switch happens
                    // only after the 200 ms fade to alpha 0.8 ends.
                    Intent intent = getIntent();

                    if (intent == null) {
                        intent = new Intent(LaunchActivity.this, MainManageActivity.class);
                    } else {
                        intent.setClass(LaunchActivity.this, MainManageActivity.class);
                    }
                    try {
                        throw new NullPointerException("onAnimationEnd 触发得");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        startActivity(intent);


                        //去除调转MainManagerActivity页面的动画
                        overridePendingTransition(0, 0);

                        finish();
                    }

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            anim.start();
        } else {
            // 对于未登录但是用户表中有这个用户的，设置一个用户登录
            User untitleUser = MXRDBManager.getInstance(this).getUserIfExist();
            // A user ID of 0 means no stored user exists, so nothing is updated. The new intent
            // here carries nothing from the launch intent.
            if (untitleUser.getUserID() != 0) {
                untitleUser.setIsRealLogin(1);
                MXRDBManager.getInstance(this).updateUser(untitleUser);
            }
            startActivity(new Intent(this, MainManageActivity.class));
            finish();
        }
    }

    /**
     * Opens the quick-login screen for a first run. Only the action and data of the launch intent
     * are copied across, not its extras.
     */
    private void goNavigation() {
        Intent it = getIntent();
        if (it == null) {
            Intent intent = new Intent(this, MobileQuickLoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, MobileQuickLoginActivity.class);
            intent.setAction(it.getAction());
            intent.setData(it.getData());
            startActivity(intent);
            finish();
        }
    }

    /**
     * The start time is recorded on every resume, before the super call.
     */
    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        OneMinuteBehaviorManager.getInstance().setmStartTime(System.currentTimeMillis());// 记录开始时间
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Stops the timer and drops pending handler messages. Nulling mHandler makes the null-checked
     * senders skip late callbacks.
     */
    @Override
    protected void onDestroy() {
        stopTimer();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    /**
     * 获取外部链接的Book GUID
     *
     * @param intent
     * @return
     */
    private ExternalLinkInfo getExternalGUIDFromLink(Intent intent) {
        // Only ACTION_VIEW intents with data produce a result, and every other intent returns
        // null. Two query formats are accepted, and the result may be returned after the activity
        // has already forwarded and finished.
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {

            Uri uri = intent.getData();

            if (uri != null) {
                ExternalLinkInfo linkInfo = new ExternalLinkInfo();
                String guid = uri.getQueryParameter("GUID");
                String key = null;
                // Format with "GUID": the EcunTecherOpen extra (false when absent) is stored for
                // this guid, and the key comes from "key".
                if (!TextUtils.isEmpty(guid)) {
                    ARUtil.getInstance().setEcunTecherOpen(this, intent.getBooleanExtra
                            ("EcunTecherOpen", false), guid);
                    key = uri.getQueryParameter("key");
                } else {
                    // Format with lowercase "guid": the key comes from the "type" parameter, and
                    // the stored EcunTecherOpen flag is left as it was.
                    guid = uri.getQueryParameter("guid");
                    key = uri.getQueryParameter("type");
                }
                linkInfo.setGuid(guid);
                linkInfo.setKey(key);
                if (guid != null && key != null) {
                    Log.i("Test", guid);
                    Log.i("Test", key);
                }
                //直接跳转至main
                if (TextUtils.isEmpty(guid) && ARUtil.getInstance().getEcunTecherOpen(LaunchActivity.this)) {
                    // With no guid but a stored EcunTecherOpen flag, the intent goes straight to
                    // MainManageActivity. The caller then sees an empty guid and calls init.
                    Log.d(TAG, "getExternalGUIDFromLink: 直接跳转至main");
                    intent.setClass(LaunchActivity.this, MainManageActivity.class);
                    intent.putExtra("", true);
                    intent.putExtra("Message", false);
                    startActivity(intent);
                    finish();
                }
                return linkInfo;
            }
        }
        return null;
    }

    /**
     * Makes sure a visitor row exists when nobody is logged in, and sets mUserID, which
     * goToNextStep and init read afterwards.
     */
    private void initUser() {
        MXRDBManager dbManager = MXRDBManager.getInstance(this);


        mUserID = String.valueOf(dbManager.getLoginUserID());


        // A login ID of "0" means no logged-in user. A visitor row is created only when no user
        // login is found and no visitor row exists yet.
        if (mUserID.equals("0")) {

            if (!MethodUtil.getInstance().isUserLogin(this)) {

                boolean exist = DBUserManager.getInstance().isVisitorExist(this);

                // The visitor is stored with user ID 0, the login flag set and the real-login flag
                // at 0, which is what goMainActivity's getUserIfExist check tests.
                if (!exist) {

                    User user = new User();

                    user.setLogin(true);

                    user.setUserID(0);

                    user.setIsRealLogin(0);

                    dbManager.saveUser(user);
                }

            }

        }
    }

    /**
     * Schedules a weekly "action_custom_notification" broadcast.
     */
    private void setAlarmTime() {
        // 得到系统的闹钟服务
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // AlarmManager.ELAPSED_REALTIME:表示闹钟在手机睡眠状态下不可用 该状态下闹钟使用相对时间（相对于系统启动开始），状态值为 3；
        // AlarmManager.ELAPSED_REALTIME_WAKEUP：表示闹钟在手机睡眠状态下可用，该状态下闹钟也使用相对时间，状态值为 2；
        // AlarmManager.RTC：表示闹钟在睡眠状态下不可用，该状态下闹钟使用绝对时间，即当前系统时间，状态值为 1；
        // AlarmManager.RTC_WAKEUP：表示闹钟在睡眠状态下会唤醒系统并执行提示功能，该状态下闹钟也使用绝对时间，状态值为 0；
        Intent intent = new Intent();
        intent.setAction("action_custom_notification");//自定义intent
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on every launch,
        // so setRepeating replaces the earlier alarm instead of adding one. The interval is
        // 7*24*60*60*1000 = 604,800,000 ms, which fits in an int, and the first firing is one
        // interval after now, so each launch pushes the next firing back by a week.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);//已存在时更新其中的数据
        // 第一个参数是闹钟类型，第二个参数是闹钟第一次执行的时间（毫秒时间），第三个参数是每次唤醒系统时间间隔，第四个是闹钟触发时发送的广播
        // 每一周唤醒一次，从现在开始的一周时间
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000), (7 * 24 * 60 * 60 * 1000), pi);
    }

    /**
     * The download-listener methods have empty bodies.
     */
    @Override
    public void onDownLoading(LoadInfor loadInfor) {

    }

    @Override
    public void onDownloadSuccessful(LoadInfor loadInfor) {

    }

    @Override
    public void onUpdateQueueView() {

    }

    /**
     * A null ID is ignored. Otherwise the purchase-log update is queued on the main thread and the
     * ID is stored for mUserID, so the next init takes the known-device branch.
     */
    @Override
    public void onGetCompleted(String deviceId) {
        if (deviceId != null) {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage();
                msg.obj = deviceId;
                msg.what = UPDATE_PURCHASE_LOGS;
                msg.sendToTarget();
            }
            DBUserManager.getInstance().setDeviceId(this, mUserID, deviceId);

            // Binds the device only for a logged-in user while the hot-point flag is 1. A
            // successful bind moves the flag to 2 through mxrHandler.
            if (!"0".equals(mUserID) && ARUtil.getInstance().getDeltaHotPointFlag(this) == 1) {
                //如果登录则绑定设备
                String[] strings = {mUserID, deviceId};
                BindDevice(mUserID, deviceId);
            }
        }
    }

    /**
     * A failed device-ID request is only logged, and the splash carries on with the timer.
     */
    @Override
    public void onGetFailed(String error) {
        MXRDebug.print(error);
    }

    /**
     * 获取与金币相关的数字
     */
    private void getGiftCoinNum() {

        // Fetches the coin amounts for the reward actions, decrypts the Body, and saves them
        // through ARUtil.
        MxrRequest request = new MxrRequest(Request.Method.GET,
                URLS.GET_GIFT_COIN_NUM, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {

                if (ResponseHelper.isErrorResponse(arg0)) {
                    return;
                }

                String bodyStr = arg0.optString("Body");

                bodyStr = Cryption.decryption(bodyStr);

                try {
                    JSONObject bodyJson = new JSONObject(bodyStr);
                    // The order of the six slots is the contract with saveGiftCoinNum. optInt
                    // stores 0 for any key missing from the body.
                    int[] giftCoinNums = new int[6];
                    giftCoinNums[0] = bodyJson.optInt("tpos");
                    giftCoinNums[1] = bodyJson.optInt("share");
                    giftCoinNums[2] = bodyJson.optInt("register");
                    giftCoinNums[3] = bodyJson.optInt("qrcode");
                    giftCoinNums[4] = bodyJson.optInt("shareToFriends");
                    giftCoinNums[5] = bodyJson.optInt("shareToMoment");

                    ARUtil.getInstance().saveGiftCoinNum(LaunchActivity.this, giftCoinNums);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.printServerError(error, URLS.GET_GIFT_COIN_NUM);
            }
        });

        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * 更新定制书籍的状态
     */
    private void updateDiyBookState() {
        // The user ID is encrypted and then Base64-encoded into the URL, so this needs mUserID
        // from initUser. goToNextStep calls it only when the user has DIY books stored.
        MxrRequest request = new MxrRequest(Request.Method.GET,
                URLS.GET_DIYBOOK_LIST + Base64.encode(Cryption.encryption(mUserID, true)), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject arg0) {

                        if (ResponseHelper.isErrorResponse(arg0)) {
                            return;
                        }

                        String bodyStr = arg0.optString("Body");

                        bodyStr = Cryption.decryption(bodyStr);
                        try {

                            // An unparseable body is ignored, leaving the stored book states as
                            // they were.
                            List<DIYBook> diyBooks = JSON.parseArray(bodyStr, DIYBook.class);
                            updateBookStateByGuid(diyBooks);
                        } catch (com.alibaba.fastjson.JSONException e) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                MXRDebug.print("error");
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * 根据预览状态，更新数据库书籍状态
     *
     * @param diyBooks
     */
    public void updateBookStateByGuid(List<DIYBook> diyBooks) {
        // Maps server-side DIY book statuses onto local download states for books the user has
        // stored.
        if (diyBooks == null || diyBooks.size() == 0) {
            return;
        }

        // Books not stored locally and books with status 2 are skipped. Status 3 sets download
        // state -6, and any other status sets 3. For example, statuses {1, 3} for two stored books
        // give states {3, -6}.
        for (DIYBook book : diyBooks) {
            // 如果用户没有下载该书则跳过
            if (MXRDBManager.getInstance(this).getBook(book.getBookGUID()) == null) {
                continue;
            }
            // 如果下载状态为已下架则跳过
            if (book.getBookStatus() == 2) {
                continue;
            }
            // 如果定制书籍不存在，则将下载状态设置为临时下架
            if (book.getBookStatus() == 3) {
                MXRDBManager.getInstance(this).updateDownloadStateForBook(book.getBookGUID(),
                        -6);
            } else {
                // 否则下载状态设为已下载
                MXRDBManager.getInstance(this).updateDownloadStateForBook(book.getBookGUID(),
                        3);
            }

        }
    }

    /**
     * Receives the results of every AndPermission request in this activity, including the results
     * that onRequestPermissionsResult forwards from PermissionDialog.
     */
    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            // 权限申请成功回调。

            // 这里的requestCode就是申请时设置的requestCode。
            // 和onActivityResult()的requestCode一样，用来区分多个不同的请求。
            if (requestCode == REQUEST_CODE_PERMISSION_MULTI) {

                goToNextStep();

            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if (requestCode == REQUEST_CODE_PERMISSION_MULTI) {

                // Denied, but the system may still ask again: the dialog offers another request
                // through this same listener, and the other button closes the app.
                if (!AndPermission.hasAlwaysDeniedPermission(LaunchActivity.this,
                        deniedPermissions)) {
                    MaterialDialogUtil.getDialogCtrlView(LaunchActivity.this)
                            .getBuilder()
                            .cancelable(false)
                            .canceledOnTouchOutside(false)
                            .title(R.string.title_dialog_tips)
                            .titleGravity(GravityEnum.START)
                            .titleColor(getResources().getColor(R.color.text_normal_color))
                            .content(R.string.message_permission_failed_centent)
                            .positiveText(getResources().getString(R.string.btn_dialog_yes_permission))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(
                                        @NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                                    AndPermission
                                            .with(LaunchActivity.this)
                                            .requestCode(REQUEST_CODE_PERMISSION_MULTI)
                                            .permission(PERMISSION)
                                            .callback(mPermissionListener)
                                            .send();
                                    dialog.dismiss();
                                }
                            })
                            .negativeText(getResources()
                                    .getString(R.string.btn_dialog_no_permission))
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(
                                        @NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .show();

                }
                // Denied with "don't ask again": only the app settings screen can grant the
                // permission now. The two checks are complements, so exactly one dialog is shown.
                if (AndPermission.hasAlwaysDeniedPermission(LaunchActivity.this,
                        deniedPermissions)) {
                    MaterialDialogUtil
                            .getDialogCtrlView(LaunchActivity.this)
                            .getBuilder()
                            .cancelable(false)
                            .canceledOnTouchOutside(false)
                            .title(R.string.title_dialog)
                            .titleGravity(GravityEnum.START)
                            .titleColor(getResources()
                                    .getColor(R.color.text_normal_color))
                            .content(R.string.message_permission_failed)
                            .positiveText(
                                    getResources()
                                            .getString(
                                                    R.string.btn_dialog_yes_permission))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(
                                        @NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                                    // Opens this app's details page in system settings, then
                                    // finishes the activity.
                                    Intent intent = new Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package",
                                            getPackageName(), null));
                                    startActivityForResult(intent, 999);
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .negativeText(
                                    getResources()
                                            .getString(
                                                    R.string.btn_dialog_no_permission))
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(
                                        @NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).show();
                }
            }


        }
    };

    /**
     * Forwards system permission results to PermissionResultHelper together with
     * mPermissionListener, so PermissionDialog requests end up in the same onSucceed and onFailed
     * handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 转发权限回调给 mPermissionListener (PermissionDialog 的请求)。
        PermissionResultHelper.onRequestPermissionsResult(requestCode, permissions, grantResults,
                mPermissionListener);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the system-alert-window request code continues to goToNextStep. Other activity
        // results are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        // 先判断权限系统设置的。
        if (requestCode == REQUEST_CODE_PERMISSION_SYSTEM_ALERT_WINDOW) {
            goToNextStep();
        }
    }

    /**
     * Does the post-permission startup work in a fixed order, sends the user to an external-link
     * target or registers the device, then schedules the splash timer.
     */
    private void goToNextStep() {
        setAlarmTime();
        ((MainApplication) getApplicationContext()).registerReceiver();
        // Initialised and started before any MxrRequest is queued, because getGiftCoinNum,
        // updateDiyBookState and the calls after it all add requests through VolleyManager.
        VolleyManager.getInstance().init(getApplicationContext());
        VolleyManager.getInstance().start();
        // Handle user msg
        if (ARUtil.getInstance().getNeedRequestPosition(this)) {
            HandleMessage.handle(this,
                    String.valueOf(MXRDBManager.getInstance(this).getLoginUserID()));
        }
        //新增获取赠送Coin参数
        getGiftCoinNum();

        // Must run before getDiyBooks and init, since both read mUserID, which this sets.
        initUser();

        List<Book> books = MXRDBManager.getInstance(this).getDiyBooks(mUserID);

        if (books != null && books.size() > 0) {
            updateDiyBookState();
        }

        // Created before init, because init can start the device-ID request whose callback posts
        // to this handler.
        mHandler = new MXRHandler(this);

        ((MainApplication) getApplicationContext()).setUUID(this);

        // 如果有外部链接，获取Book GUID
        mExternalLinkInfo = getExternalGUIDFromLink(getIntent());

        // A link with a guid and the stored EcunTecherOpen flag fetches the book detail (see
        // onDetailSuccess). With a guid but no flag, the launch intent goes to MainManageActivity
        // at once.
        if (mExternalLinkInfo != null && !TextUtils.isEmpty(mExternalLinkInfo.getGuid())) {
            if (ARUtil.getInstance().getEcunTecherOpen(LaunchActivity.this)) {
                Log.d(TAG, "goToNextStep: 示例合作方跳转进来");
                BookDetailUtils.getBookDetail(mExternalLinkInfo.getGuid(), LaunchActivity.this, false, true);
            } else {
                Log.d(TAG, "goToNextStep: 没有获取到外部跳转信息");
                Intent intent = getIntent();
                intent.setClass(LaunchActivity.this, MainManageActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            // No usable guid, so the normal device registration runs. This includes the case where
            // getExternalGUIDFromLink already forwarded the intent.
            init();
        }

        (new RefreshInviteManager(this)).refresh();
        MethodUtil.getInstance().initUserInfo(this);

        DataCollectService.startDataCollectionService(this, 1);

        // The ad reply can change mShowSeconds and showAD before the first tick, 3 s from now,
        // which is what makes a server-set duration take effect.
        getLaunchImage();

        // stopTimer may have nulled the timer, for example after a skip click, and a cancelled
        // Timer can't be reused.
        if (mTimer == null) {
            mTimer = new Timer();
        }

        // The first tick comes after 3 s and later ticks follow every 1 s. With the default
        // mShowSeconds of 3, ticks land at 3, 4 and 5 s and the third calls handleNextPage, so the
        // splash lasts about 5 s unless something else moves on first.
        final int timerDelay = 1000 * 3;
        long timerPeriod = 1000;
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // count is the number of ticks so far, starting at 1 on the first tick.
                count++;
                /**
                 * 需要显示广告且尚未通知显示时，通知显示广告
                 */
                if (isNeddLoadADImage && showAD) {
                    // Cleared first so that SHOW_AD is posted at most once, even though the
                    // condition is checked on every tick.
                    isNeddLoadADImage = false;
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(SHOW_AD);
                        Log.d("LaunchActivitytest", "show ad");
                    }
                }
                /**
                 * 广告图片已经显示，更新倒计时
                 */
                if (isLoadADImage && mHandler != null) {
                    // The remaining time is mShowSeconds + 1 - count. For mShowSeconds 3 this
                    // gives 3, 2 and 1 on ticks 1 to 3.
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("time", mShowSeconds + 1 - count);
                    message.setData(bundle);
                    message.what = CHANGE_TIME;
                    mHandler.sendMessage(message);
                }
                /**
                 * 跳到下一个界面
                 */
                if (count >= mShowSeconds) {
                    // Cancels only this task, then sends the timer-path navigation message.
                    cancel();
                    handleNextPage();
                }

            }
        }, timerDelay, timerPeriod);

    }

    /**
     * Incremented by the timer task and compared with mShowSeconds.
     */
    private int count = 0;

    /**
     * True until the first tick that posts SHOW_AD.
     */
    private boolean isNeddLoadADImage = true;

    /**
     * Set when SHOW_AD actually displays an image. From then on, each tick posts a CHANGE_TIME
     * update.
     */
    private boolean isLoadADImage = false;

    /**
     * Set by the ad reply: true only when an earlier ad ID is stored and the reply succeeded.
     */
    private boolean showAD = false;

    /**
     * Timer and skip-button path. It marks the server path as superseded and re-reads the
     * first-run flag before choosing the destination.
     */
    private void handleNextPage() {
        mIsTimerStopServerAccess = true;

        // Re-read here because init may not have run, so the field may still hold its default.
        mIsFirstAccess = MethodUtil.getInstance().isFirstIn(this);

        if (!mIsFirstAccess) {

            if (mHandler != null) {
                mHandler.sendEmptyMessage(TIMER_GO_MAIN);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(TIMER_GO_NAVIGATION);
            }
        }
    }

    /**
     * 绑定设备
     *
     * @param userId
     * @param deviceId
     */
    public void BindDevice(final String userId, final String deviceId) {

        // Posts userId and deviceId as an encrypted body. The Header ErrCode in the reply decides
        // between the bind success and failure messages on mxrHandler.
        MxrRequest request = new MxrRequest(Request.Method.POST,
                URLS.BIND_DEVICE, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {

                if (ResponseHelper.isErrorResponse(arg0)) {
                    return;
                }
                String header = arg0.optString("Header");
                try {
                    JSONObject jsonObject = new JSONObject(header);
                    // ErrCode comes as a string and is parsed to an int, where 0 means success.
                    int errCode = Integer.parseInt(jsonObject.getString("ErrCode"));
                    if (errCode == 0) {
                        mxrHandler.sendEmptyMessage(LINK_TO_DEVICE);
                    } else {
                        mxrHandler.sendEmptyMessage(LINK_TO_DEVICE_FAILED);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                MXRDebug.print("error");
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userId", userId);
                params.put("deviceId", deviceId);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Asks the server for the current launch ad. It stores the ad ID and duration, decides whether
     * the cached image may be shown, and downloads a new image when the ID changed.
     */
    public void getLaunchImage() {
        Log.d(TAG, URLS.GET_AD_IMAGE);
        MxrRequest request = new MxrRequest(Request.Method.GET,
                URLS.GET_AD_IMAGE, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {

                if (ResponseHelper.isErrorResponse(arg0)) {
                    return;
                }
                String header = arg0.optString("Header");

                try {
                    JSONObject object = arg0.getJSONObject("Header");
                    String errCodeStr = object.getString("ErrCode");
                    Log.d("LaunchActivitytest", arg0.toString());
                    Log.d("LaunchActivitytest", errCodeStr);

                    int errCode = Integer.parseInt(errCodeStr);
                    if (errCode == 0) {
                        String bodyEInfor = arg0.getString("Body");
                        Log.d("LaunchActivitytest", bodyEInfor);
                        String body = Cryption.decryption(bodyEInfor);
                        Log.d("LaunchActivitytest", body);
                        JSONObject jsonObject = new JSONObject(body);
                        int imageId = jsonObject.getInt("");
                        adImageId = imageId;

                        String imageUrl = jsonObject.getString("imageUrl");
                        Log.d("LaunchActivitytest", "" + imageId + "; imageUrl = " + imageUrl);

                        int showSeconds = jsonObject.getInt("showSeconds");
                        // Replaces the default 3 s. The timer task reads this field on every tick,
                        // so the countdown length and the moment of navigation both follow it.
                        mShowSeconds = showSeconds;
                        //已经配制过广告图片并且进去过app，显示图片和秒数
                        SharedPreferences preferences = LaunchActivity.this.getSharedPreferences("", LaunchActivity.MODE_PRIVATE);
                        int lastAdImageId = preferences.getInt("", 0);
                        //默认 没有进入过app，重新设置时间不会显示图片

                        if (lastAdImageId == 0) {
                            // Nothing is shown until an ad ID has been stored by save(). For
                            // example, stored 0 and server ID 7 gives no display this time and a
                            // download that stores 7. On the next launch, stored 7 with server ID
                            // 7 shows the cached file without downloading, and a server ID of 8
                            // shows the old file while the new one downloads.
                            showAD = false;
                        } else {
                            showAD = true;
                        }
                        // Downloads only when the ad changed, so an unchanged ad reuses the cached
                        // file.
                        if (imageId != lastAdImageId) {
                            downloadImageByVolley(imageUrl);
                        }

                    } else {
                        showAD = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                MXRDebug.print("error");
            }
        }) {
            @Override
            public byte[] getBody() {
                // The body is an encrypted empty map.
                Map<String, Object> params = new HashMap<String, Object>();
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Downloads the ad image with no size limit (0 by 0) in RGB_565, then hands it to save.
     */
    private void downloadImageByVolley(String imageUrl) {
        // Uses its own request queue, separate from the VolleyManager queue used by the other
        // requests.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        ImageRequest imageRequest = new ImageRequest(imageUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        Log.d("LaunchActivitytest", "ad picture response success");
                        save(response);
                    }
                }, 0, 0, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("LaunchActivitytest", "ad picture response error");
                    }
                });
        mQueue.add(imageRequest);
    }

    /**
     * Writes the ad to the fixed external-storage path that getLocalBitmapPath and getLoacalBitmap
     * read, creating the folder and file when they are missing, then records adImageId.
     */
    private void save(Bitmap bitmap) {
        String root = Environment.getExternalStorageDirectory() + File.separator + "4DBookStore";
        File imageFile = new File(Environment.getExternalStorageDirectory() + File.separator +
                "4DBookStore" + File.separator + "Launch.jpg");
        FileOutputStream outputStream = null;
        try {
            if (!(new File(root)).exists()) {
                (new File(root)).mkdir();
            }
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
            outputStream = new FileOutputStream(imageFile);
            // JPEG at quality 90, written over whatever the file held before.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        Log.d("LaunchActivitytest", "save dir is： " + Environment.getExternalStorageDirectory() +
                File.separator +
                "4DBookStore");

        // Saved under the same preference key that getLaunchImage reads, so the next launch treats
        // this ad as cached.
        getSharedPreferences("", LaunchActivity.MODE_PRIVATE).edit().putInt("", adImageId)
                .commit();
    }

    /**
     * Builds the same path that save writes. SHOW_AD loads this path into the ad view.
     */
    public static String getLocalBitmapPath() {
        String root = Environment.getExternalStorageDirectory() + File.separator + "4DBookStore";
        return root + File.separator + "Launch.jpg";
    }

    /**
     * Posts the device ID to the first-install endpoint. A reply without an error sets the
     * application flag for the install coin.
     */
    @Deprecated
    private void getCoinByFirstInstall(final String deviceId) {
        MxrRequest request = new MxrRequest(Request.Method.POST,
                URLS.FIRST_INSTALL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {

                if (ResponseHelper.isErrorResponse(arg0)) {
                    return;
                }

                ((MainApplication) getApplication()).setGetCoinByInstall(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                MXRDebug.printServerError(arg0, URLS.FIRST_INSTALL);
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("deviceId", deviceId);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Builds two fixed welcome messages and saves them to the inbox table.
     */
    @Deprecated
    private void saveOneMessage() {
        List<com.syviria.oldapp.dreambook.model.Message> messageList = new ArrayList<>();
        com.syviria.oldapp.dreambook.model.Message message = new com.syviria.oldapp.dreambook.model
                .Message();
        message.setCreateDate("");
        message.setCreaterName("");
        message.setCreaterType(null);
        message.setHasread(0);
        message.setIsimportant(0);
        message.setMessageID("86");
        message.setMessagePraise(null);
        message.setMessageThumbImg("");
        message.setMessageTitle("您好，欢迎来到示例阅读平台！");
        message.setMessageUrl("https://www.baidu.com/");
        messageList.add(message);
        com.syviria.oldapp.dreambook.model.Message message2 = new com.syviria.oldapp.dreambook.model
                .Message();
        message2.setCreateDate("");
        message2.setCreaterName("");
        message2.setCreaterType(null);
        message2.setHasread(0);
        message2.setIsimportant(0);
        message2.setMessageID("87");
        message2.setMessagePraise(null);
        message2.setMessageThumbImg("");
        message2.setMessageTitle("示例阅读平台图书种类介绍");
        message2.setMessageUrl("https://www.baidu.com/");
        messageList.add(message2);
        MXRDBManager.getInstance(this).saveMessage(MXRDBManager.Tables.TABLE_INBOX, messageList,
                -1);
    }

    /**
     * Decodes the cached ad file and returns null when the file is missing. SHOW_AD uses the
     * result only to decide whether to show the ad.
     */
    @Deprecated
    public static Bitmap getLoacalBitmap() {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(Environment.getExternalStorageDirectory() + File.separator +
                    "4DBookStore" + File.separator + "Launch.jpg");
            return BitmapFactory.decodeStream(fis);  //把流转化为Bitmap图片
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Holds the activity through a SoftReference, so a pending message doesn't strongly keep it
     * alive. Messages are dropped once the reference is cleared.
     */
    private static class MXRHandler extends Handler {
        private SoftReference<Activity> mSRActivity = null;

        public MXRHandler(Activity activity) {
            mSRActivity = new SoftReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Skips the message when the reference is missing or its activity is gone, so
            // onMXRHandler never runs without an activity.
            if (mSRActivity == null || mSRActivity.get() == null) {
                return;
            }

            ((LaunchActivity) mSRActivity.get()).onMXRHandler(msg);
        }
    }

    /**
     *   android 6.0之后权限动态要求 权限数组
     */
    public static final String[] PERMISSION = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO"
    };
}
