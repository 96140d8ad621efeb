/*
 * Runs a store screen that pages through purchasable tools and prepares a shareable summary image
 * of the user's weekly quiz results. A tool tap records the chosen model and asks ToolStoreManager
 * for the current balance. onMxz then opens either a confirm dialog or a not-enough dialog, and
 * confirming calls buyTool. Paging goes through getTools, where page 1 replaces the list and later
 * pages append, and currentPage is shared with onLoadMore and onRefresh. At creation an off-screen
 * results layout is filled from intent extras and saved as a bitmap, whose path showShare hands to
 * the share sheet; a completed share posts to the server for rewards.
 */
package com.syviria.oldapp.dreambook.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.ToolsAdapter;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.fragment.BuySuccessDialog;
import com.syviria.oldapp.dreambook.fragment.NoEnoughDiamondDialog;
import com.syviria.oldapp.dreambook.manager.ToolStoreManager;
import com.syviria.oldapp.dreambook.model.ChallengeAnswerStats;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.model.gson.GsTools;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.ScreenShotUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.syviria.radarviewlib.RadarData;
import com.syviria.radarviewlib.RadarView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own adapter click listener, view click listener, balance callback and
 * pull-to-refresh/load-more listener, so the handlers below share the fields of one instance.
 */
public class ToolStoreActivity extends AppCompatActivity implements ToolsAdapter.IItemClick, View.OnClickListener, ToolStoreManager.Imxz, XRecyclerView.LoadingListener {

