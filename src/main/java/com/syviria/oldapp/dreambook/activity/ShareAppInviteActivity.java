/*
 * Builds an invite card with the user's avatar, name, share words, coin reward text and a QR code
 * for a share URL, saves a JPEG snapshot of the card, and shares an app download to WeChat, WeChat
 * Moments or QZone. Intent extras feed the card, so initIntent runs before initData, and the
 * snapshot is taken last in onCreate so it holds the filled-in views. WeChat and Moments shares
 * use the saved local file directly. QZone first uploads that file through an ImageUpload started
 * on demand and shares only when complete reports success with the remote path. The uploader is
 * shut down in onDestroy.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.share.ShareUtil;
import com.syviria.oldapp.dreambook.util.upload.ImageUpload;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.squareup.picasso.Picasso;
import com.swetake.util.Qrcode;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * @description 分享应用有礼
 */

public class ShareAppInviteActivity extends AppCompatActivity implements View.OnClickListener,ImageUpload.ImageUploadListener{
    private LinearLayout mLlShare;
    private CircleImageView mCivAvatar;
    private TextView mTvName;
    private TextView mTvWords;
    private ImageView mIvQrcode;
    private ImageView mIvShareWechat;
    private ImageView mIvShareMoments;
    private ImageView mIvShareQZone;
    private TextView mTvCancel;
    //状态栏高度
    private int mStatusBarHeight;
    private Toolbar mToolbar;
    //ToolBar的高度(未计算状态栏高度)
    private int mToolbarHeight;
    private View mViewLine;
    /**
     * Created on the first QZone tap and reused after that; onDestroy calls exit on it when it
     * exists.
     */
    private ImageUpload mImageUpload;
    private RelativeLayout mRlLoading;
    private TextView mTvCoinNum;
    private TextView mTvCoinType;
    private TextView mTvGetCoin;
    //动态生成二维码
    private Bitmap mQrBitmap;
    //防重复点击
    private long mCurrentTime;

    /**
     * Fixed path under the app root; each launch overwrites it with a new snapshot, and every
     * share reads the image from here.
     */
    private static final String SHARE_APP_INVITE = MXRConstant.APP_ROOT_PATH + "ShareAppInvite.jpg";

