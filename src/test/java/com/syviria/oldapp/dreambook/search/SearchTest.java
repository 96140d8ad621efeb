package com.syviria.oldapp.dreambook.search;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BookSearchActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.start.Accounts;
import com.syviria.oldapp.dreambook.start.AppHost;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search, from the book city's search box: suggestions for a typed word, the matching
 * books of the catalogue a page at a time (a title of two words too), the history, a hot word
 * and the "no result" view, on the pager's one tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class SearchTest {

    private static final long MAX_MS = 30000;

    private BackendServer server;
    private JsonObject savedSearch;
    private JsonObject savedMain;
    private AppHost app;

    @Before
    public void setUp() {
        server = BackendServer.ensureStarted();
        savedSearch = server.store.data("search").deepCopy();
        savedMain = server.store.data("main").deepCopy();
    }

    @After
    public void restore() {
        if (app != null) {
            app.close();
        }
        Accounts.restore(server.store.data("search"), savedSearch);
        Accounts.restore(server.store.data("main"), savedMain);
    }

    @Test
    public void searchFromTheBookCity() throws Exception {
        BookSearchActivity search = openSearch();
        SearchView box = search.mSearchView;

        // typing: the names of the catalogue's books that hold the text
        box.setQuery("The", false);
        RecyclerView lead = (RecyclerView) search.findViewById(R.id.lead_recyclerView);
        await(() -> lead.getVisibility() == View.VISIBLE && lead.getAdapter() != null && lead.getChildCount() > 0);
        assertEquals(Arrays.asList("The Little Red Kite", "The Bear Who Could Not Sleep"), texts(lead, R.id.tv_lead));

        // a title of two words: its book
        box.setQuery("Little Red", true);
        RecyclerView books = (RecyclerView) search.findViewById(R.id.rvBook);
        await(() -> titles(books).equals(Arrays.asList("The Little Red Kite")));

        // submitted: the books whose name, description or tag holds it, three a page
        box.setQuery("The", true);
        await(() -> titles(books).size() == 3);
        assertEquals(View.GONE, lead.getVisibility());
        swipeUp(books);
        await(() -> titles(books).size() == 4);
        assertEquals(Arrays.asList("The Little Red Kite", "Counting Stars", "The Bear Who Could Not Sleep",
                "Songs of the Farm"), titles(books));

        // the word is in the history, newest first, when the box is cleared
        box.setQuery("Bedtime", true);
        await(() -> titles(books).size() == 2);
        box.setQuery("", false);
        await(() -> search.findViewById(R.id.rlHistory).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Bedtime", "The", "Little Red"),
                texts((ViewGroup) search.findViewById(R.id.wtvHistory), 0));

        // a history word searches again; the one tab shows its books, no zone and no "more" link
        ((ViewGroup) search.findViewById(R.id.wtvHistory)).getChildAt(0).performClick();
        await(() -> search.findViewById(R.id.ll_book).getVisibility() == View.VISIBLE && titles(books).size() == 2);
        assertEquals(View.GONE, search.findViewById(R.id.ll_zhuanqu).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.tvBookMore).getVisibility());

        // a word that matches nothing: the "no result" view, without its feedback link
        box.setQuery("Zebra", true);
        TextView result = (TextView) search.findViewById(R.id.txt_no_search_rslt);
        await(() -> search.getString(R.string.no_book).equals(result.getText().toString()));
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_rslt_view).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.txt_no_search_rslt_oclick).getVisibility());
    }

    @Test
    public void aHotWordSearchesItsBooksWithNoSuggestionsOverThem() throws Exception {
        BookSearchActivity search = openSearch();
        ViewGroup hot = (ViewGroup) search.findViewById(R.id.tv_wrap);
        await(() -> texts(hot, 0).contains("Bear"));
        hot.getChildAt(texts(hot, 0).indexOf("Bear")).performClick();
        await(() -> titles((RecyclerView) search.findViewById(R.id.rvBook)).equals(Arrays.asList("The Bear Who Could Not Sleep")));
        assertFalse(app.run(() -> search.findViewById(R.id.lead_recyclerView).isShown(), 2000, 2000));
    }

    @Test
    public void historyKeepsTheTenNewestWordsOnce() throws Exception {
        BookSearchActivity search = openSearch();
        TextView result = (TextView) search.findViewById(R.id.txt_no_search_rslt);
        for (int i = 1; i <= 12; i++) {
            // the twelfth, a word searched again, keeps its place
            search.mSearchView.setQuery(i == 12 ? "word5" : "word" + i, true);
            await(() -> search.getString(R.string.no_book).equals(result.getText().toString()));
        }
        search.mSearchView.setQuery("", false);
        ViewGroup history = (ViewGroup) search.findViewById(R.id.wtvHistory);
        await(() -> history.getChildCount() > 0);
        assertEquals(Arrays.asList("word11", "word10", "word9", "word8", "word7", "word6", "word5", "word4",
                "word3", "word2"), texts(history, 0));

        search.findViewById(R.id.iv_clear).performClick();
        assertEquals(0, history.getChildCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tvNoHistory).getVisibility());
    }

    @Test
    public void anAnswerAfterTheSearchIsClosedIsLetGo() throws Exception {
        BookSearchActivity search = openSearch();
        synchronized (server.store) { // the backend answers only when the user has left
            search.mSearchView.setQuery("Zebra", true);
            search.findViewById(R.id.imgBtnClose).performClick();
            await(() -> app.current() instanceof MainManageActivity);
        }
        app.run(() -> false, 2000, 2000);
        assertTrue(app.current() instanceof MainManageActivity);
    }

    @Test
    public void aNextPageThatTimesOutCanBeAskedForAgain() throws Exception {
        BookSearchActivity search = openSearch();
        RecyclerView books = (RecyclerView) search.findViewById(R.id.rvBook);
        search.mSearchView.setQuery("The", true);
        await(() -> titles(books).size() == 3);
        synchronized (server.store) { // the backend does not answer within the request's 15 s
            swipeUp(books);
            app.run(() -> false, 17000, 17000);
        }
        assertEquals(3, titles(books).size());
        swipeUp(books);
        await(() -> titles(books).size() == 4);
    }

    /** a signed-in user's app, from the book city's search box to the search screen */
    private BookSearchActivity openSearch() throws Exception {
        User user = new User();
        user.setUserID(10001);
        user.setName("Lily");
        user.setLogin(true);
        user.setIsRealLogin(1);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        MethodUtil.getInstance().setFirstIn(RuntimeEnvironment.getApplication(), false);
        app = AppHost.launch();
        await(() -> app.current() instanceof MainManageActivity);
        app.current().findViewById(R.id.tvSearch).performClick();
        await(() -> app.current() instanceof BookSearchActivity);
        return (BookSearchActivity) app.current();
    }

    /** the book titles that the result list shows */
    private static List<String> titles(RecyclerView list) {
        return texts(list, R.id.scan_book_title);
    }

    /** the texts of the views with the id in each row, or of the rows themselves for id 0 */
    private static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View text = id == 0 ? row : row.findViewById(id);
            if (text instanceof TextView && row.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    /** a finger drawn up the list, as to see more */
    private void swipeUp(RecyclerView list) {
        long down = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 40, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x, y - 200, 0));
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        Activity current = app.current();
        assertTrue("timed out on " + current.getClass().getSimpleName(), app.run(done, MAX_MS, MAX_MS));
    }
}
