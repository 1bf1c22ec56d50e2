/*
 * Lets a provider expose service types mapped to indexed implementation objects.
 */
package com.brilavan.core.common.router;

import android.util.SparseArray;

import java.util.HashMap;

public interface IModuleServiceProvider {

    public HashMap<Class,SparseArray<Object>> getMap();

}
