/*
 * Shows a quiz-challenge home screen with the user's profile, challenge counters, head-to-head
 * win/lose/draw record, medal strip and a radar chart of per-tag correct rates, and routes taps to
 * the game, ranking, store, search and medal screens. Four Volley GET requests fill the screen,
 * and each one decrypts the "Body" string of its reply before parsing it. The challenge reply is
 * kept in challengeIndexInfo, which the click handler and the share-picture builder both read, so
 * they act only after it has loaded. Sharing renders an off-screen layout to an image file whose
 * path sharePicPath keeps, and a completed share posts back to the server, which may trigger a
 * reload of the challenge data.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.QaMetalAdapter;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.BrainMetal;
import com.syviria.oldapp.dreambook.model.ChallengeAnswerStats;
import com.syviria.oldapp.dreambook.model.ChallengeIndexInfo;
import com.syviria.oldapp.dreambook.model.PkSuccessInfo;
import com.syviria.oldapp.dreambook.model.User;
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
import org.kobjects.base64.Base64;

/**
 * Opened through the router path below; the activity is its own click listener, so every tappable
 * view is dispatched through the single onClick method.
 */
@Route(path = "/oldApp/QAActivity")
public class QAActivity extends AppCompatActivity implements View.OnClickListener{

    private RelativeLayout back;
    private RelativeLayout share;
    private TextView ranking;
    private TextView bestRecord;
    private TextView debugCard;
    private TextView lifeCard;
    private TextView startChallenge;
    private TextView qaChance;
    private LinearLayout rankLinear;
    private LinearLayout toolLinear;
    private CircleImageView userHeadPhoto;
    private TextView userNameTxt;
    private TextView winNum;
    private TextView loseNum;
    private TextView flatNum;
    private RecyclerView medalList;
    private LinearLayout medalLinear;
    private TextView startPk;
    /**
     * Replaced whenever the medal request succeeds, even by an empty list, and read by onClick to
     * count held medals.
     */
    private List<BrainMetal> metalList = new ArrayList<>();
    private QaMetalAdapter qaMetalAdapter;
    private RadarView radarView;
    /**
     * Stays null until the first successful challenge response, so the share, tools and
     * start-challenge branches check it before use.
     */
    private ChallengeIndexInfo challengeIndexInfo = null;
    /**
     * Filled by getMxz from the "userMXZ" field and passed to the game screen; it remains 0 if
     * that request has not returned or failed.
     */
    private int reminMXZ;//剩余梦想值


    /**
     * Minimum gap in milliseconds between two accepted clicks: a tap at 1000 ms is accepted, one
     * at 2500 ms is ignored, one at 4000 ms is accepted.
     */
    private static final int FAST_CLICK_DELAY_TIME = 3000;
    /**
     * Time of the last accepted click; starting at 0 lets the first click through at once.
     */
    private long mCurrentTime = 0;

