/*
 * Negative-button handler for the microphone permission dialog built in RecommendActivity;
 * pressing it only cancels the dialog, keeping the user on the page.
 */
package com.calmevex.student4.ui.recommend;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final RecommendActivity activity;
    CancelClickListener(RecommendActivity recommendactivity) {
        super();
        activity = recommendactivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
