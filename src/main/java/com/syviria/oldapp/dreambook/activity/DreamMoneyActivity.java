/*
 * Shows the ways a user can earn coins and lets them act on each one. On creation the activity
 * registers with the Otto bus, binds its views and calls refreshUserCoinAndGetCoinDetail. That
 * method first makes sure a device ID exists, fetching and storing one if needed, and then getData
 * fetches an encrypted list of earning ways, which setCoinDetail spreads across the rows. Clicks
 * are throttled and then dispatched by view id to sign-in, sharing, feedback, login, exchange or
 * the store. A sign-in or activity claim posts an encrypted request, and on a "True" reply it
 * shows a coin dialog and reloads the list; mUserID and mDeviceID are shared state read by every
 * request.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.fragment.BookMyFragment;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.model.BusLogin;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.BaseServer;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.share.ShareUtil;
import com.syviria.oldapp.dreambook.view.dialog.EarnMoneyExplainDialog;
import com.syviria.oldapp.dreambook.view.dialog.GatherGoldDialog;
import com.syviria.oldapp.dreambook.view.dialog.SignInDialog;
import com.syviria.oldapp.dreambook.view.dialog.WebViewJoinDialog;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every tappable row and text wired in initView goes through
 * the single id switch in onClick.
 */
public class DreamMoneyActivity extends ToolbarActivity implements View.OnClickListener {
    /**
     * Request code for the login started from the sign-in row when no user is logged in; on
     * RESULT_OK, onActivityResult only re-reads mUserID and mDeviceID, so the user must tap
     * sign-in again.
     */
    private static final int PERSONAL_INFO = 100;

    // 做任务 request code
    private static final int SIGN = 1;
    /**
     * SHARE_FRIENDS and MAKE_MONEY results reload the coin list, LOGIN_OR_REGISTER_CODE drives the
     * gift-coin branch, and SIGN and TAKE_ACTIVITY also serve as type values for
     * showDialogWithGoldAnimation.
     */
    private static final int SHARE_FRIENDS = 4;// 邀请朋友来电子书
    private static final int SHARE_CIRCLE = 5;// 分享朋友圈赚魔贝
    private static final int TAKE_ACTIVITY = 6;// 参加活动赚魔贝
    private static final int LOGIN_OR_REGISTER_CODE = 7;// 登录注册赚魔贝
    private static final int MAKE_MONEY = 8;// 兑换页面

    /**
     * Time of the last accepted click; onClick drops any click that comes within 800 ms of it.
     */
    private long mCurrentTime = 0;
    /**
     * Holds the dialog returned by MethodUtil.showToast, so dismissDialog can close it before a
     * new one is shown and when the activity is destroyed.
     */
    private Dialog mToastDialog = null;
    /**
     * Set by showTakeActivityDialog and dismissed by the reply handler in earnCoinByTakeActivity.
     */
    private Dialog mCurrentDialog = null;

    private ImageView mIvSignin, mIvShareFriend, mIvShareMoments, mIvFeedback;
    private TextView mTvMoneyExplain;

    private TextView mTvSigninCount, mTvShareFriendCount, mTvFeedbackCount, mTvJoinActivityCount;

    private TextView mTvRegisterCount, mTvShareMomentsCount;
    private TextView mTvMoneyStore, mTvSignin, mTvShareFriend, mTvShareMoments, mTvFeedBack;

    private LinearLayout mLlRegister, mLlSign, mLlFriendsShare, mLlMomentsShare, mLlFeedback, mLlChannel;

    /**
     * Coin amounts per earning way, filled from baseCoin by setCoinDetail; mNumBySign is sent as
     * coinNum in the sign request, so a sign-in sent before the list has loaded carries 0.
     */
    private int mNumBySign = 0, mNumByShareFriends = 0, mNumByShareCircle = 0, mNumByTakeActivity = 0, mNumByFeedBack = 0;

    /**
     * Amount shown by the most recent coin dialog, copied from the matching per-way count when the
     * dialog opens.
     */
    private int mCurrentNum = 0;
    private String mActivityUrl = null;

