package com.syviria.oldapp.dreambook.my;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.google.zxing.qrcode.decoder.Decoder;
import com.swetake.util.Qrcode;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.SignInHelper;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.upload.ImageUpload;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import backend.UserEndpoints;
import com.syviria.oldapp.dreambook.start.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The rules the "my" page rests on, through the app's requests, SignInHelper, the avatar's
 * ImageUpload and the QR encoder that ShareAppActivity uses, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPageRulesTest {

    private BackendServer server;
    private Context context;

    @Before
    public void setUp() {
        server = BackendServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void signingInTwiceADayIsRefusedAndPaysOnce() throws Exception {
        int userId = newUser(0, 0);
        login(userId);
        assertArrayEquals(new Object[]{false, "0"}, signState());

        assertEquals("\"True\"", sign(userId));
        int coins = coins(userId);
        assertEquals(5, coins);
        assertEquals("\"False\"", sign(userId));
        assertEquals(coins, coins(userId));
        assertArrayEquals(new Object[]{true, "1"}, signState());
    }

    @Test
    public void aVipPresentIsClaimedOnce() throws Exception {
        int userId = newUser(1, 7);
        login(userId);

        JSONObject first = get(URLS.VIP_GET_PRESENT);
        assertEquals(0, first.getJSONObject("Header").getInt("ErrCode"));
        assertEquals("\"" + LocalDate.now().plusDays(7) + "\"", Cryption.decryption(first.getString("Body")));
        JSONObject info = new JSONObject(Cryption.decryption(get(URLS.GET_USER_INFO_NEW).getString("Body")));
        assertEquals(1, info.getInt("vipFlag"));
        assertEquals(0, info.getInt("hasPresent"));

        assertNotEquals(0, get(URLS.VIP_GET_PRESENT).getJSONObject("Header").getInt("ErrCode"));
        assertEquals(LocalDate.now().plusDays(7) + " ", vipEnd(userId).substring(0, 11));
    }

    @Test
    public void theShareQrCodeHoldsTheInviteLink() throws Exception {
        String para = "http://qrcode.example/myqrcode/index.html?para=dev-42/10001";
        Qrcode qrcode = new Qrcode();
        qrcode.setQrcodeErrorCorrect('M');
        qrcode.setQrcodeEncodeMode('B');
        qrcode.setQrcodeVersion(7);
        boolean[][] modules = qrcode.calQrcode(para.getBytes("gb2312"));

        // version 7: 45 modules a side, drawn at [x][y]; the decoder reads rows
        assertEquals(45, modules.length);
        boolean[][] rows = new boolean[45][45];
        for (int x = 0; x < 45; x++) {
            for (int y = 0; y < 45; y++) {
                rows[y][x] = modules[x][y];
            }
        }
        assertEquals(para, new Decoder().decode(rows).getText());
    }

    @Test
    public void anUploadedAvatarIsServedUnderItsKey() throws Exception {
        login(newUser(0, 0));
        File picture = new File(context.getCacheDir(), "avatar.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(bytes);
        }
        final Object[] done = new Object[2];
        ImageUpload upload = new ImageUpload("userIcon");
        upload.registerListener(new ImageUpload.ImageUploadListener() {
            @Override
            public void progress(String identify, double percent) {
            }

            @Override
            public void complete(String key, boolean success) {
                done[0] = key;
                done[1] = success;
            }
        });
        upload.start();
        upload.add(picture.getPath(), "userIcon/test_1");
        AppHost.waitFor(() -> done[0] != null, 15000);
        upload.exit();
        assertEquals(true, done[1]);

        try (InputStream in = new URL(MXRConstant.AVATAR_IMAGE_URL + "userIcon/test_1").openStream()) {
            byte[] served = new byte[bytes.length + 1];
            assertEquals(bytes.length, in.read(served));
            assertArrayEquals(bytes, Arrays.copyOf(served, bytes.length));
        }
    }

    /** what SignInHelper tells its listener: signed today, days in a row */
    private Object[] signState() throws Exception {
        final Object[][] state = new Object[1][];
        SignInHelper.getInstance().setmSignInHelperListener(new SignInHelper.SignInHelperListener() {
            @Override
            public void refreshSignInButton(boolean is_signedIn, String signDays) {
                state[0] = new Object[]{is_signedIn, signDays};
                SignInHelper.getInstance().mlock = true;
            }
        });
        SignInHelper.getInstance().mlock = false;
        SignInHelper.getInstance().getSignDaysFromServerByTimeCount();
        AppHost.waitFor(() -> state[0] != null, 15000);
        return state[0];
    }

    /** the sign-in as the "my" page posts it; the decoded answer */
    private String sign(final int userId) throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        VolleyManager.getInstance().addRequest(new MxrRequest(Request.Method.POST, URLS.SIGN, null,
                response -> answer[0] = response, null) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new HashMap<>();
                params.put("userId", userId);
                params.put("deviceId", "");
                params.put("wayNo", 10);
                params.put("coinNum", 1000);
                return encryptionBody(params);
            }
        });
        AppHost.waitFor(() -> answer[0] != null, 15000);
        return Cryption.decryption(answer[0].getString("Body"));
    }

    private JSONObject get(String url) throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        VolleyManager.getInstance().addRequest(new MxrRequest(Request.Method.GET, url, null,
                (Response.Listener<JSONObject>) response -> answer[0] = response, null));
        AppHost.waitFor(() -> answer[0] != null, 15000);
        return answer[0];
    }

    /** a new account on the stand-in, no VIP, no coins */
    private int newUser(int hasPresent, int presentDays) {
        synchronized (server.store) {
            JsonObject data = server.store.data("users");
            int id = data.get("nextUserId").getAsInt();
            data.addProperty("nextUserId", id + 1);
            JsonObject user = new JsonObject();
            user.addProperty("userId", id);
            user.addProperty("icon", "");
            user.addProperty("age", "6");
            user.addProperty("userAuthority", 0);
            user.addProperty("userPressIds", "");
            user.addProperty("coins", 0);
            user.addProperty("diamonds", 0);
            user.addProperty("vipFlag", 0);
            user.addProperty("vipStart", "");
            user.addProperty("vipEnd", "");
            user.addProperty("hasPresent", hasPresent);
            user.addProperty("presentDays", presentDays);
            data.getAsJsonArray("users").add(user);
            return id;
        }
    }

    private int coins(int userId) {
        synchronized (server.store) {
            return UserEndpoints.user(server.store, userId).get("coins").getAsInt();
        }
    }

    private String vipEnd(int userId) {
        synchronized (server.store) {
            return UserEndpoints.user(server.store, userId).get("vipEnd").getAsString();
        }
    }

    private void login(int userId) {
        User user = new User();
        user.setUserID(userId);
        user.setLogin(true);
        user.setIsRealLogin(1);
        MXRDBManager.getInstance(context).saveUser(user);
    }

}
