package cn.smssdk;

import com.syviria.network.Cryption;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Mob's SMSSDK (not served by a registry). Mob's SMS service cannot be had: this
 * one has the backend stand-in (the "dreambook.server" setting) send and check the codes, at
 * its SMS code paths, and tells the registered handlers the outcome from a background thread.
 */
public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<>();

    public static void registerEventHandler(EventHandler handler) {
        if (!HANDLERS.contains(handler)) {
            HANDLERS.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        HANDLERS.remove(handler);
    }

    public static void unregisterAllEventHandler() {
        HANDLERS.clear();
    }

    /** sends a code by SMS to the phone */
    public static void getVerificationCode(String country, String phone) {
        // The country argument is not sent: Mob's SMSSDK sends it with the phone, but here only
        // the backend decides how the number is read.
        request(EVENT_GET_VERIFICATION_CODE, "/user/code/send", "{\"phone\":" + JSONObject.quote(phone) + "}");
    }

    /** checks the code that the user typed */
    public static void submitVerificationCode(String country, String phone, String code) {
        request(EVENT_SUBMIT_VERIFICATION_CODE, "/user/code/check",
                "{\"phone\":" + JSONObject.quote(phone) + ",\"code\":" + JSONObject.quote(code) + "}");
    }

    private static void request(final int event, final String path, final String json) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object data = null;
                int result;
                try {
                    String server = System.getProperty("dreambook.server", "http://127.0.0.1:18766");
                    HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(Cryption.encryptionToStr(json, true).getBytes(StandardCharsets.UTF_8));
                    }
                    JSONObject header = new JSONObject(read(connection.getInputStream())).getJSONObject("Header");
                    result = header.optInt("ErrCode", -1) == 0 ? RESULT_COMPLETE : RESULT_ERROR;
                    if (result == RESULT_ERROR) {
                        // The error is a Throwable whose message is the backend's ErrMsg as plain
                        // text, where Mob's errors carry a JSON message with status and detail.
                        data = new Throwable(header.optString("ErrMsg"));
                    }
                } catch (Exception e) {
                    result = RESULT_ERROR;
                    data = e;
                }
                for (EventHandler handler : HANDLERS) {
                    handler.afterEvent(event, result, data);
                }
            }
        }, "SMSSDK").start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
