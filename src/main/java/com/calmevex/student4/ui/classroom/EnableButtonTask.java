/*
 * Runnable that, when run, re-enables the layout's hand icon.
 */
package com.calmevex.student4.ui.classroom;

class EnableButtonTask implements Runnable {
    final RoomLayoutImp layout;

    EnableButtonTask(RoomLayoutImp layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.handIcon.setEnabled(true);
    }
}
