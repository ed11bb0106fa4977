/*
 * Stand-in for the app's server: a small HTTP server on the JDK's com.sun.net.httpserver that
 * serves every operation of com.calmevex.student4.network.ApiService in the envelope
 * {"errorCode","message","success","currentTime","currentTimestamp","data"}, plus downloads
 * (/files/...), H5 pages (/h5/...) and an OSS-like object store (/oss/<bucket>/<objectKey>).
 * Answers are computed from the request, from data.json (lesson times are minutes from the
 * server's start) and from the state an instance keeps in memory (tokens, SMS codes, passwords,
 * leaves, evaluations, received logs). The operations live in one area class each
 * (AccountArea, TaskArea, CourseArea, ClassRoomArea, ReviewArea, AuditArea, AppArea, HomeworkArea).
 *
 * Tests: new StandInServer().start(0), baseUrl(), received("api/log/operation"),
 * failNext("api/class/checkEnter", 3008, "msg"), breakNext("files/native.res", true), moveLesson(5101, 5), smsCode(phone),
 * tokenFor(phone), object(key), stop().
 * Run by hand: main() reads the port from src/main/assets/server.properties.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    /** A JSON operation: returns the envelope's data, or throws Fail for a business error. */
    public interface Op {
        Object handle(Req r) throws Fail, IOException;
    }

    /** A route that answers by itself under a path prefix (files, pages, object store). */
    public interface Raw {
        void handle(HttpExchange ex, String rest) throws IOException;
    }

    /** A business error: answered as the envelope's errorCode and message. */
    @SuppressWarnings("serial")
    public static final class Fail extends Exception {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Missing or unknown "token" header (no caller in the app handles a particular code). */
    public static final int TOKEN_INVALID = 3000;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();

    final Data data;
    /** The server's start, to the minute: lesson times are counted from it. */
    final long anchor = System.currentTimeMillis() / 60000 * 60000;
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Set<String> evaluated = new HashSet<>();
    final Map<String, byte[]> objects = new HashMap<>();
    /** Files whose next download breaks (breakNext): true = damaged, false = halfway. */
    final Map<String, Boolean> broken = new HashMap<>();
    /** The classroom websocket; started apart, on the port of the settings' socket_server. */
    public final ClassroomSocket classroom = new ClassroomSocket(this);

    private final Map<String, Op> gets = new HashMap<>();
    private final Map<String, Op> posts = new HashMap<>();
    private final Map<String, Raw> raws = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    private final Map<String, Deque<Fail>> failures = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    public StandInServer() {
        data = loadData();
        new AccountArea(this);
        new TaskArea(this);
        new CourseArea(this);
        new ClassRoomArea(this);
        new ReviewArea(this);
        new AuditArea(this);
        new AppArea(this);
        new HomeworkArea(this);
    }

    // ---- life cycle

    /** Starts on the given port (0 picks a free one). */
    public synchronized StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        classroom.stop();
        synchronized (this) {
            if (http != null) {
                http.stop(0);
                pool.shutdownNow();
                http = null;
            }
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    // ---- test-facing state

    /** The parsed bodies (GET: the query) an operation received, oldest first. */
    public synchronized List<JsonObject> received(String op) {
        return new ArrayList<>(received.getOrDefault(trim(op), new ArrayList<>()));
    }

    /** Makes the next call of an operation answer this business error; calls queue up. */
    public synchronized void failNext(String op, int errorCode, String message) {
        failures.computeIfAbsent(trim(op), k -> new ArrayDeque<>()).add(new Fail(errorCode, message));
    }

    /** The last SMS code sent to a phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Signs an account in with its first role, as the login steps would, and returns the token. */
    public synchronized String tokenFor(String phone) {
        Account a = account(phone);
        return a == null ? null : issue(a, a.roles.get(0));
    }

    /** Publishes a newer app version; clients below minVersionCode must update. */
    public synchronized void publishVersion(int versionCode, int minVersionCode) {
        data.version.addProperty("versionCode", versionCode);
        data.version.addProperty("minVersionCode", minVersionCode);
    }

    /**
     * Breaks the next download of a file ("files/<name>"): it breaks off halfway, or, when damaged, comes whole
     * with one byte changed (its md5 no longer matches the client config's).
     */
    public synchronized void breakNext(String file, boolean damaged) {
        broken.put(trim(file), damaged);
    }

    /** Moves a lesson to start the given minutes after the server's start (a lesson about to begin, say). */
    public synchronized void moveLesson(int classSchId, int startMin) {
        data.lessons.stream().filter(l -> l.classSchId == classSchId).forEach(l -> l.startMin = startMin);
    }

    /** An object stored through the object store, by "bucket/objectKey", or null. */
    public synchronized byte[] object(String bucketAndKey) {
        return objects.get(bucketAndKey);
    }

    // ---- router

    void get(String op, Op h) {
        gets.put(op, h);
    }

    void post(String op, Op h) {
        posts.put(op, h);
    }

    void raw(String prefix, Raw h) {
        raws.put("/" + prefix + "/", h);
    }

    private static String trim(String op) {
        return op.startsWith("/") ? op.substring(1) : op;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            for (Map.Entry<String, Raw> e : raws.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    e.getValue().handle(ex, path.substring(e.getKey().length()));
                    return;
                }
            }
            String op = trim(path);
            Op h = ("GET".equals(ex.getRequestMethod()) ? gets : "POST".equals(ex.getRequestMethod()) ? posts : new HashMap<String, Op>()).get(op);
            if (h == null) {
                boolean known = gets.containsKey(op) || posts.containsKey(op);
                send(ex, known ? 405 : 404, "text/plain", (known ? "wrong method: " : "no operation: ") + op);
                return;
            }
            JsonObject body = new JsonObject();
            for (Map.Entry<String, String> q : query(ex).entrySet()) {
                body.addProperty(q.getKey(), q.getValue());
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!text.trim().isEmpty()) {
                JsonElement parsed = JsonParser.parseString(text);
                if (parsed.isJsonObject()) {
                    parsed.getAsJsonObject().entrySet().forEach(e -> body.add(e.getKey(), e.getValue()));
                }
            }
            Req r = new Req(op, body, ex.getRequestHeaders().getFirst("token"), host(ex));
            Map<String, Object> envelope;
            synchronized (this) {
                received.computeIfAbsent(op, k -> new ArrayList<>()).add(body.deepCopy());
                Deque<Fail> queued = failures.get(op);
                try {
                    if (queued != null && !queued.isEmpty()) {
                        throw queued.poll();
                    }
                    envelope = envelope(0, "", h.handle(r));
                } catch (Fail f) {
                    envelope = envelope(f.code, f.getMessage(), null);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(envelope));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    static Map<String, Object> envelope(int code, String message, Object data) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        long now = System.currentTimeMillis();
        return map("errorCode", code, "message", message, "success", code == 0,
                "currentTime", format.format(new Date(now)), "currentTimestamp", now, "data", data);
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> out = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }

    static String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null ? host : "localhost:" + ex.getLocalAddress().getPort();
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** One request of a JSON operation. Query parameters and JSON body keys are both in body. */
    public final class Req {
        public final String op;
        public final JsonObject body;
        final String token;
        /** "http://host:port/" as the client addressed this server; relative URLs get it in front. */
        public final String base;

        Req(String op, JsonObject body, String token, String host) {
            this.op = op;
            this.body = body;
            this.token = token;
            this.base = "http://" + host + "/";
        }

        public int i(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        }

        public String s(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        public Session session() throws Fail {
            Session s = token == null ? null : sessions.get(token);
            if (s == null) {
                throw new Fail(TOKEN_INVALID, "Please log in again");
            }
            return s;
        }

        public Account user() throws Fail {
            return session().user;
        }

        String url(String path) {
            return path == null || path.startsWith("http") ? path : base + path;
        }
    }

    // ---- data model (data.json)

    static final class Data {
        List<Account> accounts;
        List<Teacher> teachers;
        List<Course> courses;
        List<Lesson> lessons;
        List<Sch> schedules;
        List<Score> scores;
        List<Puzzle> puzzles;
        /** Homework by lesson: {id, classSchId, questions [{id, index, type, stem.., options, answer}]}. */
        List<JsonObject> homeworks;
        List<JsonObject> banners;
        List<JsonObject> recommend;
        JsonObject version;
        JsonObject config;
        JsonObject lines;
        Map<String, JsonObject> pages;
    }

    public static final class Account {
        public int id;
        public String phone;
        /** md5 hex of the password. */
        public String password;
        public List<Integer> roles;
        public int isUpdatePwd;
        public String name;
        public String enName;
        public String cnName;
        public String birDate;
        public String portrait;
        public int sex;
        public int level;
        public int awardCnt;
        public int coinCnt;
        public List<String> classes;
        public Integer remainederLessonCnt;
    }

    static final class Teacher {
        int id;
        String name;
        String portrait;
        int sex;
    }

    static final class Course {
        int courseId;
        int courseType;
        String courseTypeName;
        String cnName;
        String enName;
        String coverUrl;
        List<Level> levels;
    }

    static final class Level {
        int level;
        List<Unit> units;
    }

    static final class Unit {
        int unit;
        String unitName;
        String iconUrl;
    }

    static final class Lesson {
        int classSchId;
        int classId;
        int schId;
        int courseId;
        int level;
        int unit;
        int lesson;
        int index;
        int teacher;
        int coursePattern;
        int minutes;
        int workStatus;
        int replayStatus;
        /** Minutes from the server's start; null: not scheduled yet. */
        Integer startMin;
        /** Trial class type (0 device test); null: not a trial class. */
        Integer mockType;
        List<Integer> students;
        /** Duty by student id: 1 leave, 2 attended, 4 absent. */
        Map<String, Integer> duty;
    }

    static final class Sch {
        int schId;
        int startMin;
        int minutes;
        List<Integer> supervisors;
    }

    static final class Score {
        int classSchId;
        Integer userId;
        String name;
        String portrait;
        int sex;
        int score;
        int time;
    }

    static final class Puzzle {
        int id;
        String name;
        String pageUrl;
        String imageUrl;
        String lockImageUrl;
    }

    /** A signed-in account and the role it chose. */
    public static final class Session {
        public final Account user;
        public final int type;

        Session(Account user, int type) {
            this.user = user;
            this.type = type;
        }
    }

    private static Data loadData() {
        try (InputStream in = StandInServer.class.getResourceAsStream("data.json")) {
            byte[] bytes = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/standin/data.json"));
            return GSON.fromJson(new String(bytes, StandardCharsets.UTF_8), Data.class);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data.json not found", e);
        }
    }

    // ---- helpers shared by the areas

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }

    static String md5(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    String issue(Account a, int type) {
        String token = randomHex(16);
        sessions.put(token, new Session(a, type));
        return token;
    }

    Account account(String phone) {
        return data.accounts.stream().filter(a -> a.phone.equals(phone)).findFirst().orElse(null);
    }

    Account accountById(int id) {
        return data.accounts.stream().filter(a -> a.id == id).findFirst().orElse(null);
    }

    Teacher teacher(int id) {
        return data.teachers.stream().filter(t -> t.id == id).findFirst().orElse(new Teacher());
    }

    Course course(int id) {
        return data.courses.stream().filter(c -> c.courseId == id).findFirst().orElse(null);
    }

    /** The lesson, or the given business error when there is none. */
    Lesson lesson(int classSchId, int code) throws Fail {
        for (Lesson l : data.lessons) {
            if (l.classSchId == classSchId) {
                return l;
            }
        }
        throw new Fail(code, "No such lesson: " + classSchId);
    }

    int config(String key) {
        return data.config.get(key).getAsInt();
    }

    long start(Lesson l) {
        return l.startMin == null ? 0 : anchor + l.startMin * 60000L;
    }

    long end(Lesson l) {
        return l.startMin == null ? 0 : start(l) + l.minutes * 60000L;
    }

    /** The lessons of a student: scheduled ones by start time, then the unscheduled ones. */
    List<Lesson> lessonsOf(Account a) {
        List<Lesson> out = new ArrayList<>();
        for (Lesson l : data.lessons) {
            if (l.students.contains(a.id)) {
                out.add(l);
            }
        }
        out.sort(Comparator.comparing((Lesson l) -> l.startMin == null).thenComparingLong(this::start)
                .thenComparingInt(l -> l.level * 10000 + l.unit * 100 + l.lesson));
        return out;
    }

    /** Duty of a student in a lesson: as stored, else 0 (attended, or nothing to mark yet). */
    int duty(Lesson l, Account a) {
        return l.duty.getOrDefault(String.valueOf(a.id), 0);
    }

    /** What api/class/checkIdentity answers: 0 a student of the lesson, or anyone in a trial class; 1 anyone else. */
    int identity(Lesson l, Account a) {
        return l.mockType != null || l.students.contains(a.id) ? 0 : 1;
    }

    /** Over: past its end and the time one may still enter after it. */
    boolean over(Lesson l) {
        return System.currentTimeMillis() > end(l) + config("afterEnterRoom") * 1000L;
    }

    /** The student's next lesson to study: the first scheduled one not over and not on leave. */
    Lesson waiting(Account a) {
        for (Lesson l : lessonsOf(a)) {
            if (l.startMin != null && !over(l) && duty(l, a) != 1) {
                return l;
            }
        }
        return null;
    }

    /** 2 evaluated, 0 not to be evaluated (on leave, absent), else 1: the app offers the evaluation near the end. */
    int evaluateStatus(Lesson l, Account a) {
        return evaluated.contains(a.id + ":" + l.classSchId) ? 2 : duty(l, a) == 1 || duty(l, a) == 4 ? 0 : 1;
    }

    /** A lesson as LessonBean JSON, seen by the given student. */
    Map<String, Object> lessonJson(Req r, Lesson l, Account a) {
        long now = System.currentTimeMillis();
        Course c = course(l.courseId);
        Teacher t = teacher(l.teacher);
        boolean scheduled = l.startMin != null;
        boolean over = scheduled && end(l) < now;
        int duty = duty(l, a);
        Lesson waiting = waiting(a);
        int replay = over ? l.replayStatus : 0;
        return map("classSchId", l.classSchId, "classId", l.classId, "coursePattern", l.coursePattern,
                "level", l.level, "unit", l.unit, "lesson", l.lesson, "index", l.index,
                "status", !scheduled || now < start(l) ? 0 : over ? 2 : 1, "duty", duty, "workStatus", l.workStatus,
                "evaluateStatus", evaluateStatus(l, a),
                "courseType", c.courseType, "courseTypeName", c.courseTypeName, "courseCnName", c.cnName, "courseEnName", c.enName,
                "startTime", start(l), "endTime", end(l), "finishLesson", over && duty == 0,
                "locked", !scheduled, "showClassTime", scheduled, "waitingStudy", waiting == l,
                "replayInfo", map("replayStatus", replay, "videoUrl", replay > 0 ? r.url("files/replay/" + l.classSchId + ".mp4") : ""),
                "tchInfo", map("name", t.name, "portrait", r.url(t.portrait)));
    }

    /** An account as UserInfoBean JSON. */
    Map<String, Object> userJson(Req r, Session s, String token) {
        Account a = s.user;
        return map("id", a.id, "accessToken", token, "isUpdatePwd", a.isUpdatePwd, "type", s.type, "sex", a.sex,
                "level", a.level, "awardCnt", a.awardCnt, "coinCnt", a.coinCnt, "portrait", r.url(a.portrait),
                "name", a.name, "enName", a.enName, "cnName", a.cnName, "birDate", a.birDate, "phone", a.phone,
                "classes", a.classes, "remainederLessonCnt", a.remainederLessonCnt, "haveClass", !lessonsOf(a).isEmpty());
    }

    /** A teacher as UserInfoBean JSON (the class teacher queries). */
    Map<String, Object> teacherJson(Req r, Lesson l) {
        Teacher t = teacher(l.teacher);
        return map("id", t.id, "name", t.name, "teacherName", t.name, "portrait", r.url(t.portrait), "sex", t.sex, "type", 2);
    }

    // ---- run by hand

    /** Starts on the port of src/main/assets/server.properties ("port", else the port of http_server). */
    public static void main(String[] args) throws IOException {
        Properties p = new Properties();
        Path file = Paths.get(args.length > 0 ? args[0] : "src/main/assets/server.properties");
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                p.load(in);
            }
        }
        int port = URI.create(p.getProperty("http_server", "http://localhost:18080/")).getPort();
        port = Integer.parseInt(p.getProperty("port", String.valueOf(port > 0 ? port : 18080)));
        StandInServer server = new StandInServer().start(port);
        server.classroom.start(URI.create(p.getProperty("socket_server", "ws://localhost:18081/ws")).getPort());
        server.classroom.console(System.in);
        System.out.println("[stand-in] serving on " + server.baseUrl());
    }
}
