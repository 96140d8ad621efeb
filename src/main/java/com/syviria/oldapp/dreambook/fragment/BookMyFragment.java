/*
 * Drives the personal tab. It shows the signed-in user's name, avatar, coin and diamond balances,
 * coupon count, VIP state, reading level, unread-message badge and daily sign-in button, and it
 * routes taps on each row to the matching screen. Data comes from the local user database and from
 * Volley requests; each request's encrypted Body is decrypted with Cryption, parsed as JSON and
 * written straight into fields and widgets. refreshData reloads everything, and it runs from
 * onResume, when the tab is shown again, after a login event and after the VIP claim dialog
 * closes. The sign-in button's state is shared by showLoading, stopLoading and
 * setBtnSignClickable, which are fed by both the SignInHelper callback and getSignDaysFromServer.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.dreammoments.activity.MyDynamicActivity;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.AboutActivity;
import com.syviria.oldapp.dreambook.activity.BooksActivity;
import com.syviria.oldapp.dreambook.activity.DeclareActivity;
import com.syviria.oldapp.dreambook.activity.DreamMoneyActivity;
import com.syviria.oldapp.dreambook.activity.EditBooksActivity;
import com.syviria.oldapp.dreambook.activity.ExchangeCouponsActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.oldapp.dreambook.activity.MyCommentActivity;
import com.syviria.oldapp.dreambook.activity.MyCouponActivity;
import com.syviria.oldapp.dreambook.activity.MyKnowledgeTreeActivity;
import com.syviria.oldapp.dreambook.activity.NewMessageCenterActivity;
import com.syviria.oldapp.dreambook.activity.NotificationActivity;
import com.syviria.oldapp.dreambook.activity.PersonalInfoActivity;
import com.syviria.oldapp.dreambook.activity.RechargeActivity;
import com.syviria.oldapp.dreambook.activity.SetReminderActivity;
import com.syviria.oldapp.dreambook.activity.SettingActivity;
import com.syviria.oldapp.dreambook.activity.ShareAppActivity;
import com.syviria.oldapp.dreambook.activity.SpecialZonePurchaseRecordActivity;
import com.syviria.oldapp.dreambook.activity.SuggestionActivity;
import com.syviria.oldapp.dreambook.activity.X5WebPopularityActivity;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.MyOttoBus;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.model.BusLogin;
import com.syviria.oldapp.dreambook.model.Message;
import com.syviria.oldapp.dreambook.model.MyOttoEvent;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.IntentUtils;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.SignInHelper;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.UiUtils;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.BaseServer;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.dialog.MyReadingGrade;
import com.syviria.oldapp.dreambook.view.dialog.RankDialog;
import com.syviria.oldapp.dreambook.view.dialog.SignInDialog;
import com.syviria.oldapp.dreambook.view.dialog.VipReceiveOrRechargeDialog;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人页面
 * 我的fragment
 */
public class BookMyFragment extends Fragment implements View.OnClickListener, SignInHelper.SignInHelperListener {

    /**
     * Extra key read from LOGIN_AND_MONEY results. Its value is compared with BACK_NEED_LOGIN to
     * decide whether the name and avatar are reloaded. A missing key counts as BACK_NO_NEED_LOGIN.
     */
    public static final String BACK_LOGIN = "BackLogin";

    public static final int BACK_NO_NEED_LOGIN = 0;

    public static final int BACK_NEED_LOGIN = 1;

    /**
     * Request code for the personal info screen, and also for the login screen that
     * goLoginActivity opens. A RESULT_OK answer with this code reloads the name and avatar in
     * onActivityResult.
     */
    public static final int PERSONAL_INFO = 1; // 个人信息

    /**
     * Request code used by clickShare. Its result is handled together with MAKE_MONEY and
     * refreshes balances and sign-in state.
     */
    public static final int SHARE_CODE = 3; // 返回的分享码
    // 领取梦豆的任务
    public static final int LOGIN_AND_MONEY = 4;
    /**
     * Also used as the page name when behaviour data is saved in saveOneMinuteUserData.
     */
    private static final String TAG = "BookMyFragment";
    /**
     * Request code for the message and notification screens. A RESULT_OK answer asks the host
     * activity to redraw its new-message marker.
     */
    public static final int REFRESH_MESSAGE_COUNT = 7;// 刷新消息中心提示
    private static final String GET_NEW_MESSAGE = "new";
    // 兑换梦豆后返回
    public static final int EXCHANGE_MONEY = 50;
    /**
     * Set in onAttach. Most callbacks, toasts and dialogs in this class use it as their Context,
     * so they rely on the fragment having been attached.
     */
    public MainManageActivity mContext; // 父类activity  
    /**
     * Time of the last click accepted by onClick, in milliseconds. Clicks within 800 ms of it are
     * dropped.
     */
    private long mCurrentTime = 0;
    public ImageView mAvatarView; // 头像
    private FrameLayout mFrameLayoutMsgRemind; // 消息提醒
    private TextView mAboutView;//关于
    private FrameLayout mFrameLayoutAbout; //关于梦看点
    private FrameLayout mFrameLayoutFeedback; // 建议与反馈
    private FrameLayout mFrameLayoutMyRank; //我的排行
    public FrameLayout mFrameLayoutMyDynamic; // 我的动态
    private FrameLayout mFrameLayoutMyComment; // 我的评论
    private FrameLayout mFrameLayoutSetting; // 设置
    private LinearLayout mFrameLayoutMakeMoney; // 赚梦币
    private FrameLayout mFrameLayoutInviteFriends; // 邀请好友
    private FrameLayout mFrameLayoutDisclaimer; //声明
    public FrameLayout mFrameLayoutCoupon, mFlSpecialZoneRecord; // 优惠劵、专区购买记录
    public FrameLayout mFrameLayoutMyBook; // 创建
    public FrameLayout mFrameLayoutMyTask; // 我的任务
    public FrameLayout mFrameLayoutMyKnowledgeTree; // 我的知识树
    private RelativeLayout mLinearLayoutCoupon;
    private TextView mNewMsgTv;
    private LinearLayout mFrameLayoutMxz; // 梦钻
    public TextView mUserNameView; // 用户名
    private TextView mTextViewUserCoin; // 梦豆
    private TextView mTextViewUserCoinUnit; // 梦豆单位
    private TextView mTextViewMxz; // 梦钻
    private TextView mTextViewMxzUnit; // 梦钻单位
    /**
     * Shows the consecutive sign-in day count that comes with each sign-state answer.
     */
    private TextView mTvContinueDays;
    private RelativeLayout mRankLoginLayout; // 梦币等级
    protected ImageView mMyRankView; // 我的等级
    /**
     * Sign-in button. It starts unclickable and only becomes clickable through stopLoading or
     * setBtnSignClickable once the sign state is known.
     */
    private TextView mBtnSign; // 签到
    private ImageView mNewMsgIcon; // 新消息
    private FrameLayout mNewMsgLayout;
    private ImageView mNewMsgSmall;
    private Button mBtnRecharge; // 梦钻充值按钮
    /**
     * Spinner that showLoading shows while a sign request runs and that stopLoading hides.
     */
    private ProgressBar mLoadingProgressbar; // 签到加载中
    /**
     * Receiver for the coin refresh broadcast. Null means it is not registered, which
     * onViewCreated checks before registering again.
     */
    private RefreshBroadcast refreshBroadcast;
    private List<Message> mList;
    /**
     * Name of the current reading level, set by changeLevel. While it is null or empty, a tap on
     * the level area does nothing.
     */
    private String mCurrentGrade;
    private Bitmap mBitmap;
    private final int LOGIN = 1;
    /**
     * Coupon count from the last user info answer, drawn into mTvCouponNum.
     */
    private int couponNum;
    /**
     * Marker for new coupons. refreshMxz shows it when couponNewDate changes; opening the coupon
     * list or being logged out hides it.
     */
    private ImageView newCouponTip;
    //VIP
    private LinearLayout vipBeOver;
    private TextView vipBeOverDay, vipContent, vipDescription;
    private FrameLayout vipFrame, vipTipFrame;
    // 当前vol.数量
    private int mCurrentvolumeNum = 0;
    // 击败百分比
    private int mDefeatRatio = 0;
    /**
     * Device id read in initView for the user id known at that time. Later id changes update
     * mDeviceID, not this field.
     */
    private String mPhoneID;
    public TextView inviteFriendText;
    public LinearLayout signImageLin;
    public LinearLayout signLin;
    public LinearLayout mxrMeLin;
    public RelativeLayout topRelative;
    public LinearLayout topLinear;
    /**
     * Login user id from the local database, 0 when no one is logged in. getUIdAndDid and
     * refreshUserLogin overwrite it.
     */
    private int mUserID = 0;
    private int mUserType = 0;
    /**
     * Passed as the jsonObject extra to the notification screen.
     */
    private String mStringJsonObject = "";
    /**
     * The message code mHandler matches on to redraw the coin balance from mCoinNum.
     */
    private static final int RESET_COIN = 0; // 重置豆币值
    /**
     * Request code for settings and the coupon exchange screen. A RESULT_OK answer refreshes
     * balances and the sign state.
     */
    private static final int MAKE_MONEY = 2;
    /**
     * Device id used with mUserID for sign-in calls and the level dialog. It can be null until
     * read from DBUserManager or fetched from the server.
     */
    private String mDeviceID = null;
    /**
     * Coin balance from the last /mxb/all answer. mHandler draws it.
     */
    private int mCoinNum = 0;
    /**
     * Coin amount from the sign-state answer. It is sent as coinNum with the sign request and
     * shown in the reward dialog, and it keeps its old value when an answer has no CoinNum.
     */
    private int mSignCoinNum = 0;
    /**
     * Diamond balance from the last user info answer. It is passed to the recharge screen as the
     * MXB extra.
     */
    private int mMxzCoin = 0;
    /**
     * 是否网络错误
     */
    private boolean mIsNetError = false;
    /**
     * 是否已经签到
     */
    private boolean mHasSigned = false;
    /**
     * 开始时间、用于上传用户行为使用
     */
    private long startTime;
    /**
     * Created fresh on each onResume and handed to OneMinuteBehaviorManager in onPause.
     */
    private PageEventModel pageEventModel;
    private ArrayList<ClickEventModel> clickarray;

