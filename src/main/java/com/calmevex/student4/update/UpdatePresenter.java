/*
 * Ties the update dialog to the APK downloader. The show methods configure and show the dialog,
 * and a confirm tap then notifies the UpdateListener and starts the download. As the downloader's
 * DownloadListener, it gets start, progress, completion and error callbacks from background
 * threads and posts each dialog change to the dialog's handler. setListener must be called before
 * any confirm tap or finished download, because listener is dereferenced directly.
 */
package com.calmevex.student4.update;

import android.content.Context;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.UpdateInfoBean;

import app.log.Logger;

import java.io.File;

public class UpdatePresenter implements UpdateHandler, ProgressListener.DownloadListener {

    private Downloader downloader;
    private UpdateDialog dialog;
    private UpdateListener listener;

    public UpdatePresenter(Context context) {
        downloader = new ApkDownloader();
        ((ApkDownloader) downloader).setListener(this);
        dialog = new UpdateDialog(context);
    }

    public void showForceUpdate(UpdateInfoBean updateInfo, File targetDir) {
        //显示更新对话框并下载
        dialog.setDismissable(false);
        dialog.setCancelVisible(false);

        // Ignores taps while a download is running, so repeated taps do not start a second one.
        dialog.setConfirmAction(R.string.me_about_us_update_now, view -> {
            //重复下载直接return
            if (downloader.isDownloading()) {
                return;
            }
            listener.onDownloadRequested();
            downloader.start(updateInfo.getApkUrl(), targetDir);
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }

        // Set after show because these views exist only once the dialog has been created.
        dialog.setVersion(updateInfo.getVersionName());
        dialog.setDetail(updateInfo.getUpdateDetail());
    }

    public void showOptionalUpdate(UpdateInfoBean updateInfo, File targetDir) {
        dialog.setDismissable(false);
        dialog.setCancelVisible(true);
        // Skipping records the version with the listener, closes the dialog and stops any running
        // download.
        dialog.setCancelListener(view -> {
            listener.onSkipVersion(updateInfo.getVersionName());
            dialog.dismiss();
            downloader.cancel();
        });
        dialog.setConfirmAction(R.string.me_about_us_update_now, view -> {
            //重复下载直接return
            if (downloader.isDownloading()) {
                return;
            }
            listener.onDownloadRequested();
            downloader.start(updateInfo.getApkUrl(), targetDir);
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }

        dialog.setVersion(updateInfo.getVersionName());
        dialog.setDetail(updateInfo.getUpdateDetail());
    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }

    public void cancelDownload() {
        downloader.cancel();
    }

    @Override
    public void onStart() {
        Logger.log("onStart  ", new Object[0]);
        dialog.handler.post(() -> dialog.showDownloading());
    }

    public void updateStatus(int status) {
        // Status 0 also stops the download before the dialog shows the network-error text.
        if (status == 0) {
            downloader.cancel();
        }
        dialog.handler.post(() -> dialog.setStatus(status));
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public interface UpdateListener {
        void onDownloadRequested();

        void onDownloadFinished();

        void onSkipVersion(String versionName);
    }

    @Override
    public void onComplete() {
        dialog.handler.post(() -> dialog.showReady());
        // Called directly on the background thread that wrote the file, not posted to the handler.
        listener.onDownloadFinished();
    }

    @Override
    public void onProgress(long progress) {
        dialog.handler.post(() -> dialog.setProgress(progress));
    }

    @Override
    public void onError() {
        dialog.handler.post(() -> dialog.showNetworkError());
    }

}
