package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The "my" page and its screens: the user's info, coins and reading level, sign-in, the VIP
 * present, the personal info (avatar, sex, age, nickname, grade, labels), the ways to earn
 * coins and the campaign, and the image store the avatars go to. Grades, labels and coin ways
 * are in my.json; the users' own values in users.json.
 */
class MyEndpoints {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int WAY_SIGN = 10;
    private static final int WAY_CAMPAIGN = 3;
    /** the app reads a yes/no answer as this JSON string */
    private static final String TRUE = "\"True\"", FALSE = "\"False\"";

    /** uploaded images by path, while the server runs */
    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();

    static void register(BackendServer s) {
        s.on("/user/info/new", call -> infoNew(MainEndpoints.loginUser(s, call)));
        s.on("/user/mxb/all", call -> {
            JsonObject answer = new JsonObject();
            answer.add("userMxb", MainEndpoints.loginUser(s, call).get("coins"));
            return answer;
        });
        s.on("/core/my/coin/read", call -> readLevel(s, MainEndpoints.loginUser(s, call)));
        s.on("/core/sign/days", call -> signDays(s, signer(s, call)));
        s.on("/core/sign", call -> sign(s, signer(s, call), LocalDate.now()));
        s.on("/user/vip/present", call -> claimPresent(MainEndpoints.loginUser(s, call), LocalDateTime.now()));
        s.on("/user/update/sex", call -> {
            int sex = call.intParam("sex", -1);
            if (sex != 0 && sex != 1) {
                throw new BackendServer.Refusal(1, "sex is 0 or 1");
            }
            MainEndpoints.loginUser(s, call).addProperty("sex", sex);
            return new JsonObject();
        });
        s.on("/user/update/age", call -> {
            int age = call.intParam("age", -1);
            if (age < 1 || age > 16) {
                throw new BackendServer.Refusal(1, "age is 1 to 16");
            }
            MainEndpoints.loginUser(s, call).addProperty("age", String.valueOf(age));
            return new JsonObject();
        });
        s.on("/user/update/nickname", call -> {
            String name = call.param("nickName");
            if (name == null || name.trim().isEmpty() || name.trim().length() > 12) {
                throw new BackendServer.Refusal(1, "a nickname has 1 to 12 characters");
            }
            MainEndpoints.loginUser(s, call).addProperty("nickName", name.trim());
            return new JsonObject();
        });
        s.on("/user/grade/list", call -> my(s).getAsJsonArray("grades"));
        s.on("/user/grade/my", call -> myGrade(s, call));
        s.on("/user/update/grade", call -> {
            int gradeId = call.intParam("gradeID", 0);
            if (find(my(s).getAsJsonArray("grades"), "gradeID", gradeId) == null) {
                throw new BackendServer.Refusal(1, "no such grade");
            }
            MainEndpoints.loginUser(s, call).addProperty("grade", gradeId);
            return new JsonObject();
        });
        s.on("/user/label/my", call -> labels(s, MainEndpoints.loginUser(s, call)));
        s.on("/user/label/save", call -> {
            JsonObject user = MainEndpoints.loginUser(s, call);
            JsonArray chosen = new JsonArray();
            JsonElement list = call.body.get("attentionList");
            if (list != null && list.isJsonArray()) {
                for (JsonElement id : list.getAsJsonArray()) {
                    if (find(my(s).getAsJsonArray("labels"), "attentionId", id.getAsInt()) != null
                            && !chosen.contains(id)) {
                        chosen.add(id.getAsInt());
                    }
                }
            }
            user.add("labels", chosen);
            return labels(s, user);
        });
        s.on("/core/coin/way", call -> coinWays(s, UserEndpoints.user(s.store, call.intParam("uid", 0)),
                LocalDate.now()));
        s.on("/core/campaign", call -> campaign(s, signer(s, call), LocalDate.now()));
        s.on("/web/coin-explain.html", call -> new BackendServer.Page("<html><head><meta charset=\"utf-8\">"
                + "<title>梦豆说明</title></head><body><p>" + my(s).get("coinExplain").getAsString() + "</p></body></html>"));
        s.onPrefix("/files/avatar/", call -> {
            if ("PUT".equals(call.method)) {
                if (call.uid() == 0 || call.bytes.length == 0) {
                    throw new BackendServer.Refusal(1, "no image");
                }
                IMAGES.put(call.path, call.bytes);
                return new JsonObject();
            }
            byte[] image = IMAGES.get(call.path);
            if (image == null) {
                throw new BackendServer.Refusal(404, "no such image");
            }
            return new BackendServer.Raw(image, "image/jpeg");
        });
    }

