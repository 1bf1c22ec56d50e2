/*
 * Registers TrackManagerServiceImp as the implementation of TrackManagerService under index 0 in a
 * class-wide map. The map and its single implementation instance are built once when this class
 * initializes, and getMap returns that same map object to every caller.
 */
package com.brilavan.core.common.router.gen;

import android.util.SparseArray;

import com.brilavan.core.common.router.IModuleServiceProvider;
import com.brilavan.core.common.router.service.TrackManagerService;
import com.brilavan.track.TrackManagerServiceImp;

import java.util.HashMap;

public final  class ServicesImplGen$$TrackManagerService implements IModuleServiceProvider {

    private final static HashMap<Class,SparseArray<Object>> serviceMap= new HashMap<Class, SparseArray<Object>>();

     @Override
     public  HashMap<Class,SparseArray<Object>> getMap(){

          return serviceMap;
     }

     static {

          SparseArray<Object> entry = new SparseArray<>();

          entry.put( 0, new TrackManagerServiceImp());
          serviceMap.put( TrackManagerService.class, entry);
     }
}
