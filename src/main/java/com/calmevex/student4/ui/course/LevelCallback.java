/*
 * Feeds the level list into the fragment's unit chooser dialog and shows the dialog if it is
 * hidden. Empty data switches the dialog to no-unit mode. On failure a toast with the code always
 * appears, and only code 3021 also opens the dialog in no-unit mode. Each dialog step checks
 * unitChooseDialog for null, so nothing happens to the dialog when it does not exist.
 */
package com.calmevex.student4.ui.course;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.LevelBean;
import com.calmevex.student4.network.ResultObserver;

class LevelCallback extends ResultObserver<LevelBean> {
    final CoursePathFragment fragment;

    /**
     * 从服务器获取年级的回调
     */
    LevelCallback(CoursePathFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(LevelBean levelBean) {
        fragment.dismissLoading();
        // A null bean, null data and an empty list all count as having no units.
        if(levelBean != null && levelBean.getData() != null && levelBean.getData().size() != 0) {
            if(fragment.unitChooseDialog != null) {
                // The fragment's current unit is passed together with the level data.
                fragment.unitChooseDialog.setLevelData(levelBean, fragment.unit);
            }
        } else {
            if(fragment.unitChooseDialog != null) {
                fragment.unitChooseDialog.setNoUnitMode();
            }
        }

        if(fragment.unitChooseDialog != null) {
            if (!fragment.unitChooseDialog.isShowing()) {
                fragment.unitChooseDialog.show();
            }
        }
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        fragment.dismissLoading();
        ToastUtils.showToast(fragment.getString(R.string.main_class_level_error, code));
        if(code == 3021) {
            if(fragment.unitChooseDialog != null) {
                fragment.unitChooseDialog.setNoUnitMode();
            }

            if(fragment.unitChooseDialog != null) {
                if (!fragment.unitChooseDialog.isShowing()) {
                    fragment.unitChooseDialog.show();
                }
            }
        }
    }
}
