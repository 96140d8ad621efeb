/*
 * Hosts reading of an AR book and switches between an online reading fragment and an offline
 * reading fragment, choosing each fragment's subclass from the book type. setTabSelection is the
 * hub: it hides both fragments on one transaction, shows or creates the one for mReadType, and
 * commits either at once (online) or after a delay (offline). The public Msg* methods hand their
 * work to the UI thread with runOnUiThread, so callers on other threads can change
 * mCurrentMarkerIndex or mReadType safely. The marker list, the current marker index and both
 * fragment fields are state inherited from BaseARActivity and shared by these methods.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.activeandroid.util.Log;
import com.syviria.collection.MXRDataCollect;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.Card4DRocketOnlineReadFragment;
import com.syviria.oldapp.dreambook.fragment.ColorEggBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.CurriculumScheduleReadFragment;
import com.syviria.oldapp.dreambook.fragment.DIYBookOffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.EcnuBookOffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.HandDrawBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookReadingLogUtil;
import com.syviria.oldapp.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MXRARActivity extends BaseARActivity {
    /**
     * Request codes that onActivityResult matches: UP_LOAD refreshes or closes after an upload
     * screen, UPDATE_BOOKCOVER refreshes cover, name and author.
     */
    public static final int UPDATE_BOOKCOVER = 101;
    public static final int UP_LOAD = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The low-profile flag dims the system bars so the AR view takes visual priority.
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        window.setAttributes(layoutParams);
        setContentView(R.layout.activity_ar_layout);
        // onCreate passes a null intent to init, while onNewIntent passes the newly delivered one.
        init(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        init(intent);
    }

    @Override
    public void setPageNavByMarkerIndex(int index) {
        // Markers are loaded lazily from the XMLParse singleton, so they reflect whichever book it
        // last parsed.
        if (mMarkers == null) {
            mMarkers = XMLParse.getInstance().getMarkers();
        }
        // The index is stored before the range check, so an out-of-range value is still kept; with
        // 5 markers, index 5 is saved but nothing navigates.
        mCurrentMarkerIndex = index;
        if (mCurrentMarkerIndex >= mMarkers.size() || mCurrentMarkerIndex < 0) {
            return;
        }
        Marker marker = mMarkers.get(mCurrentMarkerIndex);

        // A marker with no page leaves navigation unchanged.
        if (marker.getPage() != null) {
            setPageNavByPageIndex(marker.getPage().getPageIndex());
        }
    }

    @Override
    public void hideFragments(FragmentTransaction transaction) {
        // Hides whichever fragments already exist so the caller can show exactly one afterwards on
        // the same transaction.
        if (mOnLineReadFragment != null) {
            transaction.hide(mOnLineReadFragment);
        }
        if (mOffLineReadFragment != null) {
            transaction.hide(mOffLineReadFragment);
        }
    }

    @Override
    protected void showOffLineReadFragment(FragmentTransaction transaction) {

        // The fragment is built once per book type; later calls reuse it and only point it at
        // mCurrentMarkerIndex. A type not listed leaves it null, and then nothing is added.
        if (mOffLineReadFragment == null) {
            switch (mBookType) {
                case NORMAL_BOOK:
                    mOffLineReadFragment = new NormalBookOffLineReadFragment();
                    break;
                case ECNU_BOOK:
                    mOffLineReadFragment = new EcnuBookOffLineReadFragment();
                    break;
                case DIY_BOOK:
                    mOffLineReadFragment = new DIYBookOffLineReadFragment();
                    break;
                case HAND_DRAW_ACTIVE_BOOK:
                case HAND_DRAW_INACTIVE_BOOK:
                case CARD_DABAIKE:
                case COLOR_EGG_BOOK:
                    mOffLineReadFragment = new NormalBookOffLineReadFragment();
                    break;
                default:
                    break;
            }
            if (mIsSetCurMarkerFromUnity) {
                // The read index is saved to reading_log.json in the book folder only on first
                // creation and only when the marker came from mIsSetCurMarkerFromUnity.
                BookReadingLogUtil.saveReadIndex(getBookPath() + "/reading_log.json",
                        mCurrentMarkerIndex);
            }
            if (mOffLineReadFragment != null) {
                transaction.add(R.id.content, mOffLineReadFragment);
            }
        } else {
            mOffLineReadFragment.setShowContent(mCurrentMarkerIndex);
            transaction.show(mOffLineReadFragment);
        }
        if (mIsUnityCall) {
            MsgWhenSwitchOnLineToOffline();
        }
        // Leaving online mode stops the online fragment's timer, hides its multi-view when any are
        // open and stops audio.
        if (mOnLineReadFragment != null) {
            mOnLineReadFragment.stopTimer();
            if (mMultiViewCount > 0) {
                mOnLineReadFragment.setMultiViewVisible(false);
            }
            stopAudio(true);
        }
    }

    @Override
    protected void showOnLineReadFragment(FragmentTransaction transaction) {
        // Only creates and adds the fragment the first time; showing an existing one is done in
        // setTabSelection.
        if (mOnLineReadFragment == null) {
            switch (mBookType) {
                case NORMAL_BOOK:
                case ECNU_BOOK:
                    mOnLineReadFragment = new NormalBookOnLineReadFragment();
                    break;

                case HAND_DRAW_ACTIVE_BOOK:
                case HAND_DRAW_INACTIVE_BOOK:
                    mOnLineReadFragment = new HandDrawBookOnLineReadFragment();
                    break;

                case CARD_DABAIKE:
                    mOnLineReadFragment = new Card4DRocketOnlineReadFragment();
                    break;

                case COLOR_EGG_BOOK: {
                    mOnLineReadFragment = new ColorEggBookOnLineReadFragment();

                    //>>>>>          是否下一页 的 辨别代码
                    List<Book> books = new ArrayList<>();
                    List<Book> allBooks = MXRDBManager.getInstance(this).getColorEggs();
                    // Walks the color-egg books from last to first, keeping only fully downloaded
                    // ones that are not 3D models. Each 3D check clears and re-parses the shared
                    // XMLParse instance, so after the loop it holds the config of the last book
                    // checked, index 0.
                    for (int i = allBooks.size() - 1; i >= 0; i--) {
                        Book book = allBooks.get(i); // 下载的图册
                        if (100 > book.getDownloadPercent()) { // 表示图书没有进行下载，不显示出来
                            continue;
                        }
                        if (is_3d_custom_model(book)) { // 表示为3d模型，不显示出来
                            continue;
                        }
                        books.add(book);// 添加上新的图册
                    }
                    boolean isColorEggType = "4".equals(mBook.getBookType()); // 辨别书籍类型
                    // Both operands are booleans, so & gives the same result as &&. Example: 3
                    // downloaded eggs, one a 3D model, leaves 2, so a type "4" book enables the
                    // next button.
                    if ((books.size() > 1) & isColorEggType) {
                        mOnLineReadFragment.needNextShow = true;
                    }
                }
                break;

                case CURRICULUM_SCHEDULE:
                    // Needs mMarkers loaded, since the marker count is passed to the fragment.
                    mOnLineReadFragment = CurriculumScheduleReadFragment.newInstance(mBook.getGUID(),
                            mMarkers.size());
                    break;
                default:
                    break;
            }
            transaction.add(R.id.content, mOnLineReadFragment);
        }
    }

    /**
     * 是否是三维模型
     */
    private boolean is_3d_custom_model(Book book) {
        boolean is_3d = false;

        // Parses others/config.xml under the book's absolute folder, replacing whatever XMLParse
        // held before.
        String path = ARUtil.getInstance().getBookAbsolutePath(book.getGUID());
        //parse Xml
        XMLParse.getInstance().clearAll();
        XMLParse.getInstance().parse(book.getGUID(), path, path + "/" + "others/config.xml");


        //-----------------获取3d数据------------------
        Map customModelUnityInfo = XMLParse.getInstance().getCustomModelUnityInfo();
        // Missing keys come back null, which the checks below accept as "not 3D".
        String eggActionType = (String) customModelUnityInfo.get("eggActionType");
        String operatingMode = (String) customModelUnityInfo.get("operatingMode");
        //-----------------------------------------


        if (eggActionType != null && eggActionType.equals("DE_ACTION_CUSTOMMODEL")) {
            is_3d = true;
        } else if (eggActionType != null && eggActionType.equals("DE_ACTION_3D_MODEL") && operatingMode != null && "1".equals(operatingMode)) {
            is_3d = true;
        }
        return is_3d;
    }

    @Override
    protected void setTabSelection() {
        resetState();
        final FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (mReadType) {
            case ONLINE:
                // Online reading is forced to portrait when mIsOrientation is set.
                if (mIsOrientation) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                // On first entry the root view is hidden and a loading dialog shown while the new
                // fragment starts up.
                if (mOnLineReadFragment == null) {
                    mIsUnityCall = true;
                    showLoadingDialog();
                    mRootView.setVisibility(View.INVISIBLE);
                    showOnLineReadFragment(transaction);
                } else {
                    mOnLineReadFragment.resetView();
                    // For an existing fragment, the reload messages are skipped when
                    // isClickModel4D reports true; otherwise a pending 360 scene is shown instead
                    // of reloading the marker, and canGo360Scene is cleared so it is not repeated.
                    if (!isClickModel4D()) {
                        mOnLineReadFragment.resetUnityCallSucceed();
                        showLoadingDialog();
                        if (!has360SceneAction) {
                            MsgOnLineAndLoadBookMarker();
                        } else {
                            MsgHideHeadViews();
                            MsgShow360Secne();
                            canGo360Scene = false;
                        }
                    }
                    transaction.show(mOnLineReadFragment);
                }
                transaction.commitAllowingStateLoss();
                break;
            case OFFLINE:
            default:
                // When the current orientation differs from the one mIsOrientation asks for, it is
                // changed after 200 ms together with the commit. Example: mIsOrientation true
                // while in portrait gives false != true, so landscape is requested. Otherwise the
                // commit alone waits 500 ms.
                if (isLandscape() != mIsOrientation) {
                    showOffLineReadFragment(transaction);
                    mRootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsOrientation) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            } else {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                            // The transaction is committed later from the posted runnable;
                            // commitAllowingStateLoss lets it go through even if the activity
                            // state was saved in the meantime.
                            transaction.commitAllowingStateLoss();
                        }
                    }, 200);
                } else {
                    showOffLineReadFragment(transaction);
                    mRootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            transaction.commitAllowingStateLoss();
                        }
                    }, 500);
                }
                break;
        }
    }

    /**
     * Linear search by marker ID that returns 0 when nothing matches; with IDs a, b, c, "c" gives
     * 2 and "z" gives 0, the first marker.
     */
    private int getIndexByMarkerID(String markerID) {
        int index = 0;
        while (index < mMarkers.size()) {
            if (markerID.equals(mMarkers.get(index).getMarkerID())) {
                return index;
            } else {
                index++;
            }
        }
        return 0;
    }

    public void MsgChangePage(final String markerID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only records the index; no page navigation happens here.
                mCurrentMarkerIndex = getIndexByMarkerID(markerID);
            }
        });
    }

    public void MsgDismissNavigationBar() {

    }

    public void MsgUnityBackStartBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Switches back to offline reading on the UI thread, reusing setTabSelection's
                // hide, show and delayed commit.
                mReadType = MXRConstant.READ_TYPE.OFFLINE;
                setTabSelection();
            }

        });
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Only RESULT_OK results are handled; super is called in every case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UP_LOAD:
                    int type = data.getIntExtra("type", 0);
                    // Type 0 refreshes the DIY cover page and name in place; any other type closes
                    // the activity.
                    if (type == 0) {
                        if (mOffLineReadFragment instanceof DIYBookOffLineReadFragment) {
                            ((DIYBookOffLineReadFragment) mOffLineReadFragment).replacePage("",
                                    getDiyBookCoverPath(), true);
                            String bookName = data.getStringExtra("bookName");
                            ((DIYBookOffLineReadFragment) mOffLineReadFragment).setBookName(bookName);
                        }
                    } else {
                        finish();
                    }
                    break;
                case UPDATE_BOOKCOVER:
                    // The cover page is replaced only when isAlterCover is set, but name and
                    // author are updated in both the fragment and the activity every time.
                    if (mOffLineReadFragment instanceof DIYBookOffLineReadFragment && data != null) {
                        boolean isAlterCover = data.getBooleanExtra("isAlterCover", false);
                        if (isAlterCover) {
                            ((DIYBookOffLineReadFragment) mOffLineReadFragment).replacePage("",
                                    getDiyBookCoverPath(), true);
                        }
                        final String bookName = data.getStringExtra("bookName");
                        final String bookAuthor = data.getStringExtra("bookAuthor");
                        ((DIYBookOffLineReadFragment) mOffLineReadFragment).setBookName(bookName);
                        setBookName(bookName);
                        setAuthorName(bookAuthor);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ====================================================================================================

    /*=================================通用点读======================================*/

    public void MsgPlayKnowledageVideo(final String videoPath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This method and the webview one send the same collection event and differ only
                // in the last argument, then show the video or site.
                MXRDataCollect.getInstance().readHotStart("", mBook.getGUID(), 0, 3);
                showVideo(videoPath);
            }
        });
    }

    public void MsgPlayKnowledageWebview(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MXRDataCollect.getInstance().readHotStart("", mBook.getGUID(), 0, 5);
                showWebsite(url);
            }
        });
    }

    @Override
    public void finish() {
        // Portrait is restored before finishing when mIsOrientation had allowed a landscape
        // offline view.
        if (mIsOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.finish();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the new orientation; the layout is not rebuilt here.
        Log.d("onConfigurationChanged_MXR", "orientation:" + newConfig.orientation);
    }

}
