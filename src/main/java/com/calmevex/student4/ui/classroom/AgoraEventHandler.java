/*
 * Receives the RTC engine's callbacks and turns them into changes to the ClassroomPresenter's
 * state and its view. Video surfaces go to the view. Quality and bitrate readings are kept in
 * bounded lists on the presenter, and those readings periodically trigger presenter checks. Engine
 * errors are logged, reported and shown. Recorded audio frames reach the recording engine only
 * after the presenter marks recording as started. Callbacks that touch the view first check
 * presenter.view for null, so an event that arrives with no view attached only updates state.
 */
package com.calmevex.student4.ui.classroom;

import android.view.SurfaceView;

import app.log.Logger;
import app.rtc.engine.EngineEventListener;
import com.calmevex.student4.PDApplication;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.ErrorReporter;
import com.calmevex.student4.util.LogReporter;
import com.calmevex.student4.util.RecordEngine;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 声网事件处理
 */
class AgoraEventHandler implements EngineEventListener {
    /**
     * The presenter owns every list, counter and flag this handler changes; the handler keeps no
     * state of its own.
     */
    final ClassroomPresenter presenter;

    AgoraEventHandler(ClassroomPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onJoinSuccess(int uid) {

    }

    @Override
    public void onUserJoined(int uid) {

    }

    @Override
    public void onLocalViewReady(SurfaceView surfaceView) {
        // The local surface is registered under the user id from AppPrefs, because this callback
        // carries no uid of its own.
        if (presenter.view != null) {
            presenter.view.addVideoView(AppPrefs.getInstance().getUserId(), surfaceView);
        }
    }

    @Override
    public void onRemoteViewReady(int uid, SurfaceView surfaceView) {
        if (presenter.view != null) {
            presenter.view.addVideoView(uid, surfaceView);
        }
        Logger.log("---------------- 声网 onUserJoined: " + uid + " ----------------");
    }

    @Override
    public void onUserOffline(int uid) {
        //用户离开房间(下麦)
        if (presenter.view != null) {
            presenter.view.showLoadingProgress(uid);
        }
        Logger.log("---------------- 声网 onUserOffline: " + uid + " ----------------");
    }

    /**
     * Positive quality readings are added to the presenter's sum and count, a ping is sent, and
     * then the view gets count*100/3 as an int. For example, after two counted readings it sends
     * 66, since 200/3 = 66.67 is truncated.
     */
    @Override
    public void onLastmileQuality(int quality) {
        // Non-positive quality values still trigger the ping and volume update but are left
        // out of the sums.
        if (quality > 0) {
            presenter.altScoreSum += quality;
            presenter.altScoreCount++;
        }
        presenter.sendPing();
        if (presenter.view != null) {
            presenter.view.setVolume2((int) ((float) presenter.altScoreCount * 100.0F / 3));
        }
    }

    @Override
    public void onError(int error) {
        // Error code 17 returns before any logging, reporting or error UI, so this handler never
        // surfaces it.
        if (17 == error) {
            return;
        }
        Logger.log("---------------- 声网 onError: " + error + " ----------------");
        // Any other code is reported under category 2, code 20002, with the engine code as text.
        // The RTC error screen is then shown and local logs are uploaded, tagged with the room and
        // class id.
        ErrorReporter.reportError(2, 20002, String.valueOf(error));
        presenter.showErrorUI(ClassroomPresenter.ErrorType.AGORAE_ERROR, String.valueOf(error));
        LogReporter.uploadLocalLogs(4, 5,
                "声网异常  " + error, presenter.roomId, presenter.classId);

    }

    @Override
    public void onPreviewFailed() {

    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        // A reading above 6 in either direction is dropped, and only uid 0 is tracked.
        if (txQuality <= 6 && rxQuality <= 6) {
            if (uid == 0) {
                // 收集网络质量数据，如果超过7个，就抛弃第一个，
                if (presenter.pendingScores.size() < 7) {
                    presenter.pendingScores.add(txQuality);
                    presenter.finishedScores.add(rxQuality);
                } else {
                    // Both lists are trimmed together, so index i in each refers to the same
                    // reading; the size check looks only at pendingScores.
                    presenter.pendingScores.remove(0);
                    presenter.finishedScores.remove(0);
                    presenter.pendingScores.add(txQuality);
                    presenter.finishedScores.add(rxQuality);
                }

                // pendingIndex and pendingScore hold the last tx and rx values. A report goes out
                // only when either value changes and one of them exceeds 2. For example, moving
                // from 1/1 to 3/1 reports "上行:3 下行:1", and a repeated 3/1 reports nothing.
                if (presenter.pendingIndex != txQuality || presenter.pendingScore != rxQuality) {
                    presenter.pendingIndex = txQuality;
                    presenter.pendingScore = rxQuality;

                    //网络不太好的时候上报一下

                    if (presenter.pendingIndex > 2 || presenter.pendingScore > 2) {
                        LogReporter.reportClassOperation(11, 4,
                                "上行:" + presenter.pendingIndex + " 下行:" + presenter.pendingScore, presenter.roomId, presenter.classId);
                    }

                }

                // While evalMode is above zero, the net level is recomputed and awardLevel is
                // pushed as the recording state on every accepted reading, whether or not it
                // changed.
                if (presenter.evalMode > 0) {
                    presenter.computeNetLevel();
                    if (presenter.view != null) {
                        presenter.view.setRecordingState(presenter.awardLevel);
                    }
                }
            }
        }
    }

    @Override
    public void onAudioVolume(final IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfo, int totalVolume) {
        if (presenter.view != null) {
            presenter.view.showVolumeLevels(audioVolumeInfo);
        }
    }

    @Override
    public void onRecordFrame(byte[] data) {
        // Frames that arrive before recordingStarted is set are dropped, not buffered.
        if (presenter.recordingStarted) {
            RecordEngine.getInstance(PDApplication.getApplication()).pushFrame(data, data.length);
        }
    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
        // At most five tx and five rx video bitrates are kept, oldest dropped first; both lists
        // are trimmed based on the uplink list's size.
        if (presenter.uplinkRates.size() < 5) {
            presenter.uplinkRates.add(stats.txVideoKBitRate);
            presenter.downlinkRates.add(stats.rxVideoKBitRate);
        } else {
            presenter.uplinkRates.remove(0);
            presenter.uplinkRates.add(stats.txVideoKBitRate);

            presenter.downlinkRates.remove(0);
            presenter.downlinkRates.add(stats.rxVideoKBitRate);
        }

        // queuedCount counts callbacks between checks. Starting from 0, it climbs to 5 over five
        // calls, and the sixth call resets it and runs checkUplinkBitrate.
        if (presenter.queuedCount >= 5) {
            presenter.queuedCount = 0;
            presenter.checkUplinkBitrate();
        } else {
            presenter.queuedCount++;
        }

    }

    @Override
    public void onRemoteVideoStats(int uid, int width, int height, int rxKBitRate) {
        // Only the teacher's stream is checked. On every callback where its receive rate is under
        // 10, the rate is reported as error 20003 and also logged as an operation.
        if (uid == presenter.teacherUserId && rxKBitRate < 10) {
            ErrorReporter.reportError(2, 20003,
                    "接收码率过低(onRemoteVideoTransportStats)：" + rxKBitRate);
            LogReporter.reportOperation(2, 6,
                    "接收码率过低(onRemoteVideoTransportStats)：" + rxKBitRate);
        }
    }
}
