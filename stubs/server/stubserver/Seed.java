package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's data: the registry's schools and one school's learning data, read from the
 * seed file (snake_case keys). Each start reads a fresh copy; the app's writes change only this copy.
 */
class Seed {
    List<School> schools = new ArrayList<>();
    Map<String, String> systemSettings;
    String logo;
    Map<String, String> defaultImages;
    List<User> users = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    List<Course> courses = new ArrayList<>();
    List<Notice> notices = new ArrayList<>();
    List<LiveClass> liveClasses = new ArrayList<>();
    List<QuizResult> quizResults = new ArrayList<>();

    static class School {
        int id;
        String state, name, address, contactNo, email, thumbnail, baseUrl, otp, logo, apiKey;
    }

    static class User {
        int userId;
        String firstName, lastName, email, password, role;
        int validity;
        String token;
        int category;
        int schoolId;
        List<Integer> courses = new ArrayList<>();
        Set<Integer> completed = new LinkedHashSet<>();
    }

    static class Category {
        int id;
        String name, slug, parent, thumbnail;
    }

    static class Course {
        int id;
        String title, thumbnail, language, price, instructorName;
        int rating, numberOfRatings;
        String courseOverviewProvider, courseOverviewUrl;
        int categoryId, subCategoryId;
        List<Section> sections = new ArrayList<>();
    }

    static class Section {
        int id;
        String title;
        List<Lesson> lessons = new ArrayList<>();
    }

    static class Lesson {
        int id;
        String title, lessonType;
        String videoType = "", videoUrl = "", attachment = "", duration = "";
        String quizTime;
        List<Question> questions = new ArrayList<>();
    }

    static class Question {
        String title, image = "";
        List<String> options = new ArrayList<>();
        List<String> optionImages;
        List<String> correctAnswers = new ArrayList<>();
    }

    /** A notice; an entry with a count stands for that many generated notices of its class. */
    static class Notice {
        int id, categoryId, count, userid;
        String title, content, createdAt, updatedAt, user;
    }

    static class LiveClass {
        int id, categoryId;
        String title, date, time, link;
    }

    static class QuizResult {
        int userId, quizId;
        String totalQuestions, correctAnswers, createdAt;
    }

    static Seed load(File file) throws IOException {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        Seed seed = gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Seed.class);
        List<Notice> expanded = new ArrayList<>();
        for (Notice n : seed.notices) {
            if (n.count == 0) {
                expanded.add(n);
                continue;
            }
            for (int i = 1; i <= n.count; i++) {
                Notice g = new Notice();
                g.categoryId = n.categoryId;
                g.title = n.title + " " + i;
                g.content = n.content + " " + i + ".";
                g.createdAt = LocalDate.of(2024, 1, 1).plusDays(i - 1) + " 09:00:00";
                g.updatedAt = g.createdAt;
                g.user = n.user;
                g.userid = n.userid;
                expanded.add(g);
            }
        }
        for (int i = 0; i < expanded.size(); i++) expanded.get(i).id = i + 1;
        seed.notices = expanded;
        return seed;
    }
}
