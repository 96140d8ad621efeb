/*
 * Shows a question-challenge ranking screen. initView binds the views and sets up the toolbar,
 * then initData asks a RankManager for the data and passes this activity as its RankManager.IRank
 * callback. onRank then fills three areas from one GsRank result: the top entry's header, the
 * current user's rank panel, and the full list through QaRankAdapter. On Lollipop and later the
 * toolbar is made taller by the status-bar height so it draws beneath the status bar.
 */
package com.syviria.oldapp.dreambook.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.QaRankAdapter;
import com.syviria.oldapp.dreambook.manager.RankManager;
import com.syviria.oldapp.dreambook.model.gson.GsRank;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;

public class RankActivity extends AppCompatActivity implements RankManager.IRank {
    private RecyclerView rvRank;

    private Toolbar toolbar;
    /**
     * Read once in initToolbar and used by setToolbarLocation to add room for the status bar above
     * the toolbar content.
     */
    private int mStatusBarHeight;

    private CircleImageView civTopUserImg, civUserImg;
    private TextView tvTopUserName, tvMyRank, tvMyRankContent, tvMyAnswerCount;

    private TextView  arWeeklyRank,tvAnswerCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        // initView runs first so the view fields are set before the rank request whose result
        // writes into them.
        initView();
        initData();
    }

    private void initData() {
        // A fresh RankManager is used for each request; the result comes back through onRank
        // because this activity implements IRank.
        RankManager rankManager = new RankManager();
        rankManager.getRank(this);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        civTopUserImg = (CircleImageView) findViewById(R.id.civTopUserImg);
        tvTopUserName = (TextView) findViewById(R.id.tvTopUserName);
        tvAnswerCount= (TextView) findViewById(R.id.tvAnswerCount);

        arWeeklyRank= (TextView) findViewById(R.id.ar_weekly_rank);
        rvRank = (RecyclerView) findViewById(R.id.rvRank);

        civUserImg = (CircleImageView) findViewById(R.id.civUserImg);
        tvMyRank = (TextView) findViewById(R.id.tvMyRank);
        tvMyRankContent = (TextView) findViewById(R.id.tvMyRankContent);
        tvMyAnswerCount = (TextView) findViewById(R.id.tvMyAnswerCount);

        initToolbar();
    }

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
        // The status-bar height must be known before setToolbarLocation, which adds it to the
        // toolbar height.
        mStatusBarHeight = ARUtil.getInstance().getStatusBarHeight(this);
        setToolbarLocation();
    }

    private void setToolbarLocation() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
        // In onCreate the toolbar has not been measured yet, so getHeight() returns 0 and the
        // login_register_56 dimension is used instead.
        int height = (toolbar.getHeight() != 0) ? toolbar.getHeight() : (int) getResources().getDimension(R.dimen.login_register_56);

        // The status-bar height is added both to the layout height and as top padding, so the
        // toolbar content keeps its original height below the status bar; for example, a 72 px
        // status bar and a 168 px toolbar give a 240 px height with 72 px top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            params.height = mStatusBarHeight + height;
            toolbar.setPadding(0, mStatusBarHeight, 0, 0);
        } else {
            params.height = height;
        }
    }

    @Override
    public void onRank(GsRank rank) {
        // A null result leaves every view with its layout defaults.
        if (rank == null) {
            return;
        }
        //Top 1
        final GsRank.Rank topRankData = rank.getQaChallengeRankingInfoList().get(0);
        Glide.with(this).load(topRankData.getUserLogo()).into(civTopUserImg);
        civTopUserImg.setVip(topRankData.getVipFlag());
        tvTopUserName.setText(topRankData.getUserName());
        tvAnswerCount.setText(getString(R.string.answer_qa_count,topRankData.getContinuousCorrectNum()));
        //个人
        Glide.with(this).load(rank.getUserLogo()).into(civUserImg);

        int correctStreak = rank.getContinuousCorrectNum();
        int userRank = rank.getUserRanking();
        // The branch order matters: a zero streak is checked first, so it shows the not-ranked
        // text whatever the rank is. For example, streak 5 with rank 1200 takes the second branch,
        // and streak 5 with rank 37 shows "37" plus a sentence with 37 coloured through
        // Html.fromHtml.
        if (correctStreak == 0) {
            tvMyRank.setText("未上榜");
            tvMyRankContent.setText("赶紧去答题吧～");
        } else if (999 < userRank) {
            tvMyRank.setText("未上榜");
            tvMyRankContent.setText("我排在1000名之外");
        } else {
            tvMyRank.setText("" + userRank);
            String content = "我排在第<font color='#27C799'>" + userRank + "</font>位";
            Spanned spanned = Html.fromHtml(content);
            tvMyRankContent.setText(spanned);
        }
        // The streak count is shown in all three branches, e.g. "0题" when nothing has been
        // answered.
        tvMyAnswerCount.setText("" + correctStreak + "题");

        // A new layout manager and adapter are set on every onRank call, replacing any list shown
        // before.
        LinearLayoutManager layoutManager = new LinearLayoutManager(RankActivity.this,LinearLayoutManager.VERTICAL,false);
        rvRank.setLayoutManager(layoutManager);
        QaRankAdapter mAdapter= new QaRankAdapter(rank.getQaChallengeRankingInfoList(),RankActivity.this);
        rvRank.setAdapter(mAdapter);
    }



}
