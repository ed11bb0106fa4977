/*
 * Answer listing banners; each Data entry holds a cover image, a link and its link type.
 */
package com.calmevex.student4.entity;

import java.util.List;

/**
 * Banners. linkType 2 is a link inside the app.
 */
public class BannerBean extends BaseBean {

    /**
     * Nothing here initialises it, so it is null unless the answer fills it.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        private int linkType;
        private String linkUrl;
        private String coverUrl;

        public String getCoverUrl() {
            return coverUrl;
        }

        public int getLinkType() {
            return linkType;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
