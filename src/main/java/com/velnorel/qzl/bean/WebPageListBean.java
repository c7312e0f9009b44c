/*
 * Serializable pair of a user id and a URL; the no-argument constructor leaves both null.
 */
package com.velnorel.qzl.bean;

import java.io.Serializable;

public class WebPageListBean implements Serializable {
    public String userId;
    public String url;

    public WebPageListBean() {
    }

    public WebPageListBean(String userId, String url) {
        this.userId = userId;
        this.url = url;

    }
}
