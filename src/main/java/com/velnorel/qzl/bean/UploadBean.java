/*
 * Serializable upload job holding the file identity and hash, location, route, session token, user
 * and evidence ids, and timing fields.
 */
package com.velnorel.qzl.bean;

import java.io.Serializable;

public class UploadBean implements Serializable {
    public String filePath;
    public String fileName;
    public String fileHash;
    public String latitude;
    public String longitude;
    public String route;
    public String tokenLogin;
    public String userId;
    public String evidenceId;
    public String time;
    public String taskType;
    public String isSource;
    public String completeTime;
    public String clientName;
    /**
     * Start and stop default to empty strings and duration to 0, so timing that is never set reads
     * as blank rather than null.
     */
    public String startTime = "";
    public String stopTime = "";
    public int duration = 0;
}
