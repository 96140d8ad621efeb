package com.syviria.oldapp.dreambook.util.shelf;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BusLoadShelfBooks;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Checks the downloaded shelf books against the store: a book with a newer version on the
 * backend gets status 1 and waits for an update (need_update in the database), a book the store
 * took off gets status 2. The checked books with a status are kept here for the shelf (update
 * dot, "update all", the tiles' states).
 */
public class ShelfBookStatusCheckHelper {

    private static final int STATUS_UPDATE = 1;
    /** the type of the DIY books, which the store does not hold */
    private static final String TYPE_DIY = "200";

    private static ShelfBookStatusCheckHelper sInstance;
    /** read while the answer of a check writes it: a copy-on-write list */
    private final List<Book> mCheckedStatusBooks = new CopyOnWriteArrayList<>();

    public static synchronized ShelfBookStatusCheckHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShelfBookStatusCheckHelper();
        }
        return sInstance;
    }

    /** the books found with a status (update or off the store), each once */
    public List<Book> getCheckedStatusBooks() {
        return mCheckedStatusBooks;
    }

    public void removeBookFromCheckedStatusBooks(String guid) {
        for (Book book : mCheckedStatusBooks) {
            if (book.getGUID().equals(guid)) {
                mCheckedStatusBooks.remove(book);
            }
        }
    }

    /** the checked state that the database holds from earlier checks */
    public void loadLocalUpdate(Context context) {
        List<Book> books = new ArrayList<>();
        for (Book book : MXRDBManager.getInstance(context).getAllBooks()) {
            if (book.isNeedUpdate()) {
                book.setBookStatus(STATUS_UPDATE);
                books.add(book);
            } else if (book.getBookStatus() != 0) {
                books.add(book);
            }
        }
        replaceCheckedBooks(books);
    }

    /** asks the backend for the status of the downloaded books; the shelf is told the result */
    public void refreshDataFromServer(final Context context) {
        final Map<String, Book> books = new HashMap<>();
        JSONArray rows = new JSONArray();
        try {
            for (Book book : MXRDBManager.getInstance(context).getAllBooks()) {
                boolean downloaded = book.getLoadState() == 3 || book.getDownloadPercent() >= 100;
                if (downloaded && !TYPE_DIY.equals(book.getBookType())) {
                    books.put(book.getGUID(), book);
                    rows.put(new JSONObject().put("bookGUID", book.getGUID())
                            .put("createDate", book.getCreateDate() == null ? "" : book.getCreateDate()));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (books.isEmpty()) {
            return;
        }
        final JSONArray request = rows;
        MxrRequest mxrRequest = new MxrRequest(Request.Method.POST, URLS.CHECK_BOOK_STATUS, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            return;
                        }
                        try {
                            applyStatus(context, books, new JSONArray(Cryption.decryption(response.optString("Body"))));
                        } catch (JSONException e) {
                            MXRDebug.printError("book status: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.printServerError(error, URLS.CHECK_BOOK_STATUS);
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("books", request);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(mxrRequest);
    }

    /** stores each book's status, keeps the books that have one, and tells the shelf */
    private void applyStatus(Context context, Map<String, Book> books, JSONArray answer) throws JSONException {
        List<Book> checked = new ArrayList<>();
        List<String> updates = new ArrayList<>();
        for (int i = 0; i < answer.length(); i++) {
            JSONObject row = answer.getJSONObject(i);
            Book book = books.get(row.getString("bookGUID"));
            if (book == null) {
                continue;
            }
            int status = row.getInt("bookStatus");
            book.setBookStatus(status);
            book.setIsNeedUpdate(status == STATUS_UPDATE);
            MXRDBManager.getInstance(context).updateBook(book);
            if (status != 0) {
                checked.add(book);
            }
            if (status == STATUS_UPDATE) {
                updates.add(book.getGUID());
            }
        }
        replaceCheckedBooks(checked);
        MXRBookUpdateManager.getInstance().sendListener(updates);
        OttoBus.getInstance().post(new BusLoadShelfBooks());
    }

    private void replaceCheckedBooks(List<Book> books) {
        mCheckedStatusBooks.clear();
        mCheckedStatusBooks.addAll(books);
    }

    /** the main screen closes: the next getInstance starts with no checked books */
    public void recyleInstance(Context context) {
        synchronized (ShelfBookStatusCheckHelper.class) {
            sInstance = null;
        }
    }
}
