/*
 * Routes to the book city and classify fragments through ARouter, hosts each one in a plain
 * activity, and checks what their lists show against the data the backend server holds; the hot
 * ranking activity is started directly. The helpers lay a list out at a large fixed size and then
 * gather the non-empty texts of its visible views in tree order, so the assertions compare plain
 * strings. The waits poll for up to ten seconds, because the lists fill only after the pages load
 * their data.
 */
package com.syviria.bookhome;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.syviria.bookhome.activity.RankListActivity;
import com.syviria.bookhome.fragment.BookCityFragment;
import com.syviria.bookhome.fragment.BookClassifyFragment;
import com.syviria.bookhome.networkinterface.response.PageBannerModel;
import com.syviria.bookhome.widget.RoundedImageView;
import com.syviria.oldapp.dreambook.util.ARUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import com.syviria.oldapp.dreambook.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The book city, the classify page and the hot ranking, reached as the app reaches them (routes),
 * against the backend stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class BookHomeTest {

    private BackendServer server;

    @Before
    public void setUp() {
        // Keeps the server so that tests can read the same JSON store that the checks below
        // compare the pages with.
        server = BackendServer.ensureStarted();
    }

    @Test
    public void bookCityShowsTheTemplatesFloorsAndBannerAndHomeButtonGoesBackHome() throws Exception {
        // Routing by path checks that the path is registered to the fragment class; if it is not,
        // the failure message shows what came back instead.
        Object routed = ARouter.getInstance().build("/bookCity/BookCityFragment").navigation();
        assertTrue(String.valueOf(routed), routed instanceof BookCityFragment);
        ActivityController<AppCompatActivity> controller = host((Fragment) routed);
        View root = controller.get().findViewById(android.R.id.content);
        RecyclerView floors = root.findViewById(R.id.floorList);

        // the home template: links, banner, navi, then its four floors
        AppHost.waitFor(() -> floors.getAdapter().getItemCount() == 7 && texts(floors).contains("Themes"), 10000);
        List<String> texts = texts(floors);
        assertOrder(texts, "New books", "Topics", "Read most", "Themes");
        assertTrue(texts.toString(), texts.contains("The Little Red Kite") && texts.contains("Classify"));
        // The banner compared here is the one at the pager's current scroll position, as found by
        // shownBanner.
        assertEquals("B0000000000000000000000000000002", shownBanner(floors).getBannerContent());
        // The home button is hidden on the home template, whose id is 1 as the end of the test
        // checks.
        assertEquals(View.GONE, root.findViewById(R.id.ibHome).getVisibility());

        // a publisher's template: its name, floors and banner, and the home button
        ARUtil.getInstance().setTempId(controller.get(), 2);
        // The test relies on pausing and resuming the host for the page to load template 2;
        // afterwards it expects five items instead of seven.
        controller.pause().resume();
        AppHost.waitFor(() -> floors.getAdapter().getItemCount() == 5 && texts(floors).contains("Our books"), 10000);
        texts = texts(floors);
        assertOrder(texts, "Little Lantern Books", "Our books", "Science");
        // Counting Stars must appear and the home template's Themes floor must be gone, which
        // shows the list was replaced, not extended.
        assertTrue(texts.toString(), texts.contains("Counting Stars") && !texts.contains("Themes"));
        // the banner's pager shows the new list once it is laid out again
        AppHost.waitFor(() -> "B0000000000000000000000000000003".equals(shownBanner(floors).getBannerContent()), 10000);
        View home = root.findViewById(R.id.ibHome);
        assertEquals(View.VISIBLE, home.getVisibility());

        // The tap must set the template id back to 1, reload the seven home items and hide the
        // button again.
        home.performClick();
        AppHost.waitFor(() -> floors.getAdapter().getItemCount() == 7 && texts(floors).contains("Themes"), 10000);
        assertEquals(1, ARUtil.getInstance().getTempId(controller.get()));
        assertEquals(View.GONE, home.getVisibility());
        // Our books must be gone, so none of the publisher's floors remain after the return home.
        assertTrue(!texts(floors).contains("Our books"));
    }

    @Test
    public void classifyListsTheCategoriesWithTheirTags() throws Exception {
        Object routed = ARouter.getInstance().build("/bookCity/BookClassifyFragment").navigation();
        assertTrue(String.valueOf(routed), routed instanceof BookClassifyFragment);
        View root = host((Fragment) routed).get().findViewById(android.R.id.content);
        RecyclerView list = root.findViewById(R.id.bigClassifyList);

        // Reads the categories from the server's store, so the expected row count follows the
        // data: one row per category.
        JsonArray categories = server.store.data("books").getAsJsonArray("categories");
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == categories.size(), 10000);
        List<String> texts = texts(list);
        assertOrder(texts, "Stories", "Science", "Songs");
        // the first category's first tag, with the number of books that carry it: those of the list it opens
        List<String> first = texts(list.getChildAt(0));
        // The first row yields its category name, then its first tag, then that tag's book count,
        // in view order.
        assertEquals(Arrays.asList("Stories", "Animals"), first.subList(0, 2));
        int count = 0;
        // Counts the books whose tags array holds the number 1, taking 1 as the id of that first
        // tag; for example, three such books mean the row must show 3.
        for (JsonElement book : server.store.data("books").getAsJsonArray("books")) {
            count += book.getAsJsonObject().getAsJsonArray("tags").contains(new JsonPrimitive(1)) ? 1 : 0;
        }
        assertEquals(String.valueOf(count), first.get(2));
    }

    @Test
    public void hotRankingNumbersTheBooksWithTheirReadCounts() throws Exception {
        // setup() runs create, start and resume, so the ranking begins loading as it would on a
        // device.
        RankListActivity activity = Robolectric.buildActivity(RankListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rankList);
        JsonArray books = server.store.data("books").getAsJsonArray("books");
        // The ranking shows at most ten books: with 25 books in the store the test waits for 10
        // rows, and with 4 books for 4 rows.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == Math.min(10, books.size()), 10000);
        Map<String, Integer> reads = new HashMap<>();
        // Maps each book name to its read count; if two books share a name, the later one's count
        // wins.
        for (JsonElement book : books) {
            reads.put(book.getAsJsonObject().get("bookName").getAsString(), book.getAsJsonObject().get("bookReadTimes").getAsInt());
        }
        // each row in the order given: its place, the book's name and how often it was read
        List<String> rows = texts(list, R.id.rankNum, R.id.bookName, R.id.readCount);
        // Each row must give exactly three non-empty texts among the three ids, or the triples
        // read below would fall out of line.
        assertEquals(3 * list.getAdapter().getItemCount(), rows.size());
        for (int row = 0; row < rows.size() / 3; row++) {
            // Places count from 1, so row 0 must show "1".
            assertEquals(String.valueOf(row + 1), rows.get(3 * row));
            // The read count is looked up by the name the row shows, so this check holds whatever
            // order the ranking uses; the suffix after the number is part of the expected text.
            assertEquals(reads.get(rows.get(3 * row + 1)) + " 次阅读", rows.get(3 * row + 2));
        }
    }

    /**
     * Builds and resumes a bare AppCompatActivity and adds the fragment to its content frame;
     * commitNow makes the fragment's views exist before the method returns, so callers can look
     * them up at once.
     */
    private static ActivityController<AppCompatActivity> host(Fragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return controller;
    }


    /** the texts of the list, laid out in full, in order (of the given view ids only, if any) */
    private static List<String> texts(View view, int... ids) {
        if (view instanceof RecyclerView) {
            // A RecyclerView binds only the rows that fit its height, so it is measured and laid
            // out at 1080 by 20000 pixels to bind every row before its texts are read.
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 20000);
        }
        List<String> texts = new ArrayList<>();
        collect(view, texts, ids);
        return texts;
    }

    private static void collect(View view, List<String> texts, int... ids) {
        // Views that are hidden or gone are skipped together with all their children, so the texts
        // match what is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // With no ids, every TextView counts; otherwise only a view whose id is among them counts,
        // while the children of every view are still searched.
        boolean wanted = ids.length == 0;
        for (int id : ids) {
            wanted |= view.getId() == id;
        }
        // Empty texts are left out, so fields that were never set add no entries.
        if (view instanceof TextView && wanted && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, ids);
            }
        }
    }

    /**
     * Checks that the expected texts appear in order, each after the one before, with other texts
     * allowed in between. For example, in [A, X, B, C] expecting A then B: A is found at 0, so
     * from becomes 1; B is found at index 1 of [X, B, C], so from becomes 3.
     */
    private static void assertOrder(List<String> texts, String... expected) {
        int from = 0;
        for (String text : expected) {
            int at = texts.subList(from, texts.size()).indexOf(text);
            assertTrue(text + " in order in " + texts, at >= 0);
            from += at + 1;
        }
    }

    /** the banner that the banner row shows now */
    private static PageBannerModel shownBanner(RecyclerView floors) {
        // The pager keeps neighbouring pages as children too, so the page on show is the child
        // whose left edge equals the pager's scroll offset.
        ViewPager pager = floors.findViewById(R.id.bannerList);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RoundedImageView page = (RoundedImageView) pager.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() == 0) {
                // The object that getFLAG returns on the page is read back as that page's banner
                // model.
                return (PageBannerModel) page.getFLAG();
            }
        }
        throw new AssertionError("no banner shown");
    }
}