    /**
     * Redraws the coin balance on the thread of this handler's looper. A Handler built with no
     * arguments binds to the looper of the thread that creates the fragment.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg == null) {
                return;
            }
            // Only what 0 (RESET_COIN) is handled; any other message is ignored.
            switch (msg.what) {
                case 0:
                    mTextViewUserCoin.setText(mCoinNum + "");
                    mTextViewUserCoinUnit.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    private static int MAX_RANK = 9999; // 最大排行

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainManageActivity, or this cast throws ClassCastException. The
        // receiver is registered here, released in onDestroyView and registered again in
        // onViewCreated when the view is recreated.
        mContext = (MainManageActivity) activity;
        // 注册广播
        registerReceiver();
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container nothing is inflated and null is returned, so the widget fields stay
        // unset and onViewCreated is not called for this view.
        if (null == container) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_bookmine,
                container, false);
        // The root view also reports to onClick. Its id matches no branch, but the tap still
        // restarts the 800 ms click window.
        view.setOnClickListener(this);
        initView(view);
        // 显示未读消息数
        displayNewMsgIcon();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The Otto registrations made here are released only in onDestroy, not in onDestroyView.
        super.onViewCreated(view, savedInstanceState);
        // 注册otto
        MyOttoBus.getInstance().register(this);
        OttoBus.getInstance().register(this);
        // onAttach has already registered a receiver on first creation. After onDestroyView has
        // set the field to null, a rebuilt view registers again here, so each view holds one
        // registration, which onDestroyView releases.
        if (null == refreshBroadcast) {
            registerReceiver();
        }

        // Both branches leave the button unclickable until a sign-state answer arrives.
        // mIsNetError only changes how showLoading and refreshSignBtn style the button.
        if (ConnectServerFacade.getInstance().checkNetwork(mContext) == null) {
            mIsNetError = true;
            mBtnSign.setClickable(false);
        } else {
            mIsNetError = false;
            mBtnSign.setClickable(false);
        }
        // 获取userID, deviceID
        getUIdAndDid();
        // 设置用户姓名和头像
        setUserNameAndAvatar();
        //设置状态栏颜色
        if (mContext != null) {
            // The status bar is switched on API 21 and above only; the same step runs again when
            // the tab becomes visible.
            if (Build.VERSION.SDK_INT >= 21) {
                mContext.showOrHideStatusBar(false);
            }
        }
        SignInHelper.getInstance().setmSignInHelperListener(this);
        // answered is cleared before each sign-days request. refreshSignInButton sets it again once a
        // result comes back.
        SignInHelper.getInstance().answered = false;
        // Starts the SignInHelper sign-state request. Because this fragment was set as its
        // listener above, the answer is expected through refreshSignInButton.
        SignInHelper.getInstance().getSignDaysFromServerByTimeCount();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Repeats the last three steps of onViewCreated. refreshData calls it, so every full refresh
     * sets the listener again and clears answered before a new request.
     */
    public void refreshSignPattern() {
        SignInHelper.getInstance().setmSignInHelperListener(this);
        SignInHelper.getInstance().answered = false;
        SignInHelper.getInstance().getSignDaysFromServerByTimeCount();
    }

    @Override
    public void onStart() {
        super.onStart();
        //如果修改了用户信息标志位
        if (ARUtil.getInstance().getNeedRefreshCoinFlag(mContext)) {
            ARUtil.getInstance().setNeedRefreshCoinFlag(mContext, false);
            //需要刷新梦钻与梦币
            refreshMxzAndMxb();
            //刷新签到
            getSignDaysFromServer();
        }
    }

    /**
     * Reloads both balances: coins through mHandler, diamonds through refreshMxz, which also
     * redraws coupons and the VIP panel.
     */
    public void refreshMxzAndMxb() {
        refreshUserCoin();
        refreshMxz();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the tab becomes visible again. It restores the status bar, leaves the
        // button unclickable until the next sign-state answer, and reloads the page through
        // setUserNameAndAvatar.
        if (!hidden) {
            if (mContext != null) {
                if (Build.VERSION.SDK_INT >= 21) {
                    mContext.showOrHideStatusBar(false);
                }
            }
            if (ConnectServerFacade.getInstance().checkNetwork(mContext) == null) {
                mIsNetError = true;

            } else {
                mIsNetError = false;

            }
            mBtnSign.setClickable(false);
            setUserNameAndAvatar();
        }
    }



    /**
     * 初始化头像
     */
    public void initAvatarImage() {
        // When logged in, the stored path decides the image. An empty path, the text null,
        // register, login, or any path containing default falls back to the bundled drawable. Any
        // other value is loaded by Picasso, with the same drawable as placeholder and error image.
        if (MethodUtil.getInstance().isUserLogin(getContext())) {
            MXRDBManager mMxrDbManager = MXRDBManager.getInstance(mContext);
            String imgPath = mMxrDbManager.getLoginUserImgPath();
            Log.d(TAG, "initAvatarImage: vipFlag " + UserCacheManage.get().getVipFlag());
            // 初始化头像
            if (TextUtils.isEmpty(imgPath)) {

                mAvatarView.setImageResource(R.drawable.login_xiaomeng);
            } else if ("null".equals(imgPath)) {
                mAvatarView.setImageResource(R.drawable.login_xiaomeng);
            } else {
                if (imgPath.equals("register") || imgPath.equals("login") || imgPath.contains("default")) {

                    mAvatarView.setImageResource(R.drawable.login_xiaomeng);
                } else {
                    Log.e("wz", "imgPath = " + imgPath);
                    Picasso.with(mContext)
                            .load(imgPath)
                            .placeholder(R.drawable.login_xiaomeng)
                            .error(R.drawable.login_xiaomeng)
                            .into(mAvatarView);
                }
            }
        } else {
            // Logged out, the bundled drawable is also loaded through Picasso, so it replaces any
            // pending Picasso load for this image view.
            Picasso.with(mContext)
                    .load(R.drawable.login_xiaomeng)
                    .placeholder(R.drawable.login_xiaomeng)
                    .error(R.drawable.login_xiaomeng)
                    .into(mAvatarView);
        }
    }

