package com.calmevex.student4.entity;

/**
 * A level tab: its label (e.g. "Level 3"), its number and whether it is selected.
 */
public class LevelStateBean {

    private String level;
    private int noLevel;
    private boolean selected;

    public LevelStateBean(String level, int noLevel, boolean selected) {
        this.level = level;
        this.noLevel = noLevel;
        this.selected = selected;
    }

    public String getLevel() {
        return level;
    }

    public int getNoLevel() {
        return noLevel;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
