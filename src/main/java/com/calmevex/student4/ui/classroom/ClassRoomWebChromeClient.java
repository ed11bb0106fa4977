/*
 * Turns WebView page-load progress into the loading bar shown on the room layout. Once the lesson
 * is ready, page progress is scaled to a 70 share and added to the activity's progressIncrement.
 * When that sum reaches 100, the presenter's JS-ready flag is set; before the lesson is ready, raw
 * page progress is shown.
 */
package com.calmevex.student4.ui.classroom;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ClassRoomWebChromeClient extends WebChromeClient {

    final ClassRoomActivity activity;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (activity.lessonReady) {
            // Page loading counts for 70% of the combined progress
            activity.progress = (int) (newProgress * 70.0f / 100);
            if (activity.roomLayout != null) {
                activity.roomLayout.setLoadingProgress(activity.progress + activity.progressIncrement);
                // E.g. page progress 50 gives 35, and with progressIncrement 65 the sum is 100,
                // which flags JS ready. The check sits inside the layout null test, so the flag is
                // not set here without a layout.
                if (activity.progress + activity.progressIncrement >= 100) {
                    activity.presenter.setJsReady(true);
                }
            }
        } else {
            activity.progress = newProgress;
            if (activity.roomLayout != null) {
                activity.roomLayout.setLoadingProgress(activity.progress);
            }
        }
    }

    ClassRoomWebChromeClient(ClassRoomActivity activity) {
        this.activity = activity;
    }
}
