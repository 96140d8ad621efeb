package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The lists that screens opened with data show: the books of a tag, from the catalogue
 * (books.json).
 */
class ListEndpoints {

    static void register(BackendServer s) {
        s.onPrefix("/core/tag/books/", call -> tagBooks(s, call.tail("/core/tag/books/")));
    }

    /** the tag's name and the catalogue's books that carry it */
    private static JsonObject tagBooks(BackendServer s, String tagId) {
        JsonObject catalogue = s.store.data("books");
        JsonObject answer = new JsonObject();
        answer.addProperty("tagName", "");
        for (JsonElement tag : catalogue.getAsJsonArray("tags")) {
            if (tag.getAsJsonObject().get("id").getAsString().equals(tagId)) {
                answer.add("tagName", tag.getAsJsonObject().get("name"));
            }
        }
        JsonArray books = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray("books")) {
            JsonObject book = element.getAsJsonObject();
            boolean tagged = false;
            for (JsonElement id : book.getAsJsonArray("tags")) {
                tagged |= id.getAsString().equals(tagId);
            }
            if (tagged) {
                JsonObject row = new JsonObject();
                row.add("bookGUID", book.get("bookGUID"));
                row.add("bookName", book.get("bookName"));
                books.add(row);
            }
        }
        answer.add("books", books);
        return answer;
    }
}
