/*
 * Receives a string result through Android's webkit ValueCallback interface and only writes it to
 * the app log, framed by a fixed prefix.
 */
package com.calmevex.student4.ui.classroom;

import android.webkit.ValueCallback;

import app.log.Logger;

class PageFlipCallback implements ValueCallback<String> {
    final ClassroomPresenter presenter;
    PageFlipCallback(ClassroomPresenter presenter) { this.presenter = presenter; }
    @Override
    public void onReceiveValue(String value) {
        Logger.log("---------------- JS翻页反馈：" + value + " ----------------");
    }
}
