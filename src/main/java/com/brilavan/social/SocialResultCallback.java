/*
 * Callback that the agents' login, share, update and request methods use to hand back a
 * SocialResult.
 */
package com.brilavan.social;

public interface SocialResultCallback {
    void onResult(SocialResult result);
}
