/*
 * Answer listing a lesson's review puzzles. Each Data entry carries an id, name, status, score and
 * time, plus the page, image and locked-image addresses.
 */
package com.calmevex.student4.entity;

import java.util.List;

/**
 * Review puzzles of a lesson. status 0 is locked and 2 done; time is in seconds.
 */
public class PuzzleBean extends BaseBean {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        private int id;
        /**
         * Only 0 (locked) and 2 (done) have a stated meaning; code that branches on status should
         * treat other values separately.
         */
        private int status;
        private int score;
        /**
         * Seconds; e.g. 95 is 1 minute 35 seconds.
         */
        private int time;
        private String name;
        private String pageUrl;
        private String imageUrl;
        /**
         * Image for the locked state, status 0; imageUrl serves the other states.
         */
        private String lockImageUrl;

        public int getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLockImageUrl() {
            return lockImageUrl;
        }

        public String getName() {
            return name;
        }

        public String getPageUrl() {
            return pageUrl;
        }

        public int getScore() {
            return score;
        }

        public int getStatus() {
            return status;
        }

        public int getTime() {
            return time;
        }
    }
}
