package com.syviria.oldapp.dreambook.login;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.GetTemporaryId;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.BaseServer;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import backend.UserEndpoints;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import com.syviria.oldapp.dreambook.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The login's rules against the backend stand-in: the SMS code that it sent logs in, a wrong one
 * is refused; a new phone makes a user, a known one finds it; the logged-in user is stored, and
 * skipping the login leaves the visitor with a guest id.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private BackendServer server;
    private Context context;

    @Before
    public void setUp() {
        server = BackendServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theSentCodeLogsInAWrongOneIsRefusedAndANewPhoneMakesAUserThatItThenFinds() throws Exception {
        String phone = "13912345678";
        assertEquals(SMSSDK.RESULT_COMPLETE, sms(() -> SMSSDK.getVerificationCode("86", phone)));
        String code = sentCode(phone);
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals(SMSSDK.RESULT_ERROR, sms(() -> SMSSDK.submitVerificationCode("86", phone, wrong)));
        // no checked code, no login
        assertTrue(quickLogin(phone).has("refused"));

        assertEquals(SMSSDK.RESULT_COMPLETE, sms(() -> SMSSDK.submitVerificationCode("86", phone, code)));
        JSONObject created = quickLogin(phone);
        assertEquals("0", created.getString("isExists"));
        int userId = created.getInt("userId");
        synchronized (server.store) {
            assertEquals(phone, UserEndpoints.user(server.store, userId).get("phone").getAsString());
        }
        // the code is used up: logging in again needs a new one
        assertTrue(quickLogin(phone).has("refused"));

        sms(() -> SMSSDK.getVerificationCode("86", phone));
        String second = sentCode(phone);
        assertEquals(SMSSDK.RESULT_COMPLETE, sms(() -> SMSSDK.submitVerificationCode("86", phone, second)));
        JSONObject found = quickLogin(phone);
        assertEquals("1", found.getString("isExists"));
        assertEquals(userId, found.getInt("userId"));

        // stored as the login screen stores it: a real login that the app runs as
        MXRDBManager db = MXRDBManager.getInstance(context);
        db.logout();
        User user = new User();
        user.setUserID(userId);
        user.setAccount(phone);
        user.setLogin(true);
        user.setIsRealLogin(1);
        db.saveUser(user);
        assertEquals(userId, db.getLoginUserID());
        assertTrue(MethodUtil.getInstance().isUserLogin(context));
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
        db.logout();
        assertEquals(0, db.getLoginUserID());
        assertFalse(MethodUtil.getInstance().isUserLogin(context));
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
        ConnectServerFacade.getInstance().getDeviceID(listener(one), "2", MethodUtil.getInstance().getDeviceMsg());
        ConnectServerFacade.getInstance().getDeviceID(listener(two), "2", MethodUtil.getInstance().getDeviceMsg());
        AppHost.waitFor(() -> one.get() != null && two.get() != null, 10000);
        assertTrue(one.get().startsWith("D") && two.get().startsWith("D"));
        assertNotEquals(one.get(), two.get());
    }

    /** the code that the backend sent to the phone, as its store keeps it */
    private String sentCode(String phone) {
        synchronized (server.store) {
            return server.store.data("users").getAsJsonObject("smsCodes").get(phone).getAsString();
        }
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

    /** the SMS request's outcome as the handlers get it */
    private static int sms(Runnable request) throws Exception {
        AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        EventHandler handler = new EventHandler() {
            @Override
            public void afterEvent(int event, int outcome, Object data) {
                result.set(outcome);
            }
        };
        SMSSDK.registerEventHandler(handler);
        try {
            request.run();
            AppHost.waitFor(() -> result.get() != Integer.MIN_VALUE, 10000);
            return result.get();
        } finally {
            SMSSDK.unregisterEventHandler(handler);
        }
    }

    /** the quick login request as MobileQuickLoginActivity sends it; {"refused":msg} when refused */
    private static JSONObject quickLogin(String phone) throws Exception {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.QUICK_LOGIN_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject header = response.getJSONObject("Header");
                            answer.set(header.getInt("ErrCode") != 0
                                    ? new JSONObject().put("refused", header.getString("ErrMsg"))
                                    : new JSONObject(Cryption.decryption(response.getString("Body"))));
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                throw new IllegalStateException(error);
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new HashMap<>();
                params.put("mobile", phone);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
        AppHost.waitFor(() -> answer.get() != null, 10000);
        return answer.get();
    }

}
