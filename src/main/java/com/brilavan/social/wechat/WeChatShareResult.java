/*
 * Marks a WeChat share outcome and adds nothing to SocialResult's fields.
 */
package com.brilavan.social.wechat;

import com.brilavan.social.SocialResult;

public class WeChatShareResult extends SocialResult {
}
