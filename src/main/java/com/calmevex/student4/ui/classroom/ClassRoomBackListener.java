/*
 * Click handler that releases the classroom presenter before finishing the activity, whatever view
 * was clicked.
 */
package com.calmevex.student4.ui.classroom;

import android.view.View;

class ClassRoomBackListener implements View.OnClickListener {
	final ClassRoomActivity activity;
	ClassRoomBackListener(ClassRoomActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.presenter.release();
		activity.finish();
	}
}
