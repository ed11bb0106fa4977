/*
 * Drives replay video playback for a PlaybackView. onCreate reads the lesson, has the view bind
 * its widgets and listeners, shows the title and the one-time validity tip, and starts two timers:
 * one counts watched seconds, the other sends a play-status event. ExoPlayerHolder builds and
 * releases the player in pause and resume or in start and stop, depending on SDK_INT. Network type
 * changes and player events decide what the view shows; the pending flags set on errors or at the
 * end of playback make the next play press resume or reload. onDestroy stops the timers and
 * reports the watched time.
 */
package com.calmevex.student4.ui.video;

import app.log.Logger;
import app.util.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.calmevex.student4.R;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.LineReplacer;
import com.calmevex.student4.util.LogReporter;
import com.calmevex.student4.util.RxTasks;
import com.calmevex.student4.entity.LessonBean;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackPresenter implements PlaybackPresenterContract, ExoPlayerHolder.PlayerListener {

    private ExoPlayerHolder holder;
    private int networkState;
    private PlaybackView view;
    /**
     * Set to false only when the first network event is cellular, and never set back; after that,
     * play presses made while the player is ready start playback directly.
     */
    private boolean wasOnWifi = true;
    /**
     * The first network event reports the starting network, and later ones are switches;
     * onNetworkTypeChanged handles the two cases differently.
     */
    private boolean firstNetworkEvent = true;
    private boolean restartPending;
    private boolean sourceErrorPending;
    /**
     * Counts every loading change; the first two are ignored by onLoadingChanged.
     */
    private int stateChangeCount;
    private boolean firstReady = true;
    private CompositeDisposable disposables;
    /**
     * Raised by the interval timer and sent once in reportDuration; it is never reset, so time
     * from before a stop and restart is added together.
     */
    private int watchedSeconds = 0;
    private boolean rendererErrorPending;
    private LessonBean lesson;

    public PlaybackPresenter(PlaybackView view) {
        this.view = view;
        this.holder = new ExoPlayerHolder();
    }

    private void startPlayback() {
        if (lesson != null) {
            holder.setListener(this);
            // The lesson's video URL passes through LineReplacer before loading, and playback
            // starts as soon as the player is ready.
            holder.load(LineReplacer.replaceLine(lesson.getReplayInfo().getVideoUrl()), true);
            // load creates the player, so it must run before getPlayer is handed to the view;
            // before that getPlayer would return null.
            view.setPlayer(holder.getPlayer());
        }
    }

    private void showLessonTitle() {
        if (lesson != null) {
            // Course type 1 uses the short title that shows only the course name; any other type
            // gets the full course, level, unit and lesson title.
            if (lesson.courseType == 1) {
                view.showTempTitle(lesson);
            } else {
                view.setTitle(lesson);
            }
        }
    }

    private void reportDuration() {
        JSONObject eventObject = new JSONObject();
        try {
            eventObject.put("userId", AppPrefs.getInstance().getUserId());
            eventObject.put("time", watchedSeconds);
            if (lesson != null) {
                eventObject.put("classSchId", lesson.getClassSchId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called only from onDestroy; if a JSON put fails, the event is still sent with whatever
        // fields were added before the failure.
        LogReporter.reportEvent("42", "回放播放时长", eventObject.toString());
    }

    private void startTimers() {
        disposables = new CompositeDisposable();
        // Each tick adds one to watchedSeconds.
        Disposable b1 = new RxTasks().startInterval(0, Long.MAX_VALUE, aninter -> {
            watchedSeconds += 1;
        });
        Disposable b2 = new RxTasks().startInterval(10 * 1000, 1, aninter -> {
            reportPlayStatus();
        });
        // Both tasks are held in a new CompositeDisposable, so one dispose in onStop or onDestroy
        // ends both, and onStart can test isDisposed to know they must be started again.
        disposables.add(b1);
        disposables.add(b2);
    }

    private void checkFirstVisit() {
        // The tip shows only while this pref reads false; setting it to true keeps later visits
        // from showing it.
        boolean firstStart = AppPrefs.getInstance().getBooleanPref("first_start_video_playback");
        if (!firstStart) {
            AppPrefs.getInstance().putBooleanPref("first_start_video_playback", true);
            view.showValidityTip();
        }
    }


    /**
     * 定时上报播放状态
     */
    public void reportPlayStatus() {
        JSONObject eventObject = new JSONObject();
        try {
            eventObject.put("userId", AppPrefs.getInstance().getUserId());

            if (lesson != null) {
                eventObject.put("classSchId", lesson.getClassSchId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogReporter.reportEvent("41", "回放点击情况", eventObject.toString());
    }


    @Override
    public void onCreate() {
        // The lesson is read first because showLessonTitle needs it; bindViews must come before
        // setupListeners, which attaches listeners to the bound views.
        lesson = view.getLesson();
        view.bindViews();
        view.setupListeners();
        showLessonTitle();
        checkFirstVisit();
        startTimers();
    }

    @Override
    public void onDestroy() {
        view = null;
        // Timers are stopped before the final report, so watchedSeconds no longer changes when
        // reportDuration reads it.
        disposables.dispose();
        reportDuration();
    }

    @Override
    public void onPause() {
        // Where Util.SDK_INT is at most 23, the player is released and rebuilt in onPause and onResume;
        // otherwise this happens in onStart and onStop.
        if (Util.SDK_INT <= 23) {
            holder.release();
        }
    }

    @Override
    public void onResume() {
        if (Util.SDK_INT <= 23) {
            startPlayback();
        }
    }


    @Override
    public void onStart() {
        if (Util.SDK_INT > 23) {
            startPlayback();
        }
        // onStop disposed the timers; coming back starts them again (onCreate started the first).
        if (disposables.isDisposed()) {
            startTimers();
        }
    }

    @Override
    public void onStop() {
        if (Util.SDK_INT > 23) {
            holder.release();
        }
        // Timers are disposed on every stop, whatever the SDK level; onStart restarts them.
        disposables.dispose();
    }

    @Override
    public void retryPlayback() {
        // Reloads the last URL with the last play-when-ready value saved by the holder.
        holder.reload();
    }

    @Override
    public void onViewClicked(int id) {
        switch (id) {
            case R.id.playback_back:
                view.exitOnBack();
                break;
        }
    }

    @Override
    public void dispatchSetPlayWhenReady(Player player, boolean playWhenReady) {
        Logger.log("dispatchSetPlayWhenReady " + playWhenReady);
        // Play presses are ignored while there is no network (type 0).
        if (networkState == 0) return;
        if (playWhenReady) {
            // 3: 播放器已就绪
            if (sourceErrorPending && player.getPlaybackState() == 3) {
                sourceErrorPending = false;
                holder.playIfReady();
                view.hideControls();
                view.showLoading();
            }
            if (rendererErrorPending && player.getPlaybackState() == 3) {
                rendererErrorPending = false;
                holder.playIfReady();
                view.hideControls();
                view.showLoading();
            }
            // Applies only after a session that started on cellular.
            if (!wasOnWifi && player.getPlaybackState() == 3) {
                holder.playIfReady();
                view.hideControls();
            }
            // Set when playback ended: the player was stopped at position 0, so this press
            // prepares the source again and playback starts over.
            if (restartPending) {
                restartPending = false;
                holder.reload();
            }
        }
    }

    /**
     * 播放回放结束
     */
    public void onPlaybackEnded() {
        holder.restart();
        // Playback does not restart on its own; the flag waits for the next play press in
        // dispatchSetPlayWhenReady.
        restartPending = true;
    }

    /**
     * 当网络状态改变
     *
     * @param type 网络类型（0 无网络，1 WiFi，2 移动网络，同 AppUtils.getNetworkType）
     */
    @Override
    public void onNetworkTypeChanged(int type) {
        // Stored for dispatchSetPlayWhenReady, which ignores play presses while this is 0.
        networkState = type;
        switch (type) {
            case 1:
                // The first WiFi event is only the starting network, so nothing is shown; a later
                // switch to WiFi shows a toast and reloads.
                if (!firstNetworkEvent) {
                    ToastUtils.showToastById(R.string.video_using_wifi);
                    view.hideControls();
                    retryPlayback();
                }
                firstNetworkEvent = false;
                break;
            case 2:
                // Starting on cellular stops the player and shows the cellular warning instead of
                // playing; a later switch to cellular only shows a toast and reloads.
                if (firstNetworkEvent) {
                    wasOnWifi = false;
                    holder.prepare();
                    view.showCellularWarning();
                    firstNetworkEvent = false;
                } else {
                    ToastUtils.showToastById(R.string.video_using_4g);
                    retryPlayback();
                    view.hideControls();
                }
                break;
            case 0:
                // Losing the network at any point ends the first-event phase, so the next WiFi or
                // cellular event counts as a switch.
                firstNetworkEvent = false;
                break;
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // The count rises even on calls that return early. Example: calls 1 and 2 return here, and
        // call 3 is the first to change the loading view.
        stateChangeCount++;
        if (view.getStatus() == 0 || stateChangeCount <= 2)
            return;
        // 2: 播放器缓冲中
        if (isLoading && holder.getPlaybackState() == 2) {
            view.showLoading();
        } else {
            view.hideLoading();
        }
    }

    /**
     * 播放器状态改变方法
     *
     * @param playbackState 播放器状态（1 空闲，2 缓冲，3 就绪，4 结束）
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Logger.log("lv onPlayerStateChanged " + playWhenReady + playbackState);
        // Idle (1) with playback wanted and no network shows the no-network screen.
        if (playWhenReady && playbackState == 1 && view.getStatus() == 0) {
            view.showNoNetwork();
        }
        if (playWhenReady && playbackState == 2) {
            view.onBuffering();
        }
        if (playWhenReady && playbackState == 3) {
            // Controls are shown automatically only the first time the player becomes ready.
            if (firstReady) {
                firstReady = false;
                view.showControls();
            }
            view.hideLoading();
        }
        if (playWhenReady && playbackState == 4) {
            // At the end (4) the player is rewound and left waiting for a play press, and any
            // loading view is cleared.
            onPlaybackEnded();
            view.hideLoading();
        }
    }


    @Override
    public void onPlayerError(ExoPlaybackException error) {
        view.hideLoading();
        // 错误类型：0 数据源，1 渲染，2 意外错误
        switch (error.type) {
            case 1:
                // Set so the next play press while the player is ready resumes through
                // playIfReady.
                rendererErrorPending = true;
                // Codes: 201 renderer, 102 and 103 network source, 101 for an unrecognized format, 301 for the
                // unexpected type.
                view.showPlayError(201);
                Logger.log("TYPE_SOURCE: " + error.getRendererException().getMessage());
                break;
            case 0:
                sourceErrorPending = true;
                IOException source = error.getSourceException();
                if (source instanceof HttpDataSource.HttpDataSourceException) {
                    // Each call redraws the error, so 103 replaces 102 when the exception is also
                    // an InvalidResponseCodeException.
                    view.showErrorCode(102);
                    HttpDataSource.HttpDataSourceException exception = (HttpDataSource.HttpDataSourceException) source;
                    DataSpec dataSpec = exception.dataSpec;
                    if (exception instanceof HttpDataSource.InvalidResponseCodeException) {
                        view.showPlayError(103);
                    }
                } else if (source instanceof UnrecognizedInputFormatException) {
                    // Any other IOException from the source sets the pending flag and is logged,
                    // but shows no code.
                    view.showPlayError(101);
                }
                Logger.log("TYPE_SOURCE: " + error.getSourceException().getMessage());
                break;
            case 2:
                // The unexpected type shares the renderer flag, so the next play press retries the
                // same way.
                rendererErrorPending = true;
                view.showPlayError(301);
                Logger.log("TYPE_SOURCE: " + error.getUnexpectedException().getMessage());
                break;
            default:
                // Other error types are only logged; the loading view was already hidden above.
                Logger.log("TYPE_SOURCE default: " + error.getMessage());
        }
    }
}
