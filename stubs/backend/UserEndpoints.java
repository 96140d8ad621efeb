package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

/**
 * The accounts of users.json: SMS codes, quick login by phone, third-party login (QQ, Weibo,
 * WeChat) and a new account's first login. Codes sent live in memory under users.smsCodes, the
 * phones whose code was checked under users.checkedPhones; a code sent is written to the log
 * (standard output), where the user reads it.
 */
public class UserEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BackendServer s) {
        s.on("/user/code/send", call -> {
            String phone = phone(call);
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            memory(s.store, "smsCodes").addProperty(phone, code);
            System.out.println("backend: SMS code " + code + " sent to " + phone);
            memory(s.store, "checkedPhones").remove(phone);
            return new JsonObject();
        });
        s.on("/user/code/check", call -> {
            String phone = phone(call);
            JsonElement sent = memory(s.store, "smsCodes").get(phone);
            if (sent == null || !sent.getAsString().equals(call.param("code"))) {
                throw new BackendServer.Refusal(1, "wrong code");
            }
            memory(s.store, "smsCodes").remove(phone);
            memory(s.store, "checkedPhones").addProperty(phone, true);
            return new JsonObject();
        });
        s.on("/user/login/quick", call -> {
            String phone = call.param("mobile");
            if (phone == null || memory(s.store, "checkedPhones").remove(phone) == null) {
                throw new BackendServer.Refusal(2, "the phone's code was not checked");
            }
            JsonObject user = find(s.store, "phone", phone);
            boolean exists = user != null;
            if (!exists) {
                user = newUser(s.store);
                user.addProperty("phone", phone);
            }
            return loginAnswer(user, exists);
        });
        s.on("/user/login/exist", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("isExists", findTpos(s.store, call) == null ? 0 : 1);
            return answer;
        });
        s.on("/user/login/tpos", call -> {
            JsonObject user = findTpos(s.store, call);
            boolean exists = user != null;
            if (!exists) {
                user = newUser(s.store);
                JsonObject tpos = new JsonObject();
                tpos.addProperty("source", required(call, "source"));
                tpos.addProperty("userToken", required(call, "userToken"));
                user.getAsJsonArray("tpos").add(tpos);
                user.addProperty("nickName", call.param("nickName") == null ? "" : call.param("nickName"));
                user.addProperty("icon", call.param("icon") == null ? "" : call.param("icon"));
                user.addProperty("sex", call.intParam("sex", 0));
            }
            return loginAnswer(user, exists);
        });
        s.on("/user/login/first", call -> {
            JsonObject user = user(s.store, call.intParam("userId", 0));
            if (user.has("registered")) {
                throw new BackendServer.Refusal(3, "already registered");
            }
            user.addProperty("registered", true);
            // a new account gets the coins of the "register" gift rule (start.json)
            int gift = s.store.data("start").getAsJsonObject("giftCoins").get("register").getAsInt();
            user.addProperty("coins", user.get("coins").getAsInt() + gift);
            JsonObject answer = new JsonObject();
            answer.addProperty("coins", user.get("coins").getAsInt());
            return answer;
        });
    }

    /** the user of users.json with this id; refused when there is none */
    public static JsonObject user(BackendServer.Store store, int userId) {
        for (JsonElement user : store.data("users").getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("userId").getAsInt() == userId) {
                return user.getAsJsonObject();
            }
        }
        throw new BackendServer.Refusal(404, "no such user: " + userId);
    }

    private static JsonObject find(BackendServer.Store store, String field, String value) {
        for (JsonElement user : store.data("users").getAsJsonArray("users")) {
            JsonElement own = user.getAsJsonObject().get(field);
            if (own != null && value.equals(own.getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject findTpos(BackendServer.Store store, BackendServer.Call call) {
        String source = required(call, "source");
        String token = required(call, "userToken");
        for (JsonElement user : store.data("users").getAsJsonArray("users")) {
            for (JsonElement tpos : user.getAsJsonObject().getAsJsonArray("tpos")) {
                JsonObject t = tpos.getAsJsonObject();
                if (source.equals(t.get("source").getAsString()) && token.equals(t.get("userToken").getAsString())) {
                    return user.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** a new account with the next id, empty balances, no VIP */
    public static JsonObject newUser(BackendServer.Store store) {
        JsonObject data = store.data("users");
        int id = data.get("nextUserId").getAsInt();
        data.addProperty("nextUserId", id + 1);
        JsonObject user = new JsonObject();
        user.addProperty("userId", id);
        user.addProperty("phone", "");
        user.addProperty("nickName", "");
        user.addProperty("icon", "");
        user.addProperty("sex", 0);
        user.addProperty("age", "-1");
        user.addProperty("grade", 0);
        user.addProperty("email", "");
        user.addProperty("userAuthority", 0);
        user.addProperty("userPressIds", "");
        user.addProperty("coins", 0);
        user.addProperty("diamonds", 0);
        user.addProperty("level", 1);
        user.addProperty("vipFlag", 0);
        user.addProperty("vipStart", "");
        user.addProperty("vipEnd", "");
        user.add("tpos", new JsonArray());
        data.getAsJsonArray("users").add(user);
        return user;
    }

    /** the fields that the login screens read into their User */
    private static JsonObject loginAnswer(JsonObject user, boolean exists) {
        String phone = user.get("phone").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("userId", user.get("userId").getAsInt());
        answer.addProperty("userNickName", user.get("nickName").getAsString());
        answer.addProperty("userIcon", user.get("icon").getAsString());
        answer.addProperty("userSex", String.valueOf(user.get("sex").getAsInt()));
        answer.addProperty("userGrade", user.get("grade").getAsInt());
        answer.addProperty("age", user.get("age").getAsString());
        answer.addProperty("userMobile", phone);
        answer.addProperty("isBindPhone", phone.isEmpty() ? 0 : 1);
        answer.addProperty("userEmail", user.get("email").getAsString());
        answer.addProperty("userAuthority", user.get("userAuthority").getAsInt());
        answer.addProperty("userPressIds", user.get("userPressIds").getAsString());
        answer.addProperty("isExists", exists ? "1" : "0");
        return answer;
    }

    private static String phone(BackendServer.Call call) {
        String phone = call.param("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new BackendServer.Refusal(1, "not a phone number");
        }
        return phone;
    }

    private static String required(BackendServer.Call call, String name) {
        String value = call.param(name);
        if (value == null || value.isEmpty()) {
            throw new BackendServer.Refusal(1, "missing " + name);
        }
        return value;
    }

    /** an object of users.json that lives only while the server runs */
    static JsonObject memory(BackendServer.Store store, String name) {
        JsonObject data = store.data("users");
        if (!data.has(name)) {
            data.add(name, new JsonObject());
        }
        return data.getAsJsonObject(name);
    }
}
