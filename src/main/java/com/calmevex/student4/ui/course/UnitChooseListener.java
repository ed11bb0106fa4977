package com.calmevex.student4.ui.course;

/**
 * Passes the chosen unit, course name and levels unchanged to selectUnit.
 */
class UnitChooseListener implements UnitChooseDialog.UnitSelectedListener {
    UnitChooseListener(CoursePathFragment fragment) {
        super();
        this.fragment = fragment;
    }

    final CoursePathFragment fragment;

    @Override
    public void onUnitChosen(int selectedUnit, String courseName, int majorLevel, int mLevel) {
        fragment.selectUnit(selectedUnit, courseName, majorLevel, mLevel);
    }
}
