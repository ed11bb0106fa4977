/*
 * Lists the calls the presenter makes on its screen: titles, loading and control overlays, error
 * and warning screens, lesson lookup and player attachment. It extends
 * CustomPlayerControlView.VisibilityListener, so the activity can be passed to
 * setControllerVisibilityListener.
 */
package com.calmevex.student4.ui.video;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.calmevex.student4.entity.LessonBean;

public interface PlaybackView extends CustomPlayerControlView.VisibilityListener {

    void setTitle(LessonBean lesson);
    /**
     * 隐藏loading
     */
    void hideLoading();

    /**
     * 播放器正在加载媒体数据
     */
    void onBuffering();

    /**
     * 展示控制器
     */
    void showControls();

    /**
     * 获取当前播放课程信息
     */
    LessonBean getLesson();

    /**
     * 绑定view
     */
    void bindViews();

    /**
     * 设置控件监听
     */
    void setupListeners();

    /**
     * 显示没有网络错误画面
     */
    void showNoNetwork();

    /**
     * 获取播放器当前状况
     */
    int getStatus();

    /**
     * app首次进入播放器时候提示有效期
     */
    void showValidityTip();

    void exitOnBack();

    /**
     * PlaybackPresenter passes 102 here for an HTTP source failure.
     */
    void showErrorCode(int errorCode);

    /**
     * PlaybackPresenter passes 101, 103, 201 or 301, matching the error type it found.
     */
    void showPlayError(int errorCode);

    void showLoading();

    void showCellularWarning();

    void showTempTitle(LessonBean currentLesson);

    void setPlayer(SimpleExoPlayer player);

    void hideControls();
}
