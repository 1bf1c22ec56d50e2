/*
 * Adds to the base manager lifecycle an event call taking a context, a key and a string map.
 */
package com.brilavan.core.common.router.service;

import android.content.Context;

import java.util.HashMap;

public interface TjManagerService extends BaseManagerService{
    void event(Context context, String key, HashMap<String, String> map);
}
