package com.calmevex.student4.ui.course;

/**
 * Handles major unit selection — delegates to
 * the parent dialog's listener with the current level/unit.
 */
class MajorUnitSelectListener implements UnitChooseDialog.SelectCallback {
    final UnitChooseDialog dialog;

    MajorUnitSelectListener(UnitChooseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSelect(int unit) {
        // The listener is called before dismiss, with majorLevel as set by setLevelDataM or by the
        // last level tab.
        dialog.listener.onUnitChosen(dialog.unitType, dialog.title, dialog.majorLevel, unit);
        dialog.dismiss();
    }
}
