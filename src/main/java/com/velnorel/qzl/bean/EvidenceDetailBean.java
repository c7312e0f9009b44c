/*
 * Response whose list object describes one evidence record: name, hash values, label, type, dates,
 * addresses, remark, URL and IP strings.
 */
package com.velnorel.qzl.bean;

import unnamed.ApiResponse2;

public class EvidenceDetailBean extends ApiResponse2 {
    public Data list;
    public class Data{
        public String name;
        public String hash;
        public String label;
        public String type;
        public String date_added;
        public String address;
        public String remark;
        public String bc_hash;
        public String zs_hash;
        /**
         * A long, so sizes beyond the int range still fit.
         */
        public long size;
        public String url;
        public String server_ip;
        public String task_ip;
        public int client_id ;
    }
}
