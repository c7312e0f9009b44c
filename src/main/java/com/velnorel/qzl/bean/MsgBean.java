/*
 * Response whose list object has no fields, so only the inherited fields carry data.
 */
package com.velnorel.qzl.bean;

import unnamed.ApiResponse2;

public class MsgBean extends ApiResponse2 {
    public Data list;
    public class Data{
    }
}
