/*
 * Logs a user in either by phone number plus a verification code or through QQ, Sina Weibo or
 * WeChat authorization, then binds the account to a device id and opens the main screen. The phone
 * path asks SMSSDK for a code (or the server endpoints once SMSSDK reports an error) and calls
 * login() on a correct code; the third-party path goes from the ShareSDK onComplete callback
 * through isloginExit, then AvatarNickNameActivity or LoginOtherWay, into dealOtherLoginResult.
 * Both paths build a User and call handleLogin, which gets a device id, optionally calls
 * first-login registration and then bindDevice. A successful bind reaches mHandler, whose
 * LINK_TO_DEVICE case saves the user and calls doFinalLogin. The fields mUser, mUserID and
 * mRequest_type are set before handleLogin and read by every later step, so that order must hold.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.listen.AppRunningStatusCallbacks;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.manager.RefreshInviteManager;
import com.syviria.oldapp.dreambook.model.ResponseHeader;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.GetTemporaryId;
import com.syviria.oldapp.dreambook.util.HandleMessage;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.ToastUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBUserCoinManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.BaseServer;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.RequestHelper;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.upload.ImageUpload;
import com.syviria.oldapp.dreambook.view.dialog.MyDialog;
import com.syviria.oldapp.dreambook.view.dialog.WebsiteViewDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reachable through this ARouter path; the activity itself is registered as click listener,
 * device-id listener, ShareSDK platform listener and image-upload listener.
 */
