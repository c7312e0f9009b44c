/*
 * Serializable record of a file not yet uploaded: path, name, hash, start and stop times, task
 * type and user id.
 */
package com.velnorel.qzl.bean;

import java.io.Serializable;

public class UnUploadBean implements Serializable {
    public String filePath;
    public String fileName;
    public String fileHash;
    public String startTime;
    public String stopTime;
    public String taskType;
    public String userId;
}
