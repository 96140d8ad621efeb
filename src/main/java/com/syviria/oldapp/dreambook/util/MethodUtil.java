package com.syviria.oldapp.dreambook.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.RequestHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Helpers of the app's screens: stored flags, device and version values.
 */
public class MethodUtil {

    private static final String PREFS = "method_util";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_FIRST_IN = "first_in";
    private static final long TOAST_MS = 2000;

    private static MethodUtil sInstance;

    /** this launch installed a new version over an older one */
    private boolean mIsUpdate = false;

    public static synchronized MethodUtil getInstance() {
        if (sInstance == null) {
            sInstance = new MethodUtil();
        }
        return sInstance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** the installed package's version code, 0 when it cannot be read */
    public int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** the version code stored at the last start, 0 on a new install */
    public int getVersionCode2SP(Context context) {
        return prefs(context).getInt(KEY_VERSION_CODE, 0);
    }

    public void setVersionCode2SP(Context context, int versionCode) {
        prefs(context).edit().putInt(KEY_VERSION_CODE, versionCode).apply();
    }

    public void setUpdate(boolean isUpdate) {
        mIsUpdate = isUpdate;
    }

    /** the install's own id, made once and kept */
    public String getUUID(Context context) {
        String uuid = prefs(context).getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs(context).edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /** a real user (not the visitor) is logged in */
    public boolean isUserLogin(Context context) {
        User user = MXRDBManager.getInstance(context).getUserIfExist();
        return user != null && user.getUserID() != 0 && user.getIsRealLogin() == 1;
    }

    /** the installed package's version name, "" when it cannot be read */
    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** opens the login page */
    public void goLogin(Context context) {
        ARouter.getInstance().build("/oldApp/MobileQuickLoginActivity").navigation(context);
    }

    /** true until the main screen has been opened once */
    public boolean isFirstIn(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_IN, true);
    }

    public void setFirstIn(Context context, boolean firstIn) {
        prefs(context).edit().putBoolean(KEY_FIRST_IN, firstIn).apply();
    }

    /** what the backend registers of this device: "brand,model,Android version" */
    public String getDeviceMsg() {
        return Build.BRAND + "," + Build.MODEL + "," + Build.VERSION.RELEASE;
    }

    /** a mainland mobile number: 11 digits starting with 1 */
    public boolean isPhoneNum(String text) {
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    /** whether the package (QQ, WeChat, ...) is installed */
    public boolean checkApkExist(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void hideSoftKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** a short message in the app's toast dialog; it closes when tapped or after two seconds */
    public Dialog showToast(Context context, String message) {
        return showToast(context, message, TOAST_MS);
    }

    public Dialog showToast(Context context, String message, long duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_toast_layout, null);
        ((TextView) view.findViewById(R.id.txt_toastcontent)).setText(message);
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        view.findViewById(R.id.dialog_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, duration);
        return dialog;
    }

    /** a system toast */
    public void showCustomToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /** the publisher's own splash picture, kept in the launch folder under its id */
    public String getLaunchIconPath(Context context, String publishId) {
        return ARUtil.getInstance().getLaunchIconPath() + publishId + ".png";
    }

    /** the app's state follows the user stored as logged in */
    public void initUserInfo(Context context) {
        User user = MXRDBManager.getInstance(context).getUserIfExist();
        if (user != null) {
            initUserInfo(context, user);
        }
    }

    /** the app's state follows this user: the cached id and header, and the account type */
    public void initUserInfo(Context context, User user) {
        UserCacheManage.get().setUserId(user.getUserID());
        UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey());
        MainApplication application = (MainApplication) context.getApplicationContext();
        if (user.getType() == MXRConstant.ACCOUNT_TYPE.ECNU_ACCOUNT) {
            application.setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT);
        } else if (MXRDBManager.getInstance(context).isUserAuthorized(user.getUserID(), 1)) {
            application.setAccountType(MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT);
        } else {
            application.setAccountType(MXRConstant.ACCOUNT2_TYPE.UN_KNOW);
        }
    }

