package com.calmevex.student4.ui.classroom;

import android.view.View;

class MicToggleClickListener implements View.OnClickListener
{
	final ClassRoomActivity activity;
	MicToggleClickListener(ClassRoomActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// Mic toggling is left entirely to the activity's presenter.
		this.activity.presenter.toggleMic();
	}
}
