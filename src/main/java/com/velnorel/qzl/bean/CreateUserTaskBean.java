/*
 * Response whose list object carries the single evidence_id of a created task.
 */
package com.velnorel.qzl.bean;

import unnamed.ApiResponse2;

public class CreateUserTaskBean  extends ApiResponse2{
    public Data list;
    public class Data{
      public   String evidence_id;
    }
}
