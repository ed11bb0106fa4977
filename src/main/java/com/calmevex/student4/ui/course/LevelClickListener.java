/*
 * Click handler that LevelAdapter creates for each bound row. It passes the level number of the
 * state at its stored position to the adapter's callback, which the dialog sets to a
 * LevelSelectListener.
 */
package com.calmevex.student4.ui.course;

/**
 * Delegates to the parent adapter's {@code callback.onSelect(level)}.
 */
class LevelClickListener implements android.view.View.OnClickListener {
    final UnitChooseDialog.LevelAdapter adapter;
    final int position;

    LevelClickListener(UnitChooseDialog.LevelAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(android.view.View v) {
        // The position is fixed at bind time, and the callback must be set before any click
        // arrives.
        adapter.callback.onSelect(adapter.levelStates.get(position).getNoLevel());
    }
}
