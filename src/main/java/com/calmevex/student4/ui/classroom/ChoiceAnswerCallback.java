/*
 * Receives a string result through Android's webkit ValueCallback interface and only writes it to
 * the app log, framed by a fixed prefix.
 */
package com.calmevex.student4.ui.classroom;

import android.webkit.ValueCallback;

import app.log.Logger;

class  ChoiceAnswerCallback implements ValueCallback<String> {
    final ClassroomPresenter presenter;
    ChoiceAnswerCallback(ClassroomPresenter presenter) { this.presenter = presenter; }
    @Override
    public void onReceiveValue(String value) {
        Logger.log("---------------- JS选择题反馈：" + value + " ----------------");
    }
}
