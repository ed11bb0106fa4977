package com.calmevex.student4.ui.classroom;

import androidx.annotation.NonNull;

import app.log.Logger;

import e.b.a_2;

class LogErrorCallback implements a_2.b_2 {
    final ClassroomPresenter presenter;
    LogErrorCallback(ClassroomPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Forwards the message to the log and nothing else.
     */
    @Override
    public void a(@NonNull String message) {
        Logger.log((Object) message);
    }
}