    private static final String TAG = "ToolStoreActivity";
    private Toolbar toolbar;
    private XRecyclerView rvTools;
    private View loadingView;
    /**
     * Backing list owned by the adapter; getTools clears and appends in place, so it must never be
     * reassigned after initRvTools.
     */
    private List<GsTools.ToolModel> toolModels;
    private ToolsAdapter adapter;
    /**
     * Tool chosen by the last onItemClick; onMxz, showSureDialog and buyTool all read it, so it
     * must be set before a balance request is made.
     */
    private GsTools.ToolModel modelClicked;
    private ToolStoreManager toolStoreManager;
    /**
     * Next page to request, 1-based; onLoadMore increments it before the request and getTools'
     * onError rolls it back.
     */
    private int currentPage = 1;
    private TextView atContentOne;
    private TextView atContentTwo;
    private TextView atShareRuleOne;
    private ImageView atShare;
    private ArrayList<ChallengeAnswerStats> challengeAnswerStats;
    /**
     * File path of the saved share image, set by saveSharePicture and read by showShare.
     */
    private String sharePicPath;
    /**
     * Ranking and beat percentage come from intent extras, defaulting to 0 when absent, and are
     * shown on the share image.
     */
    private int lastWeekRanking;
    private int beatPerCent;
    private int mStatusBarHeight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        // Views must be bound and the adapter created before initData, because the tool request's
        // callback writes into rvTools and the adapter.
        initView();
        initData();
    }

    private void initData() {
        // The manager is created before getTools runs, since getTools calls it. The intent extras
        // are read before initSharePicture because that method renders them.
        toolStoreManager = new ToolStoreManager();
        getTools(currentPage);
        Intent intent = getIntent();
        challengeAnswerStats = intent.getParcelableArrayListExtra("qaChallengeUserAnswerStats");
        lastWeekRanking = intent.getIntExtra("lastWeekRanking", 0);
        beatPerCent = intent.getIntExtra("beatPerCent", 0);
        initSharePicture();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.atContentOne=(TextView)findViewById(R.id.at_content_one);
        this.atContentTwo=(TextView)findViewById(R.id.at_content_two);
        this.atShareRuleOne=(TextView)findViewById(R.id.at_share_rule_one);
        this.atShare=(ImageView)findViewById(R.id.at_share);
        atShare.setOnClickListener(this);
        rvTools = (XRecyclerView) findViewById(R.id.rvTools);
        loadingView = findViewById(R.id.rl_loading);
        // Pull-down fires onRefresh and scrolling to the end fires onLoadMore on this activity.
        rvTools.setLoadingListener(this);
        initRvTools();
        initToolbar();
    }

    /***
     * 初始化toolbar
     */
    @SuppressLint("NewApi")
    private void initToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The status bar height is cached so setToolbarLocation can add it to the toolbar height
        // and top padding.
        mStatusBarHeight = ARUtil.getInstance().getStatusBarHeight(this);
        setToolbarLocation();
    }

    /**
     * 设置toolbar高度，SDK>=21 时高度再加上状态栏高度
     */
    private void setToolbarLocation() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
        int toolbarHeight;
        // Before the first layout pass getHeight returns 0, which is the case when called from
        // onCreate, so the dimension resource is used as the height instead.
        if (toolbar.getHeight() != 0) {
            toolbarHeight = toolbar.getHeight();
        } else {
            toolbarHeight = (int) this.getResources().getDimension(R.dimen.login_register_56);
        }
        if (Build.VERSION.SDK_INT >= 21) {// 5.0 以上
            // Example: a 168 px toolbar with a 72 px status bar gives a 240 px toolbar with 72 px
            // top padding, which keeps its content below the status bar.
            params.height = toolbarHeight + mStatusBarHeight;
            toolbar.setPadding(0, mStatusBarHeight, 0, 0);
        } else {// 否则高度就是toolbarHeight
            params.height = toolbarHeight;
        }
    }

    private void initRvTools() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvTools.setLayoutManager(layoutManager);
        toolModels = new ArrayList<>();
        adapter = new ToolsAdapter(toolModels, this, this);
        rvTools.setAdapter(adapter);
    }

    @Override
    public void onItemClick(GsTools.ToolModel bean) {
        modelClicked = bean;
        // The purchase flow continues asynchronously in onMxz, or in onMxzFailure, once the
        // balance arrives.
        toolStoreManager.getCurrentMxz(this, this);
    }

    private void showSureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The confirm dialog's close, cancel and confirm controls all route to this activity's
        // onClick, which tells them apart by view id.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_tool_2sure, null, false);

        ImageView imgClose = (ImageView) view.findViewById(R.id.imgClose);
        TextView tvDiamondCount = (TextView) view.findViewById(R.id.tvDiamondCount);
        tvDiamondCount.setText(modelClicked.getCoinNum() + "");

        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);

        imgClose.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        builder.setView(view);
        // Kept in a field so onClick and buyTool can dismiss it later.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    AlertDialog dialog;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel, close and confirm only exist inside the confirm dialog, so these branches run
        // only after showSureDialog has assigned dialog.
        if (id == R.id.btnCancel) {
            dialog.cancel();
        } else if (id == R.id.btnConfirm) {
            buyTool();
        } else if (id == R.id.imgClose) {
            dialog.cancel();
        } else if (id == R.id.at_share) {
            share();
        }
    }

    private void share() {
        showShare();
    }

    private void buyTool() {
        // The dialog is dismissed before the purchase request so it cannot be confirmed twice for
        // one request. On success a BuySuccessDialog is shown, and on failure the result is only
        // logged.
        dialog.cancel();
        toolStoreManager.buyTool(this, modelClicked, new ToolStoreManager.IBuy() {
            @Override
            public void onBuySuccess() {
                BuySuccessDialog buySuccessDialog = new BuySuccessDialog();
                buySuccessDialog.show(getSupportFragmentManager(), "BuySuccessDialog");
            }

            @Override
            public void onBuyFailure() {
                Log.d(TAG, "onBuyFailure: 购买失败");
            }
        });
    }

    @Override
    public void onMxz(int mxz) {
        // A balance equal to the price is enough. For example, a balance of 50 with a price of 50
        // opens the confirm dialog, while a balance of 30 with a price of 50 opens
        // NoEnoughDiamondDialog with mxz=30 in its arguments.
        if (mxz >= modelClicked.getCoinNum()) {
            showSureDialog();
        } else {
            NoEnoughDiamondDialog noEnoughDiamondDialog = new NoEnoughDiamondDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("mxz", mxz);
            noEnoughDiamondDialog.setArguments(bundle);
            noEnoughDiamondDialog.show(getSupportFragmentManager(), "NoEnoughDiamondDialog");
        }
    }

    @Override
    public void onRefresh() {
        // resetPage re-enables load-more, which getTools turns off when the last page is reached,
        // and sets the counter back to 1.
        resetPage();
        getTools(currentPage);
    }

    /**
     * The parameter shadows the field, so the callbacks compare against the page actually
     * requested, not whatever the field holds when the response arrives.
     */
    private void getTools(final int currentPage) {
        toolStoreManager.getTools(currentPage, new ToolStoreManager.ILoadData() {
            @Override
            public void onTools(List<GsTools.ToolModel> toolModels, boolean hasMore) {
                // 刷新数据的情況下
                if (currentPage == 1) {
                    rvTools.refreshComplete();
                    // Page 1 replaces the whole list so a refresh does not duplicate items. Later
                    // pages are appended after the existing ones.
                    ToolStoreActivity.this.toolModels.clear();
                } else { // 加载更多
                    rvTools.loadMoreComplete();
                }

                ToolStoreActivity.this.toolModels.addAll(toolModels);
                // When the server reports no more pages, further load-more triggers are disabled
                // until the next refresh.
                if (!hasMore) {
                    rvTools.setNoMore(true);
                    rvTools.setLoadingMoreEnabled(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {
                Log.d(TAG, "onError: ");
                if (currentPage == 1) {
                    rvTools.refreshComplete();
                } else {
                    rvTools.loadMoreComplete();
                    // A failed later page undoes onLoadMore's increment. For example, if page 3
                    // fails the field returns to 2, so the next scroll requests page 3 again. A
                    // failed page 1 leaves the counter unchanged.
                    ToolStoreActivity.this.currentPage--;
                }
            }
        });

    }

    private void resetPage() {
        rvTools.setLoadingMoreEnabled(true);
        currentPage = 1;
    }

    @Override
    public void onLoadMore() {
        // The page counter advances before the request. It is rolled back if onError fires.
        currentPage++;
        getTools(currentPage);
    }

    @Override
    public void onMxzFailure() {

    }

    /**
     * 初始化分享的图片
     */
    private void initSharePicture() {
        // The layout is inflated without a parent and is never attached to the window; it exists
        // only to be rendered into the share bitmap.
        View share = LayoutInflater.from(this).inflate(R.layout.activity_qasuccess, null);
        TextView qaShareRank = (TextView) share.findViewById(R.id.qa_share_rank);
        TextView qaShareRate = (TextView) share.findViewById(R.id.qa_share_rate);
        TextView qaShareUserName = (TextView) share.findViewById(R.id.qa_share_user_name);
        final ScrollView qaShareScroll = (ScrollView) share.findViewById(R.id.qa_share_scroll);
        CircleImageView qaShareUserPhoto = (CircleImageView) share.findViewById(R.id.qa_share_user_photo);
        RadarView rv = (RadarView) share.findViewById(R.id.qs_ability_content);
        qaShareRank.setText(lastWeekRanking + "");
        qaShareRate.setText(beatPerCent + "%");
        // The radar chart is built from the intent's answer stats before the picture is captured,
        // so it appears in the saved image.
        initAbility(rv, challengeAnswerStats);
        User user = MXRDBManager.getInstance(this).getUserIfExist();
        if (user != null) {

            qaShareUserName.setText(user.getName());
            String imagePath = user.getImagePath();
            qaShareUserPhoto.setVip(UserCacheManage.get().getVipFlag());
            if (!TextUtils.isEmpty(imagePath)) {
                // These two values are treated as markers for no uploaded photo and show the
                // default avatar instead of loading a URL.
                if (imagePath.equals("register") || imagePath.equals("login")) {
                    qaShareUserPhoto.setImageResource(R.drawable.head_default);
                } else {
                    Picasso.with(this)
                            .load(imagePath)
                            .placeholder(R.drawable.head_default)
                            .error(R.drawable.head_default)
                            .noFade()
                            .into(qaShareUserPhoto, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // The picture is saved again once the remote avatar has
                                    // loaded, so the stored image includes the real photo instead
                                    // of the placeholder.
                                    saveSharePicture(qaShareScroll);
                                }

                                @Override
                                public void onError() {
                                }
                            });
                }
            } else {
                qaShareUserPhoto.setImageResource(R.drawable.head_default);
            }
        }
        // This runs right away for every user, so an image exists even if the avatar load is still
        // pending or fails.
        saveSharePicture(qaShareScroll);
    }

    private void saveSharePicture(ScrollView qaShareScroll) {
        // UNSPECIFIED specs let the detached scroll view take its full natural content size, since
        // it has no parent to size it. The layout call then gives it those bounds so it can be
        // drawn into a bitmap.
        qaShareScroll.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        qaShareScroll.layout(0, 0, qaShareScroll.getMeasuredWidth(), qaShareScroll.getMeasuredHeight());
        qaShareScroll.buildDrawingCache();
        Bitmap bitmap = ScreenShotUtil.getBitmapByView(qaShareScroll);
        // The returned path replaces any earlier one, so the most recent capture is the one
        // shared.
        sharePicPath = ScreenShotUtil.savePic(bitmap);
    }

    /**
     * 分享功能
     */
    private void showShare() {
        File f = new File(sharePicPath);
        // If the saved file has been removed, the image is rendered again, which also updates
        // sharePicPath before it is passed to the share sheet.
        if (!f.exists()) {
            initSharePicture();
        }
        //开启分享
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("");
        oks.setText("");
        oks.setImagePath(sharePicPath);
        // Only a completed share triggers the reward request; errors and cancels are ignored.
        oks.setCallback(new SharedListener());
        oks.show(this, true);
    }

    class SharedListener implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            shareSuccess();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
        }

        @Override
        public void onCancel(Platform platform, int i) {
        }
    }

    public void shareSuccess() {
        // The request goes to the share-success endpoint. On a non-error response the encrypted
        // Body field is decrypted and parsed as JSON, and network failures are passed to
        // MxrRequest.timeOutError.
        MxrRequest successShareRequest = new MxrRequest(Request.Method.POST, URLS.SUCCESS_SHARE, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response, ToolStoreActivity.this)) {
                    return;
                } else {
                    String body = response.optString("Body");
                    String decryption = Cryption.decryption(body);
                    try {
                        JSONObject jsonObject = new JSONObject(decryption);
                        // The toast appears only when the decrypted text contains the reward key.
                        // Both card counts are read with optInt, which gives 0 for a missing
                        // field.
                        if (decryption.contains("removeWrongCardNum")) {
                            int removeWrongCardNum = jsonObject.optInt("removeWrongCardNum");
                            int reliveCardNum = jsonObject.optInt("reliveCardNum");
                            Toast.makeText(getApplicationContext(),
                                    "分享成功！复活卡+" + reliveCardNum + "，出错卡+" + removeWrongCardNum, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MxrRequest.timeOutError(ToolStoreActivity.this, volleyError);
            }
        });
        VolleyManager.getInstance().addRequest(successShareRequest);
    }

    /**
     * 初始化能力图
     */
    public void initAbility(RadarView rv, ArrayList<ChallengeAnswerStats> questionChallengeAnaswerStats) {
        // 设置没有数据的提示语
        rv.setEmptyHint("无数据");
        // 定义 圆形背景颜色的集合
        ArrayList<Integer> layerColor = new ArrayList<>();
        // 设置圆形层为3层
        rv.setLayer(3);
        // 每一层一种颜色
        Collections.addAll(layerColor, Color.parseColor("#baffffff"), Color.parseColor("#99ffffff"), Color.parseColor("#66ffffff"));
        // 把颜色集合设置进去
        rv.setLayerColor(layerColor);
        // 设置字体颜色
        rv.setVertexTextColor(Color.WHITE);
        // 设置顶点小圆点颜色
        rv.setVertexLineColor(Color.WHITE);
        // 设置层线颜色 （ 相当于圆形里 半径的颜色）
        rv.setLayerLineColor(Color.WHITE);
        // 设置最大值
        rv.setMaxValue(10);
        // 创建向量表 ，即雷达图的外接制定多边形
        List<String> vertexText = new ArrayList<>();
        // 数据表，就是具体的数据
        List<Float> values = new ArrayList<>();
        // 创建向量表 的值
        for (ChallengeAnswerStats questionChallengeStat : questionChallengeAnaswerStats) {
            vertexText.add(questionChallengeStat.getTagName());
            try {
                // Each rate is divided by 10 to fit the maximum value of 10 set above; for
                // example, a rate of 85 is plotted as 8.5. If reading or converting the rate
                // throws, 0 is plotted for that vertex so each label still has a value.
                values.add(((float) questionChallengeStat.getCorrectRate()) / 10);
            } catch (Exception e) {
                values.add(0f);
            }
        }

        // 设置顶点文字
        rv.setVertexText(vertexText);
        // 不允许根据手指旋转
        rv.setRotationEnable(false);
        // 设置图形模式
        rv.setWebMode(2);

        List<Integer> iconData = new ArrayList<>();
        // Six vertex icons are supplied, all the same launcher icon.
        Collections.addAll(iconData, R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher);
        // 设置顶点图标
        rv.setVertexIconResid(iconData);
        // 设置数据
        rv.addData(new RadarData(values));
        // 设置动画
        rv.animeValue(0);

        // 以下 是一个 动画
        RotateAnimation rotateAnimation = new RotateAnimation(0, 250, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // A repeat count of -1 makes the rotation repeat indefinitely, restarting from 0 degrees
        // each cycle.
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setDuration(0);
        rv.startAnimation(rotateAnimation);
    }


}