    /** the URL with its spaces and non-ASCII characters percent-encoded, "" for null */
    public String encode(String url) {
        if (url == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f) {
                out.append('%').append(String.format(java.util.Locale.US, "%02X", c));
            } else {
                out.append((char) c);
            }
        }
        return out.toString();
    }

    /** whether the device is connected to a network */
    public boolean checkNetwork(Context context) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** "yyyy-MM-dd HH:mm:ss" as milliseconds, 0 when it does not parse */
    public long date2TimeStamp(String date) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).parse(date).getTime();
        } catch (java.text.ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** whether a new colour egg takes the user straight to the shelf */
    public void enableGo2ShelfDirectly(Context context, boolean enable) {
        context.getSharedPreferences("method_util", Context.MODE_PRIVATE).edit()
                .putBoolean("go2shelf_directly", enable).apply();
    }

    /** a book was got (colour egg, detail, search): the main screen opens the shelf when it shows next */
    public boolean canGo2ShelfDirectly(Context context) {
        return prefs(context).getBoolean("go2shelf_directly", false);
    }

    /** the user's city, as the network tells it */
    public void setCurrentRegion(Context context, String city) {
        prefs(context).edit().putString("current_region", city).apply();
    }

    /** the reader found the book's files broken: the main screen downloads it again */
    public void enableRedownloadBook(Context context, String guid) {
        prefs(context).edit().putString("redownload_book", guid).apply();
    }

    public boolean isNeedRedownloadBook(Context context) {
        return prefs(context).contains("redownload_book");
    }

    public String getRedownloadBookGUID(Context context) {
        return prefs(context).getString("redownload_book", null);
    }

    public void disableRedownloadBook(Context context) {
        prefs(context).edit().remove("redownload_book").apply();
    }

    /** a count as the lists show it: 12345 reads "1.2万" */
    public String exchangeTimes(int times) {
        if (times < 10000) {
            return String.valueOf(times);
        }
        return String.format(java.util.Locale.US, "%.1f万", times / 10000f);
    }

    /**
     * The corner marks of a book's cover: the VIP mark on a VIP book; the activity mark only for
     * a book on a sale activity, none when activity is null.
     */
    public void setRightConer(Object activity, StoreBook book, ImageView vipCorner, ImageView activityCorner, Context context) {
        vipCorner.setVisibility(book.isVipFlag() ? View.VISIBLE : View.GONE);
        activityCorner.setVisibility(activity == null ? View.GONE : View.VISIBLE);
    }

    // ---- the reader ----

    /** the coins that activating a book gives */
    private static final int ACTIVATION_REWARD_COINS = 10;

    /** true until the first page turn of the book opened now (setFirstInBookSession) */
    public boolean getFirstInBookSession(Context context) {
        return prefs(context).getBoolean("first_in_book_session", true);
    }

    public void setFirstInBookSession(Context context, boolean first) {
        prefs(context).edit().putBoolean("first_in_book_session", first).apply();
    }

    /** a page index from 0 to count - 1 that changes each day, for the AR mode's model */
    public int getRandomModelByTime(String guid, int count) {
        if (count <= 0) {
            return 0;
        }
        long day = System.currentTimeMillis() / (24L * 60 * 60 * 1000);
        return (int) ((day + Math.abs((long) guid.hashCode())) % count);
    }

    /** the stored model of the book, counted from 1 */
    public int getRandomModelPathIndex(String guid) {
        return prefs(MainApplication.getApplication()).getInt("random_model_" + guid, 1);
    }

    /** the coins activating a book gives */
    public int getRewardCoinNum(Context context) {
        return ACTIVATION_REWARD_COINS;
    }

    /** the name the activation greets: the signed-in user's */
    public String getUnlockName(Context context) {
        String name = MXRDBManager.getInstance(context).getLoginUserName();
        return name == null ? "" : name;
    }

    /** the picture with its corners rounded by the radius */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    public int getScreenPixelW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenPixelH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** hides the watermark view of the screen (remove), or shows it */
    public void removeWatermark(Activity activity, View watermark, boolean remove) {
        if (watermark != null) {
            watermark.setVisibility(remove ? View.GONE : View.VISIBLE);
        }
    }

    /** the app's toast dialog with the text of the string resource */
    public Dialog showOverallToast(Context context, int messageId) {
        return showToast(context, context.getString(messageId));
    }

    /** the app's toast dialog showing the message for duration ms */
    public Dialog showToastNoTitle(Context context, String message, int duration) {
        return showToast(context, message, duration);
    }

    /** a rounded background: radius, the outline's width and colour, the fill colour */
    public GradientDrawable getShapeDrawableBackground(float radius, float lineWidth, int lineColor, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setStroke((int) Math.ceil(lineWidth), lineColor);
        drawable.setColor(fillColor);
        return drawable;
    }

    /** a time as a list shows it: the hour today, else the day */
    public String dealTime(long time) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        boolean today = day.format(new Date(time)).equals(day.format(new Date()));
        return today ? new SimpleDateFormat("HH:mm", Locale.US).format(new Date(time)) : day.format(new Date(time));
    }

    /** now, as "yyyy-MM-dd HH:mm:ss" */
    public String getCurrentTime() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
    }

    /**
     * the time from start to end ("yyyy-MM-dd HH:mm:ss") in whole units: 1 days, 2 hours,
     * 3 minutes, 4 seconds
     */
    public String getTimeDifferenceHour(String start, String end, int unit) {
        long ms = Math.max(0, date2TimeStamp(end) - date2TimeStamp(start));
        long[] units = {86400000L, 3600000L, 60000L, 1000L};
        return String.valueOf(ms / units[Math.min(Math.max(unit, 1), 4) - 1]);
    }

    /** true when there is a network and a logged-in user; else says so or opens the login */
    public boolean checkNetAndLogin(Context context) {
        if (!checkNetwork(context)) {
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isUserLogin(context)) {
            goLogin(context);
            return false;
        }
        return true;
    }
}
