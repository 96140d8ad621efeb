/*
 * Shows a homepage row with an optional heading and a one-line text switcher that cycles through
 * word links. Tapping the link on screen opens a screen chosen by the link's position type.
 * setData copies the links into linkList, and it shows the first entry only while the switcher has
 * no tag yet. Each switchText call moves a wrapping index forward and puts that entry's name on
 * the switcher and its model in the switcher's tag. The click handler reads the model back from
 * that tag, so the text shown and the action taken always stay paired.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.bookhome.R;
import com.syviria.bookhome.networkinterface.response.HomeWordLinkModel;
import com.syviria.common.base.BaseItem;
import com.syviria.oldapp.dreambook.activity.jsinterface.UrlConfig;

import java.util.ArrayList;
import java.util.List;

public class AllBookLinkItem extends BaseItem {
    /**
     * Holds this item's own copy of the latest non-empty link list, which switchText cycles over;
     * it is cleared and refilled on each non-empty setData.
     */
    private List<HomeWordLinkModel> linkList = new ArrayList<>();
    private TextSwitcher switcher;
    private TextView tvSpecialName;
    /**
     * Index of the entry last shown by switchText. setData does not reset it, so after a shorter
     * list arrives the modulo keeps it in range: index 4 with a new list of 3 gives (4 + 1) % 3 =
     * 2.
     */
    private int index = 0;

    public AllBookLinkItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_all_book_link);
        switcher = (TextSwitcher) findViewById(R.id.linkList);
        tvSpecialName = (TextView) findViewById(R.id.tvSpecialName);
        switcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(mContext);
                textView.setSingleLine();
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setEllipsize(TextUtils.TruncateAt.END);
                return textView;
            }
        });
    }

    public void setData(String name, List<HomeWordLinkModel> wordList) {
        if (name == null) {
            tvSpecialName.setVisibility(View.GONE);
        } else {
            tvSpecialName.setText(name);
            tvSpecialName.setVisibility(View.VISIBLE);
        }
        System.out.println("wordList:"+(wordList == null || wordList.size() == 0));
        if (wordList == null || wordList.size() == 0) {
            // Only the row is hidden here; linkList keeps its previous entries.
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            linkList.clear();
            linkList.addAll(wordList);
            // The first entry is set only while the switcher has no tag. Once any link has been
            // shown, later setData calls leave the current text and tag in place, and the new list
            // shows up from the next switchText.
            if (switcher.getTag() == null) {
                switcher.setText(wordList.get(0).getName());
                switcher.setTag(wordList.get(0));
            }
            // The listener is replaced on every non-empty setData. It reads the model from the
            // view's tag rather than capturing one, so it acts on whatever entry is on screen at
            // tap time.
            switcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeWordLinkModel tag = (HomeWordLinkModel) v.getTag();
                    if (tag == null) return;
                    // getPosition selects the target screen, and getPositionContent carries its
                    // argument: an id, a flag, a search key or a URL. Values outside 1 to 7 do
                    // nothing.
                    switch (tag.getPosition()) {
                        case 1:
                            // Null or blank content gives topicId -1; any other content goes
                            // through Integer.parseInt and must be an integer string.
                            int topicId = tag.getPositionContent() != null && tag.getPositionContent().trim().length() > 0 ? Integer.parseInt(tag.getPositionContent()) : -1;
                            ARouter.getInstance().build("/oldApp/TopicPageActivity").withInt("topicId", topicId).navigation();
                            break;
                        case 2:
                            // Content "0" opens the QA screen; any other value, null included,
                            // opens the exam screen.
                            if ("0".equals(tag.getPositionContent())) {
                                ARouter.getInstance().build("/oldApp/QAActivity").navigation();
                            } else {
                                ARouter.getInstance().build("/oldApp/ExamActivity").navigation();
                            }
                            break;
                        case 3:
                            // Unlike case 1, there is no blank check here, so the content must
                            // parse as an int.
                            int tagId = Integer.parseInt(tag.getPositionContent());
                            ARouter.getInstance().build("/oldApp/BooksActivity").withInt("tagId", tagId).withString("message_center_param", "letter").withInt("download_source_type", 6).navigation();
                            break;
                        case 4:
                            ARouter.getInstance().build("/oldApp/BookDetailActivity").withString("bookGUID", tag.getPositionContent()).navigation();
                            break;
                        case 5:
                            ARouter.getInstance().build("/oldApp/BookSearchActivity").withString("pressID", "-1").withString("searchKey", tag.getPositionContent()).navigation();
                            break;
                        case 6:
                            // Content is a URL here. Coupon-center URLs open the coupon page as
                            // they are; all others are first passed through UrlConfig.wordLink.
                            if (tag.getPositionContent().contains("/vue/#/coupons/center")) {
                                ARouter.getInstance().build("/oldApp/X5WebCouponCenterActivity").withString("MessageUrl", tag.getPositionContent()).navigation();
                            } else {
                                ARouter.getInstance().build("/oldApp/WorldLinkActivity").withString("MessageUrl", UrlConfig.wordLink(tag.getPositionContent())).navigation();
                            }
                            break;
                        case 7:
                            ARouter.getInstance().build("/oldApp/X5WebPopularityActivity").navigation();
                            break;
                    }
                }
            });
        }
    }

    /**
     * 切换下一个
     */
    public void switchText() {
        // Guards the modulo below, which would throw ArithmeticException on a size of zero.
        if (linkList.size() == 0) return;
        // Wraps around the list; with 3 links, index 2 becomes (2 + 1) % 3 = 0, the first link
        // again.
        index = (index + 1) % linkList.size();
        switcher.setText(linkList.get(index).getName());
        // The tag is updated together with the text so that the click handler acts on the link now
        // displayed.
        switcher.setTag(linkList.get(index));
    }
}
