package com.syviria.oldapp.dreambook.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BookDetailActivity;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.Audio;
import com.syviria.oldapp.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.BaseModel;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BusShelfChange;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.Button3DZone;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.Game;
import com.syviria.oldapp.dreambook.model.Image2D;
import com.syviria.oldapp.dreambook.model.Model3D;
import com.syviria.oldapp.dreambook.model.PPT;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.model.Vector2D;
import com.syviria.oldapp.dreambook.model.Video2D;
import com.syviria.oldapp.dreambook.model.Website;
import com.syviria.oldapp.dreambook.util.db.DBBookShelfManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers of the book side: the app's folders, stored reading state and device checks.
 */
public class ARUtil {

    private static final String PREFS = "ar_util";
    private static final String KEY_PROMPT_BOX = "prompt_box";
    private static final String KEY_ECNU_TEACHER_OPEN = "ecnu_teacher_open";
    private static final String KEY_ECNU_TEACHER_OPEN_GUID = "ecnu_teacher_open_guid";
    private static final String KEY_HAS_SHOW_GUIDE_BUY_HISTORY = "has_show_guide_buy_history";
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
        OttoBus.getInstance().post(new BusShelfChange()); // the shelf pages, the last-read one too, reload
        Intent intent = new Intent(context, MXRARActivity.class);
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
        Intent intent = new Intent(context, BookDetailActivity.class);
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

    // ---- the reader ----

    /** the longest side of a page image decoded for the reader */
    private static final int MARKER_IMAGE_SIZE = 1024;
    /** the crop screen's request (startPhotoZoom) */
    public static final int REQUEST_PHOTO_ZOOM = 3;
    /** the reader that ran the last event: noResponseEvent ends what it started */
    private WeakReference<ARInterface> mReader;
    private static final String KEY_IS_READING = "is_reading";
    private static final String KEY_SCREEN_SHOTS_URL = "screen_shots_url";
    private static final String KEY_HAS_FUWEI = "has_fuwei";

