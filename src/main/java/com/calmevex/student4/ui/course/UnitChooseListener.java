package com.calmevex.student4.ui.course;

/**
 * Passes the chosen unit, course name and levels unchanged to updateCourse.
 */
class UnitChooseListener implements UnitChooseDialog.UnitSelectedListener {
    UnitChooseListener(CoursePathFragment fragment) {
        super();
        this.fragment = fragment;
    }

    final CoursePathFragment fragment;

    @Override
    public void onUnitChosen(int selectedUnit, String courseName, int majorLevel, int mLevel) {
        fragment.updateCourse(selectedUnit, courseName, majorLevel, mLevel);
    }
}
