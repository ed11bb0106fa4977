/*
 * Runs one user's live classroom session. It wires a WebSocket client, an RTC engine and, for role
 * type 4, a speech-record engine, then reacts to server messages by their msgTag. Socket text
 * enters through onSocketMessage, which handles heartbeat replies itself and passes everything
 * else to dispatchMessage. That updates shared state (seat, mic/camera/H5 permissions, page index,
 * class-started flag) and forwards results to the view or, through evaluateJs, to the H5
 * courseware page. The page calls back through onJsPrompt and onPostMessage, and answers, awards
 * and passthrough messages go back out over the socket with the fields added by appendAuth. Timed
 * steps run as ClassroomHandler messages 102–107, and release removes them and frees the engines.
 */
package com.calmevex.student4.ui.classroom;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.base.app.AppContext;
import app.callback.WebSocketManager;
import app.log.Logger;
import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import app.rtc.engine.AgoraEngine;
import app.util.AppUtils;
import app.util.ResourceUtils;
import app.util.SoundPlayer;
import app.util.ThreadPool;
import app.util.ToastUtils;

import com.calmevex.library.base.LifecycleHolder;
import com.calmevex.student4.PDApplication;
import com.calmevex.student4.R;
import com.calmevex.student4.config.AppConfig;
import com.calmevex.student4.config.ServerEndpoint;
import com.calmevex.student4.entity.H5EvaluateBean;
import com.calmevex.student4.entity.WS7000Bean;
import com.calmevex.student4.entity.WSResultBean;
import com.calmevex.student4.entity.XMLBean;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.ErrorReporter;
import com.calmevex.student4.util.LogReporter;
import com.calmevex.student4.util.NetDetectManager;
import com.calmevex.student4.util.RecordEngine;
import com.google.gson.Gson;
import com.tt.listener.OnInitEngineListener;
import com.tt.listener.OnRecordListener;
import com.tt.setting.EngineSetting;
import com.tt.setting.RecordSetting;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

class ClassroomPresenter extends LifecycleHolder {
    /**
     * Set by logout and by server messages 5005, 5010 (for this user) and 5011; while true,
     * onSocketTimeout does not reconnect.
     */
    boolean forceLogout = false;
    /**
     * Created together with the presenter, so the presenter must be built on a thread that has a
     * Looper.
     */
    ClassroomHandler handler = new ClassroomHandler(this);
    ClassRoomView view;
    String h5CoursewareUrl;
    AgoraEngine agoraEngine;
    int roomId = 0;
    int classId = 0;
    int roleType;
    private int userId;
    private String channelName;
    private WebSocketManager socketClient;
    OnInitEngineListener initEngineListener;
    private OnRecordListener recordListener;
    /**
     * Starts true and becomes false once this user's id is found in the server's student list, in
     * handleLogin or updateRoomUsers. Nothing here sets it back to true. For role type 4 a true
     * value adds "&mode=n" to the courseware URL and makes the code swap speakerUserId for the own
     * id.
     */
    private boolean isLocal = true;
    /**
     * Index of this user in the student list, or 3 when the user is not listed; showShareTips
     * reads seatInfo at this index.
     */
    private int seatIndex = 0;
    /**
     * For role type 4, the userId of the fourth student when exactly four students are listed. A
     * user not in the list mutes that stream, and gets that id replaced by its own in stage, mic
     * and H5 lists.
     */
    private int speakerUserId = 0;
    private List<WSResultBean.SeatBean> seatInfo;
    EngineSetting engineSetting;
    private boolean teacherOnline = false;
    private WSResultBean result;
    private boolean classStarted = false;
    private Call<XMLBean> xmlCall;
    private String companionUrl;
    int retryCount = 0;
    /**
     * Seconds without a heartbeat reply before message 106 fires onSocketTimeout; the server sets
     * it at login, and a value of 0 or below disables the watchdog.
     */
    private int socketCloseTime = 60;
    int reconnectFlag = 0;
    /**
     * Tells a first 101 login apart from a later 101 that follows a silent reconnect.
     */
    private boolean loggedIn = false;
    int failCount = 0;
    /**
     * Read only by isHeartbeatEnabled in debug mode; deactivate clears it, while connect and
     * onSilentReconnect set it again.
     */
    private boolean isActive = true;
    int disconnectDelay = 10;
    /**
     * Latch for showErrorUI, so only the first error is shown; only connect clears it.
     */
    private boolean errorShowing = false;
    int pendingIndex = -1;
    int pendingScore = -1;
    long lastPingTime = 0L;
    /**
     * The four sums and counts below are turned into rounded-up averages in finishLastmileTest.
     */
    int scoreSum = 0;
    int scoreCount = 0;
    int altScoreSum = 0;
    int altScoreCount = 0;
    double socketResponseTime = 0.0;
    double netStatus = 0.0;
    /**
     * computeNetLevel takes the largest value across this list and finishedScores.
     */
    ArrayList<Integer> pendingScores = new ArrayList<>();
    ArrayList<Integer> finishedScores = new ArrayList<>();
    private long lastHeartbeatTime = 0L;
    /**
     * Holds heartbeatInterval right after login, then the millisecond gap between the last two
     * heartbeat replies.
     */
    int heartbeatDelay = 0;
    int evalMode = -1;
    int maxScore = -1;
    int awardLevel = -1;
    ArrayList<Integer> uplinkRates = new ArrayList<>();
    ArrayList<Integer> downlinkRates = new ArrayList<>();
    int queuedCount = 0;
    int teacherUserId = 0;
    /**
     * Seconds between heartbeat sends; replaced from the login result.
     */
    private int heartbeatInterval = 15;
    private int pageIndex = 0;
    /**
     * The mic, camera and H5 flags are ints straight from the server and are passed unchanged to
     * muteLocalAudio/muteLocalVideo and to the allowOperation "code" field.
     */
    private int micEnabled = 1;
    private int cameraEnabled = 1;
    int h5Enabled = 0;
    /**
     * H5 passthrough messages (tags 3000–4999) that arrive while jsReady is false wait here;
     * setJsReady(true) schedules FlushPendingTask.
     */
    List<String> pendingMessages = new ArrayList<>();
    private boolean jsReady = false;
    private RecordSetting recordSetting;
    /**
     * Set by startRecord; while true, both startRecord and handleEvaluate return at once, so
     * evaluations cannot overlap.
     */
    boolean recordingStarted = false;
    private int evaluateScore = 0;
    /**
     * When false, startRecord calls initRecordEngine instead of starting the record engine
     * directly.
     */
    boolean recordServiceBound = false;
    private H5EvaluateBean evaluateBean;
    private int stageIndex;
    private boolean assistOnStage = false;
    /**
     * Length of an evaluation in seconds: defaults to 5 and is replaced by the H5 request;
     * beginEvaluate posts ReleaseTask after this many seconds.
     */
    private int evalTimeSeconds = 5;
    /**
     * Plays the twelve sounds built in the constructor; playFeedback maps feedback number n to
     * entry n-1.
     */
    private SoundPlayer scoreQueue;
    /**
     * Both listeners are set on NetDetectManager once by registerNetDetect and detached in
     * release.
     */
    public NetDetectManager.NetDetectCallback pageListener;
    public NetDetectManager.SocketStatsProvider statusListener;

    /** 异常类型 */
    public enum ErrorType {
        /**
         * showErrorUI picks a message and log entry for each constant, but only for the first
         * error until connect resets the latch.
         */
        NO_CHANNEL_NAME,        //没有返回课程名ChannelName
        NETWORK_DISCONNECT,     //手机无网络
        SOCKET_SERVER_ERROR,    //Socket服务端返回错误
        SOCKET_CLINET_FAILED,   //Socket重连失败
        XML_PARSE_FAILED,       //XML解析失败
        AGORA_JOIN_FAILED,      //声网加入频道失败
        AGORAE_ERROR,           //声网连接已断开
        KICKOUT_BY_ADMIN        //账号已在其他设备登入
    }

    /**
     * Stores ids and role, builds the sound list, then, only when a view is given, restores saved
     * network stats, builds (but does not open) the socket, creates the RTC engine, sets up
     * recording for role type 4 and registers network detection. With a null view none of these
     * objects exist until connect or reconnect builds the socket.
     */
    ClassroomPresenter(ClassRoomView view, LifecycleOwner owner, int userId, int roomId, int classId, int roleType, String h5CoursewareUrl) {
        super(owner);
        this.view = view;
        this.userId = userId;
        this.roomId = roomId;
        this.classId = classId;
        this.roleType = roleType;
        this.h5CoursewareUrl = h5CoursewareUrl;

        // Order matters: feedback number n plays entry n-1, so 1 is excellent and 5 is sorry;
        // entries 6 and 7 share the same sound, and playFeedback never plays 6 through the queue.
        List<Integer> sounds = new ArrayList<>();
        sounds.add(R.raw.excellent);      //1
        sounds.add(R.raw.goodjob);        //2
        sounds.add(R.raw.nicetry);        //3
        sounds.add(R.raw.yes);            //4
        sounds.add(R.raw.sorry);          //5
        sounds.add(R.raw.bling);          //6
        sounds.add(R.raw.bling);          //7
        sounds.add(R.raw.start_answer);   //8
        sounds.add(R.raw.start_record);   //9
        sounds.add(R.raw.class_camera);   //10
        sounds.add(R.raw.class_mic);      //11
        sounds.add(R.raw.class_noise);    //12
        scoreQueue = new SoundPlayer(sounds);
        pendingScores.clear();
        finishedScores.clear();

        // initAgoraEngine runs here while channelName is still null; the real channel name is only
        // known when handleLogin joins.
        if (view != null) {
            restoreNetStats();
            initSocket();
            initAgoraEngine();
            if (this.roleType == 4) {
                initRecordEngine();
            }
            registerNetDetect();
        }
        Logger.log("------------------------------------ 教室日志开始 -------------------------------");
    }

