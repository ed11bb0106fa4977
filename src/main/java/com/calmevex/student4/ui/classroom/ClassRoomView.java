/*
 * Defines the UI operations the classroom presenter drives: loading and tips, courseware and stage
 * content, whiteboard drawing, evaluation and award results, network and volume readings, video
 * views and user items. Callers such as AgoraEventHandler and RecordingListener pass presenter
 * state and engine data through these methods instead of touching widgets directly.
 */
package com.calmevex.student4.ui.classroom;

import android.view.SurfaceView;
import android.webkit.ValueCallback;

import androidx.annotation.StringRes;

import app.util.SoundPlayer;

import com.calmevex.library.base.Marker;
import com.calmevex.student4.entity.DrawLineBean;
import com.calmevex.student4.entity.DrawTextBean;
import com.calmevex.student4.entity.H5EvaluateBean;
import com.calmevex.student4.entity.WSResultBean;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.List;

/**
 * 上课流程UI相关操作
 */
interface ClassRoomView extends Marker {

    void showLoading();

    void hideLoading();

    void showTipMessage(@StringRes int tipStringRes, @StringRes int typingStringRes);

    void showCoursewareUrl(String coursewareUrl);

    /**
     * 获取控件list
     */
    void updateControlList(List<WSResultBean.ControlBean> controlList);

    void handleAwardResult(WSResultBean result);

    void handleEvaluate(WSResultBean result);

    //控件
    void handleControlResult(WSResultBean result);

    void handleStateResult(String action, WSResultBean result);

    void drawLine(DrawLineBean line);

    void drawText(DrawTextBean text);

    //H5评分
    void showEvaluate(H5EvaluateBean bean);

    void showStageData(WSResultBean.StageDataBean data);

    void showDialogText(String text);

    /**
     * Receives presenter.awardLevel from the network-quality callback whenever evalMode is
     * positive.
     */
    void setRecordingState(int mRecordLevel);

    void handleWsResult(WSResultBean result);

    void setTimerSeconds(int seconds);

    void setNetworkQuality(int mNetworkQuality);

    void showNotice(String notice);

    void setStudentState(int roomStatus);

    void switchToIntegrate();

    void setStreamState(int streamState);

    void showToast(String msg);

    void showErrorText(String msg);

    void onRoomEnd();

    /**
     * Receives the engine's per-speaker volume array unchanged from the audio volume callback.
     */
    void showVolumeLevels(IRtcEngineEventHandler.AudioVolumeInfo[] audios);

    void updateDisplayControls(List<WSResultBean.ControlBean> controls);

    void hideStage();

    void evaluateJs(String js, ValueCallback callback);

    void handleWsMessage(final String action, final WSResultBean result);

    void handleRoomState(WSResultBean result);

    void showAwards(List<WSResultBean.AwardBean> awards);

    void updateControls(List<WSResultBean.ControlBean> controls);

    void showLoadingProgress(int percent);

    /**
     * Called with the AppPrefs user id for the local surface and with the engine uid for remote
     * surfaces.
     */
    void addVideoView(int uid, SurfaceView surfaceView);

    void updateUserItem(int uid, SoundPlayer soundPlayer);

    void addUserItem(SoundPlayer soundPlayer);

    void updateUserState(SoundPlayer soundPlayer, int state);

    /**
     * Receives the presenter's last-mile count scaled by 100/3 and truncated, such as 100 after
     * three counted readings.
     */
    void setVolume2(int i);

    /**
     * Receives the decibel value from each in-progress recording callback.
     */
    void showRoleStatus(int db);

    /**
     * Ends the evaluation display once the recording time is over.
     */
    void hideEvaluate();
}
