/*
 * User-information response whose list object combines personal and enterprise fields: contact,
 * bank, card images, credit codes, legal representative and industry.
 */
package com.velnorel.qzl.bean;

import unnamed.ApiResponse2;

public class UserInfoBean extends ApiResponse2 {
    public UserData list;
    public class UserData{
        public String name;
        public String is_authentication;
        public String bank_name;
        public String bank_account;
        public String telephone;
        public String email;
        public String post_code;
        public String fixedtel;
        public String address;
        /**
         * account_type and parent_id are ints, while is_authentication is a string.
         */
        public int account_type;
        public String logo;
        public String account;
        public String sub_account;
        public String card_positive;
        public String  card_negative;
        public String user_name;
        public String company_email;
        public String fax;

        public String credit_codes;
        public String credit_code;
        public String legal_representative;
        public String industry;

        public String identity_number;
        public String type;
        /**
         * LoginCodeManager reads parent_id and reports -1 when list is absent, so a missing list
         * and a stored value of -1 look the same there.
         */
        public int parent_id;


    }
}
