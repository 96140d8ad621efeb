package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The main screen's start-up requests: version check, configuration, collected books, login
 * log, given coins, give-books, ad dialog, today's sign-in, reading coins, external activations,
 * invite check and info, notices, usable coupons, tags and hot keywords. Its own data is main.json; the users'
 * records are in users.json (collect, signDates, giveMxb, invitedUsers, coupons, ...), books in books.json.
 */
public class MainEndpoints {

    static void register(BackendServer s) {
        s.on("/core/app/version/check", call -> versionCheck(main(s), call.key.has("version")
                ? call.key.get("version").getAsString() : ""));
        s.on("/core/config/all", call -> main(s).get("config"));
        s.on("/core/collect/list", call -> {
            JsonObject user = UserEndpoints.user(s.store, parseId(call.encryptedParam("uid")));
            JsonArray answer = new JsonArray();
            for (JsonElement guid : list(user, "collect")) {
                JsonObject book = book(s, guid.getAsString());
                if (book != null) {
                    answer.add(collectRow(book));
                }
            }
            return answer;
        });
        s.on("/core/login/log", call -> {
            JsonObject user = UserEndpoints.user(s.store, call.intParam("userId", 0));
            user.addProperty("loginCount", (user.has("loginCount") ? user.get("loginCount").getAsInt() : 0) + 1);
            user.addProperty("lastLoginDevice", call.param("deviceId"));
            return new JsonObject();
        });
        s.on("/core/coin/give", call -> {
            // the coins given since the last start are told once
            JsonObject user = loginUser(s, call);
            JsonArray given = list(user, "giveMxb");
            user.add("giveMxb", new JsonArray());
            return given;
        });
        s.on("/core/books/give", call -> {
            String owner = receiver(call);
            if (list(main(s), "gaveBooksTo").contains(new com.google.gson.JsonPrimitive(owner))) {
                throw new BackendServer.Refusal(1, "books already given");
            }
            // a user without an age ("-1") gets the group of a guest, who sends none
            JsonObject group = giveGroup(main(s), Math.max(0, call.intParam("age", 0)));
            JsonArray books = new JsonArray();
            for (JsonElement guid : group.getAsJsonArray("books")) {
                JsonObject book = book(s, guid.getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("bookGuid", guid.getAsString());
                row.addProperty("bookName", book.get("bookName").getAsString());
                row.addProperty("bookIconUrl", base() + "/files/cover/" + guid.getAsString() + ".png");
                row.addProperty("bookUnlockType", book.get("bookUnlockType").getAsInt());
                row.addProperty("bookLockedPage", book.get("bookLockedPage").getAsString());
                books.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.add("list", books);
            return answer;
        });
        s.on("/core/books/give/record", call -> {
            list(main(s), "gaveBooksTo").add(receiver(call));
            return new JsonObject();
        });
        s.on("/core/ad/dialog", call -> {
            // a page that an ad opens is on this server
            JsonArray ads = new JsonArray();
            for (JsonElement element : main(s).getAsJsonArray("ads")) {
                JsonObject ad = element.getAsJsonObject().deepCopy();
                JsonObject value = JsonParser.parseString(ad.get("typeValue").getAsString()).getAsJsonObject();
                if (value.has("url")) {
                    value.addProperty("url", s.address() + value.get("url").getAsString());
                    ad.addProperty("typeValue", value.toString());
                }
                ads.add(ad);
            }
            return ads;
        });
        s.on("/core/sign/today", call -> signToday(main(s), loginUser(s, call), LocalDate.now()));
        s.on("/core/my/coin/read/add", call -> {
            JsonObject user = loginUser(s, call);
            int mxb = call.intParam("mxb", 0);
            if (mxb <= 0) {
                throw new BackendServer.Refusal(1, "no coins to add");
            }
            user.addProperty("coins", user.get("coins").getAsInt() + mxb);
            JsonObject answer = new JsonObject();
            answer.addProperty("coins", user.get("coins").getAsInt());
            return answer;
        });
        s.on("/core/books/activated/external", call -> {
            JsonObject device = main(s).getAsJsonObject("externalActivations").getAsJsonObject(call.param("deviceUnique"));
            JsonArray answer = new JsonArray();
            if (device != null) {
                JsonObject row = new JsonObject();
                JsonArray books = new JsonArray();
                for (JsonElement guid : device.getAsJsonArray("books")) {
                    JsonObject book = new JsonObject();
                    book.addProperty("bookGuid", guid.getAsString());
                    book.addProperty("bookName", book(s, guid.getAsString()).get("bookName").getAsString());
                    books.add(book);
                }
                row.addProperty("codeUsedTimes", device.get("codeUsedTimes").getAsInt());
                row.addProperty("codeLastTimes", device.get("codeTimes").getAsInt() - device.get("codeUsedTimes").getAsInt());
                row.add("unlockBooksList", books);
                answer.add(row);
            }
            return answer;
        });
        s.on("/user/invite/check", call -> {
            // each invited friend that has not yet paid the inviter brings inviteCoins
            JsonObject user = loginUser(s, call);
            int rewarded = user.has("inviteRewarded") ? user.get("inviteRewarded").getAsInt() : 0;
            int invited = list(user, "invitedUsers").size();
            int coins = (invited - rewarded) * main(s).get("inviteCoins").getAsInt();
            user.addProperty("inviteRewarded", invited);
            user.addProperty("coins", user.get("coins").getAsInt() + coins);
            JsonObject answer = new JsonObject();
            answer.addProperty("rewarded", coins > 0);
            answer.addProperty("coinNum", coins);
            answer.addProperty("inviteCount", invited - rewarded);
            return answer;
        });
        s.on("/user/invite/info", call -> {
            JsonObject user = loginUser(s, call);
            JsonObject answer = new JsonObject();
            answer.addProperty("inviteCode", Integer.toString(user.get("userId").getAsInt(), 36).toUpperCase());
            answer.addProperty("inviteCount", list(user, "invitedUsers").size());
            return answer;
        });
        s.on("/core/notice/unread/count", call -> {
            JsonObject user = loginUser(s, call);
            JsonArray read = list(user, "readNotices");
            int unread = 0;
            for (JsonElement notice : main(s).getAsJsonArray("notices")) {
                JsonObject n = notice.getAsJsonObject();
                int to = n.get("to").getAsInt();
                if ((to == 0 || to == user.get("userId").getAsInt()) && !read.contains(n.get("id"))) {
                    unread++;
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("unreadCount", unread);
            return answer;
        });
        s.on("/core/coupon/usable/count", call -> {
            // the user's coupons not used and not expired
            String today = LocalDate.now().toString();
            int count = 0;
            for (JsonElement coupon : list(loginUser(s, call), "coupons")) {
                JsonObject c = coupon.getAsJsonObject();
                if (!c.get("used").getAsBoolean() && c.get("expire").getAsString().compareTo(today) >= 0) {
                    count++;
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("count", count);
            return answer;
        });
        s.on("/core/collection/upload", call -> {
            // one record a line: kind, book GUID, time
            JsonArray records = list(main(s), "collectedRecords");
            int added = 0;
            for (String line : call.rawBody.split("\n")) {
                String[] fields = line.split("\t");
                if (fields.length == 3) {
                    JsonObject record = new JsonObject();
                    record.addProperty("kind", fields[0]);
                    record.addProperty("bookGuid", fields[1]);
                    record.addProperty("time", Long.parseLong(fields[2]));
                    records.add(record);
                    added++;
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("added", added);
            return answer;
        });
        s.on("/core/tag/list", call -> {
            JsonArray answer = new JsonArray();
            for (JsonElement tag : s.store.data("books").getAsJsonArray("tags")) {
                JsonObject row = tag.getAsJsonObject().deepCopy();
                int count = 0;
                for (JsonElement book : s.store.data("books").getAsJsonArray("books")) {
                    if (book.getAsJsonObject().getAsJsonArray("tags").contains(row.get("id"))) {
                        count++;
                    }
                }
                row.addProperty("bookCount", count);
                answer.add(row);
            }
            return answer;
        });
        s.on("/core/search/keywords", call -> {
            // the most searched first
            List<Map.Entry<String, JsonElement>> counts = new ArrayList<>(main(s).getAsJsonObject("searchCounts").entrySet());
            counts.sort((a, b) -> b.getValue().getAsInt() - a.getValue().getAsInt());
            JsonArray answer = new JsonArray();
            for (Map.Entry<String, JsonElement> entry : counts.subList(0, Math.min(10, counts.size()))) {
                answer.add(entry.getKey());
            }
            return answer;
        });
    }

    /** the newer version when the app's is older, else the app's own version and no package */
    static JsonObject versionCheck(JsonObject main, String appVersion) {
        JsonObject app = main.getAsJsonObject("app");
        String latest = app.get("version").getAsString();
        JsonObject answer = new JsonObject();
        boolean newer = compareVersions(latest, appVersion) > 0;
        answer.addProperty("version", newer ? latest : appVersion);
        answer.addProperty("path", newer ? base() + app.get("path").getAsString() : "");
        answer.addProperty("desc", newer ? app.get("desc").getAsString() : "");
        answer.addProperty("isForce", newer && compareVersions(app.get("minVersion").getAsString(), appVersion) > 0);
        return answer;
    }

    /** compares dotted versions number by number ("1.10" is newer than "1.9") */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Today's sign-in state from the user's signDates ("yyyy-MM-dd"): signed today, the days
     * signed in a row up to today (or yesterday), and the coins of the next sign-in: the day's
     * entry of signCoins (the last one from then on), doubled for a VIP (the term's end ahead).
     */
    static JsonObject signToday(JsonObject main, JsonObject user, LocalDate today) {
        JsonArray dates = list(user, "signDates");
        boolean signed = dates.contains(new com.google.gson.JsonPrimitive(today.toString()));
        int days = 0;
        for (LocalDate day = signed ? today : today.minusDays(1);
             dates.contains(new com.google.gson.JsonPrimitive(day.toString())); day = day.minusDays(1)) {
            days++;
        }
        JsonArray coins = main.getAsJsonArray("signCoins");
        int next = signed ? days - 1 : days;
        int coinNum = coins.get(Math.min(next, coins.size() - 1)).getAsInt();
        if (MyEndpoints.vipFlag(user, LocalDateTime.now()) == 1) {
            coinNum *= 2;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("hasSigned", signed);
        answer.addProperty("signDayNum", days);
        answer.addProperty("coinNum", coinNum);
        answer.addProperty("signRules", main.get("signRules").getAsString());
        return answer;
    }

    /** the give-books group whose ages hold the given age */
    static JsonObject giveGroup(JsonObject main, int age) {
        for (JsonElement group : main.getAsJsonArray("giveBooks")) {
            JsonObject g = group.getAsJsonObject();
            if (age >= g.get("ageMin").getAsInt() && age <= g.get("ageMax").getAsInt()) {
                return g;
            }
        }
        throw new BackendServer.Refusal(1, "no books for age " + age);
    }

    private static JsonObject collectRow(JsonObject book) {
        String guid = book.get("bookGUID").getAsString();
        JsonObject row = new JsonObject();
        row.addProperty("bookGUID", guid);
        row.addProperty("bookName", book.get("bookName").getAsString());
        row.addProperty("bookCoverURL", base() + "/files/cover/" + guid + ".png");
        row.addProperty("bookSize", book.has("bookSize") ? book.get("bookSize").getAsInt() : 0);
        row.addProperty("bookType", book.get("bookType").getAsString());
        row.addProperty("bookFileList", base() + "/core/book/filelist/" + guid);
        row.addProperty("createDate", book.get("bookCreateTime").getAsString());
        row.addProperty("bookCategory", book.get("bookCategory").getAsInt());
        return row;
    }

    /** the user of the "mxr-key" header; a guest is refused */
    static JsonObject loginUser(BackendServer s, BackendServer.Call call) {
        if (call.uid() == 0) {
            throw new BackendServer.Refusal(401, "not logged in");
        }
        return UserEndpoints.user(s.store, call.uid());
    }

    /** who receives the give-books: the user, or the device of a guest */
    private static String receiver(BackendServer.Call call) {
        return call.uid() != 0 ? "user:" + call.uid()
                : "device:" + (call.key.has("deviceId") ? call.key.get("deviceId").getAsString() : "");
    }

    static JsonObject book(BackendServer s, String guid) {
        for (JsonElement book : s.store.data("books").getAsJsonArray("books")) {
            if (guid.equals(book.getAsJsonObject().get("bookGUID").getAsString())) {
                return book.getAsJsonObject();
            }
        }
        // a book a user made is served by its GUID too, in no list
        for (JsonElement book : s.store.data("start").getAsJsonArray("diyBooks")) {
            if (guid.equals(book.getAsJsonObject().get("bookGUID").getAsString()) && book.getAsJsonObject().has("pages")) {
                book.getAsJsonObject().addProperty("bookSize", DetailEndpoints.pack(book.getAsJsonObject()).length);
                return book.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject main(BackendServer s) {
        return s.store.data("main");
    }

    /** the array field of a record, made when missing */
    static JsonArray list(JsonObject record, String name) {
        if (!record.has(name)) {
            record.add(name, new JsonArray());
        }
        return record.getAsJsonArray(name);
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(id == null ? "" : id.trim());
        } catch (NumberFormatException e) {
            throw new BackendServer.Refusal(1, "bad user id");
        }
    }

    private static String base() {
        return System.getProperty("dreambook.server", "http://127.0.0.1:" + BackendServer.DEFAULT_PORT);
    }
}
