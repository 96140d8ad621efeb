/*
 * Runs a welcome screen that cycles three pictures in a ViewPager and lets the user browse without
 * an account, sign in by phone, or sign in through WeChat, QQ or Weibo via ShareSDK. A third-party
 * sign-in goes from onComplete to isloginExit. From there it goes either to
 * AvatarNickNameActivity, whose result returns in onActivityResult, or to loginOtherWay; both
 * routes reach dealOtherLoginResult and handleLogin. handleLogin gets a device ID, bindDevice
 * links it, and the LINK_TO_DEVICE message saves the user, may upload an avatar, and ends in
 * dofinalLogin. One MxrSafeHandler drives both the carousel timer and these login steps, while
 * mUser, mUserID and mRequest_type carry state between the asynchronous callbacks.
 */
package com.syviria.oldapp.dreambook.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.NewNavigationAdapter;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.model.BusLogin;
import com.syviria.oldapp.dreambook.model.ResponseHeader;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.MxrSafeHandler;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.ToastUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBUserCoinManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.BaseServer;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.upload.ImageUpload;
import com.syviria.oldapp.dreambook.view.dialog.BindPhoneDialog;
import com.syviria.oldapp.dreambook.view.dialog.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.relex.circleindicator.CircleIndicator;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class NewNavigationActivity extends AppCompatActivity implements MxrSafeHandler.HandlerUser, View.OnClickListener, PlatformActionListener, BaseServer.IServerGetDeviceListener, ImageUpload.ImageUploadListener {
    private static final String TAG = NewNavigationActivity.class.getSimpleName();

    /**
     * Points at the most recently created instance of this screen; it is assigned in onCreate.
     */
    public static NewNavigationActivity instance;
    /**
     * Request codes for startActivityForResult. LOGINCONSTANT launches MobileQuickLoginActivity,
     * and onActivityResult checks both codes only when the result is RESULT_OK.
     */
    public static final int LOGINCONSTANT = 12;
    public static final int REGISTER = 11;

    /**
     * Message codes for mxrSafeHandler. handleMessage uses one switch for these,
     * UPDATE_PURCHASE_LOGS and LINK_TO_DEVICE, so any new code must not reuse one of their values.
     */
    protected static final int MSG_UPDATE_IMAGE = 1;
    protected static final int MSG_KEEP_SILENT = 2;
    protected static final int MSG_BREAK_SILENT = 3;
    protected static final int MSG_PAGE_CHANGED = 4;
    /**
     * Pause in milliseconds before the carousel moves on by one page.
     */
    protected static final long MSG_DELAY = 2000L;

    private long startTime = System.currentTimeMillis();
    private ViewPager viewPager;
    private Button mBtnLogin;
    private ImageView indicator1,indicator2,indicator3;
    private TextView lookAround;
    private MaterialProgressBar loginProgressBar;
    private ImageView loginQQ,loginWeibo,loginWechat;
    private CircleIndicator circleIndicator;
    private BindPhoneDialog mBindPhoneDialog;
    private MxrSafeHandler mxrSafeHandler;
    /**
     * Drawable IDs of the carousel pages, handed to NewNavigationAdapter; its size is the point
     * where currentItem wraps back to 0.
     */
    private List<Integer> listImage = new ArrayList<>();
    /**
     * The three indicator dots, in page order, filled by initview.
     */
    private List<ImageView> listImag = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws, so
        // these two calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.new_navigation_layout);
        instance = this;
        // The handler has to exist before initData, which queues the first carousel message on it.
        mxrSafeHandler = new MxrSafeHandler(this);
        // ID of whoever is logged in at the moment; handleLogin reads it again to keep the old ID
        // for the push-tag swap.
        mUserID = MXRDBManager.getInstance(this).getLoginUserID();
        mPref = getSharedPreferences("database_isBind", MODE_PRIVATE);
        mShares = getSharedPreferences("first_open", MODE_PRIVATE);
        // Device ID read through DBUserManager; handleLogin reuses it unless it is empty or a user
        // is already logged in.
        mdeviceId = DBUserManager.getInstance().getDeviceId(this, "0");
        // initview must run first because initData attaches listeners and an adapter to the views
        // it looks up.
        initview();
        initData();
    }

    private void initview() {
        indicator1 = (ImageView) findViewById(R.id.indicator1);
        indicator2 = (ImageView) findViewById(R.id.indicator2);
        indicator3 = (ImageView) findViewById(R.id.indicator3);
        listImag.add(indicator1);
        listImag.add(indicator2);
        listImag.add(indicator3);
        loginProgressBar = (MaterialProgressBar) findViewById(R.id.login_progressBar);
        loginWechat = (ImageView) findViewById(R.id.login_wechat);
        loginQQ = (ImageView) findViewById(R.id.login_qq);
        loginWeibo = (ImageView) findViewById(R.id.login_weibo);
        lookAround = (TextView) findViewById(R.id.just_see);
        viewPager = (ViewPager) findViewById(R.id.viewpager_image);
        mBtnLogin = (Button) findViewById(R.id.button_login);
        mBtnLogin.setOnClickListener(this);

    }
    /**
     * Highlights the dot for position 0, 1 or 2 in its own colour and greys the other two; any
     * other position leaves the dots as they are.
     */
    public void setIndicator(int position) {
        if (position == 0) {
            indicator1.setImageResource(R.drawable.indicator_new_yellow);
            indicator2.setImageResource(R.drawable.indicator_new_gray);
            indicator3.setImageResource(R.drawable.indicator_new_gray);
        } else if (position == 1) {
            indicator1.setImageResource(R.drawable.indicator_new_gray);
            indicator2.setImageResource(R.drawable.indicator_new_green);
            indicator3.setImageResource(R.drawable.indicator_new_gray);
        } else if (position == 2) {
            indicator1.setImageResource(R.drawable.indicator_new_gray);
            indicator2.setImageResource(R.drawable.indicator_new_gray);
            indicator3.setImageResource(R.drawable.indicator_new_blue);
        }
    }
    /**
     * Both authorize methods set mIsWechatLogin, so this check covers coming back from any of the
     * three platform screens. If onComplete has already set mWechatLoginOK when the 500 ms run,
     * the dialog stays open.
     */
    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        if(mIsWechatLogin){
            // 微信登陆时，按取消键，显示进度框500毫秒后在没有登录成功关闭进度框
            mxrSafeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!mWechatLoginOK){
                        dismissDialog();
                    }
                }
            },500);
        }
        super.onResume();
    }

    /**
     * Page the carousel steps from; MSG_PAGE_CHANGED keeps it in line with manual swipes.
     */
    private int currentItem = 0;

    private void initData() {
        listImage.add(R.drawable.navigation_page1);
        listImage.add(R.drawable.navigation_page2);
        listImage.add(R.drawable.navigation_page3);
        // 将viewPager和所需展示的View对象匹配到一起
        NewNavigationAdapter adapter = new NewNavigationAdapter(this, listImage);
        viewPager.setAdapter(adapter);
        // Marks the first dot before any page change has happened.
        setIndicator(viewPager.getCurrentItem());
        viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // The selected position goes to currentItem through MSG_PAGE_CHANGED, so the next
            // automatic step starts from the page the user reached. Handling that message also
            // clears any pending auto-advance.
            @Override
            public void onPageSelected(int position) {
                setIndicator(viewPager.getCurrentItem());
                mxrSafeHandler.sendMessage(Message.obtain(
                        mxrSafeHandler, MSG_PAGE_CHANGED, position, 0));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // Dragging sends MSG_KEEP_SILENT, whose handling only clears the pending auto-advance,
            // so the carousel pauses while the finger is down. Returning to idle arms it again
            // after MSG_DELAY.
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        mxrSafeHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        mxrSafeHandler.sendEmptyMessage(MSG_KEEP_SILENT);
                        break;
                    default:
                        break;
                }
            }
        });
        // Starts the carousel: the first automatic page change comes 2000 ms after creation. The
        // upload worker is also started below, so it is ready if LINK_TO_DEVICE later has an
        // avatar path to send.
        mxrSafeHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
        lookAround.setOnClickListener(this);
        loginWechat.setOnClickListener(this);
        loginQQ.setOnClickListener(this);
        loginWeibo.setOnClickListener(this);
        // 初始化头像上传工具
        initImageUpload();

    }

    /**
     * Browsing without an account opens the main screen and finishes this one, so back does not
     * return here. Phone login reports back to onActivityResult under LOGINCONSTANT.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.just_see) {
            //随便看看
            DataStatistics.getInstance(this).addBehaviorStatistics("Have_a_look_Click");
            startActivity(new Intent(this, MainManageActivity.class));
            finish();
        } else if (id == R.id.button_login) {
            DataStatistics.getInstance(this).addBehaviorStatistics("ChoosePhoneLogin");
            startActivityForResult(new Intent(NewNavigationActivity.this, MobileQuickLoginActivity.class), LOGINCONSTANT);
        } else if (id == R.id.login_wechat) {
            //微信
            if(ConnectServerFacade.getInstance().checkNetwork(this) != null){
                // The WeChat app package must be installed before authorization starts; the QQ
                // branch checks its own package the same way.
                if(!MethodUtil.getInstance().checkApkExist(NewNavigationActivity.this, "com.tencent.mm")){
                    MethodUtil.getInstance().showToast(NewNavigationActivity.this, getString(R.string.weixin_uninstall), 1000L);

                    return;
                }
                showToastDialog(getResources().getString(R.string.wechat_login));
                DataStatistics.getInstance(this).addBehaviorStatistics("WeixinLogin");
                authorize(new Wechat());
            }else{
                showToastDialog(getString(R.string.network_error));
            }
        } else if (id == R.id.login_qq) {
            //QQ
            if(ConnectServerFacade.getInstance().checkNetwork(this) != null){
                if(!MethodUtil.getInstance().checkApkExist(NewNavigationActivity.this, "com.tencent.mobileqq")){
                    MethodUtil.getInstance().showToast(NewNavigationActivity.this, getString(R.string.qq_uninstall), 1000L);
                    return;
                }
                showToastDialog(getResources().getString(R.string.qq_login));
                DataStatistics.getInstance(this).addBehaviorStatistics("QQLogin");
                authorizeQQ(new QQ());
            }else{
                showToastDialog(getString(R.string.network_error));
            }
        } else if (id == R.id.login_weibo) {
            // As in the WeChat and QQ branches, a null from checkNetwork counts as no connection,
            // and only an error toast is shown. Weibo has no installed-app check.
            if(ConnectServerFacade.getInstance().checkNetwork(this) != null){
                showToastDialog(getResources().getString(R.string.weibo_login));
                DataStatistics.getInstance(this).addBehaviorStatistics("WeiboLogin");
                /* 单独授权 */
                authorize(new SinaWeibo());
                ShareSDK.removeCookieOnAuthorize(true);
            }else{
                showToastDialog(getString(R.string.network_error));
            }
        }
    }

    /**
     * Takes the same steps as authorize except for the value given to SSOSetting. A still valid
     * authorization is removed first, so showUser asks for a fresh sign-in. The outcome arrives in
     * onComplete, onError or onCancel on this activity.
     */
    private void authorizeQQ(Platform plat) {
        loginProgressBar.setVisibility(View.VISIBLE);
        mIsWechatLogin = true;
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        plat.showUser(null);
        dismissToastDialog();
        // The platform toast shown by onClick is swapped for the cancellable progress dialog held
        // in mCurrentDialog.
        showDialog(this, getString(R.string.logining_message));
    }



    /**
     * Used for WeChat and Weibo. It sets mIsWechatLogin so that onResume can close the dialog if
     * the user backs out of the platform screen.
     */
    private void authorize(Platform plat) {
        loginProgressBar.setVisibility(View.VISIBLE);
        mIsWechatLogin = true;
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.setPlatformActionListener(this);
        plat.SSOSetting(true);
        plat.showUser(null);
        dismissToastDialog();
        //微信登录开始后，显示进行框 点击物理键可以隐藏
        showDialog(this, getString(R.string.logining_message));
    }

    /**
     * Builds the progress dialog and keeps it in mCurrentDialog, which dismissDialog closes on the
     * failure paths. Tapping outside it or on its background also dismisses it. A new call
     * replaces the reference held before.
     */
    @SuppressLint("InflateParams")
    private void showDialog(Context mContext, String content) {
        View layout = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_toast_layout, null);
        TextView tip = (TextView) layout.findViewById(R.id.txt_toastcontent);
        RelativeLayout become_title = (RelativeLayout) layout.findViewById(R.id.dialog_background);
        tip.setText(content);
        mCurrentDialog = new MyDialog(mContext);
        mCurrentDialog.setContentView(layout);
        mCurrentDialog.setCanceledOnTouchOutside(true);
        mCurrentDialog.show();
        become_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentDialog.dismiss();
            }
        });
    }

    private Dialog mCurrentDialog;


    private Dialog mToastDialog;
    /**
     * Closes the last dialog from showToastDialog if it is still showing; does nothing when none
     * was made.
     */
    public void dismissToastDialog() {
        if (mToastDialog != null) {
            if (mToastDialog.isShowing()) {
                mToastDialog.dismiss();
            }
        }
    }

    /**
     * An empty message is ignored and leaves mToastDialog as it was.
     */
    public void showToastDialog(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            mToastDialog = MethodUtil.getInstance().showToast(NewNavigationActivity.this, msg);
        }
    }

    private final int REQUEST_CODE =101;
    private final int RESULT_CODE = 102;
    /**
     * Any RESULT_OK finishes this screen; REGISTER and LOGINCONSTANT first open the main screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REGISTER) {
                Intent intent = new Intent(NewNavigationActivity.this, MainManageActivity.class);
                startActivity(intent);
            }else if (requestCode == LOGINCONSTANT) {
                String age = MXRDBManager.getInstance(this).getLoginAge();
                if (age.contains("-")||age == null ||age.equals("")||age.equals("0")||age.equals("-1")) {
                    Intent intent = new Intent(NewNavigationActivity.this, MainManageActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(NewNavigationActivity.this, MainManageActivity.class);
                    startActivity(intent);
                }
            }
            finish();

        }else if(requestCode == AVATARNICKNAME&&resultCode== AVATARNICKNAME){
            // Reached when AvatarNickNameActivity returns its own code 14 as the result code, not
            // RESULT_OK. The data carries the login type, the server reply body and an optional
            // local avatar path, and the body goes through the same dealOtherLoginResult as an
            // existing account.
            if (data != null) {
                int loginType = data.getIntExtra("loginType", 0);
                String body = data.getStringExtra("body");
                mIconPath = data.getStringExtra("mIconPath");

                dealOtherLoginResult(loginType,body);
            }else{
                // With no data, only the spinner is hidden, and any progress dialog stays as it
                // is.
                loginProgressBar.setVisibility(View.GONE);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 头像昵称页面的请求码，也用作其返回码
    public final int AVATARNICKNAME = 14;
    /**
     * Maps the platform to the login type used everywhere else: 1 for QQ, 2 for Weibo, 5 for
     * WeChat. These codes pick the source string in request bodies and the account source in
     * dofinalLogin. mWechatLoginOK is set so the delayed check in onResume keeps the dialog open.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        mWechatLoginOK = true;
        mIsWechatLogin = false;
        if (QQ.NAME.equals(platform.getName())) {
            isloginExit(1, platform);
        } else if (SinaWeibo.NAME.equals(platform.getName())) {
            isloginExit(2, platform);
        } else if (Wechat.NAME.equals(platform.getName())) {
            isloginExit(5, platform);
        }
    }
    private boolean mIsWechatLogin = false;
    private boolean mWechatLoginOK = false; // 微信是否登陆成功
    /**
     * Failure resets both flags and closes the spinner and dialog, returning the screen to its
     * idle state; onCancel does the same.
     */
    @Override
    public void onError(Platform platform, int action, Throwable t) {
        loginProgressBar.setVisibility(View.GONE);
        mWechatLoginOK = false;
        mIsWechatLogin = false;
        dismissDialog();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        loginProgressBar.setVisibility(View.GONE);
        mWechatLoginOK = false;
        mIsWechatLogin = false;
        dismissDialog();
    }

    /**
     * Asks the server whether this third-party account is already registered, sending the platform
     * profile in an encrypted POST body.
     */
    public void isloginExit(final int loginType, final Platform platform) {
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.USER_URL + "/login/exist", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An error header closes both dialogs and shows the server's own message.
                if (ResponseHelper.isErrorResponse(response)) {
                    try {
                        ResponseHeader header = ResponseHelper.getResponseHeader(response);
                        dismissToastDialog();
                        dismissDialog();
                        MethodUtil.getInstance().showToast(NewNavigationActivity.this, header.getErrMsg());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The Body field is decrypted with Cryption before parsing; a parse
                        // failure ends in the catch below with a network error toast.
                        String result = Cryption.decryption(response.optString("Body"));
                        Log.d("isloginExit",result);
                        JSONObject jsonObject = new JSONObject(result);
                        int isExists = jsonObject.getInt("isExists");
                        // isExists 0 means a new account, so the user picks avatar and nickname
                        // first; the platform profile is passed on, and the answer returns under
                        // AVATARNICKNAME. isExists 1 goes straight to loginOtherWay. Any other
                        // value does nothing and leaves the dialog up.
                        if (isExists==0) {
                            Intent intent = new Intent(NewNavigationActivity.this, AvatarNickNameActivity.class);
                            intent.putExtra("nickname", platform.getDb().getUserName());
                            // A failed unionid lookup is ignored, and the extra is then left out.
                            try{
                                intent.putExtra("unionid",platform.getDb().get("unionid"));
                            }catch (Exception e){

                            }
                            intent.putExtra("userToken", platform.getDb().getUserId());
                            intent.putExtra("sex", platform.getDb().getUserGender());
                            intent.putExtra("loginType", loginType);
                            startActivityForResult(intent, AVATARNICKNAME);
                            dismissDialog();
                        } else if(isExists==1){
                            loginOtherWay(loginType, platform);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissDialog();
                        MethodUtil.getInstance().showToast(NewNavigationActivity.this, getString(R.string.network_errors));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                try {
                    MXRDebug.print("error");
                    dismissDialog();
                    if (!MxrRequest.timeOutError(NewNavigationActivity.this, arg0)) {
                        MethodUtil.getInstance().showToast(NewNavigationActivity.this, getString(R.string.network_errors));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {

            // The source string follows the login type: 2 gives "WB", 5 gives "WX", anything else
            // "QQ". For example, Weibo with gender "f" sends source "WB", sex "0" and no unionId.
            @Override
            public byte[] getBody() {
                String special = "QQ";
                String unionid = "";
                if (loginType == 2) {
                    special = "WB";
                } else if (loginType == 5) {
                    special = "WX";
                    try{
                        unionid = platform.getDb().get("unionid");
                    }catch (Exception e){

                    }
                }

                HashMap<String, Object> params = new HashMap<String, Object>();
                // unionId is sent only when it is non-empty, so QQ and Weibo requests never carry
                // it.
                if(StringKit.isNotEmpty(unionid)){
                    params.put("unionId", unionid);
                }
                params.put("userToken", platform.getDb().getUserId());
                params.put("source", special);
                params.put("nickName", platform.getDb().getUserName());
                params.put("sex",  convertIntoInt(platform.getDb().getUserGender()));
                params.put("icon", platform.getDb().getUserIcon());
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);

    }
    /**
     * Closes the progress dialog from showDialog; does nothing when none was made or it is already
     * closed.
     */
    private void dismissDialog() {
        if (mCurrentDialog != null) {
            if (mCurrentDialog.isShowing()) {
                mCurrentDialog.dismiss();
            }
        }
    }
    /**
     * Signs in an account the server already knows. With no network only a toast is shown, and the
     * progress dialog stays open.
     */
    private void loginOtherWay(final int loginType, final Platform platform) {
        if(ConnectServerFacade.getInstance().checkNetwork(this) == null){
            showToastDialog(getString(R.string.network_error));
            return;
        }
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.USER_URL + "/login/tpos", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    try {
                        ResponseHeader header = ResponseHelper.getResponseHeader(response);
                        dismissToastDialog();
                        dismissDialog();
                        MethodUtil.getInstance().showToast(NewNavigationActivity.this, header.getErrMsg());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The decrypted body goes to dealOtherLoginResult, the same method that
                    // handles the body returned by AvatarNickNameActivity.
                    String encryptedBody = response.optString("Body");
                    String r = Cryption.decryption(encryptedBody);
                    dealOtherLoginResult(loginType, r);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                try {
                    MXRDebug.print("error");
                    dismissDialog();
                    if (!MxrRequest.timeOutError(NewNavigationActivity.this, arg0)) {
                        MethodUtil.getInstance().showToast(NewNavigationActivity.this, getString(R.string.network_errors));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {

            // Builds the same parameter map as isloginExit, with the same source and unionId
            // rules.
            @Override
            public byte[] getBody() {
                String special = "QQ";
                String unionid = "";
                if (loginType == 2) {
                    special = "WB";
                } else if (loginType == 5) {
                    special = "WX";
                    try {
                        unionid = platform.getDb().get("unionid");
                    } catch (Exception e) {

                    }
                }

                HashMap<String, Object> params = new HashMap<String, Object>();
                if (StringKit.isNotEmpty(unionid)) {
                    params.put("unionId", unionid);
                }
                params.put("userToken", platform.getDb().getUserId());
                params.put("source", special);
                params.put("nickName", platform.getDb().getUserName());
                params.put("sex", convertIntoInt(platform.getDb().getUserGender()));
                params.put("icon", platform.getDb().getUserIcon());
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Turns the decrypted login reply into a User and hands it to handleLogin. A JSON parse
     * failure closes the dialog and shows a network error toast instead.
     */
    public void dealOtherLoginResult(int loginType,String result){
        // An unset first-open flag (-1) is written as 1; a stored 1 or 2 is left alone.
        if (getFirstOpen()==-1) {
            if (getFirstOpen()==2) {
            }else {
                saveFirstOpen();
            }
        }
        User user = new User();
        try {
            JSONObject jsonObject = new JSONObject(result);
            user.setUserBackCode(0);
            // optInt gives 0 for a missing or non-numeric userId, and that 0 is then used for the
            // grade record and the bind key.
            user.setUserID(jsonObject.optInt("userId"));

            if (jsonObject.optInt("isExists")==1) {
                user.setExists(true);
            }else{
                user.setExists(false);
            }
            int Grade = jsonObject.optInt(("userGrade"));
            int userID = user.getUserID();
            ARUtil.getInstance().saveGradeID(NewNavigationActivity.this, Grade, userID);
            user.setName(jsonObject.optString("userNickName"));
            user.setImagePath(jsonObject.optString("userIcon"));
            user.setGender(convertToInt(jsonObject.optString("userSex")));
            // 年龄大于15时统一记为"15+"
            String birth = jsonObject.optString("age");
            // Example: age "12" stays "12" and "16" becomes "15+"; an empty age leaves the User's
            // age unset.
            if (StringKit.isNotEmpty(birth)) {
                if (Integer.parseInt(birth) > 15) {
                    birth = "15+";
                }
                user.setAge(birth);
            }
            user.setBindPhone(jsonObject.optString("userMobile"));
            user.setIsBindPhone(jsonObject.optInt("isBindPhone"));
            user.setIsperExists(jsonObject.optInt("isExists"));

            // Stored before handleLogin because dofinalLogin reads it only after several
            // asynchronous steps, to pick the account source.
            mRequest_type = loginType;
            // The key is the user ID followed by "phone", so user 123 gives "123phone" in the
            // database_isBind preferences.
            storageBind(userID + BIND_PHONE, user.getIsBindPhone());
            handleLogin(user);

        } catch (JSONException e) {
            e.printStackTrace();
            dismissDialog();
            MethodUtil.getInstance().showToast(NewNavigationActivity.this, getString(R.string.network_errors));
        }
    }

    private final String BIND_PHONE = "phone";

    /**
     * 存储绑定手机号的信息
     *
     * @param key
     * @param value
     */

    private void storageBind(String key, int value) {
        // commit, unlike apply, writes before returning, so the flag is on disk by the time
        // handleLogin runs.
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 当用户登录成功，修改“第一次打开梦想家”的字段的值
     */
    private void editFirstOpen(){
        SharedPreferences.Editor editor = mShares.edit();
        editor.putInt("first_open", 2);//标记第一次登录
        editor.commit();
    }

    /**
     * 字符串转换成整数
     * @param str
     * @return
     */
    private int convertToInt(String str) {
        // isDigitsOnly is also true for "", so an empty string reaches parseInt, throws, and falls
        // through to 0. A digit string too large for int, such as "99999999999", also ends as 0.
        // "1" gives 1 and "m" gives 0.
        if (TextUtils.isDigitsOnly(str)) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 性别相互转化
     * @param loginAge
     * @return
     */
    private String convertIntoInt(String loginAge) {
        // Only the exact value "m" gives "1"; null, empty or any other value gives "0".
        if (!TextUtils.isEmpty(loginAge) && loginAge.equals("m")) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * 获取用户第一次打开App的标记
     * @return 标记值，未设置时为-1
     */
    private int getFirstOpen(){
        // -1 means the flag was never written; saveFirstOpen writes 1 and editFirstOpen writes 2.
        int firstOpen = mShares.getInt("first_open",-1);
        return firstOpen;
    }

    /**
     * 标记第一次打开
     */
    private void saveFirstOpen(){
        SharedPreferences.Editor editor = mShares.edit();
        editor.putInt("first_open", 1);//标记第一次登录
        editor.commit();
    }


    private SharedPreferences mPref;
    private SharedPreferences mShares;

    private int mRequest_type = 0;
    /**
     * Records the new user and gets a device ID for it, either from the server (reply in
     * onGetCompleted) or from the stored value. It then sends new accounts to the first-login
     * request and existing ones to bindDevice.
     */
    public void handleLogin(User user) {
        if (null != user) {
            // 0 登录成功
            mUser = user;
            // The ID logged in before this sign-in is kept in mOldUserID so that dofinalLogin can
            // drop its push tag. With no previous login it is "0".
            mUserID = MXRDBManager.getInstance(this).getLoginUserID();
            String deviceId = mdeviceId;
            mOldUserID = String.valueOf(mUserID);
            mUserID = user.getUserID();
            user.setDeviceId(deviceId);
            // A fresh device ID is requested when someone is already logged in or no stored ID
            // exists; the answer comes back through onGetCompleted or onGetFailed on this
            // listener.
            if (MethodUtil.getInstance().isUserLogin(this) || TextUtils.isEmpty(deviceId)) {
                ConnectServerFacade.getInstance().getDeviceID(this, "2",
                        MethodUtil.getInstance().getDeviceMsg());

            } else {
                user.setDeviceId(deviceId);
                // The purchase-log refresh runs through the handler and reads mdeviceId and
                // mUserID at the time the message is handled.
                mxrSafeHandler.sendEmptyMessage(UPDATE_PURCHASE_LOGS);
                if(!mUser.isExists()){
                    // Only bindDevice leads on to LINK_TO_DEVICE and from there to dofinalLogin;
                    // the first-login request starts no further step.
                    addConinByRegister(mUser.getUserID(),deviceId);
                }else{
                    bindDevice(String.valueOf(mUserID),deviceId);
                }
                mIsFirstLoginSucceed = true;
            }

        } else {
            // 登陆失败
           dismissDialog();
            // Reached only for a null user.
            showToastDialog(getResources().getString(R.string.network_ill));
        }
    }
    final private int UPDATE_PURCHASE_LOGS = 0x21;
    private String mdeviceId ="0";
    /**
     * Stores the server-issued device ID for this user, then takes the same steps as the stored-ID
     * branch of handleLogin.
     */
    @Override
    public void onGetCompleted(String deviceId) {
        mUser.setDeviceId(deviceId);
        DBUserManager.getInstance().setDeviceId(this, "" + mUser.getUserID(), deviceId);
        mxrSafeHandler.sendEmptyMessage(UPDATE_PURCHASE_LOGS);
        if(!mUser.isExists()){
            addConinByRegister(mUser.getUserID(),deviceId);
        }else{
            bindDevice(String.valueOf(mUserID),deviceId);
        }

    }

    @Override
    public void onGetFailed(String errorCase) {
        // runOnUiThread makes sure the dialog and toast are handled on the UI thread, whichever
        // thread reports the failure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                Toast.makeText(NewNavigationActivity.this, R.string.str_login_failed,
                        Toast.LENGTH_SHORT).show();
            }
        });

        MXRDebug.print(errorCase);
    }

    private boolean mIsFirstLoginSucceed = false; // 是否初始第一次登陆，初始化成功
    /**
     * Every handled message first clears any pending MSG_UPDATE_IMAGE, so the carousel keeps
     * moving only through the cases that arm it again.
     */
    @Override
    public void handleMessage(Message msg) {
        if (mxrSafeHandler.hasMessages(MSG_UPDATE_IMAGE)) {
            mxrSafeHandler.removeMessages(MSG_UPDATE_IMAGE);
        }
        switch (msg.what) {
            case MSG_UPDATE_IMAGE:
                // Example with three pages: currentItem 2 becomes 3, equals the list size, and
                // wraps to 0.
                currentItem++;
                if (currentItem == listImage.size()) {
                    currentItem = 0;
                }
                // setCurrentItem fires onPageSelected, whose MSG_PAGE_CHANGED clears the message
                // queued below. The carousel still goes on because the scroll coming to rest in
                // the idle state queues MSG_UPDATE_IMAGE again.
                viewPager.setCurrentItem(currentItem);
                mxrSafeHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_KEEP_SILENT:
                break;
            case MSG_BREAK_SILENT:
                mxrSafeHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_PAGE_CHANGED:
                currentItem = msg.arg1;
                break;
            case UPDATE_PURCHASE_LOGS:
                PurchaseLogsManager.getInstance().updateDownLoadLogs(
                        mdeviceId, String.valueOf(mUserID), true, null);
                break;
            case LINK_TO_DEVICE:
                // Clears the previous login record, then saves mUser as the logged-in user along
                // with its stored hot-point delta.
                MXRDBManager.getInstance(this).logout();
                mUser.setLogin(true);
                mUser.setDeltaHotPointCount(DBUserCoinManager.getInstance().getDeltaHotPointCount(this, String.valueOf(mUserID)));
                mUser.setIsRealLogin(1);
                MXRDBManager.getInstance(this).saveUser(mUser);
                // An avatar path from AvatarNickNameActivity is uploaded first. dofinalLogin is
                // then reached through complete and updateInfo, and only after the upload and the
                // server update both succeed.
                if (!TextUtils.isEmpty(mIconPath)) {
                    uploadAvatarIcon(mIconPath, mUser.getUserID());
                } else {
                    dofinalLogin();
                }
                break;
        }
    }
    /**
     * Last step of a third-party sign-in: prepares the main-screen intent, refreshes push tags,
     * sets the application account type, announces the login on OttoBus and opens the main screen.
     */
    public void dofinalLogin(){
        Intent intent = new Intent(
                this, MainManageActivity.class);

        // Each of the three login types marks a new account with getCoinType 2 and records the
        // type as the account source; any other value sets neither.
        switch (mRequest_type) {
            case 1: // qq
                if (!mUser.isExists()) {
                    // 新注册用户
                    intent.putExtra("getCoinType", 2);
                }
                mUser.setAccountSource(1);
                break;
            case 2: // weibo
                if (!mUser.isExists()) {
                    // 新注册用户
                    intent.putExtra("getCoinType", 2);
                }
                mUser.setAccountSource(2);
                break;
            case 5: // weixin
                if (!mUser.isExists()) {
                    // 新注册用户
                    intent.putExtra("getCoinType", 2);
                }
                mUser.setAccountSource(5);
                break;
        }

        // Swaps the push tag from the previous user ID to the new one, for example removing "0"
        // and adding "123", and sends the set with a fixed alias. The callback ignores the result.
        Set<String> tags = ((MainApplication) getApplication()).getJpushTags();
        tags.remove(mOldUserID);
        tags.add(String.valueOf(mUserID));
        JPushInterface.setAliasAndTags(getApplicationContext(), "dds", tags, mAliasCallback);

        // ECNU_ACCOUNT users and users authorized under type 1 are flagged as bound; everyone else
        // gets UN_KNOW.
        if (mUser != null && mUser.getType() == MXRConstant.ACCOUNT_TYPE.ECNU_ACCOUNT) {
            ((MainApplication) getApplication())
                    .setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
            ((MainApplication) getApplication()).setIsBindEcunAccount(true);
        } else if (MXRDBManager.getInstance(this)
                .isUserAuthorized(mUser.getUserID(), 1)) {
            ((MainApplication) getApplication())
                    .setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
            ((MainApplication) getApplication()).setIsBindEcunAccount(true);
        } else {
            ((MainApplication) getApplication())
                    .setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);
        }
        OttoBus.getInstance().post(new BusLogin(Integer.parseInt(String.valueOf(mUserID)),
                mUser.getDeviceId()));

        MethodUtil.getInstance().initUserInfo(this,mUser);
        loginProgressBar.setVisibility(View.GONE);
        ToastUtil.showSuccessToast(getResources().getString(R.string.login_success)).show();
        String age = MXRDBManager.getInstance(this).getLoginAge();
        // An age that is "", "0", "-1" or contains "-" opens the main screen without extras;
        // otherwise the prepared intent with getCoinType is used. For example, age "15+" takes the
        // prepared intent.
        if (age.contains("-")||age == null ||age.equals("")||age.equals("0")||age.equals("-1")) {
            startActivity(new Intent(this, MainManageActivity.class));
            finish();
        }else{
            startActivity(intent);
            finish();
        }
    }
    /**
     * 上传头像
     */
    private void uploadAvatarIcon(String path, int userId) {
        // 上传成功后的图片名称
        mKey = "userIcon/" + userId + "_" + System.currentTimeMillis();
        // The key is "userIcon/" plus the user ID, an underscore and the current milliseconds, so
        // each upload gets a new name; complete receives this key back to build the image URL.
        mImageUpload.add(path, mKey);
    }


    /**
     * 初始化图片上传工具
     */
    private void initImageUpload() {
        // Started once from initData with this activity as listener, so upload results arrive in
        // complete.
        mImageUpload = new ImageUpload("userIcon");
        mImageUpload.registerListener(this);
        mImageUpload.start();
    }

    private String mKey;
    String mIconPath;
    @Override
    public void progress(String key, double percent) {

    }

    /**
     * A failed upload (state false) stops here, so dofinalLogin is not reached on that path.
     */
    @Override
    public void complete(String key, boolean state) {
        // state为true表示上传成功
        if(state){
            // The public URL is AVATAR_IMAGE_URL followed by the upload key; it is sent to the
            // server and also saved in the local user record.
            updateInfo(MXRConstant.AVATAR_IMAGE_URL+key);
            MXRDBManager.getInstance(NewNavigationActivity.this).updateUserImagePath(MXRConstant.AVATAR_IMAGE_URL+key);
        }

    }

    private ImageUpload mImageUpload;// 图片上传工具
    private User mUser;
    private int mUserID = 0;
    //修改头像
    private void updateInfo(final String imagePath) {
        // Sends the new avatar URL. Only a non-error reply goes on to dofinalLogin; a network
        // error is only logged.
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.CHANGE_AVATAR_ICON,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response,NewNavigationActivity.this)) {
                    return;
                }
                dofinalLogin();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                MXRDebug.print("error");
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("logo",imagePath);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }
    /**
     * Tells the server that a new account has signed in on this device. The reply is checked only
     * for an error header, which shows a login-failed toast; a success starts nothing further.
     */
    private void addConinByRegister(final int userId, final String devicesID) {
        MxrRequest request = new MxrRequest(Request.Method.POST,URLS.FIRST_LOGIN,null,new Response.Listener<JSONObject>() {
            @Override

            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    Toast.makeText(NewNavigationActivity.this, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                MXRDebug.print("error");
                MxrRequest.timeOutError(NewNavigationActivity.this, arg0);
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userId", userId);
                params.put("deviceId",devicesID);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }
    /**
     * LINK_TO_DEVICE_FAILED has the same value as MSG_KEEP_SILENT, so handleMessage runs that case
     * for it, which only clears the carousel timer.
     */
    private final int LINK_TO_DEVICE = 13;
    private final int LINK_TO_DEVICE_FAILED = 0x2;
    private String mOldUserID = "0";
    /**
     * Links the user to the device on the server. ErrCode 0 in the Header sends LINK_TO_DEVICE,
     * first making the first-login request for new accounts; any other code sends
     * LINK_TO_DEVICE_FAILED. Error headers and network failures end without a message to the user.
     */
    public void bindDevice(final String userID, final  String deviceID){

        MxrRequest request = new MxrRequest(Request.Method.POST,URLS.BIND_DEVICE,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    return;
                }
                String headerStr =  response.optString("Header");
                try {
                    JSONObject object = new JSONObject(headerStr);
                    int i =  Integer.parseInt(object.getString("ErrCode"));
                    if(i == 0 ){
                        if(!mUser.isExists()){
                            addConinByRegister(mUser.getUserID(),deviceID);
                        }
                        mxrSafeHandler.sendEmptyMessage(LINK_TO_DEVICE);
                    }else {
                        mxrSafeHandler.sendEmptyMessage(LINK_TO_DEVICE_FAILED );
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
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userId", userID);
                params.put("deviceId",deviceID);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receives the result of setAliasAndTags and ignores it.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
        }

    };


}