@Route(path = "/oldApp/MobileQuickLoginActivity")
public class MobileQuickLoginActivity extends AppCompatActivity implements View.OnClickListener,
        BaseServer.IServerGetDeviceListener, PlatformActionListener, ImageUpload.ImageUploadListener {
    private static final String TAG = "MobileQuickLogin";

    /**
     * 登录 页面的一些控件
     */
    private EditText etPhoneNumber;
    /**
     * Shown only while the phone field holds text; LoginTextChangedListener toggles it on every
     * edit.
     */
    private Button btnDeletePhoneNumber;
    private EditText etVarificationCode;
    /**
     * Its label, background and clickability are driven by TimeCount, which keeps it disabled for
     * the 60-second cooldown after a code is requested.
     */
    private Button btnGetVarificationCode;
    /**
     * Tapping this layout validates the inputs and submits the verification code.
     */
    private RelativeLayout rlLogin;
    private ImageView imgBack;

    /**
     * Holds the declaration text whose highlighted suffix opens the user agreement.
     */
    private TextView mShengMingView;
    private TextView mTextLoginWithPsw;
    private ImageView mImageViewLoginQQ;
    private ImageView mImageViewLoginWechat;
    private ImageView mImageViewLoginSinaWeibo;
    private LinearLayout mllThirdLogin;
    private TextView tvPrivacy, tvPrivacy1;
    /**
     * Visible only while the ".isfirst_open" preference is still true; tapping it continues with a
     * temporary user id instead of logging in.
     */
    private TextView tvSkip;

    /**
     * Holds the quick-login flag, the last quick-login number and one bind-phone flag per user,
     * keyed as the user id followed by "phone".
     */
    private SharedPreferences mPref;
    /**
     * Holds the "first_open" int, which reads -1 until saveFirstOpen writes 1.
     */
    private SharedPreferences mShares;

    /**
     * 上传用户头像和数据类
     */
    private ImageUpload mImageUpload;
    /**
     * Built from the latest login response and assigned in handleLogin; onGetCompleted, mHandler
     * and doFinalLogin all read it, so none of them may run before handleLogin.
     */
    private User mUser;

    /**
     * Assigned in onCreate so other screens can reach the running instance; nothing in this class
     * clears it.
     */
    public static MobileQuickLoginActivity instance;

    /**
     * Progress dialog made by showDialog; each call replaces the reference, so dismissDialog only
     * hides the most recent one.
     */
    private Dialog mCurrentDialog;
    /**
     * Toast-style dialog from showToastDialog, hidden again when a third-party authorization
     * starts.
     */
    private Dialog mToastDialog;

    /**
     * Used both as the request code for AvatarNickNameActivity and as the result code
     * onActivityResult expects back.
     */
    public final int AVATARNICKNAME = 14;
    /**
     * mIsWechatLogin goes true when any third-party authorization starts, not only WeChat, and the
     * platform callbacks clear it; mWechatLoginOK is true only after onComplete, and onResume
     * reads both.
     */
    private boolean mIsWechatLogin = false, mWechatLoginOK = false;
    /**
     * Starts true so codes go through SMSSDK; mSMSHandler sets it false after any SMS event error,
     * and from then on both sending and checking codes use the server endpoints.
     */
    private boolean isMobSMS = true;

    private long startTime = System.currentTimeMillis();
    /**
     * Set right before handleLogin and read by doFinalLogin; the default 0 matches none of its
     * cases.
     */
    private int mRequest_type = 0;   //登陆类型：1是QQ，2是微博，4是快速登陆，5是微信
    /**
     * In handleLogin it first holds the previously logged-in id and is then replaced by the new
     * user's id, which the bind request, purchase-log update and push tags use.
     */
    private String mUserID = "0";
    /**
     * Previous login's id, removed from the push tags in doFinalLogin so the device stops being
     * tagged with it.
     */
    private String mOldUserID = "0";
    /**
     * Device id stored for the user logged in before this screen opened; an empty value makes
     * handleLogin fetch a fresh one from the server.
     */
    private String mdeviceId = "0";
    private int loginUserId = 0;
    /**
     * True only when handleLogin reuses the stored device id; doFinalLogin then reassigns the DIY
     * books' press id.
     */
    private boolean mIsFirstLoginSucceed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_quick_login);

        // Both preference files are opened before initView so click handlers and login() can write
        // to them.
        mPref = getSharedPreferences("database_isBind", Context.MODE_PRIVATE);
        mShares = getSharedPreferences("first_open", Context.MODE_PRIVATE);

        // Set before any view or request exists, so the static reference is already valid when
        // callbacks arrive.
        instance = this;
        // Must run before initView, which writes mTemporaryPhone into the phone field.
        getIntents();
        initView();
        // Reads who is logged in before this login so the stored device id of that user can be
        // reused by handleLogin.
        loginUserId = MXRDBManager.getInstance(this).getLoginUserID();
        mdeviceId = DBUserManager.getInstance().getDeviceId(
                this, String.valueOf(loginUserId));
        // Starts the avatar upload helper; its progress and complete callbacks in this class do
        // nothing.
        initImageUpload();
    }

    /**
     * Both default to an empty string, so a missing extra leaves the phone field empty rather than
     * null.
     */
    private String mTemporaryPhone = "", fromswitch = "";

    /**
     * Copies each extra only when present; an intent without "phoneNumber" keeps the empty
     * default.
     */
    private void getIntents() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("phoneNumber") != null) {
                mTemporaryPhone = intent.getStringExtra("phoneNumber");
            }
            if (intent.getStringExtra("fromswitch") != null) {
                fromswitch = intent.getStringExtra("fromswitch");
            }
        }
    }

    /**
     * Returns -1 when the key has never been written, which dealOtherLoginResult treats as first
     * open.
     */
    private int getFirstOpen() {
        return mShares.getInt("first_open", -1);
    }

    /**
     * Writes 1 with commit, so the value is on disk before the method returns.
     */
    private void saveFirstOpen() {
        SharedPreferences.Editor editor = mShares.edit();
        editor.putInt("first_open", 1);
        editor.commit();
    }

    /**
     * Binds the views, wires every click to onClick, builds the highlighted declaration text,
     * picks between the skip and back controls and creates the code cooldown timer.
     */
    private void initView() {
        imgBack = (ImageView) findViewById(R.id.imageview_quick_login_back);
        etPhoneNumber = (EditText) findViewById(R.id.edittext_quick_login_phone_number);
        etVarificationCode = (EditText) findViewById(R.id.edittext_quick_login_varification_code);
        btnGetVarificationCode = (Button) findViewById(R.id.button_get_varification);
        btnDeletePhoneNumber = (Button) findViewById(R.id.button_quick_number_del);

        rlLogin = (RelativeLayout) findViewById(R.id.relativelayout_quick_login);
        mShengMingView = (TextView) findViewById(R.id.tv_shengming);
        mTextLoginWithPsw = (TextView) findViewById(R.id.textview_login_with_account_and_psw);
        mllThirdLogin = (LinearLayout) findViewById(R.id.linearlayout_third_login);
        tvPrivacy = (TextView) findViewById(R.id.tvPrivacy);//用户协议
        tvPrivacy1 = (TextView) findViewById(R.id.tvPrivacy1);//隐私政策

        mImageViewLoginQQ = (ImageView) findViewById(R.id.iv_login_qq);
        mImageViewLoginSinaWeibo = (ImageView) findViewById(R.id.iv_login_sina_weibo);
        mImageViewLoginWechat = (ImageView) findViewById(R.id.iv_login_wechat);
        tvSkip = (TextView) findViewById(R.id.login_skin_text);

        mImageViewLoginQQ.setOnClickListener(this);
        mImageViewLoginSinaWeibo.setOnClickListener(this);
        mImageViewLoginWechat.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
        // Set before the watcher is attached, so prefilled text does not trigger it and the delete
        // button keeps its layout visibility until the next edit.
        etPhoneNumber.setText(mTemporaryPhone);
        // Type 1 is the only type the watcher acts on, and it drives the delete button.
        etPhoneNumber.addTextChangedListener(new LoginTextChangedListener(1));
        btnDeletePhoneNumber.setOnClickListener(this);
        btnGetVarificationCode.setOnClickListener(this);
        rlLogin.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        mTextLoginWithPsw.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvPrivacy1.setOnClickListener(this);

        // The span covers only the policy part: if name has 10 characters and policy 4, colour and
        // underline apply to offsets 10 to 14.
        String name = getResources().getString(R.string.agree_user_protocol2);
        String policy = getResources().getString(R.string.agree_user_protocol_highlight);
        SpannableStringBuilder builder = new SpannableStringBuilder(name + policy);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_light)), name.length(), (name + policy).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new UnderlineSpan(), name.length(), (name + policy).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mShengMingView.setText(builder);
        mShengMingView.setOnClickListener(this);

        // The preference defaults to true, so a fresh install shows skip and hides back; skip and
        // successful logins set it false.
        if (PreferenceKit.getBoolean(this, ".isfirst_open", true)) {
            tvSkip.setVisibility(View.VISIBLE);
            imgBack.setVisibility(View.GONE);
        } else {
            tvSkip.setVisibility(View.GONE);
            imgBack.setVisibility(View.VISIBLE);
        }
        // 60000 ms total with 1000 ms ticks gives sixty label updates before onFinish restores the
        // button.
        mTimeCount = new TimeCount(60000, 1000);
    }

    /**
     * Dispatches on the clicked view id; ids not listed here do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imageview_quick_login_back) {
            finish();
        } else if (id == R.id.button_get_varification) {
            /**获取验证***/
            Log.d(TAG, "loginWithNeteaseSend click");
            MethodUtil.getInstance().hideSoftKeyBoard(this);
            // Only a number that passes isPhoneNum starts the cooldown; an empty field and a
            // malformed one get different toasts.
            if (MethodUtil.getInstance().isPhoneNum(getEditContent(etPhoneNumber))) {
                // The timer starts before the request goes out, so the button is disabled even if
                // sending later fails.
                mTimeCount.start();
                DataStatistics.getInstance(MobileQuickLoginActivity.this).addBehaviorStatistics("Verification_code_Click");
                // With SMSSDK the outcome arrives through the registered EventHandler; otherwise
                // the server endpoint sends the code directly.
                if (isMobSMS) {
                    SMSSDK.getVerificationCode(COUNTRY_CODE, etPhoneNumber.getText().toString());
                } else {
                    loginWithNeteaseSend(etPhoneNumber.getText().toString().trim());
                }
            } else {
                if ("".equals(getEditContent(etPhoneNumber))) {
                    Toast.makeText(this, R.string.please_input_phone_number,
                            Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(this, R.string.phone_format_error,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.relativelayout_quick_login) {
            /***登陆***/
            if ("".equals(getEditContent(etPhoneNumber))) {
                Toast.makeText(this, R.string.please_input_phone_number, Toast.LENGTH_LONG).show();
                return;
            }
            if (!MethodUtil.getInstance().isPhoneNum(getEditContent(etPhoneNumber))) {
                Toast.makeText(this, R.string.phone_format_error, Toast.LENGTH_LONG).show();
                return;
            }
            if ("".equals(etVarificationCode.getText().toString().trim())) {
                Toast.makeText(this, R.string.identifying_code_cannot_is_empty, Toast.LENGTH_LONG).show();
                return;
            }
            // Reached only after the number is non-empty, well formed and a code is entered; the
            // progress dialog stays until a response path dismisses it.
            showDialog(this, getResources().getString(R.string.logining));
            DataStatistics.getInstance(MobileQuickLoginActivity.this).addBehaviorStatistics(
                    "Confirm_login_button");
            Log.d(TAG, "click Login");
            // SMSSDK reports the check through mSMSHandler, which calls login on success; the
            // server path calls login from its own response.
            if (isMobSMS) {
                SMSSDK.submitVerificationCode(COUNTRY_CODE, etPhoneNumber.getText().toString(),
                        etVarificationCode.getText().toString().trim());
            } else {
                loginWithNeteaseCheck(etPhoneNumber.getText().toString(),
                        etVarificationCode.getText().toString().trim());
            }
        } else if (id == R.id.button_quick_number_del) {
            // Clearing the text also fires the watcher, which hides the button as well.
            setDelButtonGone(etPhoneNumber, btnDeletePhoneNumber);
        } else if (id == R.id.tv_shengming) {
            /***
             * 用户声明
             */
            DataStatistics.getInstance(MobileQuickLoginActivity.this).loginRegisterDeclare();
            // Same agreement page as tvPrivacy, but this path also records a statistics event
            // first.
            showWebsite(this, URLS.AGREEMENT_WEBSITE,
                    this.getResources().getString(R.string.user_protocol));
        } else if (id == R.id.textview_login_with_account_and_psw) {
            /***
             * 帐号密码登陆
             */
            startActivity(new Intent(MobileQuickLoginActivity.this, LoginActivity.class));
        } else if (id == R.id.iv_login_qq) {
            /***QQ登录**/
            if (ConnectServerFacade.getInstance().checkNetwork(this) != null) {
                // QQ login requires the QQ client to be installed; without it only a short toast
                // is shown.
                if (!MethodUtil.getInstance().checkApkExist(this, "com.tencent.mobileqq")) {
                    MethodUtil.getInstance().showToast(this, getString(R.string.qq_uninstall), 1000);
                } else {
                    showToastDialog(this.getResources().getString(R.string.qq_login));
                    // The toast dialog is shown first and authorizeQQ replaces it with the
                    // progress dialog.
                    authorizeQQ(new QQ());
                }
            } else {
                showToastDialog(getString(R.string.network_error));
            }
        } else if (id == R.id.iv_login_sina_weibo) {
            /***微博登录**/
            if (ConnectServerFacade.getInstance().checkNetwork(this) != null) {
                showToastDialog(this.getResources().getString(R.string.weibo_login));
                // Weibo has no installed-client check, so authorization can proceed without that
                // app.
                authorize(new SinaWeibo());
                // Called after authorize, so it applies from this point on.
                ShareSDK.removeCookieOnAuthorize(true);
            } else {
                showToastDialog(getString(R.string.network_error));
            }
        } else if (id == R.id.iv_login_wechat) {
            /***微信登录**/
            if (ConnectServerFacade.getInstance().checkNetwork(this) != null) {
                // WeChat login, like QQ, requires its client to be installed.
                if (!MethodUtil.getInstance().checkApkExist(this, "com.tencent.mm")) {
                    MethodUtil.getInstance().showToast(this, getString(R.string.weixin_uninstall), 1000);
                } else {
                    showToastDialog(this.getResources().getString(R.string.wechat_login));
                    authorize(new Wechat());
                }
            } else {
                showToastDialog(getString(R.string.network_error));
            }
        } else if (id == R.id.tvPrivacy) {
            /***用户协议**/
            new WebsiteViewDialog(this, URLS.AGREEMENT_WEBSITE, getResources().getString(R.string.user_protocol)).show();
        } else if (id == R.id.tvPrivacy1) {
            /***隐私政策**/
            startActivity(new Intent(this, X5PrivacyWebActivity.class));

        } else if (id == R.id.login_skin_text) {
            // A temporary user id lets the user enter the app without logging in; on failure
            // nothing happens and the screen stays as it is.
            GetTemporaryId.getUserID(this, new GetTemporaryId.TemporaryListener() {
                @Override
                public void onDetailSuccess(final int userid) {
                    // Clears the cached user before the DB logout so no stale id remains in the
                    // cache.
                    UserCacheManage.clear();
                    MXRDBManager dbUtil = MXRDBManager.getInstance(MobileQuickLoginActivity.this);
                    // The age is read before logout and written back afterwards, so it survives
                    // the switch to the temporary id.
                    String age = dbUtil.getLoginAge();
                    dbUtil.logout();
                    UserCacheManage.get().setUserId(userid);
                    UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey());
                    PreferenceKit.putString(MobileQuickLoginActivity.this, "user_age", age);
                    dbUtil.updateUserAge(age);
                    Intent intent = new Intent(MobileQuickLoginActivity.this, MainManageActivity.class);
                    startActivity(intent);
                    finish();
                    // Written after finish, so the next launch shows the back control instead of
                    // skip.
                    PreferenceKit.putBoolean(MobileQuickLoginActivity.this, ".isfirst_open", false);
                }

                @Override
                public void onDetailFailed() {

                }
            });
        }
    }

    /**
     * Same steps as authorize: dropping an existing valid account forces a fresh authorization,
     * and the result returns through onComplete, onError or onCancel on this activity.
     */
    private void authorizeQQ(Platform weibo) {
        mIsWechatLogin = true;
        if (weibo.isAuthValid())
            weibo.removeAccount(true);
        weibo.setPlatformActionListener(this);
        weibo.SSOSetting(false);
        // Passing null starts authorization and user-info fetch for the platform's own account.
        weibo.showUser(null);
        dismissToastDialog();
        showDialog(this, this.getString(R.string.logining_message));
    }

    private void authorize(Platform weibo) {
        mIsWechatLogin = true;
        if (weibo.isAuthValid()) {
            weibo.removeAccount(true);
        }
        weibo.setPlatformActionListener(this);
        weibo.SSOSetting(false);  //设置false表示使用SSO授权方式
        weibo.showUser(null);
        dismissToastDialog();
        showDialog(this, this.getString(R.string.logining_message));
    }

    /**
     * Empty text is ignored; the dialog is kept so dismissToastDialog can hide it.
     */
    public void showToastDialog(String information) {
        if (!TextUtils.isEmpty(information)) {
            mToastDialog = MethodUtil.getInstance().showToast(this, information);
        }
    }

    public void dismissToastDialog() {
        if (mToastDialog != null && mToastDialog.isShowing()) {
            mToastDialog.dismiss();
        }
    }

    /**
     * An empty url opens nothing.
     */
    public void showWebsite(Context context, String url, String title) {
        if (!TextUtils.isEmpty(url)) {
            WebsiteViewDialog vieWebsiteDialog = new WebsiteViewDialog(
                    context, url, title);
            vieWebsiteDialog.show();
        }
    }

    /**
     * Records the quick-login flag and number, posts the number to the quick-login endpoint and
     * turns the decrypted body into a User for handleLogin.
     */
    public void login(final String phoneNumber) {
        Log.d(TAG, "Login()...");
        // These preferences are written before the network check, so they are saved even when the
        // device is offline.
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean("isQuickLogin", true);
        editor.putString("qucik_login_number", phoneNumber);
        editor.commit();

        // checkNetwork returns null when there is no connection; the request is then never built.
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            Toast.makeText(this, getResources().getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
            Log.e(TAG, "网络错误");
            return;
        }
        Log.d(TAG, "QUICK_LOGIN_URL" + URLS.QUICK_LOGIN_URL);
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.QUICK_LOGIN_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // On an error response the progress dialog is dismissed and the method
                        // stops; no User is built.
                        if (ResponseHelper.isErrorResponse(jsonObject, MobileQuickLoginActivity.this)) {
                            ResponseHeader errorHeader = ResponseHelper
                                    .getResponseHeader(jsonObject);
                            // Only these two codes get the nickname-disabled message; every other
                            // code gets the generic submit failure.
                            if (errorHeader.getErrCode() == 208012
                                    || errorHeader.getErrCode() == 208010) {
                                Log.e(TAG, "Login -> Response  error");
                                MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this, getResources().getString(R.string.nickname_disable));
                            } else {
                                Log.e(TAG, "Login -> submit  error" + errorHeader.getErrCode() + " "
                                        + errorHeader.getErrMsg());
                                Toast.makeText(MobileQuickLoginActivity.this, R.string.str_commit_info_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                            dismissDialog();
                            return;
                        }
                        Log.d(TAG, "Login -> get data");
                        // The Body field is an encrypted string; it is decrypted first and a
                        // JSONException while parsing ends with a login-failed toast.
                        String strBody = jsonObject.optString("Body");
                        String decryptionBody = Cryption.decryption(strBody);
                        User user = new User();
                        try {
                            JSONObject jsonBody = new JSONObject(decryptionBody);
                            user.setUserBackCode(0);
                            // optInt and optString return 0 or an empty string for missing keys,
                            // so absent fields do not stop parsing.
                            user.setUserID(jsonBody.optInt("userId"));
                            user.setName(jsonBody.optString("userNickName"));
                            user.setImagePath(jsonBody.optString("userIcon"));
                            user.setGender(convertToInt(jsonBody
                                    .optString("userSex")));
                            int gradeIndex = jsonBody.optInt("userGrade");
                            int userId = user.getUserID();
                            ARUtil.getInstance().saveGradeID(MobileQuickLoginActivity.this, gradeIndex, userId);
                            // An empty age leaves the user's age unset; a numeric age keeps its
                            // text unless above fifteen.
                            String sAge = jsonBody.optString("age");
                            if (StringKit.isNotEmpty(sAge)) {
                                int age = Integer.parseInt(sAge);

                                // For example "18" is stored as "15+" while "7" stays "7".
                                if (age > 15) {
                                    sAge = "15+";
                                }
                                user.setAge(sAge);
                            }
                            user.setBindPhone(jsonBody
                                    .optString("userMobile"));

                            user.setIsBindPhone(jsonBody.optInt("isBindPhone"));
                            user.setEmail(jsonBody.optString("userEmail"));
                            user.setUserAuthority(jsonBody.optInt("userAuthority"));
                            user.setUserPressIds(jsonBody.optString("userPressIds"));

                            // Only "1" marks an existing user; any other value, including a
                            // missing key, marks a new one, which later triggers first-login
                            // registration.
                            String strIsBind = jsonBody.optString("isExists");
                            // 用来判断用户是否存在
                            user.setExists(true);
                            if ("1".equals(strIsBind)) {
                                Log.d(TAG, "Login标记-->用户已存在");
                                user.setExists(true);
                            } else {
                                Log.d(TAG, "Login标记-->用户不存在");
                                user.setExists(false);
                            }
                            // The account is taken from the field text as typed, without trimming.
                            user.setAccount(etPhoneNumber.getText().toString());
                            user.setAccountType(0);
                            // For user 123 the bind flag is stored under the key "123phone".
                            storageBind(userId + "phone", user.getIsBindPhone());

                            /**
                             * 快速登陆类型为4
                             */
                            mRequest_type = 4;
                            // Type 4 is set first so that doFinalLogin takes the quick-login case.
                            handleLogin(user);
                        } catch (JSONException e) {
                            Log.e(TAG, "Login -> JSONException解析错误");
                            dismissDialog();
                            Toast.makeText(MobileQuickLoginActivity.this, R.string.str_login_failed,
                                    Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure dismisses the dialog and lets timeOutError report it.
                Log.e(TAG, "Login -> onErrorResponse");
                dismissDialog();
                MXRDebug.print("error");
                MxrRequest.timeOutError(MobileQuickLoginActivity.this, volleyError);
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("mobile", phoneNumber);
                return encryptionBody(params);
            }
        };

        // The manager is initialised here before the first request is queued.
        VolleyManager.getInstance().init(this);
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Returns 0 for anything that is not a parseable number: "2" gives 2, "x" gives 0, and an
     * empty or too-long digit string throws inside parseInt and also gives 0.
     */
    private int convertToInt(String str) {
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
     * Returns the raw text without trimming.
     */
    private String getEditContent(EditText edit) {
        String content = edit.getText().toString();
        return content;
    }

    /**
     * Watches the phone field; mType selects the behaviour, and only type 1 does anything.
     */
    class LoginTextChangedListener implements TextWatcher {
        private int mType = 0;

        public LoginTextChangedListener(int num) {
            mType = num;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (mType == 1) {
                if (!TextUtils.isEmpty(s)) {
                    btnDeletePhoneNumber.setVisibility(View.VISIBLE);
                } else {
                    btnDeletePhoneNumber.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Clears the field and hides its delete button.
     */
    private void setDelButtonGone(EditText et, Button btn) {
        et.setText("");
        btn.setVisibility(View.GONE);
    }

    /**
     * Stored with commit so the flag is on disk before handleLogin continues.
     */
    private void storageBind(String user_id, int is_bind) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(user_id, is_bind);
        editor.commit();
    }

    /**
     * Records the previous login id, then either asks the server for a new device id (continuing
     * in onGetCompleted or onGetFailed) or reuses the stored one and continues directly. Both
     * continuations register a new user first or bind an existing one. A null user does nothing
     * and leaves the progress dialog up.
     */
    public void handleLogin(User user) {
        Log.d(TAG, "handleLogin()...");
        if (user != null) {
            Log.d(TAG, "user 不为空");
            mUser = user;
            // Reads the id that is still logged in before this login replaces it.
            mUserID = String.valueOf(MXRDBManager.getInstance(this).getLoginUserID());
            // Called with the previous login's id.
            HandleMessage.handle(this, mUserID);
            mOldUserID = mUserID;
            String deviceID = mdeviceId;
            // A fresh device id is requested when someone is already logged in or when no stored
            // id exists; only the other case reuses mdeviceId.
            if (MethodUtil.getInstance().isUserLogin(this) || TextUtils.isEmpty(deviceID)) {
                mUserID = String.valueOf(mUser.getUserID());
                ConnectServerFacade.getInstance().getDeviceID(this,
                        "2", MethodUtil.getInstance().getDeviceMsg());
            } else {
                // From here on mUserID is the new user's id, used by registration, binding and the
                // handler.
                mUserID = String.valueOf(mUser.getUserID());
                user.setDeviceId(deviceID);
                // The handler reads mUser.getDeviceId, which is set on the line above.
                mHandler.sendEmptyMessage(UPDATE_PURCHASE_LOGS);
                if (!mUser.isExists()) {
                    addConinByRegister(mUser.getUserID(), deviceID);
                } else {
                    linkUserToDevice(mUserID, deviceID);
                }
                // Only this branch marks the first-login flag that doFinalLogin checks.
                mIsFirstLoginSucceed = true;
            }
        }
    }

    /**
     * Values of Message.what that select the cases of mHandler.
     */
    private final int LINK_TO_DEVICE = 1;
    private final int LINK_TO_DEVICE_FAILED = 2;
    private final int UPDATE_PURCHASE_LOGS = 3;
    private final int GET_REST_MXB = 93;

    /**
     * Suffix of the bind-phone key written by storageBind, the same text login appends.
     */
    private final String BIND_PHONE = "phone";
    private final int QUICK_LOGIN = 1;
    /**
     * Created in initView and started by the code request.
     */
    private TimeCount mTimeCount = null;

    /**
     * Called when the server returns a new device id: it is stored for the user so a later login
     * can reuse it, then the flow continues as in handleLogin.
     */
    @Override
    public void onGetCompleted(String deviceID) {
        mUser.setDeviceId(deviceID);
        // The device id is set on mUser before the purchase-log message, which reads it back.
        DBUserManager.getInstance().setDeviceId(this, mUser.getUserID() + "", deviceID);
        //将日志中旧的deviceId用新的进行更新
        mHandler.sendEmptyMessage(UPDATE_PURCHASE_LOGS);
        if (!mUser.isExists()) {
            // 通过登录调用注册接口，进行赠送mtb
            addConinByRegister(mUser.getUserID(), deviceID);
        } else {
            linkUserToDevice(mUserID, deviceID);
        }
    }

    /**
     * Ends the login attempt; the toast goes through runOnUiThread so it runs on the main thread
     * whichever thread delivers this callback.
     */
    @Override
    public void onGetFailed(String info) {
        dismissDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MobileQuickLoginActivity.this, R.string.str_login_failed,
                        Toast.LENGTH_SHORT).show();
            }
        });
        MXRDebug.print(info);
    }

    /**
     * 调用注册接口注册
     */
    private void addConinByRegister(final int userId, final String deviceID) {
        // Registers a user that does not exist yet via the first-login endpoint; success continues
        // to linkUserToDevice with mUserID, and failure ends with a toast.
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.FIRST_LOGIN, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject arg0) {
                        // A server error stops the flow before binding.
                        if (ResponseHelper.isErrorResponse(arg0)) {
                            dismissDialog();
                            Toast.makeText(MobileQuickLoginActivity.this,
                                    R.string.str_login_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // mUserID is the new user's id here because handleLogin set it before this
                        // request.
                        linkUserToDevice(mUserID, deviceID);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                dismissDialog();
                MXRDebug.print("error");
                MxrRequest.timeOutError(MobileQuickLoginActivity.this, arg0);
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userId", userId);
                params.put("deviceId", deviceID);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Thin wrapper kept as the single entry to binding for the login flows.
     */
    private void linkUserToDevice(String userID, String deviceID) {
        bindDevice(userID, deviceID);
    }

    /**
     * Binds the user to the device; a header ErrCode of 0 sends LINK_TO_DEVICE to mHandler, which
     * finishes the login, and anything else sends LINK_TO_DEVICE_FAILED.
     */
    public void bindDevice(final String userID, final String deviceID) {

        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.BIND_DEVICE, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.e("wz", "jsonObject = " + jsonObject);
                        // On an error response this returns after the toast without messaging
                        // mHandler.
                        if (ResponseHelper.isErrorResponse(jsonObject)) {
                            Toast.makeText(MobileQuickLoginActivity.this,
                                    R.string.band_failed, Toast.LENGTH_SHORT).show();
                            Log.e("wz", "bindDevice -> ErrorResponse");
                            return;
                        }
                        // The success flag is read from the Header object rather than the body.
                        String header = jsonObject.optString("Header");
                        try {
                            JSONObject hearObject = new JSONObject(header);
                            String errCode = hearObject.getString("ErrCode");
                            Log.d(TAG, "bindDevice -> get data errCode is: " + errCode);
                            // For example ErrCode "0" finishes the login while "5" shows the
                            // login-failed toast.
                            if (Integer.parseInt(errCode) == 0) {
                                mHandler.sendEmptyMessage(LINK_TO_DEVICE);

                            } else {
                                mHandler.sendEmptyMessage(LINK_TO_DEVICE_FAILED);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "bindDevice -> JSONException");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network failures are reported through the same failure message as a non-zero code.
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.e(TAG, "bindDevice -> onErrorResponse");
                MXRDebug.print("error");
                mHandler.sendEmptyMessage(LINK_TO_DEVICE_FAILED);
            }
        }) {
            @Override
            public byte[] getBody() {
                // Both ids are passed as strings.
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userId", userID);
                params.put("deviceId", deviceID);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Created while the activity object is built, so its messages run on the main thread; every
     * case touches views or the DB user.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg == null) {
                return;
            }
            // Every message dismisses the progress dialog first, including the purchase-log and
            // coin messages.
            dismissDialog();
            switch (msg.what) {
                case LINK_TO_DEVICE:
                    // The previous DB login is logged out before the new user is saved.
                    MXRDBManager dbUtil = MXRDBManager.getInstance(MobileQuickLoginActivity.this);
                    dbUtil.logout();

                    // The user is marked logged in and real, and its hot-point delta for mUserID
                    // is copied in before saving.
                    mUser.setLogin(true);
                    int hotCount = DBUserCoinManager.getInstance().getDeltaHotPointCount(MobileQuickLoginActivity.this, mUserID);
                    mUser.setDeltaHotPointCount(hotCount);
                    mUser.setIsRealLogin(1);
                    dbUtil.saveUser(mUser);
                    // Coins are sent before doFinalLogin finishes the activity; their result still
                    // reaches this handler.
                    sendRestMxb();
                    doFinalLogin();
                    break;
                case LINK_TO_DEVICE_FAILED:
                    Toast.makeText(MobileQuickLoginActivity.this,
                            R.string.str_login_failed, Toast.LENGTH_SHORT).show();
                    break;
                case GET_REST_MXB:
                    // Shows the stored coin count, then resets it to 0 so the same coins are not
                    // reported again.
                    int size = PreferenceKit.getInt(MobileQuickLoginActivity.this, "rest_count");
                    Toast.makeText(MobileQuickLoginActivity.this,
                            getResources().getString(R.string.getrest_mxb, size), Toast.LENGTH_SHORT).show();
                    PreferenceKit.putInt(MobileQuickLoginActivity.this, "rest_count", 0);
                    break;
                case UPDATE_PURCHASE_LOGS:
                    // Moves the download logs to the new device id and user id.
                    PurchaseLogsManager.getInstance().updateDownLoadLogs(mUser.getDeviceId(), mUserID, true, null);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hides only the dialog currently referenced by mCurrentDialog.
     */
    private void dismissDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
    }

    /**
     * Show 普通的时间toast
     */
    private void showDialog(Context context, String message) {
        // Builds a new MyDialog on each call; an outside touch or a tap on its body closes it.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_toast_layout, null);
        TextView view = (TextView) v.findViewById(R.id.txt_toastcontent);
        RelativeLayout global_dialog_body = (RelativeLayout) v.findViewById(R.id.dialog_background);
        view.setText(message);
        mCurrentDialog = new MyDialog(context);
        mCurrentDialog.setContentView(v);
        mCurrentDialog.setCanceledOnTouchOutside(true);
        mCurrentDialog.show();
        global_dialog_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentDialog.dismiss();
            }
        });
    }

    /**
     * Sends coins recorded in preferences to the server; nothing is sent when the count is 0 or no
     * time string is stored.
     */
    private void sendRestMxb() {

        int coin = PreferenceKit.getInt(MobileQuickLoginActivity.this, "rest_count");
        String seconds = PreferenceKit.getString(MobileQuickLoginActivity.this, "rest_time");
        if (coin == 0 || seconds == null) {
            return;
        }
        // Copied into a final local so the anonymous getBody can read it.
        final int size = coin;
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.GET_REST_MXB, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Only a header ErrCode of "0" triggers the toast that reports and clears
                        // the count.
                        if (ResponseHelper.isErrorResponse(jsonObject)) {
                            return;
                        }
                        String header = jsonObject.optString("Header");
                        JSONObject hearObject;
                        try {
                            hearObject = new JSONObject(header);
                            String errCode = hearObject.getString("ErrCode");
                            if ("0".equals(errCode)) {
                                mHandler.sendEmptyMessage(GET_REST_MXB);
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
                // For example a stored count of 5 sends coin 5 with type 1 and the stored time
                // string.
                params.put("coin", size);
                params.put("type", 1);
                params.put("seconds", seconds);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Upload progress and completion are not used by this screen.
     */
    @Override
    public void progress(String path, double progress) {

    }

    @Override
    public void complete(String path, boolean isSuccess) {

    }

    private void initImageUpload() {
        // Created with the "userIcon" key; the listener is registered before start so no callback
        // is missed.
        mImageUpload = new ImageUpload("userIcon");
        mImageUpload.registerListener(this);
        mImageUpload.start();
    }

    /**
     * 最后处理登录操作的定义
     */
    public void doFinalLogin() {
        // Finishes a successful login: saves first open, adjusts the user per login type, updates
        // push tags and account type, refreshes invites, then navigates and closes this and other
        // login screens.
        Intent intent = new Intent();
        saveFirstOpen();
        // The third-party cases set the account source to their own type number (1, 2 or 5); the
        // quick-login case only fills a default image path.
        switch (mRequest_type) {
            case 1://QQ
                if (!mUser.isExists()) {
                    // 通过登录调用注册接口，进行赠送mtb
                    intent.putExtra("getCoinType", 2);
                }
                // New QQ users also get a coin-type extra of 2 on the intent.
                mUser.setAccountSource(1);
                break;
            case 2://微博
                if (!mUser.isExists()) {
                    // 通过登录调用注册接口，进行赠送mtb
                    intent.putExtra("getCoinType", 2);
                }
                mUser.setAccountSource(2);
                break;
            case 4://快速登陆
                // An empty avatar path becomes the text "login".
                if(TextUtils.isEmpty(mUser.getImagePath())){
                    mUser.setImagePath("login");
                }
                break;
            case 5://微信
                if (!mUser.isExists()) {
                    // 通过登录调用注册接口，进行赠送mtb
                    intent.putExtra("getCoinType", 2);
                }
                mUser.setAccountSource(5);
                break;
        }
        // For example previous id "57" and new id "123" turn the tag set {…, "57"} into {…,
        // "123"}.
        Set<String> tags = ((MainApplication) getApplication()).getJpushTags();
        tags.remove(mOldUserID);
        tags.add(mUserID);
        // The result callback ignores the outcome.
        JPushInterface.setAliasAndTags(getApplicationContext(), "dds", tags, mAliasCallback);

        // The user's own type is checked first, then authorization with flag 1; otherwise the
        // account type is UN_KNOW.
        if (mUser != null && mUser.getType() == MXRConstant.ACCOUNT_TYPE.ECNU_ACCOUNT) {
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
            ((MainApplication) getApplication()).setIsBindEcunAccount(true);
        } else if(MXRDBManager.getInstance(this).isUserAuthorized(mUser.getUserID(), 1)){
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
            ((MainApplication) getApplication()).setIsBindEcunAccount(true);
        } else {
            ((MainApplication) getApplication()).setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);
        }

        // Only set when handleLogin reused the stored device id.
        if(mIsFirstLoginSucceed){
            MXRDBManager.getInstance(this).updateAllDiyBooksPressID(String.valueOf(mUserID));
        }

        //刷新邀请信息
        new RefreshInviteManager(this).refresh();

        // Runs before the age is read, so the age check below uses what it stores.
        MethodUtil.getInstance().initUserInfo(this, mUser);
        ToastUtil.showSuccessToast(getResources().getString(R.string.login_success)).show();
        // The dialog is dismissed just before navigation.
        String userAge = MXRDBManager.getInstance(MobileQuickLoginActivity.this).getLoginAge();
        dismissDialog();

        // A missing, empty, "0", "-1" or any age containing "-" always opens the main screen;
        // "15+" contains no "-" and takes the other branch.
        if (null == userAge || userAge.contains("-") || userAge.equals("") || userAge.equals("0") || userAge.equals("-1")) {
            intent = new Intent(MobileQuickLoginActivity.this, MainManageActivity.class);
            startActivity(intent);
            PreferenceKit.putBoolean(this, ".isfirst_open", false);
        } else {
            // When the main screen is already in the running list the result is set to OK instead
            // of starting it again.
            if (AppRunningStatusCallbacks.activityList.indexOf(MainManageActivity.class.getSimpleName()) > -1) {
                setResult(Activity.RESULT_OK);
            } else {
                intent = new Intent(MobileQuickLoginActivity.this, MainManageActivity.class);
                startActivity(intent);
                PreferenceKit.putBoolean(this, ".isfirst_open", false);
            }
        }

        // Saved again after initUserInfo so its changes are persisted; the cache then takes the
        // logged-in id from the DB.
        MXRDBManager.getInstance(MobileQuickLoginActivity.this).saveUser(mUser);
        UserCacheManage.get().setUserId(MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID());
        UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey());
        // The other login screens are finished through their static instances after this one.
        finish();

        if (LoginActivity.instance != null) {
            LoginActivity.instance.finish();
        }
        if (NewNavigationActivity.instance != null) {
            NewNavigationActivity.instance.finish();
        }
    }

    /**
     * Callback for the alias and tag update; the result is not used.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {

        }
    };

    /**
     * Marks authorization finished and successful, then maps the platform to type 1, 2 or 5, the
     * same numbers mRequest_type uses later.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        mWechatLoginOK = true;
        mIsWechatLogin = false;
        // Platforms are told apart by their NAME constant; an unknown platform continues nowhere.
        if (QQ.NAME.equals(platform.getName())) {
            isloginExit(1, platform);
        } else if (SinaWeibo.NAME.equals(platform.getName())) {
            isloginExit(2, platform);
        } else if (Wechat.NAME.equals(platform.getName())) {
            isloginExit(5, platform);
        }
    }

    /**
     * A failed authorization only clears the flags and hides the dialog.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        mWechatLoginOK = false;
        mIsWechatLogin = false;
        dismissDialog();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        mWechatLoginOK = false;
        mIsWechatLogin = false;
        dismissDialog();
    }

    /**
     * Asks the server whether this third-party account already exists: 0 opens
     * AvatarNickNameActivity to create a profile, whose result reaches onActivityResult, 1 logs in
     * through LoginOtherWay, and any other value does nothing.
     */
    public void isloginExit(final int loginType, final Platform platform) {
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.USER_URL + "/login/exist",
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The server's own message is shown, and both dialogs are closed.
                if (ResponseHelper.isErrorResponse(jsonObject)) {

                    try {
                        ResponseHeader errorHeader = ResponseHelper
                                .getResponseHeader(jsonObject);
                        dismissToastDialog();
                        dismissDialog();
                        MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this, errorHeader.getErrMsg());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                try {
                    String body = jsonObject.optString("Body");
                    String decryptionBody = Cryption.decryption(body);
                    Log.d("isloginExit", decryptionBody);
                    JSONObject obj = new JSONObject(decryptionBody);
                    // getInt throws for a missing key, which lands in the catch below with a
                    // network-error toast.
                    int isExist = obj.getInt("isExists");
                    if (isExist == 0) {
                        Intent it = new Intent(
                                MobileQuickLoginActivity.this,
                                AvatarNickNameActivity.class);
                        // The same platform data is passed on so the next screen can register the
                        // account.
                        it.putExtra("nickname", platform.getDb().getUserName());
                        // unionid may be absent, so the lookup is guarded and a failure leaves the
                        // extra out.
                        try {
                            it.putExtra("unionid", platform.getDb().get("unionid"));
                        } catch (Exception e) {

                        }
                        it.putExtra("userToken", platform.getDb().getUserId());
                        it.putExtra("sex", platform.getDb().getUserGender());
                        it.putExtra("loginType", loginType);
                        startActivityForResult(it, AVATARNICKNAME);
                    } else if (isExist == 1) {
                        LoginOtherWay(loginType, platform);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialog();
                    MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this, getString(R.string.network_errors));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                try {
                    MXRDebug.print("error");
                    dismissDialog();
                    if (!MxrRequest.timeOutError(MobileQuickLoginActivity.this, arg0)) {
                        MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this, getString(R.string.network_errors));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                // Type 2 maps to "WB", 5 to "WX", and 1 or any other value to "QQ"; only WeChat
                // supplies a unionid.
                String source = "QQ";
                String unionid = "";
                if (loginType == 2) {
                    source = "WB";
                } else if (loginType == 5) {
                    source = "WX";
                    try {
                        unionid = platform.getDb().get("unionid");
                    } catch (Exception e) {

                    }
                }
                HashMap<String, Object> params = new HashMap<String, Object>();
                // unionId is sent only when non-empty.
                if (StringKit.isNotEmpty(unionid)) {
                    params.put("unionId", unionid);
                }
                params.put("userToken", platform.getDb().getUserId());
                params.put("source", source);
                params.put("nickName", platform.getDb().getUserName());
                // Gender "m" becomes "1"; anything else, including empty, becomes "0".
                params.put("sex", convertIntoInt(platform.getDb().getUserGender()));
                params.put("icon", platform.getDb().getUserIcon());
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * 第三方登录方式
     */
    private void LoginOtherWay(final int loginType, final Platform platform) {
        // Without a network only a toast dialog is shown and the progress dialog stays up.
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {// 如果无网络
            showToastDialog(getString(R.string.network_error));
        } else {
            // Logs in an existing third-party account with the same parameters as the existence
            // check.
            MxrRequest request = new MxrRequest(Request.Method.POST, URLS.USER_URL + "/login/tpos",
                    null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (ResponseHelper.isErrorResponse(jsonObject)) {

                        try {
                            ResponseHeader errorHeader = ResponseHelper
                                    .getResponseHeader(jsonObject);
                            dismissToastDialog();
                            dismissDialog();
                            MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this, errorHeader.getErrMsg());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    // The decrypted body goes to dealOtherLoginResult with the original login
                    // type.
                    String body = jsonObject.optString("Body");
                    String decryptionBody = Cryption.decryption(body);
                    dealOtherLoginResult(loginType, decryptionBody);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    try {
                        MXRDebug.print("error");
                        dismissDialog();
                        if (!MxrRequest.timeOutError(MobileQuickLoginActivity.this, arg0)) {
                            MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this, getString(R.string.network_errors));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {

                @Override
                public byte[] getBody() {
                    // Same source mapping as isloginExit: 2 is "WB", 5 is "WX", others "QQ".
                    String source = "QQ";
                    String softUserID = "";
                    if (loginType == 2) {
                        source = "WB";
                    } else if (loginType == 5) {
                        source = "WX";
                        softUserID = platform.getDb().get("unionid");
                    }
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userToken", platform.getDb().getUserId());
                    if (StringKit.isNotEmpty(softUserID)) {
                        params.put("unionId", softUserID);
                    }
                    params.put("source", source);
                    params.put("nickName", platform.getDb().getUserName());
                    params.put("sex", convertIntoInt(platform.getDb()
                            .getUserGender()));
                    params.put("icon", platform.getDb().getUserIcon());
                    return encryptionBody(params);
                }
            };
            VolleyManager.getInstance().addRequest(request);
        }
    }

    /**
     * Turns a decrypted third-party login body, from /login/tpos or from AvatarNickNameActivity,
     * into a User and hands it to handleLogin.
     */
    public void dealOtherLoginResult(int requestType, String decryptionBody) {
        // The value is -1 only when never written, so 1 is written only on the first login through
        // this path.
        if (getFirstOpen() == -1 && getFirstOpen() != 2) {
            saveFirstOpen();
        }
        User user = new User();
        try {
            JSONObject jsonBody = new JSONObject(decryptionBody);

            user.setUserBackCode(0);
            user.setUserID(jsonBody.optInt("userId"));
            int isExists = jsonBody.optInt("isExists");
            // 1 marks an existing user; 0 or a missing key means new, which triggers first-login
            // registration in handleLogin's continuation.
            if (isExists == 1) {
                user.setExists(true);
            } else {
                user.setExists(false);
            }
            int gradeIndex = jsonBody.optInt("userGrade");
            int userId = user.getUserID();
            ARUtil.getInstance().saveGradeID(this, gradeIndex, userId);

            user.setName(jsonBody.optString("userNickName"));
            user.setImagePath(jsonBody.optString("userIcon"));
            user.setGender(convertToInt(jsonBody.optString("userSex")));
            String sAge = jsonBody.optString("age");
            if (StringKit.isNotEmpty(sAge)) {
                // For example age "20" is stored as "15+" and "9" as "9".
                int age = Integer.parseInt(sAge);

                if (age > 15) {
                    sAge = "15+";
                }
                user.setAge(sAge);
            }
            user.setBindPhone(jsonBody.optString("userMobile"));
            user.setIsBindPhone(jsonBody.optInt("isBindPhone"));
            // The raw isExists number is kept as well as the boolean.
            user.setIsperExists(jsonBody.optInt("isExists"));
            /**
             * 保存登录类型
             */
            mRequest_type = requestType;

            // Uses the same key form as login, for example "123phone".
            storageBind(userId + BIND_PHONE, user.getIsBindPhone());
            // mRequest_type is already set above, so doFinalLogin picks the right platform case.
            handleLogin(user);
        } catch (JSONException e) {
            e.printStackTrace();
            dismissDialog();
            MethodUtil.getInstance().showToast(MobileQuickLoginActivity.this, getString(R.string.network_errors));
        }
    }

    /**
     * "m" gives "1"; "f", null or empty give "0".
     */
    private String convertIntoInt(String userGender) {
        return !TextUtils.isEmpty(userGender) ? userGender.equals("m") ? "1" : "0" : "0";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request and result codes must be 14, and data must be present; the login type
        // defaults to 1.
        if (requestCode == AVATARNICKNAME && resultCode == AVATARNICKNAME && data != null) {
            dealOtherLoginResult(data.getIntExtra("loginType", 1), data.getStringExtra("body"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every SMSSDK event handler when the activity goes away.
        SMSSDK.unregisterAllEventHandler();
    }

    @Override
    protected void onResume() {
        // Registered on every resume and removed in onPause, so SMS events are only handled while
        // visible.
        SMSSDK.registerEventHandler(handler);
        MobclickAgent.onResume(this);
        // True only while an authorization started and no platform callback arrived yet.
        if (mIsWechatLogin) {
            // 500 ms after returning, the progress dialog is hidden unless onComplete marked
            // success, for example when the user backs out of the other app.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mWechatLoginOK) {
                        dismissDialog();
                    }
                }
            }, 500);
        }
        super.onResume();
    }

    /**
     * 验证码倒计时
     */
    private class TimeCount extends CountDownTimer {
        /**
         * Drives the code button: each tick shows remaining seconds and disables it, and finishing
         * restores the normal label and colours.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 第一个参数表示总时间，第二个参数表示间隔时间。
        }

        @Override
        public void onFinish() {
            btnGetVarificationCode.setText(R.string.identifying_code);
            btnGetVarificationCode.setClickable(true);
            btnGetVarificationCode.setBackground(getResources().getDrawable(R.drawable.btn_quick_normal));
            btnGetVarificationCode.setTextColor(getResources().getColor(R.color.green_dark));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // With 45000 ms remaining the label ends in "45s)".
            btnGetVarificationCode.setText(getResources().getString(R.string.send_finish)+ millisUntilFinished / 1000 + "s)");
            btnGetVarificationCode.setClickable(false);
            btnGetVarificationCode.setBackground(getResources().getDrawable(R.drawable.btn_quick_click));
            btnGetVarificationCode.setTextColor(getResources().getColor(R.color.text_assistant_color));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        SMSSDK.unregisterEventHandler(handler);
    }

    /**
     * mob sms
     */
    private static final String COUNTRY_CODE = "86";
    /**
     * Handles SMSSDK events on the main thread: a successful code check starts login(), a failed
     * check shows an error dialog, and any other event with RESULT_ERROR switches to the server
     * code path.
     */
    Handler mSMSHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The event handler stores the event in arg1 and the result in arg2.
            int event = msg.arg1;
            int result = msg.arg2;
            // Only the submit event can start login.
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    login(etPhoneNumber.getText().toString());
                } else {
                    dismissDialog();
                    MaterialDialogUtil.getDialogCtrlView(MobileQuickLoginActivity.this).getBuilder()
                            .cancelable(false)
                            .content(getResources().getString(R.string.identifying_code_error))
                            .positiveText(getResources().getString(R.string.dialog_button_ok))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
            // Mob 短信失败时改用网易验证码
            if (event != SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE && result == SMSSDK.RESULT_ERROR) {
                // Once set false it is never set back, so every later send and check uses the
                // server endpoints; the send is retried at once with the same number.
                isMobSMS = false;
                loginWithNeteaseSend(etPhoneNumber.getText().toString().trim());
            }
        }
    };
    /**
     * Packs each SMSSDK event into a Message and passes it to mSMSHandler, so the UI work runs on
     * the main thread.
     */
    EventHandler handler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            // The data object is forwarded but mSMSHandler does not read it.
            Message msg = new Message();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            Log.d(TAG, "afterEvent event ==" + event);
            mSMSHandler.sendMessage(msg);
        }
    };

    /**
     * 发送验证码
     */
    public void loginWithNeteaseSend(final String phone) {
        // The number is sent both in the query string and in the body, with an "mxr-key" header
        // from the collection RequestHelper.
        Log.d(TAG, URLS.SEND_NETEASE_CODE + "?phone=" + phone);
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.SEND_NETEASE_CODE
                + "?phone=" + phone, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Error responses and network failures are only logged; the user gets a toast only
                // for a non-zero ErrCode.
                if (ResponseHelper.isErrorResponse(jsonObject)) {
                    MXRDebug.print("error");
                    return;
                }
                String header = jsonObject.optString("Header");
                JSONObject jsonHeader;
                try {
                    jsonHeader = new JSONObject(header);
                    int errCode = Integer.parseInt(jsonHeader
                            .getString("ErrCode"));
                    if (errCode != 0) {
                        Toast.makeText(MobileQuickLoginActivity.this, R.string.get_code_fail,
                                Toast.LENGTH_LONG).show();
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
                // Volley sends this body with the GET request as built here.
                params.put("phone", phone);
                return encryptionBody(params);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header value is the collection RequestHelper's header turned to text.
                Map<String, String> map = new HashMap<String, String>();
                map.put("mxr-key", com.syviria.collection.server.RequestHelper.getHeader(MobileQuickLoginActivity.this).toString());
                return map;
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * 校验验证码
     */
    public void loginWithNeteaseCheck(final String phone, final String code) {
        // Checks the code through the server; ErrCode 0 calls login with the trimmed number, and
        // any other outcome dismisses the dialog.
        Log.d(TAG, URLS.CHECK_NETEASE_CODE + "?phone=" + phone);
        MxrRequest request = new MxrRequest(Request.Method.GET,
                URLS.CHECK_NETEASE_CODE + "?phone=" + phone + "&code=" + code, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // An error response and a non-zero ErrCode show the same non-cancelable
                        // code-error dialog.
                        if (ResponseHelper.isErrorResponse(jsonObject)) {
                            dismissDialog();
                            MaterialDialogUtil.getDialogCtrlView(MobileQuickLoginActivity.this).getBuilder()
                                    .cancelable(false)
                                    .content(getResources().getString(R.string.identifying_code_error))
                                    .positiveText(getResources().getString(R.string.dialog_button_ok))
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else {
                            String header = jsonObject.optString("Header");
                            JSONObject jsonHeader;
                            try {
                                jsonHeader = new JSONObject(header);
                                int errCode = Integer.parseInt(jsonHeader
                                        .getString("ErrCode"));
                                Log.d(TAG, jsonObject.toString());
                                // The trimmed field text is used here, unlike the untrimmed text
                                // in the SMSSDK path.
                                if (errCode == 0) {
                                    /**登录**/
                                    login(etPhoneNumber.getText().toString().trim());
                                } else {
                                    dismissDialog();
                                    MaterialDialogUtil.getDialogCtrlView(MobileQuickLoginActivity.this).getBuilder()
                                            .cancelable(false)
                                            .content(getResources().getString(R.string.identifying_code_error))
                                            .positiveText(getResources().getString(R.string.dialog_button_ok))
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A network failure only hides the dialog, without a message.
                dismissDialog();
                MXRDebug.print("error");
            }
        }) {
            @Override
            public byte[] getBody() {
                // The phone and code are also sent in the body as well as the query string.
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("phone", phone);
                params.put("code", code);
                return encryptionBody(params);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("mxr-key", com.syviria.collection.server.RequestHelper.getHeader(MobileQuickLoginActivity.this).toString());
                return map;
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

}
