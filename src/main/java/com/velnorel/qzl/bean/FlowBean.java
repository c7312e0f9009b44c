/*
 * Response with one storage account record: total, used and sub-account amounts as longs, plus id,
 * user id and expiration time strings.
 */
package com.velnorel.qzl.bean;

import unnamed.ApiResponse2;

public class FlowBean extends ApiResponse2 {
    public Data list;
    public class Data{
        public String id;
        public String user_id;
        public long total_storage;
        public long used_storage;
        public long sub_account;
        public long total_used_storage = 0;
        public String expiration_time;
    }
}
