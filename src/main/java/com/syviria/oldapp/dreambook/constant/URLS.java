/*
 * Builds every backend address as a string constant from one base, with two service roots under
 * it, one for core data and one for user accounts. All of them are computed when the class loads,
 * so the property has to be set before anything touches URLS or MXRConstant's addresses. Some
 * constants are complete. Others are prefixes that callers finish by appending an id or query, or
 * through String.format. A prefix that ends in "/" or "=" takes the value directly, as with
 * GET_BOOK_DETAIL + guid. GET_BOOK_EXTENSION_INFO and BOOK_COMMENT_LIST need the caller to add the
 * "/" first.
 */
package com.syviria.oldapp.dreambook.constant;

/**
 * The backend's addresses. The server is a setting: the system property "dreambook.server",
 * by default port 18766 of this machine.
 */
public class URLS {

    /**
     * Read only once: as a static final, it ignores later System.setProperty calls, and so does
     * every constant derived from it. The base has no trailing slash, so each path below starts
     * with one.
     */
    public static final String BASIC_URL = System.getProperty("dreambook.server", "http://127.0.0.1:18766");
    /**
     * Core endpoints hang off CORE_URL and account endpoints off USER_URL. The three web pages
     * (agreement, coin explanation and bill) use BASIC_URL directly.
     */
    public static final String CORE_URL = BASIC_URL + "/core";
    public static final String USER_URL = BASIC_URL + "/user";

    // start
    public static final String GET_AD_IMAGE = CORE_URL + "/ad/launch";
    /**
     * Complete addresses with no suffix: any parameters go elsewhere than the address.
     */
    public static final String STATISTIC_INSTALL = CORE_URL + "/statistic/install";
    public static final String FIRST_INSTALL = CORE_URL + "/device/first/install";
    public static final String GET_DEVICE_ID = CORE_URL + "/device/id";
    public static final String BIND_DEVICE = CORE_URL + "/device/bind";
    /**
     * Complete, unlike GET_DIYBOOK_LIST just below, which ends in "uid=" and waits for the id.
     */
    public static final String GET_GIFT_COIN_NUM = CORE_URL + "/coin/gift/num";
    /** + Base64(encrypted user id) */
    public static final String GET_DIYBOOK_LIST = CORE_URL + "/diy/list?uid=";
    public static final String POLICY_SAVE = CORE_URL + "/policy/save";
    /**
     * A page address, not an API call, under BASIC_URL rather than CORE_URL.
     */
    public static final String AGREEMENT_WEBSITE = BASIC_URL + "/web/agreement.html";

    // login
    public static final String SEND_NETEASE_CODE = USER_URL + "/code/send";
    /**
     * The send and check steps are separate endpoints under USER_URL.
     */
    public static final String CHECK_NETEASE_CODE = USER_URL + "/code/check";
    /**
     * Both login endpoints are complete addresses under USER_URL.
     */
    public static final String QUICK_LOGIN_URL = USER_URL + "/login/quick";
    public static final String FIRST_LOGIN = USER_URL + "/login/first";
    /** a guest id for a visitor who skips the login */
    public static final String GET_TEMPORARY_ID = USER_URL + "/temporary/id";
    public static final String CHANGE_AVATAR_ICON = USER_URL + "/update/avatar";
    public static final String SAVE_AGE = USER_URL + "/update/age";

    // main screen
    public static final String GET_ALL_CONFIG = CORE_URL + "/config/all";
    /** String.format with Base64(encrypted user id) and Base64(encrypted device id) */
    public static final String COLLECT_LIST = CORE_URL + "/collect/list?uid=%s&deviceId=%s";
    /**
     * Complete address, unlike COLLECT_LIST above, whose two %s are filled in order by
     * String.format: user first, then device.
     */
    public static final String LOGIN_LOG = CORE_URL + "/login/log";
    public static final String GIVE_MXB = CORE_URL + "/coin/give";
    public static final String NEW_SING_IN = CORE_URL + "/sign/today";
    public static final String GIVE_BOOKS_URL = CORE_URL + "/books/give";
    public static final String RECORD_GIVE_BOOKS_URL = CORE_URL + "/books/give/record";
    public static final String ADVERT_URL = CORE_URL + "/ad/dialog";
    public static final String GET_EXTERNAL_ACTIVATE_BOOK = CORE_URL + "/books/activated/external";
    /**
     * The invitation endpoints belong to USER_URL, unlike the rest of this group.
     */
    public static final String INVITE_CHECK = USER_URL + "/invite/check";
    public static final String INVITE_INFO = USER_URL + "/invite/info";
    public static final String GET_TAG_LIST = CORE_URL + "/tag/list";
    public static final String NOTICE_UNREAD_COUNT = CORE_URL + "/notice/unread/count";
    public static final String SEARCH_HOT_KEYWORDS = CORE_URL + "/search/keywords";
    public static final String COUPON_USABLE_COUNT = CORE_URL + "/coupon/usable/count";
    public static final String UPLOAD_COLLECTION = CORE_URL + "/collection/upload";

