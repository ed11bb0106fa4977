/*
 * A confirmation dialog whose title, message, button texts, listeners and one-button mode are kept
 * in fields and copied to the views by refreshViews. Setters may be called before the layout is
 * inflated in onCreate, when they only store values, or afterwards, when each one redraws at once.
 * Each button dismisses the dialog first and then calls its listener, which may be null. The many
 * setter names are aliases that all lead to setMessage, setPositiveButton, setNegativeButton or
 * hideNegativeButton.
 */
package com.calmevex.student4.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.calmevex.student4.R;

/**
 * 确认对话框：标题、内容和两个按钮（只显示一个按钮时隐藏取消按钮）。
 * 点击按钮先关闭对话框，再回调按钮的监听。
 */
public class ConfirmDialog extends BaseDialog {

    /**
     * These stay null until onCreate runs initViews. refreshViews takes a null titleText to mean
     * that none of the four views exist yet.
     */
    TextView titleText;
    TextView messageText;
    TextView cancelButton;
    TextView confirmButton;

    View.OnClickListener confirmClickListener;
    View.OnClickListener cancelClickListener;

    private CharSequence title;
    private CharSequence message;
    private CharSequence confirmText;
    private CharSequence cancelText;
    /**
     * The title is visible by default. singleButton starts false, so both buttons show until
     * hideNegativeButton is called, and no method sets it back to false.
     */
    private boolean titleVisible = true;
    private boolean singleButton;

    /**
     * The defaults come from string resources, so a dialog shown with no setters still has a title
     * and both button labels. The message starts null, so its view is hidden.
     */
    public ConfirmDialog(@NonNull Context context) {
        super(context, R.style.translucentDialogTheme);
        title = context.getString(R.string.common_tip);
        confirmText = context.getString(R.string.common_sure);
        cancelText = context.getString(R.string.common_cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        initViews();
    }

    protected void initViews() {
        titleText = findViewById(R.id.tvDialogTitle);
        messageText = findViewById(R.id.tvDialogMessage);
        cancelButton = findViewById(R.id.tvDialogCancel);
        confirmButton = findViewById(R.id.tvDialogConfirm);
        // dismiss runs before the listener, so a listener that opens another dialog does so after
        // this one has closed.
        cancelButton.setOnClickListener(v -> {
            dismiss();
            if (cancelClickListener != null) {
                cancelClickListener.onClick(v);
            }
        });
        confirmButton.setOnClickListener(v -> {
            dismiss();
            if (confirmClickListener != null) {
                confirmClickListener.onClick(v);
            }
        });
        refreshViews();
    }

    /**
     * Setters may run before the first show() creates the views; the values are kept and shown
     * once the views exist.
     */
    private void refreshViews() {
        if (titleText == null) {
            return;
        }
        titleText.setText(title);
        titleText.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
        messageText.setText(message);
        // A null message hides the text view, but an empty string still shows it with no text.
        messageText.setVisibility(message == null ? View.GONE : View.VISIBLE);
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
        cancelButton.setVisibility(singleButton ? View.GONE : View.VISIBLE);
    }

    /**
     * Setting a title also undoes an earlier hideTitle.
     */
    public void setTitleText(@StringRes int resId) {
        title = getContext().getString(resId);
        titleVisible = true;
        refreshViews();
    }

    public void hideTitle() {
        titleVisible = false;
        refreshViews();
    }

    public void setMessage(@StringRes int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setMessage(CharSequence text) {
        message = text;
        refreshViews();
    }

    public void setContent(@StringRes int resId) {
        setMessage(resId);
    }

    public void setContent(CharSequence text) {
        setMessage(text);
    }

    public void setPositiveButton(@StringRes int resId, View.OnClickListener listener) {
        setPositiveButton(getContext().getString(resId), listener);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        confirmText = text;
        confirmClickListener = listener;
        refreshViews();
    }

    public void setConfirmButton(@StringRes int resId, View.OnClickListener listener) {
        setPositiveButton(resId, listener);
    }

    public void setConfirmButton(CharSequence text, View.OnClickListener listener) {
        setPositiveButton(text, listener);
    }

    public void setNegativeButton(@StringRes int resId, View.OnClickListener listener) {
        setNegativeButton(getContext().getString(resId), listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        cancelText = text;
        cancelClickListener = listener;
        refreshViews();
    }

    public void setCancelButton(@StringRes int resId, View.OnClickListener listener) {
        setNegativeButton(resId, listener);
    }

    public void setCancelButton(CharSequence text, View.OnClickListener listener) {
        setNegativeButton(text, listener);
    }

    /**
     * 只显示确认按钮
     */
    public void hideNegativeButton() {
        // The cancel view is only set to GONE, and its listener is kept.
        singleButton = true;
        refreshViews();
    }

    public void setSingleButton() {
        hideNegativeButton();
    }

    public void setOnlyOneButton() {
        hideNegativeButton();
    }

    public void showSingleButton() {
        hideNegativeButton();
    }
}
