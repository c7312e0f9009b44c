/*
 * Response listing storage plans, each with a long capacity plus id, price, time span and name
 * strings.
 */
package com.velnorel.qzl.bean;

import java.util.List;

import unnamed.ApiResponse2;

public class BuyStorageBean extends ApiResponse2{
    public List<Data> list;
    public class Data{
        public long storage;
        public String id;
        public String price;
        public String time_span;
        public String name;
        public String phone_name;
    }
}
