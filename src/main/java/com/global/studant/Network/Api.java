/*
 * Declares the app's HTTP endpoints for Retrofit, which generates the implementation, and each
 * method returns a Call for the caller to execute or enqueue. GET methods send their arguments as
 * query parameters, FormUrlEncoded POSTs send them as form fields, and the one Multipart method
 * uploads an image. Replies become schema or model objects, a plain String, or a raw ResponseBody.
 * Requests tied to a user take the auth token as an argument on every call, and the interface
 * keeps no session state.
 */
package com.global.studant.Network;

import android.text.Editable;

import com.global.studant.JSONSchemas.BlogSchema;
import com.global.studant.JSONSchemas.CategorySchema;
import com.global.studant.JSONSchemas.CourseDetailsSchema;
import com.global.studant.JSONSchemas.CourseSchema;
import com.global.studant.JSONSchemas.DefaultResponse;
import com.global.studant.JSONSchemas.InstituteSchema;
import com.global.studant.JSONSchemas.LanguageSchema;
import com.global.studant.JSONSchemas.LessonCompletionSchema;
import com.global.studant.JSONSchemas.LiveClassesDTO;
import com.global.studant.JSONSchemas.QuizSchema;
import com.global.studant.JSONSchemas.QuizSchemaV2;
import com.global.studant.JSONSchemas.SectionSchema;
import com.global.studant.JSONSchemas.StatusSchema;
import com.global.studant.JSONSchemas.SystemSettings;
import com.global.studant.JSONSchemas.UserSchema;
import com.global.studant.Models.DefaultImagesModel;
import com.global.studant.Models.GetPreviousQuizResultModel;
import com.global.studant.Models.Notice;
import com.global.studant.Models.QuizUrl;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface Api {

    /**
     * Every root below is built from this one prefix and ends with a slash, as Retrofit requires
     * of a base URL, so a path or id appended to it joins without an extra separator.
     */
    String BASE_URL_PREFIX = "http://www.learning-portal.example/";
    String BASE_URL = BASE_URL_PREFIX + "api/";
    /**
     * No method in this interface uses these three web-view roots; they are plain string
     * constants.
     */
    String PDF_BASE_URL = BASE_URL_PREFIX + "home/doc_mobile_web_view/";
    String BLOG_BASE_URL = BASE_URL_PREFIX + "home/blog_mobile_web_view/";
    String QUIZ_BASE_URL = BASE_URL_PREFIX + "home/quiz_mobile_web_view/";


    @GET("system_settings")
    Call<SystemSettings> getSystemSettings();

    /**
     * The reply is declared as a bare String rather than a schema object, so the Retrofit instance
     * needs a converter that can produce strings.
     */
    @GET("user_status")
    Call<String> getUserStatus(@Query("email") String email);

    /**
     * Course details come back as a list even though a single course id is sent, so the reply may
     * hold any number of entries.
     */
    @GET("course_details_by_id")
    Call<List<CourseDetailsSchema>> getCourseDetails(
            @Query("auth_token") String token,
            @Query("course_id") int course_id
    );

    @GET("schools")
    Call<List<InstituteSchema>> getInstitutes(
            @Query("state") String state
    );

    /**
     * Login is a GET: the email and password become query parameters, and the matching user comes
     * back as UserSchema.
     */
    @GET("login")
    Call<UserSchema> getUserDetails(
            @Query("email") String email,
            @Query("password") String password
    );

    /**
     * Retrofit turns each non-String field into text with toString, so EditText contents can be
     * passed straight in; a null argument is left out of the form rather than sent empty.
     */
    @FormUrlEncoded
    @POST("update_userdata")
    Call<UserSchema> updateUserData(
            @Field("auth_token") String auth_token,
            @Field("first_name") CharSequence first_name,
            @Field("last_name") CharSequence last_name,
            @Field("email") Editable email,
            @Field("biography") Editable bio,
            @Field("twitter_link") Editable tlink,
            @Field("facebook_link") Editable flink,
            @Field("linkedin_link") Editable llink

    );

    @GET("userdata")
    Call<UserSchema> getUserProfileInfo(
            @Query("auth_token") String token
    );

    /**
     * The confirmation is sent alongside the new password; nothing here compares the two.
     */
    @FormUrlEncoded
    @POST("update_password")
    Call<StatusSchema> updatePassword(
            @Field("auth_token") String token,
            @Field("current_password") Editable currentPw,
            @Field("new_password") Editable newPw,
            @Field("confirm_password") Editable confirmNewPw
    );

    /**
     * The auth token goes as its own named text part, while the image part takes its field name
     * and file name from the MultipartBody.Part the caller builds, so its annotation names
     * nothing.
     */
    @Multipart
    @POST("upload_user_image")
    Call<StatusSchema> uploadUserImage(
            @Part("auth_token") RequestBody id,
            @Part MultipartBody.Part img
    );

    /**
     * The reply stays a raw ResponseBody, so the caller must read it, interpret the content and
     * close it.
     */
    @FormUrlEncoded
    @POST("create_user")
    Call<ResponseBody> createUser(
            @Field("first_name") String first_name,
            @Field("last_name") String last_name,
            @Field("email") String email,
            @Field("password") String password,
            @Field("confirm_password") String confirmation,
            @Field("school_id") int school_id,
            @Field("class_id") String class_id
    );


    @GET("categories")
    Call<List<CategorySchema>> getCategories();

    @GET("blogs")
    Call<List<BlogSchema>> getBlogs();

    @GET("fetch_logo")
    Call<String> getLogo();


    @FormUrlEncoded
    @POST("forgot_password")
    Call<ResponseBody> sendMail(
            @Field("email") Editable email
    );

    @GET("sub_categories")
    Call<List<CategorySchema>> getSubCategories(
            @Query("category_id") int category_id
    );

    @GET("category_wise_course")
    Call<List<CourseSchema>> getCourses(
            @Query("category_id") int category_id
    );
    //sections
    @GET("sections")
    Call<List<SectionSchema>> getAllSections (
            @Query("auth_token") String auth_token,
            @Query("course_id") int course_id
    );

    /**
     * Changes state through a GET: the token and course id travel in the query string, and a
     * StatusSchema comes back.
     */
    @GET("toggle_wishlist_items")
    Call<StatusSchema> toggleWishListItems (
            @Query("auth_token") String auth_token,
            @Query("course_id") int course_id
    );

    @GET("save_course_progress")
    Call<LessonCompletionSchema> saveCourseProgress(
            @Query("auth_token") String auth_token,
            @Query("lesson_id") int lesson_id,
            @Query("progress") int progress
    );

    @GET("my_wishlist")
    Call<List<CourseSchema>> getMyWishlist(
            @Query("auth_token") String auth_token
    );

    //My Enrolled Courses
    @GET("my_courses")
    Call <List<CourseSchema>> getMyCourses(
            @Query("auth_token") String auth_token
    );

    //Delete or cancel enrolled
    @FormUrlEncoded
    @POST("my_courses")
    Call <List<CourseSchema>> deleteMyCourse(
            @Field("auth_token") String auth_token,
            @Field("course_id") int course_id
    );

    /**
     * The score is split across types: the question total is an int and the correct count a
     * String, and both go as form fields with the quiz id and token.
     */
    @FormUrlEncoded
    @POST("quiz_results")
    Call<DefaultResponse> updateScore(
            @Field("quiz_id") int quiz_Id,
            @Field("total_questions") int total_questions,
            @Field("correct_answers") String correct_answers,
            @Field("auth_token") String auth_token
    );

    @FormUrlEncoded
    @POST("enrolled_to_free_course_mobile")
    Call<ResponseBody> updateCourse(
            @Field("auth_token") String auth_token,
            @Field("course_id") int course_id
    );

    @GET("course_object_by_id")
    Call<CourseSchema> getCourseObject (
            @Query("course_id") int course_id
    );

    @GET("default_images")
    Call<DefaultImagesModel> getDefaultImages ();

    @GET("school_with_id")
    Call <List<InstituteSchema>> getInstituteDetails (
            @Query("school_id") int school_id
    );

    /**
     * Unlike most lookups here, notices come back as one Notice object, not a list.
     */
    @GET("fetchNotifications")
    Call <Notice> getNotices (
            @Query("category_id") int category_id
    );

    /**
     * All six filters are strings, and Retrofit omits any query parameter whose argument is null,
     * so passing null leaves that filter out of the URL entirely.
     */
    @GET("filter_course")
    Call <List<CourseSchema>> getFilteredCourses (
        @Query("selected_category") String selected_category,
            @Query("selected_price") String selected_price,
            @Query("selected_level") String selected_level,
            @Query("selected_language") String selected_language,
            @Query("selected_rating") String selected_rating,
            @Query("selected_search_string") String selected_search_string
    );

    @GET("languages")
    Call <List<LanguageSchema>> getLanguages ();

    @GET("top_courses")
    Call <List<CourseSchema>> getTopCourses ();

    @GET("courses_by_search_string")
    Call <List<CourseSchema>> getCoursesBySearchString (
        @Query("search_string") Editable search_string
    );

    /**
     * This first version takes only a quiz id and returns a list of QuizSchema; getQuizV2 also
     * takes the auth token and returns a single QuizSchemaV2.
     */
    @GET ("quiz_data")
    Call <List<QuizSchema>> getQuiz (
            @Query("quiz_id") String quiz_id
    );

    @GET ("quiz_data_v2")
    Call <QuizSchemaV2> getQuizV2 (
            @Query("quiz_id") String quiz_id,
            @Query("auth_token") String auth_token
    );

    @GET ("quiz_result")
    Call <GetPreviousQuizResultModel> getPreviousQuizResult (
            @Query("quiz_id") String quiz_id,
            @Query("auth_token") String auth_token
    );

    /**
     * The only method here that sends its credential under the name token instead of auth_token.
     */
    @GET("studenturl?")
    Call<QuizUrl> getQuizurl(@Query("token") String token);
    //live class
    @GET("live_classes")
    Call < List<LiveClassesDTO> > getLiveClasses();





    //    Firebase Token
    @FormUrlEncoded
    @POST("UpdateAndroidToken")
    Call<ResponseBody> postFirebaseAndroidToken(
            @Field("auth_token") String auth_token,
            @Field("android_token") String firebaseToken
    );

    /**
     * Sends the email and the new password as form fields; this request carries no current
     * password and no token.
     */
    @FormUrlEncoded
    @POST("forgot_password_update")
    Call<ResponseBody> forgotPasswordUpdate(
            @Field("email") String email,
            @Field("password") String password
    );


}