    static JsonObject infoNew(JsonObject user) {
        JsonObject answer = new JsonObject();
        answer.add("userMXZ", user.get("diamonds"));
        int coupons = 0;
        for (JsonElement coupon : MainEndpoints.list(user, "coupons")) {
            if (!coupon.getAsJsonObject().get("used").getAsBoolean()) {
                coupons++;
            }
        }
        answer.addProperty("couponNum", coupons);
        answer.add("userAuthority", user.get("userAuthority"));
        answer.add("userPressIds", user.get("userPressIds"));
        answer.add("age", user.get("age"));
        answer.addProperty("auditStatus", 1);
        if (!user.get("icon").getAsString().isEmpty()) {
            answer.add("userIcon", user.get("icon"));
        }
        int vipFlag = vipFlag(user, LocalDateTime.now());
        answer.addProperty("vipFlag", vipFlag);
        if (vipFlag == 1) {
            answer.add("startDate", user.get("vipStart"));
            answer.add("endDate", user.get("vipEnd"));
        }
        int hasPresent = user.has("hasPresent") ? user.get("hasPresent").getAsInt() : 0;
        answer.addProperty("hasPresent", hasPresent);
        if (hasPresent == 1) {
            answer.add("presentDays", user.get("presentDays"));
        }
        return answer;
    }

    /** 1 while the VIP's end is ahead */
    static int vipFlag(JsonObject user, LocalDateTime now) {
        String end = user.get("vipEnd").getAsString();
        return !end.isEmpty() && LocalDateTime.parse(end, TIME).isAfter(now) ? 1 : 0;
    }

