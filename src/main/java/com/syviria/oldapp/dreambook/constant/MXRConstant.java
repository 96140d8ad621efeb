/*
 * Holds paths, names and enums shared across the app. The paths are built once at class load under
 * the external storage root. Each folder ends in a separator so a file name can be appended
 * directly. The server addresses come from URLS. A few static fields are not final and are set
 * while the app runs.
 */
package com.syviria.oldapp.dreambook.constant;

import android.os.Environment;

import java.io.File;

/**
 * App-wide constants: folders under the app root, file names, and the enums the screens share.
 */
public class MXRConstant {

    /**
     * Computed once when the class first loads. The trailing separator lets the constants below
     * add a name with no extra slash, for example APP_ROOT_PATH + "image".
     */
    public static final String APP_ROOT_PATH = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "DreamBook" + File.separator;
    public static final String IMAGE_ROOT_PATH = APP_ROOT_PATH + "image" + File.separator;
    /** Models and sounds shared by all books */
    public static final String COMMON_PATH = APP_ROOT_PATH + "DreamCommon" + File.separator;
    public static final String SCREEN_SHOT_PATH = APP_ROOT_PATH + "ScreenShot" + File.separator;
    public static final String SHARED_PICTURE = APP_ROOT_PATH + "share.jpg";
    public static final String PHOTO_TAKE_NAME = APP_ROOT_PATH + "photo.jpg";
    /**
     * A bare name with no folder, unlike the full paths above.
     */
    public static final String MARKERS_NAME = "markers";
    /** a book's page list, relative to its folder */
    public static final String MARKER_CONFIG_PATH = "config.xml";
    /** suffix of a page's edited resources (DIY) */
    public static final String RESOURCES_EDIT = "_edit";
    /**
     * Both files sit directly in the app root, like share.jpg and photo.jpg.
     */
    public static final String UNUPLOAD_BOOK_COMMENT_DATA_FILE = APP_ROOT_PATH + "unupload_book_comment.dat";
    public static final String UNUPLOAD_USER_COMMENT_DATA_FILE = APP_ROOT_PATH + "unupload_user_comment.dat";
    /** per user: String.format with the user id */
    public static final String DYNAMIC_LOCAL_DATA_FILE = APP_ROOT_PATH + "dynamic_%s.dat";

    /**
     * Built from URLS.BASIC_URL, so these follow the server property as it was when URLS loaded,
     * and both end in a slash ready for a file name.
     */
    public static final String AVATAR_IMAGE_URL = URLS.BASIC_URL + "/files/avatar/";
    public static final String SCREENSHOT_IMAGE_URL = URLS.BASIC_URL + "/files/screenshot/";
    public static final String SHARE_TITLE = "绘本书城";
    public static final int REGION = 0;
    /** the app's id at the WeChat open platform */
    public static final String WX_APP_ID = "";
    public static final String CURRENT_VERSION = "1.0.2";

    /** set by MainApplication.exit */
    public static boolean exist = false;
    /** channel values, read again by MainApplication.reSetBuildConfig */
    public static String INTERNAL_BOOK_KEY = "38";
    /**
     * Like INTERNAL_BOOK_KEY, this is not final, so a value set at run time holds only for later
     * reads in the same process.
     */
    public static boolean DOWNLOAD_INTERNAL_BOOK = true;

    public enum ACCOUNT_TYPE {UN_KNOW, ECNU_ACCOUNT}

    /**
     * Its first two constants share names and ordinals with ACCOUNT_TYPE, and ECNU_RELATE_ACCOUNT
     * is added as ordinal 2.
     */
    public enum ACCOUNT2_TYPE {UN_KNOW, ECNU_ACCOUNT, ECNU_RELATE_ACCOUNT}

    public enum READ_TYPE {OFFLINE, ONLINE, ONLINE_PAINT}

    public enum FRAGMENT_TYPE {BOOKSTORE, CLASSIFY, BOOKSHELF, BOOKMY, FOUND}

    public enum BOOK_TYPE {
        NORMAL_BOOK, DIY_BOOK, ECNU_BOOK, CARD_DABAIKE, COLOR_EGG_BOOK, CURRICULUM_SCHEDULE,
        HAND_DRAW_ACTIVE_BOOK, HAND_DRAW_INACTIVE_BOOK
    }

    /**
     * ordinal() follows declaration order, for example DOWNLOADED is 5. Inserting a constant
     * shifts every ordinal after it.
     */
    public enum BOOK_STATE_TYPE {UN_KNOW, NO_DATA, WAIT, DOWNLOADING, PAUSE, DOWNLOADED, UPDATE, COLLECT}

    public enum BOOK_MODE_TYPE {UN_KNOW, NEW_BOOK}

    public enum HTTP_STATE_TYPE {UN_KNOW, GETTING, SUCCESS}

    public enum MODEL_TYPE {UN_KNOW, MODEL, GAME}

    public enum IMAGE_ANIM_TYPE {ADD_IMAGE, ADD_DIY, CHANGE_MARKER}

    public enum RETURN_TYPE {UN_KNOW, SHOW_TRAIN_MARKER, OFFLINE_4D_CLICK}

    /**
     * Declared out of numeric order, so an ordinal does not match the number in the name: HELP_01
     * is ordinal 4 and HELP_02 is ordinal 0.
     */
    public enum HELP_TYPE {HELP_02, HELP_05, HELP_07, HELP_08, HELP_01, HELP_03}

    public enum GENDER_TYPE_ENUM {MALE, FEMALE}

    public enum AUDIO_TYPE {UN_KNOW, DEFAULT, CUSTOM, DIY_DEFAULT}

    public enum EVENT_TYPE {DE_EVENT_TOUCH_BUTTON, DE_EVENT_TOUCH_MODEL, DE_EVENT_TOUCH_ZONE_BUTTON}

    /**
     * UN_KNOW comes first, so it is ordinal 0 here, as in most enums of this class.
     */
    public enum ACTION_TYPE {UN_KNOW, DE_ACTION_AUDIO, DE_ACTION_COMMENT, DE_ACTION_WEBSITE, DE_ACTION_2D_IMAGE,
        DE_ACTION_2D_VIDEO, DE_ACTION_3D_MODEL, DE_ACTION_3D_BUTTON, DE_ACTION_FACE_RECORD}

    public enum EDIT_TYPE {UN_EDIT, EDIT}

    public enum CARD_TYPE {BAIKE, LISTEN, LOOK, COGNITION}

    /**
     * Unlike the other enums that have it, UN_KNOW is not first here: it is ordinal 3, after
     * SUCCESS, FAIL and WEB.
     */
    public enum BANNER_TYPE {SUCCESS, FAIL, WEB, UN_KNOW, BANNER, SEARCH, TOPIC, SPECIAL_TOPIC, QA}

    public enum UNITY_SHARE_TYPE {SCREENSHOT, SHARE}
}
