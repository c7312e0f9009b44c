/*
 * Response type that adds no fields to ApiResponse2.
 */
package com.velnorel.qzl.bean;

import unnamed.ApiResponse2;

public class VerifyCodeBean extends ApiResponse2 {
}
