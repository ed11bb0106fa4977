/*
 * A dialog offering two picture sources: each choice dismisses the dialog and then calls the
 * matching PhotoSourceListener method, and the cancel row only dismisses it.
 */
package com.calmevex.student4.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.calmevex.student4.R;

/**
 * 更换头像时选择图片来源：从相册选择或拍照。点击任一项先关闭对话框再回调。
 */
public class UpdateDialog extends BaseDialog {

    /**
     * 图片来源的选择回调
     */
    public interface PhotoSourceListener {
        void onPickImage();

        void onTakePhoto();
    }

    private final PhotoSourceListener listener;

    public UpdateDialog(@NonNull Context context, PhotoSourceListener listener) {
        super(context, R.style.translucentDialogTheme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo_source);
        // Pins the dialog to the bottom edge at full width and content height. This is skipped
        // when getWindow returns null.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.tvPickImage).setOnClickListener(v -> {
            dismiss();
            // A null listener is allowed, and then the choice only closes the dialog.
            if (listener != null) {
                listener.onPickImage();
            }
        });
        findViewById(R.id.tvTakePhoto).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onTakePhoto();
            }
        });
        findViewById(R.id.tvPhotoCancel).setOnClickListener(v -> dismiss());
    }
}
