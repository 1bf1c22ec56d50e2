/*
 * Marks a login outcome and adds nothing to SocialResult's retCode and reason.
 */
package com.brilavan.social;

public class SocialLoginResult extends SocialResult {
}
