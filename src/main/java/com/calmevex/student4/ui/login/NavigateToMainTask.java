/*
 * Deferred step that the splash screen posts on its handler. It opens the main screen with any
 * update info and finishes the splash screen, keeping stored user data.
 */
package com.calmevex.student4.ui.login;

import android.content.Intent;

import com.calmevex.student4.ui.main.MainActivity;

class NavigateToMainTask implements Runnable {
    final SplashActivity activity;

    NavigateToMainTask(SplashActivity ac) {
        this.activity = ac;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, MainActivity.class);
        // The extra is attached only when the version check produced update info.
        if (activity.updateInfo != null) {
            intent.putExtra("updateInfoBean", activity.updateInfo);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
