/*
 * Paged order response: draw and recordsTotal counters plus data rows, each with id, price, dates
 * and an integer pay_type. Rows are Serializable inner classes, so each one carries its enclosing
 * response when serialized.
 */
package com.velnorel.qzl.bean;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.ApiResponse2;

public class OrderListBean extends ApiResponse2 implements Serializable {
    public int draw;
    public int recordsTotal;
    private int recordsFiltered;
    public ArrayList<Data> data;
    public class Data implements Serializable {
        public String id;
        public String price;
        public String date_added;
        public String expiration_time;
        public int pay_type;
    }
}