    // my page
    /** + Base64(encrypted user id) */
    public static final String GET_USER_INFO = USER_URL + "/info?uid=";
    /**
     * Takes no suffix, unlike GET_USER_INFO, which ends in "uid=" ready for the id.
     */
    public static final String GET_USER_INFO_NEW = USER_URL + "/info/new";
    public static final String GET_SING_DAYS = CORE_URL + "/sign/days";
    public static final String SIGN = CORE_URL + "/sign";
    public static final String MYCOIN_READ = CORE_URL + "/my/coin/read";
    public static final String VIP_GET_PRESENT = USER_URL + "/vip/present";
    public static final String GET_GRADE = USER_URL + "/grade/list";
    /** + Base64(encrypted user id) */
    public static final String GET_MY_GRADE = USER_URL + "/grade/my?uid=";
    /**
     * Complete, unlike GET_MY_GRADE above, which needs the id appended.
     */
    public static final String CHANGE_GRADE = USER_URL + "/update/grade";
    public static final String GET_MY_LABEL = USER_URL + "/label/my";
    public static final String HANDLE_LABELS = USER_URL + "/label/save";
    /** + user id, then "&deviceId=..." */
    public static final String GET_COIN_WAY = CORE_URL + "/coin/way?uid=";
    /**
     * A page under BASIC_URL, like the agreement and the bill.
     */
    public static final String COIN_EARN_EXPLAIN = BASIC_URL + "/web/coin-explain.html";
    public static final String CAMPAIGN = CORE_URL + "/campaign";
    public static final String GET_REST_MXB = CORE_URL + "/coin/rest";

    // recharge, tools, quiz
    public static final String COIN_XMZ_LIST = CORE_URL + "/coin/price/list";
    /** + Base64(encrypted user id) */
    public static final String RECHARGE_BILL_LIST = BASIC_URL + "/web/bill.html?uid=";
    /**
     * The remaining entries of this group are complete addresses. TOOLS_LIST is the only one that
     * takes a paging query.
     */
    public static final String SUCCESS_SHARE = CORE_URL + "/share/success";
    public static final String CHALLENGE_INFO = CORE_URL + "/qa/challenge/info";
    public static final String PK_INFO = CORE_URL + "/qa/pk/info";
    public static final String MEDAL_LIST = CORE_URL + "/qa/medal/list";
    /** + "?page=..&rows=.." */
    public static final String TOOLS_LIST = CORE_URL + "/qa/tools/list";
    public static final String BUY_TOOL = CORE_URL + "/qa/tools/buy";
    public static final String WEEKLY_RANK = CORE_URL + "/qa/rank/week";

    // shelf
    public static final String COLLECT_ADD = CORE_URL + "/collect/add";
    public static final String COLLECT_CANCEL = CORE_URL + "/collect/cancel";
    /**
     * Complete, with no GUID suffix, unlike the book endpoints below.
     */
    public static final String CHECK_BOOK_STATUS = CORE_URL + "/book/status";

    // books
    /** + book GUID */
    public static final String GET_BOOK_DETAIL = CORE_URL + "/book/detail/";
    /** + book GUID */
    public static final String GET_BOOK_PURCHASE_MODE = CORE_URL + "/book/purchase/mode/";
    /** + "/" + book GUID */
    public static final String GET_BOOK_EXTENSION_INFO = CORE_URL + "/book/extension";
    /** + "/" + book GUID + "/list?page=..&rows=.." */
    public static final String BOOK_COMMENT_LIST = CORE_URL + "/comment/book";
    /**
     * Praising and cancelling a praise are separate endpoints, and neither takes a path suffix.
     */
    public static final String PRAISE_BOOK_COMMENT = CORE_URL + "/comment/praise";
    public static final String CANCEL_PRAISE_BOOK_COMMENT = CORE_URL + "/comment/praise/cancel";
    public static final String COMMENT_COMMENT_DELETE = CORE_URL + "/comment/delete";
    /** + "?bookGuid=" */
    public static final String PUBLISHER_INFO_URL = CORE_URL + "/book/publisher";
    /** + book id */
    public static final String RECOMMEND_BOOK_LIST = CORE_URL + "/book/recommend/";
    /** + book GUID + "/" + marker id */
    public static final String BOOK_DELETE_PAGE_URL = CORE_URL + "/diy/page/delete/";
    /** + book GUID: the files of the book's package */
    public static final String GET_BOOK_FILE_LIST = CORE_URL + "/book/filelist/";
    /** + book GUID: the book's package, a zip of its folder */
    public static final String BOOK_PACKAGE = CORE_URL + "/book/package/";
    /** + GUID + "/" + a part the package left out ("P03.zip", "readThrough.zip") */
    public static final String BOOK_FILE = CORE_URL + "/book/file/";
    /**
     * From here on, the book endpoints are complete addresses with no suffix.
     */
    public static final String BUY_BOOK = CORE_URL + "/book/buy";
    public static final String BOOK_COMMENT_ADD = CORE_URL + "/comment/add";
    public static final String COMMENT_REPLY_ADD = CORE_URL + "/comment/reply";
    /** + ISLI code */
    public static final String CHECK_ISLI_URL = CORE_URL + "/isli/check?code=";

    // search
    public static final String GET_SEARCH_LEAD = CORE_URL + "/search/lead";
    /**
     * The search endpoints, including GET_SEARCH_LEAD, are complete addresses under CORE_URL.
     */
    public static final String NEW_SEARCH_HOME = CORE_URL + "/search/home";
    public static final String SEARCH_TOPIC = CORE_URL + "/search/topic";
    public static final String SEARCH_FEEDBACK = CORE_URL + "/search/feedback";

    // screens opened with data
    /** + tag id */
    public static final String GET_TAG_BOOKS = CORE_URL + "/tag/books/";
    /** the label groups, the user's labels selected */
    public static final String GET_ALL_LABEL = USER_URL + "/label/all";
    /** + message type */
    public static final String NOTICE_LIST = CORE_URL + "/notice/list?type=";
    /**
     * Complete, unlike NOTICE_LIST above, which ends in "type=" and needs the message type
     * appended.
     */
    public static final String NOTICE_READ = CORE_URL + "/notice/read";

    // coupons
    /** + "?page=..&rows=..&status=..&type=.." and, for an order, "&zoneId=..&availableType=..&conditionNum=.." */
    public static final String COUPON_LIST = CORE_URL + "/coupon/list";
}
