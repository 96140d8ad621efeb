package com.syviria.oldapp.dreambook.start;

import android.app.ActivityManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.UserEndpoints;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' reader: an account on the backend stand-in, logged in on the device, and its books;
 * the stand-in's data put back after a test.
 */
public final class Accounts {

    private Accounts() {
    }

    /** a new account on the stand-in, Tom, with this many coins and diamonds, no VIP */
    public static int newUser(int coins, int diamonds) {
        BackendServer server = BackendServer.ensureStarted();
        synchronized (server.store) {
            JsonObject user = UserEndpoints.newUser(server.store);
            user.addProperty("nickName", "Tom");
            user.addProperty("sex", 1);
            user.addProperty("age", "6");
            user.addProperty("coins", coins);
            user.addProperty("diamonds", diamonds);
            user.add("collect", new JsonArray());
            return user.get("userId").getAsInt();
        }
    }

    /** the account logged in on the device, as the login screen leaves it */
    public static void login(int userId) {
        User user = new User();
        user.setUserID(userId);
        user.setName("Tom");
        user.setLogin(true);
        user.setIsRealLogin(1);
        MXRDBManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    /** a device with the memory that opening a book asks for */
    public static void giveMemoryForBooks() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /** downloads the book as its detail page's button does */
    public static void download(String guid) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final Book[] detail = new Book[1];
        BookDetailUtils.getBookDetail(guid, new BookDetailUtils.BookDetail() {
            @Override
            public void onDetailSuccess(Book book) {
                detail[0] = book;
            }

            @Override
            public void onDetailFailed(VolleyError error) {
            }
        }, false);
        AppHost.waitFor(() -> detail[0] != null, 15000);
        new UnlockBook(context, detail[0]).unLockAndDownload(0);
        AppHost.waitFor(() -> {
            Book stored = MXRDBManager.getInstance(context).getBook(guid);
            return stored != null && stored.getLoadState() == 3;
        }, 15000);
    }

    /** the shelf's rows, in the view, that show the book's name */
    public static List<View> shelfItems(View view, String name, List<View> found) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_book_name);
                if (title != null && name.contentEquals(title.getText())) {
                    found.add(list.getChildAt(i));
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shelfItems(((ViewGroup) view).getChildAt(i), name, found);
            }
        }
        return found;
    }

    /** puts back the stand-in's data as its copy (deepCopy) kept it: the server is shared by all tests */
    public static void restore(JsonObject target, JsonObject saved) {
        for (String key : new ArrayList<>(target.keySet())) {
            target.remove(key);
        }
        for (String key : saved.keySet()) {
            target.add(key, saved.get(key));
        }
    }
}
