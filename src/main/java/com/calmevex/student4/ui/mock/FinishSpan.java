/*
 * Clickable span that finishes TempCourseActivity when tapped, keeping the default underlined
 * ClickableSpan look; initViews uses it on tablets.
 */
package com.calmevex.student4.ui.mock;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

class FinishSpan extends ClickableSpan {

    final TempCourseActivity activity;

    FinishSpan(TempCourseActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(@NonNull View widget) {
        activity.finish();
    }
}
