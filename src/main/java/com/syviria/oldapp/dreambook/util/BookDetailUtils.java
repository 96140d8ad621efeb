package com.syviria.oldapp.dreambook.util;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The detail of one book from the backend (URLS.GET_BOOK_DETAIL) as a Book, with the load state
 * -1 of a book not on this device.
 */
public class BookDetailUtils {

    public interface BookDetail {
        void onDetailSuccess(Book book);

        void onDetailFailed(VolleyError error);
    }

    /**
     * @param sync true: asks on this thread and has told the listener on return (never on the
     *             main thread, MyReceiver's update check); false: through Volley, the listener
     *             told on the main thread
     */
    public static void getBookDetail(String guid, final BookDetail listener, boolean sync) {
        getBookDetail(guid, listener, sync, false);
    }

    /** @param isFromScan the book was found by scanning or an outside link (Book.isFromScanToDownload) */
    public static void getBookDetail(String guid, final BookDetail listener, boolean sync, final boolean isFromScan) {
        String url = URLS.GET_BOOK_DETAIL + guid;
        if (sync) {
            try {
                Book book = parseBook(new JSONObject(BookDownloadListUtils.getBody(url)));
                book.setFromScanToDownload(isFromScan);
                listener.onDetailSuccess(book);
            } catch (IOException | JSONException e) {
                listener.onDetailFailed(new VolleyError(e.getMessage()));
            }
            return;
        }
        VolleyManager.getInstance().addRequest(new MxrRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    listener.onDetailFailed(new VolleyError(ResponseHelper.getResponseHeader(response).getErrMsg()));
                    return;
                }
                try {
                    Book book = parseBook(new JSONObject(Cryption.decryption(response.optString("Body"))));
                    book.setFromScanToDownload(isFromScan);
                    listener.onDetailSuccess(book);
                } catch (JSONException e) {
                    listener.onDetailFailed(new VolleyError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDetailFailed(error);
            }
        }));
    }

    /** a store book's fields (ARUtil.parseStoreBook) and the mail address, not on this device */
    static Book parseBook(JSONObject o) {
        StoreBook storeBook = ARUtil.getInstance().parseStoreBook(o);
        storeBook.setBookMailUrl(o.optString("bookMailURL"));
        // the store's counts are not this device's read and download times
        storeBook.setDownloadTimes(0);
        storeBook.setBookReadTimes(0);
        return ConversionUtils.storeBookToBook(storeBook);
    }
}
