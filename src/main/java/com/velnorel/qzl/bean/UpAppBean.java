/*
 * App update response with log text, new version, APK URL and an integer constraint.
 */
package com.velnorel.qzl.bean;

import unnamed.ApiResponse2;

public class UpAppBean extends ApiResponse2 {
    public String update_log;
    public String new_version;
    public String apk_file_url;
    public int constraint;
}
