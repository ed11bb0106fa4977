/*
 * Declares the server's HTTP operations for Retrofit, with each method binding a verb and a path
 * to a typed answer. Most return an RxJava Observable that issues the request when it is
 * subscribed to; getOssSign, downloadFile and fetchXml return a Call that the caller runs itself.
 * Relative paths resolve against the client's base address, while the two @Url methods take a full
 * address from the caller. Several methods share one path and answer type and send identical
 * requests, differing only in name and in the body the caller builds.
 */
package com.calmevex.student4.network;

import com.calmevex.student4.entity.BannerBean;
import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.entity.CancelLeaveBean;
import com.calmevex.student4.entity.CheckIdentityBean;
import com.calmevex.student4.entity.ClassRoomBean;
import com.calmevex.student4.entity.ClientConfigBean;
import com.calmevex.student4.entity.CourseListBean;
import com.calmevex.student4.entity.GetVersionBean;
import com.calmevex.student4.entity.HomeworkBean;
import com.calmevex.student4.entity.HomeworkResultBean;
import com.calmevex.student4.entity.LessonDetailBean;
import com.calmevex.student4.entity.LessonListBean;
import com.calmevex.student4.entity.LevelBean;
import com.calmevex.student4.entity.LineBean;
import com.calmevex.student4.entity.LoginBean;
import com.calmevex.student4.entity.LoginTypeBean;
import com.calmevex.student4.entity.MockClassRoomBean;
import com.calmevex.student4.entity.OSSSignBean;
import com.calmevex.student4.entity.PuzzleBean;
import com.calmevex.student4.entity.RecommendBean;
import com.calmevex.student4.entity.ReviewRankBean;
import com.calmevex.student4.entity.SchBean;
import com.calmevex.student4.entity.SchClassBean;
import com.calmevex.student4.entity.StudyTaskBean;
import com.calmevex.student4.entity.XMLBean;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The server's operations. Bodies are JSON (ApiClient.toRequestBody); every JSON answer is a
 * BaseBean envelope.
 */
public interface ApiService {

    // ---- reports
    @POST("api/log/error")
    Observable<BaseBean> uploadErrorLog(@Body RequestBody body);

    /**
     * Same body form as uploadErrorLog; only the path differs.
     */
    @POST("api/log/operation")
    Observable<BaseBean> uploadOperationLog(@Body RequestBody body);

    @POST("api/log/event")
    Observable<BaseBean> uploadEvent(@Body RequestBody body);

    // ---- app
    @GET("api/app/version")
    Observable<GetVersionBean> getVersion(@Query("appId") int appId, @Query("versionCode") int versionCode);

    @GET("api/app/config")
    Observable<ClientConfigBean> getClientConfig();

    @GET("api/app/line")
    Observable<LineBean> getLineConfig();

    /**
     * Returns a Call rather than an Observable, so it can run with execute on a worker thread; the
     * answer's data is the signature of the body's content.
     */
    @POST("api/app/ossSign")
    Call<OSSSignBean> getOssSign(@Body RequestBody body);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    /**
     * Takes a full address like downloadFile, but answers a typed XMLBean through Retrofit's
     * converters instead of a raw body.
     */
    @GET
    Call<XMLBean> fetchXml(@Url String url);

    // ---- login and account
    @POST("api/login/password")
    Observable<LoginTypeBean> loginByPassword(@Body RequestBody body);

    @POST("api/login/sms")
    Observable<LoginTypeBean> loginBySms(@Body RequestBody body);

    /**
     * Second login step after loginByPassword or loginBySms; unlike those, it answers a full
     * LoginBean.
     */
    @POST("api/login/type")
    Observable<LoginBean> loginByType(@Body RequestBody body);

    @POST("api/login/passwordLogin")
    Observable<LoginBean> passwordLogin(@Body RequestBody body);

    /**
     * Answers a LoginBean, the type UserInfoBean.update takes, with the channel sent as a query
     * parameter.
     */
    @GET("api/login/refreshToken")
    Observable<LoginBean> refreshToken(@Query("channel") String channel);

    @POST("api/sms/send")
    Observable<BaseBean> sendSmsCode(@Body RequestBody body);

    @POST("api/sms/check")
    Observable<BaseBean> checkSmsCode(@Body RequestBody body);

    @POST("api/password/reset")
    Observable<BaseBean> resetPassword(@Body RequestBody body);

    @POST("api/password/set")
    Observable<BaseBean> setPassword(@Body RequestBody body);

    @POST("api/password/update")
    Observable<BaseBean> updatePassword(@Body RequestBody body);

