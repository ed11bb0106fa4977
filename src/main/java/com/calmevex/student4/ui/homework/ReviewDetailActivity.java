package com.calmevex.student4.ui.homework;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import app.log.Logger;
import app.util.ResourceUtils;
import app.util.ThreadPool;

import audio.recorder.AudioRecorder;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.H5EvaluateBean;
import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.ui.BaseAdaptActivity;
import com.calmevex.student4.upload.UploadItem;
import com.calmevex.student4.upload.UploadManager;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.LogReporter;
import com.calmevex.student4.util.RecordEngine;
import com.calmevex.student4.widget.ColumnarWaveView;
import com.calmevex.student4.widget.ConfirmDialog;
import com.calmevex.student4.widget.FrameAnimator;
import com.google.gson.Gson;
import com.gyf.immersionbar.BarHide;
import com.tt.STRecorder;
import com.tt.listener.OnInitEngineListener;
import com.tt.listener.OnRecordListener;
import com.tt.setting.RecordSetting;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one puzzle box page in a WebView. The page asks for a recording through the JsToAndroid
 * bridge (window.JsToAndroid.prompt, as the classroom's pages do); the speech is recorded, fed to
 * the evaluation engine, and the score goes back to the page while the recording is uploaded. The
 * helpers in this package update the package-visible fields below.
 */
public class ReviewDetailActivity extends BaseAdaptActivity {

    /** Ends the recording: no voice within maxBeforeVadTime, or the end of speech was detected. */
    private static final int MSG_RECORD_TIMEOUT = 200;
    /** The page did not finish loading within 10 s (sent by ReviewWebViewClient). */
    private static final int MSG_LOAD_TIMEOUT = 206;

    WebView webView;
    View loadingView;
    FrameAnimator loadingAnimator;
    ColumnarWaveView leftWaveView;
    ColumnarWaveView rightWaveView;
    private View recordLayout;
    private ConfirmDialog loadFailDialog;

    Handler timeoutHandler;
    OnInitEngineListener initListener;
    private OnRecordListener recordListener;
    private AudioRecorder.Callback audioListener;

    boolean engineReady;
    /** Time in ms when the current recording began; the stop button ignores taps within 1500 ms. */
    long evaluateTime;
    /** Seconds of silence after speech that end a recording (engine VAD); 0 turns VAD off. */
    int maxAfterVadTime;
    private int maxBeforeVadTime;
    /** 0 while a recording feeds the engine; any other value drops the recorder's samples. */
    int recordTaskId = -1;
    /** Page reloads after a load timeout (the recording listener reuses it for the VAD state). */
    int retryCount;
    /** Identifies the lesson in log lines, e.g. "P1U2L3", or "Sch25" without lesson data. */
    String sessionTag = "";

    private String pageUrl;
    private int recordPosition = -1;
    private final SparseArray<String> recordFiles = new SparseArray<>();
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_detail_activity);

        int classSchId = 0;
        if (getIntent() != null) {
            pageUrl = getIntent().getStringExtra("reviewPageUrl");
            classSchId = getIntent().getIntExtra("class_sch_id", 0);
            LessonBean lesson = (LessonBean) getIntent().getSerializableExtra("class_room_sch");
            if (lesson != null) {
                sessionTag = "P" + lesson.level + "U" + lesson.getUnit() + "L" + lesson.getLesson();
            } else {
                sessionTag = "Sch" + classSchId;
            }
        }
        maxAfterVadTime = AppPrefs.getInstance().getConfigData().getMaxAfterVADTime();
        maxBeforeVadTime = AppPrefs.getInstance().getConfigData().getMaxBeforeVADTime();

        timeoutHandler = new TimeoutHandler(this);
        initListener = new EngineInitListener(this);
        recordListener = new RecordingListener(this);
        audioListener = new AudioDataListener(this);

        bindViews();
        setupWebView();
        // The engine starts off the main thread; EngineInitListener sets engineReady.
        ThreadPool.getInstance().execute(new EngineStartRunnable(this));
        reload();
    }

    private void bindViews() {
        webView = findViewById(R.id.wvReview);
        loadingView = findViewById(R.id.review_loading);
        ImageView loadingIcon = findViewById(R.id.review_loading_icon);
        loadingAnimator = new FrameAnimator(loadingIcon, ResourceUtils.getResourceIds(R.array.loading_anim), 40);
        recordLayout = findViewById(R.id.review_record_layout);
        leftWaveView = findViewById(R.id.review_wave_left);
        rightWaveView = findViewById(R.id.review_wave_right);
        findViewById(R.id.review_record_stop).setOnClickListener(new ClickDebounceListener(this));
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setUserAgentString(webSettings.getUserAgentString()
                + " ACAndroidClient/" + getResources().getString(R.string.app_name));
        webView.setWebViewClient(new ReviewWebViewClient(this));
        webView.setWebChromeClient(new ReviewWebChromeClient(this));
        // The page reaches this bridge as window.JsToAndroid.
        webView.addJavascriptInterface(new JsBridge(), "JsToAndroid");
    }

    /**
     * Loads the puzzle page again from its URL, so a page that never loaded is fetched anew.
     */
    final void reload() {
        if (pageUrl != null) {
            webView.loadUrl(pageUrl);
        }
    }

    /**
     * The page took more than 10 s: loading stops and a dialog offers a retry or leaving.
     */
    private void onLoadTimeout() {
        webView.stopLoading();
        loadingView.setVisibility(View.GONE);
        loadingAnimator.stop();
        LogReporter.reportOperation(8, 5, "复习页面加载超时_" + sessionTag + "_" + retryCount);
        if (loadFailDialog == null) {
            loadFailDialog = new ConfirmDialog(this);
            loadFailDialog.setMessage(R.string.review_load_timeout);
            loadFailDialog.setCancelable(false);
            loadFailDialog.setNegativeButton(R.string.review_exit, v -> finish());
            loadFailDialog.setPositiveButton(R.string.common_retry, v -> {
                retryCount++;
                timeoutHandler.post(new RefreshRunnable(this));
            });
            // Closing the dialog hides the system bars again.
            loadFailDialog.setOnDismissListener(new DialogDismissListener(this));
        }
        loadFailDialog.show();
    }

    /**
     * Page message {"msgTag":"evaluate","index":n,"sentence":"..."} (or "word"), an H5EvaluateBean
     * as the classroom's pages send it: records the answer to question n and scores it against the
     * text. When the engine is not ready the page gets an error result.
     */
    private void startRecording(int position, String refText) {
        if (recordTaskId == 0) {
            return;
        }
        releasePlayer();
        recordPosition = position;
        if (!engineReady) {
            handleRecordResult("{\"errId\":-1,\"error\":\"engine not ready\",\"eof\":1}");
            return;
        }
        File file = new File(getFilesDir(), "review" + File.separator + "record_" + position + ".wav");
        recordFiles.put(position, file.getPath());
        // A sentence is scored as one, a single word as a word, as in the classroom.
        RecordSetting setting = new RecordSetting(refText.contains(" ") ? "sent.eval" : "word.eval", refText);
        setting.setNeedSoundIntensity(true);
        recordTaskId = 0;
        recordLayout.setVisibility(View.VISIBLE);
        RecordEngine.getInstance(this).start(setting, recordListener);
        STRecorder.getInstance().start(file.getPath(), this::onRecorderData);
    }

    /**
     * Runs on the recorder's thread. Its 16-bit PCM bytes reach the audio listener as samples, with
     * the peak level scaled to 0..255 as the volume.
     */
    private void onRecorderData(byte[] data, int size) {
        short[] samples = new short[size / 2];
        ByteBuffer.wrap(data, 0, samples.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer().get(samples);
        int peak = 0;
        for (short sample : samples) {
            peak = Math.max(peak, Math.abs(sample));
        }
        audioListener.onAudioData(samples);
        audioListener.onVolume(Math.min(255, peak * 255 / 32767));
    }

    /**
     * Called when the recording begins. With maxBeforeVadTime set, a recording that hears no voice
     * within it is ended; RecordingListener cancels that once speech is detected.
     */
    final void startTimers() {
        evaluateTime = System.currentTimeMillis();
        timeoutHandler.removeMessages(MSG_RECORD_TIMEOUT);
        if (maxBeforeVadTime > 0) {
            timeoutHandler.sendEmptyMessageDelayed(MSG_RECORD_TIMEOUT, maxBeforeVadTime * 1000L);
        }
    }

    /**
     * Stops the recorder and ends the engine session; the score follows through
     * RecordingListener.onRecordEnd.
     */
    final void stopRecording() {
        timeoutHandler.removeMessages(MSG_RECORD_TIMEOUT);
        if (recordTaskId != 0) {
            return;
        }
        recordTaskId = -1;
        recordLayout.setVisibility(View.INVISIBLE);
        // Waits for the recorder thread, so the file is complete before it is uploaded.
        STRecorder.getInstance().stop();
        RecordEngine.getInstance(this).stop();
    }

    /**
     * The engine's final message for the current question. A score is sent to the page and the
     * recording is uploaded; an error is reported and sent to the page as it is.
     */
    final void handleRecordResult(String result) {
        Logger.log("---> 评测结果 " + result);
        if (recordTaskId == 0) {
            // The engine ended the session itself, e.g. when it got no audio.
            timeoutHandler.removeMessages(MSG_RECORD_TIMEOUT);
            recordTaskId = -1;
            recordLayout.setVisibility(View.INVISIBLE);
            STRecorder.getInstance().stop();
        }
        int position = recordPosition;
        try {
            JSONObject json = new JSONObject(result);
            JSONObject scores = json.optJSONObject("result");
            JSONObject message = new JSONObject();
            message.put("index", position);
            message.put("score", scores != null ? scores.optInt("overall") : 0);
            message.put("result", json);
            callPage("webapi.homeworkRecordResult(" + JSONObject.quote(message.toString()) + ")");
            String file = recordFiles.get(position);
            if (scores != null && file != null && new File(file).isFile()) {
                UploadItem item = new UploadItem(file, 2);
                item.setTag(sessionTag + "_" + position);
                UploadManager.getInstance().upload(item, new ScoreResultListener(this, position));
            } else if (scores == null) {
                LogReporter.reportOperation(8, 5, "评测失败_" + sessionTag + " " + result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the upload thread once the recording of a question is stored: the page gets its
     * URL.
     */
    final void sendUploadResult(int position, String url) {
        runOnUiThread(() -> {
            if (isDestroyed()) {
                return;
            }
            try {
                JSONObject message = new JSONObject();
                message.put("index", position);
                message.put("url", url);
                callPage("webapi.homeworkUploadResult(" + JSONObject.quote(message.toString()) + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Page message {"msgTag":"playRecord","index":n}: plays the recording of question n. The
     * page hears homeworkPlaybackFinished when it ends, or at once when there is none.
     */
    private void playRecord(int position) {
        releasePlayer();
        String audioId = String.valueOf(position);
        String file = recordFiles.get(position);
        if (file == null || recordTaskId == 0) {
            runOnUiThread(new PlaybackFinishedRunnable(this, audioId));
            return;
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(mp -> {
            releasePlayer();
            runOnUiThread(new PlaybackFinishedRunnable(this, audioId));
        });
        try {
            player.setDataSource(file);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releasePlayer();
            runOnUiThread(new PlaybackFinishedRunnable(this, audioId));
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void callPage(String script) {
        webView.evaluateJavascript("javascript:window.webapi&&" + script, null);
    }

    /**
     * Runs on the main thread; "finish" ends the page and returns to the review list, which reloads.
     * Messages with other tags are ignored.
     */
    private void onPageMessage(String content) {
        Logger.log("---> 复习页面消息 " + content);
        try {
            JSONObject json = new JSONObject(content);
            String msgTag = json.optString("msgTag");
            if ("evaluate".equals(msgTag)) {
                H5EvaluateBean bean = new Gson().fromJson(content, H5EvaluateBean.class);
                String question = "";
                if (!TextUtils.isEmpty(bean.getSentence())) {
                    question = bean.getSentence();
                } else if (!TextUtils.isEmpty(bean.getWord())) {
                    question = bean.getWord();
                }
                startRecording(bean.getIndex(), question);
            } else if ("playRecord".equals(msgTag)) {
                playRecord(json.optInt("index"));
            } else if ("finish".equals(msgTag)) {
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        immersionBar.statusBarDarkFont(false)
                .navigationBarEnable(false)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends a recording (its score still reaches the page) and any playback.
        stopRecording();
        releasePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeoutHandler.removeCallbacksAndMessages(null);
        loadingAnimator.stop();
        if (loadFailDialog != null && loadFailDialog.isShowing()) {
            loadFailDialog.dismiss();
        }
        RecordEngine.getInstance(this).release();
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView.destroy();
    }

    /**
     * Called from the WebView's JavaScript thread; the message is handled on the main thread and
     * the page gets "" at once.
     */
    final class JsBridge {
        @JavascriptInterface
        public String prompt(String message) {
            runOnUiThread(() -> onPageMessage(message));
            return "";
        }
    }

    private static class TimeoutHandler extends Handler {
        private final WeakReference<ReviewDetailActivity> activityRef;

        TimeoutHandler(ReviewDetailActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ReviewDetailActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (msg.what == MSG_RECORD_TIMEOUT) {
                activity.stopRecording();
            } else if (msg.what == MSG_LOAD_TIMEOUT) {
                activity.onLoadTimeout();
            }
        }
    }
}
