/*
 * Shows a QR code that ties this device's ID to the logged-in user's ID, and offers buttons that
 * share an app download through WeChat Moments, WeChat or QZone. On creation the device ID is
 * looked up in the local user database. If none is stored, it is requested from the server, and
 * the reply arrives through onGetCompleted or onGetFailed, which redraw the image only while the
 * activity is not stopped. A push-message listener is registered on creation and removed on
 * destroy under the same key. A "qrcodeScanned" message shows a coin reward dialog and sets
 * RESULT_OK.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.syviria.jpush.MyReceiver;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.IMessageListener;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.BaseServer;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.share.ShareUtil;
import com.syviria.oldapp.dreambook.view.dialog.GatherGoldDialog;
import com.swetake.util.Qrcode;
import com.umeng.analytics.MobclickAgent;

/**
 * @description:分享应用
 */

public class ShareAppActivity extends ToolbarActivity implements View.OnClickListener, IMessageListener, BaseServer.IServerGetDeviceListener {
    private LinearLayout mLlMoments;
    private LinearLayout mLlWechat;
    private LinearLayout mLlQzone;
    private ImageView mIvShare;

    /**
     * Login user ID as text; initData overwrites the "0" default before it is used to look up the
     * device ID.
     */
    private String mUserId="0";
    private long mClickTime;
    /**
     * Set true in onStop and onDestroy and false in onResume; the server callbacks check it so
     * they leave the view alone once the activity has stopped.
     */
    private boolean mIsStop=false;
    //生成的二维码
    private Bitmap mQrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app_layout);
        initView();
        // Runs after initView, since setQrCodeMsg may write straight into mIvShare.
        initData();
        initJpush();
    }

    private void initJpush() {
        // The key is the MainManageActivity class name, not this class; onDestroy removes the
        // listener with that same key.
        MyReceiver.registerMsgListener(MainManageActivity.class.getName(),this);
    }

    private void initView() {

        mLlMoments = (LinearLayout) findViewById(R.id.ll_Moments);
        mLlWechat = (LinearLayout) findViewById(R.id.ll_wechat);
        mLlQzone = (LinearLayout) findViewById(R.id.ll_qzone);
        mIvShare = (ImageView) findViewById(R.id.iv_share);
        mLlMoments.setOnClickListener(this);
        mLlWechat.setOnClickListener(this);
        mLlQzone.setOnClickListener(this);


    }

    private void initData() {

        mUserId= String.valueOf(MXRDBManager.getInstance(this).getLoginUserID());
        setQrCodeMsg();

    }

    @Override
    public void onClick(View v) {

        // Ignores any click within 800 ms of the last accepted one; the time is updated only when
        // a click passes, so a burst of taps yields one share.
        if (System.currentTimeMillis() - mClickTime < 800) {
            return;
        }
        mClickTime = System.currentTimeMillis();

        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ll_Moments) {
            ShareUtil.getInstance().shareDownloadApp(ShareAppActivity.this, WechatMoments.NAME);
        } else if (id == R.id.ll_wechat) {
            ShareUtil.getInstance().shareDownloadApp(ShareAppActivity.this, Wechat.NAME);
        } else if (id == R.id.ll_qzone) {
            ShareUtil.getInstance().shareDownloadApp(ShareAppActivity.this, QZone.NAME);
        }


    }

    //设置二维码图片
    private void setQrCodeMsg() {
        // A stored device ID is drawn at once; a null or empty one triggers a server request, and
        // the image stays empty until onGetCompleted runs.
        String id=DBUserManager.getInstance().getDeviceId(this,String.valueOf(mUserId));

        if (!TextUtils.isEmpty(id)){
            encoderQRCode(id);
            mIvShare.setImageBitmap(mQrBitmap);
        }
        else {
            // This activity is passed as the listener, so the reply comes back through
            // onGetCompleted or onGetFailed.
            ConnectServerFacade.getInstance().getDeviceID(this,"2", MethodUtil.getInstance().getDeviceMsg());
        }


    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
        mIsStop=false;
    }

    @Override
    protected void onStop() {
        MobclickAgent.onPause(this);
        super.onStop();
        mIsStop=true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyReceiver.unregisterMsgListener(MainManageActivity.class.getName());
        mIsStop=true;
    }

    @Override
    public void onReceiveInfo() {

    }

    @Override
    public void onReceiveMsg(String msgId,String msgType,String title,String msgContent,String extra) {

    }

    @Override
    public void onReceiveMsg(String msgType,String title,String msgContent) {

    }

    @Override
    public void onReceiveInfo(String msg) {

        if ("qrcodeScanned".equals(msg)){
            // Coin count for the "qrcode" key, with 30 passed alongside it; the string resource
            // formats that number into the dialog text.
            int giftCoins = ARUtil.getInstance().getGiftCoinNumByKey(this,"qrcode", 30);
            new GatherGoldDialog(this, this.getString(R.string.acquire_coins, giftCoins));
            // Lets the caller know a reward was given once this activity finishes.
            setResult(Activity.RESULT_OK);
        }

    }

    @Override
    public void onGetCompleted(final String deviceID) {
        // A reply that lands after onStop is dropped, and nothing here requests it again on
        // resume.
        if (!mIsStop){
            // runOnUiThread lets the reply arrive on any thread while the view is changed only on
            // the main thread.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    encoderQRCode(deviceID);
                    mIvShare.setImageBitmap(mQrBitmap);
                }
            });

        }

    }

    @Override
    public void onGetFailed(final String errMsg) {
        if (!this.mIsStop){
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears the field as well, so the ImageView shows nothing instead of an older
                    // code.
                    mQrBitmap = null;
                    mIvShare.setImageBitmap(mQrBitmap);
                }
            });
        }
    }
    //生成包含设备号和用户ID的二维码
    public void encoderQRCode(String message){

        // The payload appends the device ID, a slash and the login user ID to a fixed page
        // address; for device "abc" and user 42 the query ends in para=abc/42.
        String para="http://qrcode.example/myqrcode/index.html?para=" + message
                + "/" + MXRDBManager.getInstance(this).getLoginUserID();
        // 140x140 px: a version 7 code has 45x45 modules, each 3 px wide after a 2 px margin, so
        // the drawing ends at 45*3+2 = 137 px.
        mQrBitmap= Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mQrBitmap);
        try
        {
            Qrcode qrcodeHandler = new Qrcode();
            qrcodeHandler.setQrcodeErrorCorrect('M');
            qrcodeHandler.setQrcodeEncodeMode('B');
            qrcodeHandler.setQrcodeVersion(7);
            // GB2312 bytes in byte mode; a null message throws here, is caught below and leaves
            // the bitmap blank.
            byte[] contentBytes = para.getBytes("gb2312");

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(1);
            // Only 1 to 119 bytes are encoded; any other length is logged and the freshly created
            // bitmap stays transparent.
            if(contentBytes.length > 0 && contentBytes.length < 120 )
            {
                boolean[][] codeOut = qrcodeHandler.calQrcode(contentBytes);
                int mSize = codeOut.length;
                for (int i = 0; i < mSize; i++)
                {
                    for (int j = 0; j < mSize; j++)
                    {
                        // codeOut is indexed [column][row], so j is x and i is y; module (1, 0)
                        // becomes the square from x 5 to 8 and y 2 to 5.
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
}
