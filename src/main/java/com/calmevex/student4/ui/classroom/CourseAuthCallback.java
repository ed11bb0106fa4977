/*
 * Receives a string result through Android's webkit ValueCallback interface and only writes it to
 * the app log, framed by a fixed prefix.
 */
package com.calmevex.student4.ui.classroom;

import android.webkit.ValueCallback;

import app.log.Logger;

class CourseAuthCallback implements ValueCallback<String> {
    final ClassroomPresenter presenter;
    CourseAuthCallback(ClassroomPresenter presenter) { this.presenter = presenter; }
    @Override
    public void onReceiveValue(String value) {
        Logger.log("---------------- JS课件授权反馈：" + value + " ----------------");
    }
}
