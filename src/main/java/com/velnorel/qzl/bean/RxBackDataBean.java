/*
 * Plain holder for user id, card id, name, sign and account strings, all null until assigned.
 */
package com.velnorel.qzl.bean;

public class RxBackDataBean {

    public String userId;
    public String userCardId;
    public String userName;
    public String sign;
    public String account;
}
