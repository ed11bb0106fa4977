/*
 * Handles a tap on the clear-cache row by parsing the size shown in cacheSizeText. A nonzero size
 * opens a confirm dialog whose buttons are CancelClearCacheListener and ConfirmClearCacheListener;
 * a zero size only shows a no-cache toast.
 */
package com.calmevex.student4.ui.me.fragment;

import android.view.View;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.util.SizeParser;
import com.calmevex.student4.widget.ConfirmDialog;

/**
 * 点击清理缓存
 */
class ClearCacheClickListener implements View.OnClickListener {
    final SystemSettingFragment fragment;
    ClearCacheClickListener(SystemSettingFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        //点击清理缓存按钮，会弹出提示对话框，如果仍然点击确认，则清理所有缓存文件
        final String cacheSize = fragment.cacheSizeText.getText().toString();
        // The size comes from the label text, so it reflects the last loadCacheSize result rather
        // than a fresh measurement.
        float size = SizeParser.parseSize(cacheSize);
        if (size != 0){
            //当缓存大小不为0 显示提示信息
            final ConfirmDialog dialog = new ConfirmDialog(fragment.getContext());
            dialog.setMessage(R.string.me_whether_clear);
            dialog.setNegativeButton(R.string.common_cancel , new CancelClearCacheListener(this, dialog));
            // The label string is captured now, so the confirm listener can name the amount in its
            // toast.
            dialog.setPositiveButton(R.string.common_sure, new ConfirmClearCacheListener(this, cacheSize));
            dialog.show();
        }else{
            ToastUtils.showToastById(R.string.me_no_cache);
        }
    }
}
