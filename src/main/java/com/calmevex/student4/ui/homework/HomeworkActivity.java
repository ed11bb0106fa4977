/*
 * Runs one homework session. On create it reads the class and class-room ids from the intent,
 * builds the views, requests the homework and starts the speech engine on a worker thread. The
 * loaded questions go to a HomeworkAdapter in a no-swipe pager. Pages report answers through
 * addAnswer or addAnswerAndNext, which collect them in submitQuestions; answering the last
 * question calls submitHomework, whose result dialog either reloads through initState or closes
 * the screen. A heartbeat goes out after answers and every 1201000 ms from ActivityHandler. Most
 * requests end on destroy through cancelHomeworkTransformer, and leaving asks for confirmation
 * before cancelHomework is sent.
 */
package com.calmevex.student4.ui.homework;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import app.log.Logger;
import app.util.ThreadPool;
import app.util.ToastUtils;

import com.calmevex.library.base.BaseActivity;
import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import com.calmevex.student4.PDApplication;
import com.calmevex.student4.R;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.util.FileUtil;
import com.calmevex.student4.util.ImageLoader;
import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.entity.HomeworkAnswerBean;
import com.calmevex.student4.entity.HomeworkBean;
import com.calmevex.student4.entity.HomeworkResultBean;
import com.calmevex.student4.entity.QuestionBean;
import com.calmevex.student4.entity.SubmitQuestionBean;
import com.calmevex.student4.widget.MyNoScrollViewPager;
import com.calmevex.student4.widget.TitleBar;
import com.calmevex.student4.widget.ConfirmDialog;
import com.calmevex.student4.widget.ResultDialog;
import com.tt.SkEgnManager;
import com.tt.setting.EngineSetting;
import com.tt.util.AiUtil;
import com.google.gson.Gson;

