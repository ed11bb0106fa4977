/*
 * Switches the dialog to another level. It records the level as major or minor according to the
 * mode, refills the shared units list, moves the selected flag among the level tabs, and redraws
 * both lists.
 */
package com.calmevex.student4.ui.course;

import com.calmevex.student4.entity.LevelBean;

/**
 * Handles level tab selection — updates the unit list
 * to reflect units from the newly selected level.
 */
class LevelSelectListener implements UnitChooseDialog.SelectCallback {
    final UnitChooseDialog dialog;

    LevelSelectListener(UnitChooseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSelect(int level) {
        if (dialog.majorMode) {
            dialog.majorLevel = level;
        } else {
            dialog.minorLevel = level;
        }

        // units is the same list object that UnitAdapter holds, so it is refilled in place. Data
        // entries with a matching level have their units concatenated; if none match, the list
        // ends empty.
        dialog.units.clear();
        for (LevelBean.Data data : dialog.levelData) {
            if (data.getLevel() == level) {
                dialog.units.addAll(data.getUnits());
            }
        }
        dialog.unitAdapter.notifyDataSetChanged();

        for (int i = 0; i < dialog.levelStates.size(); i++) {
            if (dialog.levelStates.get(i).getNoLevel() == level) {
                dialog.levelStates.get(i).setSelected(true);
            } else {
                dialog.levelStates.get(i).setSelected(false);
            }
        }
        dialog.levelAdapter.notifyDataSetChanged();
    }
}
