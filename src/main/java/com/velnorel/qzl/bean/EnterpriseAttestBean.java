/*
 * Serializable set of enterprise details held as plain string fields: identity, registration
 * codes, legal representative, bank, postal and contact data. It has no constructor and no checks,
 * so every field that is not assigned stays null.
 */
package com.velnorel.qzl.bean;

import java.io.Serializable;

public class EnterpriseAttestBean implements Serializable {
  public   String user_name ;
  public   String type ;
  public   String name;
  public   String credit_code ;
  public   String industry ;
  public   String legal_representative ;
  public   String identity_number;
  public   String bank_name ;
  public   String bank_account ;
  public   String post_code ;
  public   String address ;
  public   String fixedtel ;
  public   String telephone ;
  public   String email ;
  public   String fax ;
  public   String company_email ;
  public   String credit_codes ;

}
