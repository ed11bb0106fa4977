/*
 * Handles the courseware XML request. A non-empty body supplies the H5 courseware URL, switches
 * the view to integrate mode when that URL contains "integrate", and shows the built courseware
 * URL as a toast. An empty body is shown and reported as a parse failure straight away. A request
 * failure is retried every five seconds through RetryXmlTask, with presenter.retryCount shared
 * across attempts.
 */
package com.calmevex.student4.ui.classroom;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calmevex.student4.entity.XMLBean;
import com.calmevex.student4.util.ErrorReporter;
import com.calmevex.student4.util.LogReporter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * XML解析回调
 */
class XmlCallback implements Callback<XMLBean> {
    final ClassroomPresenter presenter;

    XmlCallback(ClassroomPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResponse(@NonNull Call<XMLBean> call, @NonNull Response<XMLBean> response) {
        XMLBean bean = response.body();

        if (bean != null) {
            //解析h5CoursewareUrl
            if (TextUtils.isEmpty(presenter.h5CoursewareUrl)) {
                // A URL already set on the presenter is kept. The body's URL is used, trimmed,
                // only when the field is empty.
                presenter.h5CoursewareUrl = bean.getH5CoursewareUrl().trim();
            }
            if (presenter.view != null) {
                // The integrate switch and the toast happen only while a view is attached; the URL
                // is stored either way.
                if (presenter.h5CoursewareUrl.contains("integrate")) {
                    presenter.view.switchToIntegrate();
                }
                presenter.view.showToast(presenter.buildCoursewareUrl());
            }
        } else {
            presenter.showErrorUI(ClassroomPresenter.ErrorType.XML_PARSE_FAILED, "XMLBean为空");
            ErrorReporter.reportError(1, 10002, "XML为空");
            LogReporter.uploadLocalLogs(4, 1,
                    "XML解析失败 XMLBean为空", presenter.roomId, presenter.classId);
        }
    }


    @Override
    public void onFailure(@NonNull Call<XMLBean> call, @NonNull Throwable t) {
        // Every failure is reported first, whether or not it is retried. Starting from retryCount
        // 0, failures one to three each schedule a retry, and the fourth resets the count to 0 and
        // shows the error.
        ErrorReporter.reportError(1, 10002, t.getMessage());
        LogReporter.reportOperation(4, 1, "XML解析失败 " + t.getMessage());
        //重试
        if (presenter.retryCount >= 3) {
            presenter.retryCount = 0;
            presenter.showErrorUI(ClassroomPresenter.ErrorType.XML_PARSE_FAILED, t.getMessage());
        } else {
            presenter.retryCount++;
            presenter.handler.postDelayed(new RetryXmlTask(this), 5000);
        }
    }
}
