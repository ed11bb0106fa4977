/*
 * Answer of the rank request listRank: the BaseBean envelope with one object holding the student's
 * own entry and the leaderboard, all read-only and filled from JSON.
 */
package com.calmevex.student4.entity;

import java.util.List;

/**
 * The student's own rank and the ten best; time is in seconds, a rank of 0 means unranked.
 */
public class ReviewRankBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private Self self;
        /**
         * Holds whatever the server sends; nothing here limits the list to ten or orders it, so
         * order and rank values come from the server.
         */
        private List<TopTen> topTen;

        public Self getSelf() {
            return self;
        }

        public List<TopTen> getTopTen() {
            return topTen;
        }
    }

    public static class Self {

        private int rank;
        private int score;
        private int time;

        public int getRank() {
            return rank;
        }

        public int getScore() {
            return score;
        }

        public int getTime() {
            return time;
        }
    }

    /**
     * Each leaderboard entry repeats the rank, score and time that Self has and adds name,
     * portrait and sex; sex is the raw number the server sends.
     */
    public static class TopTen {

        private int rank;
        private int score;
        private int time;
        private int sex;
        private String name;
        private String portrait;

        public String getName() {
            return name;
        }

        public String getPortrait() {
            return portrait;
        }

        public int getRank() {
            return rank;
        }

        public int getScore() {
            return score;
        }

        public int getSex() {
            return sex;
        }

        public int getTime() {
            return time;
        }
    }
}
