/*
 * Time response carrying a long times value and a server_time string.
 */
package com.velnorel.qzl.bean;

import unnamed.ApiResponse2;

public class TimeBean extends ApiResponse2 {
    public long times;
    public String server_time;
}
