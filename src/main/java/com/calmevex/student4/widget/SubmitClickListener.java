/*
 * Forwards a click on its view to the owning RoomDebugDialog's enterRoom, holding the dialog for
 * that.
 */
package com.calmevex.student4.widget;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

    final RoomDebugDialog dialog;

    SubmitClickListener(RoomDebugDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.enterRoom();
    }
}
