/*
 * Sets up the app when the process starts. It initializes the analytics, data collection, image,
 * purchase and web view libraries, creates the storage folders, records whether this launch
 * follows an upgrade and starts UnityService. After that it holds state shared across the process,
 * such as the account type, book list, keywords, per-key search histories and assorted flags,
 * which other components read and write through its getters and setters. Static members expose the
 * instance, a main-thread Handler and thread id, an observer list for state and phone changes, and
 * a map of activities to finish. An uncaught-exception handler appends the crash trace to a file
 * on external storage and then kills the process.
 */
package com.syviria.oldapp.dreambook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.walle.WalleChannelReader;
import com.mob.MobSDK;
import com.syviria.collection.MXRDataCollect;
import com.syviria.common.base.BaseApplication;
import com.syviria.oldapp.dreambook.activity.ToolbarActivity;
import com.syviria.oldapp.dreambook.broadcase.ConnectionChangeReceiver;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.listen.AppRunningStatusCallbacks;
import com.syviria.oldapp.dreambook.manager.BookUnlockManager;
import com.syviria.oldapp.dreambook.manager.LetterUploadManager;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.service.UnityService;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DataCollection;
import com.syviria.oldapp.dreambook.util.DateUtil;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MagicglassUtils;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.upload.MxrUploadManger;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.tsz.afinal.FinalBitmap;

/**
 * Description：整个app的public数据，如app状态
 */

public class MainApplication extends BaseApplication {
    public static final String KEY_ALL = "all";
    public static final String KEY_BOOK = "book";
    public static final String KEY_ZONE = "zone";
    public static final String KEY_COURSE = "course";

    private String TAG = "MainApplication";

    private FinalBitmap mFinalBitmap = null;
    private boolean mIsUnityInit = false;

    /**
     * Starts as UN_KNOW, and resetData() sets it back to UN_KNOW, so a reset session looks the
     * same as a fresh start.
     */
    private MXRConstant.ACCOUNT2_TYPE mAccount2Type = MXRConstant.ACCOUNT2_TYPE.UN_KNOW;
    /**
     * Defaults to true, and resetData() returns it to true rather than to false.
     */
    private boolean mIsBindEcunAccount = true;

    /**
     * Null until setAppBooks is called, so callers of getAppBooks must handle null.
     */
    private ArrayList<Book> mAppBookList = null;

    /**
     * Computed once in onCreate from ARUtil and never refreshed while the process lives.
     */
    private boolean mHasEnoughMemory = false;

    /**
     * Stays null until setUUID receives a non-empty identifier.
     */
    private String mUUID = null;

    /**
     * Null until setKeywords runs; the search history list below starts empty, but its setter
     * stores whatever list it is given.
     */
    private ArrayList<String> mKeywordList = null;
    private ArrayList<String> mSearchHistoryList = new ArrayList<>();

    private boolean mIsResetCamera = true;
    /**
     * Static flag that both onCreate and exit() set back to false.
     */
    public static boolean isShowBindPoneDailog;

    private boolean mIsFirstIn = true;

    private boolean mIsLoginFromCharge = false;

    private boolean mGetCoinByInstall = false;

    /**
     * Created in onCreate, which runs on the main thread, so the no-argument Handler is bound to
     * the main looper; it is null before onCreate.
     */
    private static Handler handler;
    private static int mainTid;
    private static MainApplication application;
    /*注意接口的实现的唯一性,接收集合与接收元素的一致性*/
    public static List<ToolbarActivity.MyObserver> mObservers = new ArrayList<ToolbarActivity.MyObserver>();


    /**
     * 搜索历史
     */
    private Map<String, List<String>> historyMap = new HashMap<>();

    /**
     * A TreeSet keeps the tags sorted and free of duplicates; getJpushTags returns this live set,
     * so callers change it directly.
     */
    private Set<String> mJpushTags = new TreeSet<String>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getApplication() already returns this instance to anything the
        // later initialization calls reach.
        application = this;
        handler = new Handler();
        mainTid = android.os.Process.myTid();
        isShowBindPoneDailog = false;
        //open/close log
        MXRDebug.enableDebug(true);

        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        // 使用默认的VM策略
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        //mxr data collection init
        MXRDataCollect.getInstance().init(this);
        MXRDataCollect.getInstance().initSessionId();
        MxrUploadManger.getInstance().init(this);

        // pichassoi 初始化
        PicassoManager.getInstance().setImageCache(this);

        //购买信息初始化
        PurchaseLogsManager.init(this);

        MagicglassUtils.getInstance().init(this);