    /** a page image for the gallery and the page: decoded at most MARKER_IMAGE_SIZE on its longer side */
    public Bitmap createMarkerImage(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MARKER_IMAGE_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** a picture at its own size (a button's art); null when it cannot be read */
    public Bitmap createUnchangedImage(String path) {
        return path == null || !new File(path).isFile() ? null : BitmapFactory.decodeFile(path);
    }

    /** the size of the picture at path */
    public Size getMarkerSizeByPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Size(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /** the width of a gallery thumbnail: height fixed, width after the page's shape */
    public int calcTheFirstPhotoWidth(CustomBitmap photo, int defaultWidth) {
        if (photo == null || photo.getBitmap() == null || photo.getBitmap().getHeight() == 0) {
            return defaultWidth;
        }
        Bitmap bitmap = photo.getBitmap();
        return Math.max(defaultWidth * bitmap.getWidth() / bitmap.getHeight() * 3 / 4, 1);
    }

    /** a point given from -1 to 1 over the page, as pixels of an area of the given size */
    public Vector2D getDesPosition(Size areaSize, Size markerSize, Vector2D position) {
        return new Vector2D((position.getX() + 1) / 2 * areaSize.getWidth(),
                (position.getY() + 1) / 2 * areaSize.getHeight());
    }

    /** the picture turned by the camera's orientation and cut to the given shape, then scaled to it */
    public Bitmap clipImage(int width, int height, Bitmap source, int orientation) {
        if (source == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap turned = orientation == 0 ? source : rotate(source, orientation);
        float scale = Math.max((float) width / turned.getWidth(), (float) height / turned.getHeight());
        int cutWidth = Math.min(turned.getWidth(), Math.round(width / scale));
        int cutHeight = Math.min(turned.getHeight(), Math.round(height / scale));
        Bitmap cut = Bitmap.createBitmap(turned, (turned.getWidth() - cutWidth) / 2,
                (turned.getHeight() - cutHeight) / 2, cutWidth, cutHeight);
        return Bitmap.createScaledBitmap(cut, width, height, true);
    }

    /** writes the picture as a JPEG (PNG for a .png path) of the given quality */
    public void savePicture(String path, Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return;
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            MXRDebug.printError("savePicture: " + e);
        }
    }

    /** the file a picked picture's address names, null when it names none */
    public String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** starts the system's crop screen on the picture; false when there is none */
    public boolean startPhotoZoom(Activity activity, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(uri, "image/*")
                .putExtra("crop", "true").putExtra("return-data", true);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivityForResult(intent, REQUEST_PHOTO_ZOOM);
        return true;
    }

    /** the reader's folder for the pages a reader added (others/custom/) */
    public String getCustomMarkerJsonPath(String bookPath) {
        return new File(bookPath, "others" + File.separator + "custom").getAbsolutePath() + File.separator;
    }

    /** the list of the added pages (CustomMarkers) */
    public String getCustomMarkerConfigPath(String bookPath) {
        return getCustomMarkerJsonPath(bookPath) + "custom_markers.json";
    }

    /** the folder of the reader's own buttons, one file a page ("3.json") */
    public String getCustomBtnJsonPath(String bookPath) {
        return new File(bookPath, "others" + File.separator + "ugc").getAbsolutePath() + File.separator;
    }

    /** the texts of the share balloon over the reader's buttons */
    public List<String> getBalloonData(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.reader_balloon));
    }

    /** whether the help of this kind was not shown yet */
    public boolean canShowHelp(Context context, MXRConstant.HELP_TYPE type) {
        return !prefs(context).getBoolean("help_" + type.name(), false);
    }

    public void saveSharedPreferences(Context context, MXRConstant.HELP_TYPE type) {
        prefs(context).edit().putBoolean("help_" + type.name(), true).apply();
    }

    /** a book is open in the reader */
    public void saveIsReading(Context context, boolean reading) {
        prefs(context).edit().putBoolean(KEY_IS_READING, reading).apply();
    }

    /** the screenshot taken last in the AR mode, "" for none */
    public void saveScreenShotsUrl(Context context, String url) {
        prefs(context).edit().putString(KEY_SCREEN_SHOTS_URL, url).apply();
    }

    /** removes the AR mode's screenshots */
    public void deleteScreenShots() {
        FileOperator.delFolder(MXRConstant.APP_ROOT_PATH + "ScreenShots");
    }

    /** whether the AR mode's help to reset the model is still to be shown */
    public boolean isFuwei(Context context) {
        return prefs(context).getBoolean(KEY_HAS_FUWEI, true);
    }

    public void saveHasFuwei(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_HAS_FUWEI, show).apply();
    }

    public boolean isARMv7CPU() {
        return abiStartsWith("armeabi-v7");
    }

    public boolean isIntelCpu() {
        return abiStartsWith("x86");
    }

