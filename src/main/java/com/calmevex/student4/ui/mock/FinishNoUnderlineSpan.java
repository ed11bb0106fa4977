/*
 * Clickable span that finishes TempCourseActivity when tapped. The superclass styling is applied
 * first, and its underline is then turned off; initViews uses this on phones.
 */
package com.calmevex.student4.ui.mock;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

class FinishNoUnderlineSpan extends ClickableSpan {

    final TempCourseActivity activity;

    FinishNoUnderlineSpan(TempCourseActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(@NonNull View widget) {
        activity.finish();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

}
