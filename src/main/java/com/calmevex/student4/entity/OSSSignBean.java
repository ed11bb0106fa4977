package com.calmevex.student4.entity;

/**
 * data is the server's signature of the content sent in the request.
 */
public class OSSSignBean extends BaseBean {

    private String data;

    public String getData() {
        return data;
    }
}
