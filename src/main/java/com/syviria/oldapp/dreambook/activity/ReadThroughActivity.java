/*
 * Plays one audio clip of a book reading, named by the launching intent, optionally limited to a
 * start and end window, and lets the user move to the neighbouring books of the same series. A
 * Timer thread posts ticks to mHandler, which moves the seek bar and loops the window; mIsStart,
 * mMediaPlayer and mTimer are shared by every play, pause, seek and replay path. loadGuidList
 * fetches the series order asynchronously, so guidList is null until its response arrives, and the
 * previous and next buttons are laid out from it. Choosing a neighbour either opens it, if it is
 * fully downloaded on the shelf, or fetches its details into mStoreBook and starts a download. The
 * IDownloadListener callbacks then report progress on the two wave views. onCreate must call
 * initView before anything touches the views, and it creates the notification helper before the
 * automatic first click so that the helper sees the playing state.
 */
package com.syviria.oldapp.dreambook.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookGuidModel;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.LoadInfor;
import com.syviria.oldapp.dreambook.model.ReadThroughPlayBack;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DateUtil;
import com.syviria.oldapp.dreambook.util.DefaultDrawableUtil;
import com.syviria.oldapp.dreambook.util.ImageUtil;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.WaveHelper;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.DBBookShelfManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.oldapp.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.shelf.ShelfBookStatusCheckHelper;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.ReadThroughBuyTipDialog;
import com.syviria.oldapp.dreambook.view.dialog.ReadThroughDownloadTipDialog;
import com.syviria.oldapp.dreambook.view.widget.GermanyCircleImageView;
import com.syviria.oldapp.dreambook.view.widget.WaveView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick serves every clickable view registered in initView, and the download callbacks arrive
 * through the registration made in onCreate.
 */
public class ReadThroughActivity extends ToolbarActivity implements View.OnClickListener, IDownloadListener {

    private ReadThroughPlayBack mReadThroughPlayBack;
    private View mPlayPauseView;
    private View mReadingAnimationView;
    private TextView tvTitle;
    private TextView mClassName;
    private GermanyCircleImageView ivIcon;
    private ImageButton ivBtnBack;
    private ImageButton ivBtnForward;
    private ImageButton nextSetBtn;
    private ImageButton previousBtn;
    private SeekBar mSeekBar;
    private TextView tvTimeStart;
    private TextView tvTimeTotal;
    private ObjectAnimator animator;
    private FinalBitmap mFinalBitmap;
    /**
     * True between startMedia and stopMedia; playOrPauseAudio toggles on it, and timer ticks are
     * only forwarded while it is set.
     */
    private boolean mIsStart = false;
    /**
     * Any click within 2000 ms of the last accepted click is ignored by onClick, whichever button
     * it hits.
     */
    private static final int FAST_CLICK_DELAY_TIME = 2000;
    /**
     * Skip step in milliseconds used by seekTO in both directions.
     */
    private static final int SEEK_DURATION = 15000;
    /**
     * Orientation codes for seekTO; any other value falls through the switch and seeks to the
     * unchanged position.
     */
    private static final int SEEK_BACK = 1;
    private static final int SEEK_FORWARD = 3;
    /**
     * Message codes for mHandler; they share numeric values with the seek codes but are only
     * compared against msg.what.
     */
    private final int ASSIGN_SEEKBAR = 1;
    private final int PREVIOUS_NEXT = 2;
    private final int DOWNLOAD_PREVIOUS_FINISH = 3;
    private final int DOWNLOAD_NEXT_FINISH = 4;
    private final int DOWNLOADING_PREVIOUS = 5;
    private final int DOWNLOADING_NEXT = 6;
    private final int DOWNLOADING_PREVIOUS_STOP = 7;
    private final int DOWNLOADING_NEXT_STOP = 8;
    /**
     * Delay and period of the progress timer, so the seek bar is refreshed about ten times a
     * second.
     */
    private final int INTERVAL_TIME = 100;

    private PlayControlReceiver mPlayControlReceiver;
    private MediaPlayer mMediaPlayer;
    private String mMediaPath;
    private String mIconPath;
    private String mCreateDate;
    private Timer mTimer;
    /**
     * Set when a forward seek reaches the end of the clip, so replayMedia does nothing and
     * playback stays stopped at the end; any other seek, start or progress change clears it.
     */
    private boolean seekToPause = false;
    /**
     * Milliseconds once onCreate has scaled the "play_begin" seconds by 1000.
     */
    private float mStartTime = 0;
    /**
     * -1 means no end limit; otherwise milliseconds, e.g. a "play_end" of 12.5 becomes 12500.
     */
    private float mEndTime = -1;
    /**
     * Length of the playable window, computed in startMedia.
     */
    private float mDuration = 0;
    private int mMax = 0;
    private String bookID;
    /**
     * Set only when a broadcast with fromIntent 1 paused playback, so a second such broadcast
     * resumes only what it paused itself.
     */
    private boolean mIsPauseByPhone = false;
    private RelativeLayout rlBackground;
    private WaveView nextsetWave;
    private WaveView previousWave;
    private TextView nextsetTxt;
    private TextView previousTxt;
    private WaveHelper mNextWaveHelper;
    private WaveHelper mPreviousWaveHelper;

    /**
     * Series entries from loadGuidList; the list is null until the first response and is replaced
     * on each one.
     */
    private List<BookGuidModel> guidList;
    private ReadThroughBuyTipDialog readThroughBuyTipDialog;
    private ReadThroughDownloadTipDialog readThroughDownloadTipDialog;
    /**
     * Details of the neighbour being fetched or downloaded, recreated by loadNextBook. Load state
     * 2 is set while progress arrives, 1 when paused and 3 on success.
     */
    private StoreBook mStoreBook;
    private UnlockBook unlockBook;
    /**
     * Copied from the "index" field of the entry matching bookID and then used as a position into
     * guidList; it stays 0 when no entry matches.
     */
    private int bookIndex;
    private boolean isActivated;
    private ArrayList<Book> items = null;
    private Book book = null;

