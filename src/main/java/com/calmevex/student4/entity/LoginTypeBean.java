package com.calmevex.student4.entity;

import java.util.List;

/**
 * Answer of the first login step: the roles the account holds and the secret for the second step.
 */
public class LoginTypeBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public List<Integer> roleTypes;
        public String secret;
    }
}
