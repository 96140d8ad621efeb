package com.syviria.oldapp.dreambook.manager;

import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.RechargeActivity;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookInfo;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlocks priced books and pages; listens on the app's bus from the start of the app.
 * A book is bought through the backend (URLS.BUY_BOOK), which takes its price in coins or
 * diamonds from the user's balance; a balance too low is refused and the recharge is offered.
 */
public class BookUnlockManager {

    /** the backend's refusals of a purchase for a balance too low */
    public static final int ERR_NOT_ENOUGH_COINS = 1001;
    public static final int ERR_NOT_ENOUGH_DIAMONDS = 1002;

    /** told how an unlock ended */
    public interface IUnlocked {
        /** @return true when the caller has dealt with it */
        boolean unlockSuccess(BookInfo bookInfo);

        void unlockFail(BookInfo bookInfo);

        void unlockCancel(BookInfo bookInfo);
    }

    private static BookUnlockManager sInstance;

    public static synchronized BookUnlockManager getInstance() {
        if (sInstance == null) {
            sInstance = new BookUnlockManager();
        }
        return sInstance;
    }

    public void register() {
        OttoBus.getInstance().register(this);
    }

    /**
     * Buys the book for the logged-in user. Bought, it is unlocked on this device; refused for
     * the balance, the recharge is offered. The callback may be null.
     */
    public void buyBook(final Context context, final Book book, final IUnlocked callback) {
        final BookInfo info = new BookInfo();
        info.setGUID(book.getGUID());
        VolleyManager.getInstance().addRequest(new MxrRequest(Request.Method.POST, URLS.BUY_BOOK, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int code = ResponseHelper.getResponseHeader(response).getErrCode();
                        if (code == 0) {
                            DBActivationManager.getInstance().activateBook(context, book);
                            if (callback != null) {
                                callback.unlockSuccess(info);
                            }
                            return;
                        }
                        if (code == ERR_NOT_ENOUGH_COINS || code == ERR_NOT_ENOUGH_DIAMONDS) {
                            offerRecharge(context, code);
                        }
                        if (callback != null) {
                            callback.unlockFail(info);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MxrRequest.timeOutError(context, error);
                        if (callback != null) {
                            callback.unlockFail(info);
                        }
                    }
                }) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new HashMap<>();
                params.put("bookGuid", book.getGUID());
                return encryptionBody(params);
            }
        });
    }

    private void offerRecharge(final Context context, int code) {
        if (context == null) {
            return;
        }
        MaterialDialogUtil.getDialogCtrlView(context).getBuilder()
                .content(code == ERR_NOT_ENOUGH_COINS ? R.string.unlock_not_enough_coins
                        : R.string.unlock_not_enough_diamonds)
                .positiveText(R.string.unlock_go_recharge)
                .negativeText(R.string.cancel_message)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        context.startActivity(new Intent(context, RechargeActivity.class));
                    }
                })
                .show();
    }
}
