/*
 * Response carrying one data string on top of ApiResponse2.
 */
package com.velnorel.qzl.bean;

import unnamed.ApiResponse2;

public class IsAuthenticationBean extends ApiResponse2 {
    public String data;

}
