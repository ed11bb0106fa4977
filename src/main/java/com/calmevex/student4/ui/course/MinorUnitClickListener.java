/*
 * Click handler that MinorUnitAdapter creates for each bound row. It passes the unit number at its
 * stored position to the adapter's callback, which the dialog sets to a MinorUnitSelectListener.
 */
package com.calmevex.student4.ui.course;

/**
 * Delegates to the parent adapter's {@code callback.onMinorSelect(unit)}.
 */
class MinorUnitClickListener implements android.view.View.OnClickListener {
    final UnitChooseDialog.MinorUnitAdapter adapter;
    final int position;

    MinorUnitClickListener(UnitChooseDialog.MinorUnitAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(android.view.View v) {
        adapter.callback.onMinorSelect(adapter.units.get(position).getUnit());
    }
}
