/*
 * Shows the books of one tag as a list of names and opens a book's detail page when a row is
 * tapped. The title comes from the "tagName" extra. A GET request for the tag's id fills the list
 * from the decrypted response body. Each book's GUID and name are added together, so list position
 * and GUID index always match.
 */
package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The books of a tag (extras "tagId", or "tagID", and "tagName"), titled with the tag's name;
 * a row opens the book's detail.
 */
@Route(path = "/oldApp/BooksActivity")
public class BooksActivity extends ToolbarActivity {

    /**
     * GUIDs in the same order as the adapter's rows: index i here is the book shown at row i,
     * which the click handler relies on.
     */
    private final ArrayList<String> mBookGuids = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        final String tagName = getIntent().getStringExtra("tagName");
        // An absent or empty "tagName" gives the generic title for now; the response handler later
        // swaps in the server's tag name in that case only.
        setTitle(TextUtils.isEmpty(tagName) ? getString(R.string.plain_title_books) : tagName);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows only exist for fetched books, so the tapped position is always a valid
                // index into mBookGuids.
                ARouter.getInstance().build("/oldApp/BookDetailActivity")
                        .withString("bookGUID", mBookGuids.get(position)).navigation(BooksActivity.this);
            }
        });
        ((ViewGroup) mToolbar.getParent()).addView(listView);
        // "tagId" wins; "tagID" is read only when "tagId" is absent, and 0 is used when neither is
        // set. For example, extras holding only tagID=7 request the books of tag 7.
        int tagId = getIntent().getIntExtra("tagId", getIntent().getIntExtra("tagID", 0));
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_TAG_BOOKS + tagId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Error responses are reported by ResponseHelper; returning leaves the
                        // list empty.
                        if (ResponseHelper.isErrorResponse(response, BooksActivity.this)) {
                            return;
                        }
                        try {
                            // "Body" holds an encrypted string that decrypts to a JSON object with
                            // "tagName" and "books".
                            JSONObject body = new JSONObject(Cryption.decryption(response.optString("Body")));
                            if (TextUtils.isEmpty(tagName)) {
                                setTitle(body.optString("tagName"));
                            }
                            // A missing "books" array throws and is caught below, so the list
                            // stays empty and the title keeps its fallback or server value.
                            JSONArray books = body.getJSONArray("books");
                            for (int i = 0; i < books.length(); i++) {
                                mBookGuids.add(books.getJSONObject(i).optString("bookGUID"));
                                mAdapter.add(books.getJSONObject(i).optString("bookName"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts are reported through MxrRequest rather than here.
                MxrRequest.timeOutError(BooksActivity.this, error);
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }
}
