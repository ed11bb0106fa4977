/* Stand-in server, class room area: teacher of a lesson, room info, identity and entry checks, lesson start/end, evaluation, trial classes. */
package standin;

import standin.StandInServer.Account;
import standin.StandInServer.Fail;
import standin.StandInServer.Lesson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

final class ClassRoomArea {
    ClassRoomArea(StandInServer s) {
        s.post("api/class/teacher", r -> s.teacherJson(r, s.lesson(r.i("classSchId"), 3026)));
        s.get("api/class/room", r -> {
            Lesson l = s.lesson(r.i("classSchId"), 3010);
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            long now = System.currentTimeMillis();
            return StandInServer.map("id", l.classSchId, "classId", l.classId, "courseId", l.courseId,
                    "coursePattern", l.coursePattern, "coursewareId", l.classSchId, "classDate", day.format(new Date(s.start(l))),
                    "href", r.url("h5/courseware/" + l.classSchId + "/1"), "index", l.index, "isDel", 0, "debug", 0,
                    "lesson", l.lesson, "level", l.level, "unit", l.unit, "schId", l.schId, "tchId", l.teacher,
                    "status", l.startMin == null || now < s.start(l) ? 0 : now < s.end(l) ? 1 : 2,
                    "testClass", l.mockType != null ? 1 : 0, "testClassType", l.mockType != null ? l.mockType : 0, "versions", 1);
        });
        // 0: the account is a student of the lesson (a parent's), or it is a trial class: the app watches as auditor; 1: anyone
        // else: the app enters as assistant.
        s.post("api/class/checkIdentity", r -> s.identity(s.lesson(r.i("id"), 3008), r.user()));
        s.post("api/class/checkEnter", r -> {
            Account a = r.user();
            Lesson l = s.lesson(r.i("id"), 3010);
            long now = System.currentTimeMillis();
            if (l.mockType == null && !l.students.contains(a.id)) {
                throw new Fail(3009, "You are not in this class");
            }
            if (l.mockType == null && s.duty(l, a) == 1) {
                throw new Fail(3029, "You asked for leave for this lesson");
            }
            if (l.startMin == null || now < s.start(l) - s.config("aheadEnterRoom") * 1000L) {
                throw new Fail(3008, "The class has not started yet");
            }
            if (s.over(l)) {
                throw new Fail(3018, "The class is over");
            }
            return null;
        });
        s.post("api/class/start", r -> {
            Account a = r.user();
            Lesson l = s.lesson(r.i("classSchId"), 3010);
            return StandInServer.map("evaluateStatus", s.evaluateStatus(l, a),
                    "replayInfo", s.lessonJson(r, l, a).get("replayInfo"));
        });
        // The student is in the room: counted as attended.
        s.post("api/class/startLesson", r -> {
            s.lesson(r.i("classSchId"), 3010).duty.put(String.valueOf(r.i("stuId")), 0);
            return null;
        });
        s.post("api/class/endLesson", r -> {
            s.lesson(r.i("classSchId"), 3010);
            return null;
        });
        s.post("api/class/evaluate", r -> {
            Lesson l = s.lesson(r.i("classSchId"), 3010);
            if (!s.evaluated.add(r.user().id + ":" + l.classSchId)) {
                throw new Fail(3027, "This lesson is already evaluated");
            }
            return null;
        });
        s.get("api/mock/list", r -> {
            List<Object> out = new ArrayList<>();
            for (Lesson l : s.data.lessons) {
                if (l.mockType != null) {
                    out.add(StandInServer.map("type", l.mockType, "level", l.level, "unit", l.unit, "lesson", l.lesson,
                            "tchName", s.teacher(l.teacher).name, "classBeginTime", s.start(l), "classEndTime", s.end(l),
                            "classSchId", l.classSchId, "classId", l.classId));
                }
            }
            return out;
        });
    }
}
