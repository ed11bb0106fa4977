/*
 * Deferred task that asks StudentFragment to show its guide on the stored view, but only while
 * AppPrefs says the guide has not been shown.
 */
package com.calmevex.student4.ui.main;

import android.view.View;

import com.calmevex.student4.util.AppPrefs;

class LoginCheckRunnable implements Runnable {
    final StudentFragment fragment;
    final View view;

    LoginCheckRunnable(StudentFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        if (!AppPrefs.getInstance().isGuideShown()) {
            fragment.showGuide(view);
        }
    }
}