    /** the coins give the level; ratio: the share of the other users with fewer coins, in percent */
    private static JsonObject readLevel(BackendServer s, JsonObject user) {
        int coins = user.get("coins").getAsInt();
        int others = 0, fewer = 0;
        for (JsonElement other : s.store.data("users").getAsJsonArray("users")) {
            if (other.getAsJsonObject() != user) {
                others++;
                if (other.getAsJsonObject().get("coins").getAsInt() < coins) {
                    fewer++;
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("coinNum", coins);
        answer.addProperty("ratio", others == 0 ? 100 : fewer * 100 / others);
        return answer;
    }

    /** the user of the request: the encrypted userId parameter, else the mxr-key's */
    private static JsonObject signer(BackendServer s, BackendServer.Call call) {
        String id = call.encryptedParam("userId");
        if (id == null || !id.trim().matches("\\d+")) {
            id = call.param("userId");
        }
        int userId = id != null && id.trim().matches("\\d+") ? Integer.parseInt(id.trim()) : call.uid();
        if (userId == 0 || (call.uid() != 0 && call.uid() != userId)) {
            throw new BackendServer.Refusal(401, "not logged in");
        }
        return UserEndpoints.user(s.store, userId);
    }

    private static JsonObject signDays(BackendServer s, JsonObject user) {
        JsonObject today = MainEndpoints.signToday(s.store.data("main"), user, LocalDate.now());
        JsonObject answer = new JsonObject();
        answer.add("signState", today.get("hasSigned"));
        answer.addProperty("signDays", today.get("signDayNum").getAsString());
        answer.addProperty("CoinNum", today.get("coinNum").getAsString());
        return answer;
    }

    /** signs the user in for today and gives the day's coins; a second sign-in the same day is refused */
    static String sign(BackendServer s, JsonObject user, LocalDate day) {
        JsonObject state = MainEndpoints.signToday(s.store.data("main"), user, day);
        if (state.get("hasSigned").getAsBoolean()) {
            return FALSE;
        }
        MainEndpoints.list(user, "signDates").add(day.toString());
        user.addProperty("coins", user.get("coins").getAsInt() + state.get("coinNum").getAsInt());
        return TRUE;
    }

    /** the gifted VIP days are added once, from the VIP's end or from now; answers the new end day */
    static String claimPresent(JsonObject user, LocalDateTime now) {
        if (!user.has("hasPresent") || user.get("hasPresent").getAsInt() != 1) {
            throw new BackendServer.Refusal(1, "no VIP present to claim");
        }
        LocalDateTime from = vipFlag(user, now) == 1 ? LocalDateTime.parse(user.get("vipEnd").getAsString(), TIME) : now;
        LocalDateTime end = from.plusDays(user.get("presentDays").getAsInt());
        if (vipFlag(user, now) == 0) {
            user.addProperty("vipStart", now.format(TIME));
        }
        user.addProperty("vipEnd", end.format(TIME));
        user.addProperty("vipFlag", 1);
        user.addProperty("hasPresent", 0);
        return new JsonPrimitive(end.toLocalDate().toString()).toString();
    }

    private static JsonObject myGrade(BackendServer s, BackendServer.Call call) {
        String id = call.encryptedParam("uid");
        if (id == null || !id.trim().matches("\\d+")) {
            throw new BackendServer.Refusal(1, "no user id");
        }
        JsonObject user = UserEndpoints.user(s.store, Integer.parseInt(id.trim()));
        JsonObject answer = new JsonObject();
        answer.add("userGrade", user.get("grade"));
        answer.add("userID", user.get("userId"));
        answer.add("userNickName", user.get("nickName"));
        answer.add("userSex", user.get("sex"));
        answer.add("userPhone", user.get("phone"));
        answer.addProperty("attention", labels(s, user).toString());
        return answer;
    }

    private static JsonArray labels(BackendServer s, JsonObject user) {
        JsonArray answer = new JsonArray();
        for (JsonElement id : MainEndpoints.list(user, "labels")) {
            JsonObject label = find(my(s).getAsJsonArray("labels"), "attentionId", id.getAsInt());
            if (label != null) {
                answer.add(label);
            }
        }
        return answer;
    }

    /** each way with its coins and how often the user did it today; sign-in's coins follow the streak */
    private static JsonObject coinWays(BackendServer s, JsonObject user, LocalDate day) {
        JsonObject sign = MainEndpoints.signToday(s.store.data("main"), user, day);
        JsonArray ways = new JsonArray();
        for (JsonElement element : my(s).getAsJsonArray("coinWays")) {
            JsonObject way = element.getAsJsonObject().deepCopy();
            int wayNo = way.get("wayNo").getAsInt();
            if (wayNo == WAY_SIGN) {
                way.add("baseCoin", sign.get("coinNum"));
                way.add("contDay", sign.get("signDayNum"));
                way.addProperty("userLimt", sign.get("hasSigned").getAsBoolean() ? 1 : 0);
            } else {
                way.addProperty("contDay", 0);
                way.addProperty("userLimt", doneToday(user, wayNo, day));
            }
            ways.add(way);
        }
        JsonObject answer = new JsonObject();
        answer.add("CoinWay", ways);
        return answer;
    }

    /** joins today's campaign: its coins once a day */
    static String campaign(BackendServer s, JsonObject user, LocalDate day) {
        JsonObject way = find(my(s).getAsJsonArray("coinWays"), "wayNo", WAY_CAMPAIGN);
        if (doneToday(user, WAY_CAMPAIGN, day) >= way.get("limtTimes").getAsInt()) {
            return FALSE;
        }
        MainEndpoints.list(user, "wayLog").add(WAY_CAMPAIGN + "@" + day);
        user.addProperty("coins", user.get("coins").getAsInt() + way.get("baseCoin").getAsInt());
        return TRUE;
    }

    private static int doneToday(JsonObject user, int wayNo, LocalDate day) {
        int done = 0;
        for (JsonElement entry : MainEndpoints.list(user, "wayLog")) {
            if (entry.getAsString().equals(wayNo + "@" + day)) {
                done++;
            }
        }
        return done;
    }

    private static JsonObject find(JsonArray array, String field, int value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(field).getAsInt() == value) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject my(BackendServer s) {
        return s.store.data("my");
    }
}
