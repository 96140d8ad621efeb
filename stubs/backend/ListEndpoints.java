package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The lists that screens opened with data show: the books of a tag, from the catalogue
 * (books.json); the label groups with the user's labels ticked (the labels of my.json); the
 * user's notices and private messages (main.json's notices, their readers kept with the user).
 * Its own data, lists.json: the groups and the name of the app's own sender (id 0).
 */
class ListEndpoints {

    static void register(BackendServer s) {
        s.onPrefix("/core/tag/books/", call -> tagBooks(s, call.tail("/core/tag/books/")));
        s.on("/user/label/all", call -> labelGroups(s, MainEndpoints.loginUser(s, call)));
        s.on("/core/notice/list", call -> notices(s, MainEndpoints.loginUser(s, call), call.param("type")));
        s.on("/core/notice/read", call -> {
            JsonArray read = MainEndpoints.list(MainEndpoints.loginUser(s, call), "readNotices");
            JsonPrimitive id = new JsonPrimitive(call.intParam("noticeId", 0));
            if (!read.contains(id)) {
                read.add(id);
            }
            return new JsonObject();
        });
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

    /** each group with its labels, those that the user follows selected */
    private static JsonArray labelGroups(BackendServer s, JsonObject user) {
        JsonArray mine = MainEndpoints.list(user, "labels");
        JsonArray answer = new JsonArray();
        for (JsonElement element : s.store.data("lists").getAsJsonArray("labelGroups")) {
            JsonObject group = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.add("parentAttentionName", group.get("name"));
            row.addProperty("parentAttentionIcon", "");
            JsonArray rgb = group.getAsJsonArray("rgb");
            row.add("rRgb", rgb.get(0));
            row.add("gRgb", rgb.get(1));
            row.add("bRgb", rgb.get(2));
            JsonArray labels = new JsonArray();
            for (JsonElement id : group.getAsJsonArray("labels")) {
                for (JsonElement label : s.store.data("my").getAsJsonArray("labels")) {
                    if (label.getAsJsonObject().get("attentionId").equals(id)) {
                        JsonObject child = label.getAsJsonObject().deepCopy();
                        child.addProperty("selected", mine.contains(id) ? 1 : 0);
                        labels.add(child);
                    }
                }
            }
            row.add("attentions", labels);
            answer.add(row);
        }
        return answer;
    }

    /** the notices of the type to the user or to all, newest first; hasread 2 once read, else 1 */
    private static JsonArray notices(BackendServer s, JsonObject user, String type) {
        JsonArray read = MainEndpoints.list(user, "readNotices");
        JsonArray answer = new JsonArray();
        JsonArray all = s.store.data("main").getAsJsonArray("notices");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject notice = all.get(i).getAsJsonObject();
            int to = notice.get("to").getAsInt();
            if ((to == 0 || to == user.get("userId").getAsInt()) && notice.get("type").getAsString().equals(type)) {
                int from = notice.get("from").getAsInt();
                JsonObject sender = from == 0 ? null : UserEndpoints.user(s.store, from);
                JsonObject row = new JsonObject();
                row.add("noticeId", notice.get("id"));
                row.addProperty("senderId", from);
                row.add("senderName", sender == null ? s.store.data("lists").get("appSender") : sender.get("nickName"));
                row.add("senderIcon", sender == null ? new JsonPrimitive("") : sender.get("icon"));
                row.add("title", notice.get("title"));
                row.add("sendTime", notice.get("time"));
                row.addProperty("hasread", read.contains(notice.get("id")) ? 2 : 1);
                answer.add(row);
            }
        }
        return answer;
    }
}