    /**
     * Filled from the "words", "shareUrl", "coinType", "coinNum" and "explain" extras; any missing
     * extra leaves its field null.
     */
    private String mShareWords;
    private String mShareUrl;
    private String mCoinType;
    private String mCoinNum;
    private String mExplain;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app_invite_layout);
        initIntent();
        initView();
        initData();
        initListener();
        generateScreenShot();
    }

    @Override
    protected void onDestroy() {
        if (mImageUpload != null){
            mImageUpload.exit();
        }
        super.onDestroy();
    }

    private void initIntent() {
        Intent intent = getIntent();
        mShareWords = intent.getStringExtra("words");
        mShareUrl = intent.getStringExtra("shareUrl");
        mCoinType = intent.getStringExtra("coinType");
        mCoinNum = intent.getStringExtra("coinNum");
        mExplain = intent.getStringExtra("explain");
    }

    private void initView() {
        mLlShare = (LinearLayout) findViewById(R.id.ll_share);
        mCivAvatar = (CircleImageView) findViewById(R.id.civ_avatar);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvWords = (TextView) findViewById(R.id.tv_words);
        mIvQrcode = (ImageView) findViewById(R.id.iv_qrcode);

        mIvShareWechat = (ImageView) findViewById(R.id.iv_share_wechat);
        mIvShareMoments = (ImageView) findViewById(R.id.iv_share_moments);
        mIvShareQZone = (ImageView) findViewById(R.id.iv_share_qzone);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);

        //设置toolbar的高度和padding
        mStatusBarHeight = ARUtil.getInstance().getStatusBarHeight(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mViewLine =  findViewById(R.id.view_line);
        FrameLayout.LayoutParams toolbarLayoutParams = (FrameLayout.LayoutParams) mToolbar.getLayoutParams();
        // In onCreate the toolbar has not been laid out yet, so getHeight() is normally 0 and the
        // dimension resource is used.
        if (mToolbar.getHeight() != 0) {
            mToolbarHeight = mToolbar.getHeight();
        } else {
            mToolbarHeight = (int) getResources().getDimension(R.dimen.login_register_56);
        }
        // On Lollipop and later the toolbar grows by the status bar height and pads its top by the
        // same amount, keeping its content below the status bar; a 24 px bar plus a 56 px toolbar
        // gives an 80 px toolbar with 24 px top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbarLayoutParams.height = mStatusBarHeight + mToolbarHeight;
            mToolbar.setPadding(0, mStatusBarHeight, 0, 0);
        } else {
            toolbarLayoutParams.height = mToolbarHeight;
        }
        setSupportActionBar(mToolbar);
        FrameLayout.LayoutParams lineLayoutParams = (FrameLayout.LayoutParams) mViewLine.getLayoutParams();
        // The divider is pushed down by the same total so it stays under the toolbar's lower edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lineLayoutParams.setMargins(0, mStatusBarHeight + mToolbarHeight, 0, 0);
        } else {
            lineLayoutParams.setMargins(0, mToolbarHeight, 0, 0);
        }
        mViewLine.setLayoutParams(lineLayoutParams);
        mRlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        mTvCoinNum = (TextView) findViewById(R.id.tv_coin_num);
        mTvCoinType = (TextView) findViewById(R.id.tv_coin_type);
        mTvGetCoin = (TextView) findViewById(R.id.tv_get_coin);
    }

    private void initData() {
        String name = MXRDBManager.getInstance(this).getLoginUserName();
        String url = MXRDBManager.getInstance(this).getLoginUserImgPath();
        // A null shareUrl extra is caught inside encoderQRCode and leaves a blank QR image.
        encoderQRCode(mShareUrl);
        mIvQrcode.setImageBitmap(mQrBitmap);
        mTvWords.setText(mShareWords);
        mTvName.setText(name);
        mTvCoinType.setText(mCoinType);
        mTvCoinNum.setText(mCoinNum);
        mTvGetCoin.setText(mExplain);
        Picasso.with(this)
                .load(url)
                .placeholder(R.drawable.message_dreamer_default)
                .error(R.drawable.message_dreamer_default)
                .into(mCivAvatar);
    }

    private void initListener() {
        mIvShareWechat.setOnClickListener(this);
        mIvShareMoments.setOnClickListener(this);
        mIvShareQZone.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    private void shareDownloadApp(Context context, String platform, String imageUrl) {
        // The statistic is recorded before the share item is built, so it counts the tap whatever
        // the share call does.
        DataStatistics.getInstance(context).pressShareFromAbout();
        // Describes the app download as a StoreBook with fixed fields and share type 3, so it can
        // go through the same ShareUtil.share call.
        StoreBook storeBook = new StoreBook();
        storeBook.setCoverImagePath("about");
        storeBook.setGUID("011C3EEAB8C342559C0A141DC9056B58");
        storeBook.setBookName("downloadapp");
        storeBook.setBookType("102");
        storeBook.setBookPress("1");
        storeBook.setSdkShareType(3);
        // Only QZone receives the uploaded image URL; other platforms are given an empty string
        // and only the local file path.
        if (QZone.NAME.equals(platform)) {
            ShareUtil.getInstance().share(context, storeBook, SHARE_APP_INVITE, imageUrl, MXRConstant.SHARE_TITLE, platform);
        } else {
            ShareUtil.getInstance().share(context, storeBook, SHARE_APP_INVITE, "", MXRConstant.SHARE_TITLE, platform);
        }
    }

    private void generateScreenShot() {
        // Called from onCreate, before the first layout: the card is measured at its width and
        // laid out by hand, else it is 0x0 and cannot be drawn to a bitmap.
        mLlShare.measure(View.MeasureSpec.makeMeasureSpec(mLlShare.getLayoutParams().width,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mLlShare.layout(0, 0, mLlShare.getMeasuredWidth(), mLlShare.getMeasuredHeight());
        // The drawing cache renders the laid-out card into a bitmap, which is written as JPEG at
        // quality 100 and replaces any earlier file.
        mLlShare.setDrawingCacheEnabled(true);
        mLlShare.buildDrawingCache();
        try {
            File screenshot = new File(SHARE_APP_INVITE);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(screenshot));
            Bitmap bitmap = mLlShare.getDrawingCache();
            // If no cache bitmap is produced, the stream is still closed, leaving an empty file at
            // the path.
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            }
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void uploadShareImage(String platform){
        // A null NetworkInfo means no network: a toast is shown, and nothing is uploaded and no
        // loading overlay appears.
        NetworkInfo result = ConnectServerFacade.getInstance().checkNetwork(this);
        if (result == null){
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
            return;
        }
        // Started and subscribed only once; later taps add jobs to the same uploader.
        if (mImageUpload == null) {
            mImageUpload = new ImageUpload("screenshot");
            mImageUpload.start();
            mImageUpload.registerListener(this);
        }
        if (QZone.NAME.equals(platform)) {
            // A random UUID without dashes, upper-cased, plus ".jpg";
            // 123e4567-e89b-12d3-a456-426614174000 becomes 123E4567E89B12D3A456426614174000.jpg. A
            // fresh key per tap means each QZone share uploads a new copy.
            String screenshotKey = UUID.randomUUID().toString().replace("-", "").toUpperCase() + ".jpg";
            mImageUpload.add(SHARE_APP_INVITE, screenshotKey);
        }
        // The overlay stays up until complete is called, which hides it whether or not the upload
        // succeeded.
        mRlLoading.setVisibility(View.VISIBLE);
    }

    //生成对应的邀请二维码
    public void encoderQRCode(String shareUrl){
        // The bitmap is 140 px square because a version 7 code is 45 modules, drawn 3 px each
        // after a 2 px margin, which ends at 137 px.
        mQrBitmap= Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mQrBitmap);
        try
        {
            Qrcode qrcodeHandler = new Qrcode();
            qrcodeHandler.setQrcodeErrorCorrect('M');
            qrcodeHandler.setQrcodeEncodeMode('B');
            qrcodeHandler.setQrcodeVersion(7);
            byte[] contentBytes = shareUrl.getBytes("gb2312");

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(1);
            // Only 1 to 119 bytes are encoded; outside that range the length is logged and the
            // bitmap stays transparent.
            if(contentBytes.length > 0 && contentBytes.length < 120 )
            {
                boolean[][] codeOut = qrcodeHandler.calQrcode(contentBytes);
                int mSize = codeOut.length;
                for (int i = 0; i < mSize; i++)
                {
                    for (int j = 0; j < mSize; j++)
                    {
                        // Indexed [column][row]: module (j, i) fills x from 3j+2 to 3j+5 and y
                        // from 3i+2 to 3i+5.
                        if (codeOut[j][i])
                        {
                            canvas.drawRect(j * 3 +2, i * 3 + 2, ( j + 1) * 3 + 2, ( i + 1) * 3 + 2, paint);
                        }
                    }
                }
            }
            else
            {
                System.err.println("QRCode content bytes length = " + contentBytes.length + " not in [ 0,120 ]. ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
    }

    @Override
    public void onClick(View view) {
        // A click within 800 ms of the last accepted one, the boundary included, is ignored; only
        // accepted clicks reset the time.
        if (System.currentTimeMillis() - mCurrentTime <= 800) {
            return;
        }
        mCurrentTime = System.currentTimeMillis();
        int id = view.getId();
        if (id == R.id.iv_share_wechat) {
            shareDownloadApp(this, Wechat.NAME, "");
        } else if (id == R.id.iv_share_moments) {
            shareDownloadApp(this, WechatMoments.NAME, "");
        } else if (id == R.id.iv_share_qzone) {
            // QZone is given a hosted image, so it goes through the upload first and shares from
            // complete.
            uploadShareImage(QZone.NAME);
        } else if (id == R.id.tv_cancel) {
            finish();
        }
    }

    @Override
    public void progress(String filePath, double percent) {

    }

    @Override
    public void complete(String screenshotUrl, boolean success) {
        // Hidden first, so a failed upload also clears the overlay.
        mRlLoading.setVisibility(View.GONE);
        if (success){
            // The returned path is appended to the screenshot base URL to form the image URL that
            // QZone shares.
            shareDownloadApp(this, QZone.NAME, MXRConstant.SCREENSHOT_IMAGE_URL + screenshotUrl);
        }
    }
}
