/*
 * Exposes a public, directly assignable list of StagePosition entries that stays null until set.
 */
package com.calmevex.student4.entity;

import java.util.List;

public class GetStagePosition {
    public List<StagePosition> list;
}
