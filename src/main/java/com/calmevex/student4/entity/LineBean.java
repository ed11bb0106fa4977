package com.calmevex.student4.entity;

import java.util.List;

/**
 * Network lines: the original hosts and the replacement sets a user can switch to. Each host is
 * swapped in URLs by LineReplacer. isSelected is set by the client.
 */
public class LineBean extends BaseBean {

    public DataBean data;

    public static class DataBean {
        public original original;
        public List<replacement> replacement;
    }

    public static class original {
        public String oss;
        public String api;
        public String ws;
        public String kj;
        public String client;
    }

    public static class replacement {
        public int id;
        public String name;
        public String oss;
        public String api;
        public String ws;
        public String kj;
        public String client;
        public boolean isSelected;
    }
}
