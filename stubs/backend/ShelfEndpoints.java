package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The shelf's endpoints: the asking user's collected books (users.json, each user's "collect"
 * list of book GUIDs), and the store status of the books on a device's shelf against the
 * catalogue of books.json.
 */
public class ShelfEndpoints {

    /** the book has an update: the catalogue's book is newer than the device's copy */
    static final int STATUS_UPDATE = 1;
    /** the catalogue no longer has the book */
    static final int STATUS_OFF_STORE = 2;

    static void register(BackendServer s) {
        s.on("/core/collect/add", call -> {
            JsonArray collect = collect(s.store, call);
            for (String guid : guids(call)) {
                if (book(s.store, guid) == null) {
                    throw new BackendServer.Refusal(404, "no such book: " + guid);
                }
                if (!collect.contains(new JsonPrimitive(guid))) {
                    collect.add(guid);
                }
            }
            return collectAnswer(collect);
        });
        s.on("/core/collect/cancel", call -> {
            JsonArray collect = collect(s.store, call);
            for (String guid : guids(call)) {
                collect.remove(new JsonPrimitive(guid));
            }
            return collectAnswer(collect);
        });
        // books: [{"bookGUID", "createDate"}] of the device; the answer gives each its status
        s.on("/core/book/status", call -> {
            JsonElement books = call.body.get("books");
            if (books == null || !books.isJsonArray()) {
                throw new BackendServer.Refusal(1, "missing books");
            }
            JsonArray answer = new JsonArray();
            for (JsonElement element : books.getAsJsonArray()) {
                JsonObject local = element.getAsJsonObject();
                String guid = local.get("bookGUID").getAsString();
                JsonObject book = book(s.store, guid);
                int status = 0;
                if (book == null) {
                    status = STATUS_OFF_STORE;
                } else {
                    String localDate = local.has("createDate") ? local.get("createDate").getAsString() : "";
                    // both dates are "yyyy-MM-dd HH:mm:ss": their text order is their time order
                    if (!localDate.isEmpty() && book.get("bookCreateTime").getAsString().compareTo(localDate) > 0) {
                        status = STATUS_UPDATE;
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("bookGUID", guid);
                row.addProperty("bookStatus", status);
                if (book != null) {
                    row.addProperty("createDate", book.get("bookCreateTime").getAsString());
                }
                answer.add(row);
            }
            return answer;
        });
    }

    /** the asking user's list of collected GUIDs, made when missing; a guest is refused */
    private static JsonArray collect(BackendServer.Store store, BackendServer.Call call) {
        JsonObject user = UserEndpoints.user(store, call.uid());
        if (!user.has("collect")) {
            user.add("collect", new JsonArray());
        }
        return user.getAsJsonArray("collect");
    }

    private static String[] guids(BackendServer.Call call) {
        String guids = call.param("bookGuids");
        if (guids == null || guids.trim().isEmpty()) {
            throw new BackendServer.Refusal(1, "missing bookGuids");
        }
        return guids.trim().split("\\s*,\\s*");
    }

    private static JsonObject collectAnswer(JsonArray collect) {
        JsonObject answer = new JsonObject();
        answer.add("collect", collect);
        return answer;
    }

    /** the catalogue's book of this GUID, null when there is none */
    static JsonObject book(BackendServer.Store store, String guid) {
        for (JsonElement book : store.data("books").getAsJsonArray("books")) {
            if (guid.equals(book.getAsJsonObject().get("bookGUID").getAsString())) {
                return book.getAsJsonObject();
            }
        }
        return null;
    }
}
