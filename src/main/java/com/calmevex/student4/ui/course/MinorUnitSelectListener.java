package com.calmevex.student4.ui.course;

/**
 * Delegates to the parent dialog's listener with the
 * current minor level/unit. Dismisses the dialog on selection.
 */
class MinorUnitSelectListener implements UnitChooseDialog.MinorSelectCallback {
    final UnitChooseDialog dialog;

    MinorUnitSelectListener(UnitChooseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onMinorSelect(int unit) {
        // minorLevel comes from setLevelData's first level or from the last level tab. The
        // listener is called before dismissing.
        dialog.listener.onUnitChosen(dialog.unitType, dialog.title, dialog.minorLevel, unit);
        dialog.dismiss();
    }
}
