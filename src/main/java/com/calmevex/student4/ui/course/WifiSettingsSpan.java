/*
 * Clickable part of the course offline message. A tap opens the system Wi-Fi settings from the
 * fragment, and the span's own underline is turned off, so only the separate UnderlineSpan draws
 * one.
 */
package com.calmevex.student4.ui.course;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class WifiSettingsSpan extends ClickableSpan {
	final CourseFragment fragment;
	WifiSettingsSpan(CourseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}
}
