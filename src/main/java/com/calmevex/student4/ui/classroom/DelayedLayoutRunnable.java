/*
 * Runnable that starts the answer-down animation on the layout held by the given start-answer
 * listener.
 */
package com.calmevex.student4.ui.classroom;

class DelayedLayoutRunnable implements Runnable {

    final StartAnswerAnimatorListener listener;

    DelayedLayoutRunnable(StartAnswerAnimatorListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.layout.playAnswerDownAnimation();
    }
}
