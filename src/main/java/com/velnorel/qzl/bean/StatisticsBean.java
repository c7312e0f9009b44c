/*
 * Response listing statistic rows, each a type string with its number also held as a string.
 */
package com.velnorel.qzl.bean;

import java.util.List;

import unnamed.ApiResponse2;

public class StatisticsBean  extends ApiResponse2 {
    public List<Data> data ;
    public class Data{
        public String type;
        public String number;
    }
}
