/*
 * Shows a grid of coin prices for recharging, in a mode chosen by the TYPE extra. In purchase mode
 * the screen shows the shortfall tip and closes with RESULT_OK once a payment succeeds; in my-page
 * mode it shows the balance and refreshes it after payment. onCreate inflates the mode's ViewStub
 * and asks for login if needed. onResume loads the price list with an encrypted-response GET until
 * one load parses. A grid tap opens SelectRechargeActivity; success comes back through
 * onActivityResult or through the static sPaySuccess flags checked in onStart. refreshMxz fetches
 * the balance by sending the encrypted, Base64-encoded user id in the URL, and onResume/onStop
 * bracket a page-timing record for OneMinuteBehaviorManager.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alipay.AliPay;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.RechargeAdapter;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.fragment.BookMyFragment;
import com.syviria.oldapp.dreambook.model.CoinPrice;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.UiUtils;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.dialog.GatherGoldDialog;
import com.syviria.oldapp.dreambook.view.dialog.WebDialog;
import com.syviria.oldapp.dreambook.wxapi.WXPayOldEntryActivity;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.qqpay.CallbackActivity;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class RechargeActivity extends ToolbarActivity implements View.OnClickListener, AliPay.PaySucceedCallBack, AdapterView.OnItemClickListener {
    /**
     * Intent extra keys read in getData: TYPE selects the mode, NEED_MXB and TOTAL_MXB feed the
     * purchase tip, and MXB the my-page balance; missing ints become 0.
     */
    public static final String TYPE = "TYPE";
    public static final String NEED_MXB = "NEED_MXB";
    public static final String TOTAL_MXB = "TOTAL_MXB";
    public static final String MXB = "MXB";

    /**
     * Values for the TYPE extra; any other value matches no switch case, so no stub is inflated
     * and no login prompt is shown.
     */
    public static final int TYPE_PUCHASE = 0;
    public static final int TYPE_MYPAGE = 1;

    private final String TIP = UiUtils.getResources().getString(R.string.tip);
    private final int LOGIN = 1;
    private final int LOGIN_OR_REGISTER_CODE = 4;
    /**
     * Request code for SelectRechargeActivity, handled in onActivityResult.
     */
    private final int RECHARGE_AIPAY = 5;
    private final int RECHARGE_WECHAT = 6;
    /**
     * Static, so it outlives this activity: it is set true when the price-list response has status
     * 0 (with a banner image) and false for any other status.
     */
    public static boolean mIsRechargeActivity;

    private GridView mGridView;

    private RechargeAdapter mRechargeAdapter;
    /**
     * Backs the grid adapter; it is refilled in place with clear/addAll so the adapter keeps the
     * same list reference.
     */
    private ArrayList<CoinPrice> mCoinPrices = new ArrayList<CoinPrice>();
    private View mContentView;
    private RelativeLayout mRlLoading;
    private ImageView mTvBill;
    /**
     * The last grid item tapped. onStart acts on the payment flags only when this is non-null, and
     * onPaySucceed reads its coin count.
     */
    private CoinPrice mCoinPrice;
    private ImageView mIVRecharge;
    /**
     * Debounce timestamp for grid taps (500 ms); mCurrentTime is a separate one for onClick (800
     * ms).
     */
    private long mClickTime = 0;
    /**
     * Stays false until a price-list response parses, so onResume keeps retrying the load.
     */
    private boolean mHasGetData = false;
    private int mRechargeType;
    /**
     * The login id captured at creation, compared by the toolbar back handler to detect an account
     * change.
     */
    private int mUserID;
    private long mCurrentTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recharge_layout);
        initView();
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both static flags are cleared after the check whatever the outcome, so each success is
        // acted on once. Purchase mode then closes with RESULT_OK, and my-page mode refreshes the
        // balance.
        if (mCoinPrice != null && (WXPayOldEntryActivity.sPaySuccess || (CallbackActivity.sPaySuccess))) {
            if (mRechargeType == TYPE_PUCHASE) {
                setResult(RESULT_OK);
                finish();
            } else {
                refreshMxz();
            }
        }
        WXPayOldEntryActivity.sPaySuccess = false;
        CallbackActivity.sPaySuccess = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a new timing record on each resume; saveOneMinuteUserData in onStop reports it,
        // so each record covers one visible period.
        initStartTimeData();
        MobclickAgent.onResume(this);
        // Only reloads until one response parses; a failed parse leaves the flag false, so the
        // next resume retries.
        if (!mHasGetData) {
            loadCoinPricesList();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        saveOneMinuteUserData();
    }

    private long startTime;
    private PageEventModel pageEventModel;
    private ArrayList<ClickEventModel> clickarray;

    private void initStartTimeData() {
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray = new ArrayList<>();
    }

    private void saveOneMinuteUserData() {
        pageEventModel.setName("RechargeActivity");
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime, pageEventModel, clickarray);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // The system back key always reports RESULT_CANCELED, unlike the toolbar back handler,
        // which may keep an earlier RESULT_OK.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    public void getData() {
        mUserID = MXRDBManager.getInstance(this).getLoginUserID();
        Intent intent = getIntent();
        // Defaults to TYPE_MYPAGE when the extra is absent.
        mRechargeType = intent.getIntExtra(TYPE, TYPE_MYPAGE);
        switch (mRechargeType) {
            case TYPE_PUCHASE:
                int needMxb = intent.getIntExtra(NEED_MXB, 0);
                int totalMxb = intent.getIntExtra(TOTAL_MXB, 0);
                purchase(needMxb, totalMxb);
                break;
            case TYPE_MYPAGE:
                int mxb = intent.getIntExtra(MXB, 0);
                myPage(mxb);
                break;
        }
    }

    private void initView() {
        mTvBill = (ImageView) findViewById(R.id.tv_menu);
        mRlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        mContentView = findViewById(R.id.recharge_content);

        mGridView = (GridView) findViewById(R.id.recharge_grid);
        mIVRecharge = (ImageView) findViewById(R.id.imageview_recharge);

        mRechargeAdapter = new RechargeAdapter(mCoinPrices);
        mGridView.setAdapter(mRechargeAdapter);
        mToolbar.setTitle(R.string.recharge_title);
        mToolbar.setTitleMarginStart(290);
        mTvBill.setVisibility(View.VISIBLE);
        mTvBill.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);

        //back
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否账号改变, 在未登录,并且在登录前登录账号与登录后账号不一致的情况下返回 BackLogin = 1 代表登录后没有结果
                if (!MethodUtil.getInstance().isUserLogin(RechargeActivity.this) && (mUserID != MXRDBManager.getInstance(RechargeActivity.this).getLoginUserID())) {
                    Intent intent = new Intent();
                    intent.putExtra(BookMyFragment.BACK_LOGIN, BookMyFragment.BACK_NEED_LOGIN);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
    }

    private void purchase(int needMxb, int totalMxb) {
        // A ViewStub can be inflated only once; getData is called only from onCreate.
        ViewStub stub = (ViewStub) findViewById(R.id.recharge_puchase);
        stub.inflate();
        TextView tipSub = (TextView) findViewById(R.id.recharge_tip_sub);
        // The format arguments are passed total first, then needed.
        tipSub.setText(String.format(getString(R.string.recharge_tip_sub_mxb), totalMxb, needMxb));

        // Shows the account name only when a stored user with a non-zero id exists, otherwise
        // hides the label.
        resetLoginAccount();
        resetRechrgeTip();
        requireLogin();
    }

    private void resetLoginAccount() {
        TextView tipAccount = (TextView) findViewById(R.id.login_account);
        User user = MXRDBManager.getInstance(this).getUserIfExist();
        if (user != null && user.getUserID() != 0) {
            tipAccount.setText(String.format(getString(R.string.login_account), user.getName()));
            tipAccount.setVisibility(View.VISIBLE);
        } else {
            tipAccount.setVisibility(View.GONE);
        }
    }

    private void resetRechrgeTip() {
    }

    /**
     * Also called on every onActivityResult, so the prompt returns after any child activity while
     * the user is still logged out. The dialog can't be cancelled: its buttons either start login
     * with LOGIN_OR_REGISTER_CODE or finish this activity.
     */
    private void requireLogin() {
        if (!MethodUtil.getInstance().isUserLogin(this)) {
            final MaterialDialog materialDialog = MaterialDialogUtil.getDialogCtrlView(this);
            materialDialog.setCancelable(false);
            materialDialog.setContent(R.string.must_login);
            materialDialog.setActionButton(DialogAction.POSITIVE,
                    getResources().getText(R.string.confirm_message));
            materialDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent newIntent = new Intent(RechargeActivity.this, MobileQuickLoginActivity.class);
                    newIntent.putExtra("type", 1);
                    startActivityForResult(newIntent, LOGIN_OR_REGISTER_CODE);
                    overridePendingTransition(R.anim.anim_login_up, 0);
                    materialDialog.dismiss();
                }
            });
            materialDialog.setActionButton(DialogAction.NEGATIVE,
                    getResources().getText(R.string.cancel_message));
            materialDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RechargeActivity.this.finish();
                    materialDialog.dismiss();
                }
            });
            materialDialog.show();
        }
    }

    private void myPage(int mxb) {
        ViewStub stub = (ViewStub) findViewById(R.id.recharge_mypage);
        stub.inflate();
        setCoinNum(mxb);

        resetRechrgeTip();
        requireLogin();
    }

    /**
     * Returns silently when the current layout has no my_mxb view, so refreshMxz can call it in
     * either mode.
     */
    private void setCoinNum(int coinNum) {
        TextView coinNumTextView = (TextView) findViewById(R.id.my_mxb);
        if (coinNumTextView == null) {
            return;
        }
        coinNumTextView.setText(String.format(getString(R.string.recharge_mxz_balance), coinNum));
    }

    /**
     * With false, the content is hidden behind the loading overlay.
     */
    private void startLoadingAni(boolean isNetwork) {
        if (isNetwork) {
            mContentView.setVisibility(View.VISIBLE);
        } else {
            mContentView.setVisibility(View.GONE);
        }
        mRlLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only while the overlay is visible, so repeated calls from several responses are
     * harmless.
     */
    private void stopLoadingAni(boolean isNetWork) {
        if (mRlLoading.getVisibility() == View.VISIBLE) {
            if (isNetWork) {
                mContentView.setVisibility(View.VISIBLE);
            } else {
                mContentView.setVisibility(View.GONE);
            }
            mRlLoading.setVisibility(View.GONE);
        }
    }

    private void loadCoinPricesList() {
        // A null NetworkInfo is treated as offline: a toast is shown and the activity closes after
        // a delay instead of loading.
        NetworkInfo connectivityResult = ConnectServerFacade.getInstance().checkNetwork(this);
        if (connectivityResult == null) {
            MethodUtil.getInstance().showToast(this, getString(R.string.network_error));
            mRlLoading.setVisibility(View.GONE);
            mHasGetData = false;
            finishActivity();
            return;
        }
        startLoadingAni(false);

        MxrRequest request;
        request = new MxrRequest(Request.Method.GET, URLS.COIN_XMZ_LIST, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // On success the overlay is hidden before the mVisible check, whereas the error
                // listener hides it only when mVisible is true.
                stopLoadingAni(true);
                if (!mVisible) {
                    return;
                }
                if (ResponseHelper.isErrorResponse(response, RechargeActivity.this)) {
                    return;
                }
                // This is set before parsing and cleared if the body fails to parse, so the list is
                // requested again on resume.
                mHasGetData = true;
                String bodyString = response.optString("Body");
                // The Body field is decrypted to JSON. Status 0 shows the banner from "image", any
                // other status hides it, and "priceList" is then parsed with fastjson into
                // CoinPrice objects.
                String content = Cryption.decryption(bodyString);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.getInt("status") == 0) {
                        String imageUrl = jsonObject.getString("image");
                        showActivityImage(imageUrl);
                        mIsRechargeActivity = true;
                    } else {
                        mIsRechargeActivity = false;
                        mIVRecharge.setVisibility(View.GONE);
                    }
                    List<CoinPrice> coinPricesList = JSON.parseArray(jsonObject.getString("priceList"),CoinPrice.class);
                    mCoinPrices.clear();
                    mCoinPrices.addAll(coinPricesList);
                    mRechargeAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    mHasGetData = false;
                    MXRDebug.print(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mVisible) {
                    return;
                }
                stopLoadingAni(true);
                MethodUtil.getInstance().showToast(RechargeActivity.this, getString(R.string.network_bad));
                MXRDebug.print(error.getMessage());
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    private void showActivityImage(String url) {
        mIVRecharge.setVisibility(View.VISIBLE);
        Picasso.with(this).load(url).fit().into(mIVRecharge);
    }

    private void refreshMxz() {
        User user = MXRDBManager.getInstance(this).getUserIfExist();
        // A missing user or a user id of 0 means no account, so no request is sent.
        if (user == null || user.getUserID() == 0) {
            return;
        }
        // The user id is encrypted, Base64-encoded and stripped of CR and LF so that it forms a
        // single-line URL suffix.
        String userIDString = String.valueOf(user.getUserID());
        byte[] userIDCode = Cryption.encryption(userIDString, true);
        userIDString = Base64.encode(userIDCode);
        userIDString = userIDString.replace("\r", "");
        userIDString = userIDString.replace("\n", "");

        String url = URLS.GET_USER_INFO + userIDString;

        MxrRequest request = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Usually a no-op here, since stopLoadingAni does nothing unless the overlay is
                // still visible.
                stopLoadingAni(true);
                if (!mVisible) {
                    return;
                }
                if (ResponseHelper.isErrorResponse(response, RechargeActivity.this)) {
                    return;
                }

                String bodyString = response.optString("Body");
                String content = Cryption.decryption(bodyString);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // optInt yields 0 when userMXZ is absent, so the balance then shows 0.
                    setCoinNum(jsonObject.optInt("userMXZ"));

                    // Leaves RESULT_OK with BACK_NO_NEED_LOGIN as the pending result; the toolbar
                    // back handler may still replace it with BACK_NEED_LOGIN.
                    Intent intent = new Intent();
                    intent.putExtra(BookMyFragment.BACK_LOGIN, BookMyFragment.BACK_NO_NEED_LOGIN);
                    setResult(RESULT_OK, intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mVisible) {
                    return;
                }
                stopLoadingAni(true);
                MethodUtil.getInstance().showToast(RechargeActivity.this, getResources().getString(R.string.network_bad));
                MXRDebug.print(error.getMessage());
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    @Override
    public void onClick(View view) {
        // Ignores clicks less than 800 ms after the last accepted one: clicks at 1000 and 1500 ms
        // drop the second, while one at 1900 ms is accepted.
        if (System.currentTimeMillis() - mCurrentTime < 800) {
            //快速点击
            return;
        }
        mCurrentTime = System.currentTimeMillis();
        int viewId = view.getId();
        if (viewId == R.id.recharge_tip) {
            Intent newIntent = new Intent(this, MobileQuickLoginActivity.class);
            newIntent.putExtra("type", 1);
            startActivityForResult(newIntent, LOGIN_OR_REGISTER_CODE);
            overridePendingTransition(R.anim.anim_login_up, 0);
        } else if (viewId == R.id.tv_menu) {
            // Builds the bill URL with the same encrypt/Base64/strip steps as refreshMxz and shows
            // it in a WebDialog.
            User user = MXRDBManager.getInstance(this).getUserIfExist();
            String userIDString = String.valueOf(user.getUserID());

            byte[] userIDCode = Cryption.encryption(userIDString, true);
            userIDString = Base64.encode(userIDCode);
            userIDString = userIDString.replace("\r", "");
            userIDString = userIDString.replace("\n", "");

            String url = URLS.RECHARGE_BILL_LIST + userIDString;
            WebDialog.newInstance(getString(R.string.bill_title), url).show(getSupportFragmentManager(), "BILL");
        }
    }

    @Override
    public void onPaySucceed() {
        // runOnUiThread lets this be called from any thread; when called from onActivityResult it
        // runs at once on the UI thread. It uses mCoinPrice for the coin count it shows.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new GatherGoldDialog(RechargeActivity.this, getString(R.string.acquire_mxz, mCoinPrice.getOriginalCoinNum()));
                refreshMxz();
            }
        });
    }

    @Override
    public void onPayFailed() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentDataTime = System.currentTimeMillis();
        // Taps less than 500 ms apart are ignored, so a double tap opens SelectRechargeActivity
        // only once.
        if (currentDataTime - mClickTime < 500) {
            return;
        }
        mClickTime = currentDataTime;
        // Kept for onStart and onPaySucceed, and passed to SelectRechargeActivity as the
        // "CoinPrice" extra.
        mCoinPrice = mCoinPrices.get(position);
        Intent intent = new Intent(this, SelectRechargeActivity.class);
        intent.putExtra("CoinPrice", mCoinPrice);
        startActivityForResult(intent, RECHARGE_AIPAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login check runs before the result code is examined, so it happens even for
        // cancelled results.
        requireLogin();
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case RECHARGE_AIPAY:
                // Purchase mode returns to the caller at once; my-page mode shows the gained-coins
                // dialog and reloads the balance.
                if (mRechargeType == TYPE_PUCHASE) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    onPaySucceed();
                }
                break;
            case LOGIN_OR_REGISTER_CODE:
                // After login, purchase mode refreshes the account label, and both modes reload
                // the balance.
                if (mRechargeType == TYPE_PUCHASE) {
                    resetLoginAccount();
                }
                refreshMxz();
                resetRechrgeTip();
                break;
            default:
                break;
        }
    }

    /**
     * 结束当前activity
     */
    private void finishActivity() {
        // finish() runs once, 1000 ms later, on the Timer's own thread, so the activity stays open
        // while the network-error toast appears.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        };
        timer.schedule(task, 1000);
    }
}
