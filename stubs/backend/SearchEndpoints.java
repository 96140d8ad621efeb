package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The search: suggestions for typed text, books, zones and courses found by a key word a page at
 * a time, and the feedback about a book that was not found (kept under search.json's feedback).
 * A book matches when its name, description or one of its tags holds the word (any case); the
 * zones are the catalogue's tags (books.json). The catalogue holds no courses.
 */
public class SearchEndpoints {

    /** a page when the app names no size: small, so that the small catalogue pages too */
    static final int PAGE_SIZE = 3;

    static void register(BackendServer s) {
        s.on("/core/search/lead", call -> lead(s, call.param("q")));
        s.on("/core/search/home", call -> {
            String word = word(call);
            if (call.intParam("page", 1) == 1) {
                counted(s, word);
            }
            JsonObject answer = bookPage(s, call, word);
            answer.add("zones", recommendedZones(s));
            return answer;
        });
        s.on("/core/search/topic", call -> {
            String word = word(call);
            String type = call.param("type");
            if ("all".equals(type)) {
                if (call.intParam("page", 1) == 1) {
                    counted(s, word);
                }
                JsonObject book = bookPage(s, call, word);
                book.add("zones", recommendedZones(s));
                JsonObject answer = new JsonObject();
                answer.add("book", book);
                answer.add("course", new JsonArray());
                answer.add("zone", zones(s, word));
                return answer;
            }
            if ("course".equals(type)) {
                JsonObject course = new JsonObject();
                course.add("list", new JsonArray());
                course.addProperty("hasNextPage", false);
                JsonObject answer = new JsonObject();
                answer.add("course", course);
                answer.addProperty("hasNextPage", false);
                return answer;
            }
            // the zone search
            List<JsonElement> found = new ArrayList<>();
            for (JsonElement zone : zones(s, word)) {
                found.add(zone);
            }
            JsonObject answer = new JsonObject();
            JsonArray list = new JsonArray();
            int size = call.intParam("pageSize", PAGE_SIZE);
            int from = (Math.max(1, call.intParam("page", 1)) - 1) * size;
            for (int i = from; i < Math.min(found.size(), from + size); i++) {
                list.add(found.get(i));
            }
            answer.add("list", list);
            answer.addProperty("hasNextPage", from + size < found.size());
            answer.add("zones", recommendedZones(s));
            return answer;
        });
        s.on("/core/search/feedback", call -> {
            String bookName = call.param("bookName");
            if (bookName == null || bookName.trim().isEmpty()) {
                throw new BackendServer.Refusal(1, "no book name");
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("uid", call.uid());
            entry.addProperty("userName", call.param("userName"));
            entry.addProperty("bookName", bookName.trim());
            entry.addProperty("bookAuthor", call.param("bookAuthor"));
            s.store.data("search").getAsJsonArray("feedback").add(entry);
            return new JsonObject();
        });
    }

    private static String word(BackendServer.Call call) {
        String word = call.param("keyWord");
        return word == null ? "" : word.trim();
    }

    /** the names of the books that hold the text, as the app's suggester answers */
    private static JsonObject lead(BackendServer s, String q) {
        String text = q == null ? "" : q.trim();
        JsonArray suggestions = new JsonArray();
        for (JsonObject book : books(s)) {
            String name = book.get("bookName").getAsString();
            if (!text.isEmpty() && holds(name, text)) {
                JsonObject term = new JsonObject();
                term.addProperty("term", name);
                suggestions.add(term);
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("numFound", suggestions.size());
        entry.add("suggestions", suggestions);
        JsonObject suggester = new JsonObject();
        suggester.add(text, entry);
        JsonObject suggest = new JsonObject();
        suggest.add("bookNameSuggester", suggester);
        JsonObject header = new JsonObject();
        header.addProperty("status", 0);
        JsonObject answer = new JsonObject();
        answer.add("responseHeader", header);
        answer.add("suggest", suggest);
        return answer;
    }

    /** the page of matching books ("content") and whether it is the last one */
    private static JsonObject bookPage(BackendServer s, BackendServer.Call call, String word) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject book : books(s)) {
            if (matches(s, book, word)) {
                found.add(book);
            }
        }
        int size = call.intParam("pageSize", PAGE_SIZE);
        int from = (Math.max(1, call.intParam("page", 1)) - 1) * size;
        JsonArray content = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + size); i++) {
            content.add(DetailEndpoints.detail(s, call, found.get(i)));
        }
        JsonObject answer = new JsonObject();
        answer.add("content", content);
        answer.addProperty("last", from + size >= found.size());
        answer.addProperty("totalElements", found.size());
        return answer;
    }

    private static boolean matches(BackendServer s, JsonObject book, String word) {
        if (word.isEmpty()) {
            return false;
        }
        if (holds(book.get("bookName").getAsString(), word) || holds(book.get("bookDESC").getAsString(), word)) {
            return true;
        }
        for (JsonElement tagId : book.getAsJsonArray("tags")) {
            JsonObject tag = tag(s, tagId.getAsInt());
            if (tag != null && holds(tag.get("name").getAsString(), word)) {
                return true;
            }
        }
        return false;
    }

    /** the zones (tags) whose name holds the word and that hold books */
    private static JsonArray zones(BackendServer s, String word) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : s.store.data("books").getAsJsonArray("tags")) {
            JsonObject tag = element.getAsJsonObject();
            JsonObject zone = zone(s, tag, 0);
            if (!word.isEmpty() && holds(tag.get("name").getAsString(), word) && zone != null) {
                answer.add(zone);
            }
        }
        return answer;
    }

    /** every zone that holds books, the fullest first, its place as its sort */
    private static JsonArray recommendedZones(BackendServer s) {
        List<JsonObject> zones = new ArrayList<>();
        for (JsonElement element : s.store.data("books").getAsJsonArray("tags")) {
            JsonObject zone = zone(s, element.getAsJsonObject(), 0);
            if (zone != null) {
                zones.add(zone);
            }
        }
        zones.sort((a, b) -> b.get("bookCount").getAsInt() - a.get("bookCount").getAsInt());
        JsonArray answer = new JsonArray();
        for (int i = 0; i < zones.size(); i++) {
            zones.get(i).addProperty("sort", i + 1);
            answer.add(zones.get(i));
        }
        return answer;
    }

    /** a tag as a zone: its first book's cover, VIP when one of its books is; null when it holds none */
    private static JsonObject zone(BackendServer s, JsonObject tag, int sort) {
        int id = tag.get("id").getAsInt();
        int count = 0;
        boolean vip = false;
        String cover = null;
        for (JsonObject book : books(s)) {
            if (book.getAsJsonArray("tags").contains(tag.get("id"))) {
                count++;
                vip |= book.get("vipFlag").getAsInt() == 1;
                if (cover == null) {
                    cover = s.address() + "/files/cover/" + book.get("bookGUID").getAsString() + ".png";
                }
            }
        }
        if (count == 0) {
            return null;
        }
        JsonObject zone = new JsonObject();
        zone.addProperty("zoneId", id);
        zone.addProperty("zoneName", tag.get("name").getAsString());
        zone.addProperty("zoneCover", cover);
        zone.addProperty("couponFlag", "0");
        zone.addProperty("vipFlag", vip ? 1 : 0);
        zone.addProperty("bookCount", count);
        zone.addProperty("sort", sort);
        return zone;
    }

    private static JsonObject tag(BackendServer s, int id) {
        for (JsonElement tag : s.store.data("books").getAsJsonArray("tags")) {
            if (tag.getAsJsonObject().get("id").getAsInt() == id) {
                return tag.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> books(BackendServer s) {
        List<JsonObject> books = new ArrayList<>();
        for (JsonElement book : s.store.data("books").getAsJsonArray("books")) {
            books.add(book.getAsJsonObject());
        }
        return books;
    }

    private static boolean holds(String text, String word) {
        return text.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
    }

    /** a search counts for the hot key words (main.json's searchCounts) */
    private static void counted(BackendServer s, String word) {
        if (word.isEmpty()) {
            return;
        }
        JsonObject counts = s.store.data("main").getAsJsonObject("searchCounts");
        counts.addProperty(word, (counts.has(word) ? counts.get(word).getAsInt() : 0) + 1);
    }
}
