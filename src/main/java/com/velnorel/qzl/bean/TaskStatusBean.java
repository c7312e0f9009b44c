/*
 * Response whose list object gives a task's is_send, is_complete and status, all as strings.
 */
package com.velnorel.qzl.bean;

import unnamed.ApiResponse2;

public class TaskStatusBean extends ApiResponse2 {
    public Data list;
    public class Data{
        public String is_send;
        public String is_complete;
        public String status;
    }
}