    /**
     * Answers a LoginBean like the login calls, though it takes no body.
     */
    @GET("api/user/info")
    Observable<LoginBean> getUserInfo();

    @POST("api/user/portrait")
    Observable<BaseBean> updatePortrait(@Body RequestBody body);

    // ---- study tasks and recommendations
    @GET("api/task/list")
    Observable<StudyTaskBean> getStudyTasks();

    /**
     * Sends the same GET as getStudyTasks; the two differ only in name.
     */
    @GET("api/task/list")
    Observable<StudyTaskBean> listStudyTasks();

    @GET("api/banner/list")
    Observable<BannerBean> listBanners();

    @GET("api/recommend/list")
    Observable<RecommendBean> getRecommend();

    /**
     * Identical to getRecommend.
     */
    @GET("api/recommend/list")
    Observable<RecommendBean> listRecommend();

    @POST("api/leave/cancel")
    Observable<CancelLeaveBean> cancelLeave(@Body RequestBody body);

    // ---- teacher info of a lesson
    @POST("api/class/teacher")
    Observable<LoginBean> loginClass(@Body RequestBody body);

    /**
     * This and the two methods below send the same POST as loginClass; what each asks for is set
     * only by the body.
     */
    @POST("api/class/teacher")
    Observable<LoginBean> getTeacherInfo(@Body RequestBody body);

    @POST("api/class/teacher")
    Observable<LoginBean> queryClassStatus(@Body RequestBody body);

    @POST("api/class/teacher")
    Observable<LoginBean> queryEvaluate(@Body RequestBody body);

    // ---- class room
    @GET("api/class/room")
    Observable<ClassRoomBean> getClassRoom(@Query("classSchId") int classSchId);

    /**
     * Identical request to getClassRoom, with classSchId as a query parameter.
     */
    @GET("api/class/room")
    Observable<ClassRoomBean> getLessonInfo(@Query("classSchId") int classSchId);

    @POST("api/class/checkIdentity")
    Observable<CheckIdentityBean> checkIdentity(@Body RequestBody body);

    /**
     * Answers only the envelope, so its outcome is in errorCode and message.
     */
    @POST("api/class/checkEnter")
    Observable<BaseBean> checkEnter(@Body RequestBody body);

    /**
     * Answers a LessonDetailBean, so the lesson's state comes back with the start.
     */
    @POST("api/class/start")
    Observable<LessonDetailBean> startClass(@Body RequestBody body);

    @POST("api/class/startLesson")
    Observable<BaseBean> startLesson(@Body RequestBody body);

    @POST("api/class/endLesson")
    Observable<BaseBean> endLesson(@Body RequestBody body);

    @POST("api/class/evaluate")
    Observable<BaseBean> evaluateClass(@Body RequestBody body);

    @GET("api/mock/list")
    Observable<MockClassRoomBean> listMockClassRooms();

    // ---- courses
    @GET("api/course/list")
    Observable<CourseListBean> listCourses();

    @GET("api/course/current")
    Observable<LessonListBean> getCurrentLesson();

    /**
     * A POST with a body, where getCurrentLesson takes none; both answer LessonListBean.
     */
    @POST("api/course/lessons")
    Observable<LessonListBean> getLessonList(@Body RequestBody body);

    @POST("api/course/levels")
    Observable<LevelBean> getCourseLevels(@Body RequestBody body);

    // ---- review
    @POST("api/review/rank")
    Observable<ReviewRankBean> listRank(@Body RequestBody body);

    @POST("api/review/puzzles")
    Observable<PuzzleBean> listPuzzleBoxes(@Body RequestBody body);

    @POST("api/review/checkIsDoing")
    Observable<BaseBean> checkIsDoing(@Body RequestBody body);

    // ---- homework (HomeworkActivity): body {"classId","classSchId"}, then {"id"} or the answers
    @POST("api/homework/get")
    Observable<HomeworkBean> getHomework(@Body RequestBody body);

    @POST("api/homework/heartbeat")
    Observable<BaseBean> sendHeartbeat(@Body RequestBody body);

    @POST("api/homework/cancel")
    Observable<BaseBean> cancelHomework(@Body RequestBody body);

    /**
     * The body is a HomeworkAnswerBean as JSON; the answer type differs from the plain envelope of
     * the heartbeat and cancel calls.
     */
    @POST("api/homework/submit")
    Observable<HomeworkResultBean> submitHomework(@Body RequestBody body);

    // ---- supervisor
    @GET("api/audit/schedules")
    Observable<SchBean> listSchedules();

    /**
     * Its body picks a schedule by a schId from listSchedules.
     */
    @POST("api/audit/classes")
    Observable<SchClassBean> listSupervisedClasses(@Body RequestBody body);
}