    /**
     * Border colour of a wave while downloading; mBorderDownFinishColor replaces it once the
     * download finishes.
     */
    private int mBorderColor = Color.parseColor("#27C79A");
    private int mBorderDownFinishColor = Color.parseColor("#27C799");
    private int mBorderWidth = 10;
    /**
     * GUID of the neighbour the user last chose, compared against by the download callbacks and
     * the wave clicks.
     */
    private String mBookGuid;

    /**
     * Converts the cached downloaded byte count into a percentage, e.g. 30 MB of 40 MB gives 75.0.
     * It stores that percentage, mirrors it into mStoreBook when the book is the selected one, and
     * updates whichever neighbour's wave matches.
     */
    @Override
    public void onDownLoading(LoadInfor loadInfor) {
        if (loadInfor != null) {

            long downloadedSize = DownloadHelper.getInstance().getCachedProgressData(loadInfor.getBookGUID());
            // The cached count can exceed the declared size, so it is clamped to the size first,
            // keeping the percentage at or below 100.
            if (downloadedSize > loadInfor.getBookSize()) {
                downloadedSize = loadInfor.getBookSize();
            }
            float downloadPercent = downloadedSize * 100F / (loadInfor.getBookSize());
            // Capped at 99.9 so that 100 is reported only by onDownloadSuccessful.
            downloadPercent = downloadPercent > 99.9F ? 99.9F : downloadPercent;

            // Written for every book reported, including books that are not neighbours of the
            // current one.
            MXRDBManager.getInstance(this).updateDownloadPercentForBook(loadInfor.getBookGUID(), downloadPercent);

            if (mStoreBook != null && loadInfor.getBookGUID().equals(mBookGuid)) {
                mStoreBook.setDownloadPercent(downloadPercent);
                mStoreBook.setLoadState(2);
            }

            // The wave helper takes a fraction from 0 to 1, so 75.0 becomes 0.75. The label is set
            // through mHandler, which reads the percentage from mStoreBook rather than from this
            // value.
            if (guidList != null && bookIndex > 0 && loadInfor.getBookGUID().equals(guidList.get(bookIndex - 1).getBookGuid())) {
                mPreviousWaveHelper.setProgress(downloadPercent / 100);
                mPreviousWaveHelper.start();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(DOWNLOADING_PREVIOUS);
                }
            } else if (guidList != null && bookIndex < guidList.size() - 1
                    && loadInfor.getBookGUID().equals(guidList.get(bookIndex + 1).getBookGuid())) {
                mNextWaveHelper.setProgress(downloadPercent / 100);
                mNextWaveHelper.start();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(DOWNLOADING_NEXT);
                }
            }

