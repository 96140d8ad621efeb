package com.syviria.oldapp.dreambook.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.LoadInfor;
import com.syviria.oldapp.dreambook.model.Message;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database: its tables, and the rows of the logged-in user and the books.
 */
public class MXRDBManager extends SQLiteOpenHelper {

    public static final String DB_NAME = "dreambook.db";
    private static final int DB_VERSION = 1;

    public static final String TABLE_USER = "user";
    public static final String TABLE_DEVICE = "device";
    public static final String TABLE_BOOK = "book";

    /** the message tables, one a box */
    public static class Tables {
        public static final String TABLE_INBOX = "inbox";
    }

    private static MXRDBManager sInstance;
    private final Context mContext;

    private MXRDBManager(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        mContext = context.getApplicationContext();
    }

    public static synchronized MXRDBManager getInstance(Context context) {
        // a new application context gets its own database
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new MXRDBManager(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " (user_id INTEGER PRIMARY KEY, user_name TEXT,"
                + " is_login INTEGER DEFAULT 0, is_real_login INTEGER DEFAULT 0, full_name TEXT,"
                + " account TEXT, account_type INTEGER DEFAULT 0, account_source INTEGER DEFAULT 0,"
                + " image_path TEXT, gender INTEGER DEFAULT 0, age TEXT, grade TEXT, bind_phone TEXT,"
                + " is_bind_phone INTEGER DEFAULT 0, email TEXT, user_authority INTEGER DEFAULT 0,"
                + " user_press_ids TEXT, hot_point_count INTEGER DEFAULT 0,"
                + " delta_hot_point_count INTEGER DEFAULT 0, school_id TEXT, class_id TEXT,"
                + " province_id TEXT, city_id TEXT, area_id TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (user_id TEXT PRIMARY KEY, device_id TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_BOOK + " (guid TEXT PRIMARY KEY, server_id INTEGER,"
                + " book_id TEXT, name TEXT, type TEXT, description TEXT, author TEXT, mail_url TEXT,"
                + " publisher_id TEXT, cover TEXT, splash TEXT, file_list_url TEXT, path TEXT,"
                + " press_id TEXT, press_name TEXT, isbn TEXT, series TEXT, series_id TEXT,"
                + " serial_num TEXT, create_date TEXT, tag_list TEXT, list_id TEXT, locked_page TEXT,"
                + " deleted_pages TEXT, ext_str2 TEXT, size INTEGER, percent REAL, load_state INTEGER,"
                + " load_type INTEGER, unlock_type INTEGER, price REAL, category INTEGER,"
                + " read_type INTEGER, status INTEGER, shelf_type INTEGER, order_index INTEGER,"
                + " handle_type INTEGER, hot_points INTEGER, readed_hot_points INTEGER,"
                + " last_read_index INTEGER, qa_id INTEGER, read_time INTEGER, download_time INTEGER,"
                + " need_update INTEGER, from_scan INTEGER,"
                // when the book was last opened (ms), for the shelf's last-read page
                + " last_read INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + DBBookUpdateManager.TABLE + " (guid TEXT PRIMARY KEY,"
                + " update_state INTEGER DEFAULT 0, create_date TEXT)");
        db.execSQL("CREATE TABLE " + DBSerialManager.TABLE + " (serial_num TEXT PRIMARY KEY, locked INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE " + Tables.TABLE_INBOX + " (user_id INTEGER, message_id TEXT, title TEXT,"
                + " url TEXT, thumb_img TEXT, praise TEXT, create_date TEXT, creater_name TEXT,"
                + " creater_type TEXT, is_important INTEGER DEFAULT 0, has_read INTEGER DEFAULT 0,"
                + " PRIMARY KEY (user_id, message_id))");
        db.execSQL("CREATE TABLE " + DBActivationManager.TABLE + " (guid TEXT, user_id INTEGER,"
                + " PRIMARY KEY (guid, user_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK);
        db.execSQL("DROP TABLE IF EXISTS " + DBActivationManager.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DBBookUpdateManager.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DBSerialManager.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_INBOX);
        onCreate(db);
    }

    /** the logged-in user's id, 0 when nobody is logged in */
    public int getLoginUserID() {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT user_id FROM " + TABLE_USER + " WHERE is_login = 1 LIMIT 1", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // ---- the book table: the books on this device (shelf, downloads) ----

    /** stores the book, replacing its row when the GUID is there */
    public void saveBook(Book book) {
        getWritableDatabase().insertWithOnConflict(TABLE_BOOK, null, bookValues(book),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** writes every field of the book into its row */
    public void updateBook(Book book) {
        getWritableDatabase().update(TABLE_BOOK, bookValues(book), "guid = ?",
                new String[]{book.getGUID()});
    }

    /** the server's data of a book: its row is written anew, or made when missing */
    public void syncServerBookData(Book book) {
        if (isBookExist(book.getGUID())) {
            updateBook(book);
        } else {
            saveBook(book);
        }
    }

    public boolean isBookExist(String guid) {
        return getBook(guid) != null;
    }

    /** the book of this GUID, null when it is not on this device */
    public Book getBook(String guid) {
        List<Book> books = queryBooks("guid = ?", guid);
        return books.isEmpty() ? null : books.get(0);
    }

    /** all books, the shelf's order first */
    public List<Book> getAllBooks() {
        return queryBooks(null);
    }

    /** the books being downloaded now (load state 2) */
    public List<Book> getDownloadingBooks() {
        return queryBooks("load_state = 2");
    }

    /** the downloads left unfinished (waiting, paused, under way), with their books' sizes */
    public List<LoadInfor> getDownloadInfo() {
        List<LoadInfor> infors = new ArrayList<>();
        for (Book book : queryBooks("load_state IN (0, 1, 2)")) {
            LoadInfor infor = new LoadInfor();
            infor.setBookGUID(book.getGUID());
            infor.setBookSize(book.getBookSize());
            infor.setLoadState(book.getLoadState());
            infors.add(infor);
        }
        return infors;
    }

    /** the colour-egg books (type 4) on this device */
    public List<Book> getColorEggs() {
        return queryBooks("type = '4'");
    }

    /** the DIY books (type 200) of this user */
    public List<Book> getDiyBooks(String userID) {
        return queryBooks("type = '200' AND press_id = ?", userID);
    }

    /** the DIY books made on this device become the logged-in user's */
    public void updateAllDiyBooksPressID(String userID) {
        ContentValues values = new ContentValues();
        values.put("press_id", userID);
        getWritableDatabase().update(TABLE_BOOK, values, "type = '200'", null);
    }

    public void updateDownloadStateForBook(String guid, int loadState) {
        ContentValues values = new ContentValues();
        values.put("load_state", loadState);
        getWritableDatabase().update(TABLE_BOOK, values, "guid = ?", new String[]{guid});
    }

    public void updateDownloadPercentForBook(String guid, float percent) {
        ContentValues values = new ContentValues();
        values.put("percent", percent);
        getWritableDatabase().update(TABLE_BOOK, values, "guid = ?", new String[]{guid});
    }

    public void updateShelfTypeToDB(String guid, int shelfType) {
        ContentValues values = new ContentValues();
        values.put("shelf_type", shelfType);
        getWritableDatabase().update(TABLE_BOOK, values, "guid = ?", new String[]{guid});
    }

    /** the hot spots of books that were touched, one row a hot spot */
    private void ensureHotPointTable() {
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS hot_point (guid TEXT, hot_guid TEXT,"
                + " PRIMARY KEY (guid, hot_guid))");
    }

    /** records that the book's hot spot was touched; false when it was before */
    public boolean saveHotPoint(String guid, String hotGuid) {
        ensureHotPointTable();
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("hot_guid", hotGuid);
        return getWritableDatabase().insertWithOnConflict("hot_point", null, values,
                SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /** how many of the book's hot spots were touched */
    public int getHotPointCount(String guid) {
        ensureHotPointTable();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM hot_point WHERE guid = ?",
                new String[]{guid});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** the locked page marker of the book ("P05"), null when it has none */
    public String getLockedPage(String guid) {
        Book book = getBook(guid);
        return book == null ? null : book.getLockedPage();
    }

    /** a book holding only the unlock type and price stored for this GUID, null without a row */
    public Book getUnlockTypeAndPrice(String guid) {
        Book stored = getBook(guid);
        if (stored == null) {
            return null;
        }
        Book book = new Book();
        book.setGUID(guid);
        book.setUnlockType(stored.getUnlockType());
        book.setBookPrice(stored.getBookPrice());
        return book;
    }

    /** the second parts of books not yet downloaded */
    public List<LoadInfor> getAllPartTwoInfo() {
        return loadInfors(queryBooks("load_state != 3 AND guid GLOB ?", "*" + DownloadHelper.PART2_SUFFIX));
    }

    private static List<LoadInfor> loadInfors(List<Book> books) {
        List<LoadInfor> infors = new ArrayList<>();
        for (Book book : books) {
            LoadInfor infor = new LoadInfor();
            infor.setBookGUID(book.getGUID());
            infor.setBookSize(book.getBookSize());
            infor.setLoadState(book.getLoadState());
            infors.add(infor);
        }
        return infors;
    }

    private List<Book> queryBooks(String where, String... args) {
        List<Book> books = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE_BOOK, null, where, args.length == 0 ? null : args,
                null, null, "order_index, rowid");
        try {
            while (c.moveToNext()) {
                books.add(readBook(c));
            }
        } finally {
            c.close();
        }
        return books;
    }

    private static ContentValues bookValues(Book b) {
        ContentValues v = new ContentValues();
        v.put("guid", b.getGUID());
        v.put("server_id", b.getID());
        v.put("book_id", b.getBookID());
        v.put("name", b.getBookName());
        v.put("type", b.getBookType());
        v.put("description", b.getDescription());
        v.put("author", b.getBookAuthor());
        v.put("mail_url", b.getBookMailURL());
        v.put("publisher_id", b.getBookPublisherID());
        v.put("cover", b.getCoverImagePath());
        v.put("splash", b.getSplashImagePath());
        v.put("file_list_url", b.getFileListURL());
        v.put("path", b.getPath());
        v.put("press_id", b.getPressID());
        v.put("press_name", b.getPressName());
        v.put("isbn", b.getISBN());
        v.put("series", b.getSeries());
        v.put("series_id", b.getSeriesID());
        v.put("serial_num", b.getSerialNum());
        v.put("create_date", b.getCreateDate());
        v.put("tag_list", b.getBookTagList());
        v.put("list_id", b.getBookListID());
        v.put("locked_page", b.getLockedPage());
        v.put("deleted_pages", b.getDeletedPageNos());
        v.put("ext_str2", b.getExtStr2());
        v.put("size", b.getBookSize());
        v.put("percent", b.getDownloadPercent());
        v.put("load_state", b.getLoadState());
        v.put("load_type", b.getLoadType());
        v.put("unlock_type", b.getUnlockType());
        v.put("price", b.getBookPrice());
        v.put("category", b.getBookCategory());
        v.put("read_type", b.getBookReadType());
        v.put("status", b.getBookStatus());
        v.put("shelf_type", b.getShelfType());
        v.put("order_index", b.getOrderIndex());
        v.put("handle_type", b.getHandleType());
        v.put("hot_points", b.getHotPoints());
        v.put("readed_hot_points", b.getReadedHotPoints());
        v.put("last_read_index", b.getLastReadIndex());
        v.put("qa_id", b.getQaId());
        v.put("read_time", b.getReadTime());
        v.put("download_time", b.getDownloadTime());
        v.put("need_update", b.isNeedUpdate() ? 1 : 0);
        v.put("from_scan", b.isFromScanToDownload() ? 1 : 0);
        return v;
    }

    private static Book readBook(Cursor c) {
        Book b = new Book();
        b.setGUID(str(c, "guid"));
        b.setID(c.getInt(c.getColumnIndexOrThrow("server_id")));
        b.setBookID(str(c, "book_id"));
        b.setBookName(str(c, "name"));
        b.setBookType(str(c, "type"));
        b.setDescription(str(c, "description"));
        b.setBookAuthor(str(c, "author"));
        b.setBookMailURL(str(c, "mail_url"));
        b.setBookPublisherID(str(c, "publisher_id"));
        b.setCoverImagePath(str(c, "cover"));
        b.setSplashImagePath(str(c, "splash"));
        b.setFileListURL(str(c, "file_list_url"));
        b.setPath(str(c, "path"));
        b.setPressID(str(c, "press_id"));
        b.setPressName(str(c, "press_name"));
        b.setISBN(str(c, "isbn"));
        b.setSeries(str(c, "series"));
        b.setSeriesID(str(c, "series_id"));
        b.setSerialNum(str(c, "serial_num"));
        b.setCreateDate(str(c, "create_date"));
        b.setBookTagList(str(c, "tag_list"));
        b.setBookListID(str(c, "list_id"));
        b.setLockedPage(str(c, "locked_page"));
        b.setDeletedPageNos(str(c, "deleted_pages"));
        b.setExtStr2(str(c, "ext_str2"));
        b.setBookSize(c.getLong(c.getColumnIndexOrThrow("size")));
        b.setDownloadPercent(c.getFloat(c.getColumnIndexOrThrow("percent")));
        b.setLoadState(num(c, "load_state"));
        b.setLoadType(num(c, "load_type"));
        b.setUnlockType(num(c, "unlock_type"));
        b.setBookPrice(c.getDouble(c.getColumnIndexOrThrow("price")));
        b.setBookCategory(num(c, "category"));
        b.setBookReadType(num(c, "read_type"));
        b.setBookStatus(num(c, "status"));
        b.setShelfType(num(c, "shelf_type"));
        b.setOrderIndex(num(c, "order_index"));
        b.setHandleType(num(c, "handle_type"));
        b.setHotPoints(num(c, "hot_points"));
        b.setReadedHotPoints(num(c, "readed_hot_points"));
        b.setLastReadIndex(num(c, "last_read_index"));
        b.setQaId(num(c, "qa_id"));
        b.setReadTime(c.getLong(c.getColumnIndexOrThrow("read_time")));
        b.setDownloadTime(c.getLong(c.getColumnIndexOrThrow("download_time")));
        b.setIsNeedUpdate(num(c, "need_update") == 1);
        b.setFromScanToDownload(num(c, "from_scan") == 1);
        return b;
    }

    private static String str(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static int num(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    /** stores the user (a new row or over its old one); a login user becomes the only one */
    public void saveUser(User user) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (user.isLogin()) {
                db.execSQL("UPDATE " + TABLE_USER + " SET is_login = 0");
            }
            db.insertWithOnConflict(TABLE_USER, null, toValues(user), SQLiteDatabase.CONFLICT_REPLACE);
            if (user.getDeviceId() != null && !user.getDeviceId().isEmpty()) { // read by DBUserManager
                db.execSQL("INSERT OR REPLACE INTO " + TABLE_DEVICE + " (user_id, device_id) VALUES (?, ?)",
                        new Object[]{String.valueOf(user.getUserID()), user.getDeviceId()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** writes the user's values over its stored row */
    public void updateUser(User user) {
        getWritableDatabase().update(TABLE_USER, toValues(user), "user_id = ?",
                new String[]{String.valueOf(user.getUserID())});
    }

    /** the user the app runs as (the logged-in one or the visitor), null when none is stored */
    public User getUserIfExist() {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT * FROM " + TABLE_USER + " WHERE is_login = 1 LIMIT 1", null);
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** the logged-in user leaves: the visitor (user 0) becomes the login row, its values kept */
    public void logout() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("UPDATE " + TABLE_USER + " SET is_login = 0");
        db.execSQL("INSERT OR IGNORE INTO " + TABLE_USER + " (user_id) VALUES (0)");
        db.execSQL("UPDATE " + TABLE_USER + " SET is_login = 1, is_real_login = 0 WHERE user_id = 0");
    }

    /** whether the stored user has this authority (1: reads the books of its presses) */
    public boolean isUserAuthorized(int userId, int authority) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT user_authority FROM " + TABLE_USER
                + " WHERE user_id = ?", new String[]{String.valueOf(userId)});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) == authority;
        } finally {
            cursor.close();
        }
    }

    /** the login user's age, "" when not set */
    public String getLoginAge() {
        String age = getLoginValue("age");
        return age == null ? "" : age;
    }

    public int getLoginAccountType() {
        String type = getLoginValue("account_type");
        return type == null ? 0 : Integer.parseInt(type);
    }

    public int getLoginUserGender() {
        String gender = getLoginValue("gender");
        return gender == null ? 0 : Integer.parseInt(gender);
    }

    public String getLoginUserGrade() {
        return getLoginValue("grade");
    }

    public String getLoginUserImgPath() {
        return getLoginValue("image_path");
    }

    public String getLoginUserName() {
        return getLoginValue("user_name");
    }

    public void updateUserAge(String age) {
        updateLoginUser("age", age);
    }

    public void updateUserGender(int gender) {
        updateLoginUser("gender", gender);
    }

    public void updateUserGrade(String grade) {
        updateLoginUser("grade", grade);
    }

    public void updateUserImagePath(String path) {
        updateLoginUser("image_path", path);
    }

    public void updateUserNickName(String name) {
        updateLoginUser("user_name", name);
    }

    public void updateUserGenderAndAgeAndGrade(int gender, String age, String grade) {
        updateUserGender(gender);
        updateUserAge(age);
        updateUserGrade(grade);
    }

    private String getLoginValue(String column) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT " + column + " FROM " + TABLE_USER + " WHERE is_login = 1 LIMIT 1", null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private void updateLoginUser(String column, Object value) {
        getWritableDatabase().execSQL("UPDATE " + TABLE_USER + " SET " + column + " = ? WHERE is_login = 1",
                new Object[]{value});
    }

    private static ContentValues toValues(User user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.getUserID());
        values.put("user_name", user.getName());
        values.put("is_login", user.isLogin() ? 1 : 0);
        values.put("is_real_login", user.getIsRealLogin());
        values.put("full_name", user.getFullName());
        values.put("account", user.getAccount());
        values.put("account_type", user.getAccountType());
        values.put("account_source", user.getAccountSource());
        values.put("image_path", user.getImagePath());
        values.put("gender", user.getGender());
        values.put("age", user.getAge());
        values.put("grade", user.getGrade());
        values.put("bind_phone", user.getBindPhone());
        values.put("is_bind_phone", user.getIsBindPhone());
        values.put("email", user.getEmail());
        values.put("user_authority", user.getUserAuthority());
        values.put("user_press_ids", user.getUserPressIds());
        values.put("hot_point_count", user.getHotPointCount());
        values.put("delta_hot_point_count", user.getDeltaHotPointCount());
        values.put("school_id", user.getSchoolID());
        values.put("class_id", user.getClassID());
        values.put("province_id", user.getProvinceID());
        values.put("city_id", user.getCityID());
        values.put("area_id", user.getAreaID());
        return values;
    }

    private static User fromCursor(Cursor c) {
        User user = new User();
        user.setUserID(c.getInt(c.getColumnIndexOrThrow("user_id")));
        user.setName(c.getString(c.getColumnIndexOrThrow("user_name")));
        user.setLogin(c.getInt(c.getColumnIndexOrThrow("is_login")) == 1);
        user.setIsRealLogin(c.getInt(c.getColumnIndexOrThrow("is_real_login")));
        user.setFullName(c.getString(c.getColumnIndexOrThrow("full_name")));
        user.setAccount(c.getString(c.getColumnIndexOrThrow("account")));
        user.setAccountType(c.getInt(c.getColumnIndexOrThrow("account_type")));
        user.setAccountSource(c.getInt(c.getColumnIndexOrThrow("account_source")));
        user.setImagePath(c.getString(c.getColumnIndexOrThrow("image_path")));
        user.setGender(c.getInt(c.getColumnIndexOrThrow("gender")));
        user.setAge(c.getString(c.getColumnIndexOrThrow("age")));
        user.setGrade(c.getString(c.getColumnIndexOrThrow("grade")));
        user.setBindPhone(c.getString(c.getColumnIndexOrThrow("bind_phone")));
        user.setIsBindPhone(c.getInt(c.getColumnIndexOrThrow("is_bind_phone")));
        user.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
        user.setUserAuthority(c.getInt(c.getColumnIndexOrThrow("user_authority")));
        user.setUserPressIds(c.getString(c.getColumnIndexOrThrow("user_press_ids")));
        user.setHotPointCount(c.getInt(c.getColumnIndexOrThrow("hot_point_count")));
        user.setDeltaHotPointCount(c.getInt(c.getColumnIndexOrThrow("delta_hot_point_count")));
        user.setSchoolID(c.getString(c.getColumnIndexOrThrow("school_id")));
        user.setClassID(c.getString(c.getColumnIndexOrThrow("class_id")));
        user.setProvinceID(c.getString(c.getColumnIndexOrThrow("province_id")));
        user.setCityID(c.getString(c.getColumnIndexOrThrow("city_id")));
        user.setAreaID(c.getString(c.getColumnIndexOrThrow("area_id")));
        return user;
    }

    // ---- the message boxes ----

    /** stores the messages for the user (-1: every user); a message already there stays as it is */
    public void saveMessage(String table, List<Message> messages, int userId) {
        SQLiteDatabase db = getWritableDatabase();
        for (Message m : messages) {
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("message_id", m.getMessageID());
            values.put("title", m.getMessageTitle());
            values.put("url", m.getMessageUrl());
            values.put("thumb_img", m.getMessageThumbImg());
            values.put("praise", m.getMessagePraise());
            values.put("create_date", m.getCreateDate());
            values.put("creater_name", m.getCreaterName());
            values.put("creater_type", m.getCreaterType());
            values.put("is_important", m.getIsimportant());
            values.put("has_read", m.getHasRead());
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /** the user's messages and those for every user, newest first */
    public ArrayList<Message> selectMessages(String table, int userId) {
        ArrayList<Message> messages = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + table
                + " WHERE user_id IN (?, -1) ORDER BY rowid DESC", new String[]{String.valueOf(userId)});
        try {
            while (c.moveToNext()) {
                Message m = new Message();
                m.setMessageID(str(c, "message_id"));
                m.setMessageTitle(str(c, "title"));
                m.setMessageUrl(str(c, "url"));
                m.setMessageThumbImg(str(c, "thumb_img"));
                m.setMessagePraise(str(c, "praise"));
                m.setCreateDate(str(c, "create_date"));
                m.setCreaterName(str(c, "creater_name"));
                m.setCreaterType(str(c, "creater_type"));
                m.setIsimportant(num(c, "is_important"));
                m.setHasread(num(c, "has_read"));
                messages.add(m);
            }
        } finally {
            c.close();
        }
        return messages;
    }

    /** writes the message's read flag to its rows in the inbox */
    public void updateHasRead(Message message) {
        ContentValues values = new ContentValues();
        values.put("has_read", message.getHasRead());
        getWritableDatabase().update(Tables.TABLE_INBOX, values, "message_id = ?", new String[]{message.getMessageID()});
    }
}
