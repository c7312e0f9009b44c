/*
 * Verification-code response that adds no fields; callers read only its inherited state and
 * message.
 */
package com.velnorel.qzl.bean;

import unnamed.ApiResponse2;

public class GetCode extends ApiResponse2 {
}
