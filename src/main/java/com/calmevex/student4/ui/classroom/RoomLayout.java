/*
 * An abstract base view for the classroom screen: a RelativeLayout that implements ClassRoomView
 * with an empty body for each interface method shown here. A concrete layout overrides only the
 * callbacks it needs and must supply getWebView, the one abstract member. Runnables in this
 * package call methods such as addUserItem, setTimerSeconds and showLoading on the activity's
 * roomLayout, and skip the call when that field is null.
 */
package com.calmevex.student4.ui.classroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import app.util.SoundPlayer;

import com.calmevex.student4.entity.DrawLineBean;
import com.calmevex.student4.entity.DrawTextBean;
import com.calmevex.student4.entity.H5EvaluateBean;
import com.calmevex.student4.entity.WSResultBean;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.List;

/**
 * 课堂房间布局
 *
 */
abstract class RoomLayout extends RelativeLayout implements ClassRoomView {

    /**
     * The three constructors mirror the standard View ones, so the layout can be built in code or
     * inflated from XML with attributes and a default style.
     */
    public RoomLayout(Context context) {
        super(context);
    }

    public RoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Default no-op; ClassRoomDataTask calls this with its SoundPlayer entry when it runs.
     */
    @Override
    public void addUserItem(SoundPlayer data) {

    }

    @Override
    public void updateUserItem(int index, SoundPlayer data) {

    }

    @Override
    public void setVolume2(int volume) {

    }

    @Override
    public void updateControls(List<WSResultBean.ControlBean> list) {

    }

    /**
     * Default no-op; ClassRoomRefreshTask calls this when it runs.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void showLoadingProgress(int pageProgress) {

    }

    @Override
    public void showEvaluate(H5EvaluateBean data) {

    }

    @Override
    public void showStageData(WSResultBean.StageDataBean data) {

    }

    @Override
    public void showCoursewareUrl(String url) {

    }

    @Override
    public void onRoomEnd() {

    }

    /**
     * The default ignores the script and never calls the callback, so a caller waiting on a result
     * gets none unless a subclass overrides this.
     */
    @Override
    public void evaluateJs(String jsString, ValueCallback callback) {

    }

    @Override
    public void handleWsMessage(String message, WSResultBean result) {
    }

    @Override
    public void handleRoomState(WSResultBean data) {
    }

    @Override
    public void handleStateResult(String message, WSResultBean result) {
    }

    @Override
    public void handleControlResult(WSResultBean result) {
    }

    @Override
    public void handleEvaluate(WSResultBean result) {
    }

    @Override
    public void handleAwardResult(WSResultBean result) {
    }

    @Override
    public void handleWsResult(WSResultBean result) {
    }

    @Override
    public void showRoleStatus(int role) {
    }

    @Override
    public void showTipMessage(int level, int resId) {
    }

    @Override
    public void addVideoView(int uid, SurfaceView view) {
    }

    @Override
    public void switchToIntegrate() {
    }

    @Override
    public void showAwards(List<WSResultBean.AwardBean> awards) {
    }

    @Override
    public void setNetworkQuality(int quality) {
    }

    @Override
    public void showToast(String msg) {
    }

    @Override
    public void showDialogText(String text) {
    }

    @Override
    public void showErrorText(String text) {
    }

    @Override
    public void setStreamState(int state) {
    }

    @Override
    public void updateControlList(List<WSResultBean.ControlBean> controlList) {
    }

    @Override
    public void updateUserState(SoundPlayer sp, int state) {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void setRecordingState(int state) {
    }

    @Override
    public void setStudentState(int state) {
    }

    /**
     * Default no-op; ClassRoomIntTask passes its stored value here as the seconds.
     */
    @Override
    public void setTimerSeconds(int seconds) {
    }

    @Override
    public void drawLine(DrawLineBean message) {
    }

    @Override
    public void drawText(DrawTextBean message) {
    }

    @Override
    public void showNotice(String msg) {
    }

    /**
     * Each concrete layout returns the WebView it hosts; the base class holds none of its own.
     */
    abstract WebView getWebView();

    @Override
    public void showVolumeLevels(IRtcEngineEventHandler.AudioVolumeInfo[] infos) {
    }

    @Override
    public void hideStage() {
    }

    @Override
    public void updateDisplayControls(List<WSResultBean.ControlBean> controlList) {
    }
}
