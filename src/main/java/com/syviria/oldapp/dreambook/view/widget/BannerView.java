/*
 * Displays a rotating strip of press banners, or a single fallback image when no banners are
 * given. setBanner fills a gallery through BannerAdapter, binds the page-indicator dots and
 * installs a click handler. That handler records statistics and then opens a screen chosen by the
 * banner's type. A self-reposting Handler message advances the gallery one item every five
 * seconds; it is started in init, restarted on attach and cleared on detach, so one chain of
 * messages runs while the view is attached. Clicks on BANNER-type items go to the ItemCallBack
 * registered through addOnItemListener.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.syviria.collection.MXRDataCollect;
import com.syviria.collection.util.MethodUtil;
import com.syviria.dreammoments.activity.TopicPageActivity;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BooksActivity;
import com.syviria.oldapp.dreambook.activity.ExamActivity;
import com.syviria.oldapp.dreambook.activity.MessagePushContentActivity;
import com.syviria.oldapp.dreambook.activity.QAActivity;
import com.syviria.oldapp.dreambook.activity.BookSearchActivity;
import com.syviria.oldapp.dreambook.adapter.BannerAdapter;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.model.PressBanner;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.UrlHelper;
import com.syviria.oldapp.dreambook.view.dialog.BannerWebDialog;

import java.util.List;

public class BannerView extends FrameLayout implements View.OnClickListener {

    /**
     * Milliseconds between automatic advances of the gallery.
     */
    private final int TIME = 5000;//轮播时间


    /**
     * Kept so click positions can be mapped back to banners; null until a non-empty list is set.
     */
    private List<PressBanner> mPressBannerList = null;

    private View mGalleryParent = null;

    private GuideGallery mGuideGallery = null;

    private PageControlView mPageControl = null;

    //支持点击封面
    private View mBannerView = null;

    public void setBanner(List<PressBanner> pressBanners) {

        // A null or empty list only switches to the fallback image; the previous list and adapter
        // stay in place.
        if (pressBanners != null && pressBanners.size() > 0) {
            mPressBannerList = pressBanners;

            //移除之前所有的点
            mPageControl.removeAllViews();
            mBannerView.setVisibility(View.GONE);
            mGalleryParent.setVisibility(View.VISIBLE);

            BannerAdapter bannerAdapter = new BannerAdapter(mPressBannerList, getContext());
            mGuideGallery.setAdapter(bannerAdapter);

            // Starting at 0 means the timer moves forward from the first item.
            mGuideGallery.setSelection(0);

            mGuideGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The modulo maps any adapter position back into the list; for example,
                    // position 7 with 3 banners gives banner 1.
                    PressBanner pressBanner = mPressBannerList.get(position % mPressBannerList.size());
                    // FAIL banners do nothing when clicked: no statistics are recorded and no
                    // screen is opened.
                    if (pressBanner.getBannerType() == MXRConstant.BANNER_TYPE.FAIL) {
                        return;
                    }
                    DataStatistics.getInstance(getContext()).pressBannerButton(pressBanner.getBannerID());
                    String httpAddress = pressBanner.getBannerContent();
                    if (pressBanner != null) {
                        // The user id is turned into a string for the device-id lookup, while the
                        // link statistics below receive the same id unconverted.
                        String loginId = MXRDBManager.getInstance(getContext()).getLoginUserID() + "";
                        ConnectServerFacade.getInstance().collectBannerClickData(
                                new String[]{DBUserManager.getInstance().getDeviceId(getContext(), loginId), pressBanner.getBannerID()});

                        // Integer.parseInt throws NumberFormatException if the banner id is not
                        // numeric, which ends the click handling before any navigation.
                        MXRDataCollect.getInstance().addStatisticsLink(Integer.parseInt(pressBanner.getBannerID())
                                , 2
                                , 0
                                , MXRDBManager.getInstance(getContext()).getLoginUserID()
                                , ""
                                , -1
                                , MethodUtil.getInstance().timestamp2Date(System.currentTimeMillis()));
                        switch (pressBanner.getBannerType()) {
                            // WEB has no break, so it falls through and is handled exactly like
                            // UN_KNOW.
                            case WEB:

                            case UN_KNOW:
                                // Inside a FragmentActivity, the address gets version, type and
                                // user id appended and opens in MessagePushContentActivity. Any
                                // other context shows the raw address in a BannerWebDialog
                                // instead.
                                if (getContext() instanceof FragmentActivity) {
                                    String url = httpAddress;
                                    FragmentActivity activity = ((FragmentActivity) getContext());
                                    url = UrlHelper.addVersionAndType(activity, url);
                                    url = UrlHelper.addUserId(activity, url);
                                    String msgId = "'";
                                    String encryp = "";
                                    try {
                                        // This extracts the value of the para parameter. For a url
                                        // ending in para=abc&x=1, the substring is abc&x=1, which
                                        // is cut at the ampersand to abc and then decrypted.
                                        int beginIndex = url.indexOf("para=") + 5;
                                        encryp = url.substring(beginIndex);
                                        int endIndexTemp = encryp.indexOf("&");
                                        if (endIndexTemp != -1) {
                                            encryp = encryp.substring(0, endIndexTemp);
                                        }
                                        // Any exception from parsing or decryption is swallowed,
                                        // which leaves msgId at its initial value.
                                        msgId = Cryption.decryption(encryp);
                                    } catch (Exception ex) {
                                    }
                                    Intent intent = new Intent(getContext(), MessagePushContentActivity.class);
                                    intent.putExtra("mCurrentPage", 4);
                                    intent.putExtra("mTitleName", "详情");
                                    intent.putExtra("comeFrom", "just_url");
                                    //解密 msgId
                                    intent.putExtra("mMsgId", msgId);
                                    intent.putExtra("MessageUrl", url);
                                    getContext().startActivity(intent);

                                } else {
                                    BannerWebDialog bannerDialog = new BannerWebDialog(getContext(), httpAddress);
                                    bannerDialog.show();
                                }
                                break;
                            case BANNER://banner跳转
                                // Empty content is ignored. Otherwise a StoreBook carrying only
                                // the GUID is passed to the registered callback with type 11, so
                                // addOnItemListener must have been called before such a click.
                                if(!TextUtils.isEmpty(pressBanner.getBannerContent())){
                                    StoreBook storeBook = new StoreBook();
                                    storeBook.setGUID(pressBanner.getBannerContent());
                                    mItemClickListner.onItemClick(storeBook, 11);
                                }
                                break;
                            case SEARCH://用户搜索
                                // The banner content becomes the search keyword.
                                Intent intent1 = new Intent(getContext(), BookSearchActivity.class);
                                intent1.putExtra("pressID", -1 + "");
                                intent1.putExtra("searchKey", httpAddress);
                                getContext().startActivity(intent1);
                                break;
                            case TOPIC://跳转话题
                                Intent intent2 = new Intent(getContext(), TopicPageActivity.class);
                                intent2.putExtra("topicName", pressBanner.getBannerContent());
                                getContext().startActivity(intent2);
                                break;
                            case SPECIAL_TOPIC://专题
                                Intent intent3 = new Intent(getContext(), BooksActivity.class);
                                // The content must be a numeric tag id here, or parseInt throws.
                                intent3.putExtra("tagId", Integer.parseInt(httpAddress));
                                intent3.putExtra("message_center_param", "letter");
                                intent3.putExtra("download_source_type", 6);
                                getContext().startActivity(intent3);
                                break;
                            case QA://qa
                                // A content of "0" opens the QA list with no checks. Any other
                                // value is read as a quiz id and opens only after the
                                // network-and-login check passes.
                                if ("0".equals(pressBanner.getBannerContent())) {
                                    Intent intent4 = new Intent(getContext(), QAActivity.class);
                                    getContext().startActivity(intent4);
                                } else if (com.syviria.oldapp.dreambook.util.MethodUtil.getInstance().checkNetAndLogin(getContext())) {
                                    Intent intent5 = new Intent(getContext(), ExamActivity.class);
                                    intent5.putExtra("qaId", Integer.parseInt(pressBanner.getBannerContent()));
                                    getContext().startActivity(intent5);
                                }

                                break;


                            default:
                                break;
                        }
                    }
                }
            });


            // The dots are rebuilt for the new banner count; the old ones were removed above.
            mPageControl.bindGalleryViewGroup(mGuideGallery, mPressBannerList.size());
        } else {
            mBannerView.setVisibility(View.VISIBLE);
            mGalleryParent.setVisibility(View.GONE);
        }
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.banner_layout, null);
        addView(view);
        mGalleryParent = view.findViewById(R.id.fl_gallery_parent);
        mGuideGallery = (GuideGallery) view.findViewById(R.id.image_wall_gallery);
        mPageControl = (PageControlView) view.findViewById(R.id.page_control);
        mBannerView = view.findViewById(R.id.iv_banner);
        // Clicks on the fallback image reach onClick, which has an empty body.
        mBannerView.setOnClickListener(this);
        // 辅助发送轮播
        mHandler.sendEmptyMessageDelayed(0, TIME);
    }

    public BannerView(Context context) {
        super(context);
        init();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This field is initialised before any constructor body runs, so it already exists when init
     * posts the first message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 继续推送给自己消息。
            mHandler.sendEmptyMessageDelayed(0, TIME);
            // The next message is posted before these checks, so the cycle keeps running even
            // while no adapter is set.
            if (mGuideGallery == null || mGuideGallery.getAdapter() == null) {
                return;
            }
            int currentItemIndex = mGuideGallery.getSelectedItemPosition() + 1;
            // The gallery stops at the last adapter position instead of wrapping. With 5 items and
            // item 3 selected, the next index is 4; with item 4 selected, index 5 is out of range
            // and the selection does not move.
            if (currentItemIndex >= mGuideGallery.getAdapter().getCount()) {
                return;
            }

            mGuideGallery.setSelection(currentItemIndex);
        }
    };


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing first stops the message from init and this new one from forming two chains,
        // which would double the rotation speed.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, TIME);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing every pending message stops the handler from reposting once the view leaves the
        // window; onAttachedToWindow starts it again.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * Returns true until a non-empty list has been set; passing an empty list later does not clear
     * an earlier one.
     */
    public boolean isEmptyData() {
        return mPressBannerList == null || mPressBannerList.isEmpty();
    }

    public void addOnItemListener(ItemCallBack itemCallBack) {
        mItemClickListner = itemCallBack;
    }

    /**
     * Null until addOnItemListener is called; only BANNER-type clicks use it.
     */
    private ItemCallBack mItemClickListner;

    public interface ItemCallBack {
        void onItemClick(StoreBook storeBook, int type);
    }
}