        BookUnlockManager.getInstance().register();

        FileOperator.newFolder(MXRConstant.APP_ROOT_PATH);
        FileOperator.newFolder(MXRConstant.IMAGE_ROOT_PATH);
        FileOperator.newFolder(ARUtil.getInstance().getBookstoreFolder());
        FileOperator.newFolder(ARUtil.getInstance().getAvatarAbsolutePath());
        FileOperator.newFolder(ARUtil.getInstance().getLaunchIconPath());
        // The folders above are created first so that a .nomedia file can be placed in the app
        // root, which makes the Android media scanner skip that tree.
        try {
            FileOperator.newFile(MXRConstant.APP_ROOT_PATH + ".nomedia");
        } catch (Resources.NotFoundException e) {
            Log.e("DreamBook", "MXRApplication onCreate NotFoundException error.");
        } catch (IOException e) {
            Log.e("DreamBook", "MXRApplication onCreate IOException error.");
        }

        //获取运存状态
        mHasEnoughMemory = ARUtil.getInstance().hasEnoughMemory();

        // Runs before threadInit and the SDK setup, comparing the stored version code with the
        // installed one.
        checkUpdate();

        //文件然后在线程中读取
        threadInit();

        registerActivityLifecycleCallbacks(new AppRunningStatusCallbacks());