    /**
     * 设置用户名称
     */
    public void resetUserName() {
        MXRDBManager mMxrDbManager = MXRDBManager.getInstance(mContext);

        User user = mMxrDbManager.getUserIfExist();

        // Skipped until the name view is bound. The name is chosen in order: user name, full name,
        // then the account text before its last @ sign, with the text null treated as empty.
        // Account a@b@c shows a@b. With no @ sign the name is blank, and with a null account the
        // old text stays.
        if (mUserNameView != null) {
            if (null != user && MethodUtil.getInstance().isUserLogin(mContext)) {
                String userName = user.getName();
                String fullName = user.getFullName();
                String accountName = user.getAccount();
                if (!TextUtils.isEmpty(userName) && !"null".equals(userName)) {
                    mUserNameView.setText(userName);
                } else if (!TextUtils.isEmpty(fullName) && !"null".equals(fullName)) {
                    mUserNameView.setText(fullName);
                } else {
                    if (accountName != null) {
                        int index = accountName.lastIndexOf("@");
                        if (index != -1) {
                            String name = accountName.substring(0, index);
                            mUserNameView.setText(name);
                        } else {
                            mUserNameView.setText("");
                        }
                    }
                }
            } else {
                // Shown when no user row exists or the login check fails.
                mUserNameView.setText(getResources().getString(R.string.need_login_message));
            }
        }
    }

    /**
     * Binds the widgets, wires each clickable row to onClick and sets defaults before any server
     * data arrives: the sign button is unclickable and the VIP panel shows its open-up offer. It
     * also reads the login id, account type and stored device id, so it needs mContext from
     * onAttach.
     */
    public void initView(View view) {
        topRelative = (RelativeLayout) view
                .findViewById(R.id.top_relative);
        topLinear = (LinearLayout) view.findViewById(R.id.top_linear);
        signImageLin = (LinearLayout) view
                .findViewById(R.id.sign_image_lin);
        signLin = (LinearLayout) view
                .findViewById(R.id.sign_lin);
        mxrMeLin = (LinearLayout) view.findViewById(R.id.mxr_me_lin);
        inviteFriendText = (TextView) view
                .findViewById(R.id.invite_friend_text);
        mFrameLayoutMyKnowledgeTree = (FrameLayout) view.findViewById(R.id.my_knowledge_tree); // 我的知识树
        mLoadingProgressbar = (ProgressBar) view.findViewById(R.id.loading_progress); // 签到加载中

        mAvatarView = (ImageView) view.findViewById(R.id.iv_avatar); // 头像

        mFrameLayoutMyComment = (FrameLayout) view.findViewById(R.id.fl_my_comment); // 我的评论
        mFrameLayoutCoupon = (FrameLayout) view.findViewById(R.id.fl_coupon); // 优惠劵
        mFrameLayoutMyTask = (FrameLayout) view.findViewById(R.id.fl_my_task); // 我的任务
        mFlSpecialZoneRecord = view.findViewById(R.id.fl_special_zone_record);
        mFrameLayoutMyRank = (FrameLayout) view.findViewById(R.id.fl_my_rank); // 我的排行
        mFrameLayoutSetting = (FrameLayout) view.findViewById(R.id.fl_setting); // 设置
        mFrameLayoutMyDynamic = (FrameLayout) view.findViewById(R.id.fl_my_dynamic); // 我的动态
        mFrameLayoutInviteFriends = (FrameLayout) view.findViewById(R.id.fl_invite_friends); // 邀请好友
        mUserNameView = (TextView) view.findViewById(R.id.tv_user_name); // 姓名

        mFrameLayoutMxz = (LinearLayout) view.findViewById(R.id.fl_my_dream_diamond); // 充值
        mBtnRecharge = (Button) view.findViewById(R.id.button_recharge); // 充值按钮
        mFrameLayoutMakeMoney = (LinearLayout) view.findViewById(R.id.fl_my_dream_money); // 赚梦币
        mLinearLayoutCoupon = (RelativeLayout) view.findViewById(R.id.fl_my_dream_coupon);
        mTvCouponNum = (TextView) view.findViewById(R.id.tv_user_coupon);
        mFrameLayoutMsgRemind = (FrameLayout) view.findViewById(R.id.fl_msg_remind); // 消息
        mFrameLayoutMyBook = (FrameLayout) view.findViewById(R.id.fl_my_book); // 创建

        mTextViewUserCoin = (TextView) view.findViewById(R.id.tv_user_coin); // 梦豆
        mTextViewUserCoinUnit = (TextView) view.findViewById(R.id.tv_user_coin_unit); // 梦豆单位
        mTextViewMxz = (TextView) view.findViewById(R.id.tv_user_diamond); // 梦钻
        mTextViewMxzUnit = (TextView) view.findViewById(R.id.tv_user_diamond_unit); // 梦钻单位
        mTvContinueDays = (TextView) view.findViewById(R.id.tv_continue_days);
        mBtnSign = (TextView) view.findViewById(R.id.tv_continue_sign_now); // 签到
        mRankLoginLayout = (RelativeLayout) view.findViewById(R.id.ll_rank_login);

        mFrameLayoutFeedback = (FrameLayout) view.findViewById(R.id.fl_feedback); // 建议与反馈
        mMyRankView = (ImageView) view.findViewById(R.id.iv_my_rank); // 我的等级
        mFrameLayoutAbout = (FrameLayout) view.findViewById(R.id.fl_about); //关于梦看点
        mFrameLayoutDisclaimer = (FrameLayout) view.findViewById(R.id.fl_disclaimer); //声明

        view.findViewById(R.id.fl_notification).setOnClickListener(this);
        mFrameLayoutSetting.setOnClickListener(this);
        mAvatarView.setOnClickListener(this);
        mFrameLayoutMyComment.setOnClickListener(this);
        mFrameLayoutMyTask.setOnClickListener(this);
        mFlSpecialZoneRecord.setOnClickListener(this);
        mFrameLayoutMyRank.setOnClickListener(this);
        mFrameLayoutMxz.setOnClickListener(this);
        mBtnRecharge.setOnClickListener(this);
        mTextViewMxzUnit.setOnClickListener(this);
        mFrameLayoutMakeMoney.setOnClickListener(this);
        mLinearLayoutCoupon.setOnClickListener(this);
        mFrameLayoutMsgRemind.setOnClickListener(this);
        mFrameLayoutCoupon.setOnClickListener(this);
        mFrameLayoutMyBook.setOnClickListener(this);

        mFrameLayoutMyDynamic.setOnClickListener(this);
        mFrameLayoutInviteFriends.setOnClickListener(this);
        mRankLoginLayout.setOnClickListener(this);
        mFrameLayoutMyKnowledgeTree.setOnClickListener(this);
        mMyRankView.setOnClickListener(this);
        mFrameLayoutFeedback.setOnClickListener(this);
        mFrameLayoutAbout.setOnClickListener(this);
        mFrameLayoutDisclaimer.setOnClickListener(this);

        // 消息提醒
        mNewMsgIcon = (ImageView) view.findViewById(R.id.iv_icon_news); // 小猫消息图标
        mNewMsgLayout = (FrameLayout) view.findViewById(R.id.fl_icon_news);
        mNewMsgTv = (TextView) view.findViewById(R.id.tv_icon_news);
        mNewMsgSmall = (ImageView) view.findViewById(R.id.fl_icon_small);

        mUserNameView.setOnClickListener(this);
        mBtnSign.setOnClickListener(this);

        // These values reflect the database at view creation; getUIdAndDid refreshes mUserID and
        // mDeviceID later.
        MXRDBManager mMxrDbManager = MXRDBManager.getInstance(mContext);
        // 获取id和类型
        mUserID = mMxrDbManager.getLoginUserID();
        mUserType = mMxrDbManager.getLoginAccountType();
        mPhoneID = DBUserManager.getInstance().getDeviceId(mContext,
                String.valueOf(mUserID));
        //初始化签到按钮不可用
        mBtnSign.setClickable(false);
        newCouponTip = view.findViewById(R.id.have_new_coupon);

        vipDescription = view.findViewById(R.id.vip_description);
        vipBeOver = view.findViewById(R.id.vip_be_over);
        vipBeOverDay = view.findViewById(R.id.vip_be_over_day);
        vipContent = view.findViewById(R.id.fl_vip_content);
        vipFrame = view.findViewById(R.id.fl_vip);
        vipFrame.setOnClickListener(this);
        vipTipFrame = view.findViewById(R.id.vip_tip_frame);
        // The default VIP panel matches the logged-out branch of refreshMxz until the user info
        // answer arrives.
        vipBeOver.setVisibility(View.GONE);
        vipDescription.setVisibility(View.VISIBLE);
        vipContent.setText(getString(R.string.vip_open_up));
        vipDescription.setText(getString(R.string.vip_open_up_description));
        vipTipFrame.setVisibility(View.VISIBLE);

        mAboutView=view.findViewById(R.id.tv_about);//关于
        // The app name is wrapped in Chinese quotation marks and passed into the about-row format
        // string.
        mAboutView.setText(getString(R.string.about_dream_book,"“"+getString(R.string.app_name)+"”"));
    }

