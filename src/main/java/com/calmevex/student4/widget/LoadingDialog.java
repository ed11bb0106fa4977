/*
 * A dialog with the transparent theme that inflates the loading layout in onCreate. It has no text
 * or listeners, so callers only show and dismiss it.
 */
package com.calmevex.student4.widget;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.calmevex.student4.R;

/**
 * 加载中对话框：半透明背景上一个转动的进度圈。
 */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.transparentDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
    }
}
