/*
 * Response whose list object holds a personal account's identity and contact fields, card image
 * strings, parent and sub-account values, and an integer is_authentication flag.
 */
package com.velnorel.qzl.bean;

import unnamed.ApiResponse2;

public class PersonAttestBean extends ApiResponse2 {
    public Data list;
    public class Data{
        public String email;
        public String card_positive;
        public String card_negative;
        public String account;
        public String account_type;
        public String logo;
        public String parent_id;
        public String sub_account;
        public String telephone;
        public String identity_number;
        public String name;
        public int is_authentication;
   }
}
