/* Stand-in server, review area: the ranking of a lesson's review, its puzzle boxes and the boxes' pages (/h5/review/). */
package standin;

import standin.StandInServer.Account;
import standin.StandInServer.Fail;
import standin.StandInServer.Lesson;
import standin.StandInServer.Puzzle;
import standin.StandInServer.Score;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ReviewArea {
    /** Last box check by user id, to refuse taps closer than a second (202). */
    final Map<Integer, Long> lastCheck = new HashMap<>();

    ReviewArea(StandInServer s) {
        // Best score first, then the shorter time; equal score and time share a rank.
        s.post("api/review/rank", r -> {
            Account a = r.user();
            Lesson l = s.lesson(r.i("classSchId"), 3020);
            List<Score> scores = new ArrayList<>();
            for (Score sc : s.data.scores) {
                if (sc.classSchId == l.classSchId) {
                    scores.add(sc);
                }
            }
            scores.sort(Comparator.comparingInt((Score sc) -> -sc.score).thenComparingInt(sc -> sc.time));
            Map<String, Object> self = StandInServer.map("rank", 0, "score", 0, "time", 0);
            List<Object> top = new ArrayList<>();
            for (int i = 0, rank = 0; i < scores.size(); i++) {
                Score sc = scores.get(i);
                Score prev = i > 0 ? scores.get(i - 1) : null;
                rank = prev != null && prev.score == sc.score && prev.time == sc.time ? rank : i + 1;
                Account who = sc.userId == null ? null : s.accountById(sc.userId);
                if (who != null && who.id == a.id) {
                    self = StandInServer.map("rank", rank, "score", sc.score, "time", sc.time);
                }
                if (top.size() < 10) {
                    top.add(StandInServer.map("rank", rank, "score", sc.score, "time", sc.time,
                            "name", who != null ? who.name : sc.name, "portrait", r.url(who != null ? who.portrait : sc.portrait),
                            "sex", who != null ? who.sex : sc.sex));
                }
            }
            return StandInServer.map("self", self, "topTen", top);
        });
        // Locked (0) until the review time after the start has passed or work began; done (2) once the work is done.
        s.post("api/review/puzzles", r -> {
            Account a = r.user();
            Lesson l = s.lesson(r.i("classSchId"), 3020);
            boolean open = l.workStatus > 0 || l.startMin != null
                    && System.currentTimeMillis() >= s.start(l) + s.config("reviewTime") * 1000L;
            Score mine = null;
            for (Score sc : s.data.scores) {
                mine = sc.classSchId == l.classSchId && sc.userId != null && sc.userId == a.id ? sc : mine;
            }
            List<Object> out = new ArrayList<>();
            for (Puzzle p : s.data.puzzles) {
                boolean done = open && l.workStatus >= 2;
                out.add(StandInServer.map("id", p.id, "name", p.name, "pageUrl", r.url(p.pageUrl), "imageUrl", r.url(p.imageUrl),
                        "lockImageUrl", r.url(p.lockImageUrl), "status", !open ? 0 : done ? 2 : 1,
                        "score", done && mine != null ? mine.score : 0, "time", done && mine != null ? mine.time : 0));
            }
            return out;
        });
        s.post("api/review/checkIsDoing", r -> {
            Account a = r.user();
            Lesson l = s.lesson(r.i("classSchId"), 3023);
            if (s.data.puzzles.stream().noneMatch(p -> p.id == r.i("puzzleBoxDetailId"))) {
                throw new Fail(3024, "No review questions for this box");
            }
            long now = System.currentTimeMillis();
            Long last = lastCheck.put(a.id, now);
            if (last != null && now - last < 1000) {
                throw new Fail(202, "Too fast");
            }
            return null;
        });
        // The box pages (h5/review/<box>?classSchId=..): "read" asks the app to record the unit's name through its bridge
        // and shows the score; "choose" picks the unit's name among the level's units. Both end with the app's "finish".
        s.raw("h5/review", (ex, box) -> {
            String id = StandInServer.query(ex).getOrDefault("classSchId", "");
            Lesson l = s.data.lessons.stream().filter(x -> String.valueOf(x.classSchId).equals(id)).findFirst().orElse(null);
            if (l == null || s.data.puzzles.stream().noneMatch(p -> p.pageUrl.startsWith("h5/review/" + box + "?"))) {
                StandInServer.send(ex, 404, "text/plain", "no review page: " + box + " " + id);
                return;
            }
            List<String> units = new ArrayList<>();
            String name = "";
            for (StandInServer.Level v : s.course(l.courseId).levels) {
                for (StandInServer.Unit u : v.level == l.level ? v.units : new ArrayList<StandInServer.Unit>()) {
                    units.add("'" + u.unitName.replace("'", "") + "'");
                    name = u.unit == l.unit ? u.unitName.replace("'", "") : name;
                }
            }
            String task = box.equals("read") ? "<p>Read aloud: <b>" + name + "</b></p><button onclick=\"ask({msgTag:'evaluate',index:0,sentence:'"
                    + name + "'})\">Record</button> <button onclick=\"ask({msgTag:'playRecord',index:0})\">Listen</button>"
                    : "<p>Which unit is this lesson in?</p><div id=\"c\"></div><script>[" + String.join(",", units)
                    + "].forEach(function(u){var b=document.createElement('button');b.textContent=u;b.onclick=function(){show(u=='" + name
                    + "'?'Right!':'Try again')};document.getElementById('c').appendChild(b)})</script>";
            StandInServer.send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Review</title>"
                    + "<script>function ask(m){window.JsToAndroid&&JsToAndroid.prompt(JSON.stringify(m))}"
                    + "function show(t){document.getElementById('out').textContent=t}"
                    + "window.webapi={homeworkRecordResult:function(m){m=JSON.parse(m);show(m.result.errId?'Not scored: '+m.result.error:'Score: '+m.score)},"
                    + "homeworkUploadResult:function(m){show(document.getElementById('out').textContent+' (saved)')},"
                    + "homeworkPlaybackFinished:function(id){}}</script></head><body><h1>Review: " + box + "</h1><p>Level " + l.level
                    + " Unit " + l.unit + " Lesson " + l.lesson + "</p>" + task + "<p id=\"out\"></p><button onclick=\"ask({msgTag:'finish'})\">Finish</button></body></html>");
        });
    }
}
