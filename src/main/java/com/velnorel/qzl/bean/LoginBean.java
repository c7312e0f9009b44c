/*
 * Login response with user id, access token, type and a long time, which LoginCodeManager joins to
 * the token.
 */
package com.velnorel.qzl.bean;

import unnamed.ApiResponse2;

public class LoginBean extends ApiResponse2 {
    public String user_id;
    public String access_token;
    public long time;
    public String type;
}
