/*
 * Marks a user-info outcome and adds nothing to SocialResult's fields.
 */
package com.brilavan.social;

public class SocialUserInfo extends SocialResult {
}
