/*
 * Result of one upload: success flag, file name, user, completion time, type, evidence URL, and a
 * return code with its message.
 */
package com.velnorel.qzl.bean;

public class UploadCompletedBean {
    public boolean success;
    public String file_name;
    public String user_id;
    public String completeTime;
    public String type;
    public String evidence_url;
    public int return_code;
    public String return_msg;

}