import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkActivity extends BaseActivity {

    /**
     * Stays -1 when the intent lacks "class_id". loadHomework sends it as classId, and classRoomId
     * as classSchId.
     */
    private int classId = -1;
    private int classRoomId;
    /**
     * Taken from the loaded homework. It is 0 until then, so a heartbeat or cancel sent before
     * loading carries id 0.
     */
    private int homeworkId;
    private TitleBar titleBar;
    private ProgressBar progressBar;
    private MyNoScrollViewPager viewPager;
    /**
     * Holds an empty list from initState until a load succeeds. With 0 questions, size() - 1 is
     * -1, so nextPage and addAnswerAndNext take neither branch.
     */
    private List<QuestionBean> questions;
    private HomeworkAdapter adapter;
    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    private SeekBar loadingSeekBar;
    /**
     * Message what 123 drives the periodic heartbeat. The handler holds this activity only weakly.
     */
    private ActivityHandler handler = new ActivityHandler(this);
    /**
     * The same player is handed to the adapter in loadHomework, and releasePlayers frees it.
     */
    private MediaPlayer mediaPlayer;
    private EngineSetting engineSetting;

    /**
     * Null until a load succeeds. submitHomework fills its question list and serializes it with
     * Gson.
     */
    public HomeworkAnswerBean answer;
    /**
     * A fresh list is created on each successful load, so answers from an earlier round are not
     * carried into a reloaded one.
     */
    private List<SubmitQuestionBean> submitQuestions;
    /** Fires when the screen is destroyed, which ends the requests cancelHomeworkTransformer() joins. */
    private final PublishSubject<Boolean> destroyed = PublishSubject.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_activity);
        if (getIntent() != null) {
            classId = getIntent().getIntExtra("class_id", -1);
            classRoomId = getIntent().getIntExtra("class_room_id", -1);
        }
        initViews();
        initState();
        // The heartbeat timer starts only after the engine init has been queued, and onDestroy
        // removes it.
        initEngine();
        // 开始发送心跳
        handler.sendEmptyMessageDelayed(123, 1201000L);
    }

    private void initViews() {
        titleBar = findViewById(R.id.hw_tbTitle);
        progressBar = findViewById(R.id.hw_progressbar);
        viewPager = findViewById(R.id.hw_viewPager);
        loadingLayout = findViewById(R.id.llLoading);
        loadingSeekBar = findViewById(R.id.sbLoading);
        loadingImage = findViewById(R.id.ivLoading);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // After the checks below, fillPage runs for every selected page, including page 0.
                Logger.log("---> ViewPager position (start from 0 )" + position );
                // Progress counts from 1: page 0 shows 1 out of a max of questions.size().
                progressBar.setProgress(position + 1);
                // 题目类型为 2 时额外处理
                if (position != 0
                        && questions != null
                        && questions.size() != 0
                        && questions.get(position).getType() == 2) {
                    // Runs only for type-2 questions past the first page. The guard above also
                    // skips it when the list is null or empty.
                    adapter.refreshSlider(viewPager);
                }
                // 填充view
                adapter.fillPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initState() {
        questions = new ArrayList<>();
        // Frees the previous round's adapter players and stem player before a new MediaPlayer is
        // created, so a reload from the result dialog does not keep the old ones alive.
        releasePlayers();
        mediaPlayer = new MediaPlayer();
        // loading动画
        loadingLayout.setVisibility(View.VISIBLE);
        // The loading layout stays visible until loadHomework's success callback hides it. A
        // failed request only shows a toast, so the layout stays up.
        ImageLoader.load(this, loadingImage, R.drawable.loading);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setSplitTrack exists only from API 21, hence the version check.
            loadingSeekBar.setSplitTrack(false);
        }
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back button takes the same confirmation path as the system back
                // key.
                onBackPressed();
            }
        });
        // Runs last, so the views and the new player exist before the success callback uses them.
        loadHomework();
    }

    private void initEngine() {
        engineSetting = EngineSetting.getInstance(PDApplication.getInstance());
        // The settings are applied before the worker thread passes engineSetting to
        // initNativeEngine.
        engineSetting.setNeedUpdateOnlineProvision(true)
                .setUseOnlineProvision(true);
        // Engine setup runs on the ThreadPool rather than the main thread. It passes the key and
        // secret from string resources, an empty third argument and the shared settings.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 引擎初始化可能耗时
                SkEgnManager.getInstance(PDApplication.getInstance())
                        .initNativeEngine(getString(R.string.sheng_tong_app_key),
                        getString(R.string.sheng_tong_secret_key), "", engineSetting);
            }
        });
    }

    /**
     * Stores the answer and sends a heartbeat but does not change the page; moving on is left to
     * the caller, for example through nextPage.
     */
    public void addAnswer(SubmitQuestionBean submit) {
        // 组装答案
        submitQuestions.add(submit);
        sendHeartbeat();
    }

    public void nextPage() {
        // With 5 questions, items 0 to 3 advance by one and item 4 submits.
        if (viewPager.getCurrentItem() >= 0 && viewPager.getCurrentItem() < questions.size() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else if (viewPager.getCurrentItem() == questions.size() - 1) {
            submitHomework();
        }
    }

    public void addAnswerAndNext(SubmitQuestionBean submit){
        // 组装答案
        submitQuestions.add(submit);
        // The heartbeat is sent only when moving to another page. On the last page the answer goes
        // out with submitHomework instead.
        if (viewPager.getCurrentItem() >= 0 && viewPager.getCurrentItem() < questions.size() - 1) {
            sendHeartbeat();
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else if (viewPager.getCurrentItem() == questions.size() - 1) {
            submitHomework();
        }
    }

    private void submitHomework() {
        Logger.log("--->submit homework" );
        // submitQuestions becomes the answer's question list, and the whole HomeworkAnswerBean is
        // sent as a JSON body.
        answer.setQuestions(submitQuestions);
        Gson gson = new Gson();
        String json = gson.toJson(answer);
        ApiClient.getInstance().create(ApiService.class)
                .submitHomework(ApiClient.toBody(json))
                .compose(RxSchedulers.applySchedulers())
                .compose(cancelHomeworkTransformer())
                .subscribe(new ResultObserver<HomeworkResultBean>() {
                    @Override
                    protected void onRequestFailed(int code, String msg) {
                        // Codes 3011 and 3012 close the screen; any other failure only shows a
                        // toast.
                        handleError(code, msg);
                    }

                    @Override
                    protected void onSuccess(HomeworkResultBean t) {
                        // A reply with no data shows no dialog and leaves the screen on the last
                        // question.
                        if (t != null && t.getData() != null) {
                            Logger.log("--->" + t.toString() );
                            showResult(t);
                        }
                    }
                });
    }

    /**
     * Both buttons delete the recordings. The positive one reloads the homework through initState,
     * and the negative one closes the screen.
     */
    private void showResult(HomeworkResultBean resultBean) {
        final ResultDialog resultDialog = new ResultDialog(HomeworkActivity.this);
        resultDialog.setPositiveButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                deleteRecordFiles();
                initState();
            }
        });
        resultDialog.setNegativeButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                deleteRecordFiles();
                finish();
            }
        });
        //填充dialog数据
        resultDialog.setRightCount(resultBean.getData().getRightCnt());
        // The counts, score and duration come straight from the result's data; showResult is
        // reached only when that data is non-null.
        resultDialog.setWrongCount(resultBean.getData().getWrongCnt());
        resultDialog.setScore(resultBean.getData().getScore());
        resultDialog.setDuration(resultBean.getData().getDuration());
        resultDialog.show();
    }

    private void deleteRecordFiles() {
        // Removes the "record" folder under the engine's files directory.
        FileUtil.deleteFile(new File(AiUtil.getFilesDir(this).getPath() + "/record/"));
    }

    /**
     * Returns -1 before initViews has set up the pager.
     */
    public int getCurrentPage() {
        if (viewPager == null) {
            return -1;
        }
        return viewPager.getCurrentItem();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status-bar style is applied again on every resume.
        immersionBar.titleBar(titleBar).statusBarDarkFont(true, 0.2f).navigationBarEnable(false).init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The adapter is null until a homework loads, so there is nothing to pause before then.
        if (adapter != null) {
            adapter.pause(viewPager);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Emits to every request joined through cancelHomeworkTransformer, ending it before its
        // callbacks can touch the views being torn down.
        destroyed.onNext(true);
        SkEgnManager.getInstance(this).recycle();
        // Drops a pending heartbeat. ActivityHandler also checks isFinishing, in case a message is
        // already being handled.
        handler.removeMessages(123);
        releasePlayers();
    }

    /** Releases the pages' players and the stem player; a retry's initState makes new ones. */
    private void releasePlayers() {
        if (adapter != null) {
            adapter.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    @Override
    public void onBackPressed() {
        // Back never leaves at once; it always goes through the quit dialog.
        showQuitDialog();
    }

    private void showQuitDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText(R.string.homework_quit_title);
        dialog.setPositiveButton(R.string.homework_quit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Performs the default back action first, then deletes the recordings and tells
                // the server the homework is cancelled.
                HomeworkActivity.super.onBackPressed();
				deleteRecordFiles();
				cancelHomework();
            }
        });
        // The continue button has an empty handler and leaves the session as it is.
        dialog.setNegativeButton(R.string.homework_continue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();
    }

    private void loadHomework() {
        try {
            JSONObject object = new JSONObject();
            object.put("classId", classId);
            // The class-room id is sent under the key "classSchId".
            object.put("classSchId", classRoomId);
            ApiClient.getInstance().create(ApiService.class)
                    .getHomework(ApiClient.toJsonBody(object))
                    .compose(RxSchedulers.applySchedulers())
                    .compose(cancelHomeworkTransformer())
                    .subscribe(new ResultObserver<HomeworkBean>() {
                        @Override
                        protected void onRequestFailed(int code, String msg) {
                            ToastUtils.showToast(msg);
                        }

                        @Override
                        protected void onSuccess(HomeworkBean t) {
                            // A reply without questions keeps the old state, but the loading
                            // layout is still hidden below.
                            if (t != null && t.getData() != null && t.getData().getQuestions() != null) {
                                homeworkId = t.getData().getId();
                                questions = t.getData().getQuestions();
                                // The adapter gets this activity, the question list and the shared
                                // stem player.
                                adapter = new HomeworkAdapter(HomeworkActivity.this, questions, mediaPlayer);
                                viewPager.setAdapter(adapter);
                                progressBar.setProgress(1);//第一题
                                progressBar.setMax(questions.size());
                                answer = new HomeworkAnswerBean();
                                answer.setId(t.getData().getId());
                                submitQuestions = new ArrayList<>();
                            }
                            // loading消失
                            loadingLayout.setVisibility(View.GONE);
                        }
                    });
        } catch (JSONException e) {
            // Only the JSONObject.put calls can throw here, before the request is built.
            e.printStackTrace();
        }
    }

    /**
     * Ends a homework request when the screen is destroyed, so no answer reaches its views after.
     */
    private <T> ObservableTransformer<T, T> cancelHomeworkTransformer() {
        // takeUntil completes the request when destroyed emits. PublishSubject replays nothing, so
        // a request subscribed after onDestroy is not cut off.
        return upstream -> upstream.takeUntil(destroyed);
    }

    private void sendHeartbeat() {
        try {
            JSONObject object = new JSONObject();
            // The body carries only the homework id, so a heartbeat before a load sends 0.
            object.put("id", homeworkId);
            // 发心跳
            ApiClient.getInstance().create(ApiService.class)
                    .sendHeartbeat(ApiClient.toJsonBody(object))
                    .compose(RxSchedulers.applySchedulers())
                    .compose(cancelHomeworkTransformer())
                    .subscribe(new ResultObserver<BaseBean>() {
                        @Override
                        protected void onRequestFailed(int code, String msg) {
                            // Heartbeat failures share handleError, so 3011 or 3012 ends the
                            // session even from a background heartbeat.
                            handleError(code, msg);
                        }

                        @Override
                        protected void onSuccess(BaseBean t) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes 3011 and 3012 each show their own string resource and finish the screen. Any other
     * code shows the server's message and keeps the session running.
     */
    private void handleError(int code, String msg) {
        if (code == 3011) {
            ToastUtils.showToastById(R.string.homework_check_error);
            finish();
        } else if (code == 3012) {
            ToastUtils.showToastById(R.string.homework_login_other);
            finish();
        } else {
            ToastUtils.showToast(msg);
        }
    }

    private void cancelHomework() {
        try {
            JSONObject object = new JSONObject();
            object.put("id", homeworkId);
            // Not joined to cancelHomeworkTransformer, so the cancel request still runs after the
            // screen closes. Both of its results are ignored.
            ApiClient.getInstance().create(ApiService.class)
                    .cancelHomework(ApiClient.toJsonBody(object))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ResultObserver<BaseBean>() {
                        @Override
                        protected void onRequestFailed(int code, String msg) {

                        }

                        @Override
                        protected void onSuccess(BaseBean t) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, with a weak reference, so delayed heartbeat messages do not keep a destroyed
     * activity in memory.
     */
    private static class ActivityHandler extends Handler {

        private final WeakReference<HomeworkActivity> activityRef;

        public ActivityHandler(HomeworkActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final HomeworkActivity activity = activityRef.get();
            // Drops the message once the activity is gone or finishing, which also stops the chain
            // of heartbeats.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 123:
                    activity.sendHeartbeat();
                    // Each heartbeat schedules the next one 1201000 ms later, that is 1201 s or 20
                    // min 1 s.
                    sendEmptyMessageDelayed(123, 1201000L);
                    break;
                default:
                    break;
            }
        }
    }
}