            // Second pass over the same neighbour test: load state 1 switches that side's label to
            // the paused text.
            if (guidList != null && bookIndex > 0 && loadInfor.getBookGUID().equals(guidList.get(bookIndex - 1).getBookGuid())) {
                if (loadInfor.getLoadState() == 1) {
                    if (mHandler != null&&mHandler!=null) {
                        mHandler.sendEmptyMessage(DOWNLOADING_PREVIOUS_STOP);
                    }
                }
            } else if (guidList != null && bookIndex < guidList.size() - 1
                    && loadInfor.getBookGUID().equals(guidList.get(bookIndex + 1).getBookGuid())) {
                if (loadInfor.getLoadState() == 1) {
                    if (mHandler != null&&mHandler!=null) {
                        mHandler.sendEmptyMessage(DOWNLOADING_NEXT_STOP);
                    }
                }
            }

        }
    }

    /**
     * Finish callback: when a book other than mBookGuid finishes while a neighbour is being
     * tracked, it returns without touching the views or the database.
     */
    @Override
    public void onDownloadSuccessful(LoadInfor loadInfor) {
        if (loadInfor != null && mStoreBook != null && !loadInfor.getBookGUID().equals(mBookGuid)) {
            return;
        }

        // Repaints the finished neighbour's wave through mHandler, checking the previous side
        // before the next side.
        if (guidList != null && bookIndex > 0 && loadInfor.getBookGUID().equals(guidList.get(bookIndex - 1).getBookGuid())) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(DOWNLOAD_PREVIOUS_FINISH);
            }
        } else if (guidList != null && bookIndex < guidList.size() - 1
                && loadInfor.getBookGUID().equals(guidList.get(bookIndex + 1).getBookGuid())) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(DOWNLOAD_NEXT_FINISH);
            }
        }

        // Records the book as fully downloaded with state 3, which loadNextBook later sees as 100
        // percent on the shelf and opens directly.
        MXRDBManager.getInstance(this).updateDownloadPercentForBook(loadInfor.getBookGUID(), 100F);
        MXRDBManager.getInstance(this).updateDownloadStateForBook(loadInfor.getBookGUID(), 3);

        if (mStoreBook != null) {
            mStoreBook.setDownloadPercent(100F);
            mStoreBook.setLoadState(3);
        }
    }

    /**
     * Receives the play/pause and stop actions registered in registerPlayControlReceiver and
     * unregistered in onDestroy.
     */
    public class PlayControlReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // Defaults to 0, so a broadcast without the extra takes the plain toggle branch.
            int fromIntent = intent.getIntExtra("fromIntent", 0);

            if (ReadThroughPlayBack.ACTION_PLAY_PAUSE.equals(intent.getAction())) {
                // With fromIntent 1 it only pauses running playback, or resumes playback that this
                // same path paused, so a pause made by the user is not undone.
                if (fromIntent == 1) {
                    // IF PLAYING THEN PAUSE
                    if (isMediaPlaying()) {
                        playOrPauseAudio();
                        mIsPauseByPhone = true;
                    }
                    // IF PAUSE AND THE MUSIC IS PAUSE BY PLAY STATE
                    // THEN START
                    else if (isMediaPause() && mIsPauseByPhone) {
                        playOrPauseAudio();
                    }
                } else {
                    playOrPauseAudio();
                }
            } else if (ReadThroughPlayBack.ACTION_STOP.equals(intent.getAction())) {
                // The activity teardown in onDestroy then cancels the notification and releases
                // the player.
                finish();
            }
        }
    }

    /**
     * Returns 0 while no neighbour is being tracked.
     */
    private float getDownloadPercent() {
        if (mStoreBook != null) {
            return mStoreBook.getDownloadPercent();
        }

        return 0;
    }

    /**
     * Created while the activity is constructed on the main thread, so it runs there; the Timer
     * thread and the download callbacks route every view change through it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Moves the seek bar to the current position. Once a set end time is reached it
                // loops the window, e.g. with mEndTime 12500 a tick at 12510 stops the timer and
                // calls replayMedia.
                case ASSIGN_SEEKBAR: {
                    if (mMediaPlayer == null) {
                        return;
                    }

                    int position = mMediaPlayer.getCurrentPosition();

                    mSeekBar.setProgress(position);

                    tvTimeStart.setText(DateUtil.calculate(mMediaPlayer.getCurrentPosition()));

                    if (mEndTime != -1 && position >= mEndTime) {
                        stopTimer();
                        replayMedia();
                    }
                }
                break;

                // With one book both buttons are hidden; the first book swaps the previous
                // button's background and the last book swaps the next button's background; the
                // others show both with their current backgrounds.
                case PREVIOUS_NEXT: {
                    if (guidList == null || guidList.size() <= 0) {
                        return;
                    }
                    int totalBookNum = guidList.size();
                    if (totalBookNum == 1) {
                        previousBtn.setVisibility(View.GONE);
                        nextSetBtn.setVisibility(View.GONE);
                    } else if (bookIndex == 0) {
                        previousBtn.setVisibility(View.VISIBLE);
                        previousBtn.setBackgroundResource(R.drawable.icon_previousposts_dark);
                        nextSetBtn.setVisibility(View.VISIBLE);
                    } else if (bookIndex == totalBookNum - 1) {
                        previousBtn.setVisibility(View.VISIBLE);
                        nextSetBtn.setVisibility(View.VISIBLE);
                        nextSetBtn.setBackgroundResource(R.drawable.icon_before_darkk);
                    } else {
                        previousBtn.setVisibility(View.VISIBLE);
                        nextSetBtn.setVisibility(View.VISIBLE);
                    }
                }
                break;

                // Paints the previous wave in its finished state: white fill, the finished border
                // colour and the finished label.
                case DOWNLOAD_PREVIOUS_FINISH: {
                    previousWave.setBorder(mBorderWidth, mBorderDownFinishColor);
                    previousWave.setWaveColor(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));
                    previousTxt.setText("阅读");
                    previousTxt.setTextColor(mBorderDownFinishColor);
                    mPreviousWaveHelper.setProgress(100F);
                    mPreviousWaveHelper.start();
                }
                break;

                case DOWNLOAD_NEXT_FINISH: {
                    nextsetWave.setBorder(mBorderWidth, mBorderDownFinishColor);
                    nextsetWave.setWaveColor(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));
                    nextsetTxt.setText("阅读");
                    nextsetTxt.setTextColor(mBorderDownFinishColor);
                    mNextWaveHelper.setProgress(100F);
                    mNextWaveHelper.start();
                }
                break;

                // Formats with one decimal, e.g. 47.25 shows as 47.3%.
                case DOWNLOADING_PREVIOUS: {
                    if (null != mStoreBook) {
                        previousTxt.setText(String.format("%.1f%%", mStoreBook.getDownloadPercent()));
                    }
                }
                break;

                case DOWNLOADING_NEXT: {
                    if (null != mStoreBook) {
                        nextsetTxt.setText(String.format("%.1f%%", mStoreBook.getDownloadPercent()));
                    }

                }
                break;

                // Paused label for the previous side, posted by onDownLoading when the load state
                // is 1.
                case DOWNLOADING_PREVIOUS_STOP: {
                    previousTxt.setText("暂停");
                }
                break;
                case DOWNLOADING_NEXT_STOP: {
                    nextsetTxt.setText("暂停");
                }
                break;
            }
        }
    };

    @Override
    public void onUpdateQueueView() {

    }

    /**
     * Order matters: initView runs first because the intent extras are written into its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readthrough_layout);
        ShelfBookStatusCheckHelper.getInstance(this).refreshDataFromServer(this);
        MXRDownloadManager.getInstance(this).registerDownloadListener(this);
        initView();
        mFinalBitmap = ((MainApplication) getApplication()).getFinalBitmap();

        Intent intent = getIntent();
        String bookName = null;
        if (intent != null) {
            mMediaPath = intent.getStringExtra("audioPath");
            // The intent gives seconds; they are stored as milliseconds.
            mStartTime = intent.getFloatExtra("play_begin", 0) * 1000;
            mEndTime = intent.getFloatExtra("play_end", -1);
            bookID = intent.getStringExtra("bookID");
            loadGuidList(bookID);
            // Only a real end time is scaled, so the -1 sentinel survives.
            if (mEndTime != -1) {
                mEndTime *= 1000;
            }
            String readName = intent.getStringExtra("read_name");
            if (!TextUtils.isEmpty(readName)) {
                mClassName.setText(readName);
            }
            mIconPath = intent.getStringExtra("path");
            mCreateDate = intent.getStringExtra("createDate");

            bookName = intent.getStringExtra("bookName");
        }

        registerPlayControlReceiver();
        // Must exist before the click below, because startMedia reports the playing state to it.
        mReadThroughPlayBack = new ReadThroughPlayBack(ReadThroughActivity.this, bookName);
        // Routes through onClick, so playback starts at once and the 2 s click guard starts
        // counting from here.
        mPlayPauseView.performClick();

        setBackGround(mIconPath);
    }

    /**
     * Uses the locally cached icon when present. Otherwise Picasso loads the path into ivIcon and,
     * on success, a blurred ARGB_8888 copy at radius 25 becomes the page background.
     */
    private void setBackGround(String path) {
        Bitmap iconCacheBitmap = getIconCacheBitmap();
        if (iconCacheBitmap == null) {
            Picasso.with(this).load(path).placeholder(DefaultDrawableUtil.getInstance(this).getDisableCoverDrawable()).error(
                    DefaultDrawableUtil.getInstance(this).getDisableCoverDrawable()).into(ivIcon, new com.squareup.picasso.Callback() {
                @Override public void onSuccess() {
                    Bitmap bitmap = ((BitmapDrawable) ivIcon.getDrawable()).getBitmap();

                    Bitmap bitmap1 = ImageUtil.blur(ReadThroughActivity.this, bitmap.copy(Bitmap.Config.ARGB_8888, false), 25f);
                    rlBackground.setBackground(new BitmapDrawable(getResources(), bitmap1));
                }

                @Override public void onError() {

                }
            });
        } else {
            ivIcon.setImageBitmap(iconCacheBitmap);

            Bitmap bitmap1 = ImageUtil.blur(ReadThroughActivity.this, iconCacheBitmap.copy(Bitmap.Config.ARGB_8888, false), 25f);
            rlBackground.setBackground(new BitmapDrawable(getResources(), bitmap1));
        }
        // The rotation really begins here: resume in startMedia has no effect on an animator that
        // has never been started.
        animator.start();
    }

    /**
     * Looks under the external storage app folder for this book, preferring the book icon over the
     * user picture; it returns null if neither file exists, and decodeFile itself can also return
     * null.
     */
    @Nullable private Bitmap getIconCacheBitmap() {
        String bookIconPath =
                Environment.getExternalStorageDirectory() + File.separator + "DreamBook" + File.separator + bookID + File.separator
                        + "bookIcon.png";
        String userBookIconPath =
                Environment.getExternalStorageDirectory() + File.separator + "DreamBook" + File.separator + bookID + File.separator
                        + "UserPicture" + File.separator + "bookIcon.png";
        File bookIconFile = new File(bookIconPath);
        File userIconFile = new File(userBookIconPath);
        if (bookIconFile.exists()) {
            return BitmapFactory.decodeFile(bookIconPath);
        } else if (userIconFile.exists()) {
            return BitmapFactory.decodeFile(userBookIconPath);
        } else {
            return null;
        }
    }

    /**
     * The receiver stays registered for the activity's lifetime.
     */
    private void registerPlayControlReceiver() {
        mPlayControlReceiver = new PlayControlReceiver();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(ReadThroughPlayBack.ACTION_PLAY_PAUSE);
        intentfilter.addAction(ReadThroughPlayBack.ACTION_STOP);
        registerReceiver(mPlayControlReceiver, intentfilter);
    }

    /**
     * Unregisters the play-control receiver.
     */
    private void unRegisterColorEggListener() {
        if (mPlayControlReceiver != null) {
            unregisterReceiver(mPlayControlReceiver);
        }
    }

    /**
     * Looks up the views and wires their listeners. Both download waves start as circles at zero
     * progress with their animation running.
     */
    private void initView() {
        mReadingAnimationView = (View) findViewById(R.id.iv_reading_animation);
        nextsetTxt = (TextView) findViewById(R.id.iac_next_progress);
        previousTxt = (TextView) findViewById(R.id.iac_previous_progress);
        nextsetWave = (WaveView) findViewById(R.id.iac_next_wave);
        nextsetWave.setOnClickListener(this);
        previousWave = (WaveView) findViewById(R.id.iac_previous_wave);
        previousWave.setOnClickListener(this);

        previousWave.setBorder(60, mBorderColor);
        previousWave.setShapeType(WaveView.ShapeType.CIRCLE);
        previousWave.setWaveColor(Color.parseColor("#A9E9D7"), Color.parseColor("#A9E9D7"));

        mBorderColor = Color.parseColor("#27C79A");
        previousWave.setBorder(mBorderWidth, mBorderColor);

        nextsetWave.setBorder(60, mBorderColor);
        nextsetWave.setShapeType(WaveView.ShapeType.CIRCLE);
        nextsetWave.setWaveColor(Color.parseColor("#A9E9D7"), Color.parseColor("#A9E9D7"));
        nextsetWave.setBorder(mBorderWidth, mBorderColor);

        mPreviousWaveHelper = new WaveHelper(previousWave);
        mNextWaveHelper = new WaveHelper(nextsetWave);

        mPreviousWaveHelper.setProgress(0F);
        mNextWaveHelper.setProgress(0F);
        mNextWaveHelper.start();
        mPreviousWaveHelper.start();

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        mClassName = (TextView) findViewById(R.id.tv_className);
        rlBackground = (RelativeLayout) findViewById(R.id.rlBackground);
        tvTimeStart = (TextView) findViewById(R.id.tvStart);
        tvTimeTotal = (TextView) findViewById(R.id.tvTotal);

        ivIcon = (GermanyCircleImageView) findViewById(R.id.ivBookIcon);

        // Toolbar back releases the player and notification before closing.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAudio();
                finish();
            }
        });

        mToolbar.setTitle("");
        tvTitle.setText(getTitle());

        mPlayPauseView = (View) findViewById(R.id.ivBtnStart);
        mPlayPauseView.setOnClickListener(this);

        previousBtn = (ImageButton) findViewById(R.id.iac_previous);
        previousBtn.setOnClickListener(this);
        nextSetBtn = (ImageButton) findViewById(R.id.iac_next_set);
        nextSetBtn.setOnClickListener(this);
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        // Seek bar units are milliseconds, because startMedia sets its maximum to the clip
        // duration.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mMediaPlayer != null) {
                    // Releasing the thumb seeks and resumes, even if playback had been paused.
                    mMediaPlayer.seekTo(seekBar.getProgress());
                }
                startMedia();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Called for programmatic updates too, including each timer tick, which is why
                // seekTO sets seekToPause only after moving the bar.
                seekToPause = false;
                tvTimeStart.setText(DateUtil.calculate(progress));
            }
        });

        // One full turn every 10 s at constant speed, repeated without end.
        animator = ObjectAnimator.ofFloat(ivIcon, "rotation", 0.0f, 360.0f);
        animator.setDuration(10000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
    }

    /**
     * Time of the last accepted click, used by the guard in onClick.
     */
    private long mCurrentTime = 0;

    @Override
    public void onClick(View v) {
        // A single guard for all buttons, e.g. tapping next 1.5 s after play does nothing.
        if ((System.currentTimeMillis() - mCurrentTime) < FAST_CLICK_DELAY_TIME) {
            return;
        }
        mCurrentTime = System.currentTimeMillis();

        int id = v.getId();
        if (id == R.id.ivBookIcon || id == R.id.ivBtnStart) {
            playOrPauseAudio();

        } else if (id == R.id.ivBtnBack) {
            seekTO(mMediaPlayer, SEEK_BACK);

        } else if (id == R.id.ivBtnForward) {
            seekTO(mMediaPlayer, SEEK_FORWARD);

        } else if (id == R.id.iac_previous) {
            if (bookIndex == 0) {
                Toast.makeText(getApplicationContext(), "没有上一集哦~", Toast.LENGTH_SHORT).show();
            } else {
                // Analytics event for moving to the previous book.
                MobclickAgent.onEvent(this, "ReadThrough_FrontBook");

                // Only one neighbour is tracked in mStoreBook at a time, so a running download of
                // the next book is paused before switching to the previous one.
                if (mBookGuid != null && bookIndex < guidList.size() - 1
                        && mBookGuid.equals(guidList.get(bookIndex + 1).getBookGuid())) {

                    if (mStoreBook != null && mStoreBook.getLoadState() == 2) {
                        mStoreBook.setLoadState(1);
                        nextsetTxt.setText("暂停");
                        MXRDownloadManager.getInstance(this).ctrlDownloadToPause(mStoreBook.getGUID(), true);
                    }
                }
                // Records whether the target neighbour is activated before it is loaded.
                isActivated = DBActivationManager.getInstance().isBookActivated(this, guidList.get(bookIndex - 1).getBookGuid());

                mBookGuid = guidList.get(bookIndex - 1).getBookGuid();
                loadNextBook(mBookGuid);
            }

        } else if (id == R.id.iac_next_set) {
            // Next-book path; it mirrors the previous-book path with the two sides swapped.
            int len = guidList.size();
            if (bookIndex == len - 1) {
                Toast.makeText(getApplicationContext(), "没有下一集哦~", Toast.LENGTH_SHORT).show();
            } else {
                MobclickAgent.onEvent(this, "ReadThrough_NextBook");

                if (mBookGuid != null && bookIndex > 0 && mBookGuid.equals(guidList.get(bookIndex - 1).getBookGuid())) {

                    if (mStoreBook != null && mStoreBook.getLoadState() == 2) {
                        mStoreBook.setLoadState(1);
                        previousTxt.setText("暂停");
                        MXRDownloadManager.getInstance(this).ctrlDownloadToPause(mStoreBook.getGUID(), true);
                    }
                }

                isActivated = DBActivationManager.getInstance().isBookActivated(this, guidList.get(bookIndex + 1).getBookGuid());

                mBookGuid = guidList.get(bookIndex + 1).getBookGuid();
                loadNextBook(mBookGuid);
            }

        //下载控制
        } else if (id == R.id.iac_previous_wave) {

            // Tapping the wave of the book already being tracked pauses a running download (state
            // 2); in any other state it loads the book again through loadNextBook.
            if (mStoreBook != null && (bookIndex > 0) && mStoreBook.getGUID().equals(guidList.get(bookIndex - 1).getBookGuid())) {

                if (mStoreBook.getLoadState() == 2) {
                    mStoreBook.setLoadState(1);
                    previousTxt.setText("暂停");
                    MXRDownloadManager.getInstance(this).ctrlDownloadToPause(mStoreBook.getGUID(), true);
                } else {
                    mBookGuid = guidList.get(bookIndex - 1).getBookGuid();
                    loadNextBook(mBookGuid);
                }
            } else {
                // Tapping the other side's wave first pauses the tracked download, then starts
                // loading this side's book.
                if (mBookGuid != null && bookIndex < guidList.size() - 1
                        && mBookGuid.equals(guidList.get(bookIndex + 1).getBookGuid())) {

                    if (mStoreBook != null && mStoreBook.getLoadState() == 2) {
                        mStoreBook.setLoadState(1);
                        nextsetTxt.setText("暂停");
                        MXRDownloadManager.getInstance(this).ctrlDownloadToPause(mStoreBook.getGUID(), true);
                    }
                }

                mBookGuid = guidList.get(bookIndex - 1).getBookGuid();
                loadNextBook(mBookGuid);
            }

        } else if (id == R.id.iac_next_wave) {
            // Same toggle for the next side's wave.
            if (mStoreBook != null && mStoreBook.getGUID().equals(guidList.get(bookIndex + 1).getBookGuid())) {

                if (mStoreBook.getLoadState() == 2) {
                    mStoreBook.setLoadState(1);
                    nextsetTxt.setText("暂停");
                    MXRDownloadManager.getInstance(this).ctrlDownloadToPause(mStoreBook.getGUID(), true);
                } else {
                    mBookGuid = guidList.get(bookIndex + 1).getBookGuid();
                    loadNextBook(mBookGuid);
                }
            } else {
                if (mBookGuid != null && (bookIndex > 0) && mBookGuid.equals(guidList.get(bookIndex - 1).getBookGuid())) {
                    if (mStoreBook != null && mStoreBook.getLoadState() == 2) {
                        mStoreBook.setLoadState(1);
                        previousTxt.setText("暂停");
                        MXRDownloadManager.getInstance(this).ctrlDownloadToPause(mStoreBook.getGUID(), true);
                    }
                }

                mBookGuid = guidList.get(bookIndex + 1).getBookGuid();
                loadNextBook(mBookGuid);
            }
        }
    }

    /**
     * Back skips 15 s, clamped at 0, e.g. 9000 ms becomes 0. Forward skips 15 s unless that passes
     * the end, e.g. 50000 of 60000 gives 65000, which stops playback at the end.
     */
    private void seekTO(MediaPlayer mp, int orientation) {
        seekToPause = false;
        if (mp == null) {
            return;
        }

        int position = mp.getCurrentPosition();
        switch (orientation) {
            case SEEK_BACK:
                position = position - SEEK_DURATION;
                position = position < 0 ? 0 : position;
                break;

            case SEEK_FORWARD:
                position = position + SEEK_DURATION;
                if (position >= mp.getDuration()) {
                    // Playback is left paused at the end with the bar full, instead of seeking
                    // past the duration.
                    mp.seekTo(mp.getDuration());
                    stopMedia();
                    tvTimeStart.setText(tvTimeTotal.getText());
                    mSeekBar.setProgress(mSeekBar.getMax());
                    // Set after setProgress, because the progress listener clears this flag.
                    seekToPause = true;
                    return;
                }
                break;
        }

        mp.seekTo(position);
        startMedia();
    }

    /**
     * Clears the phone-pause flag, so only a pause made by a fromIntent 1 broadcast can later be
     * resumed by one.
     */
    public void playOrPauseAudio() {
        mIsPauseByPhone = false;
        if (!mIsStart) {
            startMedia();
        } else {
            stopMedia();
        }
    }

    /**
     * Pauses without releasing the player, so startMedia can resume from the same position.
     */
    private void stopMedia() {
        stopTimer();
        mIsStart = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        if (mReadThroughPlayBack != null) {
            mReadThroughPlayBack.setPlayPauseView(false);
        }
        ARUtil.getInstance().stopAnimDrawable(mReadingAnimationView);
        // On API 19 and later the rotation is paused in place; older versions end it instead.
        if (Build.VERSION.SDK_INT >= 19) {
            animator.pause();
        } else {
            animator.end();
        }
        mPlayPauseView.setBackgroundResource(R.drawable.select_player_start);
    }

    /**
     * On first use, or after a release, it builds and synchronously prepares a player, seeks to
     * mStartTime and sizes the seek bar. It then starts playback, the timer, the notification
     * state and the animations.
     */
    private void startMedia() {
        seekToPause = false;
        if (mMediaPlayer == null) {
            boolean prepared = false;
            mMediaPlayer = new MediaPlayer();
            try {
                if (!TextUtils.isEmpty(mMediaPath)) {
                    mMediaPlayer.setDataSource(mMediaPath);
                }
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopTimer();
                        replayMedia();
                    }
                });
                mMediaPlayer.prepare();
                prepared = true;
                mMediaPlayer.seekTo((int) mStartTime);
                mSeekBar.setMax(mMediaPlayer.getDuration());
                int totalDuration = mMediaPlayer.getDuration();
                // The window runs to the clip end when no end is set or the end lies past the
                // duration, e.g. start 5000 and total 60000 give 55000; otherwise it is end minus
                // start.
                if (mEndTime == -1 || mEndTime > totalDuration) {
                    mDuration = totalDuration - mStartTime;
                } else {
                    mDuration = mEndTime - mStartTime;
                }
            } catch (IllegalStateException e) {
                Log.e("DreamBook", "playOrPauseAudio IllegalStateException error");
            } catch (IOException e) {
                Log.e("DreamBook", "playOrPauseAudio IOException error");
            } catch (Exception e) {
                Log.e("DreamBook", "playOrPauseAudio Exception error");
            }
            // A failed prepare releases the half-built player and returns with mIsStart still
            // false.
            if (!prepared) {
                mMediaPlayer.release();
                mMediaPlayer = null;
                return;
            }
        }

        // Errors above are logged, and start is skipped when the player could not be prepared.
        mMediaPlayer.start();
        tvTimeTotal.setText(DateUtil.calculate(mMediaPlayer.getDuration()));
        if (mReadThroughPlayBack != null) {
            mReadThroughPlayBack.setPlayPauseView(true);
        }
        mIsStart = true;
        startTimer();
        ARUtil.getInstance().startAnimDrawable(mReadingAnimationView);
        if (Build.VERSION.SDK_INT >= 19) {
            // Has no effect before the animator has first been started in setBackGround.
            animator.resume();
        }
        mPlayPauseView.setBackgroundResource(R.drawable.select_player_stop);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        mNextWaveHelper.cancel();
        mPreviousWaveHelper.cancel();
        super.onPause();
    }

    /**
     * Full teardown used by toolbar back and onDestroy: the notification is cancelled and the
     * player released, so the next startMedia creates a new one.
     */
    private void stopAudio() {
        if (mReadThroughPlayBack != null) {
            mReadThroughPlayBack.cancelNotification();
        }
        stopTimer();
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Stopping first ensures that only one timer ever posts ticks.
     */
    private void startTimer() {
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread, so it only posts a message and leaves the views to
                // mHandler.
                if (mIsStart) {
                    mHandler.sendEmptyMessage(ASSIGN_SEEKBAR);
                }
            }
        }, INTERVAL_TIME, INTERVAL_TIME);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Looks up the icon in the disk cache. Paths inside the app root use the encoded path alone as
     * the key; other paths add a date suffix from mCreateDate. It returns null without a path or a
     * cache.
     */
    public Bitmap getShareBitmap() {
        if (TextUtils.isEmpty(mIconPath)) {
            return null;
        }
        if (mFinalBitmap != null) {
            if (mIconPath.contains(MXRConstant.APP_ROOT_PATH)) {
                return mFinalBitmap.getBitmapFromDiskCache(MethodUtil.getInstance().encode(mIconPath));
            } else {
                return mFinalBitmap
                        .getBitmapFromDiskCache(
                                MethodUtil.getInstance().encode(mIconPath) + ARUtil.getInstance().getDateString(mCreateDate));
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        unRegisterColorEggListener();
        stopAudio();
        MXRDownloadManager.getInstance(this).unregisterDownloadListener(toString());
        super.onDestroy();
    }

    private boolean isMediaPlaying() {

        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Counts as paused only when a player exists and playback is not started, so before the first
     * start it reports false.
     */
    private boolean isMediaPause() {

        if (mMediaPlayer != null) {
            return !mIsStart;
        } else {
            return false;
        }
    }

    /**
     * Loops the playable window after completion or once mEndTime is reached, unless a forward
     * seek parked playback at the end.
     */
    private void replayMedia() {
        if (seekToPause) {
            return;
        }

        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }

        // reset returns the player to its idle state, so the source has to be set and prepared
        // again before canMediaPlay, which takes seconds, plays from mStartTime up to mEndTime.
        mMediaPlayer.reset();
        // The listener is set again after reset, so each completion loops once more.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                stopTimer();
                replayMedia();
            }
        });
        try {
            if (!TextUtils.isEmpty(mMediaPath)) {
                mMediaPlayer.setDataSource(mMediaPath);
            }
            mMediaPlayer.prepare();
            // The window is passed in seconds, converted back from the stored milliseconds.
            ARUtil.getInstance().canMediaPlay(this, mStartTime / 1000, mEndTime / 1000, mMediaPlayer.getDuration(), mMediaPlayer, 1);
            startTimer();
        } catch (IllegalStateException e) {
            Log.e("DreamBook", "playOrPauseAudio IllegalStateException error");
        } catch (IOException e) {
            Log.e("DreamBook", "playOrPauseAudio IOException error");
        } catch (Exception e) {
            Log.e("DreamBook", "playOrPauseAudio Exception error");
        }
    }

    /**
     * Inflates the speed menu with group 0 as a single-choice group; returning false means the
     * menu is not displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.meun_speed, menu);
        menu.setGroupCheckable(0, true, true);
        return false;
    }

    /**
     * Marks the chosen item checked and leaves the rest to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.setChecked(true);
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the series for bookID and decrypts the response body into a JSON array of bookGuid
     * and index pairs. The response handler builds a new guidList, sets bookIndex from the
     * matching entry and then lays out the buttons.
     */
    public void loadGuidList(final String bookID) {
        MxrRequest request =
                new MxrRequest(Request.Method.GET, URLS.RECOMMEND_BOOK_LIST + bookID, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response, ReadThroughActivity.this)) {
                            return;
                        }
                        String target = Cryption.decryption(response.optString("Body"));
                        // Created before parsing, so a malformed body leaves an empty list rather
                        // than null, and the PREVIOUS_NEXT handler then returns without changes.
                        guidList = new ArrayList<>();
                        try {
                            JSONArray responseJsonArray = new JSONArray(target);
                            for (int i = 0; i < responseJsonArray.length(); i++) {
                                JSONObject replyItemJson = responseJsonArray.optJSONObject(i);
                                BookGuidModel bookGuidModel = new BookGuidModel();
                                String bookGuid = replyItemJson.optString("bookGuid");
                                bookGuidModel.setBookGuid(bookGuid);
                                int index = replyItemJson.optInt("index");
                                bookGuidModel.setIndex(index);
                                if (bookID.equals(bookGuid)) {
                                    bookIndex = index;
                                }
                                guidList.add(bookGuidModel);
                            }
                            mHandler.sendEmptyMessage(PREVIOUS_NEXT);
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures go to the shared timeout handling, and guidList stays
                        // as it was.
                        MxrRequest.timeOutError(ReadThroughActivity.this, error);
                    }
                });
        VolleyManager.getInstance().addRequest(request);

    }

    /**
     * Finds the book on the shelf list read with argument 2. A fully downloaded book is opened
     * directly. A partial one fetches details without a prompt, and a book missing from the shelf
     * fetches details with a confirmation prompt.
     */
    public void loadNextBook(String bookguid) {
        items = DBBookShelfManager.getInstance().getShelfItem(this, 2);
        book = null;

        if (items != null) {

            // Scans the whole list, so the last entry with a matching GUID wins.
            for (int i = 0; i < items.size(); i++) {

                String guid = items.get(i).getGUID();

                if (guid.equals(bookguid)) {

                    book = items.get(i);
                }
            }

            if (book != null) {

                if (book.getDownloadPercent() == 100) {
                    downloadedBook();
                } else {
                    mStoreBook = new StoreBook();
                    getBookDetail(bookguid, false);
                }
            } else {
                mStoreBook = new StoreBook();
                getBookDetail(bookguid, true);
            }
        } else {
            mStoreBook = new StoreBook();
            getBookDetail(bookguid, true);
        }
    }

    /**
     * Type "1" books on a low-memory device show the not-enough-memory dialog and stop, but only
     * when that tip may still be shown; otherwise the book opens.
     */
    public void downloadedBook() {
        if ("1".equals(book.getBookType())) {
            MainApplication mainApplication = (MainApplication) getApplicationContext();
            if (!mainApplication.hasEnoughMemory()) {
                if (ARUtil.getInstance().canShowNotTipDialog(this)) {
                    AtomicBoolean isChecked = new AtomicBoolean(false);
                    MaterialDialogUtil.getBookNotEnoughMemDialog(this, isChecked).show();
                    return;
                }
            }
        }
        ARUtil.getInstance().openBook(book, this);
    }

    /**
     * Fills a fresh mStoreBook from the decrypted detail JSON, then asks UnlockBook whether it may
     * be downloaded free. The show flag decides between a confirmation dialog and starting the
     * download directly.
     */
    private void getBookDetail(String guID, final Boolean show) {
        MxrRequest request =
                new MxrRequest(Request.Method.GET, URLS.GET_BOOK_DETAIL + guID, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response, ReadThroughActivity.this)) {
                            return;
                        }
                        String bodyResponse = response.optString("Body");

                        // An empty body shows a missing-book toast and closes the whole player
                        // activity, not just the neighbour request.
                        if (TextUtils.isEmpty(bodyResponse)) {
                            Toast.makeText(ReadThroughActivity.this, getString(R.string.book_missing), Toast.LENGTH_SHORT).show();
                            ReadThroughActivity.this.finish();
                            return;
                        }
                        String target = Cryption.decryption(bodyResponse);
                        try {
                            JSONObject responseJson = new JSONObject(target);
                            String guid = JSONObjectHelper.optString(responseJson, "bookGUID");

                            mStoreBook.setGUID(guid);
                            mStoreBook.setBookName(JSONObjectHelper.optString(responseJson, "bookName"));
                            mStoreBook.setBookDesc(JSONObjectHelper.optString(responseJson, "bookDESC"));
                            mStoreBook.setBookSize(responseJson.optLong("bookSize"));
                            mStoreBook.setBookType(JSONObjectHelper.optString(responseJson, "bookType"));
                            mStoreBook.setFileListURL(JSONObjectHelper.optString(responseJson, "bookFileList"));
                            mStoreBook.setUnlockType(responseJson.optInt("bookUnlockType", 0));
                            mStoreBook.setCreateDate(JSONObjectHelper.optString(responseJson, "bookCreateTime"));
                            mStoreBook.setCoverImagePath(JSONObjectHelper.optString(responseJson, "bookCoverURL"));
                            // Uses the same encoded-URL plus date-string key scheme that
                            // getShareBitmap uses for disk cache lookups.
                            mStoreBook.setBookIconRealPath(
                                    MethodUtil.getInstance().encode(mStoreBook.getCoverImagePath()) + ARUtil.getInstance()
                                            .getDateString(mStoreBook.getCreateDate()));
                            mStoreBook.setBookPrice(responseJson.optDouble("bookPrice"));
                            mStoreBook.setLockedPage(JSONObjectHelper.optString(responseJson, "bookLockedPage"));
                            mStoreBook.setBookCategory(responseJson.optInt("bookCategory"));
                            mStoreBook.setPublisher(JSONObjectHelper.optString(responseJson, "bookPublisherName"));

                            int needShowInfo = responseJson.optInt("isNeedShowPublisherInfo");

                            mStoreBook.setIsNeedShowPublisherInfo(needShowInfo);
                            mStoreBook.setDownloadTimes(responseJson.optInt("bookDownloadTimes"));
                            mStoreBook.setStars(responseJson.optInt("bookStar"));
                            mStoreBook.setBookReadTimes(responseJson.optInt("bookReadTimes"));
                            mStoreBook.setBookMailUrl(JSONObjectHelper.optString(responseJson, "bookMailURL"));
                            mStoreBook.setPraiseTimes(responseJson.optInt("bookStarClickNum", 0));

                            mStoreBook.setPressID(JSONObjectHelper.optString(responseJson, "bookPublisherID"));
                            mStoreBook.setBookId(JSONObjectHelper.optString(responseJson, "bookId"));
                            mStoreBook.setSerialNum(JSONObjectHelper.optString(responseJson, "bookSeries"));

                            mStoreBook.setQaId(responseJson.optInt("qaId"));
                            mStoreBook.setVipFlag(responseJson.optInt("vipFlag"));

                            if (responseJson.optInt("isFreeByScan", 0) == 1) {
                                mStoreBook.setFreeByScan(true);
                            } else {
                                mStoreBook.setFreeByScan(false);
                            }

                            if (responseJson.optInt("isSupportIsli", 0) == 1) {
                                mStoreBook.setSupportIsli(true);
                            } else {
                                mStoreBook.setSupportIsli(false);
                            }

                            int vipBook = responseJson.optInt("vipFlag");
                            mStoreBook.setIsVipBook(vipBook);

                            // A zero size stops here, with no dialog and no download.
                            if (mStoreBook.getBookSize() == 0) {
                                return;
                            }

                            unlockBook = new UnlockBook(ReadThroughActivity.this, mStoreBook);

                            unlockBook.needDownloadForFree(21, new UnlockBook.IDownloadToast() {
                                @Override
                                public void isFree(boolean isFree) {
                                    if (isFree) {
                                        if (show) {
                                            readThroughDownloadTipDialog =
                                                    new ReadThroughDownloadTipDialog(ReadThroughActivity.this,
                                                            getString(R.string.read_through_download, mStoreBook.getBookName()));
                                            readThroughDownloadTipDialog.show();
                                            readThroughDownloadTipDialog.setClicklistener(new ReadThroughDownloadTipDialog.ClickListenerInterface() {
                                                @Override
                                                public void doConfirm() {
                                                    readThroughDownloadTipDialog.dismiss();
                                                    // Swaps the tapped side's button for its wave so
                                                    // download progress becomes visible; the previous
                                                    // side is tested first.
                                                    if ((bookIndex > 0) && mBookGuid.equals(guidList.get(bookIndex - 1).getBookGuid())) {
                                                        previousBtn.setVisibility(View.GONE);
                                                        previousWave.setVisibility(View.VISIBLE);
                                                    } else if (mBookGuid.equals(guidList.get(bookIndex + 1).getBookGuid())) {
                                                        nextSetBtn.setVisibility(View.GONE);
                                                        nextsetWave.setVisibility(View.VISIBLE);
                                                    }
                                                    unlockBook.startDownload(mStoreBook, 21);
                                                }

                                                @Override
                                                public void doCancel() {
                                                    readThroughDownloadTipDialog.dismiss();
                                                }

                                                @Override
                                                public void doClose() {
                                                    readThroughDownloadTipDialog.dismiss();
                                                }
                                            });
                                        } else {

                                            if ((bookIndex > 0) && mBookGuid.equals(guidList.get(bookIndex - 1).getBookGuid())) {
                                                previousBtn.setVisibility(View.GONE);
                                                previousWave.setVisibility(View.VISIBLE);
                                            } else if (mBookGuid.equals(guidList.get(bookIndex + 1).getBookGuid())) {
                                                nextSetBtn.setVisibility(View.GONE);
                                                nextsetWave.setVisibility(View.VISIBLE);
                                            }
                                            unlockBook.startDownload(mStoreBook, 21);
                                        }
                                    } else {
                                        // A book that is not free only gets a dismissible purchase
                                        // tip; both of its buttons only close it.
                                        readThroughBuyTipDialog =
                                                new ReadThroughBuyTipDialog(ReadThroughActivity.this,
                                                        getString(R.string.read_through_buy, mStoreBook.getBookName()));

                                        readThroughBuyTipDialog.show();
                                        readThroughBuyTipDialog.setClicklistener(new ReadThroughBuyTipDialog.ClickListenerInterface() {
                                            @Override
                                            public void doConfirm() {
                                                readThroughBuyTipDialog.dismiss();
                                            }

                                            @Override
                                            public void doClose() {
                                                readThroughBuyTipDialog.dismiss();
                                            }
                                        });
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Detail request failures are only logged, and mStoreBook keeps its empty
                        // fields.
                        MXRDebug.print("error");
                    }
                });
        VolleyManager.getInstance().addRequest(request);
    }
}
