package com.syviria.oldapp.dreambook.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.db.DBBookShelfManager;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * Helpers of the book side: the app's folders, stored reading state and device checks.
 */
public class ARUtil {

    private static final String PREFS = "ar_util";
    private static final String KEY_PROMPT_BOX = "prompt_box";
    private static final String KEY_ECNU_TEACHER_OPEN = "ecnu_teacher_open";
    private static final String KEY_ECNU_TEACHER_OPEN_GUID = "ecnu_teacher_open_guid";
    private static final String KEY_HAS_SHOW_GUIDE_BUY_HISTORY = "has_show_guide_buy_history";
    /** the reader; it comes into the build with its screens */
    private static final String READER_ACTIVITY = "com.syviria.oldapp.dreambook.activity.MXRARActivity";
    private static final String KEY_TEMP_ID = "temp_id";
    private static final String KEY_CLICK_HOME_BTN = "click_home_btn";
    private static final String KEY_PUBLISH_ID = "publish_id";
    private static final String KEY_GRADE_ID = "grade_id_";
    private static final String KEY_NEED_REFRESH_COIN = "need_refresh_coin";
    /** the longest side of a picture decoded for showing (an avatar) */
    private static final int SHOWN_IMAGE_SIZE = 480;
    private static final String KEY_NEED_REQUEST_POSITION = "need_request_position";
    /** less free memory than this counts as a device that cannot show the 3D pages */
    private static final long ENOUGH_MEMORY = 512L * 1024 * 1024;

    private static ARUtil sInstance;

