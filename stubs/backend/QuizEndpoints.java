package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The question challenge (quiz.json) of the asking user (the "mxr-key" header): challenge info
 * with cards, chances, records and correct rates by tag, PK results, medals earned, this week's
 * ranking, the share reward (once a day) and the tool store, whose tools are bought with the
 * user's diamonds of users.json.
 */
public class QuizEndpoints {

    static void register(BackendServer s) {
        s.on("/core/qa/challenge/info", call -> {
            JsonObject data = s.store.data("quiz");
            JsonObject player = player(s.store, call.uid());
            JsonObject answer = new JsonObject();
            JsonArray lastWeek = sorted(data.getAsJsonArray("lastWeek"));
            int place = place(lastWeek, call.uid());
            answer.addProperty("lastWeekRanking", place);
            int beaten = 0;
            if (place > 0) {
                int own = lastWeek.get(place - 1).getAsJsonObject().get("continuousCorrectNum").getAsInt();
                for (JsonElement entry : lastWeek) {
                    if (entry.getAsJsonObject().get("continuousCorrectNum").getAsInt() < own) {
                        beaten++;
                    }
                }
            }
            answer.addProperty("beatPerCent", lastWeek.size() == 0 ? 0 : beaten * 100 / lastWeek.size());
            answer.add("bestRecord", player.get("bestRecord"));
            answer.add("reliveCardNum", player.get("reliveCardNum"));
            answer.add("removeWrongCardNum", player.get("removeWrongCardNum"));
            int used = 0;
            for (JsonElement day : player.getAsJsonArray("plays")) {
                if (day.getAsString().equals(LocalDate.now().toString())) {
                    used++;
                }
            }
            answer.addProperty("usedNum", used);
            answer.add("totalNum", data.get("totalNum"));
            JsonArray stats = new JsonArray();
            JsonObject answers = player.getAsJsonObject("answers");
            for (JsonElement tag : data.getAsJsonArray("tags")) {
                JsonArray counts = answers.getAsJsonArray(tag.getAsString());
                int asked = counts == null ? 0 : counts.get(0).getAsInt();
                JsonObject stat = new JsonObject();
                stat.add("tagName", tag);
                stat.addProperty("correctRate", asked == 0 ? 0 : counts.get(1).getAsInt() * 100 / asked);
                stats.add(stat);
            }
            answer.add("qaChallengeUserAnswerStats", stats);
            return answer;
        });
        s.on("/core/qa/pk/info", call -> {
            int[] results = pkResults(s.store, signedIn(call));
            JsonObject answer = new JsonObject();
            answer.addProperty("win", results[0]);
            answer.addProperty("lose", results[1]);
            answer.addProperty("draw", results[2]);
            return answer;
        });
        s.on("/core/qa/medal/list", call -> {
            JsonObject player = player(s.store, call.uid());
            int wins = pkResults(s.store, call.uid())[0];
            JsonArray medals = new JsonArray();
            for (JsonElement element : s.store.data("quiz").getAsJsonArray("medals")) {
                JsonObject medal = element.getAsJsonObject().deepCopy();
                int reached = "win".equals(medal.get("kind").getAsString())
                        ? wins : player.get("bestRecord").getAsInt();
                medal.addProperty("isHold", reached >= medal.get("need").getAsInt() ? 1 : 0);
                medals.add(medal);
            }
            JsonObject answer = new JsonObject();
            answer.add("medalVos", medals);
            return answer;
        });
        s.on("/core/qa/rank/week", call -> {
            int uid = signedIn(call);
            JsonArray ranked = sorted(s.store.data("quiz").getAsJsonArray("thisWeek"));
            int place = place(ranked, uid);
            JsonObject answer = new JsonObject();
            answer.add("qaChallengeRankingInfoList", ranked);
            answer.add("userLogo", UserEndpoints.user(s.store, uid).get("icon"));
            answer.addProperty("continuousCorrectNum", place == 0 ? 0
                    : ranked.get(place - 1).getAsJsonObject().get("continuousCorrectNum").getAsInt());
            answer.addProperty("userRanking", place);
            return answer;
        });
        s.on("/core/share/success", call -> {
            JsonObject player = player(s.store, call.uid());
            String today = LocalDate.now().toString();
            JsonObject answer = new JsonObject();
            if (!today.equals(player.has("sharedOn") ? player.get("sharedOn").getAsString() : null)) {
                player.addProperty("sharedOn", today);
                for (Map.Entry<String, JsonElement> card : s.store.data("quiz").getAsJsonObject("shareReward").entrySet()) {
                    player.addProperty(card.getKey(), player.get(card.getKey()).getAsInt() + card.getValue().getAsInt());
                    answer.add(card.getKey(), card.getValue());
                }
            }
            return answer;
        });
        s.on("/core/qa/tools/list", call -> {
            JsonArray tools = s.store.data("quiz").getAsJsonArray("tools");
            int page = Math.max(1, call.intParam("page", 1));
            int rows = Math.max(1, call.intParam("rows", 10));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * rows; i < Math.min(tools.size(), page * rows); i++) {
                list.add(tools.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            answer.addProperty("hasMore", page * rows < tools.size());
            return answer;
        });
        s.on("/core/qa/tools/buy", call -> {
            int uid = signedIn(call);
            JsonObject tool = null;
            for (JsonElement element : s.store.data("quiz").getAsJsonArray("tools")) {
                if (element.getAsJsonObject().get("id").getAsInt() == call.intParam("toolId", -1)) {
                    tool = element.getAsJsonObject();
                }
            }
            if (tool == null) {
                throw new BackendServer.Refusal(404, "no such tool");
            }
            JsonObject user = UserEndpoints.user(s.store, uid);
            int price = tool.get("coinNum").getAsInt();
            int diamonds = user.get("diamonds").getAsInt();
            if (diamonds < price) {
                throw new BackendServer.Refusal(2, "not enough diamonds");
            }
            user.addProperty("diamonds", diamonds - price);
            String card = tool.get("type").getAsInt() == 1 ? "reliveCardNum" : "removeWrongCardNum";
            JsonObject player = player(s.store, uid);
            player.addProperty(card, player.get(card).getAsInt() + tool.get("num").getAsInt());
            RechargeEndpoints.addBill(s.store, uid, (tool.get("type").getAsInt() == 1 ? "复活卡x" : "除错卡x")
                    + tool.get("num").getAsInt(), -price);
            JsonObject answer = new JsonObject();
            answer.addProperty("diamonds", diamonds - price);
            answer.add(card, player.get(card));
            return answer;
        });
    }

    /** the asking user's id; a guest is refused */
    private static int signedIn(BackendServer.Call call) {
        if (call.uid() == 0) {
            throw new BackendServer.Refusal(401, "login first");
        }
        return call.uid();
    }

    /** the user's wins, losses and draws in PK */
    private static int[] pkResults(BackendServer.Store store, int uid) {
        int[] results = new int[3];
        for (JsonElement element : store.data("quiz").getAsJsonArray("pk")) {
            JsonObject pk = element.getAsJsonObject();
            int own;
            int other;
            if (pk.get("a").getAsInt() == uid) {
                own = pk.get("scoreA").getAsInt();
                other = pk.get("scoreB").getAsInt();
            } else if (pk.get("b").getAsInt() == uid) {
                own = pk.get("scoreB").getAsInt();
                other = pk.get("scoreA").getAsInt();
            } else {
                continue;
            }
            results[own > other ? 0 : own < other ? 1 : 2]++;
        }
        return results;
    }

    /** a week's entries, the longest run of correct answers first */
    private static JsonArray sorted(JsonArray week) {
        List<JsonElement> entries = new ArrayList<>();
        week.forEach(entries::add);
        entries.sort((a, b) -> b.getAsJsonObject().get("continuousCorrectNum").getAsInt()
                - a.getAsJsonObject().get("continuousCorrectNum").getAsInt());
        JsonArray ranked = new JsonArray();
        entries.forEach(ranked::add);
        return ranked;
    }

    /** the user's challenge record, made empty on the first visit; a guest is refused */
    private static JsonObject player(BackendServer.Store store, int uid) {
        if (uid == 0) {
            throw new BackendServer.Refusal(401, "login first");
        }
        UserEndpoints.user(store, uid);
        JsonArray players = store.data("quiz").getAsJsonArray("players");
        for (JsonElement element : players) {
            if (element.getAsJsonObject().get("userId").getAsInt() == uid) {
                return element.getAsJsonObject();
            }
        }
        JsonObject player = new JsonObject();
        player.addProperty("userId", uid);
        player.addProperty("reliveCardNum", 0);
        player.addProperty("removeWrongCardNum", 0);
        player.addProperty("bestRecord", 0);
        player.add("plays", new JsonArray());
        player.add("answers", new JsonObject());
        players.add(player);
        return player;
    }

    /** the place (1 for the first) of the user in a ranking, 0 when not in it */
    private static int place(JsonArray ranking, int uid) {
        for (int i = 0; i < ranking.size(); i++) {
            if (ranking.get(i).getAsJsonObject().get("userId").getAsInt() == uid) {
                return i + 1;
            }
        }
        return 0;
    }
}
