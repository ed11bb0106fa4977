/*
 * Touch listener that returns true for every event, so the view it is attached to consumes all
 * touches and none pass on.
 */
package com.calmevex.student4.ui.classroom;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
    final RoomLayoutImp layout;

    ConsumeTouchListener(RoomLayoutImp layout) {
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
