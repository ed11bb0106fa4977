/*
 * Stand-in for the classroom websocket (socket_server in src/main/assets/server.properties): okhttp's
 * MockWebServer upgrades each request for /ws to a websocket, and this class plays the room server.
 * Every message is a JSON object with "msgTag" and the sender's "accessToken", "userId", "roomId".
 * A client's messages and the answers, computed from the message, data.json and the room's state:
 *   101 login      -> 101 with the room: channel, heartbeat, page, class state, times (seconds), courseware
 *                     XML (companionUrl), teacher, students with their mic/camera/courseware flags and
 *                     trophies, assistant and auditors; the others in the room get 5001. An unknown token
 *                     answers errorCode 102, an unknown room 101, a role that api/class/checkIdentity doesn't
 *                     give the user for the lesson 116 (STUDENT and AUDITOR: a student of the lesson, or
 *                     anyone in a trial class; ASSIST: anyone else). A second login of the same user takes
 *                     over: the first connection gets 5005.
 *   11 heartbeat, 12 ping (also before the login) -> the same tag back.   6002 room info -> 5004 with the users.
 *   2010 hand raise -> 2010 to the room.   6001 trophies -> 5003 with each user's new total, to the room.
 *   2004 choice answer, 7002 assistant stage, 3000-4999 courseware messages -> passed to the others.
 *   102 logout, or a closed connection -> the user is offline; the others get 5002.   6008 -> closed.
 * The teacher is a test, or whoever runs StandInServer.main and types "<roomId> <json>" lines on its
 * console: teacher(roomId, json) sends a message to everyone in the room as the teacher would; 5006 starts
 * the class, 2007/2014 set the page, 5007/5008/5009 set the flags the room info then reports, and the last
 * 7001/7002/7003 (stage, assistant, curtain) come again to who enters (clientTransSave).
 * received(msgTag) lists what clients sent, oldest first.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class ClassroomSocket {
    /** MockWebServer's log, held so that its quieter level stays. */
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger(MockWebServer.class.getName());
    private final StandInServer s;
    private final Map<Integer, Room> rooms = new HashMap<>();
    private final Map<Integer, List<JsonObject>> received = new HashMap<>();
    private MockWebServer web;

    /** A lesson's room: who is connected, their flags and trophies, the page and the class state. */
    private static final class Room {
        final StandInServer.Lesson lesson;
        final Map<Integer, WebSocket> online = new LinkedHashMap<>();
        final List<Integer> students = new ArrayList<>();
        /** The role each user entered in: STUDENT, AUDITOR or ASSIST. */
        final Map<Integer, String> roles = new LinkedHashMap<>();
        final Map<Integer, int[]> flags = new HashMap<>();
        final Map<Integer, Integer> awards = new HashMap<>();
        /** The last stage (7001), assistant (7002) and curtain (7003) messages, replayed to who enters. */
        final Map<Integer, JsonObject> saved = new LinkedHashMap<>();
        int pageIndex;
        long classStartTime;

        Room(StandInServer.Lesson lesson) {
            this.lesson = lesson;
            students.addAll(lesson.students);
        }

        /** micphoneEnabled, cameraEnabled, h5Enabled. */
        int[] flags(int userId) {
            return flags.computeIfAbsent(userId, k -> new int[]{1, 1, 0});
        }
    }

    ClassroomSocket(StandInServer s) {
        this.s = s;
    }

    /** Port 0 picks a free one (bound for reuse, as a given port is, so that a later run may take it again). */
    public ClassroomSocket start(int port) throws IOException {
        if (port == 0) {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
        }
        LOG.setLevel(java.util.logging.Level.WARNING);
        web = new MockWebServer();
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return "/ws".equals(request.getRequestUrl().encodedPath())
                        ? new MockResponse().withWebSocketUpgrade(new Client()) : new MockResponse().setResponseCode(404);
            }
        });
        web.start(port);
        return this;
    }

    public int port() {
        return web.getPort();
    }

    /** Stops the server; its connections close with it. */
    public void stop() {
        try {
            if (web != null) {
                web.shutdown();
            }
        } catch (IOException ignored) {
            // already down
        }
    }

    /** What clients sent with this tag, oldest first. */
    public synchronized List<JsonObject> received(int msgTag) {
        return new ArrayList<>(received.getOrDefault(msgTag, new ArrayList<>()));
    }

    /** Sends each "<roomId> <json>" line read as the room's teacher (the console of main). */
    void console(java.io.InputStream in) {
        Thread reader = new Thread(() -> {
            java.util.Scanner lines = new java.util.Scanner(in, "UTF-8");
            while (lines.hasNextLine()) {
                String[] line = lines.nextLine().trim().split("\\s+", 2);
                try {
                    teacher(Integer.parseInt(line[0]), line[1]);
                } catch (RuntimeException e) {
                    System.out.println("[classroom] not sent: " + e);
                }
            }
        }, "classroom-console");
        reader.setDaemon(true);
        reader.start();
    }

    /** Sends a message of the room's teacher to everyone in the room; the room keeps what it changes. */
    public void teacher(int roomId, String json) {
        JsonObject m = JsonParser.parseString(json).getAsJsonObject();
        synchronized (this) {
            Room room = rooms.get(roomId);
            if (room == null) {
                throw new IllegalStateException("nobody entered room " + roomId);
            }
            int tag = m.get("msgTag").getAsInt();
            m.addProperty("userId", m.has("userId") ? m.get("userId").getAsInt() : room.lesson.teacher);
            if (tag == 5006) {
                room.classStartTime = System.currentTimeMillis() / 1000;
                m.addProperty("classIsStarted", 1);
            }
            if (tag >= 7001 && tag <= 7003) {
                room.saved.put(tag, m);
            }
            if (tag == 2007 || tag == 2014) {
                room.pageIndex = m.get("pageIndex").getAsInt();
            }
            String list = tag == 5007 ? "micphoneEnabled" : tag == 5008 ? "cameraEnabled" : tag == 5009 ? "h5Enabled" : null;
            if (list != null) {
                for (JsonElement e : m.getAsJsonArray(list)) {
                    JsonObject c = e.getAsJsonObject();
                    room.flags(c.get("userId").getAsInt())[tag - 5007] = c.get("enabled").getAsInt();
                }
            }
            m.addProperty("classStartTime", room.classStartTime);
            send(room, m, null);
        }
    }

    private final class Client extends WebSocketListener {
        int userId;
        Room room;

        @Override
        public void onMessage(WebSocket ws, String text) {
            JsonObject m = JsonParser.parseString(text).getAsJsonObject();
            int tag = m.get("msgTag").getAsInt();
            StandInServer.Session session;
            synchronized (s) {
                session = m.has("accessToken") ? s.sessions.get(m.get("accessToken").getAsString()) : null;
            }
            synchronized (ClassroomSocket.this) {
                received.computeIfAbsent(tag, k -> new ArrayList<>()).add(m.deepCopy());
                if (tag == 101) {
                    login(ws, m, session);
                    return;
                }
                if (tag == 11 || tag == 12) {
                    reply(ws, msg(tag));
                }
                if (room == null || room.online.get(userId) != ws) {
                    return;
                }
                if (tag == 6002) {
                    reply(ws, users(5004));
                } else if (tag == 2010) {
                    JsonObject hand = msg(2010);
                    hand.addProperty("userId", userId);
                    send(room, hand, null);
                } else if (tag == 6001) {
                    JsonArray totals = new JsonArray();
                    for (JsonElement e : m.getAsJsonArray("awardCount")) {
                        JsonObject a = e.getAsJsonObject();
                        int user = a.get("userId").getAsInt();
                        int total = room.awards.merge(user, a.get("count").getAsInt(), Integer::sum);
                        JsonObject t = new JsonObject();
                        t.addProperty("userId", user);
                        t.addProperty("count", a.get("count").getAsInt());
                        t.addProperty("totalCount", total);
                        totals.add(t);
                    }
                    JsonObject award = msg(5003);
                    award.addProperty("type", m.get("type").getAsInt());
                    award.add("awardCount", totals);
                    send(room, award, null);
                } else if (tag == 2004 || tag == 7002 || tag >= 3000 && tag < 5000) {
                    m.remove("accessToken");
                    send(room, m, ws);
                } else if (tag == 102) {
                    leave(ws);
                    ws.close(1000, "logout");
                } else if (tag == 6008) {
                    leave(ws);
                    ws.close(1000, "disconnect");
                }
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            onFailure(ws, null, null);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            synchronized (ClassroomSocket.this) {
                leave(ws);
            }
        }

        private void login(WebSocket ws, JsonObject m, StandInServer.Session session) {
            int roomId = m.get("roomId").getAsInt();
            StandInServer.Lesson lesson = s.data.lessons.stream().filter(l -> l.classSchId == roomId).findFirst().orElse(null);
            String role = m.has("role") ? m.get("role").getAsString() : "STUDENT";
            int identity = "ASSIST".equals(role) ? 1 : "STUDENT".equals(role) || "AUDITOR".equals(role) ? 0 : -1;
            int error = session == null ? 102 : lesson == null ? 101 : s.identity(lesson, session.user) != identity ? 116 : 0;
            if (error != 0) {
                JsonObject e = msg(101);
                e.addProperty("errorCode", error);
                reply(ws, e);
                return;
            }
            userId = session.user.id;
            room = rooms.computeIfAbsent(roomId, k -> new Room(lesson));
            room.roles.put(userId, role);
            if ("STUDENT".equals(role) && !room.students.contains(userId)) {
                room.students.add(userId);
            }
            WebSocket before = room.online.put(userId, ws);
            if (before != null && before != ws) {
                reply(before, msg(5005));
                before.close(1000, "signed in elsewhere");
            }
            StandInServer.Lesson l = room.lesson;
            JsonObject info = users(101);
            info.addProperty("channelName", "class_" + l.classSchId);
            info.addProperty("heartbeatInterval", 15);
            info.addProperty("socketCloseTime", s.config("socketCloseTime"));
            info.addProperty("reconnect", 3);
            info.addProperty("pageIndex", room.pageIndex);
            info.addProperty("stageIndex", 0);
            info.addProperty("classIsStarted", room.classStartTime > 0 ? 1 : 0);
            info.addProperty("classStartTime", room.classStartTime);
            info.addProperty("startTime", s.start(l) / 1000);
            info.addProperty("endTime", s.end(l) / 1000);
            info.addProperty("coursePattern", l.coursePattern);
            info.addProperty("companionUrl", s.baseUrl() + "files/courseware/" + l.classSchId + ".xml");
            info.addProperty("h5CoursewareUrl", "");
            JsonArray saved = new JsonArray();
            room.saved.values().forEach(saved::add);
            info.add("clientTransSave", saved);
            reply(ws, info);
            send(room, users(5001), ws);
        }

        private void leave(WebSocket ws) {
            if (room != null && room.online.get(userId) == ws) {
                room.online.remove(userId);
                send(room, users(5002), null);
            }
        }

        /** A message with the room's users: the teacher, the students with their flags and trophies, the assistant and auditors. */
        private JsonObject users(int tag) {
            JsonObject out = msg(tag);
            StandInServer.Teacher t = s.teacher(room.lesson.teacher);
            JsonObject teacher = new JsonObject();
            teacher.addProperty("userId", t.id);
            teacher.addProperty("nickname", t.name);
            teacher.addProperty("enName", t.name);
            teacher.addProperty("portrait", s.baseUrl() + t.portrait);
            teacher.addProperty("sex", t.sex);
            teacher.addProperty("online", 1);
            out.add("teacher", teacher);
            JsonArray students = new JsonArray();
            for (int id : room.students) {
                int[] f = room.flags(id);
                JsonObject u = user(id, "STUDENT");
                u.addProperty("awardCount", room.awards.getOrDefault(id, 0));
                u.addProperty("micphoneEnabled", f[0]);
                u.addProperty("cameraEnabled", f[1]);
                u.addProperty("h5Enabled", f[2]);
                students.add(u);
            }
            out.add("student", students);
            JsonArray auditors = new JsonArray();
            for (Map.Entry<Integer, String> e : room.roles.entrySet()) {
                if ("ASSIST".equals(e.getValue())) {
                    out.add("assist", user(e.getKey(), "ASSIST"));
                } else if ("AUDITOR".equals(e.getValue())) {
                    auditors.add(user(e.getKey(), "AUDITOR"));
                }
            }
            out.add("auditor", auditors);
            return out;
        }

        /** A user of the room, online while connected in the given role. */
        private JsonObject user(int id, String role) {
            StandInServer.Account a = s.accountById(id);
            JsonObject u = new JsonObject();
            u.addProperty("userId", id);
            u.addProperty("enName", a.enName);
            u.addProperty("cnName", a.cnName);
            u.addProperty("portrait", s.baseUrl() + a.portrait);
            u.addProperty("sex", a.sex);
            u.addProperty("online", room.online.containsKey(id) && role.equals(room.roles.get(id)) ? 1 : 0);
            return u;
        }

        private JsonObject msg(int tag) {
            JsonObject out = new JsonObject();
            out.addProperty("msgTag", tag);
            if (room != null) {
                out.addProperty("roomId", room.lesson.classSchId);
            }
            return out;
        }
    }

    private static void reply(WebSocket ws, JsonObject m) {
        m.addProperty("errorCode", m.has("errorCode") ? m.get("errorCode").getAsInt() : 0);
        m.addProperty("currentTimestamp", System.currentTimeMillis() / 1000);
        ws.send(m.toString());
    }

    /** To everyone connected to the room but the one given. */
    private static void send(Room room, JsonObject m, WebSocket except) {
        for (WebSocket ws : room.online.values()) {
            if (ws != except) {
                reply(ws, m.deepCopy());
            }
        }
    }
}
