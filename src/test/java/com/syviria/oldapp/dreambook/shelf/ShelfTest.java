package com.syviria.oldapp.dreambook.shelf;

import android.content.Context;
import android.os.SystemClock;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.start.AppHost;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.CollectUtils;
import com.syviria.oldapp.dreambook.util.db.DBBookShelfManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;
import backend.UserEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The shelf's rules: its pages read by shelf type in order-index order, a new order saved,
 * a deleted book gone with its files, a cancelled collect gone from the user's record.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    /**
     * Shelf-page selectors passed to getShelfItem and used as shelf-type bits in the saved books.
     */
    private static final int LIKE = 2;
    private static final int READ = 0;
    private Context context;
    private DBBookShelfManager shelf;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shelf = DBBookShelfManager.getInstance();
        // The shelf manager is a singleton over one database, so rows from an earlier test would
        // leak into these assertions.
        MXRDBManager.getInstance(context).getWritableDatabase().delete(MXRDBManager.TABLE_BOOK, null, null);
    }

    /**
     * The name doubles as the GUID so that assertions can compare GUIDs alone.
     */
    private void save(String guid, int shelfType, int orderIndex) {
        Book book = new Book();
        book.setGUID(guid);
        book.setBookName(guid);
        book.setBookType("0");
        book.setShelfType(shelfType);
        book.setOrderIndex(orderIndex);
        // 3 is the load state that Accounts.download waits for, so these rows look like fully
        // downloaded books.
        book.setLoadState(3);
        MXRDBManager.getInstance(context).saveBook(book);
    }

    private List<String> guids(List<Book> books) {
        List<String> guids = new ArrayList<>();
        for (Book book : books) {
            guids.add(book.getGUID());
        }
        return guids;
    }

    @Test
    public void pagesHoldTheirTypeInOrderIndexOrderAndReorderingIsSaved() {
        save("A", 1 | 4, 3);
        save("B", 1, 1);
        save("C", 4, 0);
        save("D", 1 | 2, 2);
        // Only books whose shelf type has the 1 bit are expected, ordered by index: B(1), D(2),
        // A(3). C, with only 4, is left out.
        assertEquals(Arrays.asList("B", "D", "A"), guids(shelf.getShelfItem(context, LIKE)));

        // a book put first takes one below the smallest index, as the detail page does
        Book a = MXRDBManager.getInstance(context).getBook("A");
        // Whether the minimum counts C's 0 or only the page's 1, A lands below B's 1 and so comes
        // first.
        a.setOrderIndex(shelf.getMinOrderIndex(context) - 1);
        shelf.updateBookOrderIndex(context, a);
        assertEquals(Arrays.asList("A", "B", "D"), guids(shelf.getShelfItem(context, LIKE)));

        // a dragged order is saved as it stands
        List<Book> dragged = shelf.getShelfItem(context, LIKE);
        // Moves the last item, D, to the front: A,B,D becomes D,A,B.
        dragged.add(0, dragged.remove(2));
        shelf.updateOrderIndex(context, dragged);
        assertEquals(Arrays.asList("D", "A", "B"), guids(shelf.getShelfItem(context, LIKE)));
        // The expected maximum of 2, not A's earlier value, shows that the three indexes were
        // rewritten from the list positions.
        assertEquals(2, shelf.getMaxOrderIndex(context));

        // opening books puts them on the last-read page, the last opened first
        // (the host's clock stands still: a millisecond passes between two opens, as between two taps)
        ARUtil.getInstance().openBook(MXRDBManager.getInstance(context).getBook("B"), context);
        SystemClock.sleep(1);
        ARUtil.getInstance().openBook(MXRDBManager.getInstance(context).getBook("D"), context);
        SystemClock.sleep(1);
        ARUtil.getInstance().openBook(MXRDBManager.getInstance(context).getBook("A"), context);
        assertEquals(Arrays.asList("A", "D", "B"), guids(shelf.getReadBooks(context)));
    }

    @Test
    public void deletingABookRemovesItsRowAndFiles() throws Exception {
        save("E", 1 | 4, 0);
        save("F", 1 | 4, 1);
        File folder = new File(ARUtil.getInstance().getBookstoreFolder(), "E");
        File page = new File(folder, "pages/p1.png");
        // mkdirs answers false when the folder is already there, so an existing folder also
        // passes.
        assertTrue(page.getParentFile().mkdirs() || page.getParentFile().isDirectory());
        assertTrue(page.createNewFile());

        // The assertions below expect both the row and the whole E folder, with its nested page,
        // to be gone, and F to be untouched.
        shelf.deleteBookAndData(context, "E");

        assertNull(MXRDBManager.getInstance(context).getBook("E"));
        assertFalse(folder.exists());
        assertEquals(Arrays.asList("F"), guids(shelf.getShelfItem(context, LIKE)));
    }

    @Test
    public void collectCancelRemovesTheBooksFromTheUsersRecord() throws Exception {
        BackendServer server = BackendServer.ensureStarted();
        User user = new User();
        // Must match the id that collect reads the record from.
        user.setUserID(10002);
        user.setLogin(true);
        MXRDBManager.getInstance(context).saveUser(user);
        String one = "B0000000000000000000000000000001";
        String two = "B0000000000000000000000000000003";
        // Each success callback bumps the counter, and every call waits for its own count, so the
        // add, the second add and the cancel reach the server in order. The failure callbacks are
        // null, so a failed request shows up as a timeout.
        final AtomicInteger answers = new AtomicInteger();

        CollectUtils.collectAdd(context, one, r -> answers.incrementAndGet(), null);
        AppHost.waitFor(() -> answers.get() == 1, 10000);
        CollectUtils.collectAdd(context, two, r -> answers.incrementAndGet(), null);
        AppHost.waitFor(() -> answers.get() == 2, 10000);
        assertEquals(2, collect(server).size());

        CollectUtils.collectCancel(context, new String[]{one}, r -> answers.incrementAndGet(), null);
        AppHost.waitFor(() -> answers.get() == 3, 10000);
        JsonArray collect = collect(server);
        assertFalse(collect.contains(new JsonPrimitive(one)));
        assertTrue(collect.contains(new JsonPrimitive(two)));
    }

    private JsonArray collect(BackendServer server) {
        // The record is read under the same lock on the store that Accounts takes while changing
        // it.
        synchronized (server.store) {
            return UserEndpoints.user(server.store, 10002).getAsJsonArray("collect");
        }
    }
}