    @Override
    public void onClick(View v) {
        // Drops any click less than 800 ms after the last accepted one; Math.abs also drops clicks
        // when the clock has moved back by less than that. Example: accepted at 10,000 ms, a tap
        // at 10,500 is ignored and one at 10,900 is accepted. Ignored clicks do not move the
        // window.
        if (Math.abs(System.currentTimeMillis() - mCurrentTime) < 800) {
            return;
        }
        // The time is stored before the null check and the id dispatch, so even a tap that matches
        // no branch starts a new window.
        mCurrentTime = System.currentTimeMillis();
        Intent intent;
        if (null == v) {
            return;
        }
        int id = v.getId();
        if (id == R.id.fl_setting) {
            DataStatistics.getInstance(mContext).mySetting();
            intent = new Intent(mContext, SettingActivity.class);
            // Started through the host activity, so a RESULT_OK answer goes to the activity's
            // onActivityResult and not straight to this fragment's MAKE_MONEY case.
            mContext.startActivityForResult(intent, MAKE_MONEY);
        } else if (id == R.id.fl_my_comment) {
            DataStatistics.getInstance(mContext).myComment();
            startActivity(new Intent(mContext, MyCommentActivity.class)); // 我的评论
        } else if (id == R.id.iv_avatar || id == R.id.tv_user_name) { // 个人信息
            if (MethodUtil.getInstance().isUserLogin(mContext)) {
                DataStatistics.getInstance(mContext).MyMeun_EditMyInfo_Click();
                intent = new Intent(mContext, PersonalInfoActivity.class);
                // currentLevel is 0 until the grade answer has arrived.
                intent.putExtra("currentLevel", currentLevel);
                startActivityForResult(intent, PERSONAL_INFO);
            } else {
                goLoginActivity();
            }
        } else if (id == R.id.fl_duration_reminder) {
            startActivity(new Intent(mContext, SetReminderActivity.class)); // 设置时间记录
        } else if (id == R.id.tv_user_diamond_unit || id == R.id.button_recharge) {
            // 充值
            DataStatistics.getInstance(mContext).buyMXZ();
            intent = new Intent(mContext, RechargeActivity.class);
            // TYPE 1 and the current diamond balance go to the recharge screen. Its result comes
            // back as LOGIN_AND_MONEY, which reloads balances and sign state.
            intent.putExtra("TYPE", 1);
            intent.putExtra("MXB", mMxzCoin);
            startActivityForResult(intent, LOGIN_AND_MONEY);
        } else if (id == R.id.fl_my_dream_money) { // 赚梦豆
            // 打开商城
            DataStatistics.getInstance(mContext).buyMXB();
            Intent mIntent = new Intent(mContext, BooksActivity.class);
            mIntent.putExtra("tagId", 31);
            mIntent.putExtra("tagName", getString(R.string.my_mxb_balance));
            mIntent.putExtra("moneyPage", true);
            mIntent.putExtra("download_source_type", 6);
            // The shop opens as the balance page, and a RESULT_OK answer reloads both balances.
            startActivityForResult(mIntent, EXCHANGE_MONEY);
        } else if (id == R.id.fl_my_dream_coupon) {
            // Logged-in users open the coupon list, and the new-coupon marker is cleared at once.
            // Others get a non-cancellable dialog whose confirm button opens login and whose
            // cancel button only closes it.
            if (MethodUtil.getInstance().isUserLogin(mContext)) {
                Intent couponIntent = new Intent(getActivity(), MyCouponActivity.class);
                startActivityForResult(couponIntent, EXCHANGE_MONEY);
                newCouponTip.setVisibility(View.GONE);
            } else {
                final MaterialDialog materialDialog = MaterialDialogUtil
                        .getDialogCtrlView(mContext);
                materialDialog.setCancelable(false);
                materialDialog.setContent(R.string.go_login_coupon);
                // 确定
                materialDialog.setActionButton(DialogAction.POSITIVE, getResources()
                        .getText(R.string.confirm_message));

                materialDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                goLoginActivity();
                                materialDialog.dismiss();
                            }
                        });
                // 取消
                materialDialog.setActionButton(DialogAction.NEGATIVE, getResources()
                        .getText(R.string.cancel_message));

                materialDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                materialDialog.dismiss();
                            }
                        });

                materialDialog.show();
            }
        } else if (id == R.id.fl_my_task) { // 我的任务
            DataStatistics.getInstance(mContext).myTask();
            intent = new Intent(mContext, DreamMoneyActivity.class);
            // A RESULT_OK answer may carry BACK_LOGIN to request a name and avatar reload;
            // balances and sign state reload in any case.
            startActivityForResult(intent, LOGIN_AND_MONEY);
        } else if (id == R.id.fl_special_zone_record) {
            if (MethodUtil.getInstance().isUserLogin(mContext)) {
                // The purchase record opens only for logged-in users; others are sent to login.
                startActivity(new Intent(mContext, SpecialZonePurchaseRecordActivity.class));
            } else {
                goLoginActivity();
            }
        } else if (id == R.id.fl_coupon) { // 优惠劵
            DataStatistics.getInstance(mContext).myYouHuiJuan();
            intent = new Intent(mContext, ExchangeCouponsActivity.class);
            intent.putExtra("type", 0);
            // Handled as MAKE_MONEY on return, which refreshes balances and the sign state.
            startActivityForResult(intent, MAKE_MONEY);
        } else if (id == R.id.fl_my_rank) { // 我的排行
            DataStatistics.getInstance(mContext).myLevel();
            goMyGrade();
        } else if (id == R.id.fl_my_dynamic) {
            Intent Mintent=new Intent(mContext,MyDynamicActivity.class);
            startActivity(Mintent);
        } else if (id == R.id.fl_invite_friends) { // 邀请好友
            Intent inviteFriendIntent = new Intent(mContext, X5WebPopularityActivity.class);
            // The flag marks the web page as opened from the invite row.
            inviteFriendIntent.putExtra("formInviteFriend", true);
            startActivity(inviteFriendIntent);
        } else if (id == R.id.ll_rank_login) { // 梦币等级
            DataStatistics.getInstance(mContext).rankClick();
            if (MethodUtil.getInstance().isUserLogin(mContext)) {
                // mCurrentGrade comes from changeLevel. Until the grade request has answered, the
                // tap is ignored without feedback.
                if (TextUtils.isEmpty(mCurrentGrade)) {
                    return;
                }
                final RankDialog mRankDialog = RankDialog.newInstance(mContext,
                        mContext.getString(R.string.my_rank), mUserID, mCurrentGrade);
                mRankDialog.show(mContext.getSupportFragmentManager(), "rank");
            } else {
                // Same login prompt as the coupon row, with the rank-specific message.
                final MaterialDialog materialDialog = MaterialDialogUtil
                        .getDialogCtrlView(mContext);
                materialDialog.setCancelable(false);
                materialDialog.setContent(R.string.go_login);
                // 确定
                materialDialog.setActionButton(DialogAction.POSITIVE, getResources()
                        .getText(R.string.confirm_message));

                materialDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                goLoginActivity();
                                materialDialog.dismiss();
                            }
                        });
                // 取消
                materialDialog.setActionButton(DialogAction.NEGATIVE, getResources()
                        .getText(R.string.cancel_message));

                materialDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {

                                materialDialog.dismiss();
                            }
                        });

                materialDialog.show();
            }
        } else if (id == R.id.iv_my_rank) { // 梦币等级
            DataStatistics.getInstance(mContext).clickMyGrade();
            goMyGrade();
        } else if (id == R.id.fl_msg_remind) {
            DataStatistics.getInstance(mContext).myMessage();
            Intent toMessageIntent = new Intent();
            toMessageIntent.setClass(mContext, NewMessageCenterActivity.class);
            Bundle bundleMessage = new Bundle();
            bundleMessage.putString("mMessageType", "private-message");
            toMessageIntent.putExtras(bundleMessage);
            // Started through the host activity, so the REFRESH_MESSAGE_COUNT result reaches the
            // activity first. The notification row below uses the fragment's own
            // startActivityForResult instead.
            mContext.startActivityForResult(toMessageIntent,
                    REFRESH_MESSAGE_COUNT);
        } else if (id == R.id.fl_notification) {

            if (MethodUtil.getInstance().isUserLogin(mContext)) {
                Intent notifiIntent = new Intent(mContext, NotificationActivity.class);
                notifiIntent.putExtra("jsonObject", mStringJsonObject);

                startActivityForResult(notifiIntent, REFRESH_MESSAGE_COUNT);
            } else {
                goLoginActivity();
            }
        } else if (id == R.id.fl_my_book) {
            DataStatistics.getInstance(mContext).myDiyBook();
            Intent creatBookIntent = new Intent(getActivity(),
                    EditBooksActivity.class);
            creatBookIntent.putExtra("title_type", 1);
            // The activity's content view is handed to IntentUtils together with the intent before
            // the editor starts.
            IntentUtils.getInstance().putBitmapToIntent(creatBookIntent,
                    mContext.findViewById(android.R.id.content));
            startActivity(creatBookIntent);
        } else if (id == R.id.tv_continue_sign_now) {

            if (MethodUtil.getInstance().isUserLogin(mContext)) {
                DataStatistics.getInstance(mContext).clickMyCheckIn();
                // showLoading blocks the button at once, so repeated taps cannot start a second
                // sign request. Every outcome has to end in setBtnSignClickable or a sign-state
                // reload to release it.
                showLoading();
                // 判断是否有deviceID
                mDeviceID = DBUserManager.getInstance().getDeviceId(
                        mContext, String.valueOf(mUserID));
                // Without a stored device ID, one is fetched and saved under this user before
                // signing. On failure a toast is shown and the button is released.
                if (TextUtils.isEmpty(mDeviceID)) {
                    ConnectServerFacade.getInstance().getDeviceID(
                            new BaseServer.IServerGetDeviceListener() {
                                @Override
                                public void onGetFailed(String error) {
                                    UiUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(
                                                    mContext,
                                                    R.string.str_signed_failed,
                                                    Toast.LENGTH_SHORT).show();
                                            setBtnSignClickable(true);
                                        }
                                    });
                                }

                                @Override
                                public void onGetCompleted(String deviceID) {
                                    // The fetched id replaces mDeviceID and is stored under the
                                    // current user id, so later reads in getUIdAndDid find it.
                                    mDeviceID = deviceID;
                                    DBUserManager.getInstance().setDeviceId(
                                            mContext,
                                            String.valueOf(mUserID),
                                            mDeviceID);
                                    // 获取的deviceID，进行签到.
                                    getCoinBySign();
                                }
                            }, "2", MethodUtil.getInstance()
                                    .getDeviceMsg());
                } else {
                    getCoinBySign();
                }
            } else {
                goLoginActivity();
            }
        } else if (id == R.id.my_knowledge_tree) {
            startActivity(new Intent(mContext, MyKnowledgeTreeActivity.class)); // 我的知识树
        } else if (id == R.id.fl_vip) {
            // refreshMxz stores hasPresent. A value of 1 means gifted VIP days can be claimed
            // here; any other value opens the VIP page through ARouter.
            if (UserCacheManage.get().getHasPresent() == 1) {
                receiveVipDays();
            } else {
                ARouter.getInstance()
                        .build("/user_module/VIPActivity")
                        .navigation();
            }
        } else if (id == R.id.fl_feedback) {
            startActivity(new Intent(mContext, SuggestionActivity.class)); //建议与反馈
        } else if (id == R.id.fl_about) {
            startActivity(new Intent(mContext, AboutActivity.class)); //关于梦看点
        } else if (id == R.id.fl_disclaimer) {
            startActivity(new Intent(mContext, DeclareActivity.class)); //声明
        }
    }


    /**
     * Claims the gifted VIP days, and only runs with a network. The answer counts as success when
     * the parsed Header has ErrCode 0; the decrypted Body is then read as an expiry date split on
     * hyphens. Volley errors are ignored, and offline a network toast is shown.
     */
    public void receiveVipDays() {
        if (ConnectServerFacade.getInstance().checkNetwork(mContext) != null) {
            String url = URLS.VIP_GET_PRESENT;
            MxrRequest request = new MxrRequest(Request.Method.GET, url,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (ResponseHelper.isErrorResponse(response)) {
                        return;
                    }
                    // The Header is itself a JSON string and is parsed again. A missing ErrCode
                    // raises JSONException, which is printed with no toast.
                    String responseStr = response.optString("Header");
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        int errCode = jsonObject.getInt("ErrCode");
                        String errMsg = jsonObject.optString("ErrMsg");
                        if (errCode == 0) {
                            // 领取VIP成功
                            String body = response.optString("Body");
                            String str = Cryption.decryption(body);
                            // 返回的VIP到期日期
                            String[] array = str.split("-");
                            if (array != null) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(array[0]).append("年")
                                        .append(array[1]).append("月")
                                        .append(array[2]).append("日");

                                String title = mContext.getResources().getString(R.string.congratulation_receive_vip);
                                String content = mContext.getResources().getString(R.string.expiry_date_to) + sb.toString().replace("\"", "").trim();
                                showVipReceiveSuccessDialog(title, content);
                            }
                        } else {
                            // Any non-zero ErrCode shows the same failure toast.
                            Toast.makeText(mContext, R.string.get_mxb_fail, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            VolleyManager.getInstance().addRequest(request);
        } else {
            MethodUtil.getInstance().showCustomToast(mContext,
                    mContext.getString(R.string.network_error), 0);
        }
    }

    /**
     * Both the confirm and the close action run refreshData before dismissing, so the claimed VIP
     * state is on screen once the dialog is gone.
     */
    public void showVipReceiveSuccessDialog(String titlte, String content) {
        VipReceiveOrRechargeDialog vipReceiveOrRechargeDialog = new VipReceiveOrRechargeDialog(mContext, titlte, content);
        vipReceiveOrRechargeDialog.show();
        vipReceiveOrRechargeDialog.setClickListener(new VipReceiveOrRechargeDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                refreshData();
                vipReceiveOrRechargeDialog.dismiss();
            }

            @Override
            public void doClose() {
                refreshData();
                vipReceiveOrRechargeDialog.dismiss();
            }
        });


    }

    /**
     * Marks the button as busy: the spinner shows and clicks are blocked. The text and colour
     * change to the signed look only when no network error is recorded, so an offline attempt
     * keeps the current label.
     */
    private void showLoading() {
        if (!mIsNetError) {
            mBtnSign.setTextColor(getResources().getColor(
                    R.color.gray_color_999999));
            mBtnSign.setText(R.string.text_have_sign);
        }

        mLoadingProgressbar.setVisibility(View.VISIBLE);
        mBtnSign.setClickable(false);
    }

    /**
     * Hides the spinner and makes the button clickable again. The text and colour are left for
     * setBtnSignClickable.
     */
    private void stopLoading() {
        mLoadingProgressbar.setVisibility(View.GONE);
        mBtnSign.setClickable(true);
    }

    /**
     * Ends the busy state and sets the final look. true shows the green sign label only when the
     * network check passes; offline the button stays clickable from stopLoading but keeps its
     * previous text and colour. false always shows the grey signed label and blocks clicks.
     */
    private void setBtnSignClickable(boolean isClickable) {
        // Network answers can arrive after the fragment has left its activity, when getResources
        // throws IllegalStateException. Any exception is swallowed, and the button keeps whatever
        // state it reached.
        try {
            // The network is checked again on each call, so mIsNetError always follows the latest
            // check.
            if (ConnectServerFacade.getInstance().checkNetwork(mContext) == null) {
                mIsNetError = true;
            } else {
                mIsNetError = false;
            }
            if (isClickable) {
                stopLoading();
                if (!mIsNetError) {
                    mBtnSign.setClickable(true);
                    mBtnSign.setTextColor(getResources().getColor(
                            R.color.new_green_00c5cf));
                    mBtnSign.setText(R.string.text_sign);
                }
            } else {
                stopLoading();
                mBtnSign.setClickable(false);
                mBtnSign.setTextColor(getResources().getColor(
                        R.color.gray_color_999999));
                mBtnSign.setText(R.string.text_have_sign);
            }
        } catch (Exception e) {
            // 忽略签到按钮刷新时的异常
        }
    }

    private void clickShare() {
        DataStatistics.getInstance(mContext).bookMyQrcodeClick();
        // A RESULT_OK answer refreshes balances and the sign state.
        startActivityForResult(new Intent(mContext, ShareAppActivity.class),
                SHARE_CODE);
    }

    /**
     * 前往登录界面
     */
    private void goLoginActivity() {
        // The login screen is started through the host activity with PERSONAL_INFO, so its result
        // goes to the activity. The upward animation replaces the default enter transition.
        Intent intent = new Intent(mContext,
                MobileQuickLoginActivity.class);
        intent.putExtra("type", 1);
        mContext.startActivityForResult(intent, PERSONAL_INFO);
        // 设置进入动画
        mContext.overridePendingTransition(R.anim.anim_login_up, 0);
    }

    /**
     * 我的等级
     */
    public void goMyGrade() {
        // Uses the current mUserID and mDeviceID. mDeviceID may still be null when no id has been
        // stored for this user.
        MyReadingGrade mGradeDialog = MyReadingGrade.newInstance(mUserID,
                mDeviceID);
        mGradeDialog.setmContext(mContext);
        mGradeDialog.show(getActivity().getSupportFragmentManager(), "myGrade");
    }

    @Override
    public void onDestroyView() {
        // 解注册广播
        unregisterReceiver();
        refreshBroadcast = null;
        // 回收图片
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解注册otto
        MyOttoBus.getInstance().unregister(this);
        OttoBus.getInstance().unregister(this);
    }

    /**
     * 显示未读消息数
     */
    public void displayNewMsgIcon() {
        // Skipped before the badge views are bound. The login check uses a local id read from the
        // database, which hides the field of the same name; the preference key is built with
        // this.mUserID, the field.
        if (null != mNewMsgLayout) {
            // 获取用户在数据库的ID，如果ID为0，则表示未登录
            int mUserID = MXRDBManager.getInstance(mContext).getLoginUserID();
            if (mUserID != 0) {
                // 从本地获取未读消息数量
                int mCount = PreferenceKit.getInt(getActivity(), ".unread_count_all"
                        + this.mUserID, 0);
                // A count of 0 hides the badge, 1 to 99 shows the number, and 100 or more shows
                // the 99+ string.
                if (mCount > 0) {
                    mNewMsgLayout.setVisibility(View.VISIBLE);
                } else {
                    mNewMsgLayout.setVisibility(View.GONE);
                }
                if (mCount <= 99) {
                    mNewMsgTv.setText(String.valueOf(mCount));
                } else {
                    mNewMsgTv.setText(R.string.string_99_plus);
                }
            } else {
                mNewMsgLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The user and device ids are read again first, because refreshData and the sign requests use
     * them.
     */
    public void setUserNameAndAvatar() {
        // 获取userID, deviceID
        getUIdAndDid();
        // 设置用户姓名
        refreshData();
    }

    /**
     * mDeviceID is null or empty when no device id is stored for this user. The sign click fetches
     * one in that case.
     */
    private void getUIdAndDid() {
        mUserID = MXRDBManager.getInstance(mContext).getLoginUserID();
        mDeviceID = DBUserManager.getInstance().getDeviceId(mContext,
                String.valueOf(mUserID));
    }

    /**
     * Reloads the whole page: sign state through SignInHelper, diamonds and VIP, coins, name,
     * grade, avatar, a direct sign-state request and the badge. The requests are asynchronous, so
     * widgets update as answers arrive, in any order. The two sign-state requests answer
     * independently, and whichever arrives last sets the button.
     */
    private void refreshData() {
        refreshSignPattern();
        refreshMxz();
        refreshUserCoin();
        resetUserName();
        // 获取当前用户读币，并判断用户梦币等级
        getUserGradeData();
        // 初始化头像
        initAvatarImage();
        // 获取签到信息
        getSignDaysFromServer();
        // 显示未读消息数
        displayNewMsgIcon();
    }

    /**
     * 获取用户豆币值
     */
    public void refreshUserCoin() {
        // Only runs with a network; offline it shows a toast. The balance is read from userMxb in
        // the decrypted Body and drawn through mHandler. Request errors are ignored, and a missing
        // key leaves the old balance.
        if (ConnectServerFacade.getInstance().checkNetwork(mContext) != null) {
            String url = URLS.USER_URL + "/mxb/all";
            MxrRequest request = new MxrRequest(Request.Method.GET, url,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (ResponseHelper.isErrorResponse(response)) {
                        return;
                    }
                    String body = response.optString("Body");
                    String str = Cryption.decryption(body);
                    try {
                        JSONObject result = new JSONObject(str);
                        mCoinNum = result.getInt("userMxb");

                        mHandler.sendEmptyMessage(RESET_COIN);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            VolleyManager.getInstance().addRequest(request);
        } else {
            MethodUtil.getInstance().showCustomToast(mContext,
                    mContext.getString(R.string.network_error), 0);
        }
    }

    /**
     * 获取用户等级 统计获取梦币个数,根据梦币数计算用户等级
     */
    public void getUserGradeData() {
        // Offline this does nothing and shows no toast, so the level stays unchanged. coinNum
        // decides the level, and ratio is kept in mDefeatRatio.
        if (ConnectServerFacade.getInstance().checkNetwork(mContext) != null) {
            MxrRequest request = new MxrRequest(Request.Method.GET,
                    URLS.MYCOIN_READ, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (ResponseHelper.isErrorResponse(response)) {
                        return;
                    }
                    String body = response.optString("Body");
                    String str = Cryption.decryption(body);
                    try {
                        JSONObject result = new JSONObject(str);
                        // 当前coin数量
                        mCurrentvolumeNum = result.getInt("coinNum");
                        // 击败百分比
                        mDefeatRatio = result.getInt("ratio");
                        getUserGrade(mCurrentvolumeNum);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            VolleyManager.getInstance().addRequest(request);
        }
    }

    /**
     * 根据梦币数量获取用户等级，每500梦币一级，最高为5级
     */
    private void getUserGrade(int allCount) {
        // The level is coinNum divided by 500, with values of 6 and above set to 5. For example,
        // 499 gives 0, 1200 gives 2, 2600 gives 5 and 3200 gives 6, which becomes 5. A negative
        // result matches no case in changeLevel.
        int rankLevel = allCount / 500;
        rankLevel = rankLevel >= 6 ? 5 : rankLevel;

        // currentLevel is set here and again with the same value inside changeLevel. It is sent to
        // the personal info screen.
        currentLevel = rankLevel;
        changeLevel(rankLevel);
    }

    /**
     * Reading level from 0 to 5. It stays 0 until a grade answer arrives.
     */
    private int currentLevel = 0;

    /**
     * 改变等级显示
     */
    private void changeLevel(int level) {
        // Each level sets the level name used by the rank dialog and its badge image; levels 4 and
        // 5 share the same image. Other values leave both unchanged.
        switch (level) {
            case 0: {
                mCurrentGrade = mContext.getString(R.string.mxr_commoner);
                currentLevel = 0;
                mMyRankView.setImageResource(R.drawable.icon_rank_1);
                break;
            }
            case 1: {
                mCurrentGrade = mContext.getString(R.string.mxr_child);
                currentLevel = 1;
                mMyRankView.setImageResource(R.drawable.icon_rank_2);
                break;
            }
            case 2: {
                mCurrentGrade = mContext.getString(R.string.mxr_scholar);
                currentLevel = 2;
                mMyRankView.setImageResource(R.drawable.icon_rank_3);
                break;
            }
            case 3: {
                mCurrentGrade = mContext.getString(R.string.mxr_candidate);
                currentLevel = 3;
                mMyRankView.setImageResource(R.drawable.icon_rank_4);
                break;
            }
            case 4: {
                mCurrentGrade = mContext.getString(R.string.mxr_jinshi);
                currentLevel = 4;
                mMyRankView.setImageResource(R.drawable.icon_rank_5);
                break;
            }
            case 5: {
                mCurrentGrade = mContext.getString(R.string.mxr_master);
                currentLevel = 5;
                mMyRankView.setImageResource(R.drawable.icon_rank_5);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 显示用户梦钻、优惠券数量及VIP信息
     */
    public void refreshMxz() {

        // Logged out, no request is sent: counts show zero, the coupon marker is hidden and the
        // VIP panel returns to its open-up offer.
        if (!MethodUtil.getInstance().isUserLogin(mContext)) {
            mTextViewMxz.setText("0");
            mTextViewMxzUnit.setVisibility(View.VISIBLE);
            mTvCouponNum.setText("0");
            newCouponTip.setVisibility(View.GONE);
            vipTipFrame.setVisibility(View.VISIBLE);
            vipBeOver.setVisibility(View.GONE);
            vipDescription.setVisibility(View.VISIBLE);
            vipContent.setText(getString(R.string.vip_open_up));
            vipDescription.setText(getString(R.string.vip_open_up_description));
            return;
        }
        // Unlike refreshUserCoin, this checks no network here; Volley errors are only printed.
        String url = URLS.GET_USER_INFO_NEW;
        MxrRequest request = new MxrRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    return;
                }
                String body = response.optString("Body");
                String str = Cryption.decryption(body);
                Log.d("GET_USER_INFO_NEW",str);
                try {
                    JSONObject result = new JSONObject(str);
                    // optInt returns 0 for a missing key, so absent values show as zero balances,
                    // no VIP and no gift.
                    mMxzCoin = result.optInt("userMXZ");
                    couponNum = result.optInt("couponNum");

                    // The stored user row is loaded, changed from this answer and written back
                    // with updateUser below.
                    MXRDBManager mMxrDbManager = MXRDBManager.getInstance(mContext);
                    User user = mMxrDbManager.getUserIfExist();

                    int userAuthority = result.optInt("userAuthority");
                    String userPressIds = result.optString("userPressIds");
                    String ages = result.optString("age");
                    int vipFlag = result.optInt("vipFlag");
                    int hasPresent = result.optInt("hasPresent");

                    // auditStatus 0 takes the icon under review, and 1 takes userIcon or an empty
                    // path. Any other value keeps the stored path. With no auditStatus the path is
                    // emptied, which makes initAvatarImage use the bundled drawable.
                    if (result.has("auditStatus")) {
                        int auditStatus = result.getInt("auditStatus");
                        if (auditStatus == 0) {
                            user.setImagePath(result.getString("auditUserIcon"));
                        } else if (auditStatus == 1) {
                            if (result.has("userIcon")) {
                                user.setImagePath(result.getString("userIcon"));
                            } else {
                                user.setImagePath("");
                            }
                        }
                    } else {
                        user.setImagePath("");
                    }
                    // Ages above 15 are stored as 15+: 16 becomes 15+, while 15 stays 15. A
                    // non-empty age has to be numeric for parseInt.
                    if (StringKit.isNotEmpty(ages)) {
                        int age = Integer.parseInt(ages);
                        if (age > 15) {
                            ages = "15+";
                        }
                        user.setAge(ages);
                    }

                    // For VIP users the start and end dates are cached, and the days left are
                    // counted from now with getTimeDistance. endDate has to match yyyy-MM-dd
                    // HH:mm:ss, or the days left are not updated.
                    if (vipFlag == 1) {
                        String startDate = result.optString("startDate");
                        String endDate = result.optString("endDate");
                        UserCacheManage.get().setVipStartDate(startDate);
                        UserCacheManage.get().setVipEndDate(endDate);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date currentDate = new Date(System.currentTimeMillis());
                        try {
                            Date endDateVip = sdf.parse(endDate);
                            int dates = getTimeDistance(currentDate, endDateVip);
                            UserCacheManage.get().setVipOverDays(dates);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    UserCacheManage.get().setVipFlag(vipFlag);
                    // This first avatar pass runs before updateUser. The second pass below runs
                    // after it, so an icon path written by updateUser can be shown.
                    initAvatarImage();

                    if (hasPresent == 1) {
                        int presentDays = result.optInt("presentDays");
                        // presentDays is read only when a gift is available; otherwise the cached
                        // value stays.
                        UserCacheManage.get().setPresentDays(presentDays);

                    }
                    UserCacheManage.get().setHasPresent(hasPresent);
                    user.setUserAuthority(userAuthority);
                    user.setUserPressIds(userPressIds);
                    MXRDBManager.getInstance(mContext).updateUser(user);

                    // Zero and negative balances both display as 0.
                    if (mMxzCoin > 0) {
                        mTextViewMxz.setText(mMxzCoin + "");
                        mTextViewMxzUnit.setVisibility(View.VISIBLE);
                    } else {
                        mTextViewMxz.setText("0");
                        mTextViewMxzUnit.setVisibility(View.VISIBLE);
                    }
                    mTvCouponNum.setText(couponNum + "");

                    // Panel priority: a claimable gift comes before an active VIP, which comes
                    // before the open-up offer.
                    vipTipFrame.setVisibility(View.VISIBLE);
                    if (hasPresent == 1) {
                        //领取赠送天数
                        vipBeOver.setVisibility(View.GONE);
                        vipDescription.setVisibility(View.VISIBLE);
                        vipContent.setText(getString(R.string.vip_receive));
                        vipDescription.setText(getString(R.string.vip_receive_day, UserCacheManage.get().getPresentDays()));
                    } else if (vipFlag == 1) {
                        //我的VIP即将过期
                        vipBeOver.setVisibility(View.VISIBLE);
                        vipDescription.setVisibility(View.GONE);
                        vipContent.setText(getString(R.string.vip_re_new));
                        // The days left come from UserCacheManage, which keeps its old value if
                        // the end date failed to parse.
                        vipBeOverDay.setText(UserCacheManage.get().getVipOverDays() + "");
                    } else {
                        //开通VIP
                        vipBeOver.setVisibility(View.GONE);
                        vipDescription.setVisibility(View.VISIBLE);
                        vipContent.setText(getString(R.string.vip_open_up));
                        vipDescription.setText(getString(R.string.vip_open_up_description));
                    }

                    // The marker is shown when no date was stored or the date differs from the
                    // stored one, and the new date is stored each time. When the date is unchanged
                    // the marker keeps its current visibility, so it stays until the coupon list
                    // is opened.
                    if (result.has("couponNewDate")) {
                        String couponData = result.optString("couponNewDate");
                        String userSPCouponData = PreferenceKit.getString(mContext, "couponNewDate", "");
                        if (userSPCouponData.isEmpty()) {
                            newCouponTip.setVisibility(View.VISIBLE);
                        } else {
                            if (!userSPCouponData.equals(couponData)) {
                                newCouponTip.setVisibility(View.VISIBLE);
                            }
                        }

                        PreferenceKit.putString(mContext, "couponNewDate", couponData);
                    }

                    // Second pass; it reads the avatar path after updateUser has saved the icon
                    // chosen above.
                    initAvatarImage();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print(error.getMessage());
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Whole days from start to end, plus one when the remainder reaches the next day of the month.
     * Example: from 10:00 on day 10 to 09:00 on day 12 is 1 day 23 h, so days is 1; end minus 2
     * days falls on day 10, the same as start, so the result is 2. From 10:00 on day 10 to 12:00
     * on day 13, days is 3; end minus 4 days is day 9, so the result stays 3.
     */
    public int getTimeDistance(Date start, Date end) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        Calendar instance = Calendar.getInstance();
        instance.setTime(end);
        long starttime = calendar.getTime().getTime();
        long endtime = instance.getTime().getTime();

        long diff = endtime - starttime;

        // 86,400,000 ms per day fits in an int, and the division truncates toward zero.
        int days = (int) (diff / (1000 * 60 * 60 * 24));
        instance.add(Calendar.DATE, -days);
        instance.add(Calendar.DATE, -1);
        // Only the day-of-month field is compared, not the month or year.
        if (calendar.get(Calendar.DATE) == instance.get(Calendar.DATE)) {
            days += 1;
        } else {
            days += 0;
        }
        return days;
    }


    /**
     * 显示签到金币动画的弹出框
     */
    private void showDialogWithGoldAnimation() {
        // The coin amount from the last sign-state answer is handed to the dialog.
        SignInDialog mSignCoinDialog = SignInDialog.newInstance();
        mSignCoinDialog.showSign(mSignCoinNum);
        FragmentTransaction fragmentTransaction = mContext.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(mSignCoinDialog, "AdSignDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, without throwing.
        fragmentTransaction.commitAllowingStateLoss();
        fragmentTransaction.show(mSignCoinDialog);
    }

    /**
     * There is no network check here; on any failure the button is released. userId and deviceId
     * are encrypted into the query string, and a null mDeviceID is sent as the text null.
     */
    public void getSignDaysFromServer() {
        String userId = Cryption.encryptionToStr(mUserID + "", true);
        String deviceId = Cryption.encryptionToStr(mDeviceID + "", true);
        String url = URLS.GET_SING_DAYS + "?userId=" + userId
                + "&deviceId=" + deviceId;
        MxrRequest request = new MxrRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    setBtnSignClickable(true);
                    return;
                }

                String body = response.optString("Body");
                String str = Cryption.decryption(body);
                try {
                    JSONObject result = new JSONObject(str);
                    // A missing signState reads as false, which leaves the button clickable.
                    boolean signState = result.optBoolean("signState");
                    String mSignDays = result.optString("signDays");
                    String mCoinNumTemp = result.optString("CoinNum");
                    // CoinNum is stored only when present, and it has to be numeric.
                    if (StringKit.isNotEmpty(mCoinNumTemp)) {
                        mSignCoinNum = Integer.parseInt(mCoinNumTemp);
                    }
                    // signState true shows the grey signed look and sets mHasSigned; false makes
                    // the button clickable and clears mHasSigned.
                    if (signState) {
                        //已经签过
                        setBtnSignClickable(false);
                        mHasSigned = true;
                    } else {
                        //没签过
                        setBtnSignClickable(true);
                        mHasSigned = false;
                    }
                    mTvContinueDays.setText(mSignDays);
                } catch (JSONException e) {
                    setBtnSignClickable(true);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                setBtnSignClickable(true);
                MXRDebug.print("error");
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * 用户签到,返回签到值
     */
    private void getCoinBySign() {
        // Offline, the button is released at once. The body is built in getBody when Volley sends
        // the request, so it carries the field values at that moment.
        if (ConnectServerFacade.getInstance().checkNetwork(mContext) == null) {
            MethodUtil.getInstance().showCustomToast(mContext,
                    mContext.getString(R.string.network_error), 0);
            //如果签到失败重新设置按钮可点状态
            setBtnSignClickable(true);
            return;
        }
        MxrRequest request = new MxrRequest(Request.Method.POST,
                URLS.SIGN, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    setBtnSignClickable(true);
                    Toast.makeText(mContext, R.string.str_signed_failed,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                String body = response.optString("Body");
                String str = Cryption.decryption(body);
                if (!TextUtils.isEmpty(str)) {
                    // The decrypted Body is a quoted JSON string. True shows the reward dialog and
                    // reloads coins and sign state, and that reload then locks the button. False
                    // shows a failure toast and leaves the button to the reloaded sign state. Any
                    // other text releases the button with a network toast.
                    if ("\"True\"".equals(str)) {

                        showDialogWithGoldAnimation();
                        // 刷新用户读币
                        refreshUserCoin();
                        // 刷新签到信息
                        getSignDaysFromServer();
                    } else if ("\"False\"".equals(str)) {
                        Toast.makeText(mContext, R.string.str_signed_failed,
                                Toast.LENGTH_SHORT).show();
                        getSignDaysFromServer();
                    } else {
                        setBtnSignClickable(true);
                        MethodUtil
                                .getInstance()
                                .showCustomToast(mContext,
                                        mContext.getString(R.string.network_error),
                                        0);
                    }
                } else {
                    // An empty body releases the button with no toast.
                    setBtnSignClickable(true);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                setBtnSignClickable(true);
                Toast.makeText(mContext, R.string.str_signed_failed,
                        Toast.LENGTH_SHORT).show();
                MXRDebug.print("error");
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> mMap = new HashMap<String, Object>();
                mMap.put("userId", mUserID);
                mMap.put("deviceId", mDeviceID);
                mMap.put("wayNo", 10);
                mMap.put("coinNum", mSignCoinNum);
                // The fields go through the request's encryptionBody before sending.
                return encryptionBody(mMap);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK answers are handled, and super is called in every case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REFRESH_MESSAGE_COUNT:
                    // The new-message marker belongs to the host activity.
                    mContext.displayNewMsg();
                    break;
                case EXCHANGE_MONEY:
                    refreshMxzAndMxb();
                    break;
                case PERSONAL_INFO:
                    resetUserName();
                    initAvatarImage();
                    break;
                case MAKE_MONEY:
                case SHARE_CODE:
                    refreshMxzAndMxb();
                    getSignDaysFromServer();
                    break;
                case LOGIN_AND_MONEY:
                    // data has to be non-null here. BACK_NEED_LOGIN adds a name and avatar reload;
                    // balances and sign state always reload.
                    int backLogin = data.getIntExtra(BACK_LOGIN, BACK_NO_NEED_LOGIN);
                    if (backLogin == BACK_NEED_LOGIN) {
                        resetUserName();
                        initAvatarImage();
                    }
                    refreshMxzAndMxb();
                    getSignDaysFromServer();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void refreshSignBtn(MyOttoEvent event) {
        // Success clears the network-error mark and reloads everything. Failure only matters
        // before sign-in: the button shows the sign label in grey and blocks clicks. Once signed,
        // the signed look stays.
        if (event.isSuccess()) {
            mIsNetError = false;
            setUserNameAndAvatar();
        } else {
            if (!event.isSuccess() && !mHasSigned) {
                mIsNetError = true;
                mBtnSign.setText(R.string.text_sign);
                mBtnSign.setTextColor(getResources().getColor(
                        R.color.gray_color_999999));
                mBtnSign.setClickable(false);
            }
        }
    }

    /**
     * 登录后，更新用户ID和设备ID并刷新数据
     */
    @Subscribe
    public void refreshUserLogin(BusLogin busLogin) {
        // The ids come from the event, not the database. refreshData does not read them again, so
        // the requests that follow use these values.
        mUserID = busLogin.getUserId();
        mDeviceID = busLogin.getDeviceId();
        //刷新梦钻，梦币，签到按钮等等内容
        refreshData();
    }

    /**
     * Callback from SignInHelper. Both branches show the day count and set answered again.
     */
    @Override
    public void refreshSignInButton(boolean is_signedIn, String signDays) {
        // Same button logic as the direct sign-state request in getSignDaysFromServer.
        if (is_signedIn) {
            //已经签过
            setBtnSignClickable(false);
            mHasSigned = true;
            mTvContinueDays.setText(signDays);
            SignInHelper.getInstance().answered = true;
        } else {
            //没签过
            setBtnSignClickable(true);
            mHasSigned = false;
            mTvContinueDays.setText(signDays);
            SignInHelper.getInstance().answered = true;
        }
    }


    private class RefreshBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the novice_root action is in the filter; it reloads the coin balance.
            if (intent.getAction().equals("novice_root")) {
                // 刷新U币
                refreshUserCoin();
            }
        }

    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        // Registered on the activity, so getActivity has to be non-null; each call puts a new
        // receiver in the field.
        refreshBroadcast = new RefreshBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("novice_root");
        getActivity().registerReceiver(refreshBroadcast, filter);
    }

    /**
     * 解注册广播
     */
    public void unregisterReceiver() {
        // Errors from unregistering, such as a receiver that is no longer registered, are printed
        // and ignored.
        try {
            if (null != refreshBroadcast) {
                getActivity().unregisterReceiver(refreshBroadcast);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Coupon count view, bound in initView and written by refreshMxz.
     */
    private TextView mTvCouponNum;

    @Override
    public void onResume() {
        // The behaviour timer restarts before the full page reload on each resume.
        initStartTimeData();
        refreshData();
        super.onResume();
    }

    /**
     * 初始化时间数据
     */
    private void initStartTimeData() {
        // Each resume starts a new page record and an empty click list. On pause,
        // saveOneMinuteUserData passes them to OneMinuteBehaviorManager together with startTime.
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray = new ArrayList<>();
    }

    /**
     * 用户离线行为采集：保存要上传的数据
     */
    private void saveOneMinuteUserData() {
        // Records the period from the last onResume under this fragment's tag.
        pageEventModel.setName(TAG);
        OneMinuteBehaviorManager.getInstance().addPageEventModel(
                startTime, pageEventModel, clickarray);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Saved before super.onPause, so each visible period is handed over once per pause.
        saveOneMinuteUserData();
        super.onPause();
    }
}
