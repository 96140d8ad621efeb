package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

/**
 * Recharge (recharge.json): the price list with the promotion running today and its plain
 * picture, the user's diamonds (users.json) and the bill page, the diamonds that came in and
 * went out.
 */
public class RechargeEndpoints {

    static void register(BackendServer s) {
        s.on("/core/coin/price/list", call -> {
            JsonObject data = s.store.data("recharge");
            JsonObject promotion = data.getAsJsonObject("promotion");
            String today = LocalDate.now().toString();
            boolean running = today.compareTo(promotion.get("from").getAsString()) >= 0
                    && today.compareTo(promotion.get("to").getAsString()) <= 0;
            JsonObject answer = new JsonObject();
            answer.addProperty("status", running ? 0 : 1);
            if (running) {
                String base = System.getProperty("dreambook.server", "http://127.0.0.1:" + BackendServer.DEFAULT_PORT);
                answer.addProperty("image", base + promotion.get("image").getAsString());
            }
            answer.add("priceList", data.getAsJsonArray("priceList"));
            return answer;
        });
        s.on("/files/recharge/promotion.png", call -> new BackendServer.Raw(DetailEndpoints.png(640, 200,
                Integer.parseInt(s.store.data("recharge").getAsJsonObject("promotion").get("color").getAsString(), 16)), "image/png"));
        s.on("/user/info", call -> {
            String uid = call.encryptedParam("uid");
            if (uid == null && call.uid() != 0) {
                // the user module's UserApiService: the VIP state of the mxr-key's user
                return MyEndpoints.infoNew(MainEndpoints.loginUser(s, call));
            }
            if (uid == null || !uid.trim().matches("\\d+")) {
                throw new BackendServer.Refusal(1, "no user id");
            }
            JsonObject user = UserEndpoints.user(s.store, Integer.parseInt(uid.trim()));
            JsonObject answer = new JsonObject();
            answer.add("userId", user.get("userId"));
            answer.add("userMXZ", user.get("diamonds"));
            return answer;
        });
        s.on("/web/bill.html", call -> {
            String uid = call.encryptedParam("uid");
            StringBuilder rows = new StringBuilder();
            for (JsonElement element : s.store.data("recharge").getAsJsonArray("bills")) {
                JsonObject bill = element.getAsJsonObject();
                if (bill.get("userId").getAsString().equals(uid)) {
                    int diamonds = bill.get("diamonds").getAsInt();
                    rows.append("<tr><td>").append(bill.get("time").getAsString()).append("</td><td>")
                            .append(escape(bill.get("title").getAsString())).append("</td><td>")
                            .append(diamonds > 0 ? "+" : "").append(diamonds).append("</td></tr>");
                }
            }
            return new BackendServer.Page("<html><head><meta charset=\"utf-8\"></head><body><table>"
                    + (rows.length() == 0 ? "<tr><td>暂无账单</td></tr>" : rows) + "</table></body></html>");
        });
    }

    /** writes a line of the user's bill: diamonds in (positive) or out (negative) */
    static void addBill(BackendServer.Store store, int userId, String title, int diamonds) {
        JsonObject bill = new JsonObject();
        bill.addProperty("userId", userId);
        bill.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        bill.addProperty("title", title);
        bill.addProperty("diamonds", diamonds);
        JsonArray bills = store.data("recharge").getAsJsonArray("bills");
        bills.add(bill);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
