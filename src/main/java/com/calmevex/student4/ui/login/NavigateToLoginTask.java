/*
 * Deferred step that the splash screen posts on its handler. It clears stored user data, opens the
 * login screen with any update info from the version check, and finishes the splash screen.
 */
package com.calmevex.student4.ui.login;

import android.content.Intent;

import com.calmevex.student4.util.AppPrefs;

class NavigateToLoginTask implements Runnable {
    final SplashActivity activity;

    NavigateToLoginTask(SplashActivity ac) {
        this.activity = ac;
    }

    @Override
    public void run() {
        // User data is cleared before login opens. This also removes anything a successful token
        // refresh just saved.
        AppPrefs.getInstance().clearUserData();
        Intent intent = new Intent(activity, LoginActivity.class);
        if (activity.updateInfo != null) {
            intent.putExtra("updateInfoBean", activity.updateInfo);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
