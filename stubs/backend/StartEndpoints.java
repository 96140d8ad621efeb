package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;

import javax.imageio.ImageIO;

/**
 * What the app asks at its start (start.json; devices and users in users.json): the splash ad
 * and its picture, install statistics and the install coins, device ids and their binding to a
 * user, a visitor's guest id, the coin numbers of the gift rules, the user's DIY books, and the
 * accepted privacy policy, agreement and privacy pages and avatar.
 */
public class StartEndpoints {

    static void register(BackendServer s) {
        s.on("/core/ad/launch", call -> {
            String today = LocalDate.now().toString();
            for (JsonElement element : s.store.data("start").getAsJsonArray("launchAds")) {
                JsonObject ad = element.getAsJsonObject();
                if (ad.get("from").getAsString().compareTo(today) <= 0 && ad.get("to").getAsString().compareTo(today) >= 0) {
                    JsonObject answer = new JsonObject();
                    // the app reads the picture's id under the key that its code leaves blank
                    answer.addProperty("", ad.get("id").getAsInt());
                    answer.addProperty("imageUrl", s.address() + "/files/ad/" + ad.get("id").getAsInt() + ".png");
                    answer.addProperty("showSeconds", ad.get("showSeconds").getAsInt());
                    return answer;
                }
            }
            throw new BackendServer.Refusal(1, "no ad today");
        });
        s.onPrefix("/files/ad/", call -> {
            String id = call.tail("/files/ad/").replace(".png", "");
            for (JsonElement element : s.store.data("start").getAsJsonArray("launchAds")) {
                JsonObject ad = element.getAsJsonObject();
                if (ad.get("id").getAsString().equals(id)) {
                    return new BackendServer.Page("image/png", png(ad.get("color").getAsString()));
                }
            }
            throw new BackendServer.Refusal(404, "no such ad picture");
        });
        s.on("/core/statistic/install", call -> {
            JsonObject installs = s.store.data("start").getAsJsonObject("installs");
            String source = required(call, "sourceID");
            int count = installs.has(source) ? installs.get(source).getAsInt() + 1 : 1;
            installs.addProperty(source, count);
            JsonObject answer = new JsonObject();
            answer.addProperty("installs", count);
            return answer;
        });
        s.on("/core/device/id", call -> {
            JsonObject users = s.store.data("users");
            int next = users.has("nextDevice") ? users.get("nextDevice").getAsInt() : 1;
            users.addProperty("nextDevice", next + 1);
            JsonObject device = new JsonObject();
            device.addProperty("deviceId", String.format("D%08d", next));
            device.addProperty("type", required(call, "type"));
            device.addProperty("deviceMsg", call.param("deviceMsg"));
            device.addProperty("userId", 0);
            users.getAsJsonArray("devices").add(device);
            JsonObject answer = new JsonObject();
            answer.addProperty("deviceId", device.get("deviceId").getAsString());
            return answer;
        });
        s.on("/core/device/first/install", call -> {
            JsonObject device = device(s.store, required(call, "deviceId"));
            if (device.has("installCoins")) {
                throw new BackendServer.Refusal(3, "this device had its install coins");
            }
            int coins = s.store.data("start").get("installCoins").getAsInt();
            device.addProperty("installCoins", coins);
            JsonObject answer = new JsonObject();
            answer.addProperty("coins", coins);
            return answer;
        });
        s.on("/core/device/bind", call -> {
            JsonObject device = device(s.store, required(call, "deviceId"));
            int userId = UserEndpoints.user(s.store, call.intParam("userId", 0)).get("userId").getAsInt();
            device.addProperty("userId", userId);
            return new JsonObject();
        });
        s.on("/user/temporary/id", call -> {
            JsonObject ids = UserEndpoints.memory(s.store, "temporaryIds");
            String uuid = required(call, "uuid");
            if (!ids.has(uuid)) {
                JsonObject users = s.store.data("users");
                int next = users.has("nextTemporaryId") ? users.get("nextTemporaryId").getAsInt() : 900001;
                users.addProperty("nextTemporaryId", next + 1);
                ids.addProperty(uuid, next);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("userId", ids.get(uuid).getAsInt());
            return answer;
        });
        s.on("/core/coin/gift/num", call -> s.store.data("start").getAsJsonObject("giftCoins"));
        s.on("/core/diy/list", call -> {
            String uid = call.encryptedParam("uid");
            JsonArray books = new JsonArray();
            for (JsonElement book : s.store.data("start").getAsJsonArray("diyBooks")) {
                if (book.getAsJsonObject().get("userId").getAsString().equals(uid)) {
                    books.add(book);
                }
            }
            return books;
        });
        s.on("/core/policy/save", call -> {
            loggedIn(s.store, call).addProperty("policyAccepted", true);
            return new JsonObject();
        });
        s.on("/user/update/avatar", call -> {
            loggedIn(s.store, call).addProperty("icon", required(call, "logo"));
            return new JsonObject();
        });
        s.on("/web/agreement.html", call -> new BackendServer.Page(
                "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body><h3>用户协议</h3>"
                        + "<p>使用本应用即表示你同意本协议。</p></body></html>"));
        s.on("/web/privacy.html", call -> new BackendServer.Page(
                "<html><head><meta charset=\"utf-8\"><title>隐私政策</title></head><body><h3>隐私政策</h3>"
                        + "<p>我们只保存你的账号、书架和阅读记录，用来提供本应用的服务。</p></body></html>"));
    }

    /** the user of the request's header; a guest is refused */
    private static JsonObject loggedIn(BackendServer.Store store, BackendServer.Call call) {
        if (call.uid() == 0) {
            throw new BackendServer.Refusal(401, "not logged in");
        }
        return UserEndpoints.user(store, call.uid());
    }

    private static JsonObject device(BackendServer.Store store, String deviceId) {
        for (JsonElement device : store.data("users").getAsJsonArray("devices")) {
            if (device.getAsJsonObject().get("deviceId").getAsString().equals(deviceId)) {
                return device.getAsJsonObject();
            }
        }
        throw new BackendServer.Refusal(404, "no such device: " + deviceId);
    }

    private static String required(BackendServer.Call call, String name) {
        String value = call.param(name);
        if (value == null || value.isEmpty()) {
            throw new BackendServer.Refusal(1, "missing " + name);
        }
        return value;
    }

    /** a plain picture of one colour */
    private static byte[] png(String rgb) {
        BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(Integer.parseInt(rgb, 16)));
        graphics.fillRect(0, 0, 360, 640);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
