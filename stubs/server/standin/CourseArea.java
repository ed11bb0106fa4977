/* Stand-in server, course area: the student's courses, levels and units, and the lessons of a unit. */
package standin;

import standin.StandInServer.Account;
import standin.StandInServer.Course;
import standin.StandInServer.Fail;
import standin.StandInServer.Lesson;
import standin.StandInServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CourseArea {
    final StandInServer s;

    CourseArea(StandInServer s) {
        this.s = s;
        // One entry per course the student has lessons in, at its first lesson not over (else its last one).
        s.get("api/course/list", r -> {
            Account a = r.user();
            Map<Integer, Lesson> current = new LinkedHashMap<>();
            for (Lesson l : s.lessonsOf(a)) {
                Lesson before = current.get(l.courseId);
                if (l.startMin != null && (before == null || s.over(before))) {
                    current.put(l.courseId, l);
                }
            }
            if (current.isEmpty()) {
                throw new Fail(3001, "No course yet");
            }
            List<Object> out = new ArrayList<>();
            for (Lesson l : current.values()) {
                Course c = s.course(l.courseId);
                out.add(StandInServer.map("courseId", c.courseId, "courseType", c.courseType, "courseTypeName", c.courseTypeName,
                        "cnName", c.cnName, "enName", c.enName, "coverUrl", r.url(c.coverUrl),
                        "level", l.level, "unit", l.unit, "lesson", l.lesson));
            }
            return out;
        });
        s.get("api/course/current", r -> {
            Account a = r.user();
            Lesson at = s.waiting(a);
            List<Lesson> all = s.lessonsOf(a);
            if (at == null && !all.isEmpty()) {
                at = all.get(all.size() - 1);
            }
            if (at == null) {
                throw new Fail(3025, "You have no class yet");
            }
            return unit(r, a, at.courseId, at.level, at.unit);
        });
        s.post("api/course/lessons", r -> {
            Account a = r.user();
            if (s.lessonsOf(a).isEmpty()) {
                throw new Fail(3025, "You have no class yet");
            }
            return unit(r, a, r.i("courseId"), r.i("level"), r.i("unit"));
        });
        s.post("api/course/levels", r -> {
            Account a = r.user();
            Course c = s.course(r.i("courseId"));
            if (c == null) {
                throw new Fail(3021, "No such course");
            }
            Lesson at = s.waiting(a);
            List<Object> out = new ArrayList<>();
            for (StandInServer.Level level : c.levels) {
                List<Object> units = new ArrayList<>();
                for (StandInServer.Unit u : level.units) {
                    boolean current = at != null && at.courseId == c.courseId && at.level == level.level && at.unit == u.unit;
                    units.add(StandInServer.map("unit", u.unit, "unitName", u.unitName, "iconUrl", r.url(u.iconUrl), "currentStudy", current));
                }
                out.add(StandInServer.map("level", level.level, "units", units));
            }
            return out;
        });
    }

    /** The student's lessons of one unit as LessonListBean data. */
    Object unit(Req r, Account a, int courseId, int level, int unit) throws Fail {
        Course c = s.course(courseId);
        Lesson waiting = s.waiting(a);
        List<Object> lessons = new ArrayList<>();
        int started = 1;
        boolean here = false;
        for (Lesson l : s.lessonsOf(a)) {
            if (l.courseId == courseId && l.level == level && l.unit == unit) {
                lessons.add(s.lessonJson(r, l, a));
                here |= l == waiting;
                started = l.startMin != null && s.start(l) < System.currentTimeMillis() ? l.lesson : started;
            }
        }
        if (c == null || lessons.isEmpty()) {
            throw new Fail(3003, "No lessons in this unit");
        }
        return StandInServer.map("courseId", courseId, "level", level, "unit", unit, "courseName", c.enName,
                "courseType", c.courseType, "courseCnName", c.cnName, "courseEnName", c.enName,
                "lastStudyLesson", here ? waiting.lesson : started, "waitingStudyClassSchId", here ? waiting.classSchId : 0, "lessons", lessons);
    }
}
