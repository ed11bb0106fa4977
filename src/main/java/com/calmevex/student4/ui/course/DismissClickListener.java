/*
 * Click handler that closes the given UnitChooseDialog; the dialog attaches it to its dismiss
 * button in bindListeners.
 */
package com.calmevex.student4.ui.course;

/**
 * Dismisses
 * the parent dialog on click.
 */
class DismissClickListener implements android.view.View.OnClickListener {
    final UnitChooseDialog dialog;

    DismissClickListener(UnitChooseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(android.view.View v) {
        dialog.dismiss();
    }
}
