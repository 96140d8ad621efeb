/*
 * Keeps one int counter per event name in a private SharedPreferences file, shared across the app
 * through one instance. Each public method only picks a key and calls count, which reads the
 * current value (0 by default) and writes it back plus one. A few methods build the key from their
 * argument, so those counters are open-ended: one per book, banner, zone or event name given. The
 * stored key strings, not the method names, identify a counter, so changing a string starts a new
 * counter at 0 and leaves the old value in the file.
 */
package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the user's actions on this device (one counter an event, in the preferences
 * "data_statistics"), for the usage statistics that are sent later.
 */
public class DataStatistics {

    /**
     * The name is public so other code can open the same file; changing it leaves every stored
     * counter behind in the old file.
     */
    public static final String PREFS = "data_statistics";

    private static DataStatistics sInstance;
    private final SharedPreferences mPrefs;

    private DataStatistics(Context context) {
        // Only the application context is used, so the long-lived singleton keeps no Activity
        // alive.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized DataStatistics getInstance(Context context) {
        // The first caller's context builds the instance, and contexts passed by later callers are
        // not used.
        if (sInstance == null) {
            sInstance = new DataStatistics(context);
        }
        return sInstance;
    }

    private void count(String event) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // second count on the same thread sees the new value: two calls on a fresh key leave 2.
        mPrefs.edit().putInt(event, mPrefs.getInt(event, 0) + 1).apply();
    }

    public void pressQRcodeScanButton() {
        // Each fixed-key method below works the same way: one tap or visit adds 1 to its own key,
        // and no time or user is stored.
        count("press_qrcode_scan_button");
    }

    public void goToScan() {
        count("go_to_scan");
    }

    public void Bookshelf_Click() {
        count("bookshelf_click");
    }

    public void goToBookStore() {
        count("go_to_book_store");
    }

    public void goToBookMy() {
        count("go_to_book_my");
    }

    // the shelf

    public void pressEditButton() {
        count("press_edit_button");
    }

    public void pressRenewbooks() {
        count("press_renewbooks");
    }

    public void myBuyHistroy() {
        count("my_buy_histroy");
    }

    public void pressDIYbookButton() {
        count("press_diybook_button");
    }

    public void Bookshelf_TopRightMenu_Click() {
        count("bookshelf_top_right_menu_click");
    }

    public void pressBookshelfLastestReadingButton() {
        count("press_bookshelf_lastest_reading_button");
    }

    public void pressBookshelfLikeButton() {
        count("press_bookshelf_like_button");
    }

    public void pressDeleteButtonnInBookshelfLastestReading() {
        count("press_delete_buttonn_in_bookshelf_lastest_reading");
    }

    public void pressDeleteButtonnInBookshelfDownloaded() {
        count("press_delete_buttonn_in_bookshelf_downloaded");
    }

    public void pressDeleteButtonnInBookshelfLike() {
        count("press_delete_buttonn_in_bookshelf_like");
    }

    public void pressDeleteOKButtonInBookshelfLastestReading() {
        count("press_delete_okbutton_in_bookshelf_lastest_reading");
    }

    public void pressDeleteOKButtonInBookshelfDownloaded() {
        count("press_delete_okbutton_in_bookshelf_downloaded");
    }

    public void pressNoLike_DeleteButtonnInBookshelfLike() {
        count("press_no_like_delete_buttonn_in_bookshelf_like");
    }

    // the book detail page

    public void goBuyEntityBook() {
        count("go_buy_entity_book");
    }

    public void showPublisherDetailInfo() {
        count("show_publisher_detail_info");
    }

    public void collectBook() {
        count("collect_book");
    }

    public void book_comment() {
        count("book_comment");
    }

    public void detailCommentBtn() {
        count("detail_comment_btn");
    }

    public void book_AllComments() {
        count("book_all_comments");
    }

    public void guide_to_topic() {
        count("guide_to_topic");
    }

    public void detailQuestionBtn() {
        count("detail_question_btn");
    }

    public void detailGuideBtn() {
        count("detail_guide_btn");
    }

    public void detailRBookDownBtn() {
        count("detail_rbook_down_btn");
    }

    public void book_page_pressDownload() {
        count("book_page_press_download");
    }

    public void detailReBookCoverClick() {
        count("detail_re_book_cover_click");
    }

    public void book_detail() {
        count("book_detail");
    }

    public void book_page_pressChange() {
        count("book_page_press_change");
    }

    public void detailRBookChangeBtn() {
        count("detail_rbook_change_btn");
    }

    public void detailDetailsBtn() {
        count("detail_details_btn");
    }

    public void detailCommentsBtn() {
        count("detail_comments_btn");
    }

    public void detailLabelBtn() {
        count("detail_label_btn");
    }

    public void book_tag() {
        count("book_tag");
    }

    public void detailReplyBtn() {
        count("detail_reply_btn");
    }

    public void myLevel() {
        count("my_level");
    }

    public void changeUserHeadImage() {
        count("change_user_head_image");
    }

    /**
     * The keys here and in buyMXZ split the letters, as "buy_m_x_b" and "buy_m_x_z", so anything
     * reading the counts must use these exact strings.
     */
    public void buyMXB() {
        count("buy_m_x_b");
    }

    public void changeUserAttention() {
        count("change_user_attention");
    }

    public void changeUserNickName() {
        count("change_user_nick_name");
    }

    public void changeUserGender() {
        count("change_user_gender");
    }

    public void changeUserAge() {
        count("change_user_age");
    }

    public void bindPhone() {
        count("bind_phone");
    }

    public void changeUserGrade() {
        count("change_user_grade");
    }

    public void mySetting() {
        count("my_setting");
    }

    public void myComment() {
        count("my_comment");
    }

    public void MyMeun_EditMyInfo_Click() {
        count("my_meun_edit_my_info_click");
    }

    public void buyMXZ() {
        count("buy_m_x_z");
    }

    public void myTask() {
        count("my_task");
    }

    public void myYouHuiJuan() {
        count("my_you_hui_juan");
    }

    public void rankClick() {
        count("rank_click");
    }

    public void clickMyGrade() {
        count("click_my_grade");
    }

    public void myMessage() {
        count("my_message");
    }

    public void myDiyBook() {
        count("my_diy_book");
    }

    public void clickMyCheckIn() {
        count("click_my_check_in");
    }

    public void bookMyQrcodeClick() {
        count("book_my_qrcode_click");
    }

    public void pressCheckIn() {
        count("press_check_in");
    }

    // login

    /** an action of the login screens, counted under its own name */
    public void addBehaviorStatistics(String event) {
        // The caller's string becomes the key exactly as given, with no prefix, so an event name
        // equal to one of the fixed keys here adds to that same counter.
        count(event);
    }

    public void loginRegisterDeclare() {
        count("login_register_declare");
    }

    // search

    public void pressSearch() {
        count("press_search");
    }

    public void BookStore_Recommend_Click() {
        count("bookstore_recommend_click");
    }

    public void PressClassificationButton() {
        count("press_classification_button");
    }

    public void Reading_page_pressDownload() {
        count("reading_page_press_download");
    }

    /** a zone tapped, counted under its name */
    public void pressItemButton(String name) {
        // There is one counter per zone name: a zone named "story" is counted as
        // "press_item_story".
        count("press_item_" + name);
    }

    // the reader

    public void BookStore_ReadScan_Click() {
        count("bookstore_read_scan_click");
    }

    public void BookStore_returnScan_shake() {
        count("bookstore_return_scan_shake");
    }

    public void pressContinueRead() {
        count("press_continue_read");
    }

    public void pressFullScreen() {
        count("press_full_screen");
    }

    public void pressOfflineFaceRecord() {
        count("press_offline_face_record");
    }

    public void pressReadThrough() {
        count("press_read_through");
    }

    public void pressUGC() {
        count("press_ugc");
    }

    public void pressUGCAddComment() {
        count("press_ugc_add_comment");
    }

    public void pressUGCAddPage() {
        count("press_ugc_add_page");
    }

    public void pressUGCFaceRecrod() {
        count("press_ugc_face_record");
    }

    public void ugcImage() {
        count("ugc_image");
    }

    public void ugcRecording() {
        count("ugc_recording");
    }

    public void ugcVideo() {
        count("ugc_video");
    }

    public void ugcWeb() {
        count("ugc_web");
    }

    public void pressDIYUnderGraph() {
        count("press_diy_under_graph");
    }

    /** a book was opened in the reader */
    public void statisticsOpenBook(String bookGuid) {
        // Each opening adds to two counters, the total for all books and one keyed by the GUID, so
        // a book opened twice adds 2 to each.
        count("open_book");
        count("open_book_" + bookGuid);
    }

    /** a hot spot of the book's page was touched (its kind: audio, image, video, website, model) */
    public void statisticsHotPointClick(String bookGuid, String page, String kind, boolean online, String userId) {
        // Only the kind and the online flag form the key, and the book, page and user arguments
        // are not stored: kind "video" while offline counts under "hot_point_video_offline".
        count("hot_point_" + kind + (online ? "_online" : "_offline"));
    }

    /** the reader added a button of this kind to the book's page */
    public void statisticsUGCClick(String bookGuid, String page, String kind, String userId) {
        // Here too only the kind forms the key: kind "image" counts under "ugc_add_image".
        count("ugc_add_" + kind);
    }

    /** a rest on the rest screen ended after the seconds given */
    public void remind_time(String seconds) {
        count("remind_time");
        // Only the latest duration is kept, because each call overwrites this string, while the
        // counter above keeps the number of rests.
        mPrefs.edit().putString("remind_time_seconds", seconds).apply();
    }

    public void pressShareFromAbout() {
        count("press_share_from_about");
    }

    public void pressBannerButton(String bannerId) {
        // There is one counter per banner, with the id appended to the key exactly as given.
        count("press_banner_" + bannerId);
    }
}
