/*
 * Negative button of the clear-cache dialog: it dismisses the dialog it was built with and clears
 * nothing. The owner reference is stored but onClick does not use it.
 */
package com.calmevex.student4.ui.me.fragment;

import android.view.View;

import com.calmevex.student4.widget.ConfirmDialog;

/**
 * 点击取消清理
 */
class CancelClearCacheListener implements View.OnClickListener {
    final ClearCacheClickListener owner;
    final ConfirmDialog dialog;
    CancelClearCacheListener(ClearCacheClickListener owner, ConfirmDialog dialog){
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