    /**
     * Listeners are created only once and kept for later calls; engine start-up runs on the shared
     * ThreadPool, not the calling thread. startRecord calls this again while the record service is
     * not bound.
     */
    private void initRecordEngine() {
        if (initEngineListener == null) {
            initEngineListener = new EngineInitListener(this);
        }
        if (recordListener == null) {
            recordListener = new RecordingListener(this);
        }
        ThreadPool.getInstance().execute(new EngineInitTask(this));
    }

    /**
     * Builds the client without connecting. OkHttp sends protocol pings every 15 s and logs bodies
     * through LogErrorCallback. The manager gets setRetry(false), and this class schedules its own
     * reconnects through messages 106/107 and reconnect().
     */
    private void initSocket() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new LogErrorCallback(this));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.addInterceptor(loggingInterceptor);
        clientBuilder.pingInterval(15L, TimeUnit.SECONDS);
        clientBuilder.retryOnConnectionFailure(true);
        OkHttpClient client = clientBuilder.build();
        WebSocketManager.Builder builder = new WebSocketManager.Builder(PDApplication.getApplication());
        builder.setHttpClient(client);
        builder.setRetry(false);
        builder.setUrl(ServerEndpoint.SOCKET_SERVER.getUrl());
        socketClient = builder.build();
        socketClient.setListener(new SocketListener(this));
    }

    /**
     * Runs from handler message 104. It shows the seat name at seatIndex, which needs seatInfo to
     * hold at least seatIndex+1 entries (four when the user is unseated). It then stores roomId as
     * the share token, so scheduleShareTips will not schedule the tip again for this room.
     */
    public void showShareTips() {
        ToastUtils.showSystemToast(ResourceUtils.getFormattedString(R.string.class_room_4n_tips, seatInfo.get(seatIndex).name));
        AppPrefs.getInstance().setShareToken(String.valueOf(roomId));
    }

    /**
     * Sends the 2010 raise-hand message without checking isConnected, then always asks for room
     * info, which does check.
     */
    public void raiseHand() {
        if (socketClient != null) {
            JSONObject auth2002 = new JSONObject();  //  发送用户举手
            try {
                auth2002.put("msgTag", 2010);
                appendAuth(auth2002);
                String message = auth2002.toString();
                if (message != null) {
                    socketClient.send(auth2002.toString());
                    Logger.log("----------------Socket发送: 2010 学生举手动作: " + maskToken(auth2002) + " ----------------");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        requestRoomInfo();
    }

    /**
     * Handles a 101 reply after an earlier login. Counters are reset and the page index comes from
     * the new result. A started class only needs the H5 page moved to that page; otherwise the
     * courseware reloads with jsReady false, so passthrough messages queue until the page reports
     * ready. handleLogin then rejoins the RTC channel.
     */
    private void onSilentReconnect() {
        retryCount = 0;
        failCount = 0;
        isActive = true;
        pageIndex = result.getPageIndex();
        if (classStarted) {
            refreshPageIndex();
            if (view != null) view.handleAwardResult(result);
        } else {
            jsReady = false;
            loadCourseware();
        }
        handleLogin();
    }

    /**
     * Applies a login result from the shared result field. The heartbeat chain restarts first:
     * message 102 is removed before it is sent, so only one chain runs. An empty channel name
     * stops here with an error, before the RTC join and before the seat, trans-save and URL steps.
     */
    private void handleLogin() {
        if (result.getTeacher() != null) {
            teacherUserId = result.getTeacher().userId;
            teacherOnline = (result.getTeacher().online == 1);
        }
        heartbeatInterval = result.getHeartbeatInterval();
        pageIndex = result.getPageIndex();
        stageIndex = result.getStageIndex();
        socketCloseTime = result.getSocketCloseTime();
        reconnectFlag = result.getReconnect();
        heartbeatDelay = heartbeatInterval;
        handler.removeMessages(102);
        handler.sendEmptyMessage(102);
        if (view != null) {
            view.handleAwardResult(result);
        }
        classStarted = result.isClassIsStarted();
        Logger.logFormat("-----> MSG_CLIENT_LOGIN " + classStarted);
        channelName = result.getChannelName();
        if (TextUtils.isEmpty(channelName)) {
            showErrorUI(ErrorType.NO_CHANNEL_NAME, null);
            return;
        }
        int joinResult;
        // Default seat 3 means "not among the students"; if the id appears more than once, the
        // last match wins.
        seatIndex = 3;
        seatInfo = result.getSeatInfo();
        if (result.getStudent() != null) {
            for (int i = 0; i < result.getStudent().size(); i++) {
                if (result.getStudent().get(i).userId == this.userId) {
                    isLocal = false;
                    seatIndex = i;
                    micEnabled = result.getStudent().get(i).micphoneEnabled;
                    cameraEnabled = result.getStudent().get(i).cameraEnabled;
                    h5Enabled = result.getStudent().get(i).h5Enabled;
                }
            }
        }
        // Role type 4 joins with the role flag true only when seated. A seated user applies its
        // mic and camera flags. An unseated user with exactly four students mutes the fourth:
        // students [a,b,c,d] and user e gives isLocal true, speakerUserId d, and d's remote stream
        // muted.
        if (roleType == 4) {
            joinResult = agoraEngine.joinChannelWithRole(channelName, !isLocal);
            if (joinResult != 0) {
                showErrorUI(ErrorType.AGORA_JOIN_FAILED, String.valueOf(joinResult));
                return;
            } else {
                if (!isLocal) {
                    if (agoraEngine != null) {
                        agoraEngine.muteLocalAudio(micEnabled);
                        agoraEngine.muteLocalVideo(cameraEnabled);
                    }
                } else if (result.getStudent() != null && result.getStudent().size() == 4) {
                    speakerUserId = result.getStudent().get(3).userId;
                    if (agoraEngine != null) agoraEngine.muteRemote(speakerUserId, true);
                }
            }
        } else if (agoraEngine != null) {
            // Other roles join only when the engine exists, and then apply their mic and camera
            // flags.
            joinResult = agoraEngine.joinChannel(channelName);
            if (joinResult != 0) {
                showErrorUI(ErrorType.AGORA_JOIN_FAILED, String.valueOf(joinResult));
                return;
            }
            agoraEngine.muteLocalAudio(micEnabled);
            agoraEngine.muteLocalVideo(cameraEnabled);
        }
        if (view != null) {
            view.setStreamState(0);
        }
        // Student roles and role type 4 start with the teacher's remote stream muted;
        // unmuteTeacher lifts it on messages 2007, 2014 and 5006.
        if (ClassRoomRoles.isStudentRole(roleType) || roleType == 4) {
            if (result.getTeacher() != null) {
                agoraEngine.muteRemote(result.getTeacher().userId, true);
            }
        }
        // Replays saved stage, assistant and curtain messages so a late joiner sees the current
        // state.
        if (result.getClientTransSave() != null) {
            applyTransSave(result.getClientTransSave());
        }
        // loadCourseware runs right after handleLogin in dispatchMessage and reads these two URLs
        // to choose between the XML and H5 courseware.
        companionUrl = result.getCompanionUrl();
        h5CoursewareUrl = result.getH5CoursewareUrl();
    }

    private void onLoginTimeout() {
        if (view != null) {
            view.showErrorText(ResourceUtils.getFormattedString(R.string.class_room_error, 100));
        }
    }

    /**
     * The flush is posted 1 s later and only when the page is ready.
     */
    private void scheduleFlushPending() {
        if (jsReady) {
            handler.postDelayed(new FlushPendingTask(this), 1000);
        }
    }

    /**
     * Builds a new Retrofit instance with the SimpleXml converter on every call. An empty
     * companionUrl reports the error and shows XML_PARSE_FAILED. Otherwise the request runs
     * asynchronously into XmlCallback and is kept in xmlCall so release can cancel it.
     */
    final void loadXml() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        ApiService apiService = new Retrofit.Builder().client(okHttpClient).baseUrl(ServerEndpoint.HTTP_SERVER.getUrl()).addConverterFactory(SimpleXmlConverterFactory.create()).build().create(ApiService.class);
        if (TextUtils.isEmpty(companionUrl)) {
            ErrorReporter.reportError(1, 10001, "XML未获取到");
            LogReporter.reportOperation(4, 15, "XML未获取到");
            showErrorUI(ErrorType.XML_PARSE_FAILED, "XML未获取到");
        } else {
            xmlCall = apiService.fetchXml(companionUrl);
            xmlCall.enqueue(new XmlCallback(this));
        }
    }

    /**
     * Called on the teacher's 2009 message. Unlike startLesson, the subscription is not tied to
     * the owner's lifecycle.
     */
    private void endLesson() {
        try {
            JSONObject params = new JSONObject();
            params.put("stuId", AppPrefs.getInstance().getUserId());
            params.put("classSchId", roomId);
            ApiClient.getInstance().create(ApiService.class).endLesson(ApiClient.toBody(params)).compose(RxSchedulers.ioToMain()).subscribe(new ClassroomCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the lesson start for this student and room; AutoDispose drops the result once the
     * owner's lifecycle ends.
     */
    private void startLesson() {
        try {
            JSONObject params = new JSONObject();
            params.put("stuId", AppPrefs.getInstance().getUserId());
            params.put("classSchId", roomId);
            ApiClient.getInstance().create(ApiService.class).startLesson(ApiClient.toBody(params)).compose(RxSchedulers.ioToMain()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getOwner()))).subscribe(new ClassRoomNetCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the seat from a user-change result. Unlike handleLogin it applies mic/camera on
     * each match and never rejoins the channel. isLocal can only go from true to false here.
     */
    private void updateRoomUsers() {
        if (result.getTeacher() != null) {
            teacherUserId = result.getTeacher().userId;
        }
        seatIndex = 3;
        if (result.getStudent() != null) {
            for (int i = 0; i < result.getStudent().size(); i++) {
                if (result.getStudent().get(i).userId == this.userId) {
                    isLocal = false;
                    micEnabled = result.getStudent().get(i).micphoneEnabled;
                    cameraEnabled = result.getStudent().get(i).cameraEnabled;
                    h5Enabled = result.getStudent().get(i).h5Enabled;
                    seatIndex = i;
                    if (agoraEngine != null) {
                        agoraEngine.muteLocalAudio(micEnabled);
                        agoraEngine.muteLocalVideo(cameraEnabled);
                    }
                }
            }
        }
        // The speaker's stream is muted only for an unseated user; a seated user leaves it as is.
        if (roleType == 4 && result.getStudent() != null && result.getStudent().size() == 4) {
            speakerUserId = result.getStudent().get(3).userId;
            if (isLocal) {
                if (agoraEngine != null) agoraEngine.muteRemote(speakerUserId, true);
            }
        }
        if (result.getClientTransSave() != null) {
            applyTransSave(result.getClientTransSave());
        }
    }

    /**
     * Schedules message 104 two seconds later only for role type 4, with seat data, once class has
     * started and when the stored token differs from roomId. Example: roomId 42 with stored token
     * "42" schedules nothing.
     */
    private void scheduleShareTips() {
        Logger.logFormat("-----> sendToastMsg " + AppPrefs.getInstance().getShareToken());
        if (roleType == 4 && seatInfo != null && classStarted && !AppPrefs.getInstance().getShareToken().equals(String.valueOf(roomId))) {
            handler.sendEmptyMessageDelayed(104, 2000);
        }
    }

    /**
     * Sends 6002 only while the socket reports connected.
     */
    private void requestRoomInfo() {
        if (socketClient != null) {
            JSONObject auth6002 = new JSONObject();
            try {
                auth6002.put("msgTag", 6002);
                appendAuth(auth6002);
                String message = auth6002.toString();
                if (message != null && socketClient.isConnected()) {
                    socketClient.send(auth6002.toString());
                    Logger.log("----------------Socket发送: msgTag:6002 请求房间信息: " + maskToken(auth6002) + " ----------------");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends 102 only while connected; called from logout after forceLogout is set.
     */
    private void sendLogout() {
        if (socketClient != null) {
            JSONObject auth102 = new JSONObject();
            try {
                auth102.put("msgTag", 102);
                appendAuth(auth102);
                String message = auth102.toString();
                if (message != null && socketClient.isConnected()) {
                    socketClient.send(message);
                    Logger.log("----------------Socket发送: logout :" + maskToken(auth102) + " ----------------");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * lastPingTime is taken just before sending tag 12.
     */
    final void sendPing() {
        if (socketClient != null) {
            try {
                JSONObject authObj = new JSONObject();
                authObj.put("msgTag", 12);
                appendAuth(authObj);
                lastPingTime = System.currentTimeMillis();
                socketClient.send(authObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Message 103 ends the probe six seconds later through finishLastmileTest.
     */
    final void startLastmileTest() {
        if (agoraEngine != null)
            agoraEngine.enableLastmileTest();
        handler.sendEmptyMessageDelayed(103, 6000);
    }

    /**
     * The question is the sentence if present, else the word, else empty. Text with a space uses
     * "sent.eval", otherwise "word.eval": "good morning" gives sent.eval and "apple" gives
     * word.eval. ReleaseTask is posted after evalTimeSeconds seconds, and evaluateBean must be set
     * before this runs.
     */
    final void beginEvaluate() {
        if (view != null){
            view.showEvaluate(evaluateBean);
        }
        String question = "";
        if (!TextUtils.isEmpty(evaluateBean.getSentence())) {
            question = evaluateBean.getSentence();
        } else if (!TextUtils.isEmpty(evaluateBean.getWord())) {
            question = evaluateBean.getWord();
        }
        startRecord(question, question.contains(" ") ? "sent.eval" : "word.eval");
        handler.postDelayed(new ReleaseTask(this), evalTimeSeconds * 1000);
    }

    /**
     * Stops pushing media and closes the socket without releasing the engines, which release still
     * does later.
     */
    private void closeConnections() {
        if (agoraEngine != null) {
            agoraEngine.stopPush();
        }
        if (socketClient != null) {
            socketClient.close();
        }
    }

    /**
     * Averages use float division rounded up: scoreSum 25 over 2 gives 12.5, stored as 13.0. Both
     * values are saved as "roomId_value", e.g. "42_13.0", which restoreNetStats reads back, and
     * are then sent with sendStatsReport.
     */
    private void finishLastmileTest() {
        if (agoraEngine != null) {
            agoraEngine.disableLastmileTest();
        }
        if (scoreCount > 0) {
            socketResponseTime = Math.ceil((float) scoreSum / scoreCount);
        }
        if (altScoreCount > 0) {
            netStatus = Math.ceil((float) altScoreSum / altScoreCount);
        }
        AppPrefs.getInstance().setSessionRes(roomId + "_" + socketResponseTime);
        AppPrefs.getInstance().setSwitchState(roomId + "_" + netStatus);
        sendStatsReport();
    }

    /**
     * Each send posts the next message 102 after heartbeatInterval seconds, which keeps the chain
     * going. A null socket or a thrown exception ends the chain until handleLogin restarts it.
     */
    public void sendHeartbeat() {
        if (socketClient != null) {
            JSONObject auth11 = new JSONObject();
            try {
                auth11.put("msgTag", 11);
                appendAuth(auth11);
                socketClient.send(auth11.toString());
                handler.sendEmptyMessageDelayed(102, heartbeatInterval * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends tag 101, which is also the tag the server uses to answer a login. Role type 4 adds the
     * network stats; in debug mode they are fixed values chosen by the parity of userId. Message
     * 105 fires onLoginTimeout after 15 s unless a 101 reply removes it first.
     */
    public void sendStatsReport() {
        if (socketClient != null) {
            try {
                JSONObject auth101 = new JSONObject();
                auth101.put("msgTag", 101);
                if (roleType == 4) {
                    if (AppConfig.isDebugMode()) {    // 测试环境Mock数据
                        if (userId % 2 == 0) {
                            auth101.put("socketResponseTime", 10);
                            auth101.put("swNetStatus", 1);
                        } else {
                            auth101.put("socketResponseTime", 500);
                            auth101.put("swNetStatus", 3);
                        }
                    } else {
                        auth101.put("socketResponseTime", socketResponseTime);
                        auth101.put("swNetStatus", netStatus);
                    }
                }
                appendAuth(auth101);
                socketClient.send(auth101.toString());
                Logger.log("----> MSG_CLIENT_LOGIN " + maskToken(auth101));
                handler.sendEmptyMessageDelayed(105, 15000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Integer average of the collected rates: [8, 9, 12] gives 29 / 3 = 9, below 10, so it is
     * reported. The method is synchronized on the presenter.
     */
    final synchronized void checkUplinkBitrate() {
        if (uplinkRates.size() > 0) {
            int uplinkSum = 0;
            for (Integer rate : uplinkRates) {
                uplinkSum += rate;
            }
            if ((uplinkSum / uplinkRates.size()) < 10) {
                ErrorReporter.reportError(2, 20001, "发送码率过低(onRtcStats)：" + uplinkRates.toString());
                LogReporter.reportOperation(2, 6, "发送码率过低(onRtcStats)：" + uplinkRates.toString());
            }
        }
    }

    /**
     * awardLevel is the largest score in both lists, but at least 1. maxScore then depends on
     * evalMode. Mode 1 gives 1 below 3, 2 at 3 and 3 above. Mode 2 gives 2 up to 3 and 3 above.
     * Mode 3 always gives 3. A mode of 0 or below leaves maxScore unchanged. Example: mode 1 with
     * scores [2, 3] gives maxScore 2.
     */
    final void computeNetLevel() {
        awardLevel = 1;
        if (!pendingScores.isEmpty()) {
            for (int score : pendingScores) {
                if (score > awardLevel) awardLevel = score;
            }
        }
        if (!finishedScores.isEmpty()) {
            for (int score : finishedScores) {
                if (score > awardLevel) awardLevel = score;
            }
        }
        if (evalMode > 0) {
            if (evalMode == 1) {
                if (awardLevel < 3)
                    maxScore = 1;
                else if (awardLevel == 3)
                    maxScore = 2;
                else maxScore = 3;
            }
            if (evalMode == 2) {
                if (awardLevel < 3)
                    maxScore = 2;
                else if (awardLevel == 3)
                    maxScore = 2;
                else maxScore = 3;
            }
            if (evalMode == 3) {
                maxScore = 3;
            }
        }
    }

    /**
     * Outside debug mode heartbeat replies are always handled; in debug mode deactivate can switch
     * them off.
     */
    private boolean isHeartbeatEnabled() {
        if (AppConfig.isDebugMode()) {
            return isActive;
        } else {
            return true;
        }
    }

    /**
     * Uses teacherUserId from the latest login or user-change result.
     */
    private void unmuteTeacher() {
        if (ClassRoomRoles.isStudentRole(roleType) || roleType == 4) {
            if (agoraEngine != null) {
                agoraEngine.muteRemote(teacherUserId, false);
            }
        }
    }

    /**
     * An empty H5 URL falls back to XML courseware. Otherwise a URL containing "integrate"
     * switches the view first, then the built page URL is handed to the view.
     */
    private void loadCourseware() {
        if (TextUtils.isEmpty(h5CoursewareUrl)) {
            loadXml();
        } else if (view != null) {
            if (h5CoursewareUrl.contains("integrate")) {
                view.switchToIntegrate();
            }
            view.showToast(buildCoursewareUrl());
        }
    }

    /**
     * The page number goes before the query, and role and userId go after it. Example: "base?a=1",
     * page 2, user 7 gives "base/page2?a=1&role=student&userId=7". Text after a second '?' is
     * dropped, because only the first two split parts are used.
     */
    final String buildCoursewareUrl() {
        String coursewareUrl;
        if (h5CoursewareUrl.contains("?")) {
            String[] urlTemp = h5CoursewareUrl.split("\\?");
            coursewareUrl = urlTemp[0] + "/page" + pageIndex + "?" + urlTemp[1] + "&role=student&userId=" + userId;
        } else {
            coursewareUrl = h5CoursewareUrl + "/page" + pageIndex + "?role=student&userId=" + userId;
        }
        if (roleType == 4 && isLocal) {
            coursewareUrl = coursewareUrl + "&mode=n";
        }
        return coursewareUrl;
    }

    /**
     * Called when the page reports completeRender.
     */
    private void onRenderComplete() {
        if (view != null) {
            view.hideLoading();
        }
    }

    /**
     * Fires from message 106 when no heartbeat reply arrived within socketCloseTime seconds.
     */
    private void onSocketTimeout() {
        if (!forceLogout) {
            connect();
        }
    }

    /**
     * Created only once; join calls later pass the channel name explicitly.
     */
    private void initAgoraEngine() {
        if (agoraEngine == null) {
            boolean isStudent = ClassRoomRoles.isStudentRole(roleType);
            agoraEngine = new AgoraEngine(PDApplication.getApplication(), userId, isStudent, channelName, ServerEndpoint.AGORA_ID.getUrl(), new AgoraEventHandler(this));
        }
    }

    /**
     * Each pref is "roomId_value" and is used only when its prefix equals this roomId: "42_13.0"
     * in room 42 restores 13.0. Empty prefs are skipped, and any parse error leaves the defaults
     * of 0.0.
     */
    private void restoreNetStats() {
        try {
            String sessionRes = AppPrefs.getInstance().getSessionRes();
            String switchState = AppPrefs.getInstance().getSwitchState();
            if (!TextUtils.isEmpty(sessionRes) && sessionRes.split("_") != null) {
                if (String.valueOf(roomId).equals(sessionRes.split("_")[0])) {
                    socketResponseTime = Double.parseDouble(sessionRes.split("_")[1]);
                }
            }
            if (!TextUtils.isEmpty(switchState) && switchState.split("_") != null) {
                if (String.valueOf(roomId).equals(switchState.split("_")[0])) {
                    netStatus = Double.parseDouble(switchState.split("_")[1]);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each listener is created and registered only while its field is null.
     */
    private void registerNetDetect() {
        if (statusListener == null) {
            statusListener = new SocketDataSource(this);
            NetDetectManager.getInstance().setStatsProvider(statusListener);
        }
        if (pageListener == null) {
            pageListener = new ConnectStateCallback(this);
            NetDetectManager.getInstance().setCallback(pageListener);
        }
    }

    /**
     * Keeps only a weak reference to the presenter, so queued messages do not keep it alive. Each
     * message code runs one presenter method: 102 heartbeat, 103 end of lastmile test, 104 share
     * tip, 105 login timeout, 106 socket timeout, 107 connect.
     */
    static class ClassroomHandler extends Handler {
        private final WeakReference<ClassroomPresenter> presenterRef;

        public ClassroomHandler(ClassroomPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            ClassroomPresenter presenter = presenterRef.get();
            // Messages that arrive after the presenter has been collected are dropped.
            if (presenter == null) return;

            if (msg.what == 102) {
                presenter.sendHeartbeat();
            }
            if (msg.what == 103) {
                presenter.finishLastmileTest();
            }
            if (msg.what == 104) {
                presenter.showShareTips();
            }
            if (msg.what == 105) {
                presenter.onLoginTimeout();
            }
            if (msg.what == 106) {
                presenter.onSocketTimeout();
            }
            if (msg.what == 107) {
                presenter.connect();
            }
        }
    }

    /**
     * Builds the socket when none exists, asks it to reconnect and restarts network detection.
     */
    public void reconnect() {
        if (socketClient == null) {
            initSocket();
        }
        socketClient.reconnect();
        NetDetectManager.getInstance().startDetect(roomId, classId);
    }

    /**
     * Roles 2 and 3 never record, so they only send a score of 0-based audit flag 1 to the page
     * when a result is expected. Other roles stop the engine and post ClearFlagTask after 500 ms.
     */
    public void stopRecord() {
        if (roleType == 3 || roleType == 2) {
            if (evaluateBean != null && evaluateBean.isNeedResult()) {    // 是否需要反馈
                sendEvaluateResult(evaluateScore, 100, 1);
            }
        } else {
            Logger.logFormat("------> ShengTong stopShengTong() ");
            RecordEngine.getInstance(AppContext.getInstance()).stop();
            handler.postDelayed(new ClearFlagTask(this), 500);
        }
    }

    public void playSound(int soundId) {
    }

    /**
     * Stores the delay, then sends 6008 only while connected.
     */
    public void requestDisconnect(int disconnectDelay) {
        this.disconnectDelay = disconnectDelay;
        if (socketClient != null) {
            JSONObject auth6008 = new JSONObject();  //断开socket
            try {
                auth6008.put("msgTag", 6008);
                appendAuth(auth6008);
                String message = auth6008.toString();
                if (message != null && socketClient.isConnected()) {
                    socketClient.send(auth6008.toString());
                    Logger.log("----------------Socket发送: 6008 断开socket " + maskToken(auth6008) + " ----------------");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the error latch so a new failure can be shown again. Without a network it shows
     * NETWORK_DISCONNECT and does not try to connect.
     */
    public void connect() {
        errorShowing = false;
        isActive = true;
        if (socketClient == null) {
            initSocket();
        }
        if (!AppUtils.isNetworkAvailable()) {
            showErrorUI(ErrorType.NETWORK_DISCONNECT, null);
            return;
        }
        socketClient.connect();
    }

    /**
     * forceLogout is set before the 102 message goes out, so the socket watchdog will not
     * reconnect afterwards.
     */
    public void logout() {
        forceLogout = true;
        sendLogout();
    }

    /**
     * Tag 7002 with the on/off flag, own id and display name from the stored user info.
     */
    private void sendAssistStage(boolean onStage) {
        if (socketClient != null) {
            JSONObject authObj = new JSONObject();  //助教上下台
            try {
                authObj.put("msgTag", 7002);
                authObj.put("isOnStage", onStage ? 1 : 0);
                authObj.put("assistId", userId);
                authObj.put("assistName", AppPrefs.getInstance().getUserInfo().getCnName());
                appendAuth(authObj);
                String message = authObj.toString();
                if (message != null) {
                    socketClient.send(authObj.toString());
                    Logger.log("----------------Socket发送: 7002 助教上下台: " + maskToken(authObj) + " ----------------");
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the page's answer as tag 2004 with this user's id.
     */
    private void sendChoiceAnswer(String answer) {
        try {
            JSONObject authObj = new JSONObject(); //学生选择题
            authObj.put("msgTag", 2004);
            authObj.put("userId", userId);
            authObj.put("select", answer);
            appendAuth(authObj);
            String message = authObj.toString();
            if (socketClient != null && message != null) {
                Logger.log("----------------Socket发送: 发送选择题答案 ----------------");
                socketClient.send(message);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the delay and closes the socket; a later connect rebuilds nothing, since socketClient
     * stays set.
     */
    public void closeSocket(int disconnectDelay) {
        this.disconnectDelay = disconnectDelay;
        if (socketClient != null) {
            socketClient.close();
        }
    }

    /**
     * Routes by tag in three ways. 7000 replays saved actions. Tags 3000–4999 go to the H5 page,
     * or to pendingMessages until the page is ready: tag 3500 with jsReady false is queued. Any
     * other tag is parsed into the shared result field and handled below.
     */
    private void dispatchMessage(String text, int msgTag) {
        if (msgTag == 7000) {
            WS7000Bean bean = new Gson().fromJson(text, WS7000Bean.class);   // 7000 订制化消息
            if (bean == null) return;
            if (bean.getClientTransSave() != null) {
                applyTransSave(bean.getClientTransSave());
            }
        } else if (msgTag >= 3000 && msgTag < 5000) {
            Logger.log("---------------- Socket接收: " + msgTag + "; H5透传  ---------------\r" + text);
            if (jsReady) {
                broadcastToWeb(text);
            } else {
                pendingMessages.add(text);
            }
        } else {
            if (view != null)
                view.showNotice("【" + msgTag + "】" + text);
            long time = System.currentTimeMillis();
            // Each non-passthrough message replaces result, and handleLogin, updateRoomUsers and
            // onSilentReconnect all read it, so they must run during the same dispatch.
            result = new Gson().fromJson(text, WSResultBean.class);
            Logger.logFormat("------> WSResultBean tag=" + msgTag + "; time=" + (System.currentTimeMillis() - time));
            if (result == null) return;

            // Removing 105 cancels the login timeout and 107 a pending connect. The first 101 runs
            // the full login, courseware load, lesson start and share tip; a later one runs a
            // silent reconnect and re-sends the H5 permission.
            if (msgTag == 101) {    // 登录
                handler.removeMessages(105);
                handler.removeMessages(107);
                if (loggedIn == false) {
                    Logger.log("---------------- Socket接收: " + msgTag + "; 登录成功  ---------------\r" + text);
                    loggedIn = true;
                    handleLogin();
                    loadCourseware();
                    startLesson();
                    scheduleShareTips();
                } else {
                    ToastUtils.showDebugToast("静默重连成功");
                    Logger.log("---------------- Socket接收 静默重连: " + msgTag + "; 登录成功  ---------------\r" + text);
                    onSilentReconnect();
                    allowOperation();
                }
                return;
            }
            // The view hears about every assistant change. Only when this user is taken off stage
            // does the RTC role switch, and a forced removal also shows a toast.
            if (msgTag == 7002) {   // 助教上下台
                Logger.log("---------------- Socket接收: " + msgTag + "; 助教上下台  ---------------\r" + text);
                if (view != null) {
                    view.handleControlResult(result);
                }
                assistOnStage = (result.getIsOnStage() == 1);   //更新助教上下台状态
                if (result != null && result.getAssistId() == AppPrefs.getInstance().getUserId()) {
                    if (result.getIsOnStage() == 0) {
                        if (result.getIsForce() == 1) {   //1:强制下台
                            ToastUtils.showToastById(R.string.class_room_teacher_make_assist_off);
                        }
                        if (agoraEngine != null) {
                            agoraEngine.switchRole(false);
                        }
                    }
                }
                return;
            }
            // For an unseated role type 4 user, stage entries for the speaker are rewritten to the
            // own id, so the view shows this user in that slot.
            if (msgTag == 7001) {   // 学生上下台
                Logger.log("---------------- Socket接收: " + msgTag + "; 学生上下台  ---------------\r" + text);
                if (roleType == 4 && isLocal && result.getStageData() != null && result.getStageData().stage != null) {
                    for (WSResultBean.StageBean bean : result.getStageData().stage) {
                        if (bean.userId == speakerUserId) {
                            bean.userId = userId;
                        }
                    }
                }
                if (view != null) {
                    view.showStageData(result.getStageData());
                }
                return;
            }
            // Teacher curtain: enabled 0 mutes that user's remote stream for student roles and
            // role type 4, any other value unmutes it.
            if (msgTag == 7003) {   // 教师幕布
                Logger.log("---------------- Socket接收: " + msgTag + "; 教师幕布 ---------------\r" + text);
                if (view != null) {
                    view.setStreamState(result.getEnabled());
                }
                if (ClassRoomRoles.isStudentRole(roleType) || roleType == 4) {
                    if (agoraEngine != null) {
                        if (result.getEnabled() == 0) {
                            agoraEngine.muteRemote(result.getUserId(), true);
                        } else {
                            agoraEngine.muteRemote(result.getUserId(), false);
                        }
                    }
                }
                return;
            }
            switch (msgTag) {
                case 102:  // 登出
                    Logger.log("---------------- Socket接收: " + msgTag + "; 登出  ---------------\r" + text);
                    break;
                // Only the teacher's class end reports endLesson; message 102 is just logged.
                case 2009:  // 老师下课
                    Logger.log("---------------- Socket接收: " + msgTag + "; 老师下课  ---------------\r" + text);
                    endLesson();
                    break;
                case 2008:  // 选择
                    Logger.log("---------------- Socket接收: " + msgTag + "; 选择  ---------------\r" + text);
                    sendChoiceToWeb(result.getSelect(), result.getUserId());
                    break;
                // A page flip that arrives before class start may set the started flag and hand
                // the view the full URL (the view is not null-checked there). It then moves the H5
                // page, hides the stage and unmutes the teacher.
                case 2007:
                    Logger.log("---------------- Socket接收: " + msgTag + "; 翻页 -----------------------------\r" + text);
                    pageIndex = result.getPageIndex();
                    if (classStarted == false) {
                        classStarted = result.isClassIsStarted();
                        view.handleWsMessage(buildCoursewareUrl(), result);
                    }
                    refreshPageIndex();
                    if (view != null) {
                        view.hideStage();
                    }
                    unmuteTeacher();
                    break;
                case 2011:  // 画图
                    Logger.log("---------------- Socket接收: " + msgTag + "; 画图  ---------------\r" + text);
                    if (view != null) {
                        view.drawLine(result.getDrawLine());
                    }
                    break;
                case 2012:  // 写字
                    Logger.log("---------------- Socket接收: " + msgTag + "; 写字  ---------------\r" + text);
                    if (view != null) {
                        view.drawText(result.getDrawText());
                    }
                    break;
                case 2013:  // 清除
                    Logger.log("---------------- Socket接收: " + msgTag + "; 清屏  ---------------\r" + text);
                    if (view != null) {
                        view.onRoomEnd();
                    }
                    break;
                // For an unseated role type 4 user, a raised hand from the speaker is reported to
                // the view as userId 0.
                case 2010:  // 举手
                    Logger.log("---------------- Socket接收: " + msgTag + "; 举手  ---------------\r" + text);
                    if (roleType == 4 && isLocal && result.getUserId() == speakerUserId) {
                        result.setUserId(0);
                    }
                    if (view != null) {
                        view.setNetworkQuality(result.getUserId());
                    }
                    break;
                case 2014:  //刷新课件
                    Logger.log("---------------- Socket接收: " + msgTag + "; 刷新课件  ---------------\r" + text);
                    pageIndex = result.getPageIndex();
                    if (view != null) {
                        view.handleStateResult(buildCoursewareUrl(), result);
                    }
                    unmuteTeacher();
                    break;
                case 2004:  // 选择题
                    Logger.log("---------------- Socket接收: " + msgTag + "; 选择题 -----------------------------\r" + text);
                    if (view != null) {
                        view.handleRoomState(result);
                    }
                    break;
                case 2016:
                    Logger.log("---------------- Socket接收: " + msgTag + "; H5内部刷新  ---------------\r" + text);
                    refreshPage();
                    break;
                case 5002:  // 用户下线通知
                    Logger.log("---------------- Socket接收: " + msgTag + "; 用户下线通知  ---------------\r" + text);
                    updateRoomUsers();
                    if (view != null)
                        view.handleEvaluate(result);
                    break;
                case 5001:  // 用户上线通知
                    Logger.log("---------------- Socket接收: " + msgTag + "; 用户上线通知  ---------------\r" + text);
                    updateRoomUsers();
                    if (view != null)
                        view.handleEvaluate(result);
                    break;
                // After the seat update, a seated role type 4 user rejoins with the role flag true
                // and reapplies mic and camera; a failed join shows AGORA_JOIN_FAILED and skips
                // the rest.
                case 5012:  // 4+N用户变化
                    Logger.log("---------------- Socket接收: " + msgTag + "; 4+N用户变化  ---------------\r" + text);
                    updateRoomUsers();
                    if (view != null)
                        view.handleEvaluate(result);
                    scheduleShareTips();
                    if (roleType == 4 && !isLocal) {
                        if (agoraEngine != null) {
                            int ret = agoraEngine.joinChannelWithRole(channelName, true);
                            if (ret != 0) {
                                showErrorUI(ErrorType.AGORA_JOIN_FAILED, String.valueOf(ret));
                                return;
                            }
                            agoraEngine.muteLocalAudio(micEnabled);
                            agoraEngine.muteLocalVideo(cameraEnabled);
                        }
                    }
                    break;
                case 5004:  // 房间消息
                    Logger.log("---------------- Socket接收: " + msgTag + "; 房间消息  ---------------\r" + text);
                    updateRoomUsers();
                    if (view != null)
                        view.handleEvaluate(result);
                    break;
                case 5006:  // 开始上课
                    Logger.log("---------------- Socket接收: " + msgTag + "; 开始上课  ---------------\r" + text);
                    classStarted = result.isClassIsStarted();
                    if (view != null)
                        view.handleWsMessage(buildCoursewareUrl(), result);
                    unmuteTeacher();
                    scheduleShareTips();
                    break;
                // For an unseated role type 4 user, the speaker's entry is removed before the view
                // sees the list. When type is 0, its count is first sent as this user's own award
                // with no score. Only the first matching entry is handled.
                case 5003:  // 学生奖杯数变更通知
                    Logger.log("---------------- Socket接收: " + msgTag + "; 收到奖杯消息  ---------------\r" + text);
                    if (roleType == 4 && isLocal == true)
                        for (int i = 0; i < result.getAwardCount().size(); i++) {
                            if (result.getAwardCount().get(i).userId == speakerUserId) {
                                if (result.getType() == 0) {
                                    sendAward(0, result.getAwardCount().get(i).count, -1);
                                }
                                result.getAwardCount().remove(i);
                                break;
                            }
                        }
                    if (view != null) {
                        view.showAwards(result.getAwardCount());
                    }
                    break;
                case 5005:  // 单点登录踢出
                    Logger.log("---------------- Socket接收: " + msgTag + "; 单点登录踢出  ---------------\r" + text);
                    forceLogout = true;
                    showErrorUI(ErrorType.KICKOUT_BY_ADMIN, null);
                    break;
                case 5011:  // 上课结束后20分钟，强制退出
                    Logger.log("---------------- Socket接收: " + msgTag + "; 上课结束后20分钟，强制退出  ---------------\r" + text);
                    forceLogout = true;
                    closeConnections();
                    LogReporter.uploadLocalLogs(4, 5, "Socket[5011]：上课结束后20分钟，强制退出", roomId, classId);
                    if (view != null) {
                        view.showErrorText(ResourceUtils.getString(R.string.class_room_class_over));
                    }
                    break;
                // The speaker swap matches 5007, so the view and the loop below treat the
                // speaker's grant as this user's. For the own entry, h5Enabled is updated, the
                // teacher is told only when seated, and the page receives the new permission.
                case 5009:  // 课件授权
                    Logger.log("---------------- Socket接收: " + msgTag + "; 课件授权  ---------------\r" + text);
                    if (roleType == 4 && isLocal) {
                        for (WSResultBean.ControlBean bean : result.getH5Enabled()) {
                            if (bean.userId == speakerUserId) {
                                bean.userId = this.userId;
                            }
                        }
                    }
                    if (view != null) {
                        view.updateDisplayControls(result.getH5Enabled());
                    }
                    for (WSResultBean.ControlBean bean : result.getH5Enabled()) {
                        if (bean.userId == userId) {
                            h5Enabled = bean.enabled;
                            if (isLocal == false) {
                                notifyH5Enabled(h5Enabled);
                            }
                            allowOperation();
                        }
                    }
                    break;
                // Updates the view list, then applies the own camera flag to the local video.
                case 5008:  // 视频控制
                    Logger.log("---------------- Socket接收: " + msgTag + "; 视频控制  ---------------\r" + text);
                    if (view != null) {
                        view.updateControlList(result.getCameraEnabled());
                    }
                    for (WSResultBean.ControlBean bean : result.getCameraEnabled()) {
                        if (bean.userId == userId) {
                            cameraEnabled = bean.enabled;
                            if (agoraEngine != null) {
                                agoraEngine.muteLocalVideo(cameraEnabled);
                            }
                        }
                    }
                    break;
                // Same speaker swap as 5009, then the own mic flag is applied to local audio.
                case 5007:  // 麦克风控制
                    Logger.log("---------------- Socket接收: " + msgTag + "; 麦克风控制  ---------------\r" + text);
                    if (roleType == 4 && isLocal) {
                        for (WSResultBean.ControlBean bean : result.getMicphoneEnabled()) {
                            if (bean.userId == speakerUserId) {
                                bean.userId = this.userId;
                            }
                        }
                    }
                    if (view != null) {
                        view.updateControls(result.getMicphoneEnabled());
                    }
                    for (WSResultBean.ControlBean bean : result.getMicphoneEnabled()) {
                        if (bean.userId == userId) {
                            micEnabled = bean.enabled;
                            if (agoraEngine != null) {
                                agoraEngine.muteLocalAudio(micEnabled);
                            }
                        }
                    }
                    break;
                // When the id is this user's, the session is forced closed, logs are uploaded and
                // an error is shown; any other id is passed to the view as a teacher replacement.
                case 5010:  // 老师替换或者用户被强制登出
                    if (result.getUserId() == userId) {
                        forceLogout = true;
                        closeConnections();
                        Logger.log("---------------- Socket接收: " + msgTag + "; 用户被强制踢出  ---------------\r" + text);
                        LogReporter.uploadLocalLogs(4, 5, "Socket[5010]：用户被强制踢出", roomId, classId);
                        if (view != null) {
                            view.showErrorText(ResourceUtils.getFormattedString(R.string.class_room_socket_error, "5010"));
                        }
                    } else {
                        Logger.log("---------------- Socket接收: " + msgTag + "; 老师替换  ---------------\r" + text);
                        if (view != null) {
                            view.handleWsResult(result);
                        }
                    }
                    break;
                // Only errors addressed to this student reach the view, along with the sound
                // player.
                case 5013:  // 错误提醒通知
                    Logger.log("---------------- Socket接收: " + msgTag + "; 错误提醒  ---------------\r" + text);
                    if (result.getStuId() == userId) {
                        if (view != null) {
                            view.updateUserItem(result.getErrorType(), scoreQueue);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Reads "result" from the engine's JSON. "overall" becomes the score; otherwise text
     * containing "oov" is reported, and the score keeps its previous value. The page gets the
     * score with audit 0 when it asked for one. The first principle whose [min, max] holds the
     * score sends its award and feedback. Example: ranges 0–59 and 60–100, score 72 uses the
     * second.
     */
    final void onRecordEnd(String result) {
        try {
            Logger.log("---------------- ShengTong RecordEnd " + result + " ----------------");
            JSONObject json = new JSONObject(result);
            json = json.getJSONObject("result");
            if (json.has("overall")) {
                evaluateScore = Integer.parseInt(json.getString("overall"));
                if (AppConfig.isDebugMode()) {
                    ToastUtils.showToast("评测得分：" + evaluateScore);
                }
            } else if (result.contains("\"oov\":")) {
                ToastUtils.showDebugToast("单词不在词库，请更新！");
                LogReporter.reportOperation(7, 0, "单词不在词库，请更新！");
                ErrorReporter.reportError(6, 60004, "单词不在词库");
            }
            if (evaluateBean != null) {
                if (evaluateBean.isNeedResult()) {
                    sendEvaluateResult(evaluateScore, 100, 0);
                }
                if (evaluateBean.getPrinciples() != null) {
                    for (int i = 0; i < evaluateBean.getPrinciples().size(); i++) {
                        if (evaluateScore >= evaluateBean.getPrinciples().get(i).getMinimum() && evaluateScore <= evaluateBean.getPrinciples().get(i).getMaximum()) {
                            sendAward(1, evaluateBean.getPrinciples().get(i).getAwardCount(), evaluateScore);   //  学生评测结果，发送奖杯
                            playFeedback(evaluateBean.getPrinciples().get(i).getFeedback());
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any parse failure lands here, and it is reported only when the raw text contains
            // "errId".
            e.printStackTrace();
            if (result.contains("errId")) {
                LogReporter.reportOperation(7, 0, result);
                ErrorReporter.reportError(6, 60005, "Exception message: " + e.getMessage() + " 声通回调信息: " + result);
            }
        }
    }

    public void startNetDetect() {
        NetDetectManager.getInstance().startDetect(roomId, classId);
    }

    /**
     * Only in debug mode does the cleared flag stop heartbeat handling.
     */
    public void deactivate(int delay) {
        disconnectDelay = delay;
        isActive = false;
    }

    /**
     * The JSON is placed inside single quotes in the script call.
     */
    public void refreshPage() {
        String text = null;
        try {
            JSONObject msg = new JSONObject();
            msg.put("msgTag", "refreshPage");
            text = msg.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (text != null && view != null) {
            view.evaluateJs("javascript:window.webapi&&webapi.refreshPage('" + text + "')", null);
        }
    }

    /**
     * Replays saved messages in list order. Unlike the live 7001 handler, the speaker swap here
     * does not check isLocal. A saved 7002 can only bring this assistant on stage, never off. A
     * thrown exception skips the rest of the list.
     */
    private void applyTransSave(List<WSResultBean> resultList) {
        try {
            for (WSResultBean resultBean : resultList) {

                if (resultBean.getMsgTag() == 7001) { // 学生上下台
                    if (roleType == 4 && resultBean.getStageData() != null && resultBean.getStageData().stage != null) {
                        for (WSResultBean.StageBean bean : resultBean.getStageData().stage) {
                            if (bean.userId == speakerUserId) {
                                bean.userId = userId;
                            }
                        }
                    }
                    if (view != null) {
                        view.showStageData(resultBean.getStageData());
                    }
                }
                else if (resultBean.getMsgTag() == 7002) {  // 助教上下台
                    if (view != null) {
                        view.handleControlResult(resultBean);
                    }
                    if (resultBean.getAssistId() == AppPrefs.getInstance().getUserId() && resultBean.getIsOnStage() == 1) {
                        setAssistOnStage(true);
                    }
                }
                else if (resultBean.getMsgTag() == 7003) {  // 教师幕布
                    if (view != null) {
                        view.setStreamState(resultBean.getEnabled());
                    }
                    if (ClassRoomRoles.isStudentRole(roleType) || roleType == 4) {
                        if (agoraEngine != null) {
                            if (resultBean.getEnabled() == 0) {
                                agoraEngine.muteRemote(resultBean.getUserId(), true);
                            } else {
                                agoraEngine.muteRemote(resultBean.getUserId(), false);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored while a recording is running. A prepare request shows the countdown, lowers playback
     * volume to 30 and starts 2.5 s later through DelayedStartTask; otherwise the evaluation
     * starts at once.
     */
    private synchronized void handleEvaluate(String feedback) { // 评测H5返回数据
        if (recordingStarted) return;
        evaluateBean = new Gson().fromJson(feedback, H5EvaluateBean.class);
        if (evaluateBean != null) {
            evalTimeSeconds = evaluateBean.getTime();
            if (evaluateBean.isPrepare()) {
                if (view != null) {
                    view.updateUserState(scoreQueue, evalTimeSeconds * 1000);
                }
                setPlaybackVolume(30);
                handler.postDelayed(new DelayedStartTask(this), 2500);
            } else {
                beginEvaluate();
            }
        }
    }

    /**
     * Feedback above 0 plays first. The award goes out only for a count above 0, and a missing
     * score stays -1, which sendAward leaves out of the message.
     */
    private synchronized void handleAward(String messageStr) {
        try {
            JSONObject messageOb = new JSONObject(messageStr);
            int pendingCount = messageOb.optInt("awardCount", 0);  //奖杯个数
            int feedbackIndex = messageOb.optInt("feedback", 0);  //反馈音效
            int result = messageOb.optInt("score", -1);   //评测分数
            if (feedbackIndex > 0) {
                playFeedback(feedbackIndex);
            }
            if (pendingCount <= 0) return;
            sendAward(1, pendingCount, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onChoice(String answer) {
        sendChoiceAnswer(answer);   //学生答题
    }

    /**
     * Pending handler messages go first, so no queued heartbeat, timeout or connect runs after the
     * engines are released. The view is cleared so later callbacks skip UI work. The record engine
     * is released even if it was never started.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        view = null;

        // Socket相关清理
        if (socketClient != null) {
            socketClient.close();
        }

        // 声网相关清理
        if (agoraEngine != null) {
            agoraEngine.disableLastmileTest();
            agoraEngine.stopPush();
            agoraEngine.destroy();
        }

        // 音频播放器清理
        if (scoreQueue != null) {
            scoreQueue.release();
        }

        // 网络请求清理
        if (xmlCall != null) {
            xmlCall.cancel();
        }

        // 声通引擎清理
        RecordEngine.getInstance(AppContext.getInstance()).release();

        // 各种监听器清理
        if (initEngineListener != null) {
            initEngineListener = null;
        }
        if (recordListener != null) {
            recordListener = null;
        }
        if (pageListener != null) {
            pageListener = null;
        }
        if (statusListener != null) {
            statusListener = null;
        }

        // 清理NetDetectManager
        NetDetectManager.getInstance().setCallback(null);
        NetDetectManager.getInstance().setStatsProvider(null);
    }

    /**
     * Sends the current page to the page's pageTo. With a null view the call throws and is caught
     * below.
     */
    public void refreshPageIndex() {
        try {
            JSONObject msg = new JSONObject();   //封装页码到H5，切换页面
            msg.put("pageIndex", (long) pageIndex);
            String text = msg.toString();
            view.evaluateJs("javascript:window.webapi&&webapi.pageTo('" + text + "')", new PageFlipCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An unseated role type 4 user drops passthrough messages sent by the speaker.
     * JSONObject.quote turns the text into an escaped JavaScript string literal.
     */
    void broadcastToWeb(String messageStr) {
        try {
            if (roleType == 4 && isLocal) {
                JSONObject messageOb = new JSONObject(messageStr);
                if (messageOb.has("userId")) {
                    messageOb.getInt("userId");
                    if (messageOb.getInt("userId") == speakerUserId) {
                        return;
                    }
                }
            }

            if (messageStr != null && view != null) {
                view.evaluateJs("javascript:window.webapi&&webapi.broadcast(" + JSONObject.quote(messageStr) + ")", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends tag 2015 with only the common auth fields.
     */
    private void notifyH5Enabled(int enabled) {
        if (socketClient != null) {
            JSONObject auth2015 = new JSONObject();  // 学生授权变更，通知老师
            try {
                auth2015.put("msgTag", 2015);
                appendAuth(auth2015);
                String message = auth2015.toString();
                if (message != null) {
                    socketClient.send(auth2015.toString());
                    Logger.log("----------------Socket发送: 2015 学生授权变更，通知老师: " + maskToken(auth2015) + " ----------------");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Numbers up to the sound count play entry n-1. A seated role type 4 user with mic on is muted
     * for 3 s first. Number 6 instead lowers volume to 30, posts ResetTask after 2.5 s and adds a
     * view item; any other number sets the view timer to that number. Example: 2 plays entry 1.
     */
    private void playFeedback(int index) {
        if (index <= scoreQueue.getCount()) {
            if (roleType == 4 && !isLocal && micEnabled == 1) {
                agoraEngine.muteMicrophone(true);
                handler.postDelayed(new UnmuteMicTask(this), 3000L);
            }
            if (index != 6) {
                scoreQueue.play(index - 1);
            }
        }
        if (index == 6) {
            setPlaybackVolume(30);
            handler.postDelayed(new ResetTask(this), 2500L);
            if (view != null) {
                view.addUserItem(scoreQueue);
            }
        } else if (view != null) {
            view.setTimerSeconds(index);
        }
    }

    /**
     * No-op when the RTC engine does not exist.
     */
    void setPlaybackVolume(int volume) {
        if (agoraEngine != null) {
            agoraEngine.setPlaybackVolume(volume);
        }
    }

    private void onChoiceWin(String reason) {}

    /**
     * errorCode 0 is normal. A heartbeat reply (tag 11) records the gap since the last one and
     * pushes message 106 socketCloseTime seconds ahead, so with 60 a socket silent for 60 s
     * reconnects. Any non-zero errorCode stops the heartbeat and the watchdog and shows the server
     * error.
     */
    void onSocketMessage(String reason) {
        try {
            JSONObject param = new JSONObject(reason);
            int msgTag = param.optInt("msgTag");
            int errorCode = param.optInt("errorCode");
            if (errorCode == 0) {
                if (msgTag == 11) {
                    if (isHeartbeatEnabled()) {
                        Logger.log("---------------- Socket接收: " + msgTag + "; 心跳 ---------------\r" + reason);
                        if (lastHeartbeatTime > 0) {
                            heartbeatDelay = (int) (System.currentTimeMillis() - lastHeartbeatTime);
                        }
                        lastHeartbeatTime = System.currentTimeMillis();
                        handler.removeMessages(106);
                        if (socketCloseTime > 0) {
                            handler.sendEmptyMessageDelayed(106, socketCloseTime * 1000);
                        }
                    }
                } else {
                    dispatchMessage(reason, msgTag);
                }
            } else {
                handler.removeMessages(102);
                handler.removeMessages(106);
                Logger.log("---------------- Socket接收出错 ----------------\r" + reason);
                showErrorUI(ErrorType.SOCKET_SERVER_ERROR, reason);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void assistOffStage() {
        setAssistOnStage(false);
    }

    /**
     * Only the first error since the last connect is shown. Socket server errors stop media push
     * and choose the message by errorCode; network-type errors take the assistant off stage;
     * several types also upload local logs.
     */
    public void showErrorUI(ErrorType type, String reason) {
        if (errorShowing) return;
        errorShowing = true;
        try {
            if (type == ErrorType.SOCKET_SERVER_ERROR) {
                JSONObject param = new JSONObject(reason);
                param.optInt("msgTag");
                int errorCode = param.optInt("errorCode");
                if (agoraEngine != null) {
                    agoraEngine.stopPush();
                }
                showSocketError(errorCode, reason);
            } else if (type == ErrorType.SOCKET_CLINET_FAILED) {
                if (view != null) {
                    view.showTipMessage(R.string.class_room_socket_retry_failed, R.string.common_retry);
                }
                setAssistOnStage(false);
                Logger.log("---------------- showErrorUI: " + type + "; msg: Socket断开连接----------------");
            } else if (type == ErrorType.NETWORK_DISCONNECT) {
                if (view != null) {
                    view.showTipMessage(R.string.network_error, R.string.common_retry);
                }
                setAssistOnStage(false);
                Logger.log("---------------- showErrorUI: " + type + "; msg: 手机无网络----------------");
            } else if (type == ErrorType.NO_CHANNEL_NAME) {
                if (view != null) {
                    view.showErrorText(ResourceUtils.getFormattedString(R.string.class_room_socket_error, "no channel name"));
                }
                Logger.log("---------------- showErrorUI: " + type + "; msg: 没有返回课程名ChannelName----------------");
                LogReporter.uploadLocalLogs(4, 3, "网络：没有返回课程名ChannelName", roomId, classId);
            } else if (type == ErrorType.XML_PARSE_FAILED) {
                if (view != null) {
                    view.showErrorText(ResourceUtils.getString(R.string.class_room_xml_error));
                }
                Logger.log("---------------- showErrorUI: " + type + "; msg: XML解析失败----------------\r" + reason);
            } else if (type == ErrorType.AGORA_JOIN_FAILED) {
                if (view != null) {
                    view.showErrorText(ResourceUtils.getString(R.string.class_room_agora_failed));
                }
                Logger.log("---------------- showErrorUI: " + type + "; 声网：加入频道失败----------------");
                LogReporter.uploadLocalLogs(4, 5, "声网：加入频道失败", roomId, classId);
            } else if (type == ErrorType.AGORAE_ERROR) {
                if (view != null) {
                    view.showErrorText(ResourceUtils.getString(R.string.class_room_agora_disconnect));
                }
                Logger.log("---------------- showErrorUI: " + type + "; msg: 声网连接已断开----------------");
            } else if (type == ErrorType.KICKOUT_BY_ADMIN) {
                if (view != null) {
                    view.showErrorText(ResourceUtils.getString(R.string.class_room_kick_out));
                }
                Logger.log("---------------- showErrorUI: " + type + "; msg: 账号已在其他设备进入直播教室----------------");
                LogReporter.uploadLocalLogs(4, 5, "Socket：账号已在其他设备进入直播教室", roomId, classId);
            } else {
                Logger.log("---------------- showErrorUI: " + type + "; msg:" + reason + "----------------");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every code is reported. Code 102 shows the token message through showCoursewareUrl and
     * returns without logging. 106, 116/118 and the listed adjustable codes get their own texts
     * (the listed codes in a dialog), and any other code shows the generic text with the number.
     */
    private void showSocketError(int code, String reason) {
        ErrorReporter.reportErrorByCode(code);
        String msgText = ResourceUtils.getFormattedString(R.string.class_room_error, code);
        if (code == 102) {
            msgText = ResourceUtils.getString(R.string.class_room_error_token);
            LogReporter.uploadLocalLogs(4, 3, "Socket[5010]：Token失效", roomId, classId);
            if (view != null) {
                view.showCoursewareUrl(msgText);
            }
            return;
        } else if (code == 106) {
            msgText = ResourceUtils.getString(R.string.class_room_error_user_has_in);
            if (view != null) {
                view.showErrorText(msgText);
            }
        } else if (code == 116 || code == 118) {
            msgText = ResourceUtils.getString(R.string.class_room_error_account);
            if (view != null) {
                view.showErrorText(msgText);
            }
        } else if (code == 101 || code == 103 || code == 104 || code == 105 || code == 108 || code == 111 || code == 114 || code == 122) {
            msgText = ResourceUtils.getFormattedString(R.string.class_room_adjust_error, code);
            if (view != null) {
                view.showDialogText(msgText);
            }
        } else {
            if (view != null) {
                view.showErrorText(msgText);
            }
        }
        Logger.log("---------------- showSocketErrorUI: " + ErrorType.SOCKET_SERVER_ERROR + "; Socket错误：" + code + "; " + msgText + "----------------");
        LogReporter.uploadLocalLogs(4, 3, "Socket错误：" + code + "; " + msgText, roomId, classId);
    }

    /**
     * Adds the fields every outgoing message carries. Student roles and role type 4 send STUDENT,
     * 3 sends ASSIST, and 2 and any other value send AUDITOR. The timestamp is in seconds and each
     * message gets a fresh uuid.
     */
    private void appendAuth(JSONObject authObj) throws JSONException {
        authObj.put("accessToken", AppPrefs.getInstance().getAccessToken());
        authObj.put("userId", userId);
        authObj.put("roomId", roomId);
        authObj.put("platform", "ANDROID");
        if (ClassRoomRoles.isStudentRole(roleType)) {
            authObj.put("role", "STUDENT");
        } else {
            switch (roleType) {
                case 3:
                    authObj.put("role", "ASSIST");   //助教
                    break;
                case 2:
                    authObj.put("role", "AUDITOR");
                    break;
                case 4:
                    authObj.put("role", "STUDENT");
                    break;
                default:
                    authObj.put("role", "AUDITOR");
                    break;
            }
        }
        authObj.put("source", "CLIENT");
        authObj.put("timestamp", System.currentTimeMillis() / 1000L);
        authObj.put("uuid", AppUtils.generateUuid());
    }

    // 日志中隐去accessToken
    private static String maskToken(JSONObject authObj) {
        // Masks a re-parsed copy, so the message actually sent keeps its token; on failure the log
        // gets an empty string.
        try {
            JSONObject copy = new JSONObject(authObj.toString());
            if (copy.has("accessToken")) {
                copy.put("accessToken", "***");
            }
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Forwards another user's answer from message 2008 to the page's choice function as a quoted
     * string.
     */
    private void sendChoiceToWeb(String param, int id) {
        try {
            JSONObject info = new JSONObject();  //同步选择答案到H5界面
            info.put("select", param);
            info.put("userId", id);
            String text = info.toString();
            if (view != null) {
                view.evaluateJs("javascript:window.webapi&&webapi.choice(" + JSONObject.quote(text) + ")", new ChoiceAnswerCallback(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * audit is 0 for a score from the record engine and 1 when stopRecord answers for roles 2 and
     * 3.
     */
    public void sendEvaluateResult(int score, int total, int audit) {
        String text;
        try {
            JSONObject info = new JSONObject();  //评测结果同步到H5
            info.put("result", score);
            info.put("total", total);
            info.put("audit", audit);
            text = info.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            text = null;
        }
        if (text != null && view != null) {
            view.evaluateJs("javascript:window.webapi&&webapi.evaluateResult('" + text + "')", null);
        }
    }

    /**
     * Each tag is tested separately. Unlike onJsPrompt, a malformed message throws to the caller,
     * and the award path is shared with prompt calls.
     */
    public void onPostMessage(String content) throws JSONException {
        Logger.log("---------------- JS回调 postMessage " + content + " ----------------");
        JSONObject paramObj = new JSONObject(content);
        String msgTag = paramObj.getString("msgTag");
        if (msgTag.equals("choice")) {
            onChoice(paramObj.getString("select"));
        }
        if (msgTag.equals("playSound")) {
            playSound(paramObj.getInt("soundId"));
        }
        if (msgTag.equals("award")) {
            handleAward(content);
        }
        if (msgTag.equals("choiceWin")) {
            onChoiceWin(content);
        }
    }

    /**
     * Only role 3 acts: RTC role, server notice and local flag change together; other roles ignore
     * the call.
     */
    public void setAssistOnStage(boolean onStage) {
        if (roleType == 3) {
            if (agoraEngine != null) {
                agoraEngine.switchRole(onStage);
            }
            sendAssistStage(onStage);
            this.assistOnStage = onStage;
        }
    }

    /**
     * Roles 2 and 3 never record. The flag is set before the engine starts, so a second request is
     * refused even while initRecordEngine is still starting the engine.
     */
    private void startRecord(String soundText, String coreType) {
        if (roleType != 3 && roleType != 2) {
            if (recordingStarted) return;
            Logger.logFormat("------> ShengTong startShengTong() " + soundText);
            recordSetting = new RecordSetting(coreType, soundText);
            recordSetting.setNeedSoundIntensity(true);//实时音量
            recordSetting.setAgegroup(2);
            recordingStarted = true;
            if (recordServiceBound) {
                RecordEngine.getInstance(AppContext.getInstance()).start(recordSetting, recordListener);
            } else {
                initRecordEngine();
            }
        }
    }

    /**
     * Ids of 0 or below are ignored.
     */
    public void muteRemoteUser(int id, boolean mute) {
        if (agoraEngine != null && id > 0) {
            agoraEngine.muteRemoteAudio(id, mute);
        }
    }

    /**
     * Stops only the heartbeat chain; the 106 watchdog stays armed.
     */
    public void stopHeartbeat(int disconnectDelay) {
        this.disconnectDelay = disconnectDelay;
        handler.removeMessages(102);
    }

    /**
     * Example: sendAward(1, 2, 72) sends tag 6001, type 1 and awardCount [{count 2, this userId,
     * evaluateScore 72}] plus the auth fields; a negative score leaves evaluateScore out.
     */
    public void sendAward(int type, int num, int result) {
        if (socketClient != null) {
            JSONObject awardObj = new JSONObject();  //  发送奖杯
            try {
                awardObj.put("msgTag", 6001);
                awardObj.put("type", type);
                JSONArray array = new JSONArray();
                JSONObject awardCount = new JSONObject();
                awardCount.put("count", num);  //奖杯数量
                awardCount.put("userId", userId);
                if (result >= 0) awardCount.put("evaluateScore", result);
                array.put(awardCount);
                awardObj.put("awardCount", array);
                appendAuth(awardObj);
                String message = awardObj.toString();
                if (message != null) {
                    socketClient.send(awardObj.toString());
                    Logger.log("----------------Socket发送: 6001 发送奖杯: " + maskToken(awardObj) + " ----------------");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends h5Enabled as "code" to the page's allowOperation; the view must be set, or the call
     * throws and is caught.
     */
    public void allowOperation() {
        try {
            JSONObject info = new JSONObject();  //控制H5操作权限
            info.put("code", h5Enabled);
            view.evaluateJs("javascript:window.webapi&&webapi.allowOperation('" + info.toString() + "')", new CourseAuthCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tags are tested in order. Any tag not named falls to Integer.valueOf, and a non-numeric tag
     * ends in the NumberFormatException catch. Tags 3000–4999 are re-sent as numbers with the auth
     * fields, only while connected. The page always receives an empty string back.
     */
    public String onJsPrompt(String content) {
        Logger.log("---------------- JS回调 prompt " + content + " ----------------");
        try {
            JSONObject paramObj = new JSONObject(content);
            String msgTag = paramObj.getString("msgTag");
            if ("choice".equals(msgTag)) {   //同步选择答案给其他使用者
                onChoice(paramObj.getString("select"));   //发送选择题答案
            } else if ("mediaPlaying".equals(msgTag)) {
                paramObj.getInt("playState");
            } else if ("award".equals(msgTag)) {
                handleAward(content);   //奖杯个数
            } else if ("evaluate".equals(msgTag)) {
                handleEvaluate(content);
            } else if ("progressRender".equals(msgTag)) {
                // 不处理
            } else if ("completeRender".equals(msgTag)) { // 渲染完成
                onRenderComplete();
            } else if (Integer.valueOf(msgTag) >= 3000 && Integer.valueOf(msgTag) < 5000) {   // H5相互透传
                paramObj.remove("msgTag");
                paramObj.put("msgTag", Integer.valueOf(msgTag));
                appendAuth(paramObj);
                String H5ToAllStr = paramObj.toString();
                if (H5ToAllStr != null) {
                    if (socketClient != null && socketClient.isConnected()) {
                        socketClient.send(H5ToAllStr);
                        Logger.log("jsPrompt:  msgTag: " + msgTag + " , H5ToAllStr: " + maskToken(paramObj));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Becoming ready schedules the flush of queued passthrough messages; becoming unready only
     * stops later messages from being sent straight to the page.
     */
    public void setJsReady(boolean isReady) {
        jsReady = isReady;
        scheduleFlushPending();
    }
}
