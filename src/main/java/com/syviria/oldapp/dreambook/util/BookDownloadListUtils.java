/*
 * Fetches a book package's file list by GUID, either on the calling thread or through the shared
 * Volley queue, and in both cases gives the listener the decrypted Body text. getBody is the
 * blocking path, and BookDetailUtils also uses it for its sync mode. getBody turns every failure,
 * whether HTTP, stream or JSON, into an IOException, so callers catch one type. The two paths
 * report backend errors differently: the async path passes the whole answer JSON as the error
 * text, while the sync path passes only its Header ErrMsg.
 */
package com.syviria.oldapp.dreambook.util;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.RequestHelper;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The file list of a book's package (URLS.GET_BOOK_FILE_LIST): the JSON text of the answer's
 * Body, given to the listener.
 */
public class BookDownloadListUtils {

    public interface BookDownLoadList {
        void onListSuccess(String result);

        void onListFailed(VolleyError error);
    }

    /**
     * @param sync true: asks on this thread and has told the listener on return (never on the
     *             main thread); false: through Volley, the listener told on the main thread
     */
    public static void getBookDownloadList(String guid, final BookDownLoadList listener, boolean sync) {
        String url = URLS.GET_BOOK_FILE_LIST + guid;
        if (sync) {
            try {
                listener.onListSuccess(getBody(url));
            } catch (IOException e) {
                // Only the exception message is kept, so the listener gets a VolleyError with no
                // network response or cause.
                listener.onListFailed(new VolleyError(e.getMessage()));
            }
            return;
        }
        VolleyManager.getInstance().addRequest(new MxrRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            // An answer whose header marks an error still arrives here rather than
                            // in the error listener, so it is turned into a failure by hand.
                            listener.onListFailed(new VolleyError(response.toString()));
                        } else {
                            listener.onListSuccess(Cryption.decryption(response.optString("Body")));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onListFailed(error);
                    }
                }));
    }

    /** a GET to the backend on this thread: the decoded Body, or IOException on an error answer */
    static String getBody(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty(RequestHelper.HEADER, RequestHelper.getHeaderKey());
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // For status 400 and above the error stream is read, so a backend error body is still
            // parsed below and its ErrMsg reaches the caller instead of a bare status code.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream();
            // getErrorStream can return null when the server sent no body, and the status code is
            // then the only detail left.
            if (in == null) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            // Reads 8 KB at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            JSONObject response = new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
            if (ResponseHelper.isErrorResponse(response)) {
                throw new IOException(response.optJSONObject("Header").optString("ErrMsg"));
            }
            return Cryption.decryption(response.optString("Body"));
        } catch (JSONException e) {
            // A malformed answer is wrapped so that sync callers catch it in the same IOException
            // handler as a network failure.
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
    }
}