    public static synchronized ARUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ARUtil();
        }
        return sInstance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** the folder that holds one folder a downloaded book */
    public String getBookstoreFolder() {
        return MXRConstant.APP_ROOT_PATH + "Books" + File.separator;
    }

    /** the folder of one downloaded book: others/config.xml and markers/ (the pages) */
    public String getBookAbsolutePath(String guid) {
        return getBookstoreFolder() + guid + File.separator;
    }

    public String getAvatarAbsolutePath() {
        return MXRConstant.APP_ROOT_PATH + "Avatar" + File.separator;
    }

    public String getLaunchIconPath() {
        return MXRConstant.APP_ROOT_PATH + "Launch" + File.separator;
    }

    public boolean hasEnoughMemory() {
        ActivityManager manager = (ActivityManager) MainApplication.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.totalMem >= ENOUGH_MEMORY;
    }

    public void savePromptBoxData(Context context, String data) {
        prefs(context).edit().putString(KEY_PROMPT_BOX, data).apply();
    }

    /** a teacher's link opened the given book */
    public void setEcunTecherOpen(Context context, boolean open, String guid) {
        prefs(context).edit().putBoolean(KEY_ECNU_TEACHER_OPEN, open)
                .putString(KEY_ECNU_TEACHER_OPEN_GUID, guid).apply();
    }

    /** opens the downloaded book in the reader (MXRARActivity reads its "guid") */
    public void openBook(Book book, Context context) {
        DBBookShelfManager.getInstance().markRead(context, book.getGUID());
        Intent intent = new Intent().setClassName(context, READER_ACTIVITY);
        intent.putExtra("guid", book.getGUID());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** the height of the system's status bar in pixels, 0 when the system names none */
    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /** whether the guide to the purchase history was shown already */
    public boolean getHasShowGuideBuyHistory(Context context) {
        return prefs(context).getBoolean(KEY_HAS_SHOW_GUIDE_BUY_HISTORY, false);
    }

    /** the book city's template: 1 the home template, another id a publisher's template */
    public int getTempId(Context context) {
        return prefs(context).getInt(KEY_TEMP_ID, 1);
    }

    public void setTempId(Context context, int tempId) {
        prefs(context).edit().putInt(KEY_TEMP_ID, tempId).apply();
    }

    /** the user went back to the home template with the book city's home button */
    public void setClickHomeBtn(Context context, boolean clicked) {
        prefs(context).edit().putBoolean(KEY_CLICK_HOME_BTN, clicked).apply();
    }

    /** the publisher whose template the app shows, "0" for none */
    public String getPublishID(Context context) {
        return prefs(context).getString(KEY_PUBLISH_ID, "0");
    }

    public void setPublishID(Context context, String publishId) {
        prefs(context).edit().putString(KEY_PUBLISH_ID, publishId).apply();
    }

    /** the digits of the book's create date as a query ("?20190301100000"), so a new cover is fetched anew */
    public String getDateString(String createDate) {
        String digits = createDate == null ? "" : createDate.replaceAll("\\D", "");
        return digits.isEmpty() ? "" : "?" + digits;
    }

    /** whether the user put the book on the shelf */
    public void setIsAddShelf(Context context, boolean added, String guid) {
        prefs(context).edit().putBoolean("add_shelf_" + guid, added).apply();
    }

    public boolean getIsAddShelf(Context context, String guid) {
        return prefs(context).getBoolean("add_shelf_" + guid, false);
    }

    /** a book name on one line: line breaks and the "#r#n" markers dropped, "" for null */
    public String stringFilter(String text) {
        return text == null ? "" : text.replace("#r#n", "").replaceAll("[\\r\\n\\t]", "").trim();
    }

    /** the detail page's guide of this book type was seen */
    public void setBookDetailGuide(Context context, String bookType) {
        prefs(context).edit().putBoolean("detail_guide_" + bookType, true).apply();
    }

    public boolean getBookDetailGuide(Context context, String bookType) {
        return prefs(context).getBoolean("detail_guide_" + bookType, false);
    }

    /** where the paper book of a hand-drawn book is sold */
    public void saveHandDrawMailURL(Context context, String guid, String url) {
        prefs(context).edit().putString("hand_draw_mail_" + guid, url).apply();
    }

    /** counts a share of the book by way of this entry (3: the detail page) */
    public void sendShareStatistics(Context context, int type, String guid) {
        SharedPreferences prefs = prefs(context);
        String key = "share_" + type + "_" + guid;
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    // ---- the main screen's stored state ----

    private static final String[] GIFT_COIN_KEYS = {"tpos", "share", "register", "qrcode", "shareToFriends", "shareToMoment"};
    private static final String BOOK_DETAIL_ACTIVITY = "com.syviria.oldapp.dreambook.activity.BookDetailActivity";

    /** the coins the backend gives for each way (GET_GIFT_COIN_NUM), in GIFT_COIN_KEYS' order */
    public void saveGiftCoinNum(Context context, int[] giftCoinNums) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (int i = 0; i < GIFT_COIN_KEYS.length && i < giftCoinNums.length; i++) {
            editor.putInt("gift_coin_" + GIFT_COIN_KEYS[i], giftCoinNums[i]);
        }
        editor.apply();
    }

    /** the coins given for the way "key"; fallback until the backend told */
    public int getGiftCoinNumByKey(Context context, String key, int fallback) {
        return prefs(context).getInt("gift_coin_" + key, fallback);
    }

    /** whether a teacher's link opened a book (setEcunTecherOpen) */
    public boolean getEcunTecherOpen(Context context) {
        return prefs(context).getBoolean(KEY_ECNU_TEACHER_OPEN, false);
    }

    /** the book that a teacher's link opened, "" when none */
    public String getEcunTecherOpenGuid(Context context) {
        return prefs(context).getString(KEY_ECNU_TEACHER_OPEN_GUID, "");
    }

    /** the book to open as soon as it is downloaded (scan, link); null clears it */
    public void setBookNeedOpen(Context context, String guid) {
        prefs(context).edit().putString("book_need_open", guid).apply();
    }

    public String getBookNeedOpen(Context context) {
        return prefs(context).getString("book_need_open", null);
    }

    /** a scanned or linked book is being added: open it when its download ends */
    public void setBookFromScanToOpen(Context context, boolean fromScan) {
        prefs(context).edit().putBoolean("book_from_scan_to_open", fromScan).apply();
    }

    /** how often Back was pressed in a row on the main screen */
    public void saveBackClickTimes(Context context, int times) {
        prefs(context).edit().putInt("back_click_times", times).apply();
    }

    /** 1: coins were read while no one was logged in; 2: they were moved to the delta to send */
    public int getDeltaHotPointFlag(Context context) {
        return prefs(context).getInt("delta_hot_point_flag", 0);
    }

    public void setDeltaHotPointFlag(Context context, int flag) {
        prefs(context).edit().putInt("delta_hot_point_flag", flag).apply();
    }

    /** true only the first time it is asked: the shelf shows its own guide then */
    public boolean isFirstGoBookShelf(Context context) {
        boolean first = prefs(context).getBoolean("first_go_book_shelf", true);
        if (first) {
            prefs(context).edit().putBoolean("first_go_book_shelf", false).apply();
        }
        return first;
    }

    public void saveHasShowGuideBuyHistory(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_HAS_SHOW_GUIDE_BUY_HISTORY, shown).apply();
    }

    /** opens the book's detail; the download source type tells it where the user came from */
    public void goBookDetailActivity(Context context, StoreBook storeBook, int downloadSourceType) {
        Intent intent = new Intent().setClassName(context, BOOK_DETAIL_ACTIVITY);
        intent.putExtra("bookGUID", storeBook.getGUID());
        intent.putExtra("download_source_type", downloadSourceType);
        context.startActivity(intent);
    }

    /** the user's last DIY audit message: {status, content, message url, message id} */
    public String[] getDIYBookCheckMsg(Context context, String userId) {
        SharedPreferences prefs = prefs(context);
        return new String[]{prefs.getString("diy_check_status_" + userId, ""),
                prefs.getString("diy_check_content_" + userId, ""),
                prefs.getString("diy_check_url_" + userId, ""),
                prefs.getString("diy_check_id_" + userId, "")};
    }

    public void saveDIYBookCheckMsg(Context context, String userId, String status, String content,
                                    String url, String messageId) {
        prefs(context).edit().putString("diy_check_status_" + userId, status)
                .putString("diy_check_content_" + userId, content)
                .putString("diy_check_url_" + userId, url)
                .putString("diy_check_id_" + userId, messageId).apply();
    }

    /** the school grade the user chose */
    public void saveGradeID(Context context, int gradeId, int userId) {
        prefs(context).edit().putInt(KEY_GRADE_ID + userId, gradeId).apply();
    }

    /** the user's coins or diamonds changed elsewhere: the "my" page fetches them again */
    public boolean getNeedRefreshCoinFlag(Context context) {
        return prefs(context).getBoolean(KEY_NEED_REFRESH_COIN, false);
    }

    public void setNeedRefreshCoinFlag(Context context, boolean need) {
        prefs(context).edit().putBoolean(KEY_NEED_REFRESH_COIN, need).apply();
    }

    /** the picture at path, decoded at most SHOWN_IMAGE_SIZE on its longer side; null when it cannot be read */
    public Bitmap createChangedImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= SHOWN_IMAGE_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** how far the camera turned the picture at path: 0, 90, 180 or 270 degrees */
    public int getImageOrientation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** the bitmap turned clockwise by degrees */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** whether the start has to hand the stored messages to the user (HandleMessage) */
    public boolean getNeedRequestPosition(Context context) {
        return prefs(context).getBoolean(KEY_NEED_REQUEST_POSITION, false);
    }

    /** a book of a store list (the backend's book fields); its cover is its icon */
    public StoreBook parseStoreBook(JSONObject o) {
        StoreBook book = new StoreBook();
        book.setGUID(o.optString("bookGUID"));
        book.setBookId(o.optString("bookId"));
        book.setBookName(o.optString("bookName"));
        book.setBookDesc(o.optString("bookDESC"));
        book.setBookSize(o.optLong("bookSize"));
        book.setBookType(o.optString("bookType"));
        book.setFileListURL(o.optString("bookFileList"));
        book.setUnlockType(o.optInt("bookUnlockType"));
        book.setCreateDate(o.optString("bookCreateTime"));
        book.setCoverImagePath(o.optString("bookCoverURL"));
        book.setBookIconRealPath(o.optString("bookCoverURL"));
        book.setBookPrice(o.optDouble("bookPrice", 0));
        book.setLockedPage(o.optString("bookLockedPage"));
        book.setBookCategory(o.optInt("bookCategory"));
        book.setPublisher(o.optString("bookPublisherName"));
        book.setPressID(o.optString("bookPublisherID"));
        book.setSerialNum(o.optString("bookSeries"));
        book.setDownloadTimes(o.optInt("bookDownloadTimes"));
        book.setBookReadTimes(o.optInt("bookReadTimes"));
        book.setStars(o.optInt("bookStar"));
        book.setPraiseTimes(o.optInt("bookStarClickNum"));
        book.setQaId(o.optInt("qaId"));
        book.setVipFlag(o.optInt("vipFlag"));
        return book;
    }
}
