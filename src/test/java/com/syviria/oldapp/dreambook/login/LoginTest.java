/*
 * Checks that GetTemporaryId hands back the same guest id before and after logout. It also checks
 * that two device-id requests return two different ids starting with D. A logged-in user is saved
 * first, so the first guest id is fetched while someone is signed in. The shared AtomicInteger is
 * reset to 0 between the calls, because 0 means "no answer yet" in each wait. Device ids come back
 * through listener(), which writes either the id or a message starting with "failed:" into its
 * reference.
 */
package com.syviria.oldapp.dreambook.login;

import android.content.Context;

import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.GetTemporaryId;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.BaseServer;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import com.syviria.oldapp.dreambook.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Skipping the login leaves the visitor with a guest id, kept for the device; each device gets an id of its own. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Context context;

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void skippingLeavesTheVisitorWithItsGuestIdAndADeviceGetsItsOwnId() throws Exception {
        MXRDBManager db = MXRDBManager.getInstance(context);
        User user = new User();
        user.setUserID(10001);
        user.setLogin(true);
        user.setIsRealLogin(1);
        user.setAge("6");
        db.saveUser(user);

        // 0 stands for no answer. A failure sets -1, so the wait still ends and the positive check
        // fails.
        AtomicInteger guest = new AtomicInteger();
        GetTemporaryId.getUserID(context, new GetTemporaryId.TemporaryListener() {
            @Override
            public void onDetailSuccess(int userid) {
                guest.set(userid);
            }

            @Override
            public void onDetailFailed() {
                guest.set(-1);
            }
        });
        AppHost.waitFor(() -> guest.get() != 0, 10000);
        assertTrue(guest.get() > 0);
        // After logout the login user id reads 0 and the app reports no login. So the second
        // request runs for a visitor.
        db.logout();
        assertEquals(0, db.getLoginUserID());
        assertFalse(MethodUtil.getInstance().isUserLogin(context));
        // Keeps the first id and resets the holder to 0, so the next wait sees only the second
        // answer.
        int first = guest.getAndSet(0);
        GetTemporaryId.getUserID(context, new GetTemporaryId.TemporaryListener() {
            @Override
            public void onDetailSuccess(int userid) {
                guest.set(userid);
            }

            @Override
            public void onDetailFailed() {
                guest.set(-1);
            }
        });
        AppHost.waitFor(() -> guest.get() != 0, 10000);
        assertEquals(first, guest.get());

        AtomicReference<String> one = new AtomicReference<>();
        AtomicReference<String> two = new AtomicReference<>();
        // Two requests with the same device message must still get distinct ids.
        ConnectServerFacade.getInstance().getDeviceID(listener(one), "2", MethodUtil.getInstance().getDeviceMsg());
        ConnectServerFacade.getInstance().getDeviceID(listener(two), "2", MethodUtil.getInstance().getDeviceMsg());
        AppHost.waitFor(() -> one.get() != null && two.get() != null, 10000);
        assertTrue(one.get().startsWith("D") && two.get().startsWith("D"));
        assertNotEquals(one.get(), two.get());
    }

    private static BaseServer.IServerGetDeviceListener listener(AtomicReference<String> into) {
        return new BaseServer.IServerGetDeviceListener() {
            @Override
            public void onGetCompleted(String deviceID) {
                into.set(deviceID);
            }

            @Override
            public void onGetFailed(String error) {
                into.set("failed: " + error);
            }
        };
    }
}
