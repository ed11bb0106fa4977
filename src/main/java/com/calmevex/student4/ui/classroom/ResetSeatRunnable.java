/*
 * Ends a seat's trophy animation: sets the count text to "x" followed by totalTrophies, hides the
 * trophy image and clears the animating flag.
 */
package com.calmevex.student4.ui.classroom;

import android.view.View;

class ResetSeatRunnable implements Runnable {
    final RoomSeatView seatView;

    ResetSeatRunnable(RoomSeatView seatView) {
        this.seatView = seatView;
    }

    @Override
    public void run() {
        seatView.trophyCountView.setText("x" + seatView.totalTrophies);
        seatView.trophyImageView.setVisibility(View.INVISIBLE);
        seatView.trophyAnimating = false;
    }
}
