package com.syviria.oldapp.dreambook.detail;

import android.content.Intent;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BookDetailActivity;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.widget.DownloadProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The book detail page against the backend stand-in: the book's detail and its download button.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailScreenTest {

    private static final String FREE_BOOK = "B0000000000000000000000000000002";

    @Test
    public void theDetailShowsTheBookAndItsButtonDownloadsIt() throws Exception {
        BackendServer.ensureStarted();
        User user = new User();
        user.setUserID(10002);
        user.setLogin(true);
        user.setIsRealLogin(1);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra("bookGUID", FREE_BOOK);
        final BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent)
                .setup().get();
        final TextView name = (TextView) activity.findViewById(R.id.tv_book_name);
        waitFor(() -> "Counting Stars".equals(name.getText().toString()));
        DownloadProgressBar button = (DownloadProgressBar) activity.findViewById(R.id.pb_download);
        assertEquals(activity.getString(R.string.free_download),
                ((TextView) button.findViewById(R.id.tv_detail_download)).getText().toString());

        button.performClick();
        waitFor(() -> {
            Book book = MXRDBManager.getInstance(activity).getBook(FREE_BOOK);
            return book != null && book.getLoadState() == 3;
        });
        waitFor(() -> activity.getString(R.string.download_state_open).equals(label(button)));
    }

    /** the word that the button shows over its bar */
    private static String label(DownloadProgressBar button) {
        return ((TextView) button.getChildAt(0)).getText().toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