        String appkey = null;
        try {
            // If the package lookup fails, appkey stays null and UMConfigure.init is called with a
            // null key.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            appkey = appInfo.metaData.getString("UMENG_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The channel string comes from the Walle channel data embedded in the installed package.
        String channel = WalleChannelReader.get(this, "UMENG_CHANNEL_VALUE");
        UMConfigure.init(this, appkey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        //init BuildConfig by Muti channel.
        reSetBuildConfig();

        // Installed only after the preceding initialization, so an exception thrown earlier in
        // onCreate is not handled by this handler.
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

        //初始化X5WebView
        initX5WebView();

        //启动自定义Service
        Intent unityServiceIntent = new Intent(this, UnityService.class);
        // Started last, after every library and the crash handler are set up.
        startService(unityServiceIntent);
    }

    private void initX5WebView(){
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                //x5初始化完成，arg0为是否成功
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // Initialization is reported through the callback, which only logs whether the X5 view
        // initialized successfully.
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * Reads the local data-collection records on a separate thread so that onCreate does not block
     * on file I/O.
     */
    private void threadInit() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                DataCollection.getInstance().readLocal(MainApplication.this);
            }
        };
        thread.start();
    }

    /**
     * A stored code of 0 means no version was saved before; the launch still counts as an update
     * if the logged-in user already has a device id stored. Example: stored 58 and installed 102
     * sets the update flag and clears that user's device id because 58 < 59. Stored 102 and
     * installed 102 changes nothing. In every case the installed code is saved at the end.
     */
    private void checkUpdate() {
        //是否安装新版本
        int versionCodeSP = MethodUtil.getInstance().getVersionCode2SP(this);
        int versionCode = MethodUtil.getInstance().getVersionCode(this);


        //此处是全新安装
        if (versionCodeSP == 0) {

            int mLoginUserId = MXRDBManager.getInstance(this).getLoginUserID();
            String md5 = DBUserManager.getInstance().getDeviceId(this, String.valueOf(mLoginUserId));
            //此处是全新安装、升级前安装过的老用户
            if (!TextUtils.isEmpty(md5))
                MethodUtil.getInstance().setUpdate(true);
        } else {
            //此处是覆盖安装、升级后重装
            if (versionCode > versionCodeSP) {
                MethodUtil.getInstance().setUpdate(true);
            }
            if (versionCodeSP < 59) {
                int mLoginUserId = MXRDBManager.getInstance(this).getLoginUserID();
                DBUserManager.getInstance().setDeviceId(this, String.valueOf(mLoginUserId), "");
            }

        }
        //存储版本号
        MethodUtil.getInstance().setVersionCode2SP(this, versionCode);
    }

    /**
     * Resets the session data, stops the uploads, downloads and Volley requests, then unregisters
     * the connectivity receiver as the last step.
     */
    public void exit() {
        MXRConstant.exist = true;
        resetData();
        isShowBindPoneDailog = false;
        //退出图片上传
        LetterUploadManager.getInstance().getImageUpload().exit();
        ARUtil.getInstance().savePromptBoxData(this, "");
        ARUtil.getInstance().setEcunTecherOpen(this, false, "");
        MXRDownloadManager.getInstance(this).release();

        VolleyManager.getInstance().stop();

        //防止广播接收器忘记移除导致内存溢出
        unregisterReceiver();
    }

    /**
     * Each call creates a new receiver and overwrites the field, so unregisterReceiver removes
     * only the most recently registered one.
     */
    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mConnectionChangeReceiver = new ConnectionChangeReceiver();
        this.registerReceiver(mConnectionChangeReceiver, intentFilter);
    }

    private ConnectionChangeReceiver mConnectionChangeReceiver;

    /**
     * Exceptions are caught and printed, for example Android's IllegalArgumentException when the
     * receiver is no longer registered, so exit() can call this unconditionally.
     */
    public void unregisterReceiver() {
        try {
            if (mConnectionChangeReceiver != null) {
                this.unregisterReceiver(mConnectionChangeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the first request and reused for every later call.
     */
    public FinalBitmap getFinalBitmap() {
        if (null == mFinalBitmap) {
            mFinalBitmap = FinalBitmap.create(this);
        }
        return mFinalBitmap;
    }

    /**
     * A one-way flag; nothing in this class sets it back to false.
     */
    public void setIsUnityInit() {
        mIsUnityInit = true;
    }

    public boolean getIsUnityInit() {
        return this.mIsUnityInit;
    }

    public void setAccountType(MXRConstant.ACCOUNT2_TYPE type) {
        mAccount2Type = type;
    }

    public MXRConstant.ACCOUNT2_TYPE getAccountType() {
        return mAccount2Type;
    }

    public void setIsBindEcunAccount(boolean isBindEcunAccount) {
        mIsBindEcunAccount = isBindEcunAccount;
    }

    public boolean isBindEcunAccount() {
        return mIsBindEcunAccount;
    }

    /**
     * Clears only the account type and the binding flag; books, keywords and histories are left as
     * they are.
     */
    public void resetData() {
        mAccount2Type = MXRConstant.ACCOUNT2_TYPE.UN_KNOW;
        mIsBindEcunAccount = true;
    }

    public void setAppBooks(ArrayList<Book> appBooks) {
        mAppBookList = appBooks;
    }

    public ArrayList<Book> getAppBooks() {
        return mAppBookList;
    }

    public boolean hasEnoughMemory() {
        return mHasEnoughMemory;
    }

    public void setKeywords(ArrayList<String> keywordList) {
        mKeywordList = keywordList;
    }

    public ArrayList<String> getKeywordList() {
        return mKeywordList;
    }

    public void setSearchHistoryList(ArrayList<String> historyList) {
        mSearchHistoryList = historyList;
    }

    public ArrayList<String> getSearchHistoryList() {
        return mSearchHistoryList;
    }

    /**
     * Returns null for a key that was never set; setHistoryByKey replaces the whole list for that
     * key.
     */
    public List<String> getHistoryByKey(String key) {
        return historyMap.get(key);
    }

    public void setHistoryByKey(String key, List<String> historyList) {
        historyMap.put(key, historyList);
    }

    /**
     * 清除本地搜索历史词
     */
    public void clearSearchHistory() {
        // Empties the list object currently held, so a list earlier passed to setSearchHistoryList
        // is emptied for its caller too.
        mSearchHistoryList.clear();
    }

    /**
     * An empty or null result leaves the previously stored UUID in place.
     */
    public void setUUID(Context context) {
        String uuid = MethodUtil.getInstance().getUUID(context);
        if (!TextUtils.isEmpty(uuid)) {
            mUUID = uuid;
        }
    }

    public String getUUID() {
        return mUUID;
    }

    public boolean getIsResetCamera() {
        return mIsResetCamera;
    }

    public void setIsResetCamera(boolean isResetCamera) {
        mIsResetCamera = isResetCamera;
    }

    public boolean isFirstIn() {
        return mIsFirstIn;
    }

    public void setFirstIn(boolean flag) {
        mIsFirstIn = flag;
    }


    public boolean isGetCoinByInstall() {
        return mGetCoinByInstall;
    }

    public void setGetCoinByInstall(boolean isGetCoinByInstall) {
        this.mGetCoinByInstall = isGetCoinByInstall;
    }

    public Set<String> getJpushTags() {
        return mJpushTags;
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getApplication(){
        return application;
    }

    /**
     * 注册观察者
     * @param obj 观察者
     */
    public static void registObserver(ToolbarActivity.MyObserver obj) {
        // Adding is synchronized on the list itself, and a null observer is rejected with a
        // RuntimeException instead of being stored.
        synchronized (mObservers) {
            if (obj != null) {
                mObservers.add(obj);
            } else {
                throw new RuntimeException();
            }
        }
    }

    /**
     * 取消注册观察者
     * @param obj 观察者
     */
    public static void unRegistObserver(ToolbarActivity.MyObserver obj) {
        // Uses the same lock as registration; removing an observer that was never added leaves the
        // list unchanged.
        synchronized (mObservers) {
            if (obj != null) {
                mObservers.remove(obj);
            } else {
                throw new RuntimeException();
            }
        }
    }

    /**
     * 通知观察者状态改变
     */
    public static void notifyState() {
        // 遍历
        for (ToolbarActivity.MyObserver obj : mObservers) {
            // Observers are called in registration order, each on the caller's thread.
            obj.notifyState();
        }
    }

    public static void notifyPhone(String phone) {
        // 遍历
        for (ToolbarActivity.MyObserver obj : mObservers) {
            // Passes the same phone string to every registered observer.
            obj.notifyPhone(phone);
        }
    }

    public static Handler getHandler() {
        return handler;
    }

    public static int getMainTid() {
        return mainTid;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        MXRDataCollect.getInstance().dispose();
    }

    private static Map<String, Context> destoryMap = new HashMap<String, Context>();

    /**
     * 添加到销毁队列
     */
    public static void addDestoryActivity(Context context, String activityName) {
        // Keyed by activity name, so adding a second context under the same name replaces the
        // first.
        destoryMap.put(activityName, context);
    }

    /**
     * 升级销毁所有Activity
     */
    public static void versionUpdateDestoryActivity(String activityName) {
        // Casts each stored context to Activity and finishes it, then empties the map. Any
        // exception ends the loop early, skips the clear and is ignored.
        try {
            Iterator<String> iterator = destoryMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                ((Activity) destoryMap.get(key)).finish();
            }
            destoryMap.clear();

        } catch (Exception e) {
        }
    }

    public void reSetBuildConfig() {
        // Missing channel entries come back as strings that Boolean.parseBoolean maps to false
        // unless they equal "true", ignoring case.
        String isOpenClip = WalleChannelReader.get(this, "DOWNLOAD_INTERNAL_BOOK");
        String publishkey = WalleChannelReader.get(this, "INTERNAL_BOOK_KEY");
        String umeng_key = WalleChannelReader.get(this, "UMENG_CHANNEL_VALUE");
        String jpush_key = WalleChannelReader.get(this, "JPUSH_APPKEY");
        Log.d(TAG, "reSetBuildConfig: " + "\n"
                + isOpenClip + "\n"
                + publishkey + "\n"
                + umeng_key + "\n"
                + jpush_key);
        // Overwrites the MXRConstant values every launch with the channel values, replacing
        // whatever MXRConstant held before.
        MXRConstant.INTERNAL_BOOK_KEY = publishkey;
        MXRConstant.DOWNLOAD_INTERNAL_BOOK = Boolean.parseBoolean(isOpenClip);
    }


    /**
     * 捕获未知异常，并存储到指定文件
     */
    Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
        // The crash is logged, then the process kills itself; a failure while writing the log is
        // printed, and the kill still happens.
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            try {
                saveCrashLog(e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    /**
     * 捕获错误信息
     * @param throwable 异常
     */
    private void saveCrashLog(Throwable throwable){
        // The log entry is a date line, a "crash:" marker, then the stack trace of the throwable
        // followed by that of its cause, if any.
        StringBuffer sb = new StringBuffer();

        try {
            sb.append("DateTime:");
            sb.append(DateUtil.formatDate(new Date()));
            sb.append("\n");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sb.append("crash: " + "\n");

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        if (cause != null) {
            cause.printStackTrace(printWriter);
        }
        printWriter.close();
        String result = writer.toString();
        sb.append("[Excetpion: ]\n").append(result);

        saveLog(sb.toString());
    }

    private void saveLog(String str) {
        // Every crash goes to the same file under the mxrlog folder at the external storage root.
        String logPath = Environment.getExternalStorageDirectory() + File.separator + "mxrlog" + File.separator + "log_dls.txt";

        File logfile = new File(logPath);
        if (!logfile.exists()) {// 如果文件未创建，进行创建
            try {
                String path = logfile.getParent();
                File dirFile = new File(path);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                    logfile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        FileWriter fileWriter = null;
        try {
            // Opened in append mode, so each crash adds to the end of the file instead of
            // replacing it.
            fileWriter = new FileWriter(logfile, true);
            fileWriter.append(str);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Flushing and closing happen in finally, so the writer is released even when the
            // append fails.
            try {
                if (fileWriter != null) {
                    fileWriter.flush();
                    fileWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
