package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The app's behaviour report (com.syviria.report): each upload, its pages and taps, is kept in
 * memory under report.uploads.
 */
public class ReportEndpoints {

    static void register(BackendServer s) {
        s.on("/core/report/behavior", call -> {
            JsonArray pages = call.body.getAsJsonArray("pages");
            if (pages == null) {
                throw new BackendServer.Refusal(1, "no pages");
            }
            JsonObject store = s.store.data("report");
            if (!store.has("uploads")) {
                store.add("uploads", new JsonArray());
            }
            store.getAsJsonArray("uploads").add(call.body);
            return String.valueOf(pages.size());
        });
    }
}
