package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * The rest screen's coins and the checkout's coupon choice. A rest pays one coin for every six
 * seconds rested, at most twenty, and once: a rest that began before the user's last paid one
 * ended is refused. The coupons are the users' records in users.json: amount (yuan off),
 * condition (least order amount), availableType (0 any order, 1 recharge, 2 VIP), zoneId (0 no
 * zone), start and expire dates, used.
 */
class RestCouponEndpoints {

    private static final int SECONDS_A_COIN = 6;
    private static final int MOST_COINS = 20;

    static void register(BackendServer s) {
        s.on("/core/coin/rest", call -> {
            JsonObject user = MainEndpoints.loginUser(s, call);
            int coin = call.intParam("coin", -1);
            int seconds = call.intParam("seconds", -1);
            // the count on the screen may run a tick ahead of the whole seconds measured
            if (coin < 0 || seconds < 0 || coin > Math.min(MOST_COINS, seconds / SECONDS_A_COIN + 1)) {
                throw new BackendServer.Refusal(1, "more coins than the rest gives");
            }
            long now = System.currentTimeMillis() / 1000;
            if (user.has("restPaidAt") && user.get("restPaidAt").getAsLong() > now - seconds) {
                throw new BackendServer.Refusal(1, "this rest is paid");
            }
            user.addProperty("coins", user.get("coins").getAsInt() + coin);
            user.addProperty("restPaidAt", now);
            JsonObject answer = new JsonObject();
            answer.addProperty("coin", coin);
            answer.add("coins", user.get("coins"));
            return answer;
        });
        s.on("/core/coupon/list", call -> {
            int status = call.intParam("status", 0);
            int type = call.intParam("type", 0);
            String zone = call.param("zoneId");
            int availableType = call.intParam("availableType", 0);
            int conditionNum = call.intParam("conditionNum", -1);
            JsonArray fit = new JsonArray();
            for (JsonElement element : MainEndpoints.list(MainEndpoints.loginUser(s, call), "coupons")) {
                JsonObject c = element.getAsJsonObject();
                int kind = intOf(c, "availableType");
                boolean fits = zone == null
                        || (kind == 0 || kind == availableType)
                        && (conditionNum < 0 || intOf(c, "condition") <= conditionNum)
                        && (intOf(c, "zoneId") == 0 || intOf(c, "zoneId") == Integer.parseInt(zone));
                if (fits && status(c) == status && (type == 0 || kind == type)) {
                    fit.add(model(c));
                }
            }
            int page = Math.max(1, call.intParam("page", 1));
            int rows = Math.max(1, call.intParam("rows", 10));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * rows; i < Math.min(fit.size(), page * rows); i++) {
                list.add(fit.get(i));
            }
            return list;
        });
    }

    /** 0 usable, 1 used, 2 expired, 4 not started */
    private static int status(JsonObject coupon) {
        String today = LocalDate.now().toString();
        if (coupon.get("used").getAsBoolean()) {
            return 1;
        }
        if (coupon.get("expire").getAsString().compareTo(today) < 0) {
            return 2;
        }
        return coupon.has("start") && coupon.get("start").getAsString().compareTo(today) > 0 ? 4 : 0;
    }

    private static JsonObject model(JsonObject coupon) {
        JsonObject model = new JsonObject();
        model.add("id", coupon.get("id"));
        model.addProperty("name", coupon.has("name") ? coupon.get("name").getAsString() : "");
        model.add("coinNum", coupon.get("amount"));
        model.addProperty("conditionNum", intOf(coupon, "condition"));
        model.addProperty("effectiveStartDate", (coupon.has("start") ? coupon.get("start").getAsString() : "2000-01-01") + " 00:00:00");
        model.addProperty("effectiveEndDate", coupon.get("expire").getAsString() + " 23:59:59");
        model.addProperty("desc", coupon.has("desc") ? coupon.get("desc").getAsString() : "");
        model.addProperty("status", status(coupon));
        return model;
    }

    private static int intOf(JsonObject record, String name) {
        return record.has(name) ? record.get(name).getAsInt() : 0;
    }
}
