/*
 * Draws the header row of the VIP list: the user's name, avatar and membership status, three plan
 * offers, and a button to claim a free trial. bindData picks one of four states from login and
 * cached user data: logged out, a present waiting to be claimed, an active VIP, or a non-VIP. Plan
 * clicks pass through showLoginDialog first, which either opens the recharge screen with the
 * plan's price and days or offers a login. Both screens are started for a result that VIPActivity
 * handles by request code 101 or 100. The claim button only forwards to the adapter's callback.
 */
package com.syviria.user.adapter.itemview;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.common.base.BaseItem;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.oldapp.dreambook.manager.ImageLoadUtils;
import com.syviria.oldapp.dreambook.model.CoinPrice;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.DateUtil;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.syviria.user.R;
import com.syviria.user.R2;
import com.syviria.user.adapter.VipAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class VipHeaderItem extends BaseItem {
    @BindView(R2.id.tv_vip_avatar)
    CircleImageView tvVipAvatar;
    @BindView(R2.id.tv_vip_name)
    TextView tvVipName;
    @BindView(R2.id.tv_vip_hello)
    TextView tvVipHello;
    @BindView(R2.id.tv_vip_time)
    TextView tvVipTime;
    @BindView(R2.id.tv_vip_kind1)
    TextView tvVipKind1;
    @BindView(R2.id.tv_vip_kind1_buy)
    TextView tvVipKind1Buy;
    @BindView(R2.id.tv_vip_kind2)
    TextView tvVipKind2;
    @BindView(R2.id.tv_vip_kind2_buy)
    TextView tvVipKind2Buy;
    @BindView(R2.id.tv_vip_kind3)
    TextView tvVipKind3;
    @BindView(R2.id.tv_vip_kind3_buy)
    TextView tvVipKind3Buy;
    @BindView(R2.id.rl_vip_kind1)
    RelativeLayout rlVipKind1;
    @BindView(R2.id.rl_vip_kind2)
    RelativeLayout rlVipKind2;
    @BindView(R2.id.rl_vip_kind3)
    RelativeLayout rlVipKind3;
    @BindView(R2.id.vip_get_receive)
    TextView tvVipReceive;
    /**
     * Supplied by VipAdapter and used only for the claim button.
     */
    VipAdapter.ClickListenerInterface clickListenerInterface;

    public VipHeaderItem(Context context, ViewGroup parent, VipAdapter.ClickListenerInterface clickListenerInterface) {
        super(context, parent, R.layout.item_view_vip_header);

        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Runs on every bind and again through VipAdapter.bindData; each call redraws from the current
     * login and cache state.
     */
    public void bindData() {

        // Each plan label has an enlarged, coloured period part, rendered by Html.fromHtml.
        tvVipKind1.setText(Html.fromHtml("<font color='#E35905'><big>1个月</big></font>VIP会员"));
        tvVipKind2.setText(Html.fromHtml("<font color='#E35905'><big>3个月</big></font>VIP会员"));
        tvVipKind3.setText(Html.fromHtml("<font color='#E35905'><big>1年</big></font>VIP会员"));

        if (MethodUtil.getInstance().isUserLogin(mContext)) {
            User user = MXRDBManager.getInstance(mContext).getUserIfExist();
            // Names longer than 12 characters are cut: a 15-character name shows its first 12
            // characters followed by three dots.
            if (user.getName().length() > 12) {
                String aftername = user.getName().substring(0, 12);
                tvVipName.setText(aftername + "...");
            } else {
                tvVipName.setText(user.getName());
            }
            // Only a VIP flag of exactly 1 counts as VIP; the raw flag value also drives the
            // avatar's VIP mark.
            boolean isVipUser = (UserCacheManage.get().getVipFlag() == 1) ? true : false;
            initAvatarImage(tvVipAvatar, UserCacheManage.get().getVipFlag());
            tvVipTime.setVisibility(View.VISIBLE);


            // A pending present takes precedence over VIP state: the claim button and trial
            // message are shown, while the greeting and buy labels keep whatever they showed
            // before.
            if (UserCacheManage.get().getHasPresent() == 1) {
                tvVipReceive.setVisibility(View.VISIBLE);
                tvVipTime.setTextColor(mContext.getResources().getColor(R.color.vip_no));

                tvVipTime.setText("恭喜你，免费获得" + UserCacheManage.get().getPresentDays() + "天会员体验");
            } else {
                tvVipReceive.setVisibility(View.GONE);

                if (isVipUser) {
                    tvVipHello.setVisibility(View.VISIBLE);
                    try {
                        String time = UserCacheManage.get().getVipEndDate();


                        // Remaining days come from the cache, not from the parsed end date.
                        int overDays = UserCacheManage.get().getVipOverDays();
                        // The end date arrives as yyyy-MM-dd HH:mm:ss and is shown as a date only.
                        // Any exception here leaves the time text and its colour as they were,
                        // while the buy labels below are still set.
                        Date date = DateUtil.parse(time, "yyyy-MM-dd HH:mm:ss");
                        Spanned spanned = Html.fromHtml(DateUtil.formatDate(date, "yyyy年MM月dd日") +
                                "到期  会员还剩<font color='#F16702'>" + overDays + "</font>天");
                        tvVipTime.setTextColor(mContext.getResources().getColor(R.color.white));
                        tvVipTime.setText(spanned);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tvVipKind1Buy.setText(R.string.vip_re_buy);
                    tvVipKind2Buy.setText(R.string.vip_re_buy);
                    tvVipKind3Buy.setText(R.string.vip_re_buy);


                } else {
                    // INVISIBLE rather than GONE keeps the greeting's space in the layout.
                    tvVipHello.setVisibility(View.INVISIBLE);
                    tvVipTime.setTextColor(mContext.getResources().getColor(R.color.vip_no));

                    tvVipTime.setText(R.string.vip_not_yet);
                    tvVipKind1Buy.setText(R.string.vip_buy_now);
                    tvVipKind2Buy.setText(R.string.vip_buy_now);
                    tvVipKind3Buy.setText(R.string.vip_buy_now);
                }
            }
        } else {
            // When logged out, the name becomes a login prompt and the avatar loses its VIP mark.
            tvVipName.setText(R.string.vip_login);
            tvVipHello.setVisibility(View.INVISIBLE);
            tvVipTime.setVisibility(View.INVISIBLE);
            tvVipReceive.setVisibility(View.GONE);
            tvVipAvatar.setVip(0);
            tvVipKind1Buy.setText(R.string.vip_buy_now);
            tvVipKind2Buy.setText(R.string.vip_buy_now);
            tvVipKind3Buy.setText(R.string.vip_buy_now);
        }
    }

    /**
     * Falls back to the default head image when the stored path is empty, the text null, or one of
     * the markers register or login. Any other value is passed to ImageLoadUtils with the default
     * drawable.
     */
    public void initAvatarImage(CircleImageView mUserAvatar, int isVip) {

        mUserAvatar.setVip(isVip);
        String loginUserImgPath = MXRDBManager.getInstance(mContext).getLoginUserImgPath();
        if (!TextUtils.isEmpty(loginUserImgPath) && !"null".equals(loginUserImgPath)) {
            if (!loginUserImgPath.equals("register") && !loginUserImgPath.equals("login")) {
                ImageLoadUtils.loadImage(mContext, loginUserImgPath, mUserAvatar, R.drawable.head_default_new);
            } else {
                mUserAvatar.setImageResource(R.drawable.head_default_new);
            }
        } else {
            mUserAvatar.setImageResource(R.drawable.head_default_new);
        }
    }


    /**
     * Each buy button and its surrounding plan row lead to the same plan, so a tap anywhere in a
     * plan row acts alike.
     */
    @OnClick({R2.id.tv_vip_kind1_buy, R2.id.tv_vip_kind2_buy, R2.id.tv_vip_kind3_buy, R2.id.tv_vip_avatar
            , R2.id.tv_vip_name, R2.id.rl_vip_kind1, R2.id.rl_vip_kind2, R2.id.rl_vip_kind3,R2.id.vip_get_receive})
    public void onViewClicked(View view) {
        int i = view.getId();
        if (i == R.id.tv_vip_kind1_buy) {
            // Arguments are price and days: 30/30, 68/90 and 198/365 for the three plans.
            goRechageActivity(30, 30);
            MobclickAgent.onEvent(mContext, "VIP_1MonthVip_click");
        } else if (i == R.id.tv_vip_kind2_buy) {
            goRechageActivity(68, 90);
            MobclickAgent.onEvent(mContext, "VIP_3MonthVip_click");
        } else if (i == R.id.tv_vip_kind3_buy) {
            goRechageActivity(198, 365);
            MobclickAgent.onEvent(mContext, "VIP_1YearVip_click");
        } else if (i == R.id.tv_vip_avatar) {
            // Avatar and name only prompt for login; when the user is already logged in,
            // showLoginDialog returns true and nothing else happens.
            showLoginDialog();
        } else if (i == R.id.tv_vip_name) {
            showLoginDialog();
        } else if (i == R.id.rl_vip_kind1) {
            goRechageActivity(30, 30);
            MobclickAgent.onEvent(mContext, "VIP_1MonthVip_click");
        } else if (i == R.id.rl_vip_kind2) {
            goRechageActivity(68, 90);
            MobclickAgent.onEvent(mContext, "VIP_3MonthVip_click");
        } else if (i == R.id.rl_vip_kind3) {
            goRechageActivity(198, 365);
            MobclickAgent.onEvent(mContext, "VIP_1YearVip_click");
        } else if(i==R.id.vip_get_receive){
            clickListenerInterface.receviveVip();
        }
    }

    /**
     * Request code 100 makes VIPActivity rebind the list when this screen returns; the cast needs
     * mContext to be an Activity.
     */
    private void goLoginActivity() {
        ARouter.getInstance().build("/oldApp/MobileQuickLoginActivity")
                .withInt("type", 1).navigation((Activity) this.mContext, 100);
    }

    /**
     * Proceeds only when logged in; otherwise the login dialog is shown instead. Example: plan 2
     * sends a CoinPrice of 68 and vipDays 90 with request code 101, and VIPActivity reloads user
     * info when that result is OK.
     */
    private void goRechageActivity(int money, int vipDays) {
        if (this.showLoginDialog()) {
            CoinPrice price = new CoinPrice();
            price.setCoinPrice(money);
            ARouter.getInstance().build("/oldApp/SelectRechargeActivity").withSerializable("CoinPrice", price).withBoolean("fromVipRecharge", true).withInt("vipDays", vipDays).navigation((Activity) this.mContext, 101);
        }
    }

    /**
     * Returns true when logged in, without showing anything. Otherwise it shows a non-cancelable
     * dialog and returns false, so callers use it as a login gate.
     */
    public boolean showLoginDialog() {
        if (!MethodUtil.getInstance().isUserLogin(mContext)) {
            final MaterialDialog materialDialog = MaterialDialogUtil.getDialogCtrlView(mContext);
            materialDialog.setCancelable(false);
            materialDialog.setContent(R.string.please_login);
            materialDialog.setActionButton(DialogAction.POSITIVE, R.string.confirm_message);
            materialDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goLoginActivity();
                    materialDialog.dismiss();
                }
            });
            materialDialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel_message);
            materialDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    materialDialog.dismiss();
                }
            });
            materialDialog.show();
            return false;
        } else {
            return true;
        }
    }

}
