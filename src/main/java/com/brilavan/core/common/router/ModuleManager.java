/*
 * Looks up a service implementation by building a provider class name from the interface's simple
 * name. It loads and instantiates that provider and returns the first registered implementation. A
 * fresh provider is created on every call. A missing provider or entry gives null, so callers must
 * check for null.
 */
package com.brilavan.core.common.router;

import android.util.SparseArray;

/**
 * 按服务接口找到注解处理器生成的 ServicesImplGen$$接口名 提供者，取其 0 号实现
 */
public enum ModuleManager {
    INSTANCE;

    public <T> T getService(Class<T> serviceClass) {
        // Only getSimpleName is used, so two interfaces with the same simple name in different
        // packages map to the same provider class.
        String providerName = ModuleDefine.ROOT_PAKCAGE + "." + ModuleDefine.GEN_NAME
                + ModuleDefine.SEPARATOR + serviceClass.getSimpleName();
        try {
            IModuleServiceProvider provider = (IModuleServiceProvider) Class.forName(providerName)
                    .getDeclaredConstructor().newInstance();
            SparseArray<Object> entry = provider.getMap().get(serviceClass);
            // Returns null when the provider has no entry for this interface, or when the entry
            // has nothing at key 0.
            return entry == null ? null : serviceClass.cast(entry.get(0));
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
