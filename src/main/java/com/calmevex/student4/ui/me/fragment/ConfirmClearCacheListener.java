/*
 * Positive button of the clear-cache dialog: it deletes the cache files through FileUtil, reloads
 * the size so the label updates, then shows a toast with the size captured before clearing.
 */
package com.calmevex.student4.ui.me.fragment;

import android.annotation.SuppressLint;
import android.view.View;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.util.FileUtil;

/**
 * 确认清理缓存
 */
class ConfirmClearCacheListener implements View.OnClickListener {
    final ClearCacheClickListener owner;
    final String cacheSize;
    ConfirmClearCacheListener(ClearCacheClickListener owner, String cacheSize){
        this.owner = owner;
        this.cacheSize = cacheSize;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onClick(View v) {
        FileUtil.clearCache(owner.fragment.getContext());
        //清理后更新缓存文本信息
        owner.fragment.loadCacheSize();
        // cacheSize is the label text from before the clear, so the toast reports the amount
        // removed, not the new size.
        ToastUtils.showToast(owner.fragment.getString(R.string.me_have_clear_cache, cacheSize));
    }
}
