/*
 * Click handler that first releases the classroom presenter and then finishes the activity. The
 * clicked view is ignored.
 */
package com.calmevex.student4.ui.classroom;

import android.view.View;

class ClassRoomExitListener implements View.OnClickListener {
	final ClassRoomActivity activity;
	ClassRoomExitListener(ClassRoomActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.presenter.release();
		activity.finish();
	}
}
