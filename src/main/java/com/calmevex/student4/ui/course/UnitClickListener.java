/*
 * Click handler that UnitAdapter creates for each bound row. It passes the unit number at its
 * stored position to the adapter's SelectCallback, which the dialog sets to a
 * MajorUnitSelectListener.
 */
package com.calmevex.student4.ui.course;

/**
 * Delegates to the parent adapter's {@code callback.onSelect(unit)}.
 */
class UnitClickListener implements android.view.View.OnClickListener {
    final UnitChooseDialog.UnitAdapter adapter;
    final int position;

    UnitClickListener(UnitChooseDialog.UnitAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(android.view.View v) {
        // The callback must be set before any click arrives; the dialog sets it in bindListeners.
        adapter.callback.onSelect(adapter.units.get(position).getUnit());
    }
}
