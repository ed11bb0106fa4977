/*
 * Stand-in server, homework area (HomeworkActivity): a lesson's homework, the heartbeat while it is done, its cancel,
 * and its submission, marked against the answers in data.json. A choice (type 0) is right when its checkIndexs are the
 * answer's option indexes; a speech answer (type 2) when its score (the app sends the engine's overall / 10) is 6 or
 * more; a question left out is wrong. The score is the share of right answers in percent, the duration the seconds
 * since the homework was fetched.
 */
package standin;

import standin.StandInServer.Account;
import standin.StandInServer.Fail;
import standin.StandInServer.Lesson;
import standin.StandInServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class HomeworkArea {
    /** No homework for the class, or the user isn't its student. */
    static final int NO_HOMEWORK = 3010;
    /** The homework isn't being done (never fetched, cancelled or handed in). */
    static final int NOT_DOING = 3011;
    /** The homework was fetched again in another session (another device) since. */
    static final int ELSEWHERE = 3012;

    /** The homework a user is doing, by user id. */
    final Map<Integer, Doing> doing = new HashMap<>();

    static final class Doing {
        final JsonObject homework;
        final String token;
        final long start = System.currentTimeMillis();

        Doing(JsonObject homework, String token) {
            this.homework = homework;
            this.token = token;
        }
    }

    HomeworkArea(StandInServer s) {
        s.post("api/homework/get", r -> {
            Account a = r.user();
            Lesson l = s.lesson(r.i("classSchId"), NO_HOMEWORK);
            JsonObject homework = null;
            for (JsonObject h : s.data.homeworks) {
                homework = h.get("classSchId").getAsInt() == l.classSchId ? h : homework;
            }
            if (homework == null || l.classId != r.i("classId") || !l.students.contains(a.id)) {
                throw new Fail(NO_HOMEWORK, "No homework for this class");
            }
            doing.put(a.id, new Doing(homework, r.token));
            JsonArray questions = new JsonArray();
            for (JsonElement e : homework.getAsJsonArray("questions")) {
                JsonObject q = e.getAsJsonObject().deepCopy();
                q.remove("answer");
                absolute(r, q, "stemImage", "stemAudio");
                for (JsonElement o : q.has("options") ? q.getAsJsonArray("options") : new JsonArray()) {
                    absolute(r, o.getAsJsonObject(), "image", "audio");
                }
                questions.add(q);
            }
            return StandInServer.map("id", homework.get("id").getAsInt(), "questions", questions);
        });
        s.post("api/homework/heartbeat", r -> {
            check(r);
            return null;
        });
        s.post("api/homework/cancel", r -> {
            check(r);
            doing.remove(r.user().id);
            return null;
        });
        s.post("api/homework/submit", r -> {
            Doing d = check(r);
            Map<Integer, JsonObject> answers = new HashMap<>();
            for (JsonElement e : r.body.has("questions") ? r.body.getAsJsonArray("questions") : new JsonArray()) {
                answers.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
            }
            int right = 0, total = 0;
            for (JsonElement e : d.homework.getAsJsonArray("questions")) {
                JsonObject q = e.getAsJsonObject();
                JsonObject given = answers.get(q.get("id").getAsInt());
                total++;
                if (given != null && (q.get("type").getAsInt() == 2 ? given.has("score") && given.get("score").getAsInt() >= 6
                        : given.has("checkIndexs") && indexes(given.getAsJsonArray("checkIndexs")).equals(indexes(q.getAsJsonArray("answer"))))) {
                    right++;
                }
            }
            doing.remove(r.user().id);
            return StandInServer.map("id", d.homework.get("id").getAsInt(), "rightCnt", right, "wrongCnt", total - right,
                    "score", Math.round(100f * right / total), "duration", (int) ((System.currentTimeMillis() - d.start) / 1000));
        });
    }

    private Doing check(Req r) throws Fail {
        Doing d = doing.get(r.user().id);
        if (d == null || d.homework.get("id").getAsInt() != r.i("id")) {
            throw new Fail(NOT_DOING, "This homework isn't open");
        }
        if (!d.token.equals(r.token)) {
            throw new Fail(ELSEWHERE, "This homework was opened on another device");
        }
        return d;
    }

    private static Set<Integer> indexes(JsonArray array) {
        Set<Integer> out = new HashSet<>();
        array.forEach(e -> out.add(e.getAsInt()));
        return out;
    }

    private static void absolute(Req r, JsonObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k)) {
                o.addProperty(k, r.url(o.get(k).getAsString()));
            }
        }
    }
}
