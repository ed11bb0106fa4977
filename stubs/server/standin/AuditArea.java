/* Stand-in server, supervisor area: today's supervision schedules and the classes of one. */
package standin;

import standin.StandInServer.Fail;
import standin.StandInServer.Lesson;
import standin.StandInServer.Sch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

final class AuditArea {
    AuditArea(StandInServer s) {
        s.get("api/audit/schedules", r -> {
            int me = r.user().id;
            SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
            hm.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            List<Object> out = new ArrayList<>();
            for (Sch sch : s.data.schedules) {
                if (sch.supervisors.contains(me)) {
                    long start = s.anchor + sch.startMin * 60000L;
                    out.add(StandInServer.map("schId", sch.schId,
                            "schTime", hm.format(new Date(start)) + "-" + hm.format(new Date(start + sch.minutes * 60000L))));
                }
            }
            return out;
        });
        s.post("api/audit/classes", r -> {
            int me = r.user().id;
            int schId = r.i("schId");
            if (s.data.schedules.stream().noneMatch(sch -> sch.schId == schId && sch.supervisors.contains(me))) {
                throw new Fail(3001, "No such schedule");
            }
            List<Object> out = new ArrayList<>();
            for (Lesson l : s.data.lessons) {
                if (l.schId == schId) {
                    List<Object> stuList = new ArrayList<>();
                    List<String> stuNames = new ArrayList<>();
                    for (int id : l.students) {
                        StandInServer.Account a = s.accountById(id);
                        stuList.add(StandInServer.map("stuName", a.name, "duty", s.duty(l, a)));
                        stuNames.add(a.name);
                    }
                    StandInServer.Teacher t = s.teacher(l.teacher);
                    out.add(StandInServer.map("schId", schId, "classSchId", l.classSchId, "classId", l.classId,
                            "className", s.course(l.courseId).enName + " " + l.classId, "tchId", t.id, "tchName", t.name,
                            "lesson", l.lesson, "unit", l.unit, "level", l.level, "stuList", stuList, "stuNames", stuNames));
                }
            }
            return out;
        });
    }
}
