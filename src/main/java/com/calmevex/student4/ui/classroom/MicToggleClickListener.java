/*
 * Click handler that ignores the clicked view and only asks the classroom activity's presenter to
 * reconnect.
 */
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
		// Retry: the presenter reconnects the socket.
		this.activity.presenter.reconnect();
	}
}
