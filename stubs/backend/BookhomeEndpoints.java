/*
 * Registers the book-city handlers on the server, and each handler reads the bookhome layout and
 * the catalogue again on every call. template() turns templateId into a template, with 0 or no
 * value giving template 1, and both the template and banner answers use it. A floor that has tags
 * becomes topic items with book counts; any other floor becomes book items that are filtered,
 * sorted and cut to its count.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The book city (Retrofit interfaces of com.syviria.bookhome): word links, navi, template pages
 * with their floors, banners and their plain pictures, the shake egg, the classify page and the
 * hot ranking. The pages' layout is bookhome.json; every book, category and tag in an answer
 * comes from the catalogue (books.json) as it is when asked.
 */
public class BookhomeEndpoints {

    /** books on the hot ranking */
    static final int RANK_SIZE = 10;

    static void register(BackendServer s) {
        s.on("/core/bookcity/links", call -> {
            JsonArray links = new JsonArray();
            for (JsonElement element : page(s).getAsJsonArray("links")) {
                JsonObject link = element.getAsJsonObject().deepCopy();
                if (link.get("position").getAsInt() == 4) {
                    // a book link: named after the book, left out when the book is not sold
                    JsonObject book = book(s, link.get("positionContent").getAsString());
                    if (book == null) {
                        continue;
                    }
                    link.addProperty("name", book.get("bookName").getAsString());
                }
                links.add(link);
            }
            return links;
        });
        s.on("/core/bookcity/navi", call -> page(s).getAsJsonArray("navi"));
        s.on("/core/bookcity/template", call -> {
            JsonObject template = template(s, call);
            JsonArray floors = new JsonArray();
            for (JsonElement element : template.getAsJsonArray("floors")) {
                JsonObject floor = element.getAsJsonObject();
                JsonObject answer = new JsonObject();
                answer.addProperty("moduleName", floor.get("moduleName").getAsString());
                answer.addProperty("type", floor.get("type").getAsInt());
                answer.addProperty("hasMore", floor.has("hasMore") && floor.get("hasMore").getAsBoolean());
                answer.add("items", floor.has("tags") ? topicItems(s, floor.getAsJsonArray("tags")) : bookItems(s, floor));
                floors.add(answer);
            }
            JsonObject info = new JsonObject();
            info.addProperty("templateName", template.get("name").getAsString());
            info.add("list", floors);
            return info;
        });
        s.on("/core/bookcity/banner", call -> {
            int templateId = template(s, call).get("id").getAsInt();
            JsonArray banners = new JsonArray();
            JsonArray all = page(s).getAsJsonArray("banners");
            for (int i = 0; i < all.size(); i++) {
                JsonObject banner = all.get(i).getAsJsonObject();
                if (banner.get("templateId").getAsInt() != templateId
                        || banner.get("bannerType").getAsInt() == 2 && book(s, banner.get("bannerContent").getAsString()) == null) {
                    continue;
                }
                JsonObject answer = banner.deepCopy();
                answer.remove("templateId");
                answer.remove("color");
                answer.addProperty("bannerUrl", s.address() + "/files/banner/" + i + ".png");
                banners.add(answer);
            }
            return banners;
        });
        s.onPrefix("/files/banner/", call -> {
            // a banner's picture: a plain one of its colour
            String index = call.tail("/files/banner/").replace(".png", "");
            JsonArray all = page(s).getAsJsonArray("banners");
            if (!index.matches("\\d+") || Integer.parseInt(index) >= all.size()) {
                throw new BackendServer.Refusal(404, "no such banner picture");
            }
            String color = all.get(Integer.parseInt(index)).getAsJsonObject().get("color").getAsString();
            return new BackendServer.Raw(DetailEndpoints.png(720, 300, Integer.parseInt(color, 16)), "image/png");
        });
        s.on("/core/bookcity/egg", call -> {
            JsonObject egg = page(s).getAsJsonObject("egg");
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            boolean running = now.compareTo(egg.get("start").getAsString()) >= 0
                    && now.compareTo(egg.get("end").getAsString()) <= 0;
            JsonObject answer = new JsonObject();
            // 0: the activity runs; 1: it has not begun or is over
            answer.addProperty("status", running ? 0 : 1);
            answer.addProperty("swingEggUrl", System.getProperty("dreambook.server",
                    "http://127.0.0.1:" + BackendServer.DEFAULT_PORT) + egg.get("swingEggUrl").getAsString());
            return answer;
        });
        s.on("/web/egg.html", call -> new BackendServer.Page(
                "<html><head><meta charset=\"utf-8\"><title>摇彩蛋</title></head><body><h3>摇彩蛋</h3>"
                        + "<p>摇一摇，看看今天的彩蛋。</p></body></html>"));
        s.on("/core/bookcity/classify", call -> {
            // each category with the tags that its books carry, and how many books carry each:
            // the tag's list that a tag opens (ClassifyAdapter passes the tag alone)
            JsonArray classify = new JsonArray();
            for (JsonElement category : catalogue(s).getAsJsonArray("categories")) {
                int categoryId = category.getAsJsonObject().get("id").getAsInt();
                JsonArray tags = new JsonArray();
                for (JsonElement tag : catalogue(s).getAsJsonArray("tags")) {
                    int tagId = tag.getAsJsonObject().get("id").getAsInt();
                    int count = 0;
                    boolean inCategory = false;
                    for (JsonObject book : books(s)) {
                        if (hasTag(book, tagId)) {
                            count++;
                            inCategory |= book.get("bookCategory").getAsInt() == categoryId;
                        }
                    }
                    if (inCategory) {
                        JsonObject answer = new JsonObject();
                        answer.addProperty("tagId", tagId);
                        answer.addProperty("tagName", tag.getAsJsonObject().get("name").getAsString());
                        answer.addProperty("bookCount", count);
                        tags.add(answer);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("name", category.getAsJsonObject().get("name").getAsString());
                answer.add("tags", tags);
                classify.add(answer);
            }
            return classify;
        });
        s.on("/core/bookcity/rank/hot", call -> {
            List<JsonObject> books = books(s);
            books.sort(Comparator.comparingInt((JsonObject book) -> -book.get("bookReadTimes").getAsInt()));
            JsonArray rank = new JsonArray();
            for (JsonObject book : books.subList(0, Math.min(RANK_SIZE, books.size()))) {
                JsonObject answer = new JsonObject();
                answer.addProperty("bookGuid", book.get("bookGUID").getAsString());
                answer.addProperty("bookName", book.get("bookName").getAsString());
                answer.addProperty("readCount", book.get("bookReadTimes").getAsInt());
                rank.add(answer);
            }
            return rank;
        });
    }

    private static JsonObject page(BackendServer s) {
        return s.store.data("bookhome");
    }

    private static JsonObject catalogue(BackendServer s) {
        return s.store.data("books");
    }

    private static List<JsonObject> books(BackendServer s) {
        List<JsonObject> books = new ArrayList<>();
        for (JsonElement book : catalogue(s).getAsJsonArray("books")) {
            books.add(book.getAsJsonObject());
        }
        return books;
    }

    private static JsonObject book(BackendServer s, String guid) {
        for (JsonObject book : books(s)) {
            if (book.get("bookGUID").getAsString().equals(guid)) {
                return book;
            }
        }
        return null;
    }

    private static boolean hasTag(JsonObject book, int tagId) {
        for (JsonElement tag : book.getAsJsonArray("tags")) {
            if (tag.getAsInt() == tagId) {
                return true;
            }
        }
        return false;
    }

    /** the template of the request's templateId; 0 or none is the home template */
    private static JsonObject template(BackendServer s, BackendServer.Call call) {
        int id = call.intParam("templateId", 1);
        for (JsonElement template : page(s).getAsJsonArray("templates")) {
            if (template.getAsJsonObject().get("id").getAsInt() == (id == 0 ? 1 : id)) {
                return template.getAsJsonObject();
            }
        }
        throw new BackendServer.Refusal(404, "no template " + id);
    }

    /** the books of a floor: of a publisher or category, or the newest or most read, "count" of them */
    private static JsonArray bookItems(BackendServer s, JsonObject floor) {
        List<JsonObject> books = new ArrayList<>();
        for (JsonObject book : books(s)) {
            if ((!floor.has("publisher") || floor.get("publisher").getAsString().equals(book.get("bookPublisherID").getAsString()))
                    && (!floor.has("category") || floor.get("category").getAsInt() == book.get("bookCategory").getAsInt())) {
                books.add(book);
            }
        }
        String sort = floor.has("sort") ? floor.get("sort").getAsString() : "";
        if (sort.equals("newest")) {
            books.sort(Comparator.comparing((JsonObject book) -> book.get("bookCreateTime").getAsString()).reversed());
        } else if (sort.equals("mostRead")) {
            books.sort(Comparator.comparingInt((JsonObject book) -> -book.get("bookReadTimes").getAsInt()));
        }
        int count = floor.has("count") ? Math.min(floor.get("count").getAsInt(), books.size()) : books.size();
        JsonArray items = new JsonArray();
        for (JsonObject book : books.subList(0, count)) {
            JsonObject item = new JsonObject();
            item.addProperty("itemId", book.get("bookGUID").getAsString());
            item.addProperty("itemName", book.get("bookName").getAsString());
            item.addProperty("itemDesc", book.get("bookDESC").getAsString());
            item.addProperty("itemIcon", s.address() + "/files/cover/" + book.get("bookGUID").getAsString() + ".png");
            item.addProperty("vipFlag", book.get("vipFlag").getAsInt() == 1);
            items.add(item);
        }
        return items;
    }

    /** topics: the given tags that some book carries, with their book count; VIP when one is */
    private static JsonArray topicItems(BackendServer s, JsonArray tagIds) {
        JsonArray items = new JsonArray();
        for (JsonElement id : tagIds) {
            for (JsonElement element : catalogue(s).getAsJsonArray("tags")) {
                JsonObject tag = element.getAsJsonObject();
                if (tag.get("id").getAsInt() != id.getAsInt()) {
                    continue;
                }
                int count = 0;
                boolean vip = false;
                for (JsonObject book : books(s)) {
                    if (hasTag(book, id.getAsInt())) {
                        count++;
                        vip |= book.get("vipFlag").getAsInt() == 1;
                    }
                }
                if (count > 0) {
                    JsonObject item = new JsonObject();
                    item.addProperty("itemId", String.valueOf(id.getAsInt()));
                    item.addProperty("itemName", tag.get("name").getAsString());
                    item.addProperty("itemDesc", count + (count == 1 ? " book" : " books"));
                    item.addProperty("vipFlag", vip);
                    items.add(item);
                }
            }
        }
        return items;
    }
}