    /**
     * Views must be found before listeners are set and before any response tries to write into
     * them. Because onResume runs right after onCreate and repeats the challenge, head-to-head and
     * medal loads, those three requests go out twice on first start, while getMxz runs only here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);

        initView();

        setClick();

        initUserInfo();

        getMxz();

        loadChallengeInfo();

        loadPKInfo();

        loadMedalListInfo();

    }

    /**
     * The medal list scrolls horizontally and its adapter starts empty until loadMedalListInfo
     * hands it data.
     */
    public void initView(){
        back = (RelativeLayout)findViewById(R.id.qa_back);
        share = (RelativeLayout)findViewById(R.id.qa_share);
        qaChance = (TextView)findViewById(R.id.qa_chance);
        rankLinear = (LinearLayout)findViewById(R.id.qa_rank_linear);
        toolLinear = (LinearLayout)findViewById(R.id.qa_tools_linear);
        ranking = (TextView)findViewById(R.id.qa_ranking);
        bestRecord = (TextView)findViewById(R.id.qa_best_record);
        debugCard = (TextView)findViewById(R.id.qa_debug_card_num);
        lifeCard = (TextView)findViewById(R.id.qa_life_card_num);
        startChallenge = (TextView)findViewById(R.id.qa_start_challenge);
        userHeadPhoto = (CircleImageView)findViewById(R.id.qa_user_photo);
        userNameTxt = (TextView)findViewById(R.id.qa_user_name);
        winNum = (TextView)findViewById(R.id.qa_win);
        loseNum = (TextView)findViewById(R.id.qa_lose);
        flatNum = (TextView)findViewById(R.id.qa_flat);
        medalLinear = (LinearLayout) findViewById(R.id.qa_medal_linear);
        medalList = (RecyclerView) findViewById(R.id.qa_medal_list);
        startPk = (TextView) findViewById(R.id.qa_start_pk);

        radarView = (RadarView) findViewById(R.id.radarView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(QAActivity.this, LinearLayoutManager.HORIZONTAL, false);
        medalList.setLayoutManager(linearLayoutManager);
        qaMetalAdapter = new QaMetalAdapter(this);
        medalList.setAdapter(qaMetalAdapter);
    }

    /**
     * Draws the on-screen radar: three layers, white text and lines, and a scale whose top is 10.
     * Each stats entry becomes one vertex, and its correct rate is divided by 10, so a rate of 85
     * plots as 8.5 on that scale.
     */
    private void refreshData(final ArrayList<ChallengeAnswerStats> list) {
        radarView.setEmptyHint("无数据");
        ArrayList<Integer> color = new ArrayList<Integer>();
        radarView.setLayer(3);
        Collections.addAll(color,
                Color.parseColor("#baffffff"),
                Color.parseColor("#99ffffff"),
                Color.parseColor("#66ffffff"));
        radarView.setLayerColor(color);
        radarView.setVertexTextColor(Color.WHITE);
        radarView.setVertexLineColor(Color.WHITE);
        radarView.setLayerLineColor(Color.WHITE);
        radarView.setMaxValue(10.0F);
        List<String> vertexText = new ArrayList<String>();
        List<Float> data = new ArrayList<Float>();
        // A vertex label is added before its value, and a failing rate read still adds 0, so the
        // label list and value list always have equal length.
        for (ChallengeAnswerStats item:list) {
            vertexText.add(item.getTagName());
            try {
                data.add(item.getCorrectRate()/10.0f);
            }catch (Exception e)
            {
                data.add(0.0f);
            }
        }
        radarView.setVertexText(vertexText);
        radarView.setRotationEnable(false);
        radarView.setWebMode(2);
        ArrayList<Integer> icons = new ArrayList<Integer>();
        // Six identical icon resources are supplied regardless of how many vertices the stats list
        // produced.
        Collections.addAll(icons,
                R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher
                , R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher);
        radarView.setVertexIconResid(icons);
        RadarData d = new RadarData(data);
        radarView.addData(d);
        radarView.animeValue(0);
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 250,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(-1);//不停的动画
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setDuration(0);
        radarView.startAnimation(rotateAnimation);
    }

    /**
     * All seven interactive views share the one listener, so the debounce in onClick covers them
     * together.
     */
    public void setClick(){
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        rankLinear.setOnClickListener(this);
        toolLinear.setOnClickListener(this);
        startChallenge.setOnClickListener(this);
        startPk.setOnClickListener(this);
        medalLinear.setOnClickListener(this);
    }

    /**
     * Leaves the name and photo untouched when no local user is stored.
     */
    private void initUserInfo() {

        // 初始化用户信息
        User localUser = MXRDBManager.getInstance(this).getUserIfExist();

        if (localUser != null) {
            // 设置用户名
            String userName = localUser.getName();
            userNameTxt.setText(userName);

            // 设置头像
            String sheadPhoto = localUser.getImagePath();
            userHeadPhoto.setVip(UserCacheManage.get().getVipFlag());
            if (!TextUtils.isEmpty(sheadPhoto)) {
                // An image path equal to "register" or "login" is treated as having no photo, so
                // the default head is shown instead of loading that text as a URL.
                if (sheadPhoto.equals("register") || sheadPhoto.equals("login"))
                    userHeadPhoto.setImageResource(R.drawable.head_default);
                else
                    Picasso.with(this).load(sheadPhoto).placeholder(R.drawable.head_default).error(R.drawable.head_default)
                            .into(userHeadPhoto);
            } else {
                userHeadPhoto.setImageResource(R.drawable.head_default);
            }
        }
    }


    /**
     * On success the reply is decrypted, parsed by Gson into challengeIndexInfo, written into the
     * counters and radar, and then used to rebuild the share picture, so the saved image always
     * reflects the latest load.
     */
    public void loadChallengeInfo(){
        MxrRequest loadTaskRequest = new MxrRequest(
                Request.Method.GET, URLS.CHALLENGE_INFO, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply flagged as an error stops here, leaving the previous
                        // challengeIndexInfo and text unchanged.
                        if (ResponseHelper.isErrorResponse(response, QAActivity.this)) {
                            return;
                        }
                        String result = response.optString("Body");
                        String deStr = Cryption.decryption(result);
                        Gson gson = new Gson();
                        challengeIndexInfo = gson.fromJson(deStr,ChallengeIndexInfo.class);
                        ranking.setText(challengeIndexInfo.getLastWeekRanking()+"名");//设置上周排名
                        bestRecord.setText(challengeIndexInfo.getBestRecord() + "题");//设置个人纪录
                        debugCard.setText("x"+ challengeIndexInfo.getRemoveWrongCardNum());//设置出错卡数量
                        lifeCard.setText("x"+ challengeIndexInfo.getReliveCardNum());//设置复活卡数量
                        // Shows used over total chances, for example 2 used of 5 gives "机会(2/5)".
                        qaChance.setText("机会("+challengeIndexInfo.getUsedNum() + "/" + challengeIndexInfo.getTotalNum()+")");//机会数量
                        refreshData(challengeIndexInfo.getQaChallengeUserAnswerStats());//设置雷达图数据

                        // Must run after challengeIndexInfo is assigned above, since the share
                        // picture reads its ranking, percentage and stats.
                        initSharePicture();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MxrRequest.timeOutError(QAActivity.this, error);
            }
        }
        );
        VolleyManager.getInstance().addRequest(loadTaskRequest);
    }



    /**
     * Fetches the head-to-head record and writes the win, lose and draw counts; nothing else
     * depends on this reply.
     */
    public void loadPKInfo(){
        MxrRequest loadTaskRequest = new MxrRequest(
                Request.Method.GET, URLS.PK_INFO, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response, QAActivity.this)) {
                            return;
                        }
                        String result = response.optString("Body");
                        String deStr = Cryption.decryption(result);
                        Gson gson = new Gson();
                        PkSuccessInfo pkSuccessInfo = gson.fromJson(deStr,PkSuccessInfo.class);

                        winNum.setText(pkSuccessInfo.getWin() + "胜");//胜利
                        loseNum.setText(pkSuccessInfo.getLose() + "负");//失败
                        flatNum.setText(pkSuccessInfo.getDraw() + "平");//平局
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MxrRequest.timeOutError(QAActivity.this, error);
            }
        }
        );
        VolleyManager.getInstance().addRequest(loadTaskRequest);
    }


    /**
     * Parses the decrypted body as JSON and reads the medal array under "medalVos".
     */
    public void loadMedalListInfo(){

        MxrRequest loadTaskRequest = new MxrRequest(
                Request.Method.GET, URLS.MEDAL_LIST, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response, QAActivity.this)) {
                            return;
                        }
                        String result = response.optString("Body");
                        String deStr = Cryption.decryption(result);
                        try {
                            JSONObject object = new JSONObject(deStr);
                            metalList = BrainMetal.parseList(object,"medalVos");

                            // The adapter is only refreshed for a non-empty list, so an empty
                            // reply keeps the old strip visible while metalList itself has already
                            // been replaced.
                            if (metalList != null && metalList.size()>0){
                                qaMetalAdapter.setMetalList(metalList);
                                qaMetalAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MxrRequest.timeOutError(QAActivity.this, error);
            }
        }
        );
        VolleyManager.getInstance().addRequest(loadTaskRequest);

    }

    /**
     * Sent from SharedListener after a completed share; the server reply is read for granted card
     * counts.
     */
    public void shareSuccess(){
        MxrRequest loadTaskRequest = new MxrRequest(
                Request.Method.POST, URLS.SUCCESS_SHARE, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response, QAActivity.this)) {
                            return;
                        }
                        String result = response.optString("Body");
                        String deStr = Cryption.decryption(result);
                        try {
                            JSONObject numsObject = new JSONObject(deStr);
                            // Only a body containing the removeWrongCardNum key is treated as a
                            // reward; otherwise the reply is ignored. optInt yields 0 for a
                            // missing reliveCardNum.
                            if (deStr.contains("removeWrongCardNum"))
                            {
                                int removeWrongCardNum = numsObject.optInt("removeWrongCardNum");
                                int reliveCardNum = numsObject.optInt("reliveCardNum");

                                Toast.makeText(getApplicationContext(),"分享成功！复活卡+"+reliveCardNum+"，出错卡+"+removeWrongCardNum,Toast.LENGTH_SHORT).show();
                                // Reloads challenge info so the card counters on screen include
                                // the cards just granted.
                                loadChallengeInfo();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MxrRequest.timeOutError(QAActivity.this, error);
            }
        }
        );
        VolleyManager.getInstance().addRequest(loadTaskRequest);
    }

    /**
     * Builds the share image from a separate layout inflated with no parent, so it is never shown;
     * it holds the ranking, beat percentage, a second radar and the user's name and photo.
     */
    private void initSharePicture() {
        View v = LayoutInflater.from(this).inflate(R.layout.activity_qasuccess, null);
        TextView rank = (TextView) v.findViewById(R.id.qa_share_rank);
        TextView rate = (TextView) v.findViewById(R.id.qa_share_rate);
        TextView name = (TextView) v.findViewById(R.id.qa_share_user_name);
        final ScrollView sc = (ScrollView) v.findViewById(R.id.qa_share_scroll);
        CircleImageView portrait=(CircleImageView)v.findViewById(R.id.qa_share_user_photo);

        RadarView radarView = (RadarView) v.findViewById(R.id.qs_ability_content);

        rank.setText(challengeIndexInfo.getLastWeekRanking()+"");
        rate.setText(challengeIndexInfo.getBeatPerCent()+"%");
        // The share layout's radar gets the same stats as the on-screen one through initAbility.
        initAbility(radarView,challengeIndexInfo.getQaChallengeUserAnswerStats());

        User user = MXRDBManager.getInstance(this).getUserIfExist();
        if (user != null) {
            name.setText(user.getName());
            String headPath = user.getImagePath(); // 用户头像
            portrait.setVip(UserCacheManage.get().getVipFlag());
            if (!TextUtils.isEmpty(headPath)) {
                if (headPath.equals("register") || headPath.equals("login"))
                    portrait.setImageResource(R.drawable.head_default);
                else
                    // the picture is saved again once the photo has loaded
                    Picasso.with(this).load(headPath).placeholder(R.drawable.head_default).error(R.drawable.head_default)
                            .noFade().into(portrait, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // Saves again once the remote photo has loaded, overwriting
                                    // the earlier file with one that shows the real photo instead
                                    // of the placeholder.
                                    saveSharePicture(sc);
                                }

                                @Override
                                public void onError() {
                                }
                            });
            } else {
                portrait.setImageResource(R.drawable.head_default);
            }

        }
        // Saves straight away so a file exists even if the photo never loads; a failed photo load
        // leaves this version in place.
        saveSharePicture(sc);
    }

    /**
     * Because the view was never attached, it must be measured and laid out by hand before it can
     * be drawn. Unspecified size specs let the ScrollView take its full content size, and laying
     * it out at the origin with that size lets the whole content, not just a visible part, go into
     * the bitmap.
     */
    private void saveSharePicture(ScrollView sc) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        sc.measure(w, h);
        sc.layout(0, 0, sc.getMeasuredWidth(), sc.getMeasuredHeight());
        sc.buildDrawingCache();
        Bitmap bm = ScreenShotUtil.getBitmapByView(sc);
        // Each call replaces sharePicPath, so the path always points to the most recently saved
        // picture.
        sharePicPath = ScreenShotUtil.savePic(bm);
    }

    String sharePicPath;
    /**
     * Shares only the saved image, with empty title and text, and hands the outcome to
     * SharedListener.
     */
    public void showShareDialog(){
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("");
        oks.setText("");
        oks.setImagePath(sharePicPath);
        SharedListener sharedListener = new SharedListener();
        oks.setCallback(sharedListener);
        oks.show(this,true);
    }

    /**
     * Configures any given radar view the same way refreshData does (three layers, white styling,
     * top value 10, rate divided by 10); it is used for the radar inside the share picture.
     */
    public void initAbility(RadarView abilityView, ArrayList<ChallengeAnswerStats> list) {

        abilityView.setEmptyHint("无数据");

        ArrayList<Integer> color = new ArrayList<Integer>();

        abilityView.setLayer(3);
        Collections.addAll(color,
                Color.parseColor("#baffffff"),
                Color.parseColor("#99ffffff"),
                Color.parseColor("#66ffffff"));
        abilityView.setLayerColor(color);
        abilityView.setVertexTextColor(Color.WHITE);
        abilityView.setVertexLineColor(Color.WHITE);
        abilityView.setLayerLineColor(Color.WHITE);

        abilityView.setMaxValue(10.0F);

        List<String> vertexText = new ArrayList<String>();

        List<Float> data = new ArrayList<Float>();

        // The try keeps labels and values aligned: a rate that cannot be read still contributes 0.
        for (ChallengeAnswerStats item:list) {
            vertexText.add(item.getTagName());
            try {
                data.add(item.getCorrectRate()/10.0f);
            }catch (Exception e)
            {
                data.add(0.0f);
            }
        }


        abilityView.setVertexText(vertexText);
        abilityView.setRotationEnable(false);
        abilityView.setWebMode(2);

        ArrayList<Integer> icons = new ArrayList<Integer>();
        Collections.addAll(icons,
                R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher
                , R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher);
        abilityView.setVertexIconResid(icons);

        RadarData d = new RadarData(data);
        abilityView.addData(d);
        abilityView.animeValue(0);
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 250,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(-1);//不停的动画
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setDuration(0);
        abilityView.startAnimation(rotateAnimation);

    }



    @Override
    public void onClick(View v) {
        // The timestamp is updated before the branch runs, so a tap that ends up doing nothing,
        // such as tools before data has loaded, still blocks other taps for three seconds.
        if (System.currentTimeMillis() - mCurrentTime >= FAST_CLICK_DELAY_TIME) {
            mCurrentTime = System.currentTimeMillis();
            int id = v.getId();
            if (id == R.id.qa_back) {
                QAActivity.this.finish();
            } else if (id == R.id.qa_share) {
                // Reuses the saved picture while its file still exists; otherwise it is rebuilt
                // first, which is only possible once challenge data has loaded, and with no data
                // the tap does nothing.
                if (sharePicPath != null && new File(sharePicPath).exists()){
                    showShareDialog();//分享
                }else {
                    if (challengeIndexInfo !=null)
                    {
                        initSharePicture();
                        showShareDialog();//分享
                    }

                }
            } else if (id == R.id.qa_rank_linear) {
                Intent intent = new Intent(QAActivity.this,RankActivity.class);
                startActivity(intent);
            } else if (id == R.id.qa_tools_linear && challengeIndexInfo != null) {
                Intent toolsIntent = new Intent(QAActivity.this,ToolStoreActivity.class);
                toolsIntent.putExtra("lastWeekRanking" ,challengeIndexInfo.getLastWeekRanking());
                toolsIntent.putExtra("beatPerCent" ,challengeIndexInfo.getBeatPerCent());
                toolsIntent.putExtra("qaChallengeUserAnswerStats" ,challengeIndexInfo.getQaChallengeUserAnswerStats());
                startActivity(toolsIntent);
            } else if (id == R.id.qa_start_challenge && challengeIndexInfo != null) {
                // Remaining chances are total minus used, for example 5 total and 3 used leaves 2
                // and starts the game, while 5 and 5 leaves 0 and shows the "no chances left"
                // message.
                if (challengeIndexInfo.getTotalNum() - challengeIndexInfo.getUsedNum() > 0) {
                    Intent startGameIntent = new Intent(QAActivity.this, AnswerGameActivity.class);
                    startGameIntent.putExtra("rebootNums", challengeIndexInfo.getReliveCardNum());//复活卡数量
                    startGameIntent.putExtra("skillNums", challengeIndexInfo.getRemoveWrongCardNum());//出错卡数量
                    // The game receives the remaining chance count, not the total.
                    startGameIntent.putExtra("lives", challengeIndexInfo.getTotalNum() - challengeIndexInfo.getUsedNum());//机会数量
                    startGameIntent.putExtra("mxzNums", reminMXZ);//梦想值数量
                    startGameIntent.putExtra("maxRights", challengeIndexInfo.getBestRecord());//最高记录
                    startActivity(startGameIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "机会用尽，明天再试吧！", Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.qa_start_pk) {
                Intent pkIntent = new Intent(QAActivity.this, PKSearchActivity.class);
                startActivity(pkIntent);
            } else if (id == R.id.qa_medal_linear) {
                Intent medalIntent = new Intent(this, BrainWarMedalActivity.class);
                // Counts medals whose isHold equals 1, for example flags 1, 0, 1 give 2; if
                // metalList is null the extra is left out.
                if (metalList != null) {
                    int index = 0;
                    for (int i = 0; i < metalList.size(); i++) {
                        if (metalList.get(i).isHold == 1) {
                            index++;
                        }
                    }
                    medalIntent.putExtra(".metal_count", index);
                }
                startActivity(medalIntent);
            }

        }

    }

    /**
     * Requests the user's remaining points: the logged-in user ID is turned into text, encrypted,
     * Base64-encoded and appended to the user-info URL.
     */
    public void getMxz() {
        String sign = String.valueOf(MXRDBManager.getInstance(QAActivity.this).getLoginUserID());

        byte[] temp = Cryption.encryption(sign, true);
        String param = Base64.encode(temp);
        // Line breaks from the Base64 output are stripped so the parameter stays a single unbroken
        // part of the URL.
        param = param.replace("\r", "").replace("\n", "");
        String url = URLS.GET_USER_INFO + param;
        MxrRequest loadTaskRequest = new MxrRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response, QAActivity.this)) {
                            return;
                        }
                        String result = response.optString("Body");
                        String deStr = Cryption.decryption(result);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(deStr);
                            // optInt leaves reminMXZ at 0 when the decrypted body has no "userMXZ"
                            // field.
                            reminMXZ = jsonObject.optInt("userMXZ");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }
        );
        VolleyManager.getInstance().addRequest(loadTaskRequest);

    }

    /**
     * Returning from the game, store or search screens reloads challenge, head-to-head and medal
     * data so counts used up or earned elsewhere are shown.
     */
    @Override
    protected void onResume() {
        loadChallengeInfo();

        loadPKInfo();

        loadMedalListInfo();
        super.onResume();
    }


    // 分享监听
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
}
