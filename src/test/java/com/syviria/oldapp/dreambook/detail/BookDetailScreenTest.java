package com.syviria.oldapp.dreambook.detail;

import android.content.Intent;
import android.widget.ImageView;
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
import org.robolectric.android.controller.ActivityController;


import backend.BackendServer;
import com.syviria.oldapp.dreambook.start.Accounts;
import com.syviria.oldapp.dreambook.start.AppHost;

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
        AppHost.waitFor(() -> "Counting Stars".equals(name.getText().toString()), 15000);
        DownloadProgressBar button = (DownloadProgressBar) activity.findViewById(R.id.pb_download);
        assertEquals(activity.getString(R.string.free_download),
                ((TextView) button.findViewById(R.id.tv_detail_download)).getText().toString());

        button.performClick();
        AppHost.waitFor(() -> {
            Book book = MXRDBManager.getInstance(activity).getBook(FREE_BOOK);
            return book != null && book.getLoadState() == 3;
        }, 15000);
        AppHost.waitFor(() -> activity.getString(R.string.download_state_open).equals(label(button)), 15000);
    }

    @Test
    public void aCollectedBooksDetailOpenedAgainShowsItCollected() throws Exception {
        BackendServer.ensureStarted();
        Accounts.login(Accounts.newUser(0, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra("bookGUID", FREE_BOOK);
        ActivityController<BookDetailActivity> first = Robolectric.buildActivity(BookDetailActivity.class, intent).setup();
        ImageView collect = first.get().findViewById(R.id.iv_collect);
        AppHost.waitFor(() -> "Counting Stars".equals(((TextView) first.get().findViewById(R.id.tv_book_name)).getText().toString()), 15000);
        Thread.sleep(810); // the page ignores taps closer than 800 ms
        collect.performClick();
        AppHost.waitFor(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.detail_zan, 15000);
        first.pause().stop().destroy();

        BookDetailActivity again = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        AppHost.waitFor(() -> "Counting Stars".equals(((TextView) again.findViewById(R.id.tv_book_name)).getText().toString()), 15000);
        ImageView collectAgain = again.findViewById(R.id.iv_collect);
        AppHost.waitFor(() -> shadowOf(collectAgain.getDrawable()).getCreatedFromResId() == R.drawable.detail_zan, 15000);
    }

    /** the word that the button shows over its bar */
    private static String label(DownloadProgressBar button) {
        return ((TextView) button.getChildAt(0)).getText().toString();
    }

}
