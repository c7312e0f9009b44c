/*
 * Payment response whose wxdata object holds app, partner and prepay ids, a nonce, a timestamp and
 * a signature, all as strings.
 */
package com.velnorel.qzl.bean;

import unnamed.ApiResponse2;

public class WxPayBean extends ApiResponse2 {
    public WXData wxdata;
    public class WXData{
      public String appid;
      public String partnerid;
      public String prepayid;
      /**
       * Named packages because package is a reserved word in Java.
       */
      public String packages;
      public String noncestr;
      public String timestamp;
      public String sign;
    }
}