    /**
     * Stays "0" until initView reads the logged-in user ID; the back handler compares it with the
     * current ID to detect an account change.
     */
    private String mUserID = "0";
    /**
     * Empty until read from DBUserManager for mUserID; an empty value makes
     * refreshUserCoinAndGetCoinDetail request one from the server first.
     */
    private String mDeviceID = "";

    // 做任务切换账号页面
    private LinearLayout mLlContent;

    private HorizontalScrollView mHsContent;

    /**
     * Loading overlay and retry panel; tapping the panel hides it, shows the overlay and fetches
     * again.
     */
    private RelativeLayout mRlLoading;
    private ViewGroup mLoadFailed;
    /**
     * Created when the activity object is built and used to delay the dismiss-and-reload step
     * after a successful activity claim by 2000 ms.
     */
    private Handler mHandler = new Handler();
    /**
     * The click list, page event and start time are recreated in each onResume and reported
     * together in onPause as one page visit.
     */
    private ArrayList<ClickEventModel> clickarray;
    private PageEventModel pageEventModel;
    private long startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_money_layout);
        // Registering before initView means a later BusLogin event reaches refreshUser, which runs
        // initView again.
        OttoBus.getInstance().register(this);
        initView();
    }

    /**
     * Binds views, chooses whether the register row shows, loads the user and device IDs and
     * starts a coin fetch. It runs again on every BusLogin event, so each step must tolerate
     * repeat calls: listeners are simply set again and a new fetch is issued.
     */
    private void initView() {
        mLlContent = (LinearLayout) findViewById(R.id.ll_content);
        mLlRegister = (LinearLayout) findViewById(R.id.ll_register);
        mLlSign = (LinearLayout) findViewById(R.id.ll_sign);
        mLlFriendsShare = (LinearLayout) findViewById(R.id.ll_friends_share);
        mLlMomentsShare = (LinearLayout) findViewById(R.id.ll_moments_share);
        mLlFeedback = (LinearLayout) findViewById(R.id.ll_feedback);
        mLlChannel = (LinearLayout) findViewById(R.id.ll_channel);
        mHsContent = (HorizontalScrollView) findViewById(R.id.hs_content);

        mTvRegisterCount = (TextView) findViewById(R.id.tv_register_count);
        mTvSigninCount = (TextView) findViewById(R.id.tv_signin_count);
        mTvShareFriendCount = (TextView) findViewById(R.id.tv_share_friend_count);
        mTvShareMomentsCount = (TextView) findViewById(R.id.tv_share_moments_count);
        mTvFeedbackCount = (TextView) findViewById(R.id.tv_feedback_count);
        mTvMoneyExplain = (TextView) findViewById(R.id.tv_money_explain);
        mTvMoneyStore = (TextView) findViewById(R.id.tv_money_store);
        mIvSignin = (ImageView) findViewById(R.id.iv_signin);
        mIvShareFriend = (ImageView) findViewById(R.id.iv_share_friend);
        mIvShareMoments = (ImageView) findViewById(R.id.iv_share_moments);
        mIvFeedback = (ImageView) findViewById(R.id.iv_feedback);
        mTvSignin = (TextView) findViewById(R.id.tv_signin);
        mTvShareFriend = (TextView) findViewById(R.id.tv_share_friend);
        mTvShareMoments = (TextView) findViewById(R.id.tv_share_moments);
        mTvFeedBack = (TextView) findViewById(R.id.tv_feedback);
        // The register row is hidden only when a stored user exists and the login check also
        // passes; either check failing shows it.
        if (MXRDBManager.getInstance(this).getUserIfExist() != null
                && MethodUtil.getInstance().isUserLogin(this)) {
            mLlRegister.setVisibility(View.GONE);
        } else {
            mLlRegister.setVisibility(View.VISIBLE);
            mLlRegister.setOnClickListener(this);
        }
        mLoadFailed = (ViewGroup) findViewById(R.id.load_failed);
        mLoadFailed.setOnClickListener(this);

        // Kept as a String so it can be compared with later IDs in the back handler and put
        // directly into request bodies.
        mUserID = String.valueOf(MXRDBManager.getInstance(this).getLoginUserID());
        mDeviceID = DBUserManager.getInstance().getDeviceId(this, mUserID);
        mRlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        // Shown at once; getData hides it on success and on failure.
        mRlLoading.setVisibility(View.VISIBLE);

        mSlidingLayout.addOtherView(mHsContent);

        mTvMoneyExplain.setOnClickListener(this);
        mTvMoneyStore.setOnClickListener(this);
        mLlRegister.setOnClickListener(this);
        mLlSign.setOnClickListener(this);
        mLlFriendsShare.setOnClickListener(this);
        mLlMomentsShare.setOnClickListener(this);
        mLlFeedback.setOnClickListener(this);
        mLlChannel.setOnClickListener(this);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the logged-in ID now differs from the one captured in initView, for example
                // "0" before and a real ID after logging in here, the caller gets BACK_NEED_LOGIN
                // before the activity finishes.
                if (!mUserID.equals(String.valueOf(MXRDBManager.getInstance(DreamMoneyActivity.this).getLoginUserID()))) {
                    Intent intent = new Intent();
                    intent.putExtra(BookMyFragment.BACK_LOGIN, BookMyFragment.BACK_NEED_LOGIN);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        refreshUserCoinAndGetCoinDetail();
    }

    @Override
    protected void onResume() {
        // Umeng session timing paired with onPause; initStartTimeData then resets the event
        // buffers for this visit.
        MobclickAgent.onResume(this);
        initStartTimeData();
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        // Uses the pageEventModel created in onResume, so it relies on onResume having run before
        // this pause.
        saveOneMinuteUserData();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initStartTimeData() {
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray = new ArrayList<>();
    }

    private void saveOneMinuteUserData() {
        // Records the page under a fixed name, with events counted from startTime.
        pageEventModel.setName("DreamMoneyActivity");
        OneMinuteBehaviorManager.getInstance().
                addPageEventModel(startTime, pageEventModel, clickarray);
    }

    @Override
    public void onClick(final View v) {
        // Debounce example: clicks at t=1000 and t=1500 ms give 500 < 800, so the second returns
        // early; only an accepted click moves mCurrentTime, and the check runs before the null
        // check.
        if ((System.currentTimeMillis() - mCurrentTime) < 800) {
            return;
        } else {
            mCurrentTime = System.currentTimeMillis();
        }

        if (v == null) {
            return;
        }
        int i = v.getId();
        if (i == R.id.ll_sign) {
            // Sign-in needs a logged-in user; otherwise quick login opens under PERSONAL_INFO and
            // no sign request is sent.
            if (!MethodUtil.getInstance().isUserLogin(this)) {
                Intent intent = new Intent(this, MobileQuickLoginActivity.class);
                startActivityForResult(intent, PERSONAL_INFO);
            } else {
                DataStatistics.getInstance(this).pressCheckIn();
                getCoinBySign();
            }

        } else if (i == R.id.load_failed) {
            mLoadFailed.setVisibility(View.GONE);
            mRlLoading.setVisibility(View.VISIBLE);
            refreshUserCoinAndGetCoinDetail();

        } else if (i == R.id.ll_friends_share) {
            // Shares the app download through ShareSDK's Wechat platform; no coin request is made
            // from here.
            ShareUtil.getInstance().shareDownloadApp(this, Wechat.NAME);

        } else if (i == R.id.ll_moments_share) {
            ShareUtil.getInstance().shareDownloadApp(DreamMoneyActivity.this, WechatMoments.NAME);

        } else if (i == R.id.ll_feedback) {
            Intent intent = new Intent(this, SuggestionActivity.class);
            startActivity(intent);

        } else if (i == R.id.ll_register) {
            // Uses LOGIN_OR_REGISTER_CODE so onActivityResult can award gift coins according to
            // getCoinType.
            Intent intent = new Intent(this, MobileQuickLoginActivity.class);
            startActivityForResult(intent, LOGIN_OR_REGISTER_CODE);

        } else if (i == R.id.ll_channel) {
            goExchangeCouponsActivity();

        } else if (i == R.id.tv_money_explain) {
            new EarnMoneyExplainDialog(this, URLS.COIN_EARN_EXPLAIN).show();

        } else if (i == R.id.tv_money_store) {
            // Opens BooksActivity with fixed extras; the moneyPage flag marks that the store was
            // entered from this page.
            DataStatistics.getInstance(this).buyMXB();
            Intent intent = new Intent(DreamMoneyActivity.this, BooksActivity.class);
            intent.putExtra("tagId", 31);
            intent.putExtra("tagName", getString(R.string.my_mxb_balance));
            intent.putExtra("moneyPage", true); // 此处表示从我要赚钱跳转到商店
            intent.putExtra("download_source_type", 4);
            startActivity(intent);

        }
    }

    /**
     * Started for a result under MAKE_MONEY, so returning with RESULT_OK reloads the coin list.
     */
    private void goExchangeCouponsActivity() {
        Intent intent = new Intent(DreamMoneyActivity.this, ExchangeCouponsActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, MAKE_MONEY);
    }

    /**
     * Null or empty messages are ignored; otherwise the previous toast dialog is closed first, so
     * only one is on screen.
     */
    private void showToastDialog(String string) {
        if (TextUtils.isEmpty(string)) {
            return;
        }
        dismissDialog();
        mToastDialog = MethodUtil.getInstance().showToast(this, string);
    }

    private void dismissDialog() {
        if (mToastDialog != null && mToastDialog.isShowing()) {
            mToastDialog.dismiss();
        }
    }

    /**
     * Closes any toast and keeps the join dialog in mCurrentDialog, so the claim reply handler can
     * dismiss it.
     */
    private void showTakeActivityDialog() {
        dismissDialog();
        mCurrentDialog = new WebViewJoinDialog(this, mActivityUrl);
        mCurrentDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled here; every other result code goes straight to super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SHARE_FRIENDS:// 邀请朋友来电子书
                    Intent intent = new Intent();
                    intent.putExtra(BookMyFragment.BACK_LOGIN, BookMyFragment.BACK_NO_NEED_LOGIN);
                    setResult(RESULT_OK, intent);
                    refreshUserCoinAndGetCoinDetail();
                    break;
                case PERSONAL_INFO:
                    // The device ID is looked up per user, so after an account change it may come
                    // back empty and make the next refresh fetch a new one.
                    mUserID = String.valueOf(MXRDBManager.getInstance(DreamMoneyActivity.this).getLoginUserID());
                    mDeviceID = DBUserManager.getInstance().getDeviceId(this, mUserID);
                    break;
                case LOGIN_OR_REGISTER_CODE:
                    if (data != null) {
                        // getCoinType 1 and 2 each request a gift amount under a different key;
                        // any other value, including the default 0, skips the gift but still hides
                        // the content and reports BACK_NEED_LOGIN.
                        int getCoinType = data.getIntExtra("getCoinType", 0);
                        if (getCoinType == 1) {
                            // 注册登录得币
                            ARUtil.getInstance().getGiftCoinNumByKey(DreamMoneyActivity.this, "register", 100);
                        } else if (getCoinType == 2) {
                            // 天天豆魔豆活动
                            ARUtil.getInstance().getGiftCoinNumByKey(DreamMoneyActivity.this, "tpos", 100);
                        }
                        // The content only becomes visible again when a later getData succeeds,
                        // for example after a BusLogin event reruns initView.
                        mLlContent.setVisibility(View.GONE);
                        Intent intent1 = new Intent();
                        intent1.putExtra(BookMyFragment.BACK_LOGIN, BookMyFragment.BACK_NEED_LOGIN);
                        setResult(RESULT_OK, intent1);
                    }
                    break;
                case MAKE_MONEY:
                    refreshUserCoinAndGetCoinDetail();
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the toast and leaves the bus, so no BusLogin event can call initView on a
        // destroyed activity.
        dismissDialog();
        OttoBus.getInstance().unregister(this);
        setResult(2, getIntent());
    }

    /**
     * 显示获得魔贝的弹窗
     * type:1-签到;6-参加活动
     */
    private void showDialogWithGoldAnimation(int type) {
        // The sign-in dialog is a fragment committed with commitAllowingStateLoss, so a reply that
        // arrives after the state has been saved does not throw.
        if (SIGN == type) {
            mCurrentNum = mNumBySign;
            SignInDialog downloadSignSuccessDialog = SignInDialog.newInstance();
            downloadSignSuccessDialog.showSign(mCurrentNum);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(downloadSignSuccessDialog, "AdSignDialog");
            fragmentTransaction.commitAllowingStateLoss();
            fragmentTransaction.show(downloadSignSuccessDialog);
        } else if (TAKE_ACTIVITY == type) {// 参加活动
            mCurrentNum = mNumByTakeActivity;
            new GatherGoldDialog(this, getString(R.string.acquire_coins, mCurrentNum)).show();
        }
    }

    /**
     * 功能描述：获取赚魔贝方式详情
     */
    public void refreshUserCoinAndGetCoinDetail() {
        // Without a network only the retry panel is shown and nothing is requested; the loading
        // overlay is left as it is.
        if (!MethodUtil.getInstance().checkNetwork(this)) {
            mLoadFailed.setVisibility(View.VISIBLE);
            return;
        }
        // With a stored device ID the list is fetched at once; otherwise a device ID is requested
        // first, with "2" and the device info, and the fetch follows in onGetCompleted.
        if (!TextUtils.isEmpty(mDeviceID)) {
            getData();
        } else {
            mRlLoading.setVisibility(View.VISIBLE);
            ConnectServerFacade.getInstance().getDeviceID(new BaseServer.IServerGetDeviceListener() {
                @Override
                public void onGetFailed(String resultCode) {
                    // No device ID is stored on failure, so the next refresh asks the server
                    // again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRlLoading.setVisibility(View.GONE);
                            mLoadFailed.setVisibility(View.VISIBLE);
                        }

                    });
                }

                @Override
                public void onGetCompleted(String deviceID) {
                    // The ID is kept in the field before getData builds its URL, and is then saved
                    // for this user so later visits skip the server call.
                    mDeviceID = deviceID;
                    getData();
                    DBUserManager.getInstance().setDeviceId(DreamMoneyActivity.this, mUserID, mDeviceID);
                }
            }, "2", MethodUtil.getInstance().getDeviceMsg());

        }

    }

    private void getData() {
        // GET whose URL carries the user ID, the device ID and the current millis, so each request
        // URL differs. The reply's Body is decrypted, its CoinWay array is passed entry by entry
        // to setCoinDetail, and then the content is revealed.
        MxrRequest getCoinDetailRequest = new MxrRequest(Method.GET, URLS.GET_COIN_WAY + String.valueOf(MXRDBManager.getInstance(DreamMoneyActivity.this).getLoginUserID())
                + "&deviceId=" + mDeviceID + "&currentTime=" + System.currentTimeMillis(), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Replies that arrive while mVisible is false are dropped, and the overlay is left
                // as it was.
                if (mVisible) {
                    if (ResponseHelper.isErrorResponse(response, DreamMoneyActivity.this)) {
                        mRlLoading.setVisibility(View.GONE);
                        mLoadFailed.setVisibility(View.VISIBLE);
                        return;
                    }
                    // A Body that doesn't decrypt to JSON, or has no CoinWay array, lands in the
                    // JSONException branch and shows the retry panel.
                    String decrypString = Cryption.decryption(response.optString("Body"));
                    try {
                        JSONObject jsonObject = new JSONObject(decrypString);
                        JSONArray localItemArray = jsonObject.getJSONArray("CoinWay");
                        // Fields are read with optInt and optString, so a missing field becomes 0
                        // or an empty string instead of failing the whole list.
                        for (int i = 0; i < localItemArray.length(); i++) {
                            int contDay = localItemArray.getJSONObject(i).optInt("contDay");
                            int baseCoin = localItemArray.getJSONObject(i).optInt("baseCoin");
                            int userLimt = localItemArray.getJSONObject(i).optInt("userLimt");
                            int limtTimes = localItemArray.getJSONObject(i).optInt("limtTimes");
                            int wayNo = localItemArray.getJSONObject(i).optInt("wayNo");
                            String wayDesc = localItemArray.getJSONObject(i).optString("wayDesc");
                            String url = localItemArray.getJSONObject(i).optString("url");

                            setCoinDetail(contDay, baseCoin, userLimt, limtTimes, wayNo, wayDesc, url);

                        }

                        mRlLoading.setVisibility(View.GONE);
                        mLlContent.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mRlLoading.setVisibility(View.GONE);
                        mLoadFailed.setVisibility(View.VISIBLE);
                    }

                } else {
                    return;
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Network or server errors hide the overlay and show the retry panel.
                MXRDebug.print("error");
                mRlLoading.setVisibility(View.GONE);
                mLoadFailed.setVisibility(View.VISIBLE);
            }
        });
        VolleyManager.getInstance().addRequest(getCoinDetailRequest);
    }

    /**
     * 功能描述：设置赚钱详情
     *
     * @param contDay   连续签到天数
     * @param baseCoin  每次可获得魔贝数
     * @param userLimt  已完成次数
     * @param limtTimes 可完成的全部次数
     * @param wayNo     类型
     */
    public void setCoinDetail(int contDay, int baseCoin, int userLimt, int limtTimes, int wayNo, String wayDesc, String url) {
        // wayNo picks the row: 10 sign-in, 9 friend share, 7 moments share and 8 feedback, and
        // other values change nothing. For the first three rows, limtTimes equal to userLimt (for
        // example 1 and 1) shows the completed icon and stops the row taking clicks; the feedback
        // row is never disabled here.
        if (10 == wayNo) {
            mTvSignin.setText(wayDesc);
            setTextGravity(mTvSignin, wayDesc);
            mNumBySign = baseCoin;
            mTvSigninCount.setVisibility(View.VISIBLE);
            mTvSigninCount.setText(getString(R.string.earn_money, mNumBySign));
            if ((limtTimes - userLimt) == 0) {
                mIvSignin.setImageResource(R.drawable.completed);
                mLlSign.setClickable(false);
            }
        } else if (9 == wayNo) {
            mTvShareFriend.setText(wayDesc);
            setTextGravity(mTvShareFriend, wayDesc);
            mNumByShareFriends = baseCoin;
            mTvShareFriendCount.setVisibility(View.VISIBLE);
            mTvShareFriendCount.setText(getString(R.string.earn_money, mNumByShareFriends));

            if ((limtTimes - userLimt) == 0) {
                mIvShareFriend.setImageResource(R.drawable.completed);
                mLlFriendsShare.setClickable(false);
            }
        } else if (7 == wayNo) {
            mTvShareMoments.setText(wayDesc);
            setTextGravity(mTvShareMoments, wayDesc);
            mNumByShareCircle = baseCoin;
            mTvShareMomentsCount.setVisibility(View.VISIBLE);
            mTvShareMomentsCount.setText(getString(R.string.earn_money, mNumByShareCircle));

            if ((limtTimes - userLimt) == 0) {
                mIvShareMoments.setImageResource(R.drawable.completed);
                mLlMomentsShare.setClickable(false);
            }
        } else if (8 == wayNo) {
            mTvFeedBack.setText(wayDesc);
            setTextGravity(mTvFeedBack, wayDesc);
            mNumByFeedBack = baseCoin;
            mTvFeedbackCount.setVisibility(View.VISIBLE);
            mTvFeedbackCount.setText(getString(R.string.earn_money, mNumByFeedBack));

        }
    }

    /**
     * 功能描述：当字符串长度大于5显示靠左对齐,否则居中对齐
     *
     * @param textView
     * @param text
     */
    private void setTextGravity(TextView textView, String text) {
        // A 6-character label aligns left; labels of 5 or fewer characters are centered
        // horizontally.
        if (text.length() > 5) {
            textView.setGravity(Gravity.LEFT);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    /**
     * 功能描述：每日签到获得魔贝
     */
    private void getCoinBySign() {
        // A null result from checkNetwork means no connection, so a network_error toast is shown
        // and no request is sent.
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            showToastDialog(getString(R.string.network_error));
            return;
        }
        // Reply handling: an empty decrypted Body is ignored. "True" shows the coin dialog,
        // reloads the list and reports BACK_NO_NEED_LOGIN; "False" only reloads; anything else
        // shows the network_bad toast.
        MxrRequest getSignRequest = new MxrRequest(Method.POST, URLS.SIGN, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (mVisible) {
                    if (ResponseHelper.isErrorResponse(response, DreamMoneyActivity.this)) {
                        return;
                    }
                    String resultCode = Cryption.decryption(response.optString("Body"));
                    if (TextUtils.isEmpty(resultCode)) {
                        return;
                    }
                    // The literal includes the quote characters, so the decrypted Body must be a
                    // JSON string such as "True" with its quotes.
                    if ("\"True\"".equals(resultCode)) {
                        showDialogWithGoldAnimation(SIGN);
                        refreshUserCoinAndGetCoinDetail();
                        Intent intent = new Intent();
                        intent.putExtra(BookMyFragment.BACK_LOGIN, BookMyFragment.BACK_NO_NEED_LOGIN);
                        setResult(RESULT_OK, intent);
                    } else if ("\"False\"".equals(resultCode)) {
                        refreshUserCoinAndGetCoinDetail();
                    } else {
                        showToastDialog(getResources().getString(R.string.network_bad));
                    }
                }

            }
        }, new Response.ErrorListener() {

            // Request errors are only logged; the user sees no message.
            @Override
            public void onErrorResponse(VolleyError arg0) {
                MXRDebug.print("error");
            }
        }) {
            // Volley calls getBody when it sends the request, so mUserID, mDeviceID and mNumBySign
            // are read then, not when the request is built; encryptionBody encrypts the map.
            @Override
            public byte[] getBody() {
                HashMap<String, Object> mapData = new HashMap<String, Object>();
                mapData.put("userId", mUserID);
                mapData.put("deviceId", mDeviceID);
                mapData.put("wayNo", 10);
                mapData.put("coinNum", mNumBySign);
                return this.encryptionBody(mapData);
            }
        };

        VolleyManager.getInstance().addRequest(getSignRequest);
    }

    /**
     * 功能描述：参加活动获得魔贝
     */
    public void earnCoinByTakeActivity() {
        // Same request shape as getCoinBySign, but it posts to URLS.CAMPAIGN with wayNo 3 and
        // mNumByTakeActivity as the amount.
        MxrRequest asynMxrRequest = new MxrRequest(Method.POST, URLS.CAMPAIGN, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (mVisible) {
                    if (ResponseHelper.isErrorResponse(response, DreamMoneyActivity.this)) {
                        return;
                    }
                    String resultCode = Cryption.decryption(response.optString("Body"));
                    if (TextUtils.isEmpty(resultCode)) {
                        return;
                    }
                    if ("\"True\"".equals(resultCode)) {
                        Intent intent = new Intent();
                        intent.putExtra(BookMyFragment.BACK_LOGIN, BookMyFragment.BACK_NO_NEED_LOGIN);
                        setResult(RESULT_OK, intent);
                        showDialogWithGoldAnimation(TAKE_ACTIVITY);
                        // On "True" the coin dialog appears first, and the join dialog is
                        // dismissed and the list reloaded 2000 ms later on mHandler.
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mCurrentDialog.dismiss();
                                refreshUserCoinAndGetCoinDetail();
                            }
                        }, 2000);
                    } else if ("\"False\"".equals(resultCode)) {
                        // On "False" the join dialog closes at once and the list is reloaded
                        // without any coin dialog.
                        mCurrentDialog.dismiss();
                        refreshUserCoinAndGetCoinDetail();
                    } else {
                        showToastDialog(getResources().getString(R.string.network_bad));
                    }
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
                HashMap<String, Object> mapData = new HashMap<String, Object>();
                mapData.put("userId", mUserID);
                mapData.put("deviceId", mDeviceID);
                mapData.put("wayNo", 3);
                mapData.put("coinNum", mNumByTakeActivity);
                return this.encryptionBody(mapData);
            }
        };

        VolleyManager.getInstance().addRequest(asynMxrRequest);
    }

    /**
     * Hides the register row and reloads the coin list so the counts match the new login state.
     */
    public void setRegisterGone() {
        mLlRegister.setVisibility(View.GONE);
        refreshUserCoinAndGetCoinDetail();
    }

    /**
     * Any BusLogin event reruns initView, which rebinds views, re-reads the user and device IDs
     * and starts a new fetch; the event's contents are not read.
     */
    @Subscribe
    public void refreshUser(BusLogin login) {
        initView();
    }
}