    private boolean abiStartsWith(String prefix) {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** starts the animation the view shows as its picture or background */
    public void startAnimDrawable(View view) {
        AnimationDrawable animation = animation(view);
        if (animation != null) {
            animation.start();
        }
    }

    public void stopAnimDrawable(View view) {
        AnimationDrawable animation = animation(view);
        if (animation != null) {
            animation.stop();
        }
    }

    private AnimationDrawable animation(View view) {
        if (view == null) {
            return null;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof AnimationDrawable) {
            return (AnimationDrawable) ((ImageView) view).getDrawable();
        }
        return view.getBackground() instanceof AnimationDrawable ? (AnimationDrawable) view.getBackground() : null;
    }

    /**
     * Plays the part startTime..endTime (seconds; endTime -1: to the end) of a prepared medium of
     * the given duration (ms): the player starts at the part's start. False, and nothing plays,
     * when the part lies outside the medium.
     */
    public boolean canMediaPlay(Context context, float startTime, float endTime, float duration,
                                MediaPlayer player, int type) {
        float start = startTime * 1000;
        float end = endTime < 0 ? duration : endTime * 1000;
        if (start < 0 || start >= duration || end <= start) {
            return false;
        }
        if (player != null) {
            if (start > 0) {
                player.seekTo((int) start);
            }
            player.start();
        }
        return true;
    }

    // ---- the book's events ----

    /** runs the actions of the event: each is handed to the reader; 1 when the event exists, else 0 */
    public int responseEvent(ARInterface reader, String eventID, HashMap<String, BaseEvent> events) {
        mReader = new WeakReference<ARInterface>(reader);
        BaseEvent event = events == null ? null : events.get(eventID);
        if (event == null || event.getInstanceGroup() == null) {
            return 0;
        }
        for (BaseAction action : new ArrayList<BaseAction>(event.getInstanceGroup().getActions())) {
            if (action instanceof Button3D) {
                reader.addView((Button3D) action);
            } else if (action instanceof Audio) {
                ((Audio) action).setFromTrackEvent(eventID.startsWith("DE_EVENT_TRACKED"));
                reader.playAudio((Audio) action);
            } else if (action instanceof Image2D) {
                reader.showImage((Image2D) action);
            } else if (action instanceof Video2D) {
                reader.showVideo((Video2D) action);
            } else if (action instanceof Website) {
                reader.showWebsite((Website) action);
            } else if (action instanceof PPT) {
                reader.showPPT((PPT) action);
            } else if (action instanceof BaseModel) {
                reader.showModel((BaseModel) action);
            }
        }
        return 1;
    }

    /** ends what the event started in the reader that ran it: its audio stops, its pictures, videos, pages and models hide */
    public void noResponseEvent(String eventID, HashMap<String, BaseEvent> events) {
        BaseEvent event = events == null ? null : events.get(eventID);
        ARInterface reader = mReader == null ? null : mReader.get();
        if (event == null || event.getInstanceGroup() == null || reader == null) {
            return;
        }
        for (BaseAction action : event.getInstanceGroup().getActions()) {
            if (action instanceof Audio) {
                reader.stopAudio(false);
            } else if (action instanceof Image2D) {
                reader.hideImage((Image2D) action);
            } else if (action instanceof Video2D) {
                reader.hideVideo((Video2D) action);
            } else if (action instanceof Website) {
                reader.hideWebsite((Website) action);
            } else if (action instanceof BaseModel) {
                reader.hideModel((BaseModel) action);
            }
        }
    }

    private static ArrayList<BaseAction> touchActions(HashMap<String, BaseEvent> events, Button3D button) {
        if (events == null || button == null) {
            return new ArrayList<BaseAction>();
        }
        String prefix = button instanceof Button3DZone ? "DE_EVENT_TOUCH_ZONE_BUTTON+" : "DE_EVENT_TOUCH_BUTTON+";
        return actions(events, prefix + button.getID());
    }

    private static ArrayList<BaseAction> actions(HashMap<String, BaseEvent> events, String eventID) {
        BaseEvent event = events == null ? null : events.get(eventID);
        if (event == null || event.getInstanceGroup() == null || event.getInstanceGroup().getActions() == null) {
            return new ArrayList<BaseAction>();
        }
        return event.getInstanceGroup().getActions();
    }

    /** whether touching the button runs any action */
    public boolean hasAction(HashMap<String, BaseEvent> events, String buttonID) {
        return !actions(events, "DE_EVENT_TOUCH_BUTTON+" + buttonID).isEmpty();
    }

    /** the audio that touching the button plays, null for none */
    public BaseAction hasAudioAction(HashMap<String, BaseEvent> events, Button3D button) {
        for (BaseAction action : touchActions(events, button)) {
            if (action instanceof Audio) {
                return action;
            }
        }
        return null;
    }

    /** the model or game that touching the button opens in the AR mode, null for none */
    public BaseAction hasModel3DAction(HashMap<String, BaseEvent> events, Button3D button) {
        for (BaseAction action : touchActions(events, button)) {
            if (action instanceof BaseModel || action instanceof Game) {
                return action;
            }
        }
        return null;
    }

    /** whether touching the button opens a 360 degree scene (a model that moves "360") */
    public boolean has360SceneAction(HashMap<String, BaseEvent> events, String buttonID) {
        for (BaseAction action : actions(events, "DE_EVENT_TOUCH_BUTTON+" + buttonID)) {
            if (action instanceof Model3D && "360".equals(((Model3D) action).getMovemode())) {
                return true;
            }
        }
        return false;
    }

    /** whether touching the button does nothing but play one audio */
    public boolean isSingleAudioAction(HashMap<String, BaseEvent> events, String buttonID) {
        ArrayList<BaseAction> actions = actions(events, "DE_EVENT_TOUCH_BUTTON+" + buttonID);
        return actions.size() == 1 && actions.get(0) instanceof Audio;
    }

    /** the first button the event shows, null for none */
    public Button3D getFirstButton3D(HashMap<String, BaseEvent> events, String eventID) {
        for (BaseAction action : actions(events, eventID)) {
            if (action instanceof Button3D) {
                return (Button3D) action;
            }
        }
        return null;
    }

    // ---- hot spots read, coins and counts ----

    /** counts a touch of a button in this read mode */
    public void saveButtonClickCount(Context context, MXRConstant.READ_TYPE readType) {
        count(context, "button_click_" + readType.name());
    }

    public void sendPressAudioStatistics(Context context, MXRConstant.READ_TYPE readType, boolean custom) {
        count(context, "press_audio_" + readType.name() + (custom ? "_custom" : ""));
    }

    public void sendPressImageStatistics(Context context, MXRConstant.READ_TYPE readType, boolean custom) {
        count(context, "press_image_" + readType.name() + (custom ? "_custom" : ""));
    }

    public void sendPressVideoStatistics(Context context, MXRConstant.READ_TYPE readType, boolean custom) {
        count(context, "press_video_" + readType.name() + (custom ? "_custom" : ""));
    }

    public void sendPressWebsiteStatistics(Context context, MXRConstant.READ_TYPE readType, boolean custom) {
        count(context, "press_website_" + readType.name() + (custom ? "_custom" : ""));
    }

    public void sendPressModelStatistics(Context context, MXRConstant.READ_TYPE readType) {
        count(context, "press_model_" + readType.name());
    }

    private void count(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    /** the signed-in user's coins */
    public int getHotPoint(Context context) {
        User user = MXRDBManager.getInstance(context).getUserIfExist();
        return user == null ? 0 : user.getHotPointCount();
    }

    /** gives the signed-in user coins earned here (sent to the backend later) */
    public void addCoinToUser(Context context, int coins) {
        User user = MXRDBManager.getInstance(context).getUserIfExist();
        if (user != null) {
            user.setHotPointCount(user.getHotPointCount() + coins);
            user.setDeltaHotPointCount(user.getDeltaHotPointCount() + coins);
            MXRDBManager.getInstance(context).updateUser(user);
        }
    }

    /**
     * A hot spot of the book was touched: the first touch of a star hot spot gives a coin.
     * True when it gave one.
     */
    public boolean saveHotPoint(Context context, String bookGuid, String hotGuid, boolean clickStar) {
        if (!clickStar || !MXRDBManager.getInstance(context).saveHotPoint(bookGuid, hotGuid)) {
            return false;
        }
        addCoinToUser(context, 1);
        return true;
    }

    /** the book's share of hot spots read counts this one */
    public void changeReadPercent(Context context, String bookGuid, String hotGuid) {
        SharedPreferences prefs = prefs(context);
        Set<String> read = new HashSet<String>(prefs.getStringSet("read_hot_" + bookGuid, new HashSet<String>()));
        if (read.add(hotGuid)) {
            prefs.edit().putStringSet("read_hot_" + bookGuid, read).apply();
            Book book = MXRDBManager.getInstance(context).getBook(bookGuid);
            if (book != null) {
                book.setReadedHotPoints(read.size());
                MXRDBManager.getInstance(context).updateBook(book);
            }
        }
    }

    /** whether the small-memory tip may show: not once the user asked for no more tips ("ecnu" notTip) */
    public boolean canShowNotTipDialog(Context context) {
        return !context.getSharedPreferences("ecnu", Context.MODE_PRIVATE).getBoolean("notTip", false);
    }
}
