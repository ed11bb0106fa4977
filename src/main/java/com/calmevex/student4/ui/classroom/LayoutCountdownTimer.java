/*
 * Countdown timer that writes the remaining time into the layout's time text on each tick and
 * shows 00:00 when done.
 */
package com.calmevex.student4.ui.classroom;

import android.os.CountDownTimer;

import com.calmevex.student4.R;

class LayoutCountdownTimer extends CountDownTimer {
    final RoomLayoutImp layout;

    LayoutCountdownTimer(RoomLayoutImp layout, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.layout = layout;
    }

    @Override
    public void onFinish() {
        layout.timeText.setText("00:00");
        // Cancels whatever timer the layout currently holds in countDownTimer.
        layout.countDownTimer.cancel();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Splits the remaining time into hours, minutes and seconds. For example, 3725000 ms gives
        // sec = 3725, hence 1 h, 62 - 60 = 2 min and 3725 - 120 - 3600 = 5 s.
        long sec = millisUntilFinished / 1000;
        long hourTmp = sec / 3600;
        long minuteTmp = sec / 60 - hourTmp * 60;
        long secondTmp = sec - minuteTmp * 60 - hourTmp * 3600;
        String text;

        // Hours are shown only while at least one remains, which selects between the three-field
        // and two-field format strings.
        if (hourTmp > 0) {
            text = layout.getContext().getString(R.string.class_room_time_1, hourTmp, minuteTmp, secondTmp);
        } else {
            text = layout.getContext().getString(R.string.class_room_time_2, minuteTmp, secondTmp);
        }

        layout.timeText.setText(text);
    }
}
