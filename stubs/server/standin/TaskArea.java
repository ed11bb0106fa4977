/* Stand-in server, study task area: the student's lessons as tasks, banners, recommendations, cancelling a leave. */
package standin;

import standin.StandInServer.Account;
import standin.StandInServer.Fail;
import standin.StandInServer.Lesson;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class TaskArea {
    TaskArea(StandInServer s) {
        // Scheduled lessons that ended at most a week ago, by start time.
        s.get("api/task/list", r -> {
            Account a = r.user();
            List<Lesson> lessons = s.lessonsOf(a);
            if (lessons.isEmpty()) {
                throw new Fail(3025, "You have no class yet");
            }
            List<Object> out = new ArrayList<>();
            for (Lesson l : lessons) {
                if (l.startMin != null && s.end(l) > System.currentTimeMillis() - 7 * 86400000L) {
                    out.add(s.lessonJson(r, l, a));
                }
            }
            return out;
        });
        s.get("api/banner/list", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject b : s.data.banners) {
                out.add(StandInServer.map("linkType", b.get("linkType").getAsInt(),
                        "linkUrl", r.url(b.get("linkUrl").getAsString()), "coverUrl", r.url(b.get("coverUrl").getAsString())));
            }
            return out;
        });
        // Lessons with review work to do (type 1), then the static items of data.json.
        s.get("api/recommend/list", r -> {
            Account a = r.user();
            List<Object> out = new ArrayList<>();
            for (Lesson l : s.lessonsOf(a)) {
                if (l.workStatus == 1 && s.end(l) < System.currentTimeMillis()) {
                    StandInServer.Course c = s.course(l.courseId);
                    out.add(StandInServer.map("type", 1, "classSchId", l.classSchId, "level", l.level, "unit", l.unit,
                            "lesson", l.lesson, "courseType", c.courseType, "courseTypeName", c.courseTypeName, "courseName", c.enName));
                }
            }
            for (JsonObject item : s.data.recommend) {
                out.add(item);
            }
            if (out.isEmpty()) {
                throw new Fail(3034, "Nothing to recommend");
            }
            return out;
        });
        s.post("api/leave/cancel", r -> {
            Account a = r.user();
            Lesson l = s.lesson(r.i("classSchId"), 3010);
            if (s.duty(l, a) != 1) {
                throw new Fail(3030, "The leave is already cancelled");
            }
            if (System.currentTimeMillis() >= s.start(l)) {
                throw new Fail(3031, "The lesson has started, the leave can't be cancelled");
            }
            l.duty.put(String.valueOf(a.id), 0);
            return true;
        });
    }
}
