/*
 * Stands in for the two servers the app talks to, which can't be had here: the central school
 * registry (www.learning-portal.example, GET api/schools) and each school's learning server (an
 * LMS at the school's base_url: sign-in, sign-up, courses, lessons, progress, quizzes, notices, live
 * classes, time tables, lesson files) plus the YouTube stream look-up the extractor stand-in makes.
 * One HTTP server on 127.0.0.1, used by the app as its HTTP proxy: it answers by path whatever the
 * Host, so every school's base_url is served from the same data. The data comes from the seed file
 * (system property stub.seed, default stubs/server/seed.json), loaded fresh at each start; the app's
 * writes (sign-up, progress, quiz results) change only the in-memory copy.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every request from the seed data held in memory, on one daemon thread, so the lists that
 * requests change (users, completed lessons, quiz results) are only touched by one thread at a
 * time.
 */
public class StubServer {
    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "^(?:https?://)?(?:www\\.|m\\.)?(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/)|youtu\\.be/)([\\w-]{11})");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor;
    private final Seed data;
    private final File pdfFile;
    private final Set<String> failing = ConcurrentHashMap.newKeySet();

    private StubServer(HttpServer server, Seed data, File pdfFile) {
        this.server = server;
        this.data = data;
        this.pdfFile = pdfFile;
        this.executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
    }

    public static StubServer start(int port) throws IOException {
        File seedFile = new File(System.getProperty("stub.seed", "stubs/server/seed.json"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer stub = new StubServer(http, Seed.load(seedFile), new File(seedFile.getAbsoluteFile().getParentFile(), "lesson.pdf"));
        http.createContext("/", stub::handle);
        http.setExecutor(stub.executor);
        http.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** From now on requests for this path (e.g. "/api/login") get 500 with no body, as from a failing server. */
    public void fail(String path) {
        failing.add(path);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer listening on 127.0.0.1:" + stub.getPort());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound(String type, String text) {
        return new Reply(404, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            Map<String, String> params = new HashMap<>();
            parseForm(uri.getRawQuery(), params);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            String host = uri.getHost() != null ? uri.getRawAuthority() : ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + getPort();
            Reply reply = failing.contains(uri.getPath()) ? new Reply(500, "text/plain", new byte[0])
                    : route(uri.getPath(), params, "http://" + host + "/");
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] body = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static int intParam(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(p.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Seed paths are relative to the school's address (the requested host); full URLs stay as they are. */
    private static String abs(String origin, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) return path == null ? "" : path;
        return origin + path;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- routing

    private Reply route(String path, Map<String, String> p, String origin) throws IOException {
        if (path.startsWith("/api/")) return api(path.substring("/api/".length()), p, origin);
        if (path.startsWith("/home/time_table/")) return timeTable(path.substring("/home/time_table/".length()));
        if (path.startsWith("/uploads/lesson_files/")) return lessonFile(path.substring("/uploads/lesson_files/".length()));
        if (path.equals("/get_video_info")) return videoInfo(p.get("video_id"), origin);
        return notFound("text/plain; charset=utf-8", "Not found: " + path);
    }

    private Reply api(String endpoint, Map<String, String> p, String origin) {
        Seed.User user = userByToken(p.get("auth_token"));
        switch (endpoint) {
            case "schools":
                return json(schools(p.get("state")));
            case "system_settings":
                return json(data.systemSettings);
            case "fetch_logo":
                return json(abs(origin, data.logo));
            case "default_images": {
                Map<String, Object> m = new LinkedHashMap<>();
                for (Map.Entry<String, String> e : data.defaultImages.entrySet()) m.put(e.getKey(), abs(origin, e.getValue()));
                return json(m);
            }
            case "login":
                return json(login(p.get("email"), p.get("password")));
            case "create_user":
                return json(createUser(p));
            case "forgot_password":
                // forgot_password only checks that the e-mail belongs to a user; it changes no
                // password and sends no mail, even though it answers with the success message.
                return json(findUserByEmail(p.get("email")) != null
                        ? map("status", "success", "message", "New password sent to your e-mail")
                        : map("status", "failed", "message", "User not found"));
            case "categories":
                return json(categories(null, origin));
            case "sub_categories":
                return json(categories(String.valueOf(intParam(p, "category_id")), origin));
            case "my_courses": {
                List<Object> list = new ArrayList<>();
                if (user != null) {
                    for (int id : user.courses) {
                        Seed.Course c = courseById(id);
                        if (c != null) list.add(course(c, user, origin));
                    }
                }
                return json(list);
            }
            case "course_object_by_id": {
                Seed.Course c = courseById(intParam(p, "course_id"));
                return json(c == null ? map() : course(c, null, origin));
            }
            case "sections": {
                Seed.Course c = courseById(intParam(p, "course_id"));
                return json(user == null || c == null ? new ArrayList<>() : sections(c, user, origin));
            }
            case "course_details_by_id": {
                Seed.Course c = courseById(intParam(p, "course_id"));
                return json(user == null || c == null ? new ArrayList<>()
                        : Arrays.asList(map("sections", sections(c, user, origin))));
            }
            case "save_course_progress":
                return json(saveProgress(user, intParam(p, "lesson_id"), intParam(p, "progress")));
            case "quiz_data": {
                Seed.Lesson quiz = quizById(intParam(p, "quiz_id"));
                List<Object> list = new ArrayList<>();
                if (quiz != null) {
                    for (Seed.Question q : quiz.questions) {
                        List<String> images = new ArrayList<>();
                        for (int i = 0; i < q.options.size(); i++)
                            images.add(q.optionImages != null && i < q.optionImages.size() ? abs(origin, q.optionImages.get(i)) : "");
                        list.add(map("title", q.title, "image", abs(origin, q.image), "number_of_options", q.options.size(),
                                "options", q.options, "option_images", images, "correct_answers", q.correctAnswers));
                    }
                }
                return json(list);
            }
            case "quiz_data_v2": {
                Seed.Lesson quiz = quizById(intParam(p, "quiz_id"));
                return json(user == null || quiz == null ? map() : map("time", quiz.quizTime));
            }
            case "quiz_results":
                return json(saveQuizResult(user, p));
            case "quiz_result": {
                Seed.QuizResult last = null;
                if (user != null) {
                    int quizId = intParam(p, "quiz_id");
                    for (Seed.QuizResult r : data.quizResults)
                        if (r.userId == user.userId && r.quizId == quizId) last = r;
                }
                return json(last == null ? map() : map("correct_answers", last.correctAnswers,
                        "total_questions", last.totalQuestions, "created_at", last.createdAt));
            }
            case "fetchNotifications": {
                int classId = intParam(p, "category_id");
                List<Object> result = new ArrayList<>();
                for (Seed.Notice n : data.notices) {
                    if (n.categoryId == classId)
                        result.add(map("id", n.id, "title", n.title, "content", n.content, "created_at", n.createdAt,
                                "updated_at", n.updatedAt, "userid", n.userid, "user", n.user));
                }
                return json(map("result", result));
            }
            case "live_classes": {
                List<Object> list = new ArrayList<>();
                for (Seed.LiveClass l : data.liveClasses)
                    list.add(map("id", l.id, "title", l.title, "category_id", String.valueOf(l.categoryId),
                            "date", l.date, "time", l.time, "link", l.link));
                return json(list);
            }
            default:
                return new Reply(404, "application/json; charset=utf-8",
                        ("{\"error\":\"unknown endpoint " + endpoint + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- registry and users

    private List<Object> schools(String state) {
        List<Object> list = new ArrayList<>();
        for (Seed.School s : data.schools) {
            if (s.state.equals(state))
                list.add(map("id", s.id, "name", s.name, "address", s.address, "contact_no", s.contactNo,
                        "email", s.email, "thumbnail", s.thumbnail, "base_url", s.baseUrl, "otp", s.otp,
                        "logo", s.logo, "api_key", s.apiKey, "state", s.state));
        }
        return list;
    }

    private Seed.User userByToken(String token) {
        if (token == null) return null;
        for (Seed.User u : data.users) if (token.equals(u.token)) return u;
        return null;
    }

    private Seed.User findUserByEmail(String email) {
        if (email == null) return null;
        for (Seed.User u : data.users) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private Map<String, Object> login(String email, String password) {
        Seed.User u = findUserByEmail(email);
        if (u == null || !u.password.equals(password) || u.validity != 1) return map("validity", 0);
        return map("user_id", u.userId, "first_name", u.firstName, "last_name", u.lastName, "email", u.email,
                "role", u.role, "validity", u.validity, "token", u.token, "category", u.category);
    }

    private Map<String, Object> createUser(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        if (email.isEmpty() || p.getOrDefault("password", "").isEmpty())
            return map("status", "failed", "message", "Email and password are required");
        if (findUserByEmail(email) != null) return map("status", "failed", "message", "Email already exists");
        Seed.User u = new Seed.User();
        for (Seed.User other : data.users) u.userId = Math.max(u.userId, other.userId);
        u.userId++;
        u.firstName = p.getOrDefault("first_name", "");
        u.lastName = p.getOrDefault("last_name", "");
        u.email = email;
        u.password = p.get("password");
        u.role = "user";
        // New accounts get validity 0, and no route in this stub ever raises it; login requires
        // validity 1, so a user made through create_user can never sign in here.
        u.validity = 0;
        u.token = "tok-new-" + u.userId;
        u.category = Math.max(intParam(p, "class_id"), 0);
        u.schoolId = intParam(p, "school_id");
        data.users.add(u);
        return map("status", "success", "message", "Registration pending, waiting for admin approval");
    }

    // ---------------------------------------------------------------- categories and courses

    private List<Object> categories(String parent, String origin) {
        List<Object> list = new ArrayList<>();
        for (Seed.Category c : data.categories) {
            if (parent != null && !parent.equals(c.parent)) continue;
            int count = 0;
            for (Seed.Course course : data.courses)
                if (course.categoryId == c.id || course.subCategoryId == c.id) count++;
            list.add(map("id", c.id, "name", c.name, "parent", c.parent, "slug", c.slug,
                    "thumbnail", abs(origin, c.thumbnail), "number_of_courses", count));
        }
        return list;
    }

    private Seed.Course courseById(int id) {
        for (Seed.Course c : data.courses) if (c.id == id) return c;
        return null;
    }

    private Seed.Course courseOfLesson(int lessonId) {
        for (Seed.Course c : data.courses)
            for (Seed.Section s : c.sections)
                for (Seed.Lesson l : s.lessons) if (l.id == lessonId) return c;
        return null;
    }

    private Seed.Lesson quizById(int id) {
        for (Seed.Course c : data.courses)
            for (Seed.Section s : c.sections)
                for (Seed.Lesson l : s.lessons) if (l.id == id && "quiz".equals(l.lessonType)) return l;
        return null;
    }

    private static int lessonCount(Seed.Course c) {
        int n = 0;
        for (Seed.Section s : c.sections) n += s.lessons.size();
        return n;
    }

    private static int completedCount(Seed.Course c, Seed.User u) {
        int n = 0;
        if (u == null) return 0;
        for (Seed.Section s : c.sections)
            for (Seed.Lesson l : s.lessons) if (u.completed.contains(l.id)) n++;
        return n;
    }

    private static int percent(int done, int total) {
        return total == 0 ? 0 : Math.round(done * 100f / total);
    }

    private Map<String, Object> course(Seed.Course c, Seed.User u, String origin) {
        int enrolled = 0;
        for (Seed.User other : data.users) if (other.courses.contains(c.id)) enrolled++;
        int total = lessonCount(c);
        int done = completedCount(c, u);
        return map("id", c.id, "title", c.title, "thumbnail", abs(origin, c.thumbnail), "language", c.language,
                "price", c.price, "instructor_name", c.instructorName, "rating", c.rating,
                "number_of_ratings", c.numberOfRatings, "total_enrollment", enrolled,
                "course_completion", percent(done, total), "total_number_of_lessons", total,
                "total_number_of_completed_lessons", done, "shareable_link", origin + "home/course/" + c.id,
                "course_overview_provider", c.courseOverviewProvider, "course_overview_url", c.courseOverviewUrl,
                "category_id", String.valueOf(c.categoryId), "sub_category_id", String.valueOf(c.subCategoryId));
    }

    private static int seconds(String hms) {
        if (hms == null || hms.isEmpty()) return 0;
        int s = 0;
        for (String part : hms.split(":")) s = s * 60 + Integer.parseInt(part.trim());
        return s;
    }

    private List<Object> sections(Seed.Course c, Seed.User u, String origin) {
        List<Object> list = new ArrayList<>();
        int counter = 1;
        for (Seed.Section s : c.sections) {
            List<Object> lessons = new ArrayList<>();
            int done = 0, duration = 0;
            for (Seed.Lesson l : s.lessons) {
                int completed = u.completed.contains(l.id) ? 1 : 0;
                done += completed;
                duration += seconds(l.duration);
                boolean file = !l.attachment.isEmpty();
                lessons.add(map("id", l.id, "title", l.title, "lesson_type", l.lessonType, "video_type", l.videoType,
                        "video_url", l.videoUrl, "attachment", l.attachment,
                        "attachment_url", file ? origin + "uploads/lesson_files/" + l.attachment : "",
                        "is_completed", completed));
            }
            list.add(map("id", s.id, "title", s.title, "lessons", lessons, "completed_lesson_number", done,
                    "total_duration", String.format("%02d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60),
                    "lesson_counter_starts", counter, "lesson_counter_ends", counter + s.lessons.size() - 1));
            counter += s.lessons.size();
        }
        return list;
    }

    private Map<String, Object> saveProgress(Seed.User u, int lessonId, int progress) {
        Seed.Course c = courseOfLesson(lessonId);
        if (u == null || c == null) return map();
        if (progress == 1) u.completed.add(lessonId);
        else u.completed.remove(lessonId);
        int total = lessonCount(c);
        int done = completedCount(c, u);
        return map("number_of_completed_lessons", done, "number_of_lessons", total, "course_progress", percent(done, total));
    }

    private Map<String, Object> saveQuizResult(Seed.User u, Map<String, String> p) {
        int quizId = intParam(p, "quiz_id");
        if (u == null || quizById(quizId) == null) return map();
        Seed.QuizResult r = new Seed.QuizResult();
        r.userId = u.userId;
        r.quizId = quizId;
        r.totalQuestions = String.valueOf(intParam(p, "total_questions"));
        r.correctAnswers = p.getOrDefault("correct_answers", "0");
        r.createdAt = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        data.quizResults.add(r);
        return map("msg", "Your score " + r.correctAnswers + "/" + r.totalQuestions + " is saved");
    }

    // ---------------------------------------------------------------- pages and files outside api/

    private Reply timeTable(String classId) {
        Seed.Category cls = null;
        for (Seed.Category c : data.categories)
            if ("0".equals(c.parent) && String.valueOf(c.id).equals(classId)) cls = c;
        if (cls == null) return notFound("text/html; charset=utf-8", "<html><body><p>No time table for this class</p></body></html>");
        StringBuilder html = new StringBuilder("<html><head><title>Time table - " + cls.name + "</title></head><body>");
        html.append("<h1>Time table - ").append(cls.name).append("</h1><table border=\"1\"><tr><th>Period</th><th>Time</th><th>Subject</th></tr>");
        int period = 1;
        for (Seed.Category c : data.categories) {
            if (!String.valueOf(cls.id).equals(c.parent)) continue;
            // The periods are the class's sub-categories in seed order, one per hour starting at
            // 09:00 (period 1 gives 8 + 1 = 9), rather than a stored schedule.
            html.append("<tr><td>").append(period).append("</td><td>").append(String.format("%02d:00", 8 + period))
                    .append("</td><td>").append(c.name).append("</td></tr>");
            period++;
        }
        html.append("</table></body></html>");
        return new Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply lessonFile(String name) throws IOException {
        // Any attachment name that some lesson lists is answered with the same lesson.pdf beside
        // the seed file, whatever the name; a listed name still gets 404 when that PDF does not
        // exist.
        for (Seed.Course c : data.courses)
            for (Seed.Section s : c.sections)
                for (Seed.Lesson l : s.lessons)
                    if (!l.attachment.isEmpty() && l.attachment.equals(name) && pdfFile.exists())
                        return new Reply(200, "application/pdf", Files.readAllBytes(pdfFile.toPath()));
        return notFound("text/plain; charset=utf-8", "No such file: " + name);
    }

    private Reply videoInfo(String videoId, String origin) {
        List<String> known = new ArrayList<>();
        for (Seed.Course c : data.courses) {
            known.add(youtubeId(c.courseOverviewUrl));
            for (Seed.Section s : c.sections)
                for (Seed.Lesson l : s.lessons) known.add(youtubeId(l.videoUrl));
        }
        if (videoId == null || !known.contains(videoId)) return notFound("application/json; charset=utf-8", "[]");
        // Every known id gets the same two canned entries, itag 18 at height 360 and itag 22 at
        // height 720, with URLs built only from the origin and the id; nothing about the actual
        // video is looked up.
        return json(Arrays.asList(
                map("itag", 18, "height", 360, "url", origin + "videos/" + videoId + "/360.mp4"),
                map("itag", 22, "height", 720, "url", origin + "videos/" + videoId + "/720.mp4")));
    }

    private static String youtubeId(String url) {
        if (url == null) return null;
        Matcher m = YOUTUBE_ID.matcher(url.trim());
        return m.find() ? m.group(1) : null;
    }
}
