/*
 * Shows the update prompt with version, details, a status line, a progress bar and an optional
 * cancel button. Views are found in bindViews, which onCreate runs, so setVersion, setDetail,
 * setProgress and the status methods work only once the dialog has been created. The confirm and
 * cancel listeners and the cancel visibility are stored in fields and read when a view is clicked
 * or bound. The status line switches between a ready text and colour and a downloading or
 * network-error text and colour.
 */
package com.calmevex.student4.update;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.calmevex.student4.R;
import com.calmevex.student4.widget.BaseDialog;

public class UpdateDialog extends BaseDialog {

    private ProgressBar progressBar;
    private TextView statusText;
    private TextView detailText;
    private ImageView cancelButton;
    private TextView versionText;
    private ImageView sunHead;
    private FrameLayout updateLayout;
    private Context context;
    /**
     * Zero means unset; a positive id is applied to the status text when the views are bound.
     */
    private @StringRes
    int titleResId;

    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    /**
     * Read only in bindViews, so a change after the dialog is first created does not affect the
     * button.
     */
    private boolean cancelVisible;

    public UpdateDialog(@NonNull Context context) {
        super(context, R.style.translucentDialogTheme);
        this.context = context;
    }

    private void bindViews() {
        progressBar = findViewById(R.id.update_progress);
        detailText = findViewById(R.id.update_detail);
        statusText = findViewById(R.id.update_text);
        updateLayout = findViewById(R.id.flUpdate);
        cancelButton = findViewById(R.id.update_cancel);
        versionText = findViewById(R.id.update_Version);
        sunHead = findViewById(R.id.update_sun_head);
        if (titleResId > 0) {
            statusText.setText(titleResId);
            statusText.setTextColor(ContextCompat.getColor(context, R.color.update_default));
        }

        // Both click handlers read the listener fields at click time, so later setConfirmAction or
        // setCancelListener calls still take effect.
        updateLayout.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        });

        cancelButton.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
        });

        if (cancelVisible) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
    }


    public void showDownloading() {
        statusText.setText(R.string.downloading);
        statusText.setTextColor(ContextCompat.getColor(context, R.color.update_downloading));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before bindViews looks up views; the window is then centred and
        // sized to wrap its content.
        setContentView(R.layout.update_layout);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        bindViews();
    }

    @Override
    public void show() {
        // The views used below are bound from onCreate, which runs on the first show.
        super.show();
        // Every show resets to the ready text and zero progress, replacing any title set through
        // setConfirmAction.
        statusText.setText(R.string.me_about_us_update_now);
        progressBar.setProgress(0);
        statusText.setTextColor(ContextCompat.getColor(context, R.color.update_default));
    }


    public void setConfirmAction(@StringRes int titleResId, View.OnClickListener listener) {
        this.titleResId = titleResId;
        this.confirmListener = listener;
    }

    public void setVersion(String versionName) {
        versionText.setText(versionName);
    }

    public void setCancelVisible(boolean visible) {
        this.cancelVisible = visible;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void showNetworkError() {
        statusText.setText(R.string.broken_network_please_check);
        progressBar.setProgress(0);
        statusText.setTextColor(ContextCompat.getColor(context, R.color.update_downloading));
    }

    /**
     * False stops both the back key and outside touches from closing the dialog.
     */
    public void setDismissable(boolean dismissable) {
        this.setCanceledOnTouchOutside(dismissable);
        setCancelable(dismissable);
    }

    public void setDetail(String updateStr) {
        detailText.setText(updateStr);
    }

    /**
     * 0 shows the network-error text in the downloading colour; any other value shows the ready
     * text in the default colour.
     */
    public void setStatus(int status) {
        if (status == 0) {
            statusText.setText(R.string.broken_network_please_check);
            statusText.setTextColor(ContextCompat.getColor(context, R.color.update_downloading));
        } else {
            statusText.setText(R.string.me_about_us_update_now);
            statusText.setTextColor(ContextCompat.getColor(context, R.color.update_default));
        }
    }

    /**
     * Expects a percentage such as 25; the long is cast to int for the bar.
     */
    public void setProgress(long progress) {
        progressBar.setProgress((int) progress);
    }

    /**
     * Same reset as show, used once a download has finished.
     */
    public void showReady() {
        statusText.setText(R.string.me_about_us_update_now);
        progressBar.setProgress(0);
        statusText.setTextColor(ContextCompat.getColor(context, R.color.update_default));
    }
}
