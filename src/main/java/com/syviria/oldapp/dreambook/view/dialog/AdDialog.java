/*
 * DialogFragment for a start-up ad. It reads the serialized ad list saved under ".file_advert" and
 * shows the first ad not yet tapped, with its name and optional banner. If there is no such ad, it
 * dismisses itself. Tapping the banner marks that ad tapped, writes the whole list back, sets the
 * "adv_click" preference and opens the ad's target. Only type 1 (book detail by GUID) and type 4
 * (URL by ACTION_VIEW) open anything. The close button only dismisses.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BookDetailActivity;
import com.syviria.oldapp.dreambook.model.AdvertisementModel;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.oldapp.dreambook.util.PreferenceKit;

import java.io.Serializable;
import java.util.List;

/**
 * The start-up ad: the first ad of ".file_advert" not yet tapped. Tapping it marks it tapped
 * (it is not shown again) and opens what it points at: a book's detail or a web page.
 */
public class AdDialog extends DialogFragment implements View.OnClickListener {

    private List<AdvertisementModel> mAds;
    private AdvertisementModel mAd;

    public static AdDialog newInstance() {
        return new AdDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ad, container, false);
        // Unchecked cast of whatever was saved under this name. A null result leaves mAd null and
        // the dialog closes.
        mAds = (List<AdvertisementModel>) FileKit.getObject(getContext(), ".file_advert");
        if (mAds != null) {
            for (AdvertisementModel ad : mAds) {
                // List order decides which ad is shown. For example, in [tapped A, untapped B,
                // untapped C], B is shown.
                if (!ad.isClick()) {
                    mAd = ad;
                    break;
                }
            }
        }
        if (mAd == null) {
            // The state-loss variant avoids an IllegalStateException if the host has already saved
            // its state. The view is still returned because onCreateView must return one.
            dismissAllowingStateLoss();
            return view;
        }
        ((TextView) view.findViewById(R.id.tv_ad_name)).setText(mAd.getName());
        ImageView banner = (ImageView) view.findViewById(R.id.iv_ad_banner);
        if (!TextUtils.isEmpty(mAd.getBannerUrl())) {
            Picasso.with(getContext()).load(mAd.getBannerUrl()).into(banner);
        }
        banner.setOnClickListener(this);
        view.findViewById(R.id.iv_ad_close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_ad_banner) {
            Context context = getContext();
            // mAd is an element of mAds, so saving the whole list stores its tapped flag, and the
            // next dialog skips it.
            mAd.setClick(true);
            FileKit.save(context, (Serializable) mAds, ".file_advert");
            PreferenceKit.putBoolean(context, "adv_click", true);
            open(context, mAd);
        }
        // Both the banner and the close button end here, so any tap closes the dialog.
        dismissAllowingStateLoss();
    }

    private static void open(Context context, AdvertisementModel ad) {
        // Each type needs its own field to be non-empty. Any other case opens nothing, yet the ad
        // is already marked tapped.
        if (ad.getTypeKey() == 1 && !TextUtils.isEmpty(ad.getBookGuid())) {
            Intent intent = new Intent(context, BookDetailActivity.class);
            intent.putExtra("bookGUID", ad.getBookGuid());
            context.startActivity(intent);
        } else if (ad.getTypeKey() == 4 && !TextUtils.isEmpty(ad.getUrl())) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getUrl())));
        }
    }
}
