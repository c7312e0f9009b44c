/*
 * Serializable download tag holding a user id and a type; time is not set by the constructor and
 * stays null until assigned.
 */
package com.velnorel.qzl.bean;

import java.io.Serializable;

public class DownloadExtra implements Serializable {
    public String userId;
    public String type;
    public String time;

    public DownloadExtra(String userId, String type) {
        this.userId = userId;
        this.type = type;
    }
}
