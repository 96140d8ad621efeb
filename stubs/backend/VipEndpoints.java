package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The VIP centre (UserApiService): the VIP books of the catalogue (books.json, vipFlag 1) and
 * its zones, the tags that VIP books carry, each a page at a time; the VIP terms on sale
 * (vip.json); the VIP present, claimed once as from the my page. The user's VIP state is
 * /user/info (RechargeEndpoints).
 */
class VipEndpoints {

    static void register(BackendServer s) {
        s.on("/core/vip/book/list", call -> {
            JsonArray books = new JsonArray();
            for (JsonObject book : vipBooks(s)) {
                JsonObject row = new JsonObject();
                row.add("bookGuid", book.get("bookGUID"));
                row.add("bookName", book.get("bookName"));
                row.addProperty("bookIcon", cover(s, book));
                books.add(row);
            }
            return page(books, call);
        });
        s.on("/core/vip/zone/list", call -> {
            JsonArray zones = new JsonArray();
            for (JsonElement element : s.store.data("books").getAsJsonArray("tags")) {
                JsonObject tag = element.getAsJsonObject();
                List<JsonObject> books = new ArrayList<>();
                for (JsonObject book : vipBooks(s)) {
                    if (book.getAsJsonArray("tags").contains(tag.get("id"))) {
                        books.add(book);
                    }
                }
                if (!books.isEmpty()) {
                    JsonObject zone = new JsonObject();
                    zone.addProperty("zoneId", tag.get("id").getAsString());
                    zone.add("name", tag.get("name"));
                    zone.addProperty("description", books.size() + (books.size() == 1 ? " VIP book" : " VIP books"));
                    zone.addProperty("cover", cover(s, books.get(0)));
                    zones.add(zone);
                }
            }
            return page(zones, call);
        });
        s.on("/coin/vip/recharge/list", call -> s.store.data("vip").getAsJsonArray("terms"));
        s.on("/coin/vip/present/get", call -> MyEndpoints.claimPresent(MainEndpoints.loginUser(s, call), LocalDateTime.now()));
    }

    private static List<JsonObject> vipBooks(BackendServer s) {
        List<JsonObject> books = new ArrayList<>();
        for (JsonElement book : s.store.data("books").getAsJsonArray("books")) {
            if (book.getAsJsonObject().get("vipFlag").getAsInt() == 1) {
                books.add(book.getAsJsonObject());
            }
        }
        return books;
    }

    private static String cover(BackendServer s, JsonObject book) {
        return s.address() + "/files/cover/" + book.get("bookGUID").getAsString() + ".png";
    }

    /** the rows of page pageNo (from 1) of pageSize rows */
    private static JsonArray page(JsonArray rows, BackendServer.Call call) {
        int size = Math.max(1, call.intParam("pageSize", 10));
        int from = (Math.max(1, call.intParam("pageNo", 1)) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) {
            page.add(rows.get(i));
        }
        return page;
    }
}
