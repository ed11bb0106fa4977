package com.calmevex.student4.entity;

import java.util.List;

/**
 * The levels of a course with their units. isSelected is set by the client.
 */
public class LevelBean extends BaseBean {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        private int level;
        private List<Units> units;

        public boolean isSelected;

        public int getLevel() {
            return level;
        }

        public List<Units> getUnits() {
            return units;
        }
    }

    /**
     * currentStudy marks the unit the student is studying now.
     */
    public static class Units {

        private int unit;
        private String unitName;
        private String iconUrl;
        private boolean currentStudy;

        public boolean getCurrentStudy() {
            return currentStudy;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public int getUnit() {
            return unit;
        }

        public String getUnitName() {
            return unitName;
        }
    }
}
