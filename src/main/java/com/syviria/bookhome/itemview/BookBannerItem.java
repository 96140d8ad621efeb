/*
 * Shows banner images in a looping ViewPager and opens a screen chosen by the banner type when one
 * is tapped. The adapter reports Integer.MAX_VALUE pages for two or more banners and maps each
 * page onto bannerList with a modulo. setData copies the models, refreshes the adapter and jumps
 * to a page far from zero so that backward swipes have room. switchBanner moves one page forward.
 * Each image view carries its banner model through setFLAG, which the click handler reads back.
 * Touches on the surrounding frame are passed on to the pager.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.syviria.bookhome.R;
import com.syviria.bookhome.networkinterface.response.PageBannerModel;
import com.syviria.bookhome.utils.UrlHelper;
import com.syviria.bookhome.widget.RoundedImageView;
import com.syviria.common.base.BaseItem;
import com.syviria.common.utils.DensityUtil;
import com.syviria.network.Cryption;

import java.util.ArrayList;
import java.util.List;

public class BookBannerItem extends BaseItem {
    private ViewPager vpBannerList;
    /**
     * Shared with BannerAdapter, which reads it for every count, page mapping and image load.
     */
    private List<PageBannerModel> bannerList = new ArrayList<>();
    private BannerAdapter adapter;
    private FrameLayout framePage;

    public BookBannerItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_book_banner);
        framePage = (FrameLayout) itemView.findViewById(R.id.framePage);
        vpBannerList = (ViewPager) itemView.findViewById(R.id.bannerList);
        adapter = new BannerAdapter(context);
        vpBannerList.setAdapter(adapter);
        // Every touch on the frame goes to the pager, so swipes that start outside the pager's own
        // bounds still turn pages. The pager's return value decides whether the touch is consumed.
        framePage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return vpBannerList.dispatchTouchEvent(event);
            }
        });
    }

    public void setData(List<PageBannerModel> bbModels) {
        // Hiding the frame leaves bannerList and the adapter's pages as they were.
        if (bbModels == null || bbModels.size() == 0) {
            framePage.setVisibility(View.GONE);
        } else {
            framePage.setVisibility(View.VISIBLE);
            bannerList.clear();
            bannerList.addAll(bbModels);
            adapter.notifyDataSetChanged();
            // Starting at size × 20 puts the first banner on screen with room to swipe back. For
            // example, 3 banners start at page 60, and 60 % 3 = 0 is the first banner. The false
            // argument skips the scroll animation.
            vpBannerList.setCurrentItem(bbModels.size() * 20, false);
        }
    }

    /**
     * 切换下一个
     */
    public void switchBanner() {
        // Animated step to the next virtual page. With one banner the count is 1, and ViewPager
        // clamps the target back to page 0.
        vpBannerList.setCurrentItem(vpBannerList.getCurrentItem() + 1);
    }

    private class BannerAdapter extends PagerAdapter {
        private Context context;

        public BannerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // No banners gives no pages, and a single banner gives exactly one page so it does not
            // loop. Two or more give Integer.MAX_VALUE virtual pages, which instantiateItem maps
            // onto real banners by modulo.
            if (bannerList.size() == 0) return 0;
            if (bannerList.size() == 1) return 1;
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            RoundedImageView roundedImageView;
            // Reuses the container child whose index equals the page position if one exists;
            // otherwise it builds and adds a new image view.
            if (container.getChildAt(position) == null) {
                roundedImageView = new RoundedImageView(context);
                roundedImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // A 3dp corner radius, converted to pixels for the current screen density.
                roundedImageView.setCornerRadius(DensityUtil.dip2px(context, 3));
                roundedImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                container.addView(roundedImageView);
            } else {
                roundedImageView = (RoundedImageView) container.getChildAt(position);
            }
            // Virtual page to real banner: with 3 banners, page 61 shows banner 61 % 3 = 1.
            Glide.with(context).load(bannerList.get(position % bannerList.size()).getBannerUrl()).into(roundedImageView);
            // Stores the banner on the view, so the shared click handler gets the banner this view
            // shows now rather than a position captured earlier.
            roundedImageView.setFLAG(bannerList.get(position % bannerList.size()));
            roundedImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RoundedImageView roundedImageView = (RoundedImageView) v;
                    PageBannerModel model = (PageBannerModel) roundedImageView.getFLAG();
                    String content = model.getBannerContent();
                    switch (model.getBannerType()) {
                        case 1:
                            // Type 1 content is a URL; UrlHelper adds version, type and user id
                            // before it is used.
                            String url = UrlHelper.addUserId(UrlHelper.addVersionAndType(context, content));
                            // A message id of a single apostrophe stays in place whenever
                            // extraction or decryption throws.
                            String msgId = "'";
                            try {
                                // Takes the text after "para=" up to the next '&' or the end, then
                                // decrypts it. For "...?para=abc&x=1" the decrypted input is
                                // "abc".
                                String temp = url.substring(url.indexOf("para=") + 5);
                                int index = temp.indexOf("&");
                                temp = temp.substring(0, index == -1 ? temp.length() : index);
                                msgId = Cryption.decryption(temp);
                            } catch (Exception e) {
                                // 解析失败时保留默认值
                            }
                            if (url.contains("/vue/#/coupons/center")) {
                                ARouter.getInstance().build("/oldApp/X5WebCouponCenterActivity").withString("MessageUrl", url).navigation();
                            } else {
                                ARouter.getInstance().build("/oldApp/MessagePushContentActivity")
                                        .withInt("mCurrentPage", 4).withString("mTitleName", "详情").withString("comeFrom", "just_url").withString("mMsgId", msgId)
                                        .withString("MessageUrl", url).navigation();
                            }
                            break;
                        case 2:
                            // Empty or null content is skipped, so no book screen opens without a
                            // GUID.
                            if (!TextUtils.isEmpty(content)) {
                                ARouter.getInstance().build("/oldApp/BookDetailActivity").withString("bookGUID", content).withInt("download_source_type", 11).navigation();
                            }
                            break;
                        case 3://搜索关键字
                            ARouter.getInstance().build("/oldApp/BookSearchActivity").withString("pressID", "-1").withString("searchKey", content).navigation();
                            break;
                        case 4:
                            // This route passes the content as a topic name, not a numeric topic
                            // id.
                            ARouter.getInstance().build("/oldApp/TopicPageActivity").withString("topicName", content).navigation();
                            break;
                        case 5:
                            // Type 5 content must parse as an int, or Integer.parseInt throws.
                            int tagId = Integer.parseInt(content);
                            ARouter.getInstance().build("/oldApp/BooksActivity").withInt("tagId", tagId)
                                    .withString("message_center_param", "letter").withInt("download_source_type", 6).withString("laypertype", "one_layer").navigation();
                            break;
                        case 6:
                            // "0" opens the QA screen; anything else opens the exam screen.
                            if ("0".equals(content)) {
                                ARouter.getInstance().build("/oldApp/QAActivity").navigation();
                            } else {
                                ARouter.getInstance().build("/oldApp/ExamActivity").navigation();
                            }
                            break;
                        case 7:
                            ARouter.getInstance().build("/oldApp/X5WebPopularityActivity").withBoolean("formInviteFriend", true).navigation();
                            break;
                        default:
                            break;
                    }
                }
            });
            return roundedImageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The view created for this page is removed.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so new banners replace the images already loaded.
            return POSITION_NONE;
        }
    }
}
