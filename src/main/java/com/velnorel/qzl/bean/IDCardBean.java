/*
 * Response whose data object carries a card holder name and a card number.
 */
package com.velnorel.qzl.bean;

import unnamed.ApiResponse2;

public class IDCardBean extends ApiResponse2 {
    public Data data;
    public class Data{
        public String card_name;
        public String id_card;
    }
}
