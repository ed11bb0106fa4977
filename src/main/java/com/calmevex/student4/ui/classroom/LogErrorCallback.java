/*
 * Adapter that hands each line produced by OkHttp's HttpLoggingInterceptor to the app's Logger
 * unchanged, one log call per line.
 */
package com.calmevex.student4.ui.classroom;

import androidx.annotation.NonNull;

import app.log.Logger;

import okhttp3.logging.HttpLoggingInterceptor;

class LogErrorCallback implements HttpLoggingInterceptor.Logger {
    final ClassroomPresenter presenter;
    LogErrorCallback(ClassroomPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void log(@NonNull String message) {
        Logger.log((Object) message);
    }
}
